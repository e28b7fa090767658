/*
 * Runs the client against a local BackendServer over TLS. An anonymous AuthApi signs up and
 * triggers a mapped login error. A second ApiClient, which reads its session from an
 * AtomicReference, is then driven into a 401 by moving the server clock, and its refresher swaps
 * in renewed tokens before the request is sent again.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import app.android.control.AuthSession;
import app.android.control.CorrelationContext;
import app.android.control.TenantContext;
import backend.BackendServer;
import java.time.Clock;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import javax.net.ssl.HttpsURLConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void refreshesOnceAfter401AndMapsErrorBodies() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            // Set process-wide before any request so that HttpsURLConnection trusts the test
            // server's certificate; nothing resets it when the server closes.
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSslContext().getSocketFactory());
            String base = server.baseUrl();
            // The four nulls leave out the session source, refresher and checks that the second
            // client below is given, so this client serves the calls made before any session
            // exists.
            AuthApi anonymous = new AuthApi(new ApiClient(null, null, null, null, 63), base, 0);
            JSONObject signUp = AuthApi.signUp(anonymous, "ann@mail.example", "correct horse battery", "Ann", "en",
                    "ann", new CorrelationContext(7, null, null));

            // The server's {error:{code, reason, retryable}} becomes the exception's fields.
            ApiException wrong = assertThrows(ApiException.class,
                    () -> AuthApi.login(anonymous, "ann@mail.example", "wrong password here"));
            assertEquals(401, wrong.statusCode);
            assertEquals("/v1/auth/login", wrong.requestPath);
            assertEquals("invalid_credentials", wrong.reason);
            assertEquals("invalid_credentials", wrong.code);
            // Boxed comparison: a null retryable would fail here, just as TRUE would.
            assertEquals(Boolean.FALSE, wrong.retryable);

            // A session whose access token the server no longer takes is refreshed once after the
            // 401, and the request is sent again with the new token.
            TenantContext tenant = new TenantContext(112, signUp.getJSONObject("tenant").getString("id"), "personal",
                    signUp.getJSONObject("user").getString("id"), "member", null, null);
            // The supplier current::get reads this reference, so the session the refresher stores
            // is the one the repeated request sees.
            AtomicReference<AuthSession> current = new AtomicReference<>(
                    new AuthSession(signUp.getString("token"), signUp.getString("refresh_token"), null, tenant));
            // Counts refresher calls so the test can prove that one 401 led to exactly one
            // refresh.
            AtomicInteger refreshes = new AtomicInteger();
            // The refresher keeps the expired session's tenant and stores the renewed session
            // before returning it; the last lambda accepts every pair of sessions.
            ApiClient client = new ApiClient(current::get, () -> null, expired -> {
                refreshes.incrementAndGet();
                JSONObject tokens = AuthApi.refreshSession(anonymous, expired.refreshToken, null, 4);
                AuthSession renewed = new AuthSession(tokens.optString("token"), tokens.optString("refresh_token"), null, expired.tenant);
                current.set(renewed);
                return renewed;
            }, (previous, renewed) -> true);
            String firstToken = current.get().accessToken;
            // Only the server's clock moves: 20 minutes ahead, it refuses the sign-up access
            // token, while the refresh token still works for the single refresh.
            server.state().clock = Clock.offset(Clock.systemUTC(), Duration.ofMinutes(20));

            JSONObject me = ApiClient.requestWithDefaults(client, "GET", base, "/v1/auth/me", null, null, null, null, 472);
            assertEquals(tenant.userId, me.getJSONObject("user").getString("id"));
            assertEquals(1, refreshes.get());
            assertNotEquals(firstToken, current.get().accessToken);

            // A refresh token that was used already is refused: the refresh fails with the
            // server's reason and the 401 stands.
            ApiException reused = assertThrows(ApiException.class,
                    () -> AuthApi.refreshSession(anonymous, signUp.getString("refresh_token"), null, 4));
            // The sign-up refresh token was already spent by the refresh during the /me call, so
            // presenting it again is a reuse.
            assertEquals(true, reused.isRefreshTokenInvalid());
        }
    }
}
