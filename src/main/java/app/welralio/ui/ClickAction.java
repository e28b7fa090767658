/*
 * Routes a click by mode. Mode 0 opens the destination named by payload. Every other mode records
 * payload as seen under "welcome_dismissed" in the activity's onboarding store and then redraws
 * the screen.
 */
package app.welralio.ui;

import android.view.View;

import app.access.OnboardingStore;
import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

public final class ClickAction implements View.OnClickListener {
    public final WelraLioMainActivity activity;
    public final int mode;
    public final String payload;

    public ClickAction(int mode, WelraLioMainActivity welraLioMainActivity, String payload) {
        this.mode = mode;
        this.activity = welraLioMainActivity;
        this.payload = payload;
    }

    @Override
    public final void onClick(View it) {
        int mode = this.mode;
        String payload = this.payload;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        switch (mode) {
            case 0:
                AtomicLong atomicLong = WelraLioMainActivity.requestSequence;
                welraLioMainActivity.openDestination(payload);
                break;
            default:
                AtomicLong atomicLong2 = WelraLioMainActivity.requestSequence;
                OnboardingStore binding = welraLioMainActivity.getBinding();
                // The mark is written before refreshScreen, so a redraw that reads the store
                // already sees the dismissal.
                binding.markSeen(payload, "welcome_dismissed");
                welraLioMainActivity.refreshScreen();
                break;
        }
    }
}
