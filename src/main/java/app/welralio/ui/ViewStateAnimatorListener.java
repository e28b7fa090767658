/*
 * Commits an animation's end state to an OrbitLoadingView, setting progress and the pending
 * callback and then invalidating the view to redraw. This happens only when the animation finished
 * without being cancelled.
 */
package app.welralio.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.api.DispatchTask;

import kotlin.jvm.internal.Intrinsics;

public final class ViewStateAnimatorListener extends AnimatorListenerAdapter {
    /**
     * Android calls onAnimationEnd after onAnimationCancel as well, so this flag is what keeps a
     * cancelled run from applying its target. It is never cleared, so each listener serves one
     * run.
     */
    public boolean cancelled;
    public final OrbitLoadingView view;
    public final float targetRadius;
    public final DispatchTask targetState;

    public ViewStateAnimatorListener(OrbitLoadingView view, float targetRadius, DispatchTask targetState) {
        this.view = view;
        this.targetRadius = targetRadius;
        this.targetState = targetState;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        this.cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        if (!this.cancelled) {
            this.view.progress = this.targetRadius;
            this.view.pendingCallback = this.targetState;
            this.view.invalidate();
        }
    }
}
