/*
 * Runs one of the main activity's UI actions, chosen by actionId, each time the Function0 is
 * invoked, and returns Unit.INSTANCE in every case. Most cases change SessionState or activity
 * flags and then call refreshScreen so the screen reflects the change. Other cases only forward to
 * an activity method, open a system settings page or show a dialog. Ids 0 to 28 have their own
 * cases. Any other id runs resetConnectionGate. The class keeps no state between invocations
 * beyond its two final fields.
 */
package app.welralio.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import app.android.control.ConnectionEvent;
import app.welralio.android.WelraLioMainActivity;
import app.log.MessagingHelpers;
import app.update.BroadcastStore;
import app.update.PushBroadcastMessage;

import java.util.ArrayList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class MainActivityAction implements Function0 {

    public final int actionId;

    public final WelraLioMainActivity activity;

    /**
     * This constructor always builds action 19, which opens the usage-access settings page.
     */
    public MainActivityAction(LinearLayout linearLayout, WelraLioMainActivity welraLioMainActivity) {
        this.actionId = 19;
        this.activity = welraLioMainActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.actionId) {
            case 0: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                welraLioMainActivity.isNetworkAvailable2 = false;
                // Case 0 clears isNetworkAvailable2 before the refresh request and the redraw run.
                welraLioMainActivity.requestRefresh2();
                welraLioMainActivity.refreshScreen();
                return Unit.INSTANCE;
            }
            case 1: {
                // Case 1 handles a failed device load. It stores a localized message in oauthState
                // and redraws only when the devices settings screen is showing, so other screens
                // are left untouched.
                WelraLioMainActivity welraLioMainActivity = this.activity;
                welraLioMainActivity.state.isExpired = false;
                welraLioMainActivity.state.isLoggedIn = true;
                welraLioMainActivity.state.oauthState = VpnMessages2.localize("We couldn't load your devices. Try again.", "Не удалось загрузить устройства. Попробуйте снова.");
                if (welraLioMainActivity.state.screen == Screen.SETTINGS_DEVICES) {
                    welraLioMainActivity.refreshScreen();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                welraLioMainActivity.onConnectionEvent(ConnectionEvent.CONNECTION_FAILED);
                // Case 2 reports CONNECTION_FAILED first and then calls tryApplyPending; that
                // result decides which connect flags survive.
                boolean tryApplyPending = welraLioMainActivity.tryApplyPending();
                SessionState sessionState = welraLioMainActivity.state;
                boolean busy = false;
                if (tryApplyPending) {
                    VerificationVerdict verificationVerdict = sessionState.serviceConnection;
                    if (sessionState.isConnectAllowed && verificationVerdict != null && verificationVerdict.verified) {
                        busy = true;
                    }
                }
                // isBusy ends true only if the pending state was applied, connecting is still
                // allowed and serviceConnection is a verified verdict. For example, an applied
                // state with a null verdict gives false. When nothing was applied,
                // isConnectAllowed is cleared and evidenceState becomes FAILED.
                sessionState.isBusy = busy;
                if (!tryApplyPending) {
                    sessionState.isConnectAllowed = false;
                }
                if (!tryApplyPending) {
                    sessionState.evidenceState = TunnelState.FAILED;
                }
                sessionState.isHidden = true;
                sessionState.setDeviceLocale(VpnMessages2.stayConnectedSaveError());
                // The failure is recorded after setDeviceLocale, so it carries whatever that call
                // left in deviceLocale. markDisconnectedIfIdle then runs before the final redraw.
                welraLioMainActivity.recordRuntimeFailure("android_persistent_state_failed", sessionState.deviceLocale);
                welraLioMainActivity.markDisconnectedIfIdle();
                welraLioMainActivity.refreshScreen();
                return Unit.INSTANCE;
            }
            case 3:
                this.activity.requestRegionChange("auto", null);
                return Unit.INSTANCE;
            case 4: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                // Cases 4 and 5 behave the same way: countries are refreshed only while billing is
                // inactive.
                if (!welraLioMainActivity.state.isBillingActive) {
                    welraLioMainActivity.refreshCountries(true);
                }
                return Unit.INSTANCE;
            }
            case 5: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                if (!welraLioMainActivity.state.isBillingActive) {
                    welraLioMainActivity.refreshCountries(true);
                }
                return Unit.INSTANCE;
            }
            case 6: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                SessionState sessionState = welraLioMainActivity.state;
                // Case 6 sets its fixed status message only when the activity is idle on the main
                // screen, so it never overwrites text shown while busy or on another screen.
                if (!sessionState.isBusy && sessionState.screen == Screen.MAIN) {
                    sessionState.setDeviceLocale(LocalizedStrings.getString("VPN на устройстве выключен. Завершение на сервере ещё ожидается"));
                    welraLioMainActivity.refreshScreen();
                }
                return Unit.INSTANCE;
            }
            case 7:
                this.activity.isConnecting = false;
                return Unit.INSTANCE;
            case 8: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                String localize = VpnMessages2.localize("Updating your plan details…", "Обновляем данные тарифа…");
                SessionState sessionState = welraLioMainActivity.state;
                sessionState.setDeviceLocale(localize);
                sessionState.isReconnecting = true;
                // Case 8 redraws with the plan-update message and isReconnecting set before
                // maybeStartCheck runs.
                welraLioMainActivity.refreshScreen();
                WelraLioMainActivity.maybeStartCheck(welraLioMainActivity, 2);
                return Unit.INSTANCE;
            }
            case 9:
                this.activity.isEmailValid = false;
                return Unit.INSTANCE;
            case 10: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                ArrayList matching;
                // Loading, filtering and saving happen under the BroadcastStore.INSTANCE monitor,
                // so other code that locks the same object cannot interleave between the read and
                // the write of the stored broadcasts.
                synchronized (BroadcastStore.INSTANCE) {
                    Intrinsics.checkNotNullParameter(welraLioMainActivity, "context");
                    Iterable loadBroadcasts = BroadcastStore.loadBroadcasts(welraLioMainActivity);
                    var currentUserFilter = BroadcastStore.currentUserFilter(welraLioMainActivity);
                    // matching holds this user's broadcasts in stored order, and the unread scan
                    // below looks only at these.
                    matching = new ArrayList();
                    for (Object next : loadBroadcasts) {
                        if ((Boolean) currentUserFilter.transform(next)) {
                            matching.add(next);
                        }
                    }
                    // Mark this user's broadcasts as read only if at least one is still unread
                    boolean hasUnread = false;
                    for (Object next : matching) {
                        if (!((PushBroadcastMessage) next).read) {
                            hasUnread = true;
                            break;
                        }
                    }
                    if (hasUnread) {
                        // The whole stored list is rebuilt in order, not just this user's part.
                        // Matching messages become copies made by copy$default with a true flag,
                        // and the others are kept unchanged, so other users' broadcasts are saved
                        // back as they were. For example, stored A (this user, unread), B (other
                        // user) and C (this user) give matching [A, C] and save [A', B, C'].
                        ArrayList updated = new ArrayList(CollectionsKt.collectionSizeOrDefault(loadBroadcasts, 10));
                        for (PushBroadcastMessage pushBroadcastMessage : (Iterable<PushBroadcastMessage>) loadBroadcasts) {
                            if ((Boolean) currentUserFilter.transform(pushBroadcastMessage)) {
                                pushBroadcastMessage = PushBroadcastMessage.copy$default(pushBroadcastMessage, null, null, null, true, null, null, null, 959);
                            }
                            updated.add(pushBroadcastMessage);
                        }
                        BroadcastStore.saveBroadcasts(welraLioMainActivity, updated, false);
                    }
                }
                // Notifications are cancelled outside the lock for the messages as they were first
                // loaded, even when none of them was unread.
                welraLioMainActivity.cancelNotifications(matching);
                welraLioMainActivity.refreshScreen();
                return Unit.INSTANCE;
            }
            case 11: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                TitledAlertDialogBuilder createDialogBuilder = welraLioMainActivity.createDialogBuilder();
                createDialogBuilder.setTitle(VpnMessages2.localize("Clear notification history?", "Очистить историю уведомлений?"));
                createDialogBuilder.setMessage(VpnMessages2.localize("All saved notifications will be removed from this device.", "Все сохранённые уведомления будут удалены с этого устройства."));
                createDialogBuilder.setNegativeButton(VpnMessages2.cancel(), null);
                // Only the positive button runs DialogClickListener action 4; the null negative
                // listener just lets the dialog dismiss.
                createDialogBuilder.setPositiveButton(VpnMessages2.localize("Clear", "Очистить"), new DialogClickListener(welraLioMainActivity, 4)).show();
                return Unit.INSTANCE;
            }
            case 12:
                this.activity.navigateTo(Screen.SETTINGS_DEVICES);
                return Unit.INSTANCE;
            case 13:
                this.activity.startBackgroundSync();
                return Unit.INSTANCE;
            case 14: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                welraLioMainActivity.state.isFirstLaunch = false;
                // Case 14 clears isFirstLaunch and stores the send-failure message in
                // captchaToken. Case 15 resets to sign-in only while isFirstLaunch is false.
                welraLioMainActivity.state.captchaToken = LocalizedStrings.getString("Не удалось отправить письмо. Нажмите «Отправить письмо ещё раз», чтобы повторить попытку.");
                welraLioMainActivity.refreshScreen();
                return Unit.INSTANCE;
            }
            case 15: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                if (!welraLioMainActivity.state.isFirstLaunch) {
                    welraLioMainActivity.resetToSignIn();
                }
                return Unit.INSTANCE;
            }
            case 16: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                welraLioMainActivity.trialAvailable = false;
                welraLioMainActivity.state.activationCode = null;
                welraLioMainActivity.refreshScreen();
                return Unit.INSTANCE;
            }
            case 17:
                this.activity.runPendingActions();
                return Unit.INSTANCE;
            case 18:
                WelraLioMainActivity.loadDataSource(this.activity);
                return Unit.INSTANCE;
            case 19: {
                // Case 19 catches any Throwable from startActivity and passes it to
                // MessagingHelpers.toFailure, so a device without this settings page does not make
                // the action throw.
                Context context = this.activity;
                try {
                    context.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
                } catch (Throwable th) {
                    MessagingHelpers.toFailure(th);
                }
                return Unit.INSTANCE;
            }
            case 20: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                welraLioMainActivity.requestTimelineSync();
                welraLioMainActivity.refreshScreen();
                return Unit.INSTANCE;
            }
            case 21:
                this.activity.startRemoteSync(true);
                return Unit.INSTANCE;
            case 22:
                this.activity.showPromoCodeDialog();
                return Unit.INSTANCE;
            case 23:
                // Ids 23, 24 and 25 all open the subscriptions page in the browser.
                this.activity.retryConnect();
                return Unit.INSTANCE;
            case 24:
                this.activity.retryConnect();
                return Unit.INSTANCE;
            case 25:
                this.activity.retryConnect();
                return Unit.INSTANCE;
            case 26:
                this.activity.refreshAccount(false);
                return Unit.INSTANCE;
            case 27: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                // The extra names this app's package, so the settings page opens for this app.
                welraLioMainActivity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", welraLioMainActivity.getPackageName()));
                return Unit.INSTANCE;
            }
            case 28: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                SessionState sessionState = welraLioMainActivity.state;
                // Case 28 does nothing when buildProfileSelection gives no ProfileOption.
                // Otherwise it empties the app selection and uses the profile's id as publicKey;
                // that id must be non-null, or checkNotNullParameter throws.
                ProfileOption profileOption = (ProfileOption) sessionState.buildProfileSelection().a;
                if (profileOption != null) {
                    sessionState.selectedAppIds.clear();
                    welraLioMainActivity.trialAvailable = false;
                    String id = profileOption.id;
                    Intrinsics.checkNotNullParameter(id, "<set-?>");
                    sessionState.publicKey = id;
                    sessionState.activationCode = null;
                    welraLioMainActivity.refreshScreen();
                }
                return Unit.INSTANCE;
            }
            // Any actionId outside 0 to 28 lands here and calls resetConnectionGate.
            default:
                this.activity.resetConnectionGate();
                return Unit.INSTANCE;
        }
    }

    /**
     * This is the general constructor. actionId picks the case that invoke runs and is not
     * range-checked, so an out-of-range id falls to the default case.
     */
    public MainActivityAction(WelraLioMainActivity welraLioMainActivity, int actionId) {
        this.actionId = actionId;
        this.activity = welraLioMainActivity;
    }
}
