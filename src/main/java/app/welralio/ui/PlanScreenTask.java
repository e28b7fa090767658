package app.welralio.ui;

import android.view.View;
import android.widget.ScrollView;

import app.welralio.android.WelraLioMainActivity;

/**
 * Main-thread step of the plan screen; kind 0 runs after loaded plans were applied with a plan
 * preselected from a pending plan code: the screen scrolls down to the plans and the purchase
 * button, once.
 */
public final class PlanScreenTask implements Runnable {
    public final WelraLioMainActivity activity;
    public final int kind;

    public PlanScreenTask(WelraLioMainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        WelraLioMainActivity activity = this.activity;
        // The request is used up even when the screen has changed meanwhile.
        activity.pendingPlanScroll = false;
        ScrollView scrollView = activity.scrollView;
        if (scrollView != null && activity.state.screen == Screen.PLAN) {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    }
}
