/*
 * When its view is detached from the window, passes the captured press-animation values and
 * drawables to ResponseParsers.resetPressState. Attaching does nothing beyond the null check. The
 * Ref holders are mutable objects shared with whoever created this listener, so the reset sees
 * their values as of detach time.
 */
package app.welralio.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class AnimationDetachListener implements View.OnAttachStateChangeListener {
    /**
     * Shared mutable holders. Later writes by other code are visible here because only the
     * reference is stored.
     */
    public final Ref.ObjectRef valueRef;
    public final Ref.FloatRef fromRef;
    public final Ref.FloatRef toRef;
    public final View view;
    /**
     * May be null. It is passed through to the reset unchanged.
     */
    public final Float startAlpha;
    public final GradientDrawable startDrawable;
    public final GradientDrawable endDrawable;

    public AnimationDetachListener(
            Ref.ObjectRef valueRef,
            Ref.FloatRef fromRef,
            Ref.FloatRef toRef,
            View view,
            Float startAlpha,
            GradientDrawable startDrawable,
            GradientDrawable endDrawable
    ) {
        this.valueRef = valueRef;
        this.fromRef = fromRef;
        this.toRef = toRef;
        this.view = view;
        this.startAlpha = startAlpha;
        this.startDrawable = startDrawable;
        this.endDrawable = endDrawable;
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public void onViewAttachedToWindow(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public void onViewDetachedFromWindow(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        ResponseParsers.resetPressState(
                this.valueRef,
                this.fromRef,
                this.toRef,
                this.view,
                this.startAlpha,
                this.startDrawable,
                this.endDrawable
        );
    }
}
