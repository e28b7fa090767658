/*
 * A two-mode Function0 on the main activity. Mode 0 acts only when reactivated is false and
 * isBusy2 is true. It gives haptic feedback, may leave the connect onboarding step, and then picks
 * exactly one of: refresh, cancel, disconnect request, plan check, or a prompt to choose what uses
 * the VPN. Mode 1 applies an entitlement snapshot, saves pending state if the snapshot was
 * applied, shows a localized renewal or reactivation message and refreshes the account.
 */
package app.welralio.ui;

import android.os.Build;
import android.view.View;

import app.access.OnboardingStep;
import app.android.control.AccessBlockReason;
import app.android.control.EntitlementSnapshot;
import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class RenewalTask implements Function0 {
    public final int mode;
    public final WelraLioMainActivity activity;
    /**
     * Holds an AccessBlockReason in mode 0 and an EntitlementSnapshot in mode 1; either may be
     * null.
     */
    public final Object subscription;
    public final boolean reactivated;
    public final boolean renewalEnabled;

    /**
     * The connectAttempt argument is stored in renewalEnabled.
     */
    public RenewalTask(boolean reactivated, WelraLioMainActivity activity, boolean connectAttempt, AccessBlockReason reason) {
        this.mode = 0;
        this.reactivated = reactivated;
        this.activity = activity;
        this.renewalEnabled = connectAttempt;
        this.subscription = reason;
    }

    /**
     * Here connectAttempt is stored in reactivated and connectAfterUnlock in renewalEnabled.
     */
    public RenewalTask(WelraLioMainActivity activity, EntitlementSnapshot snapshot, boolean connectAttempt, boolean connectAfterUnlock) {
        this.mode = 1;
        this.activity = activity;
        this.subscription = snapshot;
        this.reactivated = connectAttempt;
        this.renewalEnabled = connectAfterUnlock;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        boolean renewalEnabled = this.renewalEnabled;
        boolean reactivated = this.reactivated;
        Object subscription = this.subscription;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        switch (this.mode) {
            case 0:
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                if (!reactivated && welraLioMainActivity.isBusy2()) {
                    View decorView = welraLioMainActivity.getWindow().getDecorView();
                    Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
                    int sdkInt = Build.VERSION.SDK_INT;
                    // The haptic constant depends on the SDK level: one value from API 30 up and
                    // another below.
                    decorView.performHapticFeedback(sdkInt >= 30 ? 16 : 3);
                    OnboardingStep activeSheet = welraLioMainActivity.activeSheet;
                    OnboardingStep connectStep = OnboardingStep.CONNECT;
                    // connectStepActive makes this block run once: after it is set, later calls
                    // skip the visibility change and the posted action 26.
                    if (activeSheet == connectStep && !welraLioMainActivity.connectStepActive) {
                        welraLioMainActivity.connectStepActive = true;
                        View view = welraLioMainActivity.dataSource;
                        if (view != null) {
                            view.setVisibility(8);
                        }
                        welraLioMainActivity.mainHandler.post(new ActivityActionRunnable2(welraLioMainActivity, 26));
                    }
                    boolean cancelPending = welraLioMainActivity.isConnectEnabled() && !welraLioMainActivity.state.isConnectAllowed;
                    // A mismatch between renewalEnabled and (cancelPending or isReconnecting2)
                    // means the screen state is stale, so only refreshScreen runs. For example,
                    // renewalEnabled true with both checks false refreshes only.
                    if (renewalEnabled != (cancelPending || welraLioMainActivity.isReconnecting2())) {
                        welraLioMainActivity.refreshScreen();
                    } else if (cancelPending) {
                        welraLioMainActivity.cancelConnection();
                    } else if (renewalEnabled) {
                        welraLioMainActivity.onDisconnectRequested();
                    } else {
                        AccessBlockReason accessBlockReason = (AccessBlockReason) subscription;
                        // A non-null block reason sends the user to the plan check instead of
                        // connecting.
                        if (accessBlockReason != null) {
                            welraLioMainActivity.checkPlanStatus();
                        } else {
                            SessionState accountSession = welraLioMainActivity.state;
                            // Without an enabled profile for the phone number, a prompt is shown
                            // and the plan details are refreshed. With one, the disconnect request
                            // runs instead.
                            if (!accountSession.isProfileEnabled(accountSession.phoneNumber)) {
                                VpnMessages2 vpnMessages = VpnMessages2.instance;
                                accountSession.setDeviceLocale(VpnMessages2.localize("First, choose what uses the VPN.", "Сначала выберите, что подключать через VPN."));
                                welraLioMainActivity.refreshPlanDetails();
                            } else {
                                welraLioMainActivity.onDisconnectRequested();
                            }
                        }
                    }
                }
                return unit;
            default:
                // catalogLoaded is cleared first, even when the snapshot is null.
                welraLioMainActivity.catalogLoaded = false;
                EntitlementSnapshot entitlementSnapshot = (EntitlementSnapshot) subscription;
                // A null snapshot skips both the apply step and the save step.
                if (entitlementSnapshot != null && welraLioMainActivity.applyEntitlement(entitlementSnapshot)) {
                    welraLioMainActivity.savePendingState();
                }
                String message;
                // reactivated takes precedence, so with both flags true the reactivation message
                // is shown.
                if (reactivated) {
                    VpnMessages2 vpnMessages = VpnMessages2.instance;
                    message = VpnMessages2.localize("Subscription was reactivated.", "Подписка возобновлена.");
                } else if (renewalEnabled) {
                    VpnMessages2 vpnMessages = VpnMessages2.instance;
                    message = VpnMessages2.localize("Renewal turned on.", "Автопродление включено.");
                } else {
                    VpnMessages2 vpnMessages = VpnMessages2.instance;
                    message = VpnMessages2.localize("Renewal turned off.", "Автопродление отключено.");
                }
                welraLioMainActivity.showMessageDialog(message);
                // The account is refreshed after the dialog is shown, with false passed to
                // refreshAccount.
                welraLioMainActivity.refreshAccount(false);
                return unit;
        }
    }
}
