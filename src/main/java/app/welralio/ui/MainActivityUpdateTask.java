/*
 * Two small callbacks on the main activity, chosen by the constructor that built the task, each
 * reading a shared BooleanRef when invoked rather than when created. Variant 0 resets the
 * connection gate when the flag is false. Variant 1 hides the connected indicator, copies the flag
 * into hasPendingAction and refreshes the screen if it shows the account settings.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class MainActivityUpdateTask implements Function0 {
    public final int variant;
    public final WelraLioMainActivity activity;
    public final Ref.BooleanRef state;

    /**
     * Argument order selects the variant: (state, activity) gives 0 and (activity, state) gives 1.
     */
    public MainActivityUpdateTask(Ref.BooleanRef state, WelraLioMainActivity activity) {
        this.variant = 0;
        this.state = state;
        this.activity = activity;
    }

    public MainActivityUpdateTask(WelraLioMainActivity activity, Ref.BooleanRef state) {
        this.variant = 1;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        int i = this.variant;
        Unit unit = Unit.INSTANCE;
        Ref.BooleanRef activationState = this.state;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        switch (i) {
            case 0:
                AtomicLong atomicLong = WelraLioMainActivity.SEQUENCE;
                if (!activationState.element) {
                    welraLioMainActivity.resetConnectionGate();
                }
                return unit;
            default:
                welraLioMainActivity.isConnectedVisible = false;
                welraLioMainActivity.hasPendingAction = activationState.element;
                if (welraLioMainActivity.state.screen == Screen.SETTINGS_ACCOUNT) {
                    welraLioMainActivity.refreshScreen();
                }
                return unit;
        }
    }
}
