/*
 * Handles account-bound UI callbacks chosen by an action code: it builds the subscription renewal
 * row, saves the first-launch page, and finishes first-launch onboarding. The last two act only
 * while the stored account string equals both accountHash and currentAccountId(). Callbacks for an
 * account that is no longer current are therefore dropped. Finishing writes a per-account
 * completion flag to preferences before changing in-memory state, and stops if that write fails.
 */
package app.welralio.ui;

import android.widget.LinearLayout;

import app.welralio.android.WelraLioMainActivity;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class MainActivityCallback2 implements Function1 {
    /**
     * 0 builds the renewal row, 1 saves a first-launch page, and any other value finishes first
     * launch with a Boolean argument.
     */
    public final int action;
    public final WelraLioMainActivity activity;
    /**
     * Account the callback was created for. Branch 0 passes it to AccountAction; the other
     * branches compare it with the activity's current account before changing state.
     */
    public final String accountId;

    public MainActivityCallback2(int i, WelraLioMainActivity welraLioMainActivity, String str) {
        this.action = i;
        this.accountId = str;
        this.activity = welraLioMainActivity;
    }

    /**
     * Shorthand for action 0. The parameter order differs from the three-argument constructor.
     */
    public MainActivityCallback2(WelraLioMainActivity welraLioMainActivity, String str) {
        this.action = 0;
        this.activity = welraLioMainActivity;
        this.accountId = str;
    }

    @Override
    public final Object invoke(Object obj) {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        Unit unit = Unit.INSTANCE;
        String str = this.accountId;
        switch (this.action) {
            case 0: {
                LinearLayout linearLayout = (LinearLayout) obj;
                LinearLayout linearLayoutRow;
                // A canceled subscription whose paid period is still running offers to turn
                // renewal back on, through AccountAction 4.
                if (Intrinsics.areEqual(welraLioMainActivity.subscriptionStatus, "canceled_period_active")) {
                    linearLayoutRow = WelraLioMainActivity.actionRow$default(welraLioMainActivity,
                            VpnMessages2.localize("Turn on renewal",
                                    "\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0430\u0432\u0442\u043e\u043f\u0440\u043e\u0434\u043b\u0435\u043d\u0438\u0435"),
                            VpnMessages2.localize("Renew your subscription automatically.",
                                    "\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438 \u043f\u0440\u043e\u0434\u043b\u0435\u0432\u0430\u0442\u044c \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0443."),
                            null, null, new AccountAction(4, welraLioMainActivity, str), 28);
                } else if (ArraysKt.toSet(new String[]{"expired", "suspended", "past_due"}).contains(welraLioMainActivity.subscriptionStatus)) {
                    // Ended or unpaid statuses (expired, suspended, past_due) offer reactivation
                    // through AccountAction 5.
                    linearLayoutRow = WelraLioMainActivity.actionRow$default(welraLioMainActivity,
                            VpnMessages2.localize("Reactivate subscription",
                                    "\u0412\u043e\u0437\u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0443"),
                            VpnMessages2.localize("Restore access by starting a new billing period.",
                                    "\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u0434\u043e\u0441\u0442\u0443\u043f \u0441 \u043d\u0430\u0447\u0430\u043b\u043e\u043c \u043d\u043e\u0432\u043e\u0433\u043e \u043f\u043b\u0430\u0442\u0451\u0436\u043d\u043e\u0433\u043e \u043f\u0435\u0440\u0438\u043e\u0434\u0430."),
                            null, null, new AccountAction(5, welraLioMainActivity, str), 28);
                } else {
                    // Every other status, including null, offers to turn renewal off through
                    // AccountAction 6.
                    linearLayoutRow = WelraLioMainActivity.actionRow$default(welraLioMainActivity,
                            VpnMessages2.localize("Turn off renewal",
                                    "\u041e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0430\u0432\u0442\u043e\u043f\u0440\u043e\u0434\u043b\u0435\u043d\u0438\u0435"),
                            VpnMessages2.localize("Your subscription stays active until the paid period ends.",
                                    "\u041f\u043e\u0434\u043f\u0438\u0441\u043a\u0430 \u0431\u0443\u0434\u0435\u0442 \u0440\u0430\u0431\u043e\u0442\u0430\u0442\u044c \u0434\u043e \u043a\u043e\u043d\u0446\u0430 \u043e\u043f\u043b\u0430\u0447\u0435\u043d\u043d\u043e\u0433\u043e \u043f\u0435\u0440\u0438\u043e\u0434\u0430."),
                            null, null, new AccountAction(6, welraLioMainActivity, str), 24);
                }
                LayoutHelper.addView(-1, -2, linearLayout, linearLayoutRow);
                return unit;
            }
            case 1: {
                int iIntValue = (Integer) obj;
                // Both checks are needed: the page is saved only for the account that is pending
                // first launch and is also signed in. Example: a callback made for account x after
                // a switch to y fails the second test and is ignored.
                if (Intrinsics.areEqual(str, welraLioMainActivity.accountHash) && Intrinsics.areEqual(str, welraLioMainActivity.currentAccountId())) {
                    welraLioMainActivity.saveFirstLaunchPage(iIntValue);
                }
                return unit;
            }
            default: {
                boolean booleanValue = (Boolean) obj;
                // If accountId and accountHash are both null, this test still passes, which is why
                // accountHash is checked for null again below.
                if (Intrinsics.areEqual(str, welraLioMainActivity.accountHash) && Intrinsics.areEqual(str, welraLioMainActivity.currentAccountId())) {
                    String str4 = welraLioMainActivity.accountHash;
                    if (str4 != null) {
                        // Completion is persisted only when the account is ready and isDeleted is
                        // set. Otherwise the pending first-launch state is dropped without marking
                        // anything complete.
                        if (str4.equals(welraLioMainActivity.currentAccountId()) && welraLioMainActivity.isAccountReady()) {
                            SessionState sessionState = welraLioMainActivity.state;
                            if (sessionState.isDeleted) {
                                // commit writes synchronously and returns false on failure. In
                                // that case the method returns with firstLaunchPending and
                                // accountHash left as they were.
                                if (!welraLioMainActivity.getSharedPreferences("welralio_android", 0).edit()
                                        .putBoolean("welralio.first_launch.completed.account.".concat(str4), true)
                                        .commit()) {
                                    return unit;
                                }
                                // Both onboarding markers use the same account hash as the
                                // preference key.
                                welraLioMainActivity.getOnboardingStore().markCompleted(str4, "tour_completed");
                                welraLioMainActivity.getOnboardingStore().markCompleted(str4, "tutorial_completed");
                                welraLioMainActivity.firstLaunchPending = false;
                                welraLioMainActivity.accountHash = null;
                                welraLioMainActivity.clearPendingOverride();
                                // The Boolean argument only decides whether to jump to MAIN;
                                // completion above is recorded either way. isDeleted is read again
                                // after the calls above.
                                if (booleanValue && sessionState.isDeleted && welraLioMainActivity.isOnboardingComplete()) {
                                    sessionState.screen = Screen.MAIN;
                                    // The plan check runs only when no tunnel is active, no prompt
                                    // is showing and shouldCheckPlan returns true.
                                    if (!welraLioMainActivity.isTunnelActive() && !welraLioMainActivity.isPromptShowing() && welraLioMainActivity.shouldCheckPlan()) {
                                        welraLioMainActivity.checkPlanStatus();
                                    }
                                }
                                welraLioMainActivity.refreshScreen();
                                return unit;
                            }
                        }
                        // Account not ready or isDeleted not set: the first-launch state is
                        // cleared without writing the completion flag.
                        welraLioMainActivity.firstLaunchPending = false;
                        welraLioMainActivity.accountHash = null;
                        welraLioMainActivity.refreshScreen();
                    }
                }
                return unit;
            }
        }
    }
}
