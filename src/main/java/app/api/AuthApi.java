/*
 * Builds JSON bodies for sign-up, sign-in, session, privacy, diagnostics and push-device
 * endpoints, then sends each one through ApiClient.requestWithDefaults using this instance's
 * client and base URL. Most operations are static helpers that take the AuthApi as their first
 * argument; four are instance methods. Most calls build a fresh CorrelationContext, while signUp
 * takes one from its caller and requestWebSignIn passes none. Only logout and unregisterPushToken
 * hand a session to the request, and several helpers route every throwable through rethrow so
 * checked JSON errors leave unwrapped. requestWebSignIn is the only method that validates the
 * response before returning it.
 */
package app.api;

import app.android.control.AuthSession;
import app.android.control.CorrelationContext;

import app.welralio.ui.LayoutHelper;
import app.welralio.ui.WebSessionLinkParser;

import app.util.CommonUtils;

import util.AndroidUpdateUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.text.StringsKt;

/**
 * Holds the HTTP client and base URL that every request below is sent with; both are fixed at
 * construction.
 */
public final class AuthApi {
    public final ApiClient client;

    public final String baseUrl;

    /**
     * Every variant value runs the same steps: apiClient must be non-null, while baseUrl is stored
     * as given without a check.
     */
    public AuthApi(ApiClient apiClient, String baseUrl, int variant) {
        switch (variant) {
            case 1:
                Intrinsics.checkNotNullParameter(apiClient, "http");
                this.client = apiClient;
                this.baseUrl = baseUrl;
                break;
            case 2:
                Intrinsics.checkNotNullParameter(apiClient, "http");
                this.client = apiClient;
                this.baseUrl = baseUrl;
                break;
            default:
                Intrinsics.checkNotNullParameter(apiClient, "http");
                this.client = apiClient;
                this.baseUrl = baseUrl;
                break;
        }
    }

    /** POSTs body under the current session (path-quality run admission). */
    public final JSONObject postJson(String path, JSONObject body) throws java.io.IOException {
        // Sends body to path with a fresh CorrelationContext and returns the JSONObject from
        // requestWithDefaults without inspecting it.
        return ApiClient.requestWithDefaults(this.client, "POST", this.baseUrl, path, body, new CorrelationContext(7, null, null), null, null, 448);
    }
    /**
     * The token is the only body field and the response is discarded, so callers see failure only
     * as a thrown exception.
     */
    public static void completeEmailVerification(AuthApi authApi, String token) {
        CorrelationContext correlationContext = new CorrelationContext(7, (String) null, (String) null);
        // getClass() dereferences authApi, so a null instance fails with NullPointerException
        // before any body is built; the other static helpers open the same way.
        authApi.getClass();
        ApiClient.requestWithDefaults(authApi.client, "POST", authApi.baseUrl, "/v1/auth/email/verification/complete", LayoutHelper.jsonOf("token", token), correlationContext, null, null, 480);
    }

    /**
     * Returns the server's reply untouched; reading whether the email is free is left to the
     * caller.
     */
    public static JSONObject checkEmailAvailability(AuthApi authApi, String email) {
        CorrelationContext correlationContext = new CorrelationContext(7, (String) null, (String) null);
        authApi.getClass();
        return ApiClient.requestWithDefaults(authApi.client, "POST", authApi.baseUrl, "/v1/auth/email/availability", LayoutHelper.jsonOf("email", email), correlationContext, null, null, 480);
    }

    /**
     * Only password is null-checked; email goes into the body as given. A catch-all hands any
     * throwable, including a checked JSONException from put, to rethrow so it leaves unchanged.
     */
    public static JSONObject login(AuthApi authApi, String email, String password) {
        JSONObject response;
        try {
            CorrelationContext correlationContext = new CorrelationContext(7, (String) null, (String) null);
            authApi.getClass();
            Intrinsics.checkNotNullParameter(password, "password");
            JSONObject body = new JSONObject();
            JSONObject bodyWithEmail = body.put("email", email);
            JSONObject bodyWithPassword = bodyWithEmail.put("password", password);
            ApiClient apiClient = authApi.client;
            String baseUrl = authApi.baseUrl;
            response = ApiClient.requestWithDefaults(apiClient, "POST", baseUrl, "/v1/auth/login", bodyWithPassword, correlationContext, null, null, 480);
        }
        catch (Throwable th) {
            throw rethrow(th);
        }
        return response;
    }

    /**
     * Posts the session's refresh token to logout-current with the session itself passed to the
     * request, and ignores the reply.
     */
    public static void logout(AuthApi authApi, AuthSession authSession) {
        JSONObject body;
        try {
            CorrelationContext correlationContext = new CorrelationContext(7, (String) null, (String) null);
            authApi.getClass();
            Intrinsics.checkNotNullParameter(authSession, "session");
            JSONObject emptyBody = new JSONObject();
            Object refreshToken = authSession.refreshToken;
            // JSONObject.put with a null value removes the key, so a missing refresh token is
            // replaced with JSONObject.NULL to send an explicit JSON null instead of omitting the
            // field.
            if (refreshToken == null) {
                refreshToken = JSONObject.NULL;
            }
            body = emptyBody.put("refresh_token", refreshToken);
            ApiClient apiClient = authApi.client;
            String baseUrl = authApi.baseUrl;
            ApiClient.requestWithDefaults(apiClient, "POST", baseUrl, "/v1/auth/logout-current", body, correlationContext, authSession, null, 416);
        }
        catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Sends a GET with no body and no session argument; the reply is returned as is.
     */
    public static JSONObject fetchPrivacySettings(AuthApi authApi) {
        CorrelationContext correlationContext = new CorrelationContext(7, (String) null, (String) null);
        authApi.getClass();
        return ApiClient.requestWithDefaults(authApi.client, "GET", authApi.baseUrl, "/v1/privacy/me/settings", null, correlationContext, null, null, 456);
    }

    /**
     * Only bit 4 of flags is read: when set, correlationSuffix is treated as null whatever was
     * passed.
     */
    public static JSONObject refreshSession(AuthApi authApi, String refreshToken, String correlationSuffix, int flags) {
        JSONObject response;
        try {
            CorrelationContext correlationContext = new CorrelationContext(7, (String) null, (String) null);
            if ((flags & 4) != 0) {
                correlationSuffix = null;
            }
            authApi.getClass();
            Intrinsics.checkNotNullParameter(refreshToken, "refreshToken");
            JSONObject body = new JSONObject().put("refresh_token", refreshToken);
            // A suffix tags the request's correlation context, e.g. suffix a1 gives rfr_a1;
            // without one the fresh default context is sent.
            if (correlationSuffix != null) {
                correlationContext = CorrelationContext.copyWith(correlationContext, null, "rfr_".concat(correlationSuffix), 3);
            }
            ApiClient apiClient = authApi.client;
            String baseUrl = authApi.baseUrl;
            response = ApiClient.requestWithDefaults(apiClient, "POST", baseUrl, "/v1/auth/refresh", body, correlationContext, null, null, 224);
        }
        catch (Throwable th) {
            throw rethrow(th);
        }
        return response;
    }

    /**
     * Unlike the other static helpers, this one uses the caller's CorrelationContext as given and
     * declares JSONException instead of going through rethrow; email is not null-checked.
     */
    public static JSONObject signUp(AuthApi authApi, String email, String password, String name, String preferredLocale, String nickname, CorrelationContext correlationContext) throws JSONException {
        authApi.getClass();
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(nickname, "nickname");
        String termsVersion = "2026-07-23";
        JSONObject bodyWithEmail = new JSONObject().put("email", email);
        JSONObject bodyWithPassword = bodyWithEmail.put("password", password);
        JSONObject body = bodyWithPassword.put("name", name);
        // The terms version and the locale are each sent only when StringsKt.isBlank returns false for
        // them; otherwise the key is left out.
        if (StringsKt.isBlank(termsVersion)) {
            termsVersion = null;
        }
        if (termsVersion != null) {
            body.put("accepted_terms_version", termsVersion);
        }
        // A null preferredLocale skips the blank test and leaves preferred_locale out as well.
        String locale = preferredLocale;
        if (locale != null) {
            if (StringsKt.isBlank(preferredLocale)) {
                locale = null;
            }
            if (locale != null) {
                body.put("preferred_locale", locale);
            }
        }
        // The fixed fields are added after the optional ones; nickname was checked non-null above,
        // so put always stores it.
        JSONObject bodyWithNameMode = body.put("name_mode", "nickname");
        JSONObject bodyWithNickname = bodyWithNameMode.put("nickname", nickname);
        JSONObject bodyWithSource = bodyWithNickname.put("registration_source", "android");
        ApiClient apiClient = authApi.client;
        String baseUrl = authApi.baseUrl;
        return ApiClient.requestWithDefaults(apiClient, "POST", baseUrl, "/v1/auth/signup", bodyWithSource, correlationContext, null, null, 480);
    }

    /**
     * tenantId is passed through AndroidUpdateUtils.encodeUriComponent before it is spliced
     * between the fixed path pieces; only localReportId is null-checked.
     */
    public static JSONObject createSupportBundle(AuthApi authApi, String tenantId, JSONObject bundle, String localReportId) {
        CorrelationContext correlationContext = new CorrelationContext(7, (String) null, (String) null);
        authApi.getClass();
        Intrinsics.checkNotNullParameter(localReportId, "localReportID");
        String path = CommonUtils.concatThree("/v1/tenants/", AndroidUpdateUtils.encodeUriComponent(tenantId), "/diagnostics/support-bundles");
        // The correlation context is tagged with the local report id, e.g. r9 gives
        // support_bundle_r9, and the caller's bundle object is sent as the body unchanged.
        CorrelationContext bundleContext = CorrelationContext.copyWith(correlationContext, null, "support_bundle_".concat(localReportId), 3);
        ApiClient apiClient = authApi.client;
        String baseUrl = authApi.baseUrl;
        return ApiClient.requestWithDefaults(apiClient, "POST", baseUrl, path, bundle, bundleContext, null, null, 448);
    }

    public static JSONObject bootstrapTelegram(AuthApi authApi, String attemptToken, String installationId, String failedLeaseId) {
        JSONObject response;
        try {
            CorrelationContext correlationContext = new CorrelationContext(7, (String) null, (String) null);
            authApi.getClass();
            // installationId must be non-null; attemptToken is put without a check.
            Intrinsics.checkNotNullParameter(installationId, "installationID");
            JSONObject emptyBody = new JSONObject();
            JSONObject body = emptyBody.put("attempt_token", attemptToken).put("installation_id", installationId);
            // failed_lease_id is added only when a lease id is given, so with none the body holds
            // at most attempt_token and installation_id.
            if (failedLeaseId != null) {
                body.put("failed_lease_id", failedLeaseId);
            }
            ApiClient apiClient = authApi.client;
            String baseUrl = authApi.baseUrl;
            response = ApiClient.requestWithDefaults(apiClient, "POST", baseUrl, "/v1/auth/telegram/bootstrap", body, correlationContext, null, null, 480);
        }
        catch (Throwable th) {
            throw rethrow(th);
        }
        return response;
    }

    /**
     * attemptToken and preferredLocale must be non-null, while idToken is put as given; the terms
     * version and registration source are fixed values.
     */
    public static JSONObject completeTelegram(AuthApi authApi, String attemptToken, String idToken, String preferredLocale) throws JSONException {
        CorrelationContext correlationContext = new CorrelationContext(7, (String) null, (String) null);
        authApi.getClass();
        Intrinsics.checkNotNullParameter(attemptToken, "attemptToken");
        Intrinsics.checkNotNullParameter(preferredLocale, "preferredLocale");
        JSONObject bodyWithAttempt = new JSONObject().put("attempt_token", attemptToken);
        JSONObject bodyWithIdToken = bodyWithAttempt.put("id_token", idToken);
        JSONObject bodyWithTerms = bodyWithIdToken.put("accepted_terms_version", "2026-07-23");
        JSONObject bodyWithLocale = bodyWithTerms.put("preferred_locale", preferredLocale);
        JSONObject body = bodyWithLocale.put("registration_source", "android_telegram");
        ApiClient apiClient = authApi.client;
        String baseUrl = authApi.baseUrl;
        return ApiClient.requestWithDefaults(apiClient, "POST", baseUrl, "/v1/auth/telegram/complete", body, correlationContext, null, null, 480);
    }

    public static JSONObject startTelegram(AuthApi authApi, String intent) {
        CorrelationContext correlationContext = new CorrelationContext(7, (String) null, (String) null);
        authApi.getClass();
        // The body pairs the caller's intent with a fixed client_platform of android.
        JSONObject body = LayoutHelper.jsonOfPair("intent", intent, "client_platform", "android");
        ApiClient apiClient = authApi.client;
        String baseUrl = authApi.baseUrl;
        return ApiClient.requestWithDefaults(apiClient, "POST", baseUrl, "/v1/auth/telegram/start", body, correlationContext, null, null, 480);
    }

    /** startTelegram under the name its callers use. */
    public static JSONObject startTelegramAttempt(AuthApi authApi, String intent) {
        return startTelegram(authApi, intent);
    }

    /**
     * Builds the completeTelegram body without the accepted terms version, uses its own
     * registration source, posts to a path outside /v1 and discards the reply.
     */
    public static void linkTelegram(AuthApi authApi, String attemptToken, String idToken, String preferredLocale) throws JSONException {
        CorrelationContext correlationContext = new CorrelationContext(7, (String) null, (String) null);
        authApi.getClass();
        Intrinsics.checkNotNullParameter(attemptToken, "attemptToken");
        Intrinsics.checkNotNullParameter(preferredLocale, "preferredLocale");
        JSONObject bodyWithAttempt = new JSONObject().put("attempt_token", attemptToken);
        JSONObject bodyWithIdToken = bodyWithAttempt.put("id_token", idToken);
        JSONObject bodyWithLocale = bodyWithIdToken.put("preferred_locale", preferredLocale);
        JSONObject body = bodyWithLocale.put("registration_source", "android_telegram_link");
        ApiClient apiClient = authApi.client;
        String baseUrl = authApi.baseUrl;
        ApiClient.requestWithDefaults(apiClient, "POST", baseUrl, "/account/identities/telegram/link", body, correlationContext, null, null, 480);
    }

    public static void unregisterPushToken(AuthApi authApi, String deviceId, AuthSession authSession, int flags) {
        // Only bit 2 of flags is read: when set, the passed session is dropped and the request
        // goes without one.
        AuthSession session = (flags & 2) != 0 ? null : authSession;
        CorrelationContext correlationContext = new CorrelationContext(7, (String) null, (String) null);
        authApi.getClass();
        Intrinsics.checkNotNullParameter(deviceId, "deviceID");
        String path = CommonUtils.concatThree("/v1/notifications/devices/", AndroidUpdateUtils.encodeUriComponent(deviceId), "/push-token");
        ApiClient apiClient = authApi.client;
        String baseUrl = authApi.baseUrl;
        // Sends a DELETE with no body; deviceId appears both encoded in the path and as
        // requestWithDefaults' extra argument.
        ApiClient.requestWithDefaults(apiClient, "DELETE", baseUrl, path, null, correlationContext, session, deviceId, 264);
    }

    /** The website sign-in's code for the challenge of its callback link (requestWebSignIn). */
    public String exchange(String challenge, String nativeVerifier) {
        return requestWebSignIn(challenge, nativeVerifier);
    }

    /**
     * Posts the challenge and native verifier with no correlation context or session, and returns
     * the code only when both checks below pass; any other reply throws IllegalArgumentException.
     */
    public String requestWebSignIn(String challenge, String nativeVerifier) {
        JSONObject body = LayoutHelper.jsonOfPair("challenge", challenge, "native_verifier", nativeVerifier);
        ApiClient apiClient = this.client;
        String baseUrl = this.baseUrl;
        JSONObject response = ApiClient.requestWithDefaults(apiClient, "POST", baseUrl, "/v1/auth/browser-session", body, (CorrelationContext) null, (AuthSession) null, (String) null, 496);
        Object codeValue = response.opt("code");
        // opt gives null for a missing key, so a missing or non-string code becomes null and goes
        // straight to the throw.
        String code = codeValue instanceof String ? (String) codeValue : null;
        Object expiresValue = response.opt("expires_in_seconds");
        if (code != null) {
            Regex regex = WebSessionLinkParser.attemptPattern;
            // matches() needs the whole code to fit: wsc_ then 32 to 128 letters, digits,
            // underscores or hyphens, so wsc_ followed by 20 such characters is rejected. The
            // pattern is compiled on every call.
            Pattern pattern = Pattern.compile("wsc_[A-Za-z0-9_-]{32,128}");
            Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
            if (pattern.matcher(code).matches() && (expiresValue instanceof Number)) {
                Number number = (Number) expiresValue;
                double doubleValue = number.doubleValue();
                // expires_in_seconds must be a whole number from 1 to 120: 60 passes, 60.5 fails
                // because its int value 60 differs, 0 and 121 fail the range, and the string "60"
                // fails the Number test.
                if (1.0d <= doubleValue && doubleValue <= 120.0d && number.doubleValue() == number.intValue()) {
                    return code;
                }
            }
        }
        throw new IllegalArgumentException("Invalid website sign-in response");
    }

    /**
     * Instance form of a sign-in completion: only locale is null-checked, and the body carries the
     * same fixed terms version as completeTelegram without a registration source.
     */
    public JSONObject completeGoogleSignIn(String attemptToken, String idToken, String locale) throws JSONException {
        Intrinsics.checkNotNullParameter(locale, "locale");
        JSONObject bodyWithAttempt = new JSONObject().put("attempt_token", attemptToken);
        JSONObject bodyWithIdToken = bodyWithAttempt.put("id_token", idToken);
        JSONObject bodyWithTerms = bodyWithIdToken.put("accepted_terms_version", "2026-07-23");
        JSONObject body = bodyWithTerms.put("preferred_locale", locale);
        CorrelationContext correlationContext = new CorrelationContext(7, (String) null, (String) null);
        ApiClient apiClient = this.client;
        String baseUrl = this.baseUrl;
        return ApiClient.requestWithDefaults(apiClient, "POST", baseUrl, "/v1/auth/google/complete", body, correlationContext, null, null, 480);
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrow(th) and never
        // produces a value.
        throw (T) thrown;
    }
}
