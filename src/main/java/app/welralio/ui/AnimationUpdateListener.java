/*
 * Each animator frame reads one progress value and publishes it through the shared progressState
 * ref. It then derives the view's scale, its alpha and the overlay's alpha from that value alone,
 * so the three effects stay in step at every point of the animation, forwards or back.
 */
package app.welralio.ui;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import kotlin.jvm.internal.Ref.FloatRef;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * One step of a press animation: progress 0 (rest) to 1 (pressed) scales the view down to
 * pressScale, dims it from its base alpha by a tenth and, when asked, fades the overlay in.
 */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public final ObjectRef animatorRef;
    public final FloatRef progressState;
    public final FloatRef targetState;
    public final Float baseValue;
    public final GradientDrawable backgroundDrawable;
    public final GradientDrawable overlayDrawable;
    public final boolean animateOverlay;
    public final float pressScale;

    public AnimationUpdateListener(View view, ObjectRef animatorRef, FloatRef progressState, FloatRef targetState, Float baseValue, GradientDrawable backgroundDrawable, GradientDrawable overlayDrawable, boolean animateOverlay, float pressScale) {
        this.view = view;
        this.animatorRef = animatorRef;
        this.progressState = progressState;
        this.targetState = targetState;
        this.baseValue = baseValue;
        this.backgroundDrawable = backgroundDrawable;
        this.overlayDrawable = overlayDrawable;
        this.animateOverlay = animateOverlay;
        this.pressScale = pressScale;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float progress = (Float) animator.getAnimatedValue();
        // Written to the shared ref so that any code holding the same ref can read the current
        // position.
        this.progressState.element = progress;
        // The scale runs linearly from 1 at rest to pressScale when pressed; with pressScale 0.9
        // and progress 0.5, the scale is 1 - 0.1 × 0.5 = 0.95.
        float scale = 1.0f - ((1.0f - this.pressScale) * progress);
        this.view.setScaleX(scale);
        this.view.setScaleY(scale);
        // A null base alpha leaves the view's alpha as it is; with a base of 1.0 and full
        // progress, the alpha ends at 0.9.
        if (this.baseValue != null) {
            this.view.setAlpha(this.baseValue * (1.0f - (0.1f * progress)));
        }
        if (this.animateOverlay && this.overlayDrawable != null) {
            // Drawable alpha runs from 0 to 255, so progress 0.5 gives Math.round(127.5) = 128.
            this.overlayDrawable.setAlpha(Math.round(255 * progress));
        }
    }
}
