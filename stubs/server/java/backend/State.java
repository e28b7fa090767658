// Part of the local replacement of the backend server (a stand-in, not the real service):
// its in-memory state. Every request runs while holding this object's lock; code outside the
// server that reads or changes the state holds it too (synchronized (state) { ... }).
package backend;

import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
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
    /** One-time mailed tokens (e-mail verification, password reset) by their text. */
    public final Map<String, Challenge> challenges = new HashMap<>();
    /** Mails the service sent, oldest first (the tests' and the web pages' view of the inbox). */
    public final List<Mail> outbox = new ArrayList<>();
    /** Google and Telegram sign-in attempts by attempt_token. */
    public final Map<String, SignInAttempt> signInAttempts = new HashMap<>();
    /** Authorization codes the Telegram sign-in stand-in issued, by code. */
    public final Map<String, TelegramCode> telegramCodes = new HashMap<>();
    /** Telegram bootstrap leases by lease_id. */
    public final Map<String, BootstrapLease> bootstrapLeases = new LinkedHashMap<>();
    /** Website sign-in codes by code. */
    public final Map<String, BrowserSession> browserSessions = new HashMap<>();
    /** The OAuth client ids the service hands out in sign-in attempts. */
    public String googleClientId = "100000000001-welraliotest.apps.googleusercontent.com";
    public String telegramClientId = "1000000001";
    /** How long a mailed token and a sign-in attempt last. */
    public Duration challengeLifetime = Duration.ofHours(24);
    public Duration attemptLifetime = Duration.ofMinutes(10);

    /** 2xx answers of POSTs that carried an Idempotency-Key, by method, path, key, caller and body. */
    final Map<String, Router.Reply> idempotentReplies = new HashMap<>();
    /** Plans, subscriptions, payments and awards (BillingHandlers). */
    public final BillingHandlers.Store billing = new BillingHandlers.Store();
    /** The published Android release and its APK (UpdateHandlers). */
    public final UpdateHandlers.Store updates = new UpdateHandlers.Store();
    /** Push tokens of the registered devices (PushHandlers). */
    public final PushHandlers.Store push = new PushHandlers.Store();
    /** Registered devices and other devices' sign-in requests (DeviceHandlers). */
    public final DeviceHandlers.Store devices = new DeviceHandlers.Store();
    /** Privacy settings, custom profiles and notices (SettingsHandlers). */
    public final SettingsHandlers.Store settings = new SettingsHandlers.Store();
    /** Support bundles, route checks and path-quality results (DiagHandlers). */
    public final DiagHandlers.Store diagnostics = new DiagHandlers.Store();
    /** Manifest signing key, VPN sessions, gateway selections and credentials (VpnHandlers). */
    public final VpnHandlers.Store vpn = new VpnHandlers.Store();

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
        public String recoveryEmail;
        /** The account's preferences as last stored (PUT /v1/auth/preferences). */
        public final Map<String, Object> preferences = new LinkedHashMap<>();
        /** Linked sign-in identities: provider (google, telegram) to the provider's subject. */
        public final Map<String, String> identities = new LinkedHashMap<>();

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

    /** A mailed one-time token: kind is email_verification or password_reset. */
    public static final class Challenge {
        public final String kind;
        public final String userId;
        public final String email;
        public final Instant expiresAt;
        public Instant usedAt;

        Challenge(String kind, String userId, String email, Instant expiresAt) {
            this.kind = kind;
            this.userId = userId;
            this.email = email;
            this.expiresAt = expiresAt;
        }
    }

    public record Mail(String to, String kind, String token, Instant sentAt) {
    }

    /** A Google or Telegram sign-in attempt; userId is the caller's for a link attempt. */
    public static final class SignInAttempt {
        public final String provider;
        public final String intent;
        public final String nonce;
        public final String clientId;
        public final String userId;
        public final Instant expiresAt;
        public Instant usedAt;

        SignInAttempt(String provider, String intent, String nonce, String clientId, String userId, Instant expiresAt) {
            this.provider = provider;
            this.intent = intent;
            this.nonce = nonce;
            this.clientId = clientId;
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    /** A code of Telegram's authorization page (the stand-in): for one client, return link, PKCE challenge and nonce. */
    public record TelegramCode(String clientId, String redirectUri, String challenge, String nonce, String subject, Instant expiresAt) {
    }

    /** A short network lease that lets an installation reach Telegram while it signs in. */
    public static final class BootstrapLease {
        public final String attemptToken;
        public final String installationId;
        public final Instant expiresAt;
        public Instant revokedAt;

        BootstrapLease(String attemptToken, String installationId, Instant expiresAt) {
            this.attemptToken = attemptToken;
            this.installationId = installationId;
            this.expiresAt = expiresAt;
        }
    }

    /** A one-time code that signs the website in as the app's account. */
    public record BrowserSession(String userId, String tenantId, String challenge, String verifierHash, Instant expiresAt) {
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

    /** The account that has this provider identity linked, or null. */
    public Account accountByIdentity(String provider, String subject) {
        for (Account account : accounts.values()) {
            if (subject.equals(account.identities.get(provider))) {
                return account;
            }
        }
        return null;
    }

    public Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (email.equals(account.email)) {
                return account;
            }
        }
        return null;
    }
}
