/*
 * Asks the auth API to start a Google sign-in by POSTing a body with client_platform set to
 * android. The outcome is posted to the main thread as a GoogleAccountTask: mode 0 carries the
 * parsed attempt response, and mode 1 carries the caught exception.
 */
package app.welralio.ui;

import app.android.control.CorrelationContext;
import app.api.ApiClient;
import app.api.AuthApi;
import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class GoogleSignInTask implements Function0 {
    public final WelraLioMainActivity activity;
    public final long requestId;
    public final long nonce;

    /**
     * The argument named nonce is stored in requestId and the argument named requestId in nonce,
     * so callers must pass them in this order.
     */
    public GoogleSignInTask(WelraLioMainActivity activity, long nonce, long requestId) {
        this.activity = activity;
        this.requestId = nonce;
        this.nonce = requestId;
    }

    @Override
    public final Object invoke() {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        long requestId = this.requestId;
        long nonce = this.nonce;
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        try {
            AuthApi authApi = welraLioMainActivity.getDependencies().authApi;
            authApi.getClass();
            JSONObject body = new JSONObject().put("client_platform", "android");
            // The response is parsed before posting, so a parse failure also goes to the catch
            // branch.
            welraLioMainActivity.postOnMain(new GoogleAccountTask(welraLioMainActivity, requestId, nonce, TelegramUtils.parseAttemptResponse(ApiClient.requestWithDefaults(authApi.client, "POST", authApi.baseUrl, "/v1/auth/google/start", body, new CorrelationContext(7, null, null), null, null, 480)), 0));
        } catch (Exception e) {
            // Network and parse exceptions are reported through mode 1 instead of being thrown;
            // invoke then returns Unit.
            welraLioMainActivity.postOnMain(new GoogleAccountTask(welraLioMainActivity, requestId, nonce, e, 1));
        }
        return Unit.INSTANCE;
    }
}
