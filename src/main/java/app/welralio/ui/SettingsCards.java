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
                // Settings, "Help": support, the help pages and sharing the app.
                addRows((LinearLayout) obj,
                        row(VpnMessages2.localize("Support", "Поддержка"), null, "chat", () -> {
                            activity.openDestination("https://provider.example/podderzhka/");
                            return Unit.INSTANCE;
                        }),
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
