/*
 * Runs one of three account actions, chosen by mode. Mode 0 fills in the session's confirmation
 * message after a sign-up email is sent. Mode 1 logs in with the given email and password. Any
 * other mode resets per-report fields and shows a report confirmation dialog. The two string
 * fields carry different values per mode: message and email, email and password, or reference and
 * consent expiry. invoke runs the chosen branch and returns Unit, and mode 1 hands its network
 * results back through activity.postOnMain.
 */
package app.welralio.ui;

import app.api.ApiException;
import app.api.AuthApi;
import app.welralio.android.WelraLioMainActivity;
import app.devicelink.ActionTask2;
import app.log.MessagingHelpers;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class AccountActionTask implements Function0 {
    public final int mode;
    public final WelraLioMainActivity activity;
    public final String primary;
    public final String secondary;

    public AccountActionTask(WelraLioMainActivity activity, String primary, String secondary, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                SessionState state = this.activity.state;
                state.isFirstLaunch = false;
                // A non-null primary is stored as errorSummary and turns on devConfirmAvailable,
                // and its message also mentions confirming without the email; with a null primary
                // the flag is cleared and the message only asks the user to open the email.
                if (this.primary != null) {
                    state.errorSummary = this.primary;
                    state.devConfirmAvailable = true;
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    state.captchaToken = LocalizedStrings.getString("Письмо отправлено на {0}. Подтвердите почту по ссылке в нём. В тестовой версии также можно подтвердить без письма.", String.valueOf(this.secondary));
                } else {
                    state.devConfirmAvailable = false;
                    LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
                    state.captchaToken = LocalizedStrings.getString("Письмо отправлено на {0}. Откройте его, подтвердите почту и вернитесь в приложение.", String.valueOf(this.secondary));
                }
                // refreshScreen comes after every state field is set, so the redraw sees the final
                // values.
                this.activity.refreshScreen();
                return Unit.INSTANCE;
            }
            case 1: {
                WelraLioMainActivity activity = this.activity;
                String email = this.primary;
                String password = this.secondary;
                AtomicLong atomicLong = WelraLioMainActivity.REQUEST_COUNTER;
                JSONObject login;
                try {
                    login = AuthApi.login(activity.getDependencies().authApi, email, password);
                } catch (ApiException e) {
                    // Only a 401 status, or a message containing AUTH_INVALID_CREDENTIALS, counts
                    // as a credential failure; any other ApiException is rethrown to the caller of
                    // invoke.
                    if (e.statusCode != 401) {
                        String message = e.getMessage();
                        if (!StringsKt.contains(message != null ? message : "", "AUTH_INVALID_CREDENTIALS", false)) {
                            throw e;
                        }
                    }
                    Object account;
                    try {
                        // After failed credentials the email's availability is checked; account
                        // then holds either the boolean from the response or the failure built by
                        // toFailure.
                        account = AuthApi.checkEmailAvailability(activity.getDependencies().authApi, email).getBoolean("available");
                    } catch (Throwable th) {
                        account = MessagingHelpers.toFailure(th);
                    }
                    // A failed availability check leaves the answer unknown
                    Boolean available = (Boolean) (account instanceof Result.Failure ? null : account);
                    // ActionTask2 is posted to the main thread with the email and with available,
                    // which is true, false or null.
                    activity.postOnMain(new ActionTask2(activity, available, email, 20));
                    return Unit.INSTANCE;
                }
                // On success the login JSON is applied, then the main flow is retried, the error
                // cleared and ActivityActionTask3 in mode 2 posted, in that order.
                WelraLioMainActivity.applyAccount$default(activity, login, false, 6);
                activity.retryMainFlow();
                activity.clearError();
                activity.postOnMain(new ActivityActionTask3(activity, 2));
                return Unit.INSTANCE;
            }
            default: {
                WelraLioMainActivity activity = this.activity;
                String reference = this.primary;
                String consentExpiry = this.secondary;
                // Any other mode clears backgroundStarted, the active profile, the country and the
                // banner before showing the dialog.
                activity.backgroundStarted = false;
                activity.activeProfileId = null;
                activity.countryName = null;
                activity.bannerText = null;
                VpnMessages2 instance = VpnMessages2.instance;
                // Each language variant adds the consent line only when consentExpiry is not
                // blank; for example reference A1 with a blank expiry gives "Report
                // accepted.\nReference: A1".
                activity.showMessageDialog(VpnMessages2.localize("Report accepted.\nReference: " + reference + (StringsKt.isBlank(consentExpiry) ? "" : "\nConsent expires: ".concat(consentExpiry)), "Отчёт принят.\nНомер: " + reference + (!StringsKt.isBlank(consentExpiry) ? "\nСогласие до: ".concat(consentExpiry) : "")));
                return Unit.INSTANCE;
            }
        }
    }
}
