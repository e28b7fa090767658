// Part of the local replacement of the backend server (a stand-in, not the real service): the
// diagnostics uploads of a tenant: support bundles (with the redaction check the app insists on),
// route checks and path-quality results, kept per tenant; and the path-quality contract that the
// profile manifests carry.
package backend;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class DiagHandlers {

    /** The diagnostics part of the server's state (State.diagnostics). */
    public static final class Store {
        /** Support bundles by bundle id: the body as sent plus tenant, user and times. */
        public final Map<String, Map<String, Object>> bundles = new LinkedHashMap<>();
        /** Route checks of each tenant, oldest first. */
        public final Map<String, List<Map<String, Object>>> routeChecks = new LinkedHashMap<>();
        /** Path-quality results of each tenant, oldest first. */
        public final Map<String, List<Map<String, Object>>> qualityResults = new LinkedHashMap<>();
    }

    /** Keys a support bundle must not carry (secrets and packet contents). */
    private static final Set<String> PROHIBITED = Set.of("packet_payload", "payload", "password", "access_token", "refresh_token", "private_key");
    private static final Duration BUNDLE_LIFETIME = Duration.ofDays(30);

    void register(Router router) {
        router.add("POST", "/v1/tenants/{tenantId}/diagnostics/support-bundles", this::createBundle);
        router.add("POST", "/v1/tenants/{tenantId}/diagnostics/route-checks", this::addRouteCheck);
        router.add("POST", "/v1/tenants/{tenantId}/diagnostics/quality-results", this::addQualityResult);
    }

    /**
     * The path-quality contract that profile manifests carry ("path_quality", read by the app's
     * SoldaFenContracts): one endpoint set of one endpoint on this machine (::1; the app takes IP
     * literals only), quick and media checks permitted. No measurement peer listens on it: the
     * app's run stops before it (the quality inbound of the generated configuration, see README).
     */
    static Map<String, Object> pathQuality() {
        List<Object> endpoints = List.of(Json.obj("endpoint_id", "pq-local-1", "comparison_group", "local",
                "https_origin", "https://localhost", "tls_name", "localhost", "public_addresses", List.of("::1"),
                "udp_port", 48443L, "protocols", List.of("echo_v1", "https_paced_v1")));
        Map<String, Object> policy = Json.obj("policy_id", "pq-local", "policy_revision", 1L, "endpoint_set_id", "pq-local-set",
                "endpoint_set_digest", "sha256:" + VpnHandlers.hex(VpnHandlers.canonical(endpoints, Set.of()).getBytes(StandardCharsets.UTF_8)),
                "permitted_tests", List.of("quick", "media"));
        policy.put("quality_policy_hash", "sha256:" + VpnHandlers.hex(VpnHandlers.canonical(policy, Set.of()).getBytes(StandardCharsets.UTF_8)));
        policy.put("registry_revision", 1L);
        policy.put("registry_expires_in_ms", Duration.ofDays(1).toMillis());
        policy.put("endpoints", endpoints);
        return policy;
    }

    /** The caller's tenant, which must be the one in the path. */
    private static String tenant(Request request) {
        State.Caller caller = request.caller();
        String tenantId = request.param("tenantId");
        if (!caller.account().tenantId.equals(tenantId)) {
            throw new ApiError(403, "TENANT_FORBIDDEN", "tenant_mismatch");
        }
        return tenantId;
    }

    private Object createBundle(Request request) {
        String tenantId = tenant(request);
        Map<String, Object> body = request.body();
        if (body.isEmpty()) {
            throw ApiError.badRequest("bundle_empty");
        }
        boolean packetPayload = containsKey(body, Set.of("packet_payload"));
        boolean prohibited = containsKey(body, PROHIBITED);
        String bundleId = "sb_" + UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> stored = new LinkedHashMap<>(body);
        stored.put("tenant_id", tenantId);
        stored.put("user_id", request.caller().account().id);
        stored.put("received_at", request.state.now().toString());
        request.state.diagnostics.bundles.put(bundleId, stored);
        return Json.obj("bundle_id", bundleId, "expires_at", request.state.now().plus(BUNDLE_LIFETIME).toString(),
                "redaction_summary", Json.obj("contains_packet_payload", packetPayload, "prohibited_fields_detected", prohibited));
    }

    private Object addRouteCheck(Request request) {
        String tenantId = tenant(request);
        Map<String, Object> stored = new LinkedHashMap<>(request.body());
        String id = "rc_" + UUID.randomUUID().toString().replace("-", "");
        stored.put("route_check_id", id);
        stored.put("received_at", request.state.now().toString());
        request.state.diagnostics.routeChecks.computeIfAbsent(tenantId, k -> new ArrayList<>()).add(stored);
        return Json.obj("route_check_id", id);
    }

    private Object addQualityResult(Request request) {
        String tenantId = tenant(request);
        Map<String, Object> body = request.body();
        if (body.isEmpty()) {
            throw ApiError.badRequest("result_empty");
        }
        Map<String, Object> stored = new LinkedHashMap<>(body);
        stored.put("received_at", request.state.now().toString());
        List<Map<String, Object>> results = request.state.diagnostics.qualityResults.computeIfAbsent(tenantId, k -> new ArrayList<>());
        results.add(stored);
        return Json.obj("accepted", true, "count", (long) results.size());
    }

    /** Whether any object inside value (at any depth) has one of keys. */
    private static boolean containsKey(Object value, Set<String> keys) {
        if (value instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (keys.contains(entry.getKey()) || containsKey(entry.getValue(), keys)) {
                    return true;
                }
            }
        } else if (value instanceof List<?> list) {
            for (Object item : list) {
                if (containsKey(item, keys)) {
                    return true;
                }
            }
        }
        return false;
    }
}
