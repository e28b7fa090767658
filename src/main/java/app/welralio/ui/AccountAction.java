/*
 * Runs one account operation chosen by actionType against the main activity, using the single
 * string argument as an e-mail, a device id or a destination depending on the case. The request
 * cases call AuthApi endpoints through ApiClient.requestWithDefaults and either return the JSON
 * answer to the caller or post a follow-up task with postOnMain. Case 1 rewrites the stored
 * installation's capability hash and saves pending state. Any actionType outside 0 to 10 runs the
 * payment-setup branch.
 */
package app.welralio.ui;

import app.api.ApiClient;
import app.api.ApiException;
import app.api.AuthApi;
import app.api.CustomProfileApi;
import app.android.control.CorrelationContext;
import app.android.control.DeviceCapabilityReport;
import app.android.control.DeviceIdentity;
import app.android.control.EntitlementSupport;
import app.welralio.android.WelraLioMainActivity;
import app.soldafen.QualityCapabilities;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AccountAction implements Function0 {
    /**
     * Picks the branch in invoke: 0 to 10 select the numbered cases, and every other value falls
     * through to the payment-setup default.
     */
    public final int actionType;
    public final WelraLioMainActivity activity;
    /**
     * An e-mail address for the auth cases; case 1 compares it with the installation's deviceID,
     * and the default case passes it to openDestination.
     */
    public final String email;

    public AccountAction(int actionType, WelraLioMainActivity activity, String email) {
        this.actionType = actionType;
        this.activity = activity;
        this.email = email;
    }

    /**
     * Builds the installation-update action, actionType 1.
     */
    public AccountAction(WelraLioMainActivity activity, String email, DeviceCapabilityReport report) {
        this(1, activity, email);
    }

    @Override
    public final Object invoke() {
        String challengeToken = null;
        Unit unit = Unit.INSTANCE;
        String email = this.email;
        WelraLioMainActivity activity = this.activity;
        switch (actionType) {
            case 0: {
                AtomicLong nextRequestId = WelraLioMainActivity.requestCounter;
                try {
                    AuthApi authApi = activity.getDependencies().authApi;
                    CorrelationContext context = new CorrelationContext(7, null, null);
                    authApi.getClass();
                    Intrinsics.checkNotNullParameter(email, "email");
                    JSONObject body = new JSONObject()
                            .put("email", email);
                    String baseUrl = authApi.baseUrl;
                    JSONObject response = ApiClient.requestWithDefaults(authApi.client, "POST", baseUrl,
                            "/v1/auth/email/verification/request", body, context, null, null, 480);
                    // The token is kept only when the field is present, not JSON null and
                    // non-blank; "" or "  " leaves challengeToken null, and that null is still
                    // posted.
                    if (!response.isNull("challenge_token")) {
                        String candidate = response.optString("challenge_token");
                        if (EntitlementSupport.isNonBlank(candidate)) {
                            challengeToken = candidate;
                        }
                    }
                    // Hands the token, possibly null, and the e-mail to the activity through
                    // postOnMain.
                    activity.postOnMain(new AccountActionTask(activity, challengeToken, email, 0));
                } catch (Exception error) {
                    // Any failure of the request or the parsing posts action 14 instead; invoke
                    // still returns Unit.
                    activity.postOnMain(new MainActivityAction(activity, 14));
                }
                return unit;
            }
            case 1: {
                SessionState state = activity.sessionState;
                DeviceIdentity identity = state.installation;
                // Acts only when an installation exists and its deviceID equals the given string;
                // otherwise nothing is changed or saved.
                if (identity == null || !Intrinsics.areEqual(identity.deviceID, email)) {
                    return unit;
                }
                List supportedVersions = QualityCapabilities.supportedVersions;
                // The new capability hash; every other installation field is copied unchanged into
                // the rebuilt DeviceIdentity.
                String capabilityHash = QualityCapabilities.routingTag(true);
                String installID = identity.installID;
                Intrinsics.checkNotNullParameter(installID, "installID");
                String installIDHash = identity.installIDHash;
                Intrinsics.checkNotNullParameter(installIDHash, "installIDHash");
                String authorizationState = identity.authorizationState;
                Intrinsics.checkNotNullParameter(authorizationState, "authorizationState");
                Integer maxDevices = identity.maxDevices;
                Integer activeDeviceCount = identity.activeDeviceCount;
                String deviceID = identity.deviceID;
                String authorizationReason = identity.authorizationReason;
                DeviceIdentity updatedInstallation = new DeviceIdentity(installID,
                        installIDHash, deviceID, authorizationState, capabilityHash, authorizationReason,
                        maxDevices, activeDeviceCount);
                // The new installation is stored before savePendingState so that the saved state
                // already holds it.
                state.installation = updatedInstallation;
                activity.savePendingState();
                return unit;
            }
            case 2: {
                AtomicLong nextRequestId = WelraLioMainActivity.requestCounter;
                // The fetched profile is invoke's result, so the caller receives it directly.
                return CustomProfileApi.fetchCustomProfile(activity.getDependencies().customProfileApi, email);
            }
            case 3: {
                AtomicLong nextRequestId = WelraLioMainActivity.requestCounter;
                return CustomProfileApi.fetchCustomProfile(activity.getDependencies().customProfileApi, email);
            }
            case 4: {
                AtomicLong nextRequestId = WelraLioMainActivity.requestCounter;
                // Cases 4, 5 and 6 differ only in the verb given to updateSubscription: resume,
                // reactivate or cancel.
                activity.updateSubscription(email, "resume");
                return unit;
            }
            case 5: {
                AtomicLong nextRequestId = WelraLioMainActivity.requestCounter;
                activity.updateSubscription(email, "reactivate");
                return unit;
            }
            case 6: {
                AtomicLong nextRequestId = WelraLioMainActivity.requestCounter;
                activity.updateSubscription(email, "cancel");
                return unit;
            }
            case 7: {
                AtomicLong nextRequestId = WelraLioMainActivity.requestCounter;
                try {
                    AuthApi.completeEmailVerification(activity.getDependencies().authApi, email);
                    activity.onVerificationCompleted();
                } catch (ApiException apiException) {
                    activity.postOnMain(new LoginResultTask(activity, apiException,
                            2));
                } catch (Exception error) {
                    activity.postOnMain(new ActivityActionTask(activity, 29));
                }
                return unit;
            }
            case 8: {
                AtomicLong nextRequestId = WelraLioMainActivity.requestCounter;
                // Returns a type-9 action instead of sending the request, so the caller decides
                // when the reset request runs.
                return new AccountAction(9, activity, email);
            }
            case 9: {
                AtomicLong nextRequestId = WelraLioMainActivity.requestCounter;
                AuthApi authApi = activity.getDependencies().authApi;
                CorrelationContext context = new CorrelationContext(7, null, null);
                authApi.getClass();
                JSONObject body = LayoutHelper.jsonOf("email", email);
                String baseUrl = authApi.baseUrl;
                // The raw JSON answer is returned; request failures propagate out of invoke.
                return ApiClient.requestWithDefaults(authApi.client, "POST", baseUrl,
                        "/v1/auth/password-reset/request", body, context, null, null, 480);
            }
            case 10: {
                AtomicLong nextRequestId = WelraLioMainActivity.requestCounter;
                AuthApi authApi = activity.getDependencies().authApi;
                CorrelationContext context = new CorrelationContext(7, null, null);
                authApi.getClass();
                JSONObject body = LayoutHelper.jsonOf("email", email);
                String baseUrl = authApi.baseUrl;
                return ApiClient.requestWithDefaults(authApi.client, "POST", baseUrl,
                        "/account/recovery-email", body, context, null, null, 480);
            }
            default:
                // autoConnectPending is raised and the screen redrawn before openDestination, so
                // the screen reflects the pending state while the destination opens.
                activity.isZeroTrust = false;
                activity.autoConnectPending = true;
                activity.refreshScreen();
                if (!activity.openDestination(email)) {
                    // When the destination cannot be opened, the pending flag is dropped, a
                    // refresh is requested, and a message is shown in English or Russian.
                    activity.autoConnectPending = false;
                    activity.requestRefresh();
                    VpnMessages2 messages = VpnMessages2.instance;
                    activity.showMessageDialog(VpnMessages2.localize(
                            "Payment setup couldn't be opened.",
                            "Не удалось открыть настройку оплаты."));
                }
                return unit;
        }
    }
}
