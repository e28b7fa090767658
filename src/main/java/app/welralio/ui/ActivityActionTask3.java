/*
 * Runs one of several follow-up actions on WelraLioMainActivity as a Kotlin Function0, picked by
 * the caseId fixed at construction. Most branches clear a busy flag or session fields, show a
 * localized message and redraw the screen, then return Unit. Cases 1 and 3 instead send DELETE
 * requests through the activity's AuthApi and return the request's result. Case 8 performs sign-up
 * and posts a new instance of this class with case 11 on success or 12 on a non-API failure; 12
 * and every other unmatched id run the default branch.
 */
package app.welralio.ui;

import app.api.ApiClient;
import app.api.ApiException;
import app.api.AuthApi;
import app.api.GatewayApi;
import app.android.control.CorrelationContext;
import app.welralio.android.WelraLioMainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import org.json.JSONObject;

// Actions run for WelraLioMainActivity, chosen by caseId.
public final class ActivityActionTask3 implements Function0 {
    /**
     * Values 0 to 11 each have their own case; any other value, including the 12 that case 8
     * posts, takes the default branch.
     */
    public final int caseId;

    public final WelraLioMainActivity activity;

    public ActivityActionTask3(WelraLioMainActivity welraLioMainActivity, int i) {
        this.caseId = i;
        this.activity = welraLioMainActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int i = this.caseId;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        try {
            switch (i) {
                case 0:
                    // Clears the pending-check flag and stores the failure text; the screen is
                    // redrawn only while the privacy settings screen is showing, so other screens
                    // keep their content.
                    welraLioMainActivity.checkRequested = false;
                    welraLioMainActivity.checkStepName = VpnMessages2.localize("Couldn't load privacy settings.", "Не удалось загрузить настройки конфиденциальности.");
                    if (welraLioMainActivity.state.screen == Screen.SETTINGS_PRIVACY) {
                        welraLioMainActivity.refreshScreen();
                    }
                    return unit;
                case 1:
                    AuthApi authApi = welraLioMainActivity.requireApiClient().authApi;
                    CorrelationContext correlationContext = new CorrelationContext(7, null, null);
                    // The body starts as {"confirmation":"DELETE"}; a reason field is added only
                    // when its text is not blank.
                    JSONObject jsonOf = LayoutHelper.jsonOf("confirmation", "DELETE");
                    String reason = null;
                    if (!StringsKt.isBlank("deleted_in_android_app")) {
                        reason = "deleted_in_android_app";
                    }
                    if (reason != null) {
                        jsonOf.put("reason", reason);
                    }
                    // Returns whatever requestWithDefaults returns instead of Unit, so the caller
                    // of this case gets the API response; an exception from the request leaves
                    // invoke through the outer catch unchanged.
                    return ApiClient.requestWithDefaults(authApi.client, "DELETE", authApi.baseUrl, "/account", jsonOf, correlationContext, null, null, 480);
                case 2:
                    // Resets the entry fields and finishes onboarding, then routes: with isDeleted
                    // set, the screen switches directly to PLAN (when an offer code exists, also
                    // copying ipv6Mode into selectedPlan) or to MAIN; otherwise the same target
                    // goes to showEmailVerification.
                    SessionState sessionState = welraLioMainActivity.state;
                    sessionState.isFirstLaunch = false;
                    sessionState.subscriptionPlanName = null;
                    sessionState.vpnState = CredentialKind.EMAIL;
                    sessionState.timezone = "";
                    welraLioMainActivity.completeOnboarding();
                    if (sessionState.isDeleted) {
                        Screen screen;
                        if (sessionState.offerCode != null) {
                            welraLioMainActivity.selectedPlan = sessionState.ipv6Mode;
                            screen = Screen.PLAN;
                        } else {
                            screen = Screen.MAIN;
                        }
                        sessionState.screen = screen;
                        welraLioMainActivity.refreshScreen();
                        // Access data is refreshed only after PLAN has been set and drawn; the
                        // MAIN route skips it.
                        if (sessionState.screen == Screen.PLAN) {
                            welraLioMainActivity.requestAccessRefresh();
                        }
                    } else {
                        welraLioMainActivity.showEmailVerification(sessionState.offerCode != null ? Screen.PLAN : Screen.MAIN, false);
                    }
                    return unit;
                case 3:
                    AuthApi authApi2 = welraLioMainActivity.requireApiClient().authApi;
                    CorrelationContext correlationContext2 = new CorrelationContext(7, null, null);
                    // Same request pattern as case 1 but with no body; the response is again
                    // returned to the caller.
                    return ApiClient.requestWithDefaults(authApi2.client, "DELETE", authApi2.baseUrl, "/account/identities/telegram", null, correlationContext2, null, null, 488);
                case 4:
                    welraLioMainActivity.showMessageDialog(VpnMessages2.localize("Couldn't load information about data handling.", "Не удалось загрузить сведения об обработке данных."));
                    return unit;
                case 5:
                    SessionState sessionState2 = welraLioMainActivity.state;
                    // Clears the busy flag and stores the localized connection-failure text in
                    // subscriptionPlanName before redrawing.
                    sessionState2.isFirstLaunch = false;
                    sessionState2.subscriptionPlanName = LocalizedStrings.getString("Не удалось подключиться к 8tunnel. Проверьте соединение и попробуйте снова.");
                    welraLioMainActivity.refreshScreen();
                    return unit;
                case 6:
                    welraLioMainActivity.catalogLoaded = false;
                    welraLioMainActivity.showMessageDialog(VpnMessages2.localize("The subscription couldn't be updated.", "Не удалось изменить подписку."));
                    welraLioMainActivity.refreshScreen();
                    return unit;
                case 7:
                    // Clears the flag, asks for fresh data and redraws before the error dialog is
                    // shown.
                    welraLioMainActivity.isZeroTrust = false;
                    welraLioMainActivity.requestRefresh();
                    welraLioMainActivity.refreshScreen();
                    welraLioMainActivity.showMessageDialog(VpnMessages2.localize("Payment setup couldn't be opened.", "Не удалось открыть настройку оплаты."));
                    return unit;
                case 8:
                    // Signs up with the entered details; success continues with case 11, failures are reported on the main thread.
                    try {
                        GatewayApi apiClient = welraLioMainActivity.requireApiClient();
                        SessionState sessionState5 = welraLioMainActivity.state;
                        // The correlation tag is built from signupAttemptId, so every run with the
                        // same attempt id sends the same tag; the trimmed paymentToken is passed
                        // in two argument positions.
                        WelraLioMainActivity.applyAuthResult(welraLioMainActivity,
                                AuthApi.signUp(apiClient.authApi, WelraLioMainActivity.normalizeEmail(sessionState5.countryCode), sessionState5.timezone,
                                        StringsKt.trim(sessionState5.paymentToken).toString(), sessionState5.signupOption, StringsKt.trim(sessionState5.paymentToken).toString(),
                                        new CorrelationContext(3, null, "android_signup_" + sessionState5.signupAttemptId)), true, 4);
                        welraLioMainActivity.postOnMain(new ActivityActionTask3(welraLioMainActivity, 11));
                    } catch (ApiException apiException) {
                        // API errors go to LoginResultTask together with the exception; any other
                        // exception falls back to case 12, which is the default branch with a
                        // generic account-creation failure text.
                        welraLioMainActivity.postOnMain(new LoginResultTask(welraLioMainActivity, apiException, 4));
                    } catch (Exception exception) {
                        welraLioMainActivity.postOnMain(new ActivityActionTask3(welraLioMainActivity, 12));
                    }
                    return unit;
                case 9:
                    welraLioMainActivity.isCancelled = false;
                    welraLioMainActivity.showMessageDialog(VpnMessages2.localize("Payment method couldn't be updated.", "Не удалось изменить способ оплаты."));
                    welraLioMainActivity.requestRefresh();
                    return unit;
                case 10:
                    welraLioMainActivity.backgroundStarted = false;
                    welraLioMainActivity.showMessageDialog(VpnMessages2.localize("We couldn't confirm delivery. The report is kept while the app is running. Reopen this form to try again.", "Не удалось подтвердить отправку. Пока приложение открыто, отчёт сохранён. Откройте форму снова, чтобы повторить."));
                    return unit;
                case 11:
                    // Success path of case 8: clears the busy flag and the entered fields, then
                    // goes to PLAN directly when isDeleted is set, or through email verification
                    // with true (case 2 passes false) otherwise.
                    SessionState sessionState3 = welraLioMainActivity.state;
                    sessionState3.isFirstLaunch = false;
                    sessionState3.timezone = "";
                    sessionState3.accountEmail = "";
                    if (sessionState3.isDeleted) {
                        sessionState3.screen = Screen.PLAN;
                        welraLioMainActivity.refreshScreen();
                        welraLioMainActivity.requestAccessRefresh();
                    } else {
                        welraLioMainActivity.showEmailVerification(Screen.PLAN, true);
                    }
                    return unit;
                default:
                    // Reached for 12 and any unlisted id: clears the busy flag and shows the
                    // account-creation failure text.
                    SessionState sessionState4 = welraLioMainActivity.state;
                    sessionState4.isFirstLaunch = false;
                    sessionState4.subscriptionPlanName = LocalizedStrings.getString("Не удалось создать аккаунт. Проверьте подключение и попробуйте снова.");
                    welraLioMainActivity.refreshScreen();
                    return unit;
            }
        } catch (Throwable throwable) {
            // Function0.invoke cannot declare checked exceptions, so anything a case throws is
            // rethrown as is, without wrapping.
            throw sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
