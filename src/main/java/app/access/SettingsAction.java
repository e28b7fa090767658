/*
 * Implements one Kotlin Function1 whose invoke chooses among unrelated callbacks by switchId. Each
 * callback reads the objects it captured from context, value and extra, and casts them to types
 * that depend on that id. The callbacks cover purchase result delivery and timeout handling, auth
 * session refresh, guarded opening of an external destination, and building settings cards for an
 * expired paid plan, app updates and a getting started checklist. They also build and fill a
 * payment methods list, act on a chosen payment method option and apply a device rename response.
 * Id 8 creates a new instance with id 9 to fill its card, so the two cases must agree on which
 * slot holds which object.
 */
package app.access;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.android.control.AuthSession;
import app.devicelink.ActionTask2;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.ui.AccountOperationToken;
import app.welralio.ui.ActivityActionHandler;
import app.welralio.ui.ActivityActionTask;
import app.welralio.ui.ActivityActionTask4;
import app.welralio.ui.ClickAction;
import app.welralio.ui.Command;
import app.welralio.ui.ContrastColors;
import app.welralio.ui.DeferredCallback;
import app.welralio.ui.DialogClickHandler;
import app.welralio.ui.LayoutHelper;
import app.welralio.ui.LocalizedStrings;
import app.welralio.ui.Palette;
import app.welralio.ui.PreviousPaidSubscription;
import app.welralio.ui.PromoClickHandler;
import app.welralio.ui.RegisteredDeviceRecord;
import app.welralio.ui.SessionState;
import app.welralio.ui.TelegramUtils;
import app.welralio.ui.TitledAlertDialogBuilder;
import app.welralio.ui.VpnMessages2;
import app.tunnel.vpn.VpnSessionManager;
import app.update.PushBroadcastMessage;
import app.util.CommonUtils;
import kotlin.Unit;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Shared callback whose behaviour is selected by {@link #switchId}.
 */
public final class SettingsAction implements Function1 {
    /**
     * Selects the branch of invoke. Ids 0, 1, 2, 4 and 5 through 10 have their own cases, and any
     * other id, including 3, runs the default device rename branch.
     */
    public final int switchId;
    /**
     * First captured object. Its type depends on switchId, for example a PurchaseManager for ids 0
     * and 1, the main activity for ids 5 to 8, a list for ids 9 and 10, and an EditText in the
     * default branch.
     */
    public final Object context;
    /**
     * Second captured object, cast per branch: the account for id 0, the callback to forward to
     * for id 1, the main activity for ids 4, 9, 10 and default, and card data for ids 5 to 7.
     */
    public final Object value;
    /**
     * Third captured object, cast per branch. It is an ObjectRef for ids 0, 1, 2 and 4 (read
     * through its element), a String for ids 5 to 7 and 10, and a Function1 for id 9.
     */
    public final Object extra;

    /**
     * Takes extra second and value third, the reverse of the other constructor. Callers passing an
     * ObjectRef in the second position land here, so the ref ends up in extra.
     */
    public SettingsAction(Object context, ObjectRef extra, Object value, int switchId) {
        this.switchId = switchId;
        this.context = context;
        this.extra = extra;
        this.value = value;
    }

    /**
     * Takes value second and extra third. Id 8 uses this form, passing the list, the activity and
     * the select callback, which case 9 then reads as context, value and extra.
     */
    public SettingsAction(Object context, Object value, Object extra, int switchId) {
        this.switchId = switchId;
        this.context = context;
        this.value = value;
        this.extra = extra;
    }

    /**
     * Runs the branch chosen by switchId on obj, whose type also depends on the id. Most branches
     * return Unit.INSTANCE. Id 2 returns the refreshed AuthSession or null, and id 8 returns the
     * LinearLayout it built.
     */
    @Override
    public final Object invoke(Object obj) {
        // Position counter used only by case 9 to number payment methods, so each card's callback
        // gets its own index.
        int index = 0;
        switch (this.switchId) {
            case 0:
                List list = (List) obj;
                Object account = this.value;
                PurchaseManager purchaseManager = (PurchaseManager) this.context;
                // Results are dropped unless the manager still matches the account captured when
                // the request started. This keeps a late reply from being stored under a different
                // account.
                if (purchaseManager.matchesAccount(account)) {
                    // A non-null list goes to the session store. A null result makes the listener
                    // save the previously captured element from extra instead. Both paths pass
                    // Boolean.FALSE.
                    if (list != null) {
                        purchaseManager.sessionStore.save(list, account, Boolean.FALSE);
                    } else {
                        purchaseManager.listener.save(((ObjectRef) this.extra).element, account, Boolean.FALSE);
                    }
                }
                return Unit.INSTANCE;
            case 1:
                PurchaseManager purchaseManager2 = (PurchaseManager) this.context;
                Handler handler = purchaseManager2.mainHandler;
                // The timeout Runnable is held in an ObjectRef, so it can be assigned after this
                // callback is created. It must be set before the callback runs, or an
                // uninitialized-property exception is thrown.
                Object timeout = ((ObjectRef) this.extra).element;
                if (timeout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("timeout");
                    throw null;
                }
                // The pending timeout is cancelled before the result is forwarded, so it cannot
                // also fire after a real result has arrived.
                handler.removeCallbacks((Runnable) timeout);
                // If the manager has been closed, the result is swallowed after the timeout is
                // cancelled and the callback in value is not called.
                if (!purchaseManager2.closed.get()) {
                    ((Function1) this.value).invoke(obj);
                }
                return Unit.INSTANCE;
            case 2:
                AuthSession authSession = (AuthSession) obj;
                Intrinsics.checkNotNullParameter(authSession, "expired");
                // Asks the session manager for a refreshed session in place of the expired one.
                // The shared ref in value is updated only on success, so a null result leaves the
                // last good session in place.
                AuthSession wrapWithAuthRefresh = VpnSessionManager.wrapWithAuthRefresh((VpnSessionManager) this.context, (ObjectRef) this.extra, authSession);
                if (wrapWithAuthRefresh != null) {
                    ((ObjectRef) this.value).element = wrapWithAuthRefresh;
                }
                return wrapWithAuthRefresh;
            case 4:
                Command command = (Command) obj;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                Intrinsics.checkNotNullParameter(command, "it");
                AccountOperationToken owner = ((WelraLioMainActivity) this.value).currentAccount();
                // Acts only while the account token captured at dialog time still equals the
                // current account. After an account switch the command is ignored and the dialog
                // stays open.
                if (Intrinsics.areEqual((AccountOperationToken) this.context, owner)) {
                    // When the activity is not ready to connect, the call returns early without
                    // dismissing the dialog, so the user can retry from it.
                    if (!((WelraLioMainActivity) this.value).isReadyToConnect()) {
                        return Unit.INSTANCE;
                    }
                    // The dialog is stored in an ObjectRef and must be assigned before a command
                    // arrives. It is dismissed before the destination opens so it does not stay on
                    // screen behind it.
                    Object dialog = ((ObjectRef) this.extra).element;
                    if (dialog == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dialog");
                        throw null;
                    }
                    ((AlertDialog) dialog).dismiss();
                    ((WelraLioMainActivity) this.value).openExternalDestination(command);
                }
                return Unit.INSTANCE;
            case 5:
                LinearLayout linearLayout = (LinearLayout) obj;
                AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                Intrinsics.checkNotNullParameter(linearLayout, "$this$settingsCard");
                // Padding is converted from dp for the start, top, end and bottom sides (16, 12,
                // 4, 14). The small end inset leaves room for the 48 dp close button at the right
                // edge.
                linearLayout.setPadding(((WelraLioMainActivity) this.context).dpToPx(16), ((WelraLioMainActivity) this.context).dpToPx(12), ((WelraLioMainActivity) this.context).dpToPx(4), ((WelraLioMainActivity) this.context).dpToPx(14));
                ViewGroup createLinearLayout = LayoutHelper.createLinearLayout(0, 16, (WelraLioMainActivity) this.context);
                VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                PreviousPaidSubscription previousPaidSubscription = (PreviousPaidSubscription) this.value;
                String planName = previousPaidSubscription.planName;
                String freePlanName = ((WelraLioMainActivity) this.context).getFreePlanName();
                // Builds the English lead phrase. With planName "Pro" and free plan "Basic", the
                // message becomes: The paid “Pro” plan has ended - you are now on the free “Basic”
                // plan. A null planName falls back to "The paid plan".
                String concatThree = planName != null ? CommonUtils.concatThree("The paid “", planName, "” plan") : null;
                if (concatThree == null) {
                    concatThree = "The paid plan";
                }
                String englishNotice = concatThree + " has ended - you are now on the free “" + freePlanName + "” plan.";
                // The Russian text follows the same rule, with its own fallback when planName is
                // null. localize then picks one of the two strings for the current language.
                String concatThree2 = planName != null ? CommonUtils.concatThree("Оплаченный тариф «", planName, "»") : null;
                if (concatThree2 == null) {
                    concatThree2 = "Оплаченный тариф";
                }
                TextView createLabel = ((WelraLioMainActivity) this.context).createLabel(VpnMessages2.localize(englishNotice, concatThree2 + " закончился. Теперь действует бесплатный тариф «" + freePlanName + "»."), 14.0f, Palette.backgroundText());
                createLabel.setLineSpacing(((WelraLioMainActivity) this.context).dpToPx(2), 1.0f);
                // Width 0 with weight 1 lets the notice take all the row width left over by the
                // fixed-size close button.
                createLinearLayout.addView(createLabel, new LinearLayout.LayoutParams(0, -2, 1.0f));
                // Close glyph, centered by gravity 17 (Gravity.CENTER). It is made clickable and
                // focusable with a content description so it works with accessibility services.
                TextView createLabel2 = ((WelraLioMainActivity) this.context).createLabel("×", 22.0f, Palette.mutedText());
                createLabel2.setGravity(17);
                createLabel2.setContentDescription(VpnMessages2.localize("Hide notice", "Скрыть уведомление"));
                createLabel2.setClickable(true);
                createLabel2.setFocusable(true);
                createLabel2.setBackground(WelraLioMainActivity.rippleBackground(ContrastColors.withAlpha(Palette.backgroundText(), 26)));
                // Tapping the cross hands the activity, the extra string and the subscription to
                // PromoClickHandler.
                createLabel2.setOnClickListener(new PromoClickHandler((WelraLioMainActivity) this.context, (String) this.extra, previousPaidSubscription, 0));
                createLinearLayout.addView(createLabel2, new LinearLayout.LayoutParams(((WelraLioMainActivity) this.context).dpToPx(48), ((WelraLioMainActivity) this.context).dpToPx(48)));
                linearLayout.addView(createLinearLayout, new LinearLayout.LayoutParams(-1, -2));
                // Adds a full-width action row linking to subscription management, 48 dp tall. It
                // is inset 12 dp at the end to line up with the label above, whose card padding is
                // only 4 dp there.
                LinearLayout createActionRow = ((WelraLioMainActivity) this.context).createActionRow(VpnMessages2.manageSubscriptions(), new ActionTask2((WelraLioMainActivity) this.context, (String) this.extra, previousPaidSubscription, 18));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, ((WelraLioMainActivity) this.context).dpSize(48));
                layoutParams.topMargin = ((WelraLioMainActivity) this.context).dpToPx(10);
                layoutParams.setMarginEnd(((WelraLioMainActivity) this.context).dpToPx(12));
                linearLayout.addView(createActionRow, layoutParams);
                return Unit.INSTANCE;
            case 6:
                LinearLayout linearLayout2 = (LinearLayout) obj;
                AtomicLong atomicLong3 = WelraLioMainActivity.nextRequestId;
                Intrinsics.checkNotNullParameter(linearLayout2, "$this$settingsCard");
                PushBroadcastMessage pushBroadcastMessage = (PushBroadcastMessage) this.value;
                String title;
                // The card title comes from the pending update message when there is one.
                // Otherwise it falls back to the generic "App version" label.
                if (pushBroadcastMessage != null) {
                    title = pushBroadcastMessage.title;
                } else {
                    VpnMessages2 vpnMessages22 = VpnMessages2.instance;
                    title = VpnMessages2.localize("App version", "Версия приложения");
                }
                // The install state string chooses the subtitle. The states installing,
                // awaiting_confirmation and installed come first, then failed, but failed counts
                // only when an update message exists.
                String installState = (String) this.extra;
                String subtitle;
                if (Intrinsics.areEqual(installState, "installing")) {
                    VpnMessages2 vpnMessages23 = VpnMessages2.instance;
                    subtitle = VpnMessages2.localize("Preparing installation", "Подготовка установки");
                } else if (Intrinsics.areEqual(installState, "awaiting_confirmation")) {
                    VpnMessages2 vpnMessages24 = VpnMessages2.instance;
                    subtitle = VpnMessages2.localize("Confirm installation in the Android prompt. If it closed, tap the update again.", "Подтвердите установку в окне Android. Если оно закрылось, нажмите на обновление ещё раз.");
                } else if (Intrinsics.areEqual(installState, "installed")) {
                    VpnMessages2 vpnMessages25 = VpnMessages2.instance;
                    subtitle = VpnMessages2.localize("App updated", "Приложение обновлено");
                } else if (Intrinsics.areEqual(installState, "failed") && pushBroadcastMessage != null) {
                    VpnMessages2 vpnMessages26 = VpnMessages2.instance;
                    subtitle = VpnMessages2.localize("Installation didn't finish. Tap the update to retry.", "Установка не завершилась. Нажмите на обновление, чтобы повторить.");
                } else {
                    Intrinsics.checkNotNullParameter((WelraLioMainActivity) this.context, "context");
                    if (((WelraLioMainActivity) this.context).getSharedPreferences("welralio_direct_updates_v1", 0).getBoolean("check_error", false)) {
                        VpnMessages2 vpnMessages27 = VpnMessages2.instance;
                        subtitle = VpnMessages2.localize("Couldn't check for updates", "Не удалось проверить обновления");
                    } else if (pushBroadcastMessage != null) {
                        subtitle = pushBroadcastMessage.body;
                    } else {
                        VpnMessages2 vpnMessages28 = VpnMessages2.instance;
                        subtitle = VpnMessages2.localize("Updates are downloaded in this app", "Обновления загружаются в этом приложении");
                    }
                }
                // The first card shows the title and subtitle and runs ActivityActionTask4 with
                // the message, which may be null. It is added through addFrameView with a 1 dp
                // tall layout.
                linearLayout2.addView(LayoutHelper.addFrameView(-1, -2, linearLayout2, WelraLioMainActivity.createActionCard((WelraLioMainActivity) this.context, title, subtitle, "info", null, new ActivityActionTask4(pushBroadcastMessage, (WelraLioMainActivity) this.context), 20), (WelraLioMainActivity) this.context), new LinearLayout.LayoutParams(-1, ((WelraLioMainActivity) this.context).dpToPx(1)));
                VpnMessages2 vpnMessages29 = VpnMessages2.instance;
                // The second card always offers a manual check for updates.
                LayoutHelper.addView(-1, -2, linearLayout2, WelraLioMainActivity.createActionCard((WelraLioMainActivity) this.context, VpnMessages2.localize("Check for updates", "Проверить обновления"), VpnMessages2.localize("Check now", "Проверить сейчас"), "pulse", null, new ActivityActionHandler((WelraLioMainActivity) this.context, 12), 20));
                // The reminder card appears only when a message exists and the current time has
                // reached snooze_until. The key defaults to 0, so it shows when no snooze was ever
                // saved.
                if (pushBroadcastMessage != null && System.currentTimeMillis() >= ((WelraLioMainActivity) this.context).getSharedPreferences("welralio_direct_updates_v1", 0).getLong("snooze_until", 0L)) {
                    linearLayout2.addView(((WelraLioMainActivity) this.context).createDividerLayout(), new LinearLayout.LayoutParams(-1, ((WelraLioMainActivity) this.context).dpToPx(1)));
                    LayoutHelper.addView(-1, -2, linearLayout2, WelraLioMainActivity.createActionCard((WelraLioMainActivity) this.context, VpnMessages2.localize("Remind me later", "Напомнить позже"), VpnMessages2.localize("In two days", "Через два дня"), "info", null, new ActivityActionTask4((WelraLioMainActivity) this.context, pushBroadcastMessage, 5), 20));
                }
                return Unit.INSTANCE;
            case 7:
                LinearLayout linearLayout3 = (LinearLayout) obj;
                AtomicLong atomicLong4 = WelraLioMainActivity.nextRequestId;
                Intrinsics.checkNotNullParameter(linearLayout3, "$this$settingsCard");
                // Uses the same padding scheme as the expired-plan card, with a smaller bottom
                // inset (8 dp) because the checklist rows follow directly.
                linearLayout3.setPadding(((WelraLioMainActivity) this.context).dpToPx(16), ((WelraLioMainActivity) this.context).dpToPx(12), ((WelraLioMainActivity) this.context).dpToPx(4), ((WelraLioMainActivity) this.context).dpToPx(8));
                ViewGroup createLinearLayout2 = LayoutHelper.createLinearLayout(0, 16, (WelraLioMainActivity) this.context);
                // On narrow screens the title and the progress count share a stacked inner row.
                // The title then takes the full width instead of a weighted share.
                int narrow = ((WelraLioMainActivity) this.context).isNarrowScreen() ? 1 : 0;
                ViewGroup createLinearLayout3 = LayoutHelper.createLinearLayout(narrow, 16, (WelraLioMainActivity) this.context);
                VpnMessages2 vpnMessages211 = VpnMessages2.instance;
                TextView createLabel3 = ((WelraLioMainActivity) this.context).createLabel(VpnMessages2.localize("Getting started", "С чего начать"), 16.0f, Palette.backgroundText());
                createLabel3.setTypeface(((WelraLioMainActivity) this.context).getTypeface());
                createLinearLayout3.addView(createLabel3, narrow != 0 ? new LinearLayout.LayoutParams(-1, -2) : new LinearLayout.LayoutParams(0, -2, 1.0f));
                Checklist checklist = (Checklist) this.value;
                // The counted steps feed both the "Completed: N of 4" text and the progress bar
                // below. Both use a fixed total of 4, matching the four rows added at the end.
                int countCompletedSteps = checklist.countCompletedSteps();
                TextView createLabel4 = ((WelraLioMainActivity) this.context).createLabel(VpnMessages2.localize(CommonUtils.concat3WithInt(countCompletedSteps, "Completed: ", " of 4"), "Выполнено: " + countCompletedSteps + " из 4"), 12.5f, Palette.successText());
                createLabel4.setTypeface(((WelraLioMainActivity) this.context).getMediumTypeface());
                createLinearLayout3.addView(createLabel4, new LinearLayout.LayoutParams(-2, -2));
                createLinearLayout2.addView(createLinearLayout3, new LinearLayout.LayoutParams(0, -2, 1.0f));
                TextView createLabel5 = ((WelraLioMainActivity) this.context).createLabel("×", 22.0f, Palette.mutedText());
                createLabel5.setGravity(17);
                createLabel5.setContentDescription(VpnMessages2.localize("Hide getting started", "Скрыть первые шаги"));
                createLabel5.setClickable(true);
                createLabel5.setFocusable(true);
                createLabel5.setBackground(WelraLioMainActivity.rippleBackground(ContrastColors.withAlpha(Palette.backgroundText(), 26)));
                createLabel5.setOnClickListener(new ClickAction(1, (WelraLioMainActivity) this.context, (String) this.extra));
                createLinearLayout2.addView(createLabel5, new LinearLayout.LayoutParams(((WelraLioMainActivity) this.context).dpToPx(48), ((WelraLioMainActivity) this.context).dpToPx(48)));
                linearLayout3.addView(createLinearLayout2, new LinearLayout.LayoutParams(-1, -2));
                String formatDateDefault = TelegramUtils.formatDateDefault(((WelraLioMainActivity) this.context).accountToken);
                String formatMessage;
                // The trial wording is used only when a trial is active and a date could be
                // formatted from the account token. A null date falls back to the free-plan
                // wording even during a trial.
                if (((WelraLioMainActivity) this.context).isTrialActive() && formatDateDefault != null) {
                    ((WelraLioMainActivity) this.context).getFreePlanName();
                    formatMessage = LayoutHelper.formatMessage("Пробный период действует до ", formatDateDefault, ". Теперь можно бесплатно подключить VPN.", "Your free trial runs through " + formatDateDefault + ". You can connect to the VPN now.");
                } else {
                    String freePlanName2 = ((WelraLioMainActivity) this.context).getFreePlanName();
                    formatMessage = LayoutHelper.formatMessage("Бесплатный тариф «", freePlanName2, "» подключён. Теперь можно включить VPN.", CommonUtils.concatThree("Your free ", freePlanName2, " plan is ready. You can connect to the VPN now."));
                }
                TextView createLabel6 = ((WelraLioMainActivity) this.context).createLabel(formatMessage, 13.0f, Palette.subtleText());
                ViewGroup.MarginLayoutParams lineSpacedParams = LayoutHelper.lineSpacedParams(createLabel6, ((WelraLioMainActivity) this.context).dpToPx(2), 1.0f, -1, -2);
                lineSpacedParams.setMarginEnd(((WelraLioMainActivity) this.context).dpToPx(12));
                linearLayout3.addView(createLabel6, lineSpacedParams);
                LinearLayout createProgressBar = ((WelraLioMainActivity) this.context).createProgressBar(checklist.countCompletedSteps(), 4, Palette.successText());
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, ((WelraLioMainActivity) this.context).dpToPx(6));
                layoutParams2.topMargin = ((WelraLioMainActivity) this.context).dpToPx(10);
                layoutParams2.setMarginEnd(((WelraLioMainActivity) this.context).dpToPx(12));
                linearLayout3.addView(createProgressBar, layoutParams2);
                WelraLioMainActivity welraLioMainActivity = (WelraLioMainActivity) this.context;
                String localize = VpnMessages2.localize("Account created", "Аккаунт создан");
                WelraLioMainActivity.addSelectableRow(linearLayout3, welraLioMainActivity, localize, VpnMessages2.localize("Done", "Готово"), true, null);
                WelraLioMainActivity welraLioMainActivity2 = (WelraLioMainActivity) this.context;
                String localize2 = VpnMessages2.localize("Allow VPN access and notifications", "Разрешите работу VPN и уведомления");
                // Connection is still needed only when VPN permission is missing and no connection
                // has been made yet. A finished first connection counts as having the permission.
                boolean needsConnection = !checklist.vpnPermissionGranted && !checklist.firstConnectionDone;
                boolean notificationsGranted = checklist.notificationsPermissionGranted;
                // Which permissions are still missing decides the hint shown
                PermissionScope permissionKind;
                // Maps the two missing needs to a scope. Both missing gives BOTH, only connection
                // gives CONNECTION, only notifications gives NOTIFICATIONS, and neither gives
                // null.
                if (needsConnection && !notificationsGranted) {
                    permissionKind = PermissionScope.BOTH;
                } else if (needsConnection) {
                    permissionKind = PermissionScope.CONNECTION;
                } else if (!notificationsGranted) {
                    permissionKind = PermissionScope.NOTIFICATIONS;
                } else {
                    permissionKind = null;
                }
                String localize3;
                // Null and BOTH show the same plural prompt. CONNECTION differs from them only in
                // the singular Russian wording, and NOTIFICATIONS asks for notifications. Example:
                // VPN not granted, no connection and notifications on gives CONNECTION.
                if (permissionKind == null) {
                    localize3 = VpnMessages2.localize("Allow access when Android asks", "Подтвердите разрешения в окнах Android");
                } else {
                    switch (permissionKind) {
                        case NOTIFICATIONS:
                            localize3 = VpnMessages2.localize("Turn on notifications for important updates", "Включите уведомления, чтобы получать важные сообщения");
                            break;
                        case CONNECTION:
                            localize3 = VpnMessages2.localize("Allow access when Android asks", "Подтвердите разрешение в окне Android");
                            break;
                        default:
                            localize3 = VpnMessages2.localize("Allow access when Android asks", "Подтвердите разрешения в окнах Android");
                            break;
                    }
                }
                // The permissions row is marked done from isNotificationReady. It gets a tap
                // action only while not ready, so a finished step cannot reopen the prompts.
                WelraLioMainActivity.addSelectableRow(linearLayout3, welraLioMainActivity2, localize2, localize3, checklist.isNotificationReady(), checklist.isNotificationReady() ? null : new ActivityActionTask((WelraLioMainActivity) this.context, 8));
                WelraLioMainActivity welraLioMainActivity3 = (WelraLioMainActivity) this.context;
                String localize4 = VpnMessages2.localize("Connect", "Подключитесь");
                // The connect row has no action, and it is checked once the first connection is
                // done.
                WelraLioMainActivity.addSelectableRow(linearLayout3, welraLioMainActivity3, localize4, VpnMessages2.localize("Tap Connect on the home screen", "Нажмите «Подключиться» на главном экране"), checklist.firstConnectionDone, null);
                WelraLioMainActivity welraLioMainActivity4 = (WelraLioMainActivity) this.context;
                String localize5 = VpnMessages2.localize("More with a paid plan", "Больше с платным тарифом");
                // The paid-plan row always keeps its action, even when checked, so plans can be
                // opened again.
                WelraLioMainActivity.addSelectableRow(linearLayout3, welraLioMainActivity4, localize5, VpnMessages2.localize("More devices and custom VPN settings", "Больше устройств и свои настройки VPN"), checklist.plansExplored, new ActivityActionTask((WelraLioMainActivity) this.context, 9));
                return Unit.INSTANCE;
            case 8:
                WelraLioMainActivity welraLioMainActivity5 = (WelraLioMainActivity) this.context;
                // The payment methods in value and the labels in extra are both ArrayLists. Only
                // the last label is read, as the bottom button text, so extra must not be empty or
                // CollectionsKt.last throws.
                ArrayList arrayList = (ArrayList) this.value;
                ArrayList arrayList2 = (ArrayList) this.extra;
                Function1 select = (Function1) obj;
                AtomicLong atomicLong5 = WelraLioMainActivity.nextRequestId;
                Intrinsics.checkNotNullParameter(select, "select");
                LinearLayout linearLayout4 = new LinearLayout(welraLioMainActivity5);
                linearLayout4.setOrientation(1);
                linearLayout4.setPadding(welraLioMainActivity5.dpToPx(24), 0, welraLioMainActivity5.dpToPx(24), welraLioMainActivity5.dpToPx(12));
                // With no methods, a single explanatory section is shown instead of the card and
                // footnote.
                if (arrayList.isEmpty()) {
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    linearLayout4.addView(welraLioMainActivity5.buildPlanSection(LocalizedStrings.language.equals("en") ? "No payment methods yet" : "Способов оплаты пока нет", !LocalizedStrings.language.equals("en") ? "Доступные способы оплаты зависят от платёжного сервиса." : "Available payment methods depend on your payment provider.", "card"));
                } else {
                    // Fills the card through a nested instance with id 9, which gets the method
                    // list, the activity and select as context, value and extra.
                    linearLayout4.addView(welraLioMainActivity5.buildCard(new SettingsAction(arrayList, welraLioMainActivity5, select, 9)));
                    LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
                    TextView createLabel7 = welraLioMainActivity5.createLabel(!LocalizedStrings.language.equals("en") ? "Доступные способы оплаты зависят от платёжного сервиса." : "Available payment methods depend on your payment provider.", 14.0f, Palette.subtleText());
                    createLabel7.setLineSpacing(0.0f, 1.4f);
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams3.topMargin = welraLioMainActivity5.dpToPx(20);
                    linearLayout4.addView(createLabel7, layoutParams3);
                }
                // Bottom option row labelled with the last label. Its BackgroundTask captures
                // select and the method list, and it sits 16 dp below the content at a height of
                // 48 dp.
                LinearLayout buildOptionRow = WelraLioMainActivity.buildOptionRow(welraLioMainActivity5, (String) CollectionsKt.last(arrayList2), 0, Palette.tertiaryContainerText(), null, new BackgroundTask(18, select, arrayList), 24);
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, welraLioMainActivity5.dpSize(48));
                layoutParams4.topMargin = welraLioMainActivity5.dpToPx(16);
                linearLayout4.addView(buildOptionRow, layoutParams4);
                return linearLayout4;
            case 9:
                LinearLayout linearLayout5 = (LinearLayout) obj;
                AtomicLong atomicLong6 = WelraLioMainActivity.nextRequestId;
                Intrinsics.checkNotNullParameter(linearLayout5, "$this$settingsCard");
                ArrayList paymentMethods = (ArrayList) this.context;
                int size = paymentMethods.size();
                int position = 0;
                // Walks the list by position and keeps a separate counter. The counter is checked
                // for wrap-around below and passed to each card's callback.
                while (position < size) {
                    Object item = paymentMethods.get(position);
                    position++;
                    int nextIndex = index + 1;
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    JSONObject jSONObject = (JSONObject) item;
                    WelraLioMainActivity welraLioMainActivity6 = (WelraLioMainActivity) this.value;
                    // A 1 dp divider goes before every card except the first, so dividers appear
                    // only between methods.
                    if (index > 0) {
                        linearLayout5.addView(welraLioMainActivity6.createDividerLayout(), new LinearLayout.LayoutParams(-1, welraLioMainActivity6.dpToPx(1)));
                    }
                    welraLioMainActivity6.getClass();
                    // Each card has no subtitle. Its DeferredCallback carries the select function
                    // and this method's index, so a tap reports which position was chosen.
                    linearLayout5.addView(WelraLioMainActivity.createActionCard(welraLioMainActivity6, WelraLioMainActivity.describePaymentMethod(jSONObject), null, "card", null, new DeferredCallback((Function1) this.extra, index, 1), 20));
                    index = nextIndex;
                }
                return Unit.INSTANCE;
            case 10:
                int intValue = ((Integer) obj).intValue();
                AtomicLong atomicLong7 = WelraLioMainActivity.nextRequestId;
                // obj is the chosen position in the option labels held in context. The option is
                // identified by comparing its text with the localized "Make default" string, so
                // both must be built in the same language.
                Object option = ((List) this.context).get(intValue);
                VpnMessages2 vpnMessages220 = VpnMessages2.instance;
                if (Intrinsics.areEqual(option, VpnMessages2.localize("Make default", "Сделать основным"))) {
                    WelraLioMainActivity welraLioMainActivity7 = (WelraLioMainActivity) this.value;
                    String methodId = (String) this.extra;
                    // Sets the method whose id is in extra as default, passing true and false as
                    // the two flags.
                    welraLioMainActivity7.applyDefaultMethod(methodId, true, false);
                } else {
                    WelraLioMainActivity welraLioMainActivity8 = (WelraLioMainActivity) this.value;
                    String methodId = (String) this.extra;
                    AccountOperationToken owner2 = welraLioMainActivity8.currentAccount();
                    // Removal asks for confirmation only while an account is signed in. With no
                    // current account the tap does nothing.
                    if (owner2 != null) {
                        LinkedHashSet linkedHashSet = welraLioMainActivity8.openDialogs;
                        // Skip when another dialog is already showing
                        if (linkedHashSet == null || !linkedHashSet.isEmpty()) {
                            // If any tracked dialog is already showing, the call returns without
                            // opening another, so confirmations do not stack.
                            Iterator it2 = linkedHashSet.iterator();
                            while (it2.hasNext()) {
                                if (((AlertDialog) it2.next()).isShowing()) {
                                    return Unit.INSTANCE;
                                }
                            }
                        }
                        TitledAlertDialogBuilder createDialogBuilder = welraLioMainActivity8.createDialogBuilder();
                        VpnMessages2 vpnMessages221 = VpnMessages2.instance;
                        createDialogBuilder.setTitle(VpnMessages2.localize("Remove payment method", "Удалить способ оплаты"));
                        // Cancel just closes the dialog. Remove runs DialogClickHandler with the
                        // captured account, the activity and the method id, so the handler can
                        // tell if the account changed meanwhile.
                        AlertDialog create = createDialogBuilder.setMessage(VpnMessages2.localize("Remove this payment method from the account?", "Удалить этот способ оплаты из аккаунта?")).setNegativeButton(VpnMessages2.cancel(), null).setPositiveButton(VpnMessages2.localize("Remove", "Удалить"), new DialogClickHandler(owner2, welraLioMainActivity8, methodId)).create();
                        Intrinsics.checkNotNull(create);
                        welraLioMainActivity8.showDialog(create);
                    }
                }
                return Unit.INSTANCE;
            default:
                JSONObject response = (JSONObject) obj;
                AtomicLong atomicLong8 = WelraLioMainActivity.nextRequestId;
                Intrinsics.checkNotNullParameter(response, "response");
                String deviceName = response.optString("device_name");
                String deviceNameText;
                String trimmedName;
                // The server's device_name is trimmed first. A blank result or the literal text
                // "null" in any case counts as missing.
                if (deviceName == null || (deviceNameText = deviceName.toString()) == null || (trimmedName = StringsKt.trim(deviceNameText).toString()) == null
                        || trimmedName.length() <= 0 || trimmedName.equalsIgnoreCase("null")) {
                    trimmedName = null;
                }
                if (trimmedName == null) {
                    // When the server gives no usable name, the trimmed text the user typed is
                    // used instead.
                    trimmedName = StringsKt.trim(((EditText) this.context).getText().toString()).toString();
                }
                WelraLioMainActivity mainActivity = (WelraLioMainActivity) this.value;
                // Bumps the activity's device list revision before replacing the list.
                mainActivity.deviceListRevision += 1L;
                SessionState sessionState = mainActivity.sessionState;
                Iterable devices = sessionState.registeredDevices;
                // Builds a new list instead of editing the old one. Only the record whose id
                // equals the edited record in extra is replaced by a copy built with the new name.
                // All other records are carried over unchanged.
                ArrayList updatedDevices = new ArrayList(CollectionsKt.collectionSizeOrDefault(devices, 10));
                for (RegisteredDeviceRecord record : (Iterable<RegisteredDeviceRecord>) devices) {
                    if (Intrinsics.areEqual(record.id, ((RegisteredDeviceRecord) this.extra).id)) {
                        record = RegisteredDeviceRecord.copy(record, trimmedName, null, 509);
                    }
                    updatedDevices.add(record);
                }
                // Publishes the new list on the session state, then calls onDevicesChanged so
                // views built from the list can refresh.
                sessionState.registeredDevices = updatedDevices;
                mainActivity.onDevicesChanged();
                return Unit.INSTANCE;
        }
    }
}
