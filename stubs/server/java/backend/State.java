// Part of the local replacement of the backend server (a stand-in, not the real service):
// its in-memory state. Every request runs while holding this object's lock; code outside the
// server that reads or changes the state holds it too (synchronized (state) { ... }).
package backend;

import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public final class State {
    /** The server's clock; a test may swap it (for example for Clock.offset) to move time on. */
    public Clock clock = Clock.systemUTC();
    /** How long an access token lasts. */
    public Duration accessTokenLifetime = Duration.ofMinutes(15);
    /** How long an unused refresh token lasts. */
    public Duration refreshTokenLifetime = Duration.ofDays(30);

    /** Accounts by user id. */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Tenants by id. */
    public final Map<String, Tenant> tenants = new LinkedHashMap<>();
    /** Sign-in sessions by auth_session_id. */
    public final Map<String, AuthSession> sessions = new LinkedHashMap<>();
    /** Refresh tokens by their text. */
    public final Map<String, RefreshToken> refreshTokens = new HashMap<>();
    /** 2xx answers of POSTs that carried an Idempotency-Key, by method, path and key. */
    final Map<String, Router.Reply> idempotentReplies = new HashMap<>();

    final SecureRandom random = new SecureRandom();
    final Tokens tokens = new Tokens(random);

    public static final class Account {
        public final String id;
        public final String tenantId;
        public final String email;
        public final Instant createdAt;
        public String passwordHash;
        public boolean emailVerified;
        public String name;
        public String nameMode;
        public String nickname;
        public String locale;
        public String acceptedTermsVersion;
        public String registrationSource;
        public String role = "member";

        Account(String id, String tenantId, String email, Instant createdAt) {
            this.id = id;
            this.tenantId = tenantId;
            this.email = email;
            this.createdAt = createdAt;
        }
    }

    public record Tenant(String id, String type, String ownerUserId, Instant createdAt) {
    }

    public static final class AuthSession {
        public final String id;
        public final String userId;
        public final String tenantId;
        public final String signInMethod;
        public final String platform;
        public final String deviceId;
        public final Instant createdAt;
        public Instant revokedAt;

        AuthSession(String id, String userId, String tenantId, String signInMethod, String platform, String deviceId, Instant createdAt) {
            this.id = id;
            this.userId = userId;
            this.tenantId = tenantId;
            this.signInMethod = signInMethod;
            this.platform = platform;
            this.deviceId = deviceId;
            this.createdAt = createdAt;
        }
    }

    public static final class RefreshToken {
        public final String sessionId;
        public final Instant issuedAt;
        public Instant usedAt;

        RefreshToken(String sessionId, Instant issuedAt) {
            this.sessionId = sessionId;
            this.issuedAt = issuedAt;
        }
    }

    /** Who sent a request: the account, tenant and session of a valid access token. */
    public record Caller(Account account, Tenant tenant, AuthSession session) {
    }

    public Instant now() {
        return clock.instant();
    }

    /** A new id such as usr_3f9a0c1d2e4b5a69. */
    public String newId(String prefix) {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        return prefix + "_" + HexFormat.of().formatHex(bytes);
    }

    /** A new unguessable token text (base64url). */
    String newSecret() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equals(email)) {
                return account;
            }
        }
        return null;
    }
}
