package app.welralio.ui;

import android.widget.LinearLayout;

import app.welralio.android.WelraLioMainActivity;
import kotlin.Unit;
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
            default:
                throw new IllegalStateException("SettingsCards kind " + this.kind + " has no body yet");
        }
    }
}
