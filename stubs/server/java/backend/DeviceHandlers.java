// Part of the local replacement of the backend server (a stand-in, not the real service):
// registered devices (/v1/devices*), and signing another device in from this phone: the other
// device's pending request and its code or QR handle, preview, re-authentication, approve or deny,
// review status and withdrawal (/v1/auth/device-authorizations/*), and the sessions it made
// (/v1/auth/device-sessions*). POST /v1/auth/device-authorizations and .../token are the other
// device's side: they stand in for a TV or desktop client that shows the code and waits.
package backend;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DeviceHandlers {
    /** Letters and digits of a user code: no I, L, O (the app reads them as 1, 1, 0). */
    private static final String CODE_ALPHABET = "ABCDEFGHJKMNPQRSTUVWXYZ0123456789";
    /** The link a device's QR code carries; the app accepts only this form. */
    static final String QR_LINK = "https://app.service.example/device?q=";

    /** The devices part of the server's state (State.devices). */
    public static final class Store {
        /** Registered devices by device_id. */
        public final Map<String, Device> devices = new LinkedHashMap<>();
        /** Other devices' sign-in requests by request id. */
        public final Map<String, Authorization> authorizations = new LinkedHashMap<>();
        final Map<String, Review> reviews = new HashMap<>();
        final Map<String, ReauthAttempt> attempts = new HashMap<>();
        final Map<String, Proof> proofs = new HashMap<>();
        /** How many active devices a tenant may have; more wait for approval. */
        public int maxDevices = 5;
        /** How long a request waits for approval, a review token and an approval proof last. */
        public Duration requestLifetime = Duration.ofMinutes(10);
        public Duration reviewLifetime = Duration.ofMinutes(5);
        public Duration proofLifetime = Duration.ofMinutes(2);
        /** Approving needs re-authentication once the approver's sign-in is older than this. */
        public Duration reauthAfter = Duration.ofMinutes(10);
    }

    public static final class Device {
        public final String id;
        public final String tenantId;
        public final String userId;
        public final String clientDeviceId;
        public final Instant createdAt;
        public String name;
        public String platform;
        public String osVersion;
        public String appVersion;
        public String status;
        public String reason;
        public String sessionId;
        public Instant lastSeenAt;
        public Object capabilities;
        public final Map<String, Object> preferences = new LinkedHashMap<>();
        public final List<Object> permissions = new ArrayList<>();
        public Object appSnapshot;

        Device(String id, String tenantId, String userId, String clientDeviceId, Instant createdAt) {
            this.id = id;
            this.tenantId = tenantId;
            this.userId = userId;
            this.clientDeviceId = clientDeviceId;
            this.createdAt = createdAt;
        }
    }

    /** Another device's request to be signed in; status pending, approved, completed, denied or withdrawn. */
    public static final class Authorization {
        public final String id;
        public final String deviceCode;
        public final String userCode;
        public final String qrHandle;
        public final String clientLabel;
        public final String platform;
        public final String formFactor;
        public final String deviceName;
        public final Instant expiresAt;
        public String status = "pending";
        public int reviewVersion;
        public String userId;
        public String grantReceipt;
        public Instant grantExpiresAt;
        /** The sign-in session the approval made for the other device. */
        public String sessionId;
        public Instant acknowledgedAt;

        Authorization(String id, String deviceCode, String userCode, String qrHandle, String clientLabel, String platform,
                      String formFactor, String deviceName, Instant expiresAt) {
            this.id = id;
            this.deviceCode = deviceCode;
            this.userCode = userCode;
            this.qrHandle = qrHandle;
            this.clientLabel = clientLabel;
            this.platform = platform;
            this.formFactor = formFactor;
            this.deviceName = deviceName;
            this.expiresAt = expiresAt;
        }

        /** The link the other device shows as a QR code. */
        public String qrLink() {
            return QR_LINK + qrHandle;
        }
    }

    record Review(String authorizationId, int version, String userId, boolean reauthRequired, Instant expiresAt) {
    }

    record ReauthAttempt(String reviewToken, String method, String nonce, String clientId, String userId, Instant expiresAt) {
    }

    record Proof(String reviewToken, String userId, Instant expiresAt) {
    }

    void register(Router router) {
        router.add("POST", "/v1/devices/register", this::registerDevice);
        router.add("GET", "/v1/devices", this::listDevices);
        router.add("PATCH", "/v1/devices/{id}", this::renameDevice);
        router.add("DELETE", "/v1/devices/{id}", this::removeDevice);
        router.add("PUT", "/v1/devices/{id}/capabilities", this::capabilities);
        router.add("GET", "/v1/devices/{id}/preferences", request -> ownDevice(request).preferences);
        router.add("PUT", "/v1/devices/{id}/preferences", this::putPreferences);
        router.add("POST", "/v1/devices/{id}/permissions", this::permissions);
        router.add("POST", "/v1/devices/{id}/installed-app-snapshots", this::appSnapshot);
        router.add("POST", "/v1/auth/device-authorizations", this::requestSignIn);
        router.add("POST", "/v1/auth/device-authorizations/token", this::collectTokens);
        router.add("POST", "/v1/auth/device-authorizations/preview", this::preview);
        router.add("POST", "/v1/auth/device-authorizations/reauth/start", this::reauthStart);
        router.add("POST", "/v1/auth/device-authorizations/reauth/complete", this::reauthComplete);
        router.add("POST", "/v1/auth/device-authorizations/decision", this::decision);
        router.add("POST", "/v1/auth/device-authorizations/review-status", this::reviewStatus);
        router.add("GET", "/v1/auth/device-sessions", this::listSessions);
        router.add("POST", "/v1/auth/device-sessions/{id}/revoke", this::revokeSession);
    }

    // ----- registered devices -----

    private Object registerDevice(Request request) {
        State state = request.state;
        State.Caller caller = request.caller();
        String clientDeviceId = request.text("client_device_id");
        if (clientDeviceId == null) {
            throw ApiError.badRequest("client_device_id_required");
        }
        Store store = state.devices;
        Device device = null;
        for (Device d : store.devices.values()) {
            if (d.tenantId.equals(caller.tenant().id()) && d.clientDeviceId.equals(clientDeviceId)) {
                device = d;
            }
        }
        if (device == null) {
            device = new Device(state.newId("dev"), caller.tenant().id(), caller.account().id, clientDeviceId, state.now());
            boolean full = activeCount(store, caller.tenant().id()) >= store.maxDevices;
            device.status = full ? "pending_approval" : "active";
            device.reason = full ? "device_limit_reached" : null;
            store.devices.put(device.id, device);
        }
        device.platform = request.text("platform");
        device.osVersion = request.text("os_version");
        device.appVersion = request.text("app_version");
        if (device.name == null || request.text("device_name") != null && device.lastSeenAt == null) {
            device.name = request.text("device_name");
        }
        device.capabilities = request.body().get("capability");
        device.sessionId = caller.session().id;
        device.lastSeenAt = state.now();
        return Json.obj("device_id", device.id, "tenant_authorization_status", device.status,
                "authorization_reason", device.reason, "max_devices", store.maxDevices,
                "active_device_count", activeCount(store, caller.tenant().id()),
                "capabilities", device.capabilities);
    }

    private Object listDevices(Request request) {
        State.Caller caller = request.caller();
        List<Object> items = new ArrayList<>();
        for (Device device : request.state.devices.devices.values()) {
            if (device.tenantId.equals(caller.tenant().id())) {
                items.add(deviceJson(device));
            }
        }
        return Json.obj("devices", items, "max_devices", request.state.devices.maxDevices);
    }

    private Object renameDevice(Request request) {
        Device device = ownDevice(request);
        String name = request.text("device_name");
        if (name == null || name.length() > 80) {
            throw ApiError.badRequest("device_name_invalid");
        }
        device.name = name;
        return deviceJson(device);
    }

    private Object removeDevice(Request request) {
        Device device = ownDevice(request);
        Store store = request.state.devices;
        store.devices.remove(device.id);
        // A freed place goes to the oldest device that waits for one.
        for (Device waiting : store.devices.values()) {
            if (waiting.tenantId.equals(device.tenantId) && "pending_approval".equals(waiting.status)
                    && activeCount(store, device.tenantId) < store.maxDevices) {
                waiting.status = "active";
                waiting.reason = null;
            }
        }
        return null;
    }

    private Object capabilities(Request request) {
        Device device = ownDevice(request);
        device.capabilities = request.body();
        return Json.obj("device_id", device.id, "accepted", true, "capabilities", device.capabilities);
    }

    private Object putPreferences(Request request) {
        Device device = ownDevice(request);
        device.preferences.putAll(request.body());
        return device.preferences;
    }

    private Object permissions(Request request) {
        Device device = ownDevice(request);
        if (request.json() instanceof List<?> list) {
            device.permissions.addAll(list);
        } else {
            throw ApiError.badRequest("body_not_array");
        }
        return null;
    }

    private Object appSnapshot(Request request) {
        Device device = ownDevice(request);
        device.appSnapshot = request.body();
        return null;
    }

    private static Device ownDevice(Request request) {
        State.Caller caller = request.caller();
        Device device = request.state.devices.devices.get(request.param("id"));
        if (device == null || !device.tenantId.equals(caller.tenant().id())) {
            throw new ApiError(404, "DEVICE_NOT_FOUND", "device_not_found");
        }
        return device;
    }

    private static int activeCount(Store store, String tenantId) {
        int count = 0;
        for (Device device : store.devices.values()) {
            if (device.tenantId.equals(tenantId) && "active".equals(device.status)) {
                count++;
            }
        }
        return count;
    }

    private static Map<String, Object> deviceJson(Device device) {
        return Json.obj("device_id", device.id, "device_name", device.name, "platform", device.platform,
                "os_version", device.osVersion, "app_version", device.appVersion, "status", device.status,
                "tenant_authorization_status", device.status, "authorization_reason", device.reason,
                "last_seen_at", device.lastSeenAt == null ? null : device.lastSeenAt.toString(),
                "active_session_id", device.sessionId, "created_at", device.createdAt.toString());
    }

    // ----- the other device's side -----

    /** The other device asks to be signed in: it gets a code to show, as text and as a QR link. */
    private Object requestSignIn(Request request) {
        Authorization authorization = createRequest(request.state, request.text("client_label"), request.text("platform"),
                request.text("form_factor"), request.text("device_name"));
        return new Router.Reply(201, Json.obj("request_id", authorization.id, "device_code", authorization.deviceCode,
                "user_code", authorization.userCode.substring(0, 5) + "-" + authorization.userCode.substring(5),
                "qr_handle", authorization.qrHandle, "verification_uri_complete", authorization.qrLink(),
                "expires_at", authorization.expiresAt.toString(), "interval", 5));
    }

    /** A new pending request of another device; state must be locked by the caller. */
    public static Authorization createRequest(State state, String clientLabel, String platform, String formFactor, String deviceName) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            code.append(CODE_ALPHABET.charAt(state.random.nextInt(CODE_ALPHABET.length())));
        }
        Authorization authorization = new Authorization(state.newId("dar"), state.newSecret(), code.toString(),
                state.newSecret().substring(0, 32), clientLabel == null ? "vpnclient" : clientLabel,
                platform == null ? "" : platform, formFactor == null ? "" : formFactor, deviceName,
                state.now().plus(state.devices.requestLifetime));
        state.devices.authorizations.put(authorization.id, authorization);
        return authorization;
    }

    /** The other device waits for the decision; once approved it gets its session's tokens, once. */
    private Object collectTokens(Request request) {
        State state = request.state;
        String deviceCode = request.text("device_code");
        Authorization authorization = null;
        for (Authorization a : state.devices.authorizations.values()) {
            if (a.deviceCode.equals(deviceCode)) {
                authorization = a;
            }
        }
        if (authorization == null) {
            throw new ApiError(404, "DEVICE_AUTHORIZATION_NOT_FOUND", "code_unavailable");
        }
        switch (refresh(state, authorization)) {
            case "pending":
                throw new ApiError(428, "DEVICE_AUTHORIZATION_PENDING", "authorization_pending");
            case "approved":
                authorization.status = "completed";
                authorization.acknowledgedAt = state.now();
                return AuthHandlers.tokens(state, state.sessions.get(authorization.sessionId));
            case "expired":
                throw new ApiError(410, "DEVICE_AUTHORIZATION_EXPIRED", "expired");
            default:
                throw new ApiError(403, "DEVICE_AUTHORIZATION_DENIED", authorization.status);
        }
    }

    // ----- this phone approves -----

    private Object preview(Request request) {
        State state = request.state;
        State.Caller caller = request.caller();
        String qrHandle = request.text("qr_handle");
        String userCode = request.text("user_code");
        if ((qrHandle == null) == (userCode == null)) {
            throw ApiError.badRequest("exactly_one_selector");
        }
        String code = userCode == null ? null : userCode.replace("-", "");
        Authorization authorization = null;
        for (Authorization a : state.devices.authorizations.values()) {
            if (qrHandle != null ? a.qrHandle.equals(qrHandle) : a.userCode.equals(code)) {
                authorization = a;
            }
        }
        String status = authorization == null ? null : refresh(state, authorization);
        if ("expired".equals(status)) {
            throw new ApiError(410, "DEVICE_AUTHORIZATION_EXPIRED", "expired");
        }
        if (!"pending".equals(status)) {
            throw new ApiError(404, "DEVICE_AUTHORIZATION_NOT_FOUND", "code_unavailable");
        }
        Instant now = state.now();
        Store store = state.devices;
        boolean reauthRequired = !caller.session().createdAt.plus(store.reauthAfter).isAfter(now);
        authorization.reviewVersion++;
        String reviewToken = state.newSecret();
        Instant reviewExpiresAt = min(now.plus(store.reviewLifetime), authorization.expiresAt);
        store.reviews.put(reviewToken, new Review(authorization.id, authorization.reviewVersion, caller.account().id,
                reauthRequired, reviewExpiresAt));
        State.Tenant tenant = caller.tenant();
        return Json.obj("protocol_version", 1, "access_profile", "vpn_device_v1",
                "requested_access", List.of(Json.obj("key", "vpn", "label", "VPN connection"),
                        Json.obj("key", "account", "label", "Account and subscription status")),
                "display_user_code", authorization.userCode.substring(0, 5) + "-" + authorization.userCode.substring(5),
                "server_registered_client_label", authorization.clientLabel, "platform", authorization.platform,
                "form_factor", authorization.formFactor, "untrusted_device_name", authorization.deviceName,
                "account_display", caller.account().email,
                "tenant_display", "personal".equals(tenant.type()) ? null : tenant.id(),
                "expires_at", authorization.expiresAt.toString(), "review_token", reviewToken,
                "review_expires_at", reviewExpiresAt.toString(), "review_version", authorization.reviewVersion,
                "reauth_required", reauthRequired, "reauth_methods", reauthMethods(caller.account()));
    }

    private Object reauthStart(Request request) {
        State state = request.state;
        State.Caller caller = request.caller();
        Review review = review(state, caller, request.text("review_token"));
        String method = request.text("method");
        if (method == null || !reauthMethods(caller.account()).contains(method)) {
            throw new ApiError(403, "REAUTH_METHOD_UNAVAILABLE", "reauth_required");
        }
        String nonce = "password".equals(method) ? null : state.newSecret();
        String clientId = "google".equals(method) ? state.googleClientId : "telegram".equals(method) ? state.telegramClientId : null;
        Instant expiresAt = min(state.now().plus(state.attemptLifetime), review.expiresAt());
        String attemptToken = state.newSecret();
        state.devices.attempts.put(attemptToken, new ReauthAttempt(request.text("review_token"), method, nonce, clientId,
                caller.account().id, expiresAt));
        Map<String, Object> body = Json.obj("method", method, "attempt_token", attemptToken, "expires_at", expiresAt.toString());
        if (nonce != null) {
            body.put("nonce", nonce);
            body.put("client_id", clientId);
        }
        if ("telegram".equals(method)) {
            body.put("issuer", AccountHandlers.TELEGRAM_ISSUER);
        }
        return body;
    }

    private Object reauthComplete(Request request) {
        State state = request.state;
        State.Caller caller = request.caller();
        // A wrong password may be tried again with the same attempt (the app keeps it while it lasts).
        ReauthAttempt attempt = state.devices.attempts.get(String.valueOf(request.text("attempt_token")));
        if (attempt == null || !attempt.userId().equals(caller.account().id) || !attempt.expiresAt().isAfter(state.now())) {
            throw new ApiError(410, "REAUTH_ATTEMPT_EXPIRED", "expired");
        }
        State.Account account = caller.account();
        boolean verified;
        if ("password".equals(attempt.method())) {
            Object password = request.body().get("password");
            verified = password instanceof String text && account.passwordHash != null && AuthHandlers.matches(text, account.passwordHash);
        } else {
            String issuer = "google".equals(attempt.method()) ? AccountHandlers.GOOGLE_ISSUER : AccountHandlers.TELEGRAM_ISSUER;
            String idToken = request.text("id_token");
            Map<String, Object> claims = idToken == null ? null : new Tokens(AccountHandlers.TEST_IDENTITY_KEY).verify(idToken);
            verified = claims != null && issuer.equals(claims.get("iss")) && attempt.clientId().equals(claims.get("aud"))
                    && attempt.nonce().equals(claims.get("nonce")) && claims.get("sub") != null
                    && claims.get("sub").equals(account.identities.get(attempt.method()))
                    && claims.get("exp") instanceof Long exp && Instant.ofEpochSecond(exp).isAfter(state.now());
        }
        if (!verified) {
            throw new ApiError(403, "REAUTH_FAILED", "reauth_required");
        }
        state.devices.attempts.remove(String.valueOf(request.text("attempt_token")));
        String proof = state.newSecret();
        Instant expiresAt = state.now().plus(state.devices.proofLifetime);
        state.devices.proofs.put(proof, new Proof(attempt.reviewToken(), account.id, expiresAt));
        return Json.obj("review_required", true, "approval_proof", proof, "expires_at", expiresAt.toString());
    }

    private Object decision(Request request) {
        State state = request.state;
        State.Caller caller = request.caller();
        String decision = request.text("decision");
        if (!"approve".equals(decision) && !"deny".equals(decision)) {
            throw ApiError.badRequest("decision_invalid");
        }
        String grantReceipt = request.text("grant_receipt");
        if (grantReceipt != null) {
            return withdraw(state, caller, decision, grantReceipt);
        }
        String reviewToken = request.text("review_token");
        Review review = review(state, caller, reviewToken);
        Authorization authorization = state.devices.authorizations.get(review.authorizationId());
        if ("approve".equals(decision) && review.reauthRequired()) {
            Proof proof = state.devices.proofs.remove(String.valueOf(request.text("approval_proof")));
            // The proof is of this request: the app reviews it again once it has the proof (a new review token).
            Review proven = proof == null ? null : state.devices.reviews.get(proof.reviewToken());
            if (proven == null || !proven.authorizationId().equals(review.authorizationId()) || !proof.userId().equals(caller.account().id)
                    || !proof.expiresAt().isAfter(state.now())) {
                throw new ApiError(403, "REAUTH_REQUIRED", "reauth_required");
            }
        }
        state.devices.reviews.remove(reviewToken);
        authorization.userId = caller.account().id;
        authorization.grantReceipt = state.newSecret();
        authorization.grantExpiresAt = authorization.expiresAt;
        if ("approve".equals(decision)) {
            // The other device's sign-in session; its id has the hex form the app's session list needs.
            byte[] bytes = new byte[16];
            state.random.nextBytes(bytes);
            State.AuthSession session = new State.AuthSession(HexFormat.of().formatHex(bytes), caller.account().id,
                    caller.account().tenantId, "phone_qr", authorization.platform, null, state.now());
            state.sessions.put(session.id, session);
            authorization.sessionId = session.id;
            authorization.status = "approved";
        } else {
            authorization.status = "denied";
        }
        return decisionJson(authorization);
    }

    /** Deny after approving: the other device's session ends unless it already signed in. */
    private Object withdraw(State state, State.Caller caller, String decision, String grantReceipt) {
        Authorization authorization = byGrant(state, caller, grantReceipt);
        if (!"deny".equals(decision) || !"approved".equals(refresh(state, authorization))) {
            throw new ApiError(409, "DEVICE_AUTHORIZATION_CONFLICT", "state_conflict");
        }
        authorization.status = "withdrawn";
        state.sessions.get(authorization.sessionId).revokedAt = state.now();
        return decisionJson(authorization);
    }

    private Object reviewStatus(Request request) {
        State state = request.state;
        Authorization authorization = byGrant(state, request.caller(), request.text("grant_receipt"));
        String status = refresh(state, authorization);
        State.AuthSession session = authorization.sessionId == null ? null : state.sessions.get(authorization.sessionId);
        Device device = session == null ? null : deviceOf(state, session.id);
        String phase = null;
        if ("completed".equals(status)) {
            phase = session.revokedAt != null ? "revoked" : device != null ? "active_bound" : "acknowledged_unbound";
        }
        return Json.obj("protocol_version", 1,
                "state", "withdrawn".equals(status) ? "cancelled" : status, "session_phase", phase,
                "auth_session_id", "completed".equals(status) ? authorization.sessionId : null,
                "device_authorization_status", device == null ? null : device.status,
                "device_authorization_reason", device == null ? null : device.reason,
                "expires_at", authorization.expiresAt.toString());
    }

    private Object listSessions(Request request) {
        State state = request.state;
        State.Caller caller = request.caller();
        int limit = parseInt(request.query("limit"), 50);
        int offset = parseInt(request.query("offset"), 0);
        List<Object> items = new ArrayList<>();
        for (Authorization authorization : state.devices.authorizations.values()) {
            State.AuthSession session = authorization.sessionId == null ? null : state.sessions.get(authorization.sessionId);
            if (session == null || !session.userId.equals(caller.account().id) || "withdrawn".equals(authorization.status)) {
                continue;
            }
            Device device = deviceOf(state, session.id);
            String phase = session.revokedAt != null ? "revoked" : device != null ? "active_bound"
                    : "completed".equals(authorization.status) ? "acknowledged_unbound" : "delivery_pending";
            items.add(Json.obj("auth_session_id", session.id, "sign_in_method", session.signInMethod,
                    "client_label", authorization.clientLabel, "platform", authorization.platform,
                    "form_factor", authorization.formFactor, "untrusted_device_name", authorization.deviceName,
                    "phase", phase, "device_id", device == null ? null : device.id,
                    "device_authorization_status", device == null ? null : device.status,
                    "device_authorization_reason", device == null ? null : device.reason,
                    "created_at", session.createdAt.toString(),
                    "acknowledged_at", authorization.acknowledgedAt == null ? null : authorization.acknowledgedAt.toString(),
                    "revocation", session.revokedAt == null ? null : revocation(state, session)));
        }
        List<Object> page = items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size()));
        return Json.obj("sessions", new ArrayList<>(page), "total", items.size());
    }

    private Object revokeSession(Request request) {
        State state = request.state;
        State.Caller caller = request.caller();
        State.AuthSession session = state.sessions.get(request.param("id"));
        if (session == null || !session.userId.equals(caller.account().id)) {
            throw new ApiError(404, "SESSION_NOT_FOUND", "code_unavailable");
        }
        if (session.revokedAt == null) {
            session.revokedAt = state.now();
        }
        Device device = deviceOf(state, session.id);
        if (device != null) {
            device.status = "revoked";
            device.reason = "session_revoked";
        }
        return revocation(state, session);
    }

    // ----- helpers -----

    /** The request's status, with a pending or approved request past its lifetime turned expired. */
    private static String refresh(State state, Authorization authorization) {
        if (("pending".equals(authorization.status) || "approved".equals(authorization.status))
                && !authorization.expiresAt.isAfter(state.now())) {
            if (authorization.sessionId != null) {
                state.sessions.get(authorization.sessionId).revokedAt = state.now();
            }
            authorization.status = "expired";
        }
        return authorization.status;
    }

    /** The caller's current review of a pending request: 409 once superseded or decided, 410 when expired. */
    private static Review review(State state, State.Caller caller, String reviewToken) {
        Review review = reviewToken == null ? null : state.devices.reviews.get(reviewToken);
        if (review == null || !review.userId().equals(caller.account().id)) {
            throw new ApiError(404, "REVIEW_NOT_FOUND", "code_unavailable");
        }
        Authorization authorization = state.devices.authorizations.get(review.authorizationId());
        if (!review.expiresAt().isAfter(state.now()) || "expired".equals(refresh(state, authorization))) {
            throw new ApiError(410, "REVIEW_EXPIRED", "expired");
        }
        if (!"pending".equals(authorization.status) || review.version() != authorization.reviewVersion) {
            throw new ApiError(409, "REVIEW_SUPERSEDED", "state_conflict");
        }
        return review;
    }

    private static Authorization byGrant(State state, State.Caller caller, String grantReceipt) {
        for (Authorization authorization : state.devices.authorizations.values()) {
            if (grantReceipt != null && grantReceipt.equals(authorization.grantReceipt)
                    && caller.account().id.equals(authorization.userId)) {
                return authorization;
            }
        }
        throw new ApiError(404, "GRANT_NOT_FOUND", "code_unavailable");
    }

    private static Map<String, Object> decisionJson(Authorization authorization) {
        return Json.obj("protocol_version", 1,
                "decision", "denied".equals(authorization.status) || "withdrawn".equals(authorization.status) ? "denied" : "approved",
                "state", authorization.status, "grant_receipt", authorization.grantReceipt,
                "expires_at", authorization.grantExpiresAt.toString());
    }

    private static Map<String, Object> revocation(State state, State.AuthSession session) {
        Device device = deviceOf(state, session.id);
        return Json.obj("auth_session_id", session.id, "auth_revoked", session.revokedAt != null,
                "admission_revoked", device == null || !"active".equals(device.status),
                "active_flows", "terminated", "cleanup", "completed");
    }

    private static Device deviceOf(State state, String sessionId) {
        for (Device device : state.devices.devices.values()) {
            if (sessionId.equals(device.sessionId)) {
                return device;
            }
        }
        return null;
    }

    private static List<String> reauthMethods(State.Account account) {
        List<String> methods = new ArrayList<>();
        if (account.passwordHash != null) {
            methods.add("password");
        }
        for (String provider : List.of("google", "telegram")) {
            if (account.identities.containsKey(provider)) {
                methods.add(provider);
            }
        }
        return methods;
    }

    private static Instant min(Instant a, Instant b) {
        return a.isBefore(b) ? a : b;
    }

    private static int parseInt(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("query_invalid");
        }
    }
}
