package app.view;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a pre-draw listener on a view's tree while the view is attached (kind 3, the dialog height
 * adjuster of TitledAlertDialogBuilder).
 */
public final class AttachListener implements View.OnAttachStateChangeListener {
    public final ViewTreeObserver.OnPreDrawListener listener;
    public final int kind;

    public AttachListener(ViewTreeObserver.OnPreDrawListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        view.getViewTreeObserver().addOnPreDrawListener(this.listener);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        view.getViewTreeObserver().removeOnPreDrawListener(this.listener);
    }
}
