// Part of the local replacement of the backend server (a stand-in, not the real service):
// the /v1/auth endpoints for e-mail accounts: availability, sign-up, login, refresh (rotating
// refresh tokens), logout of the current session, and the signed-in account.
package backend;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

final class AuthHandlers {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final int MIN_PASSWORD_LENGTH = 8;
    private static final int HASH_ROUNDS = 10_000;

    void register(Router router) {
        router.add("POST", "/v1/auth/email/availability", this::availability);
        router.add("POST", "/v1/auth/signup", this::signUp);
        router.add("POST", "/v1/auth/login", this::login);
        router.add("POST", "/v1/auth/refresh", this::refresh);
        router.add("POST", "/v1/auth/logout-current", this::logoutCurrent);
        router.add("GET", "/v1/auth/me", this::me);
    }

    private Object availability(Request request) {
        String email = email(request);
        return Json.obj("available", request.state.accountByEmail(email) == null);
    }

    private Object signUp(Request request) {
        State state = request.state;
        String email = email(request);
        String password = password(request);
        if (password.length() < MIN_PASSWORD_LENGTH) {
            throw ApiError.badRequest("password_too_short");
        }
        String terms = request.text("accepted_terms_version");
        if (terms == null) {
            throw ApiError.badRequest("terms_not_accepted");
        }
        String nameMode = request.text("name_mode");
        String name = request.text("name");
        String nickname = request.text("nickname");
        if ("nickname".equals(nameMode) ? nickname == null : name == null) {
            throw ApiError.badRequest("name_required");
        }
        if (state.accountByEmail(email) != null) {
            throw new ApiError(409, "AUTH_EMAIL_ALREADY_REGISTERED", "email_already_registered");
        }
        Instant now = state.now();
        String userId = state.newId("usr");
        State.Tenant tenant = new State.Tenant(state.newId("ten"), "personal", userId, now);
        State.Account account = new State.Account(userId, tenant.id(), email, now);
        account.passwordHash = hash(password, state);
        account.name = name;
        account.nameMode = nameMode;
        account.nickname = nickname;
        account.locale = request.text("preferred_locale");
        account.acceptedTermsVersion = terms;
        account.registrationSource = request.text("registration_source");
        state.tenants.put(tenant.id(), tenant);
        state.accounts.put(account.id, account);
        Map<String, Object> body = startSession(request, account, "password");
        body.put("account_created", true);
        return new Router.Reply(201, body);
    }

    private Object login(Request request) {
        State.Account account = request.state.accountByEmail(email(request));
        String password = password(request);
        if (account == null || account.passwordHash == null || !matches(password, account.passwordHash)) {
            throw new ApiError(401, "AUTH_INVALID_CREDENTIALS", "invalid_credentials");
        }
        Map<String, Object> body = startSession(request, account, "password");
        body.put("account_created", false);
        return body;
    }

    private Object refresh(Request request) {
        State state = request.state;
        String text = request.text("refresh_token");
        State.RefreshToken token = text == null ? null : state.refreshTokens.get(text);
        State.AuthSession session = token == null ? null : state.sessions.get(token.sessionId);
        if (session == null || session.revokedAt != null || token.usedAt != null
                || !token.issuedAt.plus(state.refreshTokenLifetime).isAfter(state.now())) {
            throw new ApiError(401, "AUTH_REFRESH_TOKEN_INVALID", "refresh_invalid");
        }
        token.usedAt = state.now();
        return tokens(state, session);
    }

    private Object logoutCurrent(Request request) {
        request.caller().session().revokedAt = request.state.now();
        return null;
    }

    private Object me(Request request) {
        State.Caller caller = request.caller();
        State.Account account = caller.account();
        return Json.obj(
                "user", Json.obj("id", account.id, "email", account.email, "email_verified", account.emailVerified,
                        "name", account.name, "nickname", account.nickname, "locale", account.locale, "role", account.role),
                "tenant", Json.obj("id", caller.tenant().id(), "type", caller.tenant().type()),
                "identity_verified", account.emailVerified || !account.identities.isEmpty(),
                "auth_session_id", caller.session().id);
    }

    /** Opens a sign-in session for the account and answers with its first tokens (its id plain hex, as the app's session ids are). */
    static Map<String, Object> startSession(Request request, State.Account account, String signInMethod) {
        State state = request.state;
        State.AuthSession session = new State.AuthSession(state.newId("as").substring(3), account.id, account.tenantId, signInMethod,
                request.header("X-Client-Platform"), request.header("X-Device-ID"), state.now());
        state.sessions.put(session.id, session);
        return tokens(state, session);
    }

    /** A new access token and a new refresh token for the session, in the shape the client reads. */
    static Map<String, Object> tokens(State state, State.AuthSession session) {
        State.Account account = state.accounts.get(session.userId);
        State.Tenant tenant = state.tenants.get(session.tenantId);
        Instant now = state.now();
        String access = state.tokens.sign(Json.obj("sub", account.id, "tenant_id", tenant.id(), "sid", session.id,
                "role", account.role, "iat", now.getEpochSecond(),
                "exp", now.plus(state.accessTokenLifetime).getEpochSecond()));
        String refresh = state.newSecret();
        state.refreshTokens.put(refresh, new State.RefreshToken(session.id, now));
        return Json.obj("token", access, "refresh_token", refresh,
                "tenant", Json.obj("id", tenant.id(), "type", tenant.type()),
                "user", Json.obj("id", account.id, "role", account.role, "email", account.email,
                        "email_verified", account.emailVerified));
    }

    static String email(Request request) {
        String email = request.text("email");
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw ApiError.badRequest("email_invalid");
        }
        return email.toLowerCase(Locale.ROOT);
    }

    static String password(Request request) {
        Object password = request.body().get("password");
        if (!(password instanceof String text) || text.isEmpty()) {
            throw ApiError.badRequest("password_required");
        }
        return text;
    }

    /** PBKDF2-SHA256 with a random salt, stored as pbkdf2$rounds$salt$hash. */
    static String hash(String password, State state) {
        byte[] salt = new byte[16];
        state.random.nextBytes(salt);
        return "pbkdf2$" + HASH_ROUNDS + "$" + Base64.getEncoder().encodeToString(salt) + "$"
                + Base64.getEncoder().encodeToString(derive(password, salt, HASH_ROUNDS));
    }

    static boolean matches(String password, String stored) {
        String[] parts = stored.split("\\$");
        byte[] expected = Base64.getDecoder().decode(parts[3]);
        byte[] actual = derive(password, Base64.getDecoder().decode(parts[2]), Integer.parseInt(parts[1]));
        return MessageDigest.isEqual(expected, actual);
    }

    private static byte[] derive(String password, byte[] salt, int rounds) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, rounds, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
