/*
 * Builds and checks gateway failure observations from the Android VPN service, and supplies a
 * default device capability report. buildFailureEvent takes a session id, a reason code, an egress
 * outcome and optional service health, drops anything outside the allowed vocabularies, and
 * returns null when the core fields fail. fromConfig reads the same fields back from a stored
 * config and passes them through buildFailureEvent, so stored data is re-checked on every read.
 */
package app.android.control;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import app.welralio.ui.LayoutHelper;
import kotlin.ranges.RangesKt;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;

public final class GatewayFailureRecorder {
    public static final GatewayFailureRecorder INSTANCE = new GatewayFailureRecorder();
    public static RoutingProof cachedProof;
    public static long lastRecordedAt;

    /**
     * The capabilities are fixed literals; each call returns a fresh report built from the same
     * values.
     */
    public static DeviceCapabilityReport createDefaultPolicy() {
        return new DeviceCapabilityReport(MapsKt.mapOf(new Pair("routing_truth", "exact_app_routing_with_local_classifier"),
                new Pair("payload_logging", "disabled"),
                new Pair("capability_contract", "android-selective-routing-v1")), CollectionsKt.listOf(1),
                ArraysKt.asList(new String[]{"echo_v1", "https_paced_v1"}));
    }

    public static GatewayFailureObservation buildFailureEvent(String sessionId, String reasonCode, String egressOutcome, JSONObject serviceHealth) {
        try {
            Intrinsics.checkNotNullParameter(reasonCode, "reasonCode");
            // The event is built only for a session id that passes EntitlementSupport.isPlainText
            // and has at most 120 characters, and for a reason code in
            // GatewayFailureObservation.reasonCodes; anything else yields null rather than an
            // exception.
            if (EntitlementSupport.isPlainText(sessionId) && sessionId.length() <= 120 && GatewayFailureObservation.reasonCodes.contains(reasonCode)) {
                JSONObject evidence = LayoutHelper.jsonOf("evidence_source", "android_vpn_service");
                // The egress outcome is recorded only if it belongs to reachabilityStates, and
                // never for a credential-expired reason.
                if (!reasonCode.equals("android_gateway_credential_expired") && CollectionsKt.contains(GatewayFailureObservation.reachabilityStates, egressOutcome)) {
                    evidence.put("gateway_egress_probe_outcome", egressOutcome);
                }
                JSONArray results = serviceHealth != null ? serviceHealth.optJSONArray("results") : null;
                boolean reachable = Intrinsics.areEqual(egressOutcome, "reachable");
                // Service samples are only kept when the gateway itself was reachable
                if (reasonCode.equals("android_service_health_unconfirmed") && reachable && serviceHealth != null && serviceHealth.optInt("schema_version") == 1 && results != null && results.length() <= 2) {
                    JSONArray sanitizedResults = new JSONArray();
                    Set seenServices = new LinkedHashSet();
                    int length = results.length();
                    int i = 0;
                    while (i < length) {
                        JSONObject entry = results.optJSONObject(i);
                        if (entry != null) {
                            String service = entry.optString("service");
                            String outcome = entry.optString("outcome");
                            String reason = entry.optString("reason");
                            if (ServiceRouting.ALL_SERVICES.contains(service)) {
                                Intrinsics.checkNotNull(service);
                                // seenServices.add runs before the outcome and reason checks, so
                                // the first entry for a service claims it even if that entry is
                                // rejected, and any later entry for the same service is dropped.
                                if (seenServices.add(service) && (ArraysKt.toSet(new String[]{"passed", "failed", "unconfirmed"}).contains(outcome) && GatewayFailureObservation.probeResults.contains(reason))) {
                                    // elapsed_ms is clamped to 0..4000, so 9000 becomes 4000 and
                                    // -5 becomes 0; a missing value reads as 0.
                                    sanitizedResults.put(LayoutHelper.jsonOfPair("service", service, "outcome", outcome).put("reason", reason).put("elapsed_ms", RangesKt.coerceIn(entry.optLong("elapsed_ms"), 0L, 4000L)));
                                }
                            }
                        }
                        i++;
                    }
                    evidence.put("service_health", new JSONObject().put("schema_version", 1).put("results", sanitizedResults));
                }
                Intrinsics.checkNotNull(evidence);
                return new GatewayFailureObservation(sessionId, reasonCode, evidence);
            }
            return null;
        } catch (Throwable thrown) {
            // JSONObject.put declares a checked JSONException; this rethrows it, or any other
            // throwable, unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public static GatewayFailureObservation fromConfig(JSONObject config) {
        Intrinsics.checkNotNullParameter(config, "config");
        JSONObject observation = config.optJSONObject("gateway_failure_observation");
        // An observation recorded for a different session than the config's own vpn_session_id is
        // ignored and yields null.
        if (observation == null || !Intrinsics.areEqual(observation.optString("vpn_session_id"), config.optString("vpn_session_id"))) {
            return null;
        }
        String sessionId = observation.optString("vpn_session_id");
        Intrinsics.checkNotNullExpressionValue(sessionId, "optString(...)");
        String reasonCode = observation.optString("reason_code");
        Intrinsics.checkNotNullExpressionValue(reasonCode, "optString(...)");
        return buildFailureEvent(sessionId, reasonCode, observation.optString("gateway_egress_probe_outcome"), observation.optJSONObject("service_health"));
    }

    // Rethrows checked JSON exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased, so the original throwable is thrown as is; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
