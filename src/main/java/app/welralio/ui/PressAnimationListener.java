/*
 * Touch listener that animates a pressed look on a view. It keeps the desired state in
 * targetState, 1 for pressed and 0 for released, and the animated value in progressState. The
 * running ValueAnimator is stored in animatorRef so that a new state change can cancel it, while
 * AnimationUpdateListener applies each frame to the view and drawables. Every path returns false,
 * so the view still handles the touch itself.
 */
package app.welralio.ui;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

import kotlin.jvm.internal.Ref.FloatRef;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class PressAnimationListener implements View.OnTouchListener {
    public final View view;
    // Extra margin around the view before a move counts as leaving it.
    public final int slop;
    public final FloatRef targetState;
    public final ObjectRef animatorRef;
    public final FloatRef progressState;
    public final Float baseValue;
    public final GradientDrawable backgroundDrawable;
    public final GradientDrawable overlayDrawable;
    public final boolean animateOverlay;
    /**
     * Passed on to AnimationUpdateListener together with animateOverlay.
     */
    public final float pressScale;

    public PressAnimationListener(View view, int slop, FloatRef targetState, ObjectRef animatorRef, FloatRef progressState, Float baseValue, GradientDrawable backgroundDrawable, GradientDrawable overlayDrawable, boolean animateOverlay, float pressScale) {
        this.view = view;
        this.slop = slop;
        this.targetState = targetState;
        this.animatorRef = animatorRef;
        this.progressState = progressState;
        this.baseValue = baseValue;
        this.backgroundDrawable = backgroundDrawable;
        this.overlayDrawable = overlayDrawable;
        this.animateOverlay = animateOverlay;
        this.pressScale = pressScale;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View touchedView, MotionEvent motionEvent) {
        View view2 = this.view;
        boolean isEnabled = view2.isEnabled();
        FloatRef animationState = this.targetState;
        ObjectRef objectRef = this.animatorRef;
        FloatRef animationState2 = this.progressState;
        Float base = this.baseValue;
        GradientDrawable gradientDrawable = this.backgroundDrawable;
        GradientDrawable gradientDrawable2 = this.overlayDrawable;
        // When the view is disabled or system animations are off, the press state is reset through
        // ResponseParsers.resetPressState instead of being animated.
        if (!isEnabled || !ValueAnimator.areAnimatorsEnabled()) {
            ResponseParsers.resetPressState(objectRef, animationState2, animationState, view2, base, gradientDrawable, gradientDrawable2);
            return false;
        }
        int actionMasked = motionEvent.getActionMasked();
        float target = 1.0f;
        // Action code 0 (down) presses, and codes 1 (up) and 3 (cancel) release. Code 2 (move)
        // releases only when the pointer leaves the view bounds widened by slop, and every other
        // action changes nothing. For example, with slop 8 and width 200, a move to x 207 stays
        // pressed and a move to x 208 releases.
        if (actionMasked != 0) {
            if (actionMasked == 1 || actionMasked == 3) {
                target = 0.0f;
            } else if (actionMasked != 2 || (motionEvent.getX() >= (-this.slop) && motionEvent.getY() >= (-this.slop) && motionEvent.getX() < view2.getWidth() + this.slop && motionEvent.getY() < view2.getHeight() + this.slop)) {
                return false;
            } else {
                target = 0.0f;
            }
        }
        // Repeated events for the same state, such as several moves outside the bounds, do not
        // restart the animation.
        if (target == animationState.element) {
            return false;
        }
        animationState.element = target;
        ValueAnimator valueAnimator = (ValueAnimator) objectRef.element;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // The animation starts from the current progress rather than from 0 or 1, so a release
        // during a press animation reverses from where it is.
        ValueAnimator ofFloat = ValueAnimator.ofFloat(animationState2.element, target);
        // A press is quick, 100 ms on an easing curve, while a release takes 300 ms with a spring
        // interpolator.
        ofFloat.setDuration(target == 1.0f ? 100L : 300L);
        ofFloat.setInterpolator(target == 1.0f ? new PathInterpolator(0.2f, 0.0f, 0.0f, 1.0f) : new SpringInterpolator());
        ofFloat.addUpdateListener(new AnimationUpdateListener(view2, objectRef, animationState2, animationState, base, gradientDrawable, gradientDrawable2, this.animateOverlay, this.pressScale));
        ofFloat.start();
        // Stored so that the next state change can cancel this animator.
        objectRef.element = ofFloat;
        return false;
    }
}
