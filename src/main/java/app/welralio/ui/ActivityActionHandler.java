/*
 * Maps an integer action id to one operation on the main activity, so one Function0 class can
 * serve as many different callbacks. Each instance keeps the activity and id given at
 * construction, and invoke dispatches on the id through a switch; any id outside 0 to 28, negative
 * ones included, falls to the brand-site action. Most actions read or change the activity's shared
 * uiState and then call refreshScreen so the screen matches. Slow work such as the account check,
 * login and plan activation goes to the activity's executor through Dispatcher.submit instead of
 * running on the caller's thread.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;

import app.access.BackgroundTask;
import app.access.OnboardingStore;
import app.access.PurchaseManager;
import app.android.control.ActionAdapter;
import app.android.control.TaskRunner;
import app.api.DispatchTask;
import app.billing.ProbeCallbacks;
import app.connection.ProtectedStateStore;
import app.welralio.android.WelraLioMainActivity;
import app.soldafen.SoldaFenHistoryStore;
import app.soldafen.SoldaFenRecord;
import app.soldafen.SoldaFenSnapshot;
import app.tunnel.vpn.Dispatcher;
import app.update.UpdateChecker;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.enums.EnumEntries;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.ResultKt;

/**
 * A no-arg action on the main activity, selected by its action id. Covers navigation,
 * screen refreshes, dialogs and lazily created helpers.
 */
public final class ActivityActionHandler implements Function0 {
    /**
     * Read only by invoke; instances differ only by this value and the activity they hold.
     */
    public final int actionId;
    public final WelraLioMainActivity activity;

    public ActivityActionHandler(WelraLioMainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Ids 1, 7, 17 and 26 return a newly built helper object. Every other id runs its action
        // on the activity and returns Unit.INSTANCE.
        switch (actionId) {
            case 0: return goBack();
            case 1: return onboardingStore();
            case 2: return toggleBlockWithoutVpn();
            case 3: return openSubscription();
            case 4: return openDevices();
            case 5: return openAccount();
            case 6: return refreshPlanDetails();
            case 7: return protectedStateStore();
            case 8: return onRegistrationSubmit();
            case 9: return onLoginSubmit();
            case 10: return onPlanActivate();
            case 11: return requestNotifications();
            case 12: return checkUpdates();
            case 13: return clickPrivacy();
            case 14: return clickTerms();
            case 15: return openLegal();
            case 16: return resetLaunchState();
            case 17: return purchaseManager();
            case 18: return chooseAppearance();
            case 19: return navigateToPlans();
            case 20: return openConnectionSettings();
            case 21: return openPrivacySettings();
            case 22: return openSettings();
            case 23: return checkMediaNetwork();
            case 24: return clearCheckResult();
            case 25: return showReconnectConfirmation();
            case 26: return soldaFenHistoryStore();
            case 27: return shareApp();
            case 28: return openAbout();
            default:
                return openBrandSite();
        }
    }

    private Object goBack() {
        activity.onBackPressed();
        return Unit.INSTANCE;
    }

    private Object onboardingStore() {
        return new OnboardingStore(this.activity);
    }

    private Object toggleBlockWithoutVpn() {
        WelraLioMainActivity activity2 = this.activity;
        SessionState uiState = activity2.uiState;
        // While Stay connected (isCompleted) is set, the toggle is refused and Block without VPN
        // (isRedirecting, the strict mode) keeps its value.
        if (uiState.isCompleted) {
            // VpnMessages.localize picks between the English text and the second-language text, so
            // both arguments must carry the same message.
            activity2.showMessageDialog(VpnMessages.localize("Stay connected keeps Block without VPN turned on.",
                    "\u0412 \u0440\u0435\u0436\u0438\u043c\u0435 \u00ab\u0412\u0441\u0435\u0433\u0434\u0430 \u043d\u0430 \u0441\u0432\u044f\u0437\u0438\u00bb \u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0430 \u043f\u0440\u0438 \u0440\u0430\u0437\u0440\u044b\u0432\u0435 VPN \u0432\u0441\u0435\u0433\u0434\u0430 \u0432\u043a\u043b\u044e\u0447\u0435\u043d\u0430."));
        } else {
            // XOR with true flips the strict-mode flag in place. The new value is then saved,
            // synced and drawn, in that order, before the connection check below decides whether
            // to add the notice.
            uiState.isRedirecting ^= true;
            activity2.saveSettings();
            activity2.syncSettings();
            activity2.refreshScreen();
            // A running connection only picks the change up on the next connect.
            if (activity2.isConnected()) {
                activity2.showMessageDialog(VpnMessages.localize("Saved. This setting takes effect the next time you connect.",
                        "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u043e. \u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u043d\u0430\u0447\u043d\u0451\u0442 \u0434\u0435\u0439\u0441\u0442\u0432\u043e\u0432\u0430\u0442\u044c \u043f\u0440\u0438 \u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0435\u043c \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0438."));
            }
        }
        return Unit.INSTANCE;
    }

    private Object openSubscription() {
        this.activity.navigateTo(Screen.SETTINGS_SUBSCRIPTION);
        return Unit.INSTANCE;
    }

    private Object openDevices() {
        this.activity.navigateTo(Screen.SETTINGS_DEVICES);
        return Unit.INSTANCE;
    }

    private Object openAccount() {
        this.activity.navigateTo(Screen.SETTINGS_ACCOUNT);
        return Unit.INSTANCE;
    }

    private Object refreshPlanDetails() {
        this.activity.refreshPlanDetails();
        return Unit.INSTANCE;
    }

    private Object protectedStateStore() {
        return new ProtectedStateStore(this.activity);
    }

    private Object onRegistrationSubmit() {
        WelraLioMainActivity activity2 = this.activity;
        SessionState uiState = activity2.uiState;
        // Does nothing while isFirstLaunch (busy) is set. Because the flag is set before the task is
        // submitted, a repeated tap cannot start a second check.
        if (!uiState.isFirstLaunch) {
            // The email is trimmed and lowercased once. The normalized form is both validated and
            // written back to emailInput, so the field then shows exactly the value that was
            // checked.
            String normalizedEmail = WelraLioMainActivity.toTrimmedLowercase(uiState.emailInput);
            if (!WelraLioMainActivity.isEmailValid(normalizedEmail)) {
                // On invalid input only the error text is set and the screen redrawn. The busy
                // flag stays clear, so the user can correct the address and submit again.
                uiState.isLiveRegion = LocalizedStrings.getString("Проверьте адрес почты.");
                activity2.refreshScreen();
            } else {
                uiState.emailInput = normalizedEmail;
                // deviceLocaleName, which onLoginSubmit reads as the password, and phoneInput are
                // cleared so no earlier input carries into the new check.
                uiState.deviceLocaleName = "";
                uiState.phoneInput = "";
                uiState.isLiveRegion = null;
                uiState.isFirstLaunch = true;
                // The counter is raised before it is handed to AccountCheckTask, so each
                // submission gets a new number. Example: if it was 4, this check gets 5 and the
                // next one gets 6.
                activity2.bridgeCounter++;
                activity2.refreshScreen();
                Dispatcher.submit(activity2.executor, new AccountCheckTask(activity2, normalizedEmail, activity2.bridgeCounter, 3));
            }
        }
        return Unit.INSTANCE;
    }

    private Object onLoginSubmit() {
        WelraLioMainActivity activity2 = this.activity;
        SessionState uiState = activity2.uiState;
        // Same guard as registration: isFirstLaunch is set before submitting, so a second tap is
        // ignored.
        if (!uiState.isFirstLaunch) {
            // Unlike registration, the email here is only trimmed, not lowercased, and the
            // password is taken exactly as typed, so spaces around it stay part of it.
            String emailText = StringsKt.trim(uiState.emailInput).toString();
            String passwordText = uiState.deviceLocaleName;
            // A non-null result is the error message to show. Null lets the login go ahead with
            // the strings exactly as read above.
            String validationError = WelraLioMainActivity.validateCredentials(emailText, passwordText, false);
            if (validationError != null) {
                uiState.isLiveRegion = validationError;
                activity2.refreshScreen();
            } else {
                String pendingMessage = LocalizedStrings.getString("Входим в аккаунт");
                AccountActionTask loginAction = new AccountActionTask(activity2, emailText, passwordText, 1);
                uiState.isLiveRegion = null;
                uiState.isFirstLaunch = true;
                // The pending text is set and the busy flag raised before the single redraw, so
                // the screen shows the waiting state before the background work starts.
                uiState.setDeviceLocale(pendingMessage);
                activity2.refreshScreen();
                // The login action is not submitted on its own. It is wrapped in a BackgroundTask
                // together with the activity, and that wrapper is what runs on the executor.
                Dispatcher.submit(activity2.executor, new BackgroundTask(20, loginAction, activity2));
            }
        }
        return Unit.INSTANCE;
    }

    private Object onPlanActivate() {
        WelraLioMainActivity activity2 = this.activity;
        // With no current account nothing is submitted and the action returns without any message.
        AccountOperationToken session = activity2.currentAccount();
        if (session != null) {
            Dispatcher.submit(activity2.executor, new ActivityActionTask2(activity2, session, 5));
        }
        return Unit.INSTANCE;
    }

    private Object requestNotifications() {
        WelraLioMainActivity activity2 = this.activity;
        // There are three outcomes. If the permission is missing but needed, it is requested. If
        // notifications are enabled and the permission is held, the system settings for this app's
        // update channel are opened. Otherwise the activity's own fallback opens.
        if (activity2.hasNotificationPermission()
                || !activity2.needsNotificationPermission()) {
            if (activity2.getSystemService(NotificationManager.class).areNotificationsEnabled() && activity2.hasNotificationPermission()) {
                Object result;
                try {
                    activity2.startActivity(new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", activity2.getPackageName()).putExtra("android.provider.extra.CHANNEL_ID", "welralio_direct_updates"));
                    result = Unit.INSTANCE;
                } catch (Throwable ignored) {
                    result = ResultKt.createFailure(ignored);
                }
                if (t2.f_2.a(result) != null) {
                    activity2.openNotificationFallback();
                }
            } else {
                activity2.openNotificationFallback();
            }
        } else {
            // 4403 is the request code that goes with the permission request.
            activity2.requestNotificationPermission(4403);
        }
        return Unit.INSTANCE;
    }

    private Object checkUpdates() {
        // The second argument is passed as true, and an ActivityActionTask built with id 18 is the
        // callback handed to the checker.
        UpdateChecker.check(this.activity, true, new ActivityActionTask(this.activity, 18));
        return Unit.INSTANCE;
    }

    private Object clickPrivacy() {
        this.activity.openDestination("https://vpn-provider.example/legal/politika-konfidentsialnosti/");
        return Unit.INSTANCE;
    }

    private Object clickTerms() {
        this.activity.openDestination("https://vpn-provider.example/legal/polzovatelskoe-soglashenie/");
        return Unit.INSTANCE;
    }

    private Object openLegal() {
        this.activity.openDestination("https://vpn-provider.example/legal/");
        return Unit.INSTANCE;
    }

    private Object resetLaunchState() {
        WelraLioMainActivity activity2 = this.activity;
        // Every field is set before the one refreshScreen call, so the redraw never sees a
        // half-reset mix of launch and download state.
        activity2.firstLaunch = false;
        activity2.autoConnectEnabled = false;
        activity2.activityVisible = true;
        activity2.statusMessage = null;
        activity2.downloadProgress = 0;
        activity2.refreshScreen();
        return Unit.INSTANCE;
    }

    private Object purchaseManager() {
        WelraLioMainActivity activity2 = this.activity;
        // The manager's dependencies are callables bound to this activity: an account-token
        // supplier, a byte-limit formatter, a handler for purchase lists, and ProbeCallbacks. Each
        // string pair names the activity method and the JVM signature that the callable targets.
        return new PurchaseManager(activity2, new DispatchTask(0, activity2, WelraLioMainActivity.class, "accountOperationToken", "accountOperationToken()Lapp/welralio/android/WelraLioMainActivity$AccountOperationToken;", 0, 11), new ActionAdapter(1, activity2, WelraLioMainActivity.class, "formatByteLimit", "formatByteLimit(J)Ljava/lang/String;", 0, 9), new ListUpdateTask(3, activity2, WelraLioMainActivity.class, "handleGooglePlayPurchases", "handleGooglePlayPurchases(Ljava/util/List;Lapp/welralio/android/WelraLioMainActivity$AccountOperationToken;Z)V", 0), new ProbeCallbacks(activity2, 3));
    }

    private Object chooseAppearance() {
        WelraLioMainActivity activity2 = this.activity;
        TitledAlertDialogBuilder createDialogBuilder = activity2.createDialogBuilder();
        // English is chosen only when the language is exactly "en". Any other value, a regional
        // tag included, gets the other title.
        createDialogBuilder.setTitle(LocalizedStrings.language.equals("en") ? "Appearance" : "Оформление");
        EnumEntries appearances = Appearance.entries;
        // Labels are added in Appearance.entries order, so a list position equals the enum
        // ordinal. That is why appearance.ordinal() can mark the current choice: with the current
        // value second in the enum, item 1 is shown as checked.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(appearances, 10));
        Iterator it = appearances.iterator();
        while (it.hasNext()) {
            arrayList.add(((Appearance) it.next()).label());
        }
        AlertDialog.Builder singleChoiceItems = createDialogBuilder.setSingleChoiceItems((CharSequence[]) arrayList.toArray(new String[0]), activity2.appearance.ordinal(), new DialogClickListener(activity2, 8));
        // Cancel has a null listener, so it only closes the dialog and leaves the appearance as it
        // was.
        singleChoiceItems.setNegativeButton(VpnMessages.cancel(), null).show();
        return Unit.INSTANCE;
    }

    private Object navigateToPlans() {
        this.activity.navigateToPlansScreen();
        return Unit.INSTANCE;
    }

    private Object openConnectionSettings() {
        this.activity.navigateTo(Screen.SETTINGS_CONNECTION);
        return Unit.INSTANCE;
    }

    private Object openPrivacySettings() {
        // The screen shows the loading notice until PrivacySettingsTask applies the answer.
        this.activity.checkRequested = true;
        Dispatcher.submit(this.activity.executor, new ActivityActionTask2(this.activity, this.activity.currentAccount(), 2));
        // The privacy request is already queued when the screen opens, because navigation comes
        // after the submit.
        this.activity.navigateTo(Screen.SETTINGS_PRIVACY);
        return Unit.INSTANCE;
    }

    private Object openSettings() {
        this.activity.setScreen(Screen.SETTINGS);
        return Unit.INSTANCE;
    }

    private Object checkMediaNetwork() {
        WelraLioMainActivity activity2 = this.activity;
        activity2.checkMediaNetwork(activity2.preferMedia ? "media" : "quick");
        return Unit.INSTANCE;
    }

    private Object clearCheckResult() {
        WelraLioMainActivity activity2 = this.activity;
        // Only the previous record survives. The new snapshot gets null for its other fields, and
        // 95 is passed through to the SoldaFenSnapshot constructor unchanged.
        SoldaFenRecord record = activity2.checkResult.record;
        activity2.checkResult = new SoldaFenSnapshot(null, null, null, null, record, null, 95);
        activity2.refreshScreen();
        return Unit.INSTANCE;
    }

    private Object showReconnectConfirmation() {
        WelraLioMainActivity activity2 = this.activity;
        TitledAlertDialogBuilder createDialogBuilder = activity2.createDialogBuilder();
        createDialogBuilder.setTitle(VpnMessages.localize("Change connection?", "Сменить соединение?"));
        // Only the positive button has a listener (DialogClickListener id 5). The negative button
        // just closes the dialog and keeps the current connection.
        AlertDialog create = createDialogBuilder.setMessage(VpnMessages.localize("The VPN will disconnect briefly. If you're on a call, wait until it ends.", "VPN ненадолго отключится. Если вы сейчас разговариваете, дождитесь конца звонка.")).setNegativeButton(VpnMessages.localize("Keep current connection", "Оставить как есть"), null).setPositiveButton(VpnMessages.localize("Reconnect", "Переподключить"), new DialogClickListener(activity2, 5)).create();
        create.show();
        // AlertDialog buttons exist only after show(), so the case change has to come after it. -1
        // is BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE, and both keep the letter case of the text
        // given above.
        create.getButton(-1).setAllCaps(false);
        create.getButton(-2).setAllCaps(false);
        return Unit.INSTANCE;
    }

    private Object soldaFenHistoryStore() {
        WelraLioMainActivity activity2 = this.activity;
        return new SoldaFenHistoryStore(new TaskRunner(activity2, 19));
    }

    private Object shareApp() {
        WelraLioMainActivity activity2 = this.activity;
        Object obj;
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", "Northwind\nhttps://play.google.com/store/apps/details?id=app.welralio.android&utm_source=android_app&utm_campaign=share");
            activity2.startActivity(Intent.createChooser(intent, VpnMessages.localize("Share Northwind", "Поделиться Northwind")));
            obj = Boolean.TRUE;
        } catch (Throwable th) {
            obj = ResultKt.createFailure(th);
        }
        // The try block yields TRUE on success. A caught throwable becomes a Result.Failure, which
        // is read as FALSE, so a missing share target leads to the error dialog instead of a
        // crash.
        if ((Boolean) (obj instanceof Result.Failure ? Boolean.FALSE : obj)) {
            return Unit.INSTANCE;
        }
        activity2.showMessageDialog(VpnMessages.localize("Couldn't open the share menu", "Не удалось открыть меню отправки"));
        return Unit.INSTANCE;
    }

    private Object openAbout() {
        this.activity.navigateTo(Screen.SETTINGS_ABOUT);
        return Unit.INSTANCE;
    }

    private Object openBrandSite() {
        this.activity.openDestination("https://vpn-provider.example");
        return Unit.INSTANCE;
    }

}
