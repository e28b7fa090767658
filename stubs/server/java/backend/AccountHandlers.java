// Part of the local replacement of the backend server (a stand-in, not the real service):
// the account endpoints beyond e-mail sign-in: e-mail verification, password reset (the app asks
// for the mail; the web page the mail links to completes it), recovery e-mail, preferences,
// Google and Telegram sign-in attempts checked against the test identity provider's ID tokens,
// linked identities, the Telegram bootstrap lease, website sign-in codes and account deletion; and
// the stand-in for Telegram's OAuth service (oauth.telegram.org, not rebuilt): its OpenID
// configuration, the code its authorization page gives when the user confirms, and the token
// endpoint that trades a code and its PKCE verifier for an ID token of the test identity provider.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

public final class AccountHandlers {
    /**
     * The key of the test identity provider that stands in for Google's and Telegram's sign-in: its
     * ID tokens are HS256 JWTs under this key. The app-side stand-ins mint them with the same key.
     */
    static final byte[] TEST_IDENTITY_KEY = "welralio-test-identity-provider!".getBytes(StandardCharsets.US_ASCII);
    static final String GOOGLE_ISSUER = "https://accounts.google.com";
    static final String TELEGRAM_ISSUER = "https://oauth.telegram.org";
    private static final List<String> PREFERENCE_KEYS =
            List.of("locale", "notification_locale", "timezone", "default_gateway_region", "default_profile_key");
    /** Hosts a Telegram bootstrap lease lets through. */
    private static final List<String> TELEGRAM_DOMAINS = List.of("oauth.telegram.org", "telegram.org", "t.me", "telegram-login.example");
    /** Telegram's published networks that a bootstrap lease lets through. */
    private static final List<String> TELEGRAM_CIDRS = List.of("149.154.160.0/20", "91.108.4.0/22", "91.108.56.0/22");

    private final Tokens identityTokens = new Tokens(TEST_IDENTITY_KEY);

    void register(Router router) {
        router.add("POST", "/v1/auth/email/verification/request", this::verificationRequest);
        router.add("POST", "/v1/auth/email/verification/complete", this::verificationComplete);
        router.add("POST", "/v1/auth/password-reset/request", this::passwordResetRequest);
        router.add("POST", "/v1/auth/password-reset/complete", this::passwordResetComplete);
        router.add("POST", "/account/recovery-email", this::recoveryEmail);
        router.add("GET", "/v1/auth/preferences", this::preferences);
        router.add("PUT", "/v1/auth/preferences", this::putPreferences);
        router.add("POST", "/v1/auth/google/start", request -> startAttempt(request, "google", "sign_in"));
        router.add("POST", "/v1/auth/google/complete", this::googleComplete);
        router.add("POST", "/v1/auth/telegram/start", request -> startAttempt(request, "telegram", request.text("intent")));
        router.add("POST", "/v1/auth/telegram/complete", this::telegramComplete);
        router.add("POST", "/account/identities/telegram/link", this::telegramLink);
        router.add("POST", "/v1/auth/telegram/bootstrap", this::bootstrap);
        router.add("POST", "/v1/auth/telegram/bootstrap/revoke", this::bootstrapRevoke);
        router.add("GET", "/account/identities", this::identities);
        router.add("DELETE", "/account/identities/{provider}", this::unlink);
        router.add("DELETE", "/account", this::deleteAccount);
        router.add("POST", "/v1/auth/browser-session", this::browserSession);
        router.add("GET", "/.well-known/openid-configuration", request -> Json.obj("issuer", TELEGRAM_ISSUER,
                "authorization_endpoint", TELEGRAM_ISSUER + "/auth", "token_endpoint", TELEGRAM_ISSUER + "/token"));
        router.add("POST", "/token", this::telegramToken);
    }

    /** The Telegram user who confirms on the stand-in's authorization page. */
    public static final String TELEGRAM_TEST_SUBJECT = "700000001";

    /**
     * Telegram's authorization page, once the user confirmed: a one-time code for the client, its
     * return link, the PKCE challenge (S256) and the nonce of the authorization link.
     */
    public static String telegramAuthorize(State state, String clientId, String redirectUri, String challenge, String nonce) {
        if (!state.telegramClientId.equals(clientId) || redirectUri == null || challenge == null || nonce == null) {
            throw ApiError.badRequest("invalid_request");
        }
        String code = "tgc_" + state.newSecret();
        state.telegramCodes.put(code, new State.TelegramCode(clientId, redirectUri, challenge, nonce, TELEGRAM_TEST_SUBJECT,
                state.now().plus(state.attemptLifetime)));
        return code;
    }

    /** The token endpoint (a form): the code, once, with the same client and return link and the verifier of its challenge. */
    private Object telegramToken(Request request) {
        State state = request.state;
        String text = request.text("code");
        State.TelegramCode code = text == null ? null : state.telegramCodes.remove(text);
        String verifier = request.text("code_verifier");
        if (!"authorization_code".equals(request.text("grant_type")) || code == null || !code.expiresAt().isAfter(state.now())
                || !code.clientId().equals(request.text("client_id")) || !code.redirectUri().equals(request.text("redirect_uri"))
                || verifier == null || !code.challenge().equals(s256(verifier))) {
            throw new ApiError(400, "invalid_grant", "invalid_grant");
        }
        long now = state.now().getEpochSecond();
        return Json.obj("token_type", "Bearer", "id_token", identityTokens.sign(Json.obj("iss", TELEGRAM_ISSUER,
                "aud", code.clientId(), "sub", code.subject(), "id", Long.parseLong(code.subject()), "name", "Telegram Tester",
                "preferred_username", "tg_tester", "nonce", code.nonce(), "iat", now, "exp", now + 600)));
    }

    private static String s256(String verifier) {
        try {
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Mails a verification link to an unverified account's address. The test service also hands the
     * token back as challenge_token, so the app can confirm without the mail.
     */
    private Object verificationRequest(Request request) {
        State state = request.state;
        State.Account account = state.accountByEmail(AuthHandlers.email(request));
        if (account == null || account.emailVerified) {
            return Json.obj("challenge_token", null);
        }
        return Json.obj("challenge_token", mail(state, account, "email_verification"));
    }

    private Object verificationComplete(Request request) {
        State state = request.state;
        State.Challenge challenge = challenge(state, request.text("token"), "email_verification");
        State.Account account = state.accounts.get(challenge.userId);
        if (!challenge.email.equals(account.email)) {
            throw new ApiError(410, "AUTH_VERIFICATION_TOKEN_INVALID", "verification_token_invalid");
        }
        challenge.usedAt = state.now();
        account.emailVerified = true;
        return null;
    }

    /** Mails a reset link when the address has an account; answers the same either way. */
    private Object passwordResetRequest(Request request) {
        State state = request.state;
        State.Account account = state.accountByEmail(AuthHandlers.email(request));
        if (account != null) {
            mail(state, account, "password_reset");
        }
        return new Router.Reply(202, Json.obj());
    }

    /** The reset page's step: sets the new password and ends every sign-in session of the account. */
    private Object passwordResetComplete(Request request) {
        State state = request.state;
        State.Challenge challenge = challenge(state, request.text("token"), "password_reset");
        String password = AuthHandlers.password(request);
        if (password.length() < AuthHandlers.MIN_PASSWORD_LENGTH) {
            throw ApiError.badRequest("password_too_short");
        }
        State.Account account = state.accounts.get(challenge.userId);
        challenge.usedAt = state.now();
        account.passwordHash = AuthHandlers.hash(password, state);
        // The reset link proves the mailbox, as a verification link does.
        account.emailVerified = true;
        for (State.AuthSession session : state.sessions.values()) {
            if (session.userId.equals(account.id) && session.revokedAt == null) {
                session.revokedAt = state.now();
            }
        }
        return null;
    }

    private Object recoveryEmail(Request request) {
        State.Account account = request.caller().account();
        account.recoveryEmail = AuthHandlers.email(request);
        return null;
    }

    private Object preferences(Request request) {
        State.Account account = request.caller().account();
        Map<String, Object> body = Json.obj();
        for (String key : PREFERENCE_KEYS) {
            body.put(key, account.preferences.containsKey(key) ? account.preferences.get(key)
                    : key.equals("locale") ? account.locale : null);
        }
        return body;
    }

    private Object putPreferences(Request request) {
        State.Account account = request.caller().account();
        Map<String, Object> sent = request.body();
        for (String key : PREFERENCE_KEYS) {
            Object value = sent.get(key);
            if (value != null && !(value instanceof String)) {
                throw ApiError.badRequest(key + "_not_string");
            }
            if (sent.containsKey(key)) {
                account.preferences.put(key, value);
            }
        }
        if (account.preferences.get("locale") instanceof String locale) {
            account.locale = locale;
        }
        return preferences(request);
    }

    /** A Google or Telegram sign-in (or link) attempt: a token, a nonce the ID token must carry, the client id. */
    private Object startAttempt(Request request, String provider, String intent) {
        State state = request.state;
        if (intent == null) {
            throw ApiError.badRequest("intent_required");
        }
        String userId = null;
        if (intent.equals("link")) {
            userId = request.caller().account().id;
        }
        String attemptToken = provider + "_attempt_" + state.newSecret();
        String nonce = provider + "_nonce_" + state.newSecret();
        String clientId = provider.equals("google") ? state.googleClientId : state.telegramClientId;
        Instant expiresAt = state.now().plus(state.attemptLifetime);
        state.signInAttempts.put(attemptToken, new State.SignInAttempt(provider, intent, nonce, clientId, userId, expiresAt));
        return Json.obj("attempt_token", attemptToken, "nonce", nonce, "client_id", clientId,
                "expires_at", expiresAt.toString(), "intent", intent);
    }

    private Object googleComplete(Request request) {
        return signIn(request, "google", GOOGLE_ISSUER);
    }

    private Object telegramComplete(Request request) {
        return signIn(request, "telegram", TELEGRAM_ISSUER);
    }

    /**
     * Signs in the account the ID token's identity is linked to; else links it to the account of
     * the same verified e-mail address; else creates an account for it.
     */
    private Object signIn(Request request, String provider, String issuer) {
        State state = request.state;
        State.SignInAttempt attempt = attempt(state, request.text("attempt_token"), provider);
        if (attempt.userId != null) {
            throw ApiError.badRequest("attempt_is_for_link");
        }
        Map<String, Object> claims = identityClaims(state, request.text("id_token"), issuer, attempt);
        attempt.usedAt = state.now();
        String subject = (String) claims.get("sub");
        String email = claims.get("email") instanceof String text ? text.toLowerCase(java.util.Locale.ROOT) : null;
        boolean emailVerified = Boolean.TRUE.equals(claims.get("email_verified"));
        State.Account account = state.accountByIdentity(provider, subject);
        if (account == null && email != null && emailVerified) {
            account = state.accountByEmail(email);
        }
        boolean created = account == null;
        if (created) {
            String terms = request.text("accepted_terms_version");
            if (terms == null) {
                throw ApiError.badRequest("terms_not_accepted");
            }
            Instant now = state.now();
            String userId = state.newId("usr");
            State.Tenant tenant = new State.Tenant(state.newId("ten"), "personal", userId, now);
            account = new State.Account(userId, tenant.id(), email != null && state.accountByEmail(email) == null ? email : null, now);
            account.emailVerified = account.email != null && emailVerified;
            account.name = claims.get("name") instanceof String name ? name : null;
            account.nickname = claims.get("preferred_username") instanceof String nickname ? nickname : null;
            account.locale = request.text("preferred_locale");
            account.acceptedTermsVersion = terms;
            account.registrationSource = request.text("registration_source");
            state.tenants.put(tenant.id(), tenant);
            state.accounts.put(account.id, account);
        }
        account.identities.put(provider, subject);
        Map<String, Object> body = AuthHandlers.startSession(request, account, provider);
        body.put("account_created", created);
        body.put("provider", provider);
        return created ? new Router.Reply(201, body) : body;
    }

    private Object telegramLink(Request request) {
        State state = request.state;
        State.Caller caller = request.caller();
        State.SignInAttempt attempt = attempt(state, request.text("attempt_token"), "telegram");
        if (!caller.account().id.equals(attempt.userId)) {
            throw new ApiError(403, "AUTH_ATTEMPT_NOT_OWNED", "attempt_not_owned");
        }
        Map<String, Object> claims = identityClaims(state, request.text("id_token"), TELEGRAM_ISSUER, attempt);
        String subject = (String) claims.get("sub");
        State.Account holder = state.accountByIdentity("telegram", subject);
        if (holder != null && holder != caller.account()) {
            throw new ApiError(409, "IDENTITY_ALREADY_LINKED", "identity_already_linked");
        }
        attempt.usedAt = state.now();
        caller.account().identities.put("telegram", subject);
        return null;
    }

    /** A lease that lets the installation reach Telegram for as long as the attempt lasts. */
    private Object bootstrap(Request request) {
        State state = request.state;
        String attemptToken = request.text("attempt_token");
        State.SignInAttempt attempt = attempt(state, attemptToken, "telegram");
        String installationId = request.text("installation_id");
        if (installationId == null) {
            throw ApiError.badRequest("installation_id_required");
        }
        String failed = request.text("failed_lease_id");
        State.BootstrapLease old = failed == null ? null : state.bootstrapLeases.get(failed);
        if (old != null && old.revokedAt == null) {
            old.revokedAt = state.now();
        }
        String leaseId = state.newId("tgl");
        State.BootstrapLease lease = new State.BootstrapLease(attemptToken, installationId, attempt.expiresAt);
        state.bootstrapLeases.put(leaseId, lease);
        // The lease runs over the first active gateway outside Russia, with a VLESS credential of its own.
        for (Map<String, Object> region : VpnHandlers.regionList(state)) {
            for (Map<String, Object> gateway : BillingHandlers.list(region, "gateways")) {
                if (!"active".equals(region.get("status")) || !"active".equals(gateway.get("status")) || "RU".equals(region.get("country_code"))) {
                    continue;
                }
                String credentialId = state.newId("cred");
                String userId = java.util.UUID.nameUUIDFromBytes(credentialId.getBytes(StandardCharsets.UTF_8)).toString();
                Map<String, Object> xray = Json.obj("credential_id", credentialId, "protocol", "vless", "address", gateway.get("address"),
                        "port", gateway.get("port"), "id", userId, "", userId, "email", credentialId, "transport", Json.obj("network", "raw",
                                "security", "tls", "tls", Json.obj("serverName", gateway.get("server_name"), "alpn", List.of("h2", "http/1.1"))));
                return Json.obj("lease_policy_version", 2L, "lease_id", leaseId, "ready", true, "status", "ready",
                        "expires_at", lease.expiresAt.toString(), "allowed_domains", new ArrayList<>(TELEGRAM_DOMAINS),
                        "allowed_cidrs", TELEGRAM_CIDRS, "xray", xray,
                        "gateway", Json.obj("gateway_id", gateway.get("gateway_id"), "region_id", region.get("region_id"),
                                "country_code", region.get("country_code"), "runtime_config_version", 1L));
            }
        }
        throw new ApiError(503, "AUTH_TELEGRAM_BOOTSTRAP_UNAVAILABLE", "telegram_bootstrap_unavailable");
    }

    private Object bootstrapRevoke(Request request) {
        State state = request.state;
        String attemptToken = request.text("attempt_token");
        for (State.BootstrapLease lease : state.bootstrapLeases.values()) {
            if (lease.attemptToken.equals(attemptToken) && lease.revokedAt == null) {
                lease.revokedAt = state.now();
            }
        }
        return null;
    }

    private Object identities(Request request) {
        State.Account account = request.caller().account();
        List<Object> items = new ArrayList<>();
        if (account.passwordHash != null) {
            items.add(Json.obj("provider", "email", "email", account.email, "email_verified", account.emailVerified));
        }
        for (Map.Entry<String, String> identity : account.identities.entrySet()) {
            items.add(Json.obj("provider", identity.getKey(), "subject", identity.getValue()));
        }
        return Json.obj("items", items);
    }

    /** Unlinks a provider; the last way to sign in stays. */
    private Object unlink(Request request) {
        State.Account account = request.caller().account();
        String provider = request.param("provider");
        if (!account.identities.containsKey(provider)) {
            throw new ApiError(404, "IDENTITY_NOT_FOUND", "identity_not_linked");
        }
        if (account.identities.size() == 1 && account.passwordHash == null) {
            throw new ApiError(409, "IDENTITY_LAST_SIGN_IN_METHOD", "last_sign_in_method");
        }
        account.identities.remove(provider);
        return null;
    }

    /** Removes the account, its tenant, sessions, refresh tokens, mailed tokens and codes. */
    private Object deleteAccount(Request request) {
        State state = request.state;
        State.Account account = request.caller().account();
        if (!"DELETE".equals(request.text("confirmation"))) {
            throw ApiError.badRequest("confirmation_required");
        }
        state.accounts.remove(account.id);
        state.tenants.remove(account.tenantId);
        state.sessions.values().removeIf(session -> session.userId.equals(account.id));
        state.refreshTokens.values().removeIf(token -> !state.sessions.containsKey(token.sessionId));
        state.challenges.values().removeIf(challenge -> challenge.userId.equals(account.id));
        state.browserSessions.values().removeIf(code -> code.userId().equals(account.id));
        return null;
    }

    /** A short one-time code the website exchanges (with the verifier's pair) for a session of this account. */
    private Object browserSession(Request request) {
        State state = request.state;
        State.Caller caller = request.caller();
        String challenge = request.text("challenge");
        String verifier = request.text("native_verifier");
        if (challenge == null || verifier == null) {
            throw ApiError.badRequest("challenge_required");
        }
        String code = "wsc_" + state.newSecret();
        long seconds = 60;
        state.browserSessions.put(code, new State.BrowserSession(caller.account().id, caller.tenant().id(), challenge,
                sha256(verifier), state.now().plusSeconds(seconds)));
        return Json.obj("code", code, "expires_in_seconds", seconds);
    }

    /** Makes a one-time token of the kind for the account's address and puts its mail in the outbox. */
    private static String mail(State state, State.Account account, String kind) {
        String token = state.newSecret();
        state.challenges.put(token, new State.Challenge(kind, account.id, account.email, state.now().plus(state.challengeLifetime)));
        state.outbox.add(new State.Mail(account.email, kind, token, state.now()));
        return token;
    }

    private static State.Challenge challenge(State state, String token, String kind) {
        State.Challenge challenge = token == null ? null : state.challenges.get(token);
        if (challenge == null || !challenge.kind.equals(kind) || challenge.usedAt != null
                || !challenge.expiresAt.isAfter(state.now()) || !state.accounts.containsKey(challenge.userId)) {
            throw new ApiError(410, kind.equals("password_reset") ? "AUTH_RESET_TOKEN_INVALID" : "AUTH_VERIFICATION_TOKEN_INVALID",
                    "token_invalid_or_expired");
        }
        return challenge;
    }

    private static State.SignInAttempt attempt(State state, String token, String provider) {
        State.SignInAttempt attempt = token == null ? null : state.signInAttempts.get(token);
        if (attempt == null || !attempt.provider.equals(provider) || attempt.usedAt != null
                || !attempt.expiresAt.isAfter(state.now())) {
            throw new ApiError(410, "AUTH_ATTEMPT_INVALID", "attempt_invalid_or_expired");
        }
        return attempt;
    }

    /** The claims of an ID token from the test identity provider for this attempt; 401 otherwise. */
    private Map<String, Object> identityClaims(State state, String idToken, String issuer, State.SignInAttempt attempt) {
        Map<String, Object> claims = idToken == null ? null : identityTokens.verify(idToken);
        if (claims == null || !issuer.equals(claims.get("iss")) || !attempt.clientId.equals(claims.get("aud"))
                || !attempt.nonce.equals(claims.get("nonce")) || !(claims.get("sub") instanceof String subject)
                || subject.isEmpty() || !(claims.get("exp") instanceof Long exp)
                || !Instant.ofEpochSecond(exp).isAfter(state.now())) {
            throw new ApiError(401, "AUTH_ID_TOKEN_INVALID", "id_token_invalid");
        }
        return claims;
    }

    private static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
