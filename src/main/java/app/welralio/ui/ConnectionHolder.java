package app.welralio.ui;

import android.animation.ValueAnimator;

/**
 * Steps an OrbitLoadingView's animation: kind 1 is the reveal (revealProgress), the others the
 * progress ring (setProgress).
 */
public final class ConnectionHolder implements ValueAnimator.AnimatorUpdateListener {
    public final OrbitLoadingView view;
    public final int kind;

    public ConnectionHolder(OrbitLoadingView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        if (kind == 1) {
            view.revealProgress = value;
            view.invalidate();
        } else {
            view.setProgress(value);
        }
    }
}
