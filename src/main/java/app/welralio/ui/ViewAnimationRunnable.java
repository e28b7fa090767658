/*
 * Animates a LinearLayout into its resting place over 350 ms with the activity's interpolator,
 * fading it to full opacity and sliding it to zero vertical offset. Both kinds start the same
 * animation and differ only in the order the properties are set.
 */
package app.welralio.ui;

import android.widget.LinearLayout;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

public final class ViewAnimationRunnable implements Runnable {
    public final WelraLioMainActivity activity;
    public final LinearLayout layout;
    public final int kind;

    public ViewAnimationRunnable(final LinearLayout layout, final WelraLioMainActivity activity, final int kind) {
        this.kind = kind;
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final WelraLioMainActivity activity2 = this.activity;
                final AtomicLong next_request_id2 = WelraLioMainActivity.nextRequestId;
                // withLayer renders the view on a hardware layer only for the duration of the
                // animation.
                this.layout.animate().alpha(1.0f).translationY(0.0f).setDuration(350L).setInterpolator(activity2.animationInterpolator).withLayer().start();
                return;
            }
            default: {
                final WelraLioMainActivity activity = this.activity;
                final AtomicLong next_request_id = WelraLioMainActivity.nextRequestId;
                this.layout.animate().translationY(0.0f).alpha(1.0f).setDuration(350L).setInterpolator(activity.animationInterpolator).withLayer().start();
                return;
            }
        }
    }
}
