/*
 * Runs one of many actions on the main activity, chosen by the id captured at construction. Every
 * branch except id 15 returns Unit. Most branches change the activity's shared session state and
 * flags, then call refreshScreen so the UI redraws from that state. Others open form, content or
 * message dialogs and pass them further task objects for confirming and finishing. Id 3 hands its
 * work to the background executor with a freshly incremented sequence number, and sets connecting2
 * so that repeat taps are ignored. Id 15 returns the result of an authenticated GET request
 * instead.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.access.BackgroundTask;
import app.access.SettingsAction;
import app.access.SettingsContinuation;
import app.android.control.AuthSession;
import app.android.control.CorrelationContext;
import app.api.ApiClient;
import app.api.AuthApi;
import app.welralio.android.WelraLioMainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import kotlin.text.StringsKt;


import kotlin.Unit;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import strings.StringConcat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONObject;

/**
 * As a Function0, one instance can be passed wherever a no-argument callback is expected. Ids 0 to
 * 28 select a case, and any other id falls through to the default branch.
 */
public final class ActivityActions implements Function0 {
    /**
     * Fixed at construction, so a given instance always performs the same branch of invoke.
     */
    public final int actionId;
    public final WelraLioMainActivity activity;

    public ActivityActions(WelraLioMainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (actionId) {
            // Success path for linking: clears first-launch and proxy state, resets the
            // deviceLinked flag that id 8 sets, marks an action pending, and reports success in a
            // dialog before redrawing.
            case 0:
                SessionState state = activity.state;
                state.isFirstLaunch = false;
                state.proxySettings = null;
                activity.deviceLinked = false;
                activity.hasPendingAction = Boolean.TRUE;
                activity.showMessageDialog(VpnMessages.localize("Telegram linked to this account.", "Telegram привязан к аккаунту."));
                activity.refreshScreen();
                return Unit.INSTANCE;
            case 1:
                // Moves proxySettings to the CHECKING_ACCESS stage; ids 0 and 2 later reset it to
                // null.
                activity.state.proxySettings = ConnectStage.CHECKING_ACCESS;
                activity.refreshScreen();
                return Unit.INSTANCE;
            // Failure counterpart of id 0: the same resets, but the unavailable message goes into
            // subscriptionPlanName for the screen to show, with no dialog.
            case 2:
                SessionState state1 = activity.state;
                state1.isFirstLaunch = false;
                state1.proxySettings = null;
                activity.deviceLinked = false;
                state1.subscriptionPlanName = VpnMessages.telegramUnavailable();
                activity.refreshScreen();
                return Unit.INSTANCE;
            case 3:
                // The value to save is the inverse of the current isCompleted, so this action
                // toggles the setting.
                boolean enabled = !activity.state.isCompleted;
                // While a save started here is still marked by connecting2, a repeat tap returns
                // with no effect.
                if (activity.connecting2) {
                    return Unit.INSTANCE;
                } else if (!activity.state.isCompleted) {
                    // Turning on needs a cached session, isDeleted set, and the profile enabled
                    // for phoneNumber. If any of these is missing, a hint goes into the status
                    // text and nothing is saved.
                    if (!(activity.state.snapshotCache != null && activity.state.isDeleted && activity.state.isProfileEnabled(activity.state.phoneNumber))) {
                        activity.state.setDeviceLocale(VpnMessages.localize("First, choose an active plan and VPN settings.", "Сначала выберите действующий тариф и настройки VPN."));
                        activity.refreshScreen();
                        return Unit.INSTANCE;
                    }
                } else if (activity.blockDisconnectWhenAlwaysOn()) {
                    return Unit.INSTANCE;
                }
                // The inputs are read on the calling thread before the hand-off, so the task works
                // with the values current at the moment of the tap.
                final AuthSession intentServer = activity.state.snapshotCache;
                final boolean intentSubscribed = activity.state.isCompleted;
                final boolean intentConnectRequested = activity.isReconnecting2();
                // incrementAndGet gives this save a new sequence number (a counter at 4 yields 5),
                // and that number is passed to the task.
                final long timeoutSeq = activity.bytesInCounter.incrementAndGet();
                activity.connecting2 = true;
                // Status text shown before the "Saving…" message replaces it
                final String previousStatus = activity.state.getDeviceLocale();
                activity.state.setDeviceLocale(VpnMessages.localize("Saving Stay connected…", "Сохраняем режим «Всегда на связи»…"));
                activity.refreshScreen();
                // Saving runs on backgroundExecutor. The task receives the target value, the
                // snapshot values and the status text that was showing before.
                activity.backgroundExecutor.execute(
                        new PersistConnectionIntentTask(
                                activity,
                                timeoutSeq,
                                enabled,
                                intentServer,
                                intentConnectRequested,
                                intentSubscribed,
                                previousStatus));
                return Unit.INSTANCE;
            case 4:
                // Acts only when isCompleted is true and no save from id 3 is in progress. It
                // copies the current counter into adapter.totalRx unless the adapter is locked,
                // then requests the battery exemption.
                if (activity.state.isCompleted && !activity.connecting2) {
                    long current = activity.bytesInCounter.get();
                    if (!activity.adapter.locked) {
                        activity.adapter.totalRx = current;
                    }
                    activity.requestBatteryExemption();
                }
                return Unit.INSTANCE;
            case 5:
                activity.showPromoCodeDialog();
                return Unit.INSTANCE;
            // Ids 6 and 17 make the same call.
            case 6:
                activity.startPendingTask();
                return Unit.INSTANCE;
            case 7:
                // Confirmation form with no input views; confirming hands the work to
                // ActivityActionTask 23, and MainActivityCallback 0 is passed alongside it.
                activity.showFormDialog(
                        VpnMessages.localize("Unlink Telegram", "Отвязать Telegram"),
                        EmptyList.INSTANCE,
                        LocalizedStrings.getString("Не удалось отвязать Telegram. Проверьте подключение и попробуйте снова."),
                        VpnMessages.localize("You'll need another verified way to sign in.", "Сначала должен остаться другой подтверждённый способ входа."),
                        VpnMessages.localize("Confirm", "Подтвердить"),
                        new ActivityActionTask(activity, 23),
                        new MainActivityCallback(activity, 0));
                return Unit.INSTANCE;
            case 8:
                // Starts linking only for an existing account that is past first launch.
                // deviceLinked is set before opening the auth flow; ids 0 and 2 set it back to
                // false.
                if (!activity.state.isFirstLaunch && activity.hasAccount()) {
                    activity.alwaysShowSignUp = false;
                    activity.deviceLinked = true;
                    activity.openTelegramAuth("link", false);
                }
                return Unit.INSTANCE;
            case 9:
                activity.startAccountLoad();
                return Unit.INSTANCE;
            case 10:
                // countryCode is used as the email here. Leading and trailing spaces are trimmed
                // before isEmailValid checks it, and an invalid value gets a message dialog
                // instead of the form.
                String email = StringsKt.trim(activity.state.countryCode).toString();
                if (!WelraLioMainActivity.isEmailValid(email)) {
                    activity.showMessageDialog(VpnMessages.localize("No usable email address is linked to this account.", "К аккаунту не привязана доступная почта."));
                } else {
                    activity.showFormDialog(
                            VpnMessages.localize("Reset password", "Сбросить пароль"),
                            EmptyList.INSTANCE,
                            VpnMessages.localize("Couldn't send the password reset email.", "Не удалось отправить письмо для смены пароля."),
                            LayoutHelper.formatMessage(
                                    "Отправить ссылку для смены пароля на ", email, "?",
                                    StringConcat.concat("Send a password reset link to ", email, "?")),
                            VpnMessages.localize("Send", "Отправить"),
                            new AccountAction(8, activity, email),
                            new MainActivityCallback(activity, 2));
                }
                return Unit.INSTANCE;
            case 11:
                // A single-line email field. The same EditText is both the form's only view and an
                // argument to BackgroundTask 17, so the confirm task holds the view the user types
                // into.
                EditText input = new EditText(activity.getThemedContext());
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                input.setHint(VpnMessages.localize("Email address", "Почта"));
                input.setSingleLine(true);
                activity.showFormDialog(
                        VpnMessages.localize("Recovery email", "Резервная почта"),
                        CollectionsKt.listOf(input),
                        LocalizedStrings.getString("Не удалось отправить письмо. Проверьте подключение и попробуйте снова."),
                        VpnMessages.localize("Add and verify an email so you can sign in without Telegram.", "Добавьте и подтвердите почту, чтобы войти без Telegram."),
                        VpnMessages.localize("Confirm", "Подтвердить"),
                        new BackgroundTask(17, input, activity),
                        new MainActivityCallback(activity, 3));
                return Unit.INSTANCE;
            case 12:
                activity.onBackPressed();
                return Unit.INSTANCE;
            case 13:
                SessionState state12 = activity.state;
                // Subscription starts only outside first launch and only when the state is not
                // already synced.
                if (!state12.isFirstLaunch && !state12.isSynced) {
                    activity.startSubscription();
                }
                return Unit.INSTANCE;
            case 14:
                activity.showSubscribeDialog();
                return Unit.INSTANCE;
            case 15:
                // The only branch that returns something other than Unit: the result of
                // requestWithDefaults for GET /v1/auth/me against the auth API's base URL.
                AuthApi authApi = activity.getDependencies().authApi;
                CorrelationContext correlationContext = new CorrelationContext(7, null, null);
                String str = authApi.baseUrl;
                return ApiClient.requestWithDefaults(authApi.client, "GET", str, "/v1/auth/me", null, correlationContext, null, null, 488);
            case 16:
                activity.openDestination("https://provider.example/podderzhka/");
                return Unit.INSTANCE;
            case 17:
                activity.startPendingTask();
                return Unit.INSTANCE;
            case 18:
                // Does nothing when cancelled or in zero-trust mode. Without connectRequested2 it
                // refreshes the account instead of showing the picker.
                if (activity.isCancelled || activity.isZeroTrust) {
                    return Unit.INSTANCE;
                } else if (!activity.connectRequested2) {
                    activity.refreshAccount(false);
                } else {
                    // Keeps only payment methods whose status string equals "active"; entries with
                    // any other status, or none, are dropped.
                    Iterable<JSONObject> iterable = activity.paymentMethods;
                    ArrayList<JSONObject> list = new ArrayList<>();
                    for (JSONObject json : iterable) {
                        if (Intrinsics.areEqual(json.optString("status"), "active")) {
                            list.add(json);
                        }
                    }
                    // list2 is presized to the filtered list and filled with one description per
                    // active method, in the same order.
                    ArrayList<String> list2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
                    Iterator<JSONObject> iterator2 = list.iterator();
                    while (iterator2.hasNext()) {
                        list2.add(WelraLioMainActivity.describePaymentMethod(iterator2.next()));
                    }
                    // Descriptions of the active methods, then the "add" entry last
                    String addMethod = VpnMessages.localize("Add payment method", "Добавить способ оплаты");
                    // With two active methods, options holds their two descriptions followed by
                    // the add entry, three in all. Option i below list.size() therefore describes
                    // element i of the filtered list, and both handlers receive that list.
                    ArrayList<String> options = new ArrayList<>(list2.size() + 1);
                    options.addAll(list2);
                    options.add(addMethod);
                    activity.showContentDialog(
                            VpnMessages.paymentMethod(),
                            new SettingsAction(activity, list, options, 8),
                            new SettingsContinuation(25, list, activity));
                }
                return Unit.INSTANCE;
            case 19:
                activity.showMessageDialog2(null);
                return Unit.INSTANCE;
            case 20:
                // Exits when any tracked dialog is currently showing; an empty set counts as none
                // showing.
                boolean noneActive;
                LinkedHashSet<AlertDialog> set = activity.openDialogs;
                if (set.isEmpty()) {
                    noneActive = true;
                } else {
                    noneActive = true;
                    for (AlertDialog dialog : set) {
                        if (dialog.isShowing()) {
                            noneActive = false;
                            break;
                        }
                    }
                }
                if (!noneActive) {
                    return Unit.INSTANCE;
                }
                // Requires a current account operation. When not logged in, the account is
                // refreshed instead of opening the invoice dialog.
                AccountOperationToken operation = activity.getAccountOperation();
                if (operation != null) {
                    if (!activity.isLoggedIn) {
                        activity.refreshAccount(false);
                    } else {
                        ObjectRef ref = new ObjectRef();
                        // Reuses the invoice page stored in dnsSettings, or builds a new one
                        // spanning appAdapter from 0 to its current size.
                        AndroidInvoicePage existing = activity.dnsSettings;
                        ref.element = existing == null
                                ? new AndroidInvoicePage(activity.appAdapter, 0, activity.appAdapter.size(), false)
                                : existing;
                        // The 24dp side padding and 16dp bottom padding are converted with dpToPx,
                        // so the spacing scales with screen density.
                        LinearLayout layout = LayoutHelper.createOrientedLayout(activity, LinearLayout.VERTICAL);
                        layout.setPadding(activity.dpToPx(24), 0, activity.dpToPx(24), activity.dpToPx(16));
                        ScrollView scrollView = new ScrollView(activity);
                        scrollView.addView(layout);
                        TitledAlertDialogBuilder builder = activity.createDialogBuilder();
                        builder.setTitle(VpnMessages.localize("Invoices", "История платежей"));
                        // Button listeners are null when the dialog is built; the on-show listener
                        // receives the dialog, layout, scroll view, page holder, flag holder and
                        // operation.
                        AlertDialog item = builder.setView(scrollView)
                                .setPositiveButton(VpnMessages.localize("Next", "Далее"), null)
                                .setNeutralButton(VpnMessages.localize("Previous", "Назад"), null)
                                .setNegativeButton(VpnMessages.cancel(), null)
                                .create();

                        // Kotlin Ref holders give the on-show listener a shared, mutable page and
                        // flag.
                        final BooleanRef bindingToggle = new BooleanRef();
                        item.setOnShowListener(new DialogShowListener3(item, layout, activity, bindingToggle, ref, scrollView, operation));
                        activity.presentDialog(item);
                        return Unit.INSTANCE;
                    }
                }
                return Unit.INSTANCE;
            case 21:
                // Sends the inverse of the current flag under the setting's key; id 22 does the
                // same for isAutoSelect.
                activity.updateSetting(!activity.isDnsEnabled, "allow_product_metrics");
                return Unit.INSTANCE;
            case 22:
                activity.updateSetting(!activity.isAutoSelect, "allow_route_diagnostics");
                return Unit.INSTANCE;
            case 23:
                // Switches connectMode: "disabled" becomes "ask_each_time", and any other value
                // becomes "disabled".
                activity.updateSetting(Intrinsics.areEqual(activity.connectMode, "disabled") ? "ask_each_time" : "disabled", "support_sharing_default");
                return Unit.INSTANCE;
            case 24:
                // Clears busy first, then queues ActivityActionTask 28 through postOnMain.
                activity.busy.set(false);
                activity.postOnMain(new ActivityActionTask(activity, 28));
                return Unit.INSTANCE;
            case 25:
                // Same form pattern as id 7; confirming hands the work to ActivityActionTask 25,
                // with MainActivityCallback 1 passed alongside it.
                activity.showFormDialog(
                        VpnMessages.localize("Delete account", "Удалить аккаунт"),
                        EmptyList.INSTANCE,
                        LocalizedStrings.getString("Не удалось подтвердить удаление аккаунта. Проверьте подключение и попробуйте снова."),
                        VpnMessages.localize("Your account will be permanently deleted. Turn off subscription renewal separately.", "Аккаунт будет удалён навсегда. Автопродление подписки нужно отключить отдельно."),
                        VpnMessages.localize("Delete account", "Удалить аккаунт"),
                        new ActivityActionTask(activity, 25),
                        new MainActivityCallback(activity, 1));
                return Unit.INSTANCE;
            case 26:
                // Ids 26, 27 and 28 and the default branch all first reset isSynced,
                // checkoutOpened, checkoutPolling and isFirstLaunch, then apply their own outcome.
                activity.state.isSynced = false;
                activity.checkoutOpened = false;
                activity.checkoutPolling = false;
                activity.state.isFirstLaunch = false;
                // Empties the pending checkout and account email, then opens email verification
                // for the plan screen.
                activity.state.pendingCheckout = "";
                activity.state.accountEmail = "";
                activity.showEmailVerification(Screen.PLAN, true);
                return Unit.INSTANCE;
            case 27:
                activity.state.isSynced = false;
                activity.checkoutOpened = false;
                activity.checkoutPolling = false;
                activity.state.isFirstLaunch = false;
                // Passes null to handleSessionUpdate, then shows the external-payment-unavailable
                // message.
                WelraLioMainActivity.handleSessionUpdate(activity, null);
                activity.state.networkName = VpnMessages.externalPaymentUnavailable();
                activity.refreshScreen();
                return Unit.INSTANCE;
            case 28:
                activity.state.isSynced = false;
                activity.checkoutOpened = false;
                activity.checkoutPolling = false;
                activity.state.isFirstLaunch = false;
                // Clears ipv6Mode and saves the pending state before showing the free-plan
                // message.
                activity.state.ipv6Mode = null;
                activity.savePendingState();
                activity.state.networkName = VpnMessages.localize("The free plan isn't available right now. Choose a plan to continue.", "Бесплатный тариф сейчас недоступен. Выберите тариф, чтобы продолжить.");
                activity.refreshScreen();
                return Unit.INSTANCE;
            default:
                // Any id outside 0 to 28 ends here and shows the generic subscription failure
                // text.
                activity.state.isSynced = false;
                activity.checkoutOpened = false;
                activity.checkoutPolling = false;
                activity.state.isFirstLaunch = false;
                activity.state.networkName = LocalizedStrings.getString("Не удалось оформить подписку. Проверьте подключение и попробуйте снова.");
                activity.refreshScreen();
                return Unit.INSTANCE;
        }
    }
}
