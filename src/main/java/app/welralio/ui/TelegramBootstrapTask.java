/*
 * Starts a Telegram sign-in attempt with the auth API and validates the returned attempt token,
 * nonce, expiry and client id. It then posts a TelegramSignInTask and probes the active network to
 * choose a login route. Without a tunnel, it authorizes through a Custom Tabs browser and polls
 * for the result. With a tunnel up, it hands off to AccountTask on the physical network, unless a
 * tunnel is required for a purpose other than link, in which case it fails. Every UI step uses
 * runOnUiGuarded with the same requestId and requestKey, and each kind of failure posts a
 * different UI task.
 */
package app.welralio.ui;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import app.access.TaskDispatcher;
import app.api.ApiException;
import app.api.AuthApi;
import app.welralio.android.WelraLioMainActivity;
import browser.BrowserResolver;
import app.android.control.EntitlementSupport;
import app.android.control.PhysicalNetworkFunction;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.json.JSONObject;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.ResultKt;

public final class TelegramBootstrapTask implements Function0 {
    public final WelraLioMainActivity activity;
    public final String purpose;
    public final String requestKey;
    public final long requestId;
    public final boolean skipTunnelProbe;
    public final boolean tunnelRequired;
    public final long generation;

    public TelegramBootstrapTask(WelraLioMainActivity activity, String purpose, String requestKey, long requestId,
            boolean skipTunnelProbe, boolean tunnelRequired, long generation) {
        this.activity = activity;
        this.purpose = purpose;
        this.requestKey = requestKey;
        this.requestId = requestId;
        this.skipTunnelProbe = skipTunnelProbe;
        this.tunnelRequired = tunnelRequired;
        this.generation = generation;
    }

    @Override
    public final Object invoke() {
        WelraLioMainActivity activity = this.activity;
        String purpose = this.purpose;
        String requestKey = this.requestKey;
        long requestId = this.requestId;
        long generation = this.generation;
        AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
        try {
            JSONObject attempt = AuthApi.startTelegramAttempt(activity.apiClients().auth, purpose);
            String attemptToken = attempt.optString("attempt_token");
            if (!EntitlementSupport.isValidNonce(attemptToken)) {
                throw new IllegalStateException("Telegram attempt token missing");
            }
            String nonce = attempt.optString("nonce");
            if (!EntitlementSupport.isValidNonce(nonce)) {
                throw new IllegalStateException("Telegram authorization nonce missing");
            }
            String expiresAt = attempt.optString("expires_at");
            if (StringsKt.isBlank(expiresAt)) {
                throw new IllegalStateException("Telegram attempt expiry missing");
            }
            // Instant.parse throws on a malformed expiry string. That runtime exception lands in
            // the final catch branch as ConnectFlowTask kind 0.
            long expiresAtMillis = Instant.parse(expiresAt).toEpochMilli();
            String clientId = attempt.optString("client_id");
            // matches() requires the whole string to fit the pattern, so the client id must be
            // non-empty and contain only digits.
            Pattern pattern = Pattern.compile("[0-9]+");
            if (!pattern.matcher(clientId).matches()) {
                throw new IllegalStateException("Telegram client ID missing");
            }
            // The server must report the client ID this build was configured with
            if (StringsKt.isBlank(app.welralio.android.TelegramConfig.CLIENT_ID) || !app.welralio.android.TelegramConfig.CLIENT_ID.equals(clientId)) {
                throw new IllegalStateException("Telegram client ID does not match this app build");
            }
            String redirectUri;
            if (!StringsKt.isBlank("https://telegram-login.example/tglogin")) {
                redirectUri = "https://telegram-login.example/tglogin";
            } else {
                redirectUri = null;
            }
            if (redirectUri == null) {
                throw new IllegalStateException("Telegram native redirect URI is missing from this app build");
            }
            TelegramAuthorizationLaunch telegramAttempt = new TelegramAuthorizationLaunch(attemptToken, nonce, purpose, activity.alwaysShowSignUp,
                    expiresAtMillis, requestKey, clientId, redirectUri);
            // The attempt is posted to the UI before any network probing, and this happens
            // whichever route is chosen afterwards.
            activity.runOnUiGuarded(requestId, requestKey, new TelegramSignInTask(generation, activity, telegramAttempt, 0));
            ConnectivityManager connectivityManager = activity.getSystemService(ConnectivityManager.class);
            Network activeNetwork = connectivityManager.getActiveNetwork();
            // Setting skipTunnelProbe, or having no active network, counts as no tunnel. Otherwise
            // probeAll decides, using the active network.
            boolean tunnelActive = !skipTunnelProbe && activeNetwork != null
                    && TelegramProbe.probeAll(new PhysicalNetworkFunction(activeNetwork, 11), new TaskDispatcher(activeNetwork, 12),
                            new DeferredAction(generation, activity, connectivityManager, activeNetwork, 0));
            // There are three outcomes. With no tunnel and none required, the flow uses the
            // browser. With a tunnel up that is not required, or a link purpose, it uses the
            // physical network. Otherwise it fails; for example, tunnelRequired with no tunnel
            // active throws.
            if (!tunnelRequired && !tunnelActive) {
                // No tunnel in the way: authorize through a Custom Tabs browser
                activity.runOnUiGuarded(requestId, requestKey, new ConnectFlowTask(generation, activity, 1));
                String preloaded = Z2.m_2.a;
                Object browserResult;
                try {
                    // A lookup that throws is folded into a Result failure and then treated the
                    // same as a null package.
                    browserResult = BrowserResolver.findCustomTabsPackage(activity);
                } catch (Throwable error) {
                    browserResult = ResultKt.createFailure(error);
                }
                String browserPackage = (String) (browserResult instanceof Result.Failure ? null : browserResult);
                if (browserPackage == null || StringsKt.isBlank(browserPackage)) {
                    throw new IllegalStateException("No secure browser supports Custom Tabs");
                }
                // The deadline is whichever comes first: 30 s before expiry or 20 s from now. For
                // example, an expiry 60 s away gives 20 s, and an expiry 40 s away gives 10 s.
                long deadline = Math.min(expiresAtMillis - 30000L, System.currentTimeMillis() + 20000L);
                String requestState = activity.createRequestState();
                BootstrapPoller poller = new BootstrapPoller(deadline);
                JSONObject authorization = BootstrapPoller.pollBootstrap(poller, new ConnectFlowTask(generation, activity, 2),
                        new AccountCardRenderer(activity, attemptToken, requestState, 0), false, 28);
                // A null authorization from the poller means nothing further is posted for this
                // attempt.
                if (authorization != null) {
                    activity.runOnUiGuarded(requestId, requestKey, new PlanUpdateTask(generation, activity,
                            telegramAttempt, authorization, browserPackage, poller, requestState));
                }
            } else if (tunnelActive && (!tunnelRequired || purpose.equals("link"))) {
                // Tunnel is up: log in over the underlying physical network
                activity.runOnUiGuarded(requestId, requestKey,
                        new AccountTask(generation, activity, connectivityManager, activeNetwork, telegramAttempt));
            } else {
                throw new IllegalStateException("Disconnect the active tunnel before using the Telegram bootstrap");
            }
        } catch (Exception error) {
            // The IllegalStateExceptions thrown above are neither tunnel nor API errors, so they
            // reach the last branch as ConnectFlowTask kind 0.
            if (error instanceof TunnelException) {
                activity.runOnUiGuarded(requestId, requestKey, new ConnectFlowTask(generation, activity, 3));
            } else if (error instanceof ApiException) {
                ApiException apiError = (ApiException) error;
                String code = WelraLioMainActivity.errorCodeOf(apiError);
                Log.w("8tunnel-telegram-auth", "start_failed status=" + apiError.status + " code=" + code);
                activity.runOnUiGuarded(requestId, requestKey, new TelegramSignInTask(generation, activity, apiError, 1));
            } else {
                activity.runOnUiGuarded(requestId, requestKey, new ConnectFlowTask(generation, activity, 0));
            }
        }
        return Unit.INSTANCE;
    }
}
