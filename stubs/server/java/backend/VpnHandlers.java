// Part of the local replacement of the backend server (a stand-in, not the real service): the VPN
// control plane. The gateway regions (stubs/server/regions.json) and the built-in routing
// profiles (stubs/server/profiles.json); routing manifests signed with an Ed25519 key made at
// start, over the canonical form the app checks, and that key published as the signing key; VPN
// sessions (prepare, gateway selection, credential, or all in one connection bundle), the
// runtime readiness of an issued credential, heartbeat, usage, route verification and
// disconnect. Only accounts whose entitlement (BillingHandlers) allows new sessions and
// credentials get them. The gateways themselves (the tunnel's far end) are not rebuilt: their
// runtime configuration version is kept here, and a gateway takes a change at once.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public final class VpnHandlers {
    /** The data files; system properties may point elsewhere. */
    static final String REGIONS_FILE = System.getProperty("backend.regions", "stubs/server/regions.json");
    static final String PROFILES_FILE = System.getProperty("backend.profiles", "stubs/server/profiles.json");

    /** Session states after which a session is over (the app's SessionErrors.endedStatuses). */
    static final Set<String> ENDED = Set.of("disconnected", "ended", "expired", "revoked", "abandoned");

    /** The VPN part of the server's state (State.vpn). */
    public static final class Store {
        /** The manifest signing key, made when the server starts, and its id. */
        final KeyPair signingKey;
        public final String signingKeyId;
        public final Instant signingKeyCreatedAt = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        Map<String, Object> regions;
        Map<String, Object> profiles;
        /** The manifests handed out, by content_hash ("sha256:..."). */
        final Map<String, Manifest> manifests = new HashMap<>();
        /** VPN sessions by vpn_session_id. */
        public final Map<String, Session> sessions = new LinkedHashMap<>();
        /** Gateway selections by selection_id. */
        public final Map<String, Selection> selections = new HashMap<>();
        /** Issued credentials by credential_id. */
        public final Map<String, Credential> credentials = new LinkedHashMap<>();
        /** Each gateway's runtime configuration version; it moves on with every credential added or taken away. */
        public final Map<String, Long> gatewayVersions = new HashMap<>();
        public Duration manifestLifetime = Duration.ofHours(1);
        /** A prepared session not carried on to a credential within this is abandoned. */
        public Duration preparedLifetime = Duration.ofMinutes(5);
        /**
         * An active session without a heartbeat for this long expires (heartbeat_stale): longer than an
         * access token lives, so that after "later" the phone's next heartbeat, sent with a refreshed
         * token, still finds its session.
         */
        public Duration heartbeatTimeout = Duration.ofMinutes(60);
        public Duration credentialLifetime = Duration.ofHours(12);
        public Duration selectionLifetime = Duration.ofMinutes(5);
        public Duration verdictLifetime = Duration.ofMinutes(10);

        public Store() {
            try {
                signingKey = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            signingKeyId = "rsk_" + HexFormat.of().formatHex(Arrays.copyOf(sha256(signingKey.getPublic().getEncoded()), 8));
        }

        /** The raw 32-byte public key (the last 32 bytes of its X.509 form). */
        public byte[] publicKeyRaw() {
            byte[] encoded = signingKey.getPublic().getEncoded();
            return Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length);
        }
    }

    /** A manifest handed out: what it grants and until when. */
    record Manifest(String profileRef, String profileRefType, String routeMode, String trafficScope, String ruleVersion,
                    String contentHash, Map<String, Object> routingContract, Instant expiresAt) {
    }

    public static final class Session {
        public final String id;
        public final String tenantId;
        public final String userId;
        public final String deviceId;
        public final Instant createdAt;
        public String profileRef;
        public String profileRefType;
        public String routeMode;
        public String trafficScope;
        public String ruleVersion;
        public String manifestDigest;
        public Map<String, Object> routingContract;
        public String routingContractHash;
        public String bindingHash;
        public String contractToken;
        public int generation = 1;
        public String desiredRegion;
        public String strictMode;
        /** prepared, active, or one of ENDED. */
        public String state = "prepared";
        public String disconnectReason;
        public Instant activatedAt;
        public Instant lastHeartbeatAt;
        public Instant endedAt;
        public String selectionId;
        public String credentialId;
        public String gatewayId;
        public String regionId;
        public String poolId;
        public long placementEpoch;
        public long runtimeConfigVersion;
        public String operationId;
        public Long candidateIndex;
        public long lastReportSequence = -1;
        public long bytesUp;
        public long bytesDown;
        public Long durationObserved;
        public int networkGeneration = 1;
        public Instant verifiedAt;

        Session(String id, String tenantId, String userId, String deviceId, Instant createdAt) {
            this.id = id;
            this.tenantId = tenantId;
            this.userId = userId;
            this.deviceId = deviceId;
            this.createdAt = createdAt;
        }
    }

    record Selection(String id, String sessionId, String gatewayId, String regionId, String poolId, long placementEpoch,
                     long runtimeConfigVersion, Instant expiresAt) {
    }

    public static final class Credential {
        public final String id;
        public final String sessionId;
        public final String tenantId;
        public final String userId;
        public final String gatewayId;
        public final long runtimeConfigVersion;
        public final Instant expiresAt;
        /** issued, or revoked. */
        public String status = "issued";
        public String revokeReason;
        public Instant revokedAt;

        Credential(String id, String sessionId, String tenantId, String userId, String gatewayId, long runtimeConfigVersion, Instant expiresAt) {
            this.id = id;
            this.sessionId = sessionId;
            this.tenantId = tenantId;
            this.userId = userId;
            this.gatewayId = gatewayId;
            this.runtimeConfigVersion = runtimeConfigVersion;
            this.expiresAt = expiresAt;
        }
    }

    void register(Router router) {
        router.add("GET", "/v1/gateway-regions", this::regions);
        router.add("GET", "/v1/profiles/catalog", this::catalog);
        router.add("GET", "/v1/profiles/{ref}/manifest", this::manifest);
        router.add("GET", "/v1/rules/signing-keys", this::signingKeys);
        router.add("GET", "/v1/vpn-sessions/active", this::active);
        router.add("POST", "/v1/vpn-sessions/prepare", this::prepare);
        router.add("POST", "/v1/vpn-sessions/connect-bundles", this::connectBundle);
        router.add("GET", "/v1/vpn-sessions/{id}", request -> sessionJson(ownSession(request)));
        router.add("POST", "/v1/vpn-sessions/{id}/disconnect", this::disconnect);
        router.add("POST", "/v1/vpn-sessions/{id}/heartbeat", this::heartbeat);
        router.add("POST", "/v1/vpn-sessions/{id}/usage", this::usage);
        router.add("GET", "/v1/vpn-sessions/{id}/usage-summary", request -> usageSummary(request.state, ownSession(request)));
        router.add("POST", "/v1/vpn-sessions/{id}/activation-evidence", this::activationEvidence);
        router.add("GET", "/v1/vpn-sessions/{id}/verification-verdict", request -> verdict(request.state, ownSession(request)));
        router.add("POST", "/v1/gateways/select", this::select);
        router.add("POST", "/v1/credentials", this::issueCredential);
        router.add("GET", "/v1/credentials/{id}/runtime-readiness", this::readiness);
        router.add("DELETE", "/v1/credentials/{id}", this::revokeCredential);
    }

    // ----- data files -----

    @SuppressWarnings("unchecked")
    private static Map<String, Object> load(String file) {
        try {
            return (Map<String, Object>) Json.parse(Files.readString(Path.of(file)));
        } catch (IOException e) {
            throw new IllegalStateException("data file " + file + " not readable", e);
        }
    }

    static List<Map<String, Object>> regionList(State state) {
        if (state.vpn.regions == null) {
            state.vpn.regions = load(REGIONS_FILE);
        }
        return BillingHandlers.list(state.vpn.regions, "regions");
    }

    static Map<String, Object> profileData(State state) {
        if (state.vpn.profiles == null) {
            state.vpn.profiles = load(PROFILES_FILE);
        }
        return state.vpn.profiles;
    }

    static Map<String, Object> builtInProfile(State state, String profileId) {
        for (Map<String, Object> profile : BillingHandlers.list(profileData(state), "profiles")) {
            if (profile.get("profile_id").equals(profileId)) {
                return profile;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<String> strings(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof List ? new ArrayList<>((List<String>) value) : new ArrayList<>();
    }

    // ----- entitlement -----

    @SuppressWarnings("unchecked")
    private static Map<String, Object> entitlement(Request request) {
        return BillingHandlers.entitlement(request.state, BillingHandlers.billing(request));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> part(Map<String, Object> map, String key) {
        return map.get(key) instanceof Map ? (Map<String, Object>) map.get(key) : new LinkedHashMap<>();
    }

    /** The regions the caller's plan allows; an empty list when it names none. */
    private static List<String> allowedRegions(Map<String, Object> entitlement) {
        return strings(part(entitlement, "limits"), "gateway.regions.allowed");
    }

    /** The 403 of a caller whose entitlement does not allow this step (the app reads machine_reason). */
    private static ApiError denied(Map<String, Object> entitlement, String what) {
        String reason = entitlement.get("reason_code") instanceof String code ? code : what;
        return new ApiError(403, "entitlements." + what, reason).machineReason("NO_ACTIVE_ACCESS");
    }

    private static void requireSessionsAllowed(Map<String, Object> entitlement) {
        if (!"active".equals(entitlement.get("status")) || !Boolean.TRUE.equals(part(entitlement, "enforcement").get("new_sessions_allowed"))) {
            throw denied(entitlement, "new_sessions_denied");
        }
    }

    private static void requireCredentialsAllowed(Request request, Map<String, Object> entitlement) {
        if (!"active".equals(entitlement.get("status")) || !Boolean.TRUE.equals(part(entitlement, "enforcement").get("credential_issue_allowed"))) {
            throw denied(entitlement, "credential_issue_denied");
        }
        Object limit = part(entitlement, "limits").get("usage.monthly_routed_bytes_per_user");
        if (limit instanceof Long max && max > 0 && routedThisMonth(request.state, request.caller().tenant().id())[0] >= max) {
            throw new ApiError(403, "entitlements.usage_limit_reached", "usage_limit_reached");
        }
    }

    /** The device must be registered to the caller's tenant and active (DeviceHandlers). */
    private static void requireDevice(Request request, String deviceId) {
        if (deviceId == null) {
            throw ApiError.badRequest("device_id_required");
        }
        DeviceHandlers.Device device = request.state.devices.devices.get(deviceId);
        if (device == null || !device.tenantId.equals(request.caller().tenant().id())) {
            throw new ApiError(403, "devices.not_authorized", "device_not_authorized");
        }
        if (!"active".equals(device.status)) {
            throw new ApiError(403, "devices.pending_approval", "device_pending_approval");
        }
    }

    // ----- regions and profiles -----

    private static int healthy(Map<String, Object> region) {
        int count = 0;
        for (Map<String, Object> gateway : BillingHandlers.list(region, "gateways")) {
            if ("active".equals(gateway.get("status"))) {
                count++;
            }
        }
        return count;
    }

    private static Map<String, Object> regionJson(Map<String, Object> region, List<String> allowed) {
        Map<String, Object> json = new LinkedHashMap<>(region);
        json.remove("gateways");
        boolean entitled = allowed.contains((String) region.get("region_id"));
        // A region the plan does not include is listed as restricted, which the app leaves out.
        json.put("status", entitled ? region.get("status") : "restricted");
        json.put("entitled", entitled);
        json.put("node_count", (long) BillingHandlers.list(region, "gateways").size());
        json.put("healthy_node_count", (long) healthy(region));
        json.put("supports_udp", true);
        return json;
    }

    private Object regions(Request request) {
        request.caller();
        String type = request.query("profile_ref_type");
        if (type != null && !type.equals("built_in") && !type.equals("custom")) {
            throw ApiError.badRequest("profile_ref_type_invalid");
        }
        List<String> allowed = allowedRegions(entitlement(request));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> region : regionList(request.state)) {
            items.add(regionJson(region, allowed));
        }
        return Json.obj("regions", items, "total", (long) items.size());
    }

    private Object catalog(Request request) {
        request.caller();
        Map<String, Object> entitlement = entitlement(request);
        // The plan names the built-in profiles it allows by id (EntitlementSnapshot.allowedProfiles).
        List<String> categories = strings(part(entitlement, "features"), "profiles.built_in.allowed");
        String supported = request.query("supported_service_ids");
        List<String> services = supported == null ? null : Arrays.asList(supported.split(","));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> profile : BillingHandlers.list(profileData(request.state), "profiles")) {
            boolean service = !strings(profile, "service_packages").isEmpty();
            // Service profiles are offered only to an app that knows the service; all traffic always.
            if (service && services != null && !services.contains((String) profile.get("profile_id"))) {
                continue;
            }
            String routeMode = strings(profile, "route_modes").get(0);
            items.add(Json.obj("profile_id", profile.get("profile_id"), "profile_type", "built_in",
                    "display_name", profile.get("display_name"), "description", profile.get("description"),
                    "category", profile.get("category"), "route_mode", routeMode, "route_modes", profile.get("route_modes"),
                    "traffic_scope", scopeOf(routeMode, "built_in"), "android_packages", profile.get("service_packages"),
                    "status", "active", "assignment_eligible", categories.contains((String) profile.get("profile_id"))));
        }
        return Json.obj("profiles", items, "rule_version", profileData(request.state).get("rule_version"));
    }

    private static String scopeOf(String routeMode, String profileRefType) {
        if (routeMode.equals("android_full_device")) {
            return "all_device";
        }
        return profileRefType.equals("custom") ? "custom_application" : "selected_service";
    }

    /**
     * Makes, signs and remembers the manifest of a profile for the caller: 404 for a profile it
     * does not have, 403 when its plan does not include it, 409 for a route mode the profile does
     * not grant (null asks for the profile's own).
     */
    static Map<String, Object> makeManifest(Request request, String profileRef, String profileRefType, String routeMode) {
        State state = request.state;
        State.Caller caller = request.caller();
        Map<String, Object> features = part(entitlement(request), "features");
        Map<String, Object> manifest = new LinkedHashMap<>();
        String ruleVersion;
        String profileKind;
        List<String> servicePackages = new ArrayList<>();
        List<String> browserPackages = new ArrayList<>();
        List<String> customPackages = new ArrayList<>();
        List<String> domains = new ArrayList<>();
        List<String> cidrs = new ArrayList<>();
        boolean udpRequired;
        if ("built_in".equals(profileRefType)) {
            Map<String, Object> profile = builtInProfile(state, profileRef);
            if (profile == null) {
                throw new ApiError(404, "profiles.profile_not_found", "profile_not_found");
            }
            if (!strings(features, "profiles.built_in.allowed").contains((String) profile.get("profile_id"))) {
                throw new ApiError(403, "profiles.entitlement_required", "entitlement_required");
            }
            List<String> modes = strings(profile, "route_modes");
            if (routeMode == null) {
                routeMode = modes.get(0);
            } else if (!modes.contains(routeMode)) {
                throw new ApiError(409, "profiles.route_mode_not_granted", "route_mode_not_granted");
            }
            ruleVersion = (String) profileData(state).get("rule_version");
            profileKind = (String) profile.get("profile_kind");
            servicePackages.addAll(strings(profile, "service_packages"));
            if (routeMode.equals("android_app_plus_domain_capture")) {
                browserPackages.addAll(strings(profileData(state), "browser_capture_packages"));
                domains.addAll(strings(profile, "domains"));
            }
            udpRequired = Boolean.TRUE.equals(profile.get("udp_required"));
        } else if ("custom".equals(profileRefType)) {
            Map<String, Object> profile = state.settings.profiles.get(profileRef);
            if (profile == null || !caller.account().id.equals(state.settings.profileOwners.get(profileRef))) {
                throw new ApiError(404, "profiles.profile_not_found", "profile_not_found");
            }
            if (!Boolean.TRUE.equals(features.get("profiles.custom.enabled"))) {
                throw new ApiError(403, "profiles.entitlement_required", "entitlement_required");
            }
            domains.addAll(strings(profile, "domains"));
            for (String wildcard : strings(profile, "wildcard_domains")) {
                domains.add(wildcard.startsWith("*.") ? wildcard : "*." + wildcard);
            }
            cidrs.addAll(strings(profile, "cidrs"));
            // A profile of apps alone routes exactly those apps; one with domains or networks
            // captures them for its apps.
            boolean appsOnly = domains.isEmpty() && cidrs.isEmpty() && !strings(profile, "android_packages").isEmpty();
            String granted = appsOnly ? "android_exact_app" : "custom_domain_capture";
            if (routeMode != null && !routeMode.equals(granted)) {
                throw new ApiError(409, "profiles.route_mode_not_granted", "route_mode_not_granted");
            }
            routeMode = granted;
            ruleVersion = "custom-" + profile.get("version");
            profileKind = "CUSTOM";
            (appsOnly ? servicePackages : customPackages).addAll(strings(profile, "android_packages"));
            udpRequired = false;
        } else {
            throw ApiError.badRequest("profile_ref_type_invalid");
        }
        String trafficScope = scopeOf(routeMode, profileRefType);
        Map<String, Object> contract = routingContract(profileRef, profileRefType, routeMode, trafficScope);
        Instant now = state.now().truncatedTo(ChronoUnit.SECONDS);
        Instant expiresAt = now.plus(state.vpn.manifestLifetime);
        manifest.put("schema_version", 1L);
        manifest.put("profile_ref", profileRef);
        manifest.put("profile_ref_type", profileRefType);
        manifest.put("platform", "android");
        manifest.put("profile_kind", profileKind);
        manifest.put("route_mode", routeMode);
        manifest.put("traffic_scope", trafficScope);
        manifest.put("service_packages", servicePackages);
        manifest.put("optional_packages", new ArrayList<>());
        manifest.put("browser_capture_packages", browserPackages);
        manifest.put("custom_capture_packages", customPackages);
        manifest.put("domains", domains);
        manifest.put("cidrs", cidrs);
        manifest.put("ports", new ArrayList<>());
        manifest.put("udp_required", udpRequired);
        manifest.put("fallback_policy", "bypass_unknown");
        manifest.put("strict_selected_service_lock", false);
        manifest.put("rule_version", ruleVersion);
        manifest.put("issued_at", now.toString());
        manifest.put("expires_at", expiresAt.toString());
        manifest.put("routing_contract", contract);
        manifest.put("routing_contract_hash", contract.get("routing_contract_hash"));
        manifest.put("path_quality", DiagHandlers.pathQuality());
        manifest.put("signing_key_id", state.vpn.signingKeyId);
        // content_hash covers everything but itself and the signature; the signature covers
        // content_hash too (TrustedManifestVerifier).
        String contentHash = "sha256:" + hex(canonical(manifest, Set.of()).getBytes(StandardCharsets.UTF_8));
        manifest.put("content_hash", contentHash);
        manifest.put("signature", sign(state, canonical(manifest, Set.of("signature", "signature_algorithm"))));
        manifest.put("signature_algorithm", "Ed25519");
        state.vpn.manifests.put(contentHash, new Manifest(profileRef, profileRefType, routeMode, trafficScope, ruleVersion, contentHash,
                contract, expiresAt));
        return manifest;
    }

    private Object manifest(Request request) {
        String type = request.query("profile_ref_type");
        if (!"android".equals(request.query("platform"))) {
            throw ApiError.badRequest("platform_unsupported");
        }
        String routeMode = request.query("route_mode");
        return Json.obj("manifest", makeManifest(request, request.param("ref"), type, routeMode == null || routeMode.isBlank() ? null : routeMode));
    }

    private Object signingKeys(Request request) {
        Store store = request.state.vpn;
        return Json.obj("keys", List.of(Json.obj("signing_key_id", store.signingKeyId, "key_id", store.signingKeyId, "status", "active",
                        "use", "manifest_verify", "algorithm", "Ed25519", "public_key_encoding", "raw_base64",
                        "public_key_material", Base64.getEncoder().encodeToString(store.publicKeyRaw()),
                        "created_at", store.signingKeyCreatedAt.toString())),
                "cache_ttl_seconds", 300L);
    }

    // ----- canonical form, hashes, signature -----

    static Map<String, Object> routingContract(String profileRef, String profileRefType, String routeMode, String trafficScope) {
        Map<String, Object> contract = Json.obj("contract_version", 1L, "platform", "android", "profile_ref", profileRef,
                "profile_ref_type", profileRefType, "route_mode", routeMode, "traffic_scope", trafficScope);
        contract.put("routing_contract_hash", "sha256:" + hex(canonical(contract, Set.of()).getBytes(StandardCharsets.UTF_8)));
        return contract;
    }

    /**
     * The canonical text the app hashes and verifies: object keys sorted, no spaces, strings
     * escaped as EntitlementSupport.toJsonString does; keys in skip are left out at the top level.
     */
    static String canonical(Object value, Set<String> skip) {
        if (value == null) {
            return "null";
        }
        if (value instanceof String text) {
            return quote(text);
        }
        if (value instanceof Boolean || value instanceof Long || value instanceof Integer) {
            return value.toString();
        }
        if (value instanceof Map<?, ?> map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : new TreeMap<>(map).entrySet()) {
                if (skip.contains(entry.getKey())) {
                    continue;
                }
                if (out.length() > 1) {
                    out.append(',');
                }
                out.append(quote((String) entry.getKey())).append(':').append(canonical(entry.getValue(), Set.of()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List<?> list) {
            StringBuilder out = new StringBuilder("[");
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    out.append(',');
                }
                out.append(canonical(list.get(i), Set.of()));
            }
            return out.append(']').toString();
        }
        throw new IllegalArgumentException("no canonical form for " + value.getClass().getName());
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder(text.length() + 2).append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"' -> out.append("\\\"");
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                case '\r' -> out.append("\\r");
                case '\t' -> out.append("\\t");
                case '\b' -> out.append("\\b");
                case '\f' -> out.append("\\f");
                default -> out.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return out.append('"').toString();
    }

    static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(sha256(bytes));
    }

    private static String sign(State state, String canonical) {
        try {
            Signature signature = Signature.getInstance("Ed25519");
            signature.initSign(state.vpn.signingKey.getPrivate());
            signature.update(canonical.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ----- sessions -----

    /** Moves a session on to the present: an unfinished preparation is abandoned, a silent session expires. */
    static Session advance(State state, Session session) {
        Instant now = state.now();
        Store store = state.vpn;
        if (session.state.equals("prepared") && !session.createdAt.plus(store.preparedLifetime).isAfter(now)) {
            end(state, session, "abandoned", "prepared_session_expired", session.createdAt.plus(store.preparedLifetime));
        } else if (session.state.equals("active") && !session.lastHeartbeatAt.plus(store.heartbeatTimeout).isAfter(now)) {
            end(state, session, "expired", "heartbeat_stale", session.lastHeartbeatAt.plus(store.heartbeatTimeout));
        }
        return session;
    }

    /** Ends a session and takes its credential away from the gateway. */
    static void end(State state, Session session, String status, String reason, Instant at) {
        session.state = status;
        session.disconnectReason = reason;
        session.endedAt = at;
        Credential credential = session.credentialId == null ? null : state.vpn.credentials.get(session.credentialId);
        if (credential != null && credential.status.equals("issued")) {
            revoke(state, credential, "session_" + status);
        }
    }

    static void revoke(State state, Credential credential, String reason) {
        credential.status = "revoked";
        credential.revokeReason = reason;
        credential.revokedAt = state.now();
        state.vpn.gatewayVersions.merge(credential.gatewayId, 1L, Long::sum);
    }

    /** The device's session that is not over yet, or null. */
    private static Session liveSession(State state, String deviceId) {
        for (Session session : state.vpn.sessions.values()) {
            if (session.deviceId.equals(deviceId) && !ENDED.contains(advance(state, session).state)) {
                return session;
            }
        }
        return null;
    }

    private static Session ownSession(Request request) {
        State.Caller caller = request.caller();
        Session session = request.state.vpn.sessions.get(request.param("id"));
        if (session == null || !session.tenantId.equals(caller.tenant().id()) || !session.userId.equals(caller.account().id)) {
            throw new ApiError(404, "sessions.not_found", "session_not_found");
        }
        return advance(request.state, session);
    }

    private static void requireLive(Session session) {
        if (ENDED.contains(session.state)) {
            throw new ApiError(409, "sessions.terminal", "session_terminal");
        }
    }

    private static ApiError mismatch() {
        return new ApiError(409, "ROUTING_CONTRACT_MISMATCH", "ROUTING_CONTRACT_MISMATCH");
    }

    static Map<String, Object> sessionJson(Session session) {
        Map<String, Object> json = Json.obj("vpn_session_id", session.id, "tenant_id", session.tenantId, "user_id", session.userId,
                "device_id", session.deviceId, "state", session.state, "disconnect_reason", session.disconnectReason,
                "session_generation", (long) session.generation, "profile_ref_type", session.profileRefType, "profile_id", session.profileRef,
                "route_mode", session.routeMode, "traffic_scope", session.trafficScope, "rule_version", session.ruleVersion,
                "rule_manifest_digest", session.manifestDigest, "routing_contract_hash", session.routingContractHash,
                "session_binding_hash", session.bindingHash, "credential_grant_id", session.credentialId, "gateway_id", session.gatewayId,
                "region_id", session.regionId, "pool_id", session.poolId, "selection_id", session.selectionId,
                "created_at", session.createdAt.toString(), "activated_at", session.activatedAt == null ? null : session.activatedAt.toString(),
                "last_heartbeat_at", session.lastHeartbeatAt == null ? null : session.lastHeartbeatAt.toString(),
                "ended_at", session.endedAt == null ? null : session.endedAt.toString());
        if (session.placementEpoch > 0) {
            json.put("placement_epoch", session.placementEpoch);
            json.put("runtime_config_version", session.runtimeConfigVersion);
        }
        return json;
    }

    private Object active(Request request) {
        State.Caller caller = request.caller();
        String deviceId = request.query("device_id");
        if (deviceId == null || deviceId.isBlank()) {
            throw ApiError.badRequest("device_id_required");
        }
        Session session = liveSession(request.state, deviceId);
        if (session == null || !session.tenantId.equals(caller.tenant().id())) {
            return Json.obj("active", false, "session", null);
        }
        Map<String, Object> body = Json.obj("active", true, "session", sessionJson(session));
        if ("true".equals(request.query("include_connection_operation")) && session.operationId != null) {
            body.put("connection_operation", Json.obj("operation_id", session.operationId, "candidate_index", session.candidateIndex));
        }
        return body;
    }

    /**
     * Prepares a session for a manifest handed out before: the request must name the manifest's
     * profile, route mode and content hash. A device that still has a session gets 409, unless
     * the request names that session as the one it replaces.
     */
    private static Session prepareSession(Request request, Manifest manifest, String deviceId, String desiredRegion, String strictMode,
                                          String replaces) {
        State state = request.state;
        State.Caller caller = request.caller();
        requireSessionsAllowed(entitlement(request));
        requireDevice(request, deviceId);
        if (desiredRegion == null || desiredRegion.equals("reg_auto")) {
            throw ApiError.badRequest("desired_gateway_region_invalid");
        }
        Session live = liveSession(state, deviceId);
        if (live != null) {
            if (replaces == null || !replaces.equals(live.id)) {
                throw new ApiError(409, "sessions.active_session_exists", "active_session_exists");
            }
            end(state, live, "disconnected", "replaced", state.now());
        }
        Session session = new Session(state.newId("vss"), caller.tenant().id(), caller.account().id, deviceId, state.now());
        session.profileRef = manifest.profileRef();
        session.profileRefType = manifest.profileRefType();
        session.routeMode = manifest.routeMode();
        session.trafficScope = manifest.trafficScope();
        session.ruleVersion = manifest.ruleVersion();
        session.manifestDigest = manifest.contentHash();
        session.routingContract = manifest.routingContract();
        session.routingContractHash = (String) manifest.routingContract().get("routing_contract_hash");
        session.desiredRegion = desiredRegion;
        session.strictMode = "strict".equals(strictMode) ? "strict" : "continue_direct";
        session.contractToken = state.newSecret();
        session.bindingHash = "sha256:" + hex(String.join("\n", session.id, session.tenantId, session.userId, deviceId,
                session.routingContractHash, session.manifestDigest, Integer.toString(session.generation)).getBytes(StandardCharsets.UTF_8));
        state.vpn.sessions.put(session.id, session);
        return session;
    }

    static Map<String, Object> preparedJson(State state, Session session) {
        return Json.obj("vpn_session_id", session.id, "state", session.state, "tenant_id", session.tenantId, "user_id", session.userId,
                "device_id", session.deviceId, "platform", "android", "routing_contract", new LinkedHashMap<>(session.routingContract),
                "profile", Json.obj("profile_ref_type", session.profileRefType, "profile_id", session.profileRef, "platform", "android",
                        "route_mode", session.routeMode, "traffic_scope", session.trafficScope),
                "rule_manifest", Json.obj("rule_version", session.ruleVersion, "manifest_digest", session.manifestDigest),
                "gateway_region_policy", Json.obj("desired_region", session.desiredRegion, "strict_mode_preference", session.strictMode),
                "session_binding_hash", session.bindingHash, "routing_contract_token", session.contractToken,
                "session_generation", (long) session.generation, "created_at", session.createdAt.toString(),
                "expires_at", session.createdAt.plus(state.vpn.preparedLifetime).toString());
    }

    /** The remembered manifest of this content hash, when it is still valid and grants what the request names. */
    private static Manifest handedOut(State state, String contentHash, String profileRef, String profileRefType, String routeMode, String trafficScope) {
        String normal = contentHash == null ? null : contentHash.startsWith("sha256:") ? contentHash : "sha256:" + contentHash;
        Manifest manifest = normal == null ? null : state.vpn.manifests.get(normal);
        if (manifest == null || !manifest.expiresAt().isAfter(state.now()) || !manifest.profileRef().equals(profileRef)
                || !manifest.profileRefType().equals(profileRefType) || routeMode != null && !manifest.routeMode().equals(routeMode)
                || trafficScope != null && !manifest.trafficScope().equals(trafficScope)) {
            throw mismatch();
        }
        return manifest;
    }

    private Object prepare(Request request) {
        request.caller();
        if (!"android".equals(request.text("platform"))) {
            throw ApiError.badRequest("platform_unsupported");
        }
        Manifest manifest = handedOut(request.state, request.text("manifest_content_hash"), request.text("profile_id"),
                request.text("profile_ref_type"), request.text("route_mode_hint"), request.text("traffic_scope"));
        Session session = prepareSession(request, manifest, request.text("device_id"), request.text("desired_gateway_region"),
                request.text("strict_mode_preference"), null);
        return new Router.Reply(201, preparedJson(request.state, session));
    }

    // ----- gateway selection and credentials -----

    private static long gatewayVersion(State state, String gatewayId) {
        return state.vpn.gatewayVersions.computeIfAbsent(gatewayId, id -> 1L);
    }

    /**
     * Picks a gateway for a prepared session: in the named region, or for "auto" in the first
     * region of the plan that has one; never an excluded gateway.
     */
    private static Selection choose(Request request, Session session, String preferredRegion, List<String> excluded) {
        State state = request.state;
        List<String> allowed = allowedRegions(entitlement(request));
        if (!preferredRegion.equals("auto") && !allowed.contains(preferredRegion)) {
            throw new ApiError(403, "gateway.region_not_entitled", "region_not_entitled");
        }
        for (Map<String, Object> region : regionList(state)) {
            String regionId = (String) region.get("region_id");
            if (!allowed.contains(regionId) || !"active".equals(region.get("status"))
                    || !preferredRegion.equals("auto") && !preferredRegion.equals(regionId)) {
                continue;
            }
            for (Map<String, Object> gateway : BillingHandlers.list(region, "gateways")) {
                String gatewayId = (String) gateway.get("gateway_id");
                if (!"active".equals(gateway.get("status")) || excluded.contains(gatewayId)) {
                    continue;
                }
                Selection selection = new Selection(state.newId("sel"), session.id, gatewayId, regionId, (String) gateway.get("pool_id"),
                        ((Number) gateway.get("placement_epoch")).longValue(), gatewayVersion(state, gatewayId),
                        state.now().plus(state.vpn.selectionLifetime));
                state.vpn.selections.put(selection.id(), selection);
                session.selectionId = selection.id();
                return selection;
            }
        }
        throw new ApiError(409, "gateway.region_unavailable", "region_unavailable");
    }

    private static Map<String, Object> gateway(State state, String gatewayId) {
        for (Map<String, Object> region : regionList(state)) {
            for (Map<String, Object> gateway : BillingHandlers.list(region, "gateways")) {
                if (gateway.get("gateway_id").equals(gatewayId)) {
                    Map<String, Object> found = new LinkedHashMap<>(gateway);
                    found.put("region", region);
                    return found;
                }
            }
        }
        throw new IllegalStateException("unknown gateway " + gatewayId);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> selectionJson(State state, Session session, Selection selection, String preferredRegion, int excluded) {
        Map<String, Object> region = (Map<String, Object>) gateway(state, selection.gatewayId()).get("region");
        return Json.obj("vpn_session_id", session.id, "credential_eligible", true, "selection_id", selection.id(),
                "gateway_id", selection.gatewayId(), "region", Json.obj("region_id", selection.regionId(), "display_name", region.get("display_name"),
                        "country_code", region.get("country_code"), "city", region.get("city")),
                "routing_contract", new LinkedHashMap<>(session.routingContract), "session_binding_hash", session.bindingHash,
                "session_generation", (long) session.generation,
                "selection_lease", Json.obj("selection_id", selection.id(), "gateway_id", selection.gatewayId(), "region_id", selection.regionId(),
                        "pool_id", selection.poolId(), "placement_epoch", selection.placementEpoch(),
                        "runtime_config_version", selection.runtimeConfigVersion(), "policy_version", 1L,
                        "expires_at", selection.expiresAt().toString()),
                "decision_summary", Json.obj("reason", preferredRegion.equals("auto") ? "automatic_region" : "preferred_region",
                        "preferred_region_id", preferredRegion, "excluded_gateway_count", (long) excluded));
    }

    /** The list of ids a request names, trimmed, blanks left out. */
    @SuppressWarnings("unchecked")
    private static List<String> ids(Map<String, Object> body, String key) {
        List<String> ids = new ArrayList<>();
        if (body.get(key) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String id && !id.isBlank()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    /** The prepared session a select or credential request names, checked against every binding field it repeats. */
    @SuppressWarnings("unchecked")
    private static Session bound(Request request) {
        Map<String, Object> body = request.body();
        String id = request.text("vpn_session_id");
        State.Caller caller = request.caller();
        Session session = id == null ? null : request.state.vpn.sessions.get(id);
        if (session == null || !session.tenantId.equals(caller.tenant().id()) || !session.userId.equals(caller.account().id)) {
            throw new ApiError(404, "sessions.not_found", "session_not_found");
        }
        advance(request.state, session);
        requireLive(session);
        Map<String, Object> profile = part(body, "profile");
        if (!session.deviceId.equals(request.text("device_id")) || !session.profileRef.equals(profile.get("profile_id"))
                || !session.profileRefType.equals(profile.get("profile_ref_type")) || !session.ruleVersion.equals(request.text("rule_version"))
                || !session.routeMode.equals(request.text("route_mode")) || !session.trafficScope.equals(request.text("traffic_scope"))
                || !session.manifestDigest.equals(request.text("manifest_content_hash"))
                || !session.routingContractHash.equals(request.text("routing_contract_hash"))
                || !session.bindingHash.equals(request.text("session_binding_hash"))
                || !session.contractToken.equals(request.text("routing_contract_token"))
                || !(body.get("session_generation") instanceof Long generation) || generation != session.generation) {
            throw mismatch();
        }
        return session;
    }

    private Object select(Request request) {
        Session session = bound(request);
        if (!session.state.equals("prepared")) {
            throw new ApiError(409, "sessions.already_connected", "session_already_connected");
        }
        String preferred = request.text("preferred_region_id");
        if (preferred == null || !preferred.equals(session.desiredRegion)) {
            throw new ApiError(409, "ROUTING_CONTRACT_MISMATCH", "ROUTING_CONTRACT_MISMATCH");
        }
        List<String> excluded = ids(request.body(), "excluded_gateway_ids");
        Selection selection = choose(request, session, preferred, excluded);
        return selectionJson(request.state, session, selection, preferred, excluded.size());
    }

    /** Issues the credential of a selection: the gateway takes the new user, so its runtime configuration moves on. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> issue(Request request, Session session, Selection selection) {
        State state = request.state;
        requireCredentialsAllowed(request, entitlement(request));
        if (!selection.expiresAt().isAfter(state.now())) {
            throw new ApiError(409, "gateway.selection_expired", "selection_expired");
        }
        Map<String, Object> gateway = gateway(state, selection.gatewayId());
        Map<String, Object> region = (Map<String, Object>) gateway.get("region");
        Credential earlier = session.credentialId == null ? null : state.vpn.credentials.get(session.credentialId);
        if (earlier != null && earlier.status.equals("issued")) {
            revoke(state, earlier, "reissued");
        }
        long version = state.vpn.gatewayVersions.merge(selection.gatewayId(), 1L, Long::sum);
        Instant now = state.now().truncatedTo(ChronoUnit.SECONDS);
        Credential credential = new Credential(state.newId("crd"), session.id, session.tenantId, session.userId, selection.gatewayId(),
                version, now.plus(state.vpn.credentialLifetime));
        state.vpn.credentials.put(credential.id, credential);
        session.state = "active";
        session.activatedAt = now;
        session.lastHeartbeatAt = now;
        session.credentialId = credential.id;
        session.gatewayId = selection.gatewayId();
        session.regionId = selection.regionId();
        session.poolId = selection.poolId();
        session.placementEpoch = selection.placementEpoch();
        session.runtimeConfigVersion = version;
        Map<String, Object> scope = Json.obj("tenant_id", session.tenantId, "user_id", session.userId, "device_id", session.deviceId,
                "vpn_session_id", session.id, "platform", "android", "profile_ref_type", session.profileRefType, "profile_id", session.profileRef,
                "rule_version", session.ruleVersion, "route_mode", session.routeMode, "traffic_scope", session.trafficScope,
                "manifest_content_hash", session.manifestDigest, "routing_contract_hash", session.routingContractHash,
                "session_binding_hash", session.bindingHash, "session_generation", (long) session.generation,
                "gateway_id", selection.gatewayId(), "region_id", selection.regionId(), "placement_epoch", selection.placementEpoch());
        String scopeHash = "sha256:" + hex(canonical(scope, Set.of()).getBytes(StandardCharsets.UTF_8));
        scope.put("scope_hash", scopeHash);
        Map<String, Object> config = Json.obj("adapter_type", "xray_core", "scope_hash", scopeHash, "profile_ref_type", session.profileRefType,
                "profile_ref", session.profileRef, "route_mode", session.routeMode, "traffic_scope", session.trafficScope,
                "manifest_content_hash", session.manifestDigest, "routing_contract_hash", session.routingContractHash,
                "session_binding_hash", session.bindingHash, "session_generation", (long) session.generation, "region_id", selection.regionId(),
                "pool_id", selection.poolId(), "placement_epoch", selection.placementEpoch(), "selection_id", selection.id(),
                "runtime_config_version", version);
        // The selection names no path profile, so neither copy of the xray settings carries one.
        String userId = UUID.nameUUIDFromBytes((credential.id + state.vpn.signingKeyId).getBytes(StandardCharsets.UTF_8)).toString();
        // The app reads the VLESS user id under a blank key (GatewayConfigKt.buildEgressProbeConfig), so it goes under both.
        Map<String, Object> xray = Json.obj("protocol", "vless", "address", gateway.get("address"), "port", gateway.get("port"),
                "id", userId, "", userId, "email", credential.id, "transport", Json.obj("network", "raw", "security", "tls",
                        "tls", Json.obj("serverName", gateway.get("server_name"), "alpn", List.of("h2", "http/1.1"))));
        return Json.obj("credential_id", credential.id, "status", credential.status, "vpn_session_id", session.id,
                "issued_at", now.toString(), "scope", scope,
                "gateway", Json.obj("gateway_id", selection.gatewayId(), "region_id", selection.regionId(), "pool_id", selection.poolId(),
                        "placement_epoch", selection.placementEpoch(), "display_name", gateway.get("display_name"),
                        "public_port", gateway.get("port"), "country_code", region.get("country_code")),
                "connection_config", config,
                "secret_material", Json.obj("expires_at", credential.expiresAt.toString(), "xray", xray));
    }

    private Object issueCredential(Request request) {
        Session session = bound(request);
        Selection selection = request.state.vpn.selections.get(request.text("selection_id"));
        if (selection == null || !selection.sessionId().equals(session.id) || !selection.id().equals(session.selectionId)) {
            throw mismatch();
        }
        if (!session.state.equals("prepared")) {
            throw new ApiError(409, "sessions.already_connected", "session_already_connected");
        }
        return new Router.Reply(201, Json.obj("credential_grant", issue(request, session, selection)));
    }

    private static Credential ownCredential(Request request) {
        State.Caller caller = request.caller();
        Credential credential = request.state.vpn.credentials.get(request.param("id"));
        if (credential == null || !credential.tenantId.equals(caller.tenant().id()) || !credential.userId.equals(caller.account().id)) {
            throw new ApiError(404, "credentials.not_found", "credential_not_found");
        }
        Session session = request.state.vpn.sessions.get(credential.sessionId);
        if (session != null) {
            advance(request.state, session);
        }
        return credential;
    }

    /** Whether the gateway runs the credential's configuration: it takes each change at once, so only a revoked or expired credential is not ready. */
    static Map<String, Object> readinessJson(State state, Credential credential, long expected) {
        long observed = gatewayVersion(state, credential.gatewayId);
        Map<String, Object> body = Json.obj("credential_id", credential.id, "gateway_id", credential.gatewayId,
                "expected_runtime_config_version", expected, "observed_runtime_config_version", observed);
        String failure = credential.status.equals("revoked") ? "credential_revoked"
                : !credential.expiresAt.isAfter(state.now()) ? "credential_expired" : null;
        if (failure != null) {
            body.put("ready", false);
            body.put("state", "failed");
            body.put("reason_code", failure);
        } else if (observed < expected) {
            body.put("ready", false);
            body.put("state", "pending");
            body.put("reason_code", "runtime_config_ack_pending");
            body.put("retry_after_ms", 500L);
        } else {
            body.put("ready", true);
            body.put("state", "ready");
        }
        return body;
    }

    private Object readiness(Request request) {
        Credential credential = ownCredential(request);
        long expected;
        try {
            expected = Long.parseLong(request.query("runtime_config_version"));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("runtime_config_version_invalid");
        }
        if (expected < 1) {
            throw ApiError.badRequest("runtime_config_version_invalid");
        }
        return readinessJson(request.state, credential, expected);
    }

    private Object revokeCredential(Request request) {
        Credential credential = ownCredential(request);
        if (credential.status.equals("issued")) {
            String reason = request.text("reason_code");
            revoke(request.state, credential, reason == null ? "client_request" : reason);
        }
        return null;
    }

    // ----- the connection bundle -----

    /**
     * Everything a connect needs in one answer: the signed manifest, the prepared session, the
     * gateway selection, the credential and its runtime readiness.
     */
    private Object connectBundle(Request request) {
        State state = request.state;
        request.caller();
        Map<String, Object> body = request.body();
        if (!"android".equals(request.text("platform"))) {
            throw ApiError.badRequest("platform_unsupported");
        }
        String profileRef = request.text("profile_id");
        String profileRefType = request.text("profile_ref_type");
        if (profileRef == null || profileRefType == null) {
            throw ApiError.badRequest("profile_required");
        }
        Map<String, Object> entitlement = entitlement(request);
        requireSessionsAllowed(entitlement);
        requireCredentialsAllowed(request, entitlement);
        String deviceId = request.text("device_id");
        requireDevice(request, deviceId);
        Map<String, Object> manifestJson = makeManifest(request, profileRef, profileRefType, request.text("requested_route_mode"));
        Manifest manifest = state.vpn.manifests.get((String) manifestJson.get("content_hash"));
        String desired = request.text("desired_gateway_region");
        Session session = prepareSession(request, manifest, deviceId, desired, request.text("strict_mode_preference"),
                request.text("expected_previous_session_id"));
        if (request.text("connection_operation_id") != null) {
            session.operationId = request.text("connection_operation_id");
            session.candidateIndex = body.get("candidate_index") instanceof Long index ? index : null;
        }
        List<String> excluded = ids(body, "excluded_gateway_ids");
        Selection selection;
        Map<String, Object> credential;
        try {
            selection = choose(request, session, desired, excluded);
            credential = issue(request, session, selection);
        } catch (ApiError e) {
            // Nothing is kept of a bundle that could not be completed.
            end(state, session, "abandoned", e.reason, state.now());
            throw e;
        }
        Credential issued = state.vpn.credentials.get(session.credentialId);
        return new Router.Reply(201, Json.obj("capability", "vpn_connection_bundle_v1", "manifest", manifestJson,
                "prepared_session", preparedJson(state, session),
                "gateway_selection", selectionJson(state, session, selection, desired, excluded.size()),
                "credential", credential, "runtime_readiness", readinessJson(state, issued, issued.runtimeConfigVersion)));
    }

    // ----- while connected -----

    private Object disconnect(Request request) {
        Session session = ownSession(request);
        String deviceId = request.text("device_id");
        if (deviceId != null && !deviceId.equals(session.deviceId)) {
            throw new ApiError(403, "sessions.device_mismatch", "device_mismatch");
        }
        if (!ENDED.contains(session.state)) {
            String reason = request.text("reason_code");
            end(request.state, session, "disconnected", reason == null ? "client_disconnect" : reason, request.state.now());
        }
        return sessionJson(session);
    }

    private Object heartbeat(Request request) {
        Session session = ownSession(request);
        requireLive(session);
        String deviceId = request.text("device_id");
        if (deviceId == null || !deviceId.equals(session.deviceId)) {
            throw new ApiError(403, "sessions.device_mismatch", "device_mismatch");
        }
        if (!session.state.equals("active")) {
            throw new ApiError(409, "sessions.not_connected", "session_not_connected");
        }
        session.lastHeartbeatAt = request.state.now();
        return Json.obj("vpn_session_id", session.id, "state", session.state, "last_heartbeat_at", session.lastHeartbeatAt.toString(),
                "expires_at", session.lastHeartbeatAt.plus(request.state.vpn.heartbeatTimeout).toString(),
                "session_generation", (long) session.generation);
    }

    private static long count(Map<String, Object> body, String key) {
        if (!(body.get(key) instanceof Long value) || value < 0) {
            throw ApiError.badRequest(key + "_invalid");
        }
        return value;
    }

    /** Takes a usage report: counters are totals for the session, and only a newer report moves them. */
    private Object usage(Request request) {
        Session session = ownSession(request);
        Map<String, Object> body = request.body();
        String deviceId = request.text("device_id");
        if (deviceId == null || !deviceId.equals(session.deviceId)) {
            throw new ApiError(403, "sessions.device_mismatch", "device_mismatch");
        }
        long sequence = count(body, "report_sequence");
        long up = count(body, "bytes_routed_up");
        long down = count(body, "bytes_routed_down");
        if (sequence > session.lastReportSequence) {
            session.lastReportSequence = sequence;
            session.bytesUp = Math.max(session.bytesUp, up);
            session.bytesDown = Math.max(session.bytesDown, down);
            if (body.get("duration_seconds_observed") instanceof Long duration && duration >= 0) {
                session.durationObserved = duration;
            }
        }
        Map<String, Object> summary = Json.obj("vpn_session_id", session.id, "tenant_id", session.tenantId, "user_id", session.userId,
                "device_id", session.deviceId, "last_report_sequence", session.lastReportSequence, "bytes_routed_up", session.bytesUp,
                "bytes_routed_down", session.bytesDown, "bytes_routed_total", session.bytesUp + session.bytesDown,
                "duration_seconds", duration(request.state, session));
        return Json.obj("accepted", true, "vpn_session_id", session.id, "usage_summary", summary);
    }

    static long duration(State state, Session session) {
        if (session.durationObserved != null) {
            return session.durationObserved;
        }
        if (session.activatedAt == null) {
            return 0L;
        }
        Instant until = session.endedAt != null ? session.endedAt : state.now();
        return Math.max(0L, Duration.between(session.activatedAt, until).getSeconds());
    }

    static Map<String, Object> usageSummary(State state, Session session) {
        return Json.obj("vpn_session_id", session.id, "state", session.state, "bytes_up", session.bytesUp, "bytes_down", session.bytesDown,
                "bytes_total", session.bytesUp + session.bytesDown, "duration_seconds", duration(state, session),
                "started_at", session.activatedAt == null ? null : session.activatedAt.toString(),
                "ended_at", session.endedAt == null ? null : session.endedAt.toString(), "gateway_id", session.gatewayId,
                "last_report_sequence", session.lastReportSequence);
    }

    /** Bytes routed, seconds connected and sessions of a tenant since the start of this month (BillingHandlers' usage). */
    static long[] routedThisMonth(State state, String tenantId) {
        Instant start = state.now().atOffset(java.time.ZoneOffset.UTC).withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS).toInstant();
        long[] totals = new long[3];
        for (Session session : state.vpn.sessions.values()) {
            if (session.tenantId.equals(tenantId) && session.activatedAt != null && !session.activatedAt.isBefore(start)) {
                totals[0] += session.bytesUp + session.bytesDown;
                totals[1] += duration(state, advance(state, session));
                totals[2]++;
            }
        }
        return totals;
    }

    // ----- route verification -----

    private static String text(Map<String, Object> object, String key) {
        Object value = object.get(key);
        String text = value == null ? null : value.toString().trim();
        return text == null || text.isEmpty() || text.equalsIgnoreCase("null") ? null : text;
    }

    /**
     * Takes the running tunnel's evidence: its runtime authority (and receipt) must name this
     * session's credential and repeat every binding field the session holds, else 409
     * ROUTING_CONTRACT_MISMATCH. The route counts as verified then, for verdictLifetime; the
     * gateway's own view of the traffic is not modelled.
     */
    private Object activationEvidence(Request request) {
        Session session = ownSession(request);
        requireLive(session);
        Map<String, Object> body = request.body();
        if (!session.deviceId.equals(request.text("device_id"))) {
            throw new ApiError(403, "sessions.device_mismatch", "device_mismatch");
        }
        if (!session.state.equals("active")) {
            throw new ApiError(409, "sessions.not_connected", "session_not_connected");
        }
        Map<String, Object> authority = part(body, "runtime_authority");
        Map<String, Object> receipt = part(body, "runtime_receipt");
        if (text(authority, "vpn_session_id") == null || text(authority, "credential_id") == null) {
            throw new ApiError(422, "sessions.evidence_incomplete", "evidence_incomplete");
        }
        Map<String, Object> expected = Json.obj("vpn_session_id", session.id, "session_generation", Integer.toString(session.generation),
                "profile_ref_type", session.profileRefType, "profile_ref", session.profileRef, "traffic_scope", session.trafficScope,
                "route_mode", session.routeMode, "rule_version", session.ruleVersion, "manifest_content_hash", session.manifestDigest,
                "routing_contract_hash", session.routingContractHash, "session_binding_hash", session.bindingHash,
                "credential_id", session.credentialId, "gateway_id", session.gatewayId, "region_id", session.regionId,
                "pool_id", session.poolId, "placement_epoch", Long.toString(session.placementEpoch),
                "runtime_config_version", Long.toString(session.runtimeConfigVersion), "selection_id", session.selectionId);
        for (Map.Entry<String, Object> field : expected.entrySet()) {
            for (Map<String, Object> evidence : List.of(authority, receipt)) {
                String given = text(evidence, field.getKey());
                if (given != null && !given.equals(field.getValue())) {
                    throw mismatch();
                }
            }
        }
        if (Boolean.TRUE.equals(body.get("network_changed"))) {
            session.networkGeneration++;
        }
        session.verifiedAt = request.state.now();
        return verdict(request.state, session);
    }

    static Map<String, Object> verdict(State state, Session session) {
        Instant now = state.now();
        boolean ended = ENDED.contains(session.state);
        boolean fresh = session.verifiedAt != null && session.verifiedAt.plus(state.vpn.verdictLifetime).isAfter(now);
        String verdictState = ended ? "expired" : fresh ? "verified" : session.verifiedAt != null ? "expired" : "pending";
        boolean verified = verdictState.equals("verified");
        List<Object> requirements = new ArrayList<>();
        if (session.verifiedAt != null) {
            String until = session.verifiedAt.plus(state.vpn.verdictLifetime).toString();
            requirements.add(Json.obj("check_type", "runtime_contract", "status", verified ? "passed" : "expired",
                    "evidence_source", "android_runtime_receipt", "observed_at", session.verifiedAt.toString(), "expires_at", until));
        }
        if (session.lastHeartbeatAt != null) {
            requirements.add(Json.obj("check_type", "session_heartbeat", "status", ended ? "expired" : "passed",
                    "evidence_source", "control_plane", "observed_at", session.lastHeartbeatAt.toString(),
                    "expires_at", session.lastHeartbeatAt.plus(state.vpn.heartbeatTimeout).toString()));
        }
        return Json.obj("verdict", Json.obj("vpn_session_id", session.id, "session_generation", (long) session.generation,
                "network_generation", (long) session.networkGeneration, "verified", verified, "state", verdictState,
                "profile_ref", session.profileRef, "profile_ref_type", session.profileRefType, "traffic_scope", session.trafficScope,
                "route_mode", session.routeMode, "rule_version", session.ruleVersion, "routing_contract_hash", session.routingContractHash,
                "session_binding_hash", session.bindingHash, "gateway_id", session.gatewayId,
                "verified_at", verified ? session.verifiedAt.toString() : null,
                "expires_at", verified ? session.verifiedAt.plus(state.vpn.verdictLifetime).toString() : null,
                "requirements", requirements, "missing_checks", session.verifiedAt == null && !ended ? List.of("runtime_contract") : List.of(),
                "failed_checks", List.of(), "unavailable_checks", List.of()));
    }
}
