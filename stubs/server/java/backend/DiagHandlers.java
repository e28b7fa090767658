// Part of the local replacement of the backend server (a stand-in, not the real service): the
// diagnostics uploads of a tenant: support bundles (with the redaction check the app insists on),
// route checks and path-quality results, kept per tenant.
package backend;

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
