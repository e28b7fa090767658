/*
 * Function0 holding an activity and a PlanOption that runs one of four plan-related actions chosen
 * by kind. Kinds 0 and 1 store the option's ID as the tunnel mode and notify the activity, and
 * they differ only in the flag they pass. Kind 2 clears session flags before showing the option.
 * Kind 3 either shows a promo dialog or applies the option as a promo code. invoke always returns
 * Unit.
 */
package app.welralio.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

public final class MainActivityAction3 implements Function0 {
    // Selects which action this task runs.
    public final int kind;
    public final WelraLioMainActivity activity;
    public final PlanOption planOption;

    public MainActivityAction3(WelraLioMainActivity welraLioMainActivity, PlanOption planOption, int kind) {
        this.kind = kind;
        this.activity = welraLioMainActivity;
        this.planOption = planOption;
    }

    /**
     * This constructor always makes kind 3.
     */
    public MainActivityAction3(PlanOption planOption, WelraLioMainActivity welraLioMainActivity) {
        this.kind = 3;
        this.planOption = planOption;
        this.activity = welraLioMainActivity;
    }

    @Override // Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        PlanOption planOption = this.planOption;
        switch (this.kind) {
            case 0:
                SessionState sessionState = welraLioMainActivity.state;
                // Kind 0 requires an option and throws IllegalArgumentException when none is
                // given.
                if (planOption == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                sessionState.setTunnelMode(planOption.optionId);
                welraLioMainActivity.onTunnelModeSelected(true);
                break;
            case 1:
                welraLioMainActivity.state.setTunnelMode(planOption.optionId);
                welraLioMainActivity.onTunnelModeSelected(false);
                break;
            case 2:
                SessionState sessionState3 = welraLioMainActivity.state;
                // All four flags are false by the time showPlanOption runs.
                sessionState3.isSynced = false;
                welraLioMainActivity.connecting = false;
                welraLioMainActivity.isSplitTunnel = false;
                sessionState3.isFirstLaunch = false;
                welraLioMainActivity.showPlanOption(planOption);
                break;
            default:
                // With no option, nothing happens. A connected session shows the promo dialog.
                // Otherwise the option is applied only when the state is neither synced nor
                // showing onboarding, and in any other case nothing happens.
                if (planOption == null) {
                    AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                    break;
                } else if (welraLioMainActivity.state.isConnected) {
                    welraLioMainActivity.showPromoDialog();
                    break;
                } else {
                    SessionState sessionState4 = welraLioMainActivity.state;
                    if (!sessionState4.isSynced && !sessionState4.showOnboarding) {
                        welraLioMainActivity.applyPromoCode(planOption, false);
                        break;
                    }
                }
                break;
        }
        return unit;
    }
}
