/*
 * Turns a failed account call into screen state. Every path marks the first launch as over, and
 * all but one store a user-facing error message in the session state and redraw the screen. The
 * exception is the default path, which can show an already-registered prompt instead. The step
 * number decides which extra fields are cleared and how the message is chosen from the exception's
 * status code.
 */
package app.welralio.ui;

import app.api.ApiException;
import app.welralio.android.WelraLioMainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Reports a failed account request to the activity; the step selects the message shown.
 */
public final class LoginResultTask implements Function0 {
    /**
     * Selects the handling; 0, 1, 2 and 3 have their own paths, and any other value takes the
     * default one.
     */
    public final int step;
    public final WelraLioMainActivity activity;
    public final ApiException response;

    public LoginResultTask(WelraLioMainActivity activity, ApiException response, int step) {
        this.step = step;
        this.activity = activity;
        this.response = response;
    }

    @Override
    public Object invoke() {
        Unit unit = Unit.INSTANCE;
        ApiException authFailure = response;
        WelraLioMainActivity activity = this.activity;
        switch (step) {
            case 0: {
                activity.state.isFirstLaunch = false;
                activity.state.subscriptionPlanName = WelraLioMainActivity.describeAuthError(authFailure);
                activity.refreshScreen();
                return unit;
            }
            case 1: {
                SessionState appState = activity.state;
                appState.isFirstLaunch = false;
                // Step 1 also drops the proxy settings and the device-linked flag before the
                // message is chosen.
                appState.proxySettings = null;
                activity.deviceLinked = false;
                int statusCode = authFailure.statusCode;
                // Status codes 401, 409, 422 and 425 get a fixed "try signing in again" message;
                // any other code, for example 500, falls back to the general description.
                appState.subscriptionPlanName = (statusCode == 401 || statusCode == 409 || statusCode == 422 || statusCode == 425) ? VpnMessages2.localize("Telegram sign-in wasn't completed. Try again.", "Вход через Telegram не завершён. Попробуйте снова.") : WelraLioMainActivity.describeAuthError(authFailure);
                activity.refreshScreen();
                return unit;
            }
            case 2:
                // Step 2 leaves the switch, and its handling continues after the switch.
                break;
            case 3: {
                SessionState appState = activity.state;
                appState.isFirstLaunch = false;
                // Step 3 resets the timezone and the account email to the empty string, not null.
                appState.timezone = "";
                appState.accountEmail = "";
                appState.subscriptionPlanName = WelraLioMainActivity.describeAuthError(authFailure);
                activity.refreshScreen();
                return unit;
            }
            default: {
                activity.state.isFirstLaunch = false;
                // The default path checks for an already-registered error first; in that case it
                // shows that prompt with the trimmed, lowercased country code instead of setting a
                // message.
                if (WelraLioMainActivity.isAlreadyRegisteredError(authFailure)) {
                    activity.showAlreadyRegistered(WelraLioMainActivity.toTrimmedLowercase(activity.state.countryCode));
                } else {
                    activity.state.subscriptionPlanName = WelraLioMainActivity.describeAuthError(authFailure);
                    activity.refreshScreen();
                }
                return unit;
            }
        }
        activity.state.isFirstLaunch = false;
        // Step 2 shows a fixed "code invalid or expired" message only for status 400; any other
        // code gets the general description.
        activity.state.subscriptionPlanName = authFailure.statusCode != 400 ? WelraLioMainActivity.describeAuthError(authFailure) : LocalizedStrings.getString("Код недействителен или истёк. Нажмите «Отправить новый код», чтобы получить другой.");
        activity.refreshScreen();
        return unit;
    }
}
