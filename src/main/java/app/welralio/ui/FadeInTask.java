/*
 * Runnable that acts on an OrbitLoadingView in one of two ways chosen by mode: mode 0 animates
 * revealProgress up to 1, and any other mode fires and clears the one-shot first-frame callback.
 */
package app.welralio.ui;

import android.animation.ValueAnimator;
import kotlin.jvm.functions.Function0;

public final class FadeInTask implements Runnable {
    public final int mode;
    public final OrbitLoadingView owner;

    public FadeInTask(OrbitLoadingView orbitLoadingView, int mode) {
        this.mode = mode;
        this.owner = orbitLoadingView;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                OrbitLoadingView orbitLoadingView = this.owner;
                // When system animations are off, for example with an animator duration scale of
                // 0, it jumps straight to full reveal and redraws.
                if (!ValueAnimator.areAnimatorsEnabled()) {
                    orbitLoadingView.revealProgress = 1.0f;
                    orbitLoadingView.invalidate();
                    return;
                }
                // The animation starts from the current progress, so a partial reveal continues
                // rather than restarting; it lasts 200 ms and is stored on the view.
                ValueAnimator ofFloat2 = ValueAnimator.ofFloat(new float[]{orbitLoadingView.revealProgress, 1.0f});
                ofFloat2.setDuration(200);
                ofFloat2.addUpdateListener(new ConnectionHolder(orbitLoadingView, 1));
                ofFloat2.start();
                orbitLoadingView.revealAnimator = ofFloat2;
                return;
            default:
                Function0 callback = this.owner.firstFrameCallback;
                if (callback != null) {
                    callback.invoke();
                }
                // Cleared after invoking, so each assigned callback runs at most once.
                this.owner.firstFrameCallback = null;
                return;
        }
    }
}
