/*
 * Runs one of many main-activity operations behind a single Function0, and the action code given
 * to the constructor picks the branch on each invoke. Most branches change the activity's
 * SessionState or its own fields and then call refreshScreen, so the UI is redrawn from that
 * state. Some branches post follow-up work with postOnMain, including new instances of this class:
 * branch 6 posts codes 19 and 20. Branches 9, 10 and 21 return data or null instead of Unit, so
 * callers using those codes must read the result. Branch 24 applies the chosen profile: it
 * validates the choice, resets the draft state, then starts, switches or re-saves the connection
 * setup.
 */
package app.welralio.ui;

import android.content.Intent;

import app.api.ApiClient;
import app.api.ApiException;
import app.api.AuthApi;
import app.welralio.android.WelraLioMainActivity;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import app.access.BackgroundTask;
import app.access.NoticeInbox;
import app.access.OnboardingStep;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Result.Failure;
import lang.Result;
import kotlin.Unit;
import app.android.control.AuthSession;
import app.android.control.DeviceIdentity;
import app.android.control.CorrelationContext;
import kotlin.ResultKt;
import app.devicelink.MainActivityTask;
import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.json.JSONObject;

public final class MainActivityAction4 implements Function0 {
    /**
     * Selects the branch of invoke. Any code without its own case, such as 29 and above or a
     * negative value, falls to the default branch, which calls resumeFlow.
     */
    public final int action;
    public final WelraLioMainActivity activity;

    public MainActivityAction4(WelraLioMainActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int i = this.action;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        switch (i) {
            case 0:
                // Does no work itself; it only queues a MainActivityAction with code 9 through
                // postOnMain.
                welraLioMainActivity.postOnMain(new MainActivityAction(welraLioMainActivity, 9));
                return Unit.INSTANCE;
            case 1:
                welraLioMainActivity.completeTutorial();
                return Unit.INSTANCE;
            case 2:
                // Only the CONNECT sheet advances to DONE. On any other sheet this action does
                // nothing and no redraw happens.
                if (welraLioMainActivity.activeSheet == OnboardingStep.CONNECT) {
                    welraLioMainActivity.activeSheet = OnboardingStep.DONE;
                    welraLioMainActivity.refreshScreen();
                }
                return Unit.INSTANCE;
            case 3:
                welraLioMainActivity.goToPreviousStep();
                return Unit.INSTANCE;
            case 4:
                OnboardingStep obj = welraLioMainActivity.activeSheet;
                // A null active sheet means no onboarding step is shown, so the action does
                // nothing.
                if (obj != null) {
                    // The step list is rebuilt on each call, so the next step depends on which
                    // steps apply now, not on the list that existed when the sheet opened.
                    List buildSetupSteps = welraLioMainActivity.buildSetupSteps();
                    int indexOf = buildSetupSteps.indexOf(obj);
                    OnboardingStep onboardingStep = null;
                    if (indexOf < 0) {
                        // The current step is not in the list: continue with the first later step.
                        ListIterator iterator = buildSetupSteps.listIterator(0);
                        while (iterator.hasNext()) {
                            OnboardingStep candidate = (OnboardingStep) iterator.next();
                            if (candidate.ordinal() > obj.ordinal()) {
                                onboardingStep = candidate;
                                break;
                            }
                        }
                    } else {
                        // Example: with steps [A, B, C] and B active, indexOf is 1 and
                        // getOrNull(2) gives C. With C active, getOrNull(3) returns null instead
                        // of throwing, because the index is past the end.
                        onboardingStep = (OnboardingStep) CollectionsKt.getOrNull(buildSetupSteps, indexOf + 1);
                    }
                    // Null covers two cases: the last listed step, and an unlisted step with no
                    // later step by ordinal. In both cases the tutorial is completed rather than
                    // left on a stale sheet.
                    if (onboardingStep == null) {
                        welraLioMainActivity.completeTutorial();
                    } else {
                        welraLioMainActivity.activeSheet = onboardingStep;
                        welraLioMainActivity.refreshScreen();
                    }
                }
                return Unit.INSTANCE;
            case 5:
                // The first-frame milestone is recorded before the reconnect is scheduled.
                welraLioMainActivity.onStartupMilestone(RuntimeStatusEvent.FIRST_FRAME_DRAWN);
                welraLioMainActivity.scheduleReconnect();
                return Unit.INSTANCE;
            case 6:
                try {
                    AuthApi authApi = welraLioMainActivity.getDependencies().authApi;
                    CorrelationContext requestOptions = new CorrelationContext(7, null, null);
                    String baseUrl = authApi.baseUrl;
                    // Fetches the signed-in user from /v1/auth/me and keeps only its user object.
                    // A response without one leaves user null, which is handled like an unverified
                    // email.
                    JSONObject user = ApiClient.requestWithDefaults(authApi.client, "GET", baseUrl, "/v1/auth/me", null, requestOptions, null, null, 488)
                            .optJSONObject("user");
                    // optBoolean defaults to false, so a missing email_verified flag counts as not
                    // verified and leads to the code 19 message.
                    if (user != null && user.optBoolean("email_verified", false)) {
                        welraLioMainActivity.isSubscribed();
                    } else {
                        welraLioMainActivity.postOnMain(new MainActivityAction4(welraLioMainActivity, 19));
                    }
                } catch (ApiException e) {
                    // API errors are passed whole to LoginResultTask. Any other failure, such as a
                    // malformed response, shows the generic code 20 message instead.
                    welraLioMainActivity.postOnMain(new LoginResultTask(welraLioMainActivity, e, 0));
                } catch (Exception unused) {
                    welraLioMainActivity.postOnMain(new MainActivityAction4(welraLioMainActivity, 20));
                }
                return Unit.INSTANCE;
            case 7:
                // A linked device reopens authentication in link mode, otherwise in login mode.
                // isFirstLaunch is cleared before the screen opens.
                String mode = welraLioMainActivity.deviceLinked ? "link" : "login";
                welraLioMainActivity.state.isFirstLaunch = false;
                welraLioMainActivity.openAuthScreen(mode, true);
                return Unit.INSTANCE;
            case 8:
                welraLioMainActivity.handleBack();
                return Unit.INSTANCE;
            case 9:
                // Returns the cached session itself rather than Unit; it may be null.
                return welraLioMainActivity.state.snapshotCache;
            case 10:
                DeviceIdentity deviceIdentity = welraLioMainActivity.state.installation;
                // With no installation identity yet, the result is null rather than Unit.
                if (deviceIdentity == null) {
                    return null;
                }
                return deviceIdentity.deviceID;
            case 11:
                WelraLioMainActivity.requestVpnAccess$default(welraLioMainActivity, null, 1);
                return Unit.INSTANCE;
            case 12:
                try {
                    // If starting the wireless settings intent throws, for example because no
                    // activity handles it, the catch falls back to the app's own settings screen.
                    welraLioMainActivity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                    return Unit.INSTANCE;
                } catch (Throwable th) {
                    Object failure = ResultKt.createFailure(th);
                    if (Result.exceptionOrNull(failure) == null) {
                        return Unit.INSTANCE;
                    }
                    welraLioMainActivity.openAppSettings();
                    return Unit.INSTANCE;
                }
            case 13:
                welraLioMainActivity.cancelAndSetError(null);
                return Unit.INSTANCE;
            case 14:
                NoticeInbox.open(welraLioMainActivity);
                welraLioMainActivity.lastPlanId = null;
                // The current screen is saved into connectionStatusOverride before screen is
                // overwritten with NOTIFICATIONS. Swapping these two steps would save
                // NOTIFICATIONS itself.
                SessionState sessionState = welraLioMainActivity.state;
                Screen screen = sessionState.screen;
                welraLioMainActivity.connectionStatusOverride = screen;
                sessionState.screen = Screen.NOTIFICATIONS;
                welraLioMainActivity.refreshScreen();
                return Unit.INSTANCE;
            case 15:
                SessionState sessionState2 = welraLioMainActivity.state;
                sessionState2.screen = Screen.SETTINGS;
                welraLioMainActivity.refreshScreen();
                // loadSettings is called only after the screen has been switched and redrawn.
                welraLioMainActivity.loadSettings();
                return Unit.INSTANCE;
            case 16:
                SessionState sessionState3 = welraLioMainActivity.state;
                sessionState3.screen = Screen.MAIN;
                // Returning to MAIN refreshes plan details here instead of calling refreshScreen
                // directly.
                welraLioMainActivity.refreshPlanDetails();
                return Unit.INSTANCE;
            case 17:
                welraLioMainActivity.startPendingTask();
                return Unit.INSTANCE;
            case 18:
                // The in-flight flag is cleared even when the user has left the PLAN screen. The
                // error text and redraw happen only while PLAN is still shown.
                welraLioMainActivity.fetchInFlight = false;
                if (welraLioMainActivity.state.screen == Screen.PLAN) {
                    SessionState sessionState4 = welraLioMainActivity.state;
                    sessionState4.networkName = VpnMessages2.localize("Couldn't check your payment. Your current access is unchanged. Refresh the status again.", "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u043e\u043f\u043b\u0430\u0442\u0443. \u0422\u0435\u043a\u0443\u0449\u0438\u0439 \u0434\u043e\u0441\u0442\u0443\u043f \u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d. \u041e\u0431\u043d\u043e\u0432\u0438\u0442\u0435 \u0441\u0442\u0430\u0442\u0443\u0441 \u0435\u0449\u0451 \u0440\u0430\u0437.");
                    welraLioMainActivity.refreshScreen();
                }
                return Unit.INSTANCE;
            case 19:
                SessionState sessionState5 = welraLioMainActivity.state;
                sessionState5.isFirstLaunch = false;
                // Reached from code 6 when the email is not verified. isFirstLaunch is cleared and
                // the message is stored in captchaToken before the redraw.
                sessionState5.captchaToken = LocalizedStrings.getString("\u041f\u043e\u0447\u0442\u0430 \u0435\u0449\u0451 \u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0430. \u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u0441\u0441\u044b\u043b\u043a\u0443 \u0432 \u043f\u0438\u0441\u044c\u043c\u0435 \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.");
                welraLioMainActivity.refreshScreen();
                return Unit.INSTANCE;
            case 20:
                SessionState sessionState6 = welraLioMainActivity.state;
                sessionState6.isFirstLaunch = false;
                // Reached from code 6 when the check fails with an exception that is not an
                // ApiException.
                sessionState6.subscriptionPlanName = LocalizedStrings.getString("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.");
                welraLioMainActivity.refreshScreen();
                return Unit.INSTANCE;
            case 21:
                // Reads the stored auth_session JSON and parses it; with nothing stored, the
                // result is null instead of Unit.
                JSONObject json = welraLioMainActivity.getPreferencesStore().getJson("auth_session");
                if (json == null) {
                    return null;
                }
                return WelraLioMainActivity.parseSession(json);
            case 22:
                WelraLioMainActivity.maybeStartCheck(welraLioMainActivity, 3);
                welraLioMainActivity.refreshScreen();
                return Unit.INSTANCE;
            case 23:
                // Custom app selection opens only when the profile selection is enabled; otherwise
                // the action does nothing.
                if (welraLioMainActivity.state.buildProfileSelection().enabled) {
                    welraLioMainActivity.refreshAppList();
                    welraLioMainActivity.trialAvailable = true;
                    SessionState sessionState7 = welraLioMainActivity.state;
                    // The draft choice is marked as custom_apps, and any earlier message in
                    // activationCode is cleared.
                    sessionState7.publicKey = "custom_apps";
                    sessionState7.activationCode = null;
                    welraLioMainActivity.refreshScreen();
                }
                return Unit.INSTANCE;
            case 24:
                // While a connection or app selection is still in progress, nothing is applied;
                // only an explanatory message is set.
                if (welraLioMainActivity.isBusy()) {
                    SessionState sessionState8 = welraLioMainActivity.state;
                    sessionState8.activationCode = VpnMessages2.localize("A connection or app selection is still being prepared. Wait for it to finish or cancel the connection.", "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0438\u043b\u0438 \u0432\u044b\u0431\u043e\u0440 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439 \u0435\u0449\u0451 \u043d\u0435 \u0433\u043e\u0442\u043e\u0432. \u0414\u043e\u0436\u0434\u0438\u0442\u0435\u0441\u044c \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u0438\u044f \u0438\u043b\u0438 \u043e\u0442\u043c\u0435\u043d\u0438\u0442\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435.");
                    welraLioMainActivity.refreshScreen();
                } else {
                    String str = welraLioMainActivity.state.publicKey;
                    // A blank draft in publicKey falls back to the active profile held in
                    // phoneNumber, so applying with no new choice re-applies the current one.
                    if (StringsKt.isBlank(str)) {
                        str = welraLioMainActivity.state.phoneNumber;
                    }
                    // An empty custom selection is rejected here, before any state is reset.
                    if (Intrinsics.areEqual(str, "custom_apps") && welraLioMainActivity.state.selectedAppIds.isEmpty()) {
                        SessionState sessionState9 = welraLioMainActivity.state;
                        sessionState9.activationCode = VpnMessages2.localize("Choose at least one app.", "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0445\u043e\u0442\u044f \u0431\u044b \u043e\u0434\u043d\u043e \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435.");
                        welraLioMainActivity.refreshScreen();
                    } else {
                        if (Intrinsics.areEqual(str, "custom_apps")) {
                            // Use the preset whose app set equals the selection, but only if exactly one matches.
                            Iterator it = welraLioMainActivity.state.buildProfileSelection().options.iterator();
                            ProfileOption profileOption = null;
                            boolean z = false;
                            while (true) {
                                if (it.hasNext()) {
                                    ProfileOption profileOption2 = (ProfileOption) it.next();
                                    Collection parseServices = welraLioMainActivity.parseServices(profileOption2.id);
                                    // Presets whose parsed services are empty are skipped, so they
                                    // can never match. Example: with selection {a, b}, P1={a, b}
                                    // and P2={c}, only P1 matches and str becomes P1's id. If P2
                                    // were also {a, b}, the second match resets profileOption to
                                    // null and str stays custom_apps.
                                    if (!parseServices.isEmpty() && Intrinsics.areEqual(welraLioMainActivity.state.selectedAppIds, parseServices)) {
                                        if (z) {
                                            profileOption = null;
                                            break;
                                        } else {
                                            profileOption = profileOption2;
                                            z = true;
                                        }
                                    }
                                } else {
                                    if (!z) {
                                        profileOption = null;
                                    }
                                    break;
                                }
                            }
                            if (profileOption != null) {
                                str = profileOption.id;
                            }
                        }
                        // The resolved profile, preset or custom, must still be enabled for the
                        // plan. Otherwise an error is set and the draft is left in place, with
                        // nothing reset.
                        if (!welraLioMainActivity.state.isProfileEnabled(str)) {
                            SessionState sessionState10 = welraLioMainActivity.state;
                            sessionState10.activationCode = VpnMessages2.localize("These settings are no longer included in your plan. Choose different settings.", "\u042d\u0442\u0438 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0435 \u0432\u0445\u043e\u0434\u044f\u0442 \u0432 \u0432\u0430\u0448 \u0442\u0430\u0440\u0438\u0444. \u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0434\u0440\u0443\u0433\u0438\u0435.");
                            welraLioMainActivity.refreshScreen();
                        } else {
                            // isReconnecting and the old pendingTunnelIds are captured now,
                            // because the field is set to null below. The old set is still needed
                            // for the no-change test and is handed to the background task.
                            boolean isReconnecting = welraLioMainActivity.isReconnecting();
                            Set set = welraLioMainActivity.pendingTunnelIds;
                            // For a preset, selectedAppIds is restored from a copy of
                            // pendingTunnelIds made by toSet, so the two sets are separate
                            // objects.
                            if (!str.equals("custom_apps") && welraLioMainActivity.pendingTunnelIds != null) {
                                SessionState sessionState11 = welraLioMainActivity.state;
                                Set set2 = welraLioMainActivity.pendingTunnelIds;
                                sessionState11.selectedAppIds = CollectionsKt.toSet(set2);
                            }
                            // From here the draft is discarded: pending ids, trial flag, default
                            // region, dirty and paused flags, icon caches, publicKey, message text
                            // and lock are reset before the chosen branch runs.
                            welraLioMainActivity.pendingTunnelIds = null;
                            welraLioMainActivity.trialAvailable = false;
                            welraLioMainActivity.defaultRegion = "";
                            SessionState sessionState12 = welraLioMainActivity.state;
                            sessionState12.isDirty = false;
                            sessionState12.isPaused = false;
                            welraLioMainActivity.iconCache.evictAll();
                            welraLioMainActivity.missingIconPackages.clear();
                            SessionState sessionState13 = welraLioMainActivity.state;
                            sessionState13.publicKey = "";
                            SessionState sessionState14 = welraLioMainActivity.state;
                            sessionState14.activationCode = null;
                            sessionState14.isLocked = false;
                            // The test is true unless nothing changed. "Nothing changed" means
                            // custom_apps was applied while reconnecting to the same active
                            // profile with the same app set as before; in that case the else
                            // branch only saves and redraws.
                            if (!str.equals("custom_apps") || !isReconnecting || !str.equals(welraLioMainActivity.state.phoneNumber) || !Intrinsics.areEqual(set, welraLioMainActivity.state.selectedAppIds)) {
                                // Custom apps while reconnecting with a changed set: save, then
                                // start a background update. It starts only when no deletion is
                                // pending, the selection is not empty, nothing is busy and an
                                // account exists.
                                if (str.equals("custom_apps") && isReconnecting) {
                                    welraLioMainActivity.savePendingState();
                                    SessionState sessionState15 = welraLioMainActivity.state;
                                    if (!sessionState15.isDeletedPending && !sessionState15.selectedAppIds.isEmpty() && !welraLioMainActivity.isBusy()) {
                                        AccountOperationToken currentAccount = welraLioMainActivity.currentAccount();
                                        // compareAndSet is checked last, so the flag flips from
                                        // false to true only when every other condition holds.
                                        // While it stays true, a second apply starts no second
                                        // task.
                                        if (currentAccount != null && welraLioMainActivity.analyticsTracker.active.compareAndSet(false, true)) {
                                            welraLioMainActivity.repository.cancelled = false;
                                            // The current connection attempt number is captured
                                            // before the asynchronous work, so the task carries
                                            // the attempt it was started for.
                                            int i2 = welraLioMainActivity.connectionAttempt;
                                            SessionState sessionState16 = welraLioMainActivity.state;
                                            // Setting isDeletedPending before dispatch makes the
                                            // isDeletedPending check above refuse a repeat start.
                                            sessionState16.isDeletedPending = true;
                                            sessionState16.activationCode = null;
                                            welraLioMainActivity.refreshScreen();
                                            app.tunnel.vpn.Dispatcher.execute(welraLioMainActivity.executor, new MainActivityAction5(welraLioMainActivity, 27), new MainActivityTask(welraLioMainActivity, currentAccount, i2, set, 2));
                                        }
                                    }
                                } else if (isReconnecting && !str.equals(welraLioMainActivity.state.phoneNumber)) {
                                    // Reconnecting to a different profile switches to it instead
                                    // of starting a new connection.
                                    welraLioMainActivity.savePendingState();
                                    welraLioMainActivity.switchProfile(str);
                                } else {
                                    // Not reconnecting: the chosen profile becomes the active one
                                    // in phoneNumber, is saved, and a tunnel connection starts.
                                    SessionState sessionState17 = welraLioMainActivity.state;
                                    sessionState17.phoneNumber = str;
                                    welraLioMainActivity.savePendingState();
                                    welraLioMainActivity.startTunnelConnection();
                                    welraLioMainActivity.refreshScreen();
                                }
                            } else {
                                // Nothing changed, so the state is saved and redrawn without
                                // touching the connection.
                                welraLioMainActivity.savePendingState();
                                welraLioMainActivity.refreshScreen();
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            case 25:
                welraLioMainActivity.postOnMain(new MainActivityAction5(welraLioMainActivity, 13));
                return Unit.INSTANCE;
            case 26:
                Object apps;
                try {
                    apps = ResponseParsers.listLauncherApps(welraLioMainActivity);
                } catch (Throwable th) {
                    apps = ResultKt.createFailure(th);
                }
                EmptyList emptyList = EmptyList.INSTANCE;
                // A Failure value means listing the launcher apps threw. It is replaced by the
                // empty list, so BackgroundTask always receives a List.
                List it2 = (List) (apps instanceof Failure ? emptyList : apps);
                welraLioMainActivity.postOnMain(new BackgroundTask(14, welraLioMainActivity, it2));
                return Unit.INSTANCE;
            case 27:
                // Saved-account selection runs only once first-launch handling is over.
                if (!welraLioMainActivity.state.isFirstLaunch) {
                    welraLioMainActivity.selectSavedAccount();
                }
                return Unit.INSTANCE;
            case 28:
                AuthSession authSession = welraLioMainActivity.state.snapshotCache;
                AccountOperationToken account = welraLioMainActivity.currentAccount();
                // The welcome screen is shown when the cached session or current account is
                // missing, or when authenticateSession returns true. Only a false result leaves
                // the screen unchanged. authenticateSession is not called when either value is
                // null.
                if (authSession == null || account == null || welraLioMainActivity.authenticateSession(account, authSession)) {
                    SessionState sessionState18 = welraLioMainActivity.state;
                    sessionState18.isFirstLaunch = false;
                    sessionState18.screen = Screen.WELCOME;
                    welraLioMainActivity.refreshScreen();
                }
                return Unit.INSTANCE;
            default:
                welraLioMainActivity.resumeFlow();
                return Unit.INSTANCE;
        }
    }
}
