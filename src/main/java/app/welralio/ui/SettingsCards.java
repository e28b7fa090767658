package app.welralio.ui;

import android.widget.LinearLayout;

import app.welralio.android.WelraLioMainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Builders of settings cards and form parts, and the callbacks of their fields, chosen by kind.
 * The kinds are added with the screens that use them.
 */
public final class SettingsCards implements Function1 {
    public final WelraLioMainActivity activity;
    public final int kind;

    public SettingsCards(WelraLioMainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        WelraLioMainActivity activity = this.activity;
        SessionState state = activity.state;
        switch (this.kind) {
            case 2:
            case 24:
                // The option tapped on a plan card (2: plan screen, 24: promo plan screen).
                state.setTunnelMode((String) obj);
                activity.refreshScreen();
                return Unit.INSTANCE;
            case 6:
                // The check page's mode choice: 0 the quick check, 1 the video check.
                activity.videoCheckSelected = ((Integer) obj).intValue() == 1;
                activity.refreshScreen();
                return Unit.INSTANCE;
            case 19: {
                // The sign-in form's field: the e-mail first, then the password for that e-mail.
                LinearLayout form = (LinearLayout) obj;
                LinearLayout field = state.vpnState == CredentialKind.PASSWORD
                        ? WelraLioMainActivity.buildTextField(activity, LocalizedStrings.pick("Password", "Пароль"),
                                LocalizedStrings.pick("Password", "Пароль"), state.deviceLocaleName, true, null, new SettingsCards(activity, 23), 112)
                        : WelraLioMainActivity.buildTextField(activity, LocalizedStrings.pick("Email address", "Почта"),
                                "you@example.com", state.emailInput, false, null, new SettingsCards(activity, 22), 40);
                form.addView(field, new LinearLayout.LayoutParams(-1, -2));
                // The form's own check of what was typed (isLiveRegion), announced when it changes.
                if (state.isLiveRegion != null) {
                    android.widget.TextView check = activity.createLabel(state.isLiveRegion, 12.0f, Palette.getErrorText());
                    check.setAccessibilityLiveRegion(android.view.View.ACCESSIBILITY_LIVE_REGION_POLITE);
                    LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(-1, -2);
                    checkParams.topMargin = activity.dpToPx(7);
                    form.addView(check, checkParams);
                }
                // The step's button: the address check (ActivityActionHandler 8), then the sign-in (9).
                boolean password = state.vpnState == CredentialKind.PASSWORD;
                LinearLayout submit = WelraLioMainActivity.createPrimaryButton(activity,
                        state.isFirstLaunch ? LocalizedStrings.pick("Checking\u2026", "\u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u043c\u2026")
                                : password ? LocalizedStrings.pick("Sign in", "\u0412\u043e\u0439\u0442\u0438")
                                : LocalizedStrings.pick("Continue", "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c"),
                        Palette.getPrimaryText(), -1, null, new ActivityActionHandler(activity, password ? 9 : 8), 24);
                LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(-1, activity.heightPx(56));
                submitParams.topMargin = activity.dpToPx(24);
                form.addView(submit, submitParams);
                return Unit.INSTANCE;
            }
            case 22:
                // The e-mail typed into the sign-in form.
                state.emailInput = (String) obj;
                return Unit.INSTANCE;
            case 23:
                // The password typed into the sign-in form.
                state.deviceLocaleName = (String) obj;
                return Unit.INSTANCE;
            case 26:
                // The user name typed into the sign-up form.
                state.deviceModelName = (String) obj;
                return Unit.INSTANCE;
            case 29:
                // The repeated password typed into the sign-up form.
                state.accountEmail = (String) obj;
                return Unit.INSTANCE;
            case 27:
                // The e-mail typed into the sign-up form.
                state.countryCode = (String) obj;
                return Unit.INSTANCE;
            case 28:
                // The password typed into the sign-up form.
                state.timezone = (String) obj;
                return Unit.INSTANCE;
            case 3:
                // The subscription screen's payment card: the payment methods and the invoices.
                addRows((LinearLayout) obj,
                        row(VpnMessages2.paymentMethod(), activity.paymentMethodLabel, "card", new ActivityActions(activity, 18)),
                        row(VpnMessages2.localize("Invoices", "Счета"), VpnMessages2.invoiceCount(activity.appAdapter.size()), "doc", new ActivityActions(activity, 20)));
                return Unit.INSTANCE;
            case 7:
                // Settings, "My account": the account, the subscription and the devices.
                addRows((LinearLayout) obj,
                        row(VpnMessages2.localize("Account", "Аккаунт"), null, "person", new ActivityActionHandler(activity, 5)),
                        row(VpnMessages2.localize("Subscription", "Подписка"), activity.currentPlanName(), "card", new ActivityActionHandler(activity, 3)),
                        row(VpnMessages2.localize("Devices", "Устройства"), null, "grid", new ActivityActionHandler(activity, 4)));
                return Unit.INSTANCE;
            case 9:
                // Settings, "Application": connection, privacy, appearance and language.
                addRows((LinearLayout) obj,
                        row(VpnMessages2.localize("Connection", "Соединение"), null, "bolt", new ActivityActionHandler(activity, 20)),
                        row(VpnMessages2.localize("Privacy", "Конфиденциальность"), null, "shield", new ActivityActionHandler(activity, 21)),
                        row(VpnMessages2.localize("Appearance", "Оформление"), null, "sun", new ActivityActionHandler(activity, 18)),
                        row(VpnMessages2.localize("Language", "Язык"), LocalizedStrings.language.equals("en") ? "English" : "Русский", "globe", () -> {
                            activity.setLanguage(LocalizedStrings.language.equals("en") ? "ru" : "en");
                            return Unit.INSTANCE;
                        }));
                return Unit.INSTANCE;
            case 10:
                // Settings, "Help": support, a report to support (ActivityActionTask 7, which sends to the
                // privacy settings while they turn reports off), the help pages and sharing the app.
                addRows((LinearLayout) obj,
                        row(VpnMessages2.localize("Support", "Поддержка"), null, "chat", () -> {
                            activity.openDestination("https://provider.example/podderzhka/");
                            return Unit.INSTANCE;
                        }),
                        row(VpnMessages2.localize("Report a problem", "Сообщить о проблеме"), null, "doc", new ActivityActionTask(activity, 7)),
                        row(VpnMessages2.localize("Help", "Справка"), null, "help", () -> {
                            activity.openHelp();
                            return Unit.INSTANCE;
                        }),
                        row(VpnMessages2.localize("Share the app", "Поделиться приложением"), null, "external", new ActivityActionHandler(activity, 27)));
                return Unit.INSTANCE;
            case 11:
                // Settings, "Documents": the terms, the privacy policy and all legal documents.
                addRows((LinearLayout) obj,
                        row(VpnMessages2.localize("Terms of service", "Условия использования"), null, "doc", new ActivityActionHandler(activity, 14)),
                        row(VpnMessages2.localize("Privacy policy", "Политика конфиденциальности"), null, "doc", new ActivityActionHandler(activity, 13)),
                        row(VpnMessages2.localize("All documents", "Все документы"), null, "doc", new ActivityActionHandler(activity, 15)));
                return Unit.INSTANCE;
            case 12:
                // Settings, "Information": about the app.
                addRows((LinearLayout) obj,
                        row(VpnMessages2.localize("About the app", "О приложении"), null, "info", new ActivityActionHandler(activity, 28)));
                return Unit.INSTANCE;
            case 13:
                // Settings, the way to the plans ("Renew subscription").
                addRows((LinearLayout) obj,
                        row(VpnMessages2.localize("Renew subscription", "Продлить подписку"), null, "refresh", new ActivityActionHandler(activity, 19)));
                return Unit.INSTANCE;
            case 20: {
                // Account, sign-in methods: the e-mail (with its verification), else the way to add
                // one; Telegram linked or not (as the identities last loaded, ActivityActionTask2 3).
                boolean hasEmail = WelraLioMainActivity.isEmailValid(state.countryCode);
                LinearLayout email = hasEmail
                        ? row(VpnMessages2.localize("Email", "\u041f\u043e\u0447\u0442\u0430"), state.countryCode + " \u00b7 " + (state.isDeleted
                                ? VpnMessages2.localize("verified", "\u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0430") : VpnMessages2.localize("not verified", "\u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0430")), "mail", null)
                        : row(VpnMessages2.localize("Recovery email", "\u0420\u0435\u0437\u0435\u0440\u0432\u043d\u0430\u044f \u043f\u043e\u0447\u0442\u0430"), null, "mail", new ActivityActions(activity, 11));
                Boolean telegram = activity.hasPendingAction;
                LinearLayout telegramRow = activity.isConnectedVisible
                        ? row("Telegram", VpnMessages2.localize("Checking\u2026", "\u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u043c\u2026"), "telegram", null)
                        : telegram == null ? row("Telegram", LocalizedStrings.tryAgain(), "telegram", new ActivityActions(activity, 9))
                        : telegram ? row("Telegram", VpnMessages2.localize("Linked \u00b7 Unlink", "\u041f\u0440\u0438\u0432\u044f\u0437\u0430\u043d \u00b7 \u041e\u0442\u0432\u044f\u0437\u0430\u0442\u044c"), "telegram", new ActivityActions(activity, 7))
                        : row("Telegram", VpnMessages2.localize("Not linked \u00b7 Link", "\u041d\u0435 \u043f\u0440\u0438\u0432\u044f\u0437\u0430\u043d \u00b7 \u041f\u0440\u0438\u0432\u044f\u0437\u0430\u0442\u044c"), "telegram", new ActivityActions(activity, 8));
                addRows((LinearLayout) obj, email, telegramRow);
                return Unit.INSTANCE;
            }
            case 21:
                // Account management: a new password by mail, sign-out, deletion.
                addRows((LinearLayout) obj,
                        row(VpnMessages2.localize("Reset password", "\u0421\u0431\u0440\u043e\u0441\u0438\u0442\u044c \u043f\u0430\u0440\u043e\u043b\u044c"), null, "lock", new ActivityActions(activity, 10)),
                        row(VpnMessages2.localize("Sign out", "\u0412\u044b\u0439\u0442\u0438"), null, "logout", new MainActivityAction4(activity, 29)),
                        row(VpnMessages2.localize("Delete account", "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0430\u043a\u043a\u0430\u0443\u043d\u0442"), null, "trash", new ActivityActions(activity, 25)));
                return Unit.INSTANCE;
            case 4:
                // Connection: what the VPN carries now (the chosen profile's apps); a tap opens the VPN
                // settings sheet (ActivityActionTask 12).
                addRows((LinearLayout) obj, row(VpnMessages2.localize("What uses the VPN", "Что идёт через VPN"),
                        activity.describeSelectedApps(), "grid", new ActivityActionTask(activity, 12)));
                return Unit.INSTANCE;
            case 5: {
                // Connection, behavior: Stay connected (SettingsCardRenderer 1, waiting while the plan
                // allows no new sessions) and Block without VPN (ActivityActionHandler 2).
                LinearLayout card = (LinearLayout) obj;
                app.android.control.EntitlementSnapshot entitlement = state.subscriptionState;
                app.android.control.AccessBlockReason reason = entitlement == null ? app.android.control.AccessBlockReason.UNAVAILABLE
                        : entitlement.newSessionsAllowed && entitlement.credentialIssueAllowed ? null : app.android.control.AccessBlockReason.NO_ACTIVE_PLAN;
                ProfileOption allTraffic = state.profiles == null ? null : state.buildProfileSelection().allTrafficProfile;
                new SettingsCardRenderer(activity, reason, allTraffic != null && allTraffic.id.equals(state.phoneNumber), 1).invoke(card);
                card.addView(activity.createDividerLayout(), new LinearLayout.LayoutParams(-1, -2));
                card.addView(WelraLioMainActivity.buildLockedRow(activity,
                        VpnMessages2.localize("Block without VPN", "Блокировать без VPN"),
                        VpnMessages2.localize("No internet while the VPN is reconnecting", "Без интернета, пока VPN переподключается"),
                        state.isRedirecting || state.isCompleted, true, new ActivityActionHandler(activity, 2), 48),
                        new LinearLayout.LayoutParams(-1, -2));
                return Unit.INSTANCE;
            }
            case 8:
                // Settings, while signed in: sign out (as the saved-account screen's "Sign out").
                addRows((LinearLayout) obj,
                        row(VpnMessages2.localize("Sign out", "Выйти"), null, "logout", new MainActivityAction4(activity, 29)));
                return Unit.INSTANCE;
            case 14:
                // Privacy: what the level below decides.
                ((LinearLayout) obj).addView(activity.createLabel(VpnMessages2.localize(
                        "Choose how much data about the app's work is sent to help fix problems.",
                        "Выберите, сколько данных о работе приложения отправлять для исправления ошибок."), 14.0f, Palette.subtleText()));
                return Unit.INSTANCE;
            case 15: {
                // Privacy: the level chosen (0 off, 1 minimal, 2 detailed), saved to the account.
                String level = new String[] {"off", "minimal", "diagnostic"}[((Integer) obj).intValue()];
                if (!level.equals(activity.dnsMode)) {
                    activity.updateSetting(level, "telemetry_level");
                }
                return Unit.INSTANCE;
            }
            case 16: {
                // Privacy, permissions: notifications (asks for the permission, or opens its settings),
                // and the permission overview (ActivityActionHandler 16).
                boolean allowed = activity.hasNotificationPermission();
                addRows((LinearLayout) obj, row(VpnMessages2.localize("Notifications", "Уведомления"),
                        allowed ? VpnMessages2.localize("Allowed", "Разрешены") : VpnMessages2.localize("Not allowed", "Не разрешены"),
                        "bell", new ActivityActionHandler(activity, 11)),
                        row(PermissionsScreen.localize("Разрешения устройства", "Device permissions"), null, "shield", new ActivityActionHandler(activity, 16)));
                return Unit.INSTANCE;
            }
            case 17:
                // Privacy, data: product metrics, whether support may ask for data, and the data
                // categories the service keeps (ActivityActionHandler 10).
                addRows((LinearLayout) obj,
                        WelraLioMainActivity.buildLockedRow(activity, VpnMessages2.localize("Product metrics", "Метрики продукта"),
                                VpnMessages2.localize("Anonymous counts of how features are used", "Обезличенная статистика использования функций"),
                                activity.isDnsEnabled, !activity.checkRequested, new ActivityActions(activity, 21), 48),
                        WelraLioMainActivity.buildLockedRow(activity, VpnMessages2.localize("Sharing with support", "Передача в поддержку"),
                                VpnMessages2.localize("Ask each time before data goes to support", "Спрашивать каждый раз перед отправкой данных в поддержку"),
                                !"disabled".equals(activity.connectMode), !activity.checkRequested, new ActivityActions(activity, 23), 48),
                        row(LocalizedStrings.language.equals("en") ? "Data categories" : "Категории данных", null, "doc", new ActivityActionHandler(activity, 10)));
                return Unit.INSTANCE;
            case 18:
                // Privacy, connection diagnostics: route checks, the connection check page (ActivityActionTask 13,
                // which comes back here) and clearing its stored results (ActivityActionTask 26).
                addRows((LinearLayout) obj,
                        WelraLioMainActivity.buildLockedRow(activity, VpnMessages2.localize("Route diagnostics", "Диагностика маршрута"),
                                VpnMessages2.localize("Check how traffic reaches the VPN servers", "Проверять, как трафик доходит до серверов VPN"),
                                activity.isAutoSelect, !activity.checkRequested, new ActivityActions(activity, 22), 48),
                        row(VpnMessages2.localize("Connection check", "Проверка соединения"), null, "pulse", new ActivityActionTask(activity, 13)),
                        row(VpnMessages2.localize("Clear check history", "Очистить историю проверок"), null, "trash", new ActivityActionTask(activity, 26)));
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("SettingsCards kind " + this.kind + " has no body yet");
        }
    }

    /** A settings row: title, details (or null), icon and the tap's action. */
    private LinearLayout row(String title, String details, String icon, Function0 action) {
        return WelraLioMainActivity.actionRow$default(activity, title, details, icon, null, action, 0);
    }

    /** The rows one under the other in the card, a divider between two. */
    private void addRows(LinearLayout card, LinearLayout... rows) {
        for (int i = 0; i < rows.length; i++) {
            if (i > 0) {
                card.addView(activity.createDividerLayout(), new LinearLayout.LayoutParams(-1, -2));
            }
            card.addView(rows[i], new LinearLayout.LayoutParams(-1, -2));
        }
    }
}
