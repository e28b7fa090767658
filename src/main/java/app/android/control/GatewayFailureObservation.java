/*
 * Holds one gateway failure report, made of a session id, a reason code and extra details, and
 * writes it into a config JSON under gateway_failure_observation. The static sets are fixed value
 * lists for reason codes, gateway reachability states and probe results.
 */
package app.android.control;

import java.util.Set;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

public final class GatewayFailureObservation {

    public static final Set reasonCodes = ArraysKt.toSet(new String[]{"android_service_health_unconfirmed", "android_tunnel_gateway_egress_lost", "android_tunnel_gateway_egress_failed", "android_physical_network_unavailable", "android_gateway_credential_expired"});
    public static final Set reachabilityStates = ArraysKt.toSet(new String[]{"not_attempted", "reachable", "unreachable"});
    public static final Set probeResults = ArraysKt.toSet(new String[]{"sample_passed", "network_unconfirmed", "provider_unconfirmed", "canary_unavailable", "media_unconfirmed", "invalid_response", "invalid_media"});
    public final JSONObject details;
    public final String reasonCode;
    public final String vpnSessionId;

    public GatewayFailureObservation(String vpnSessionId, String reasonCode, JSONObject details) {
        this.vpnSessionId = vpnSessionId;
        this.reasonCode = reasonCode;
        this.details = details;
    }

    /**
     * The details are copied by re-parsing their text, so adding vpn_session_id and reason_code
     * never modifies this.details. Those two keys replace any same-named keys in the copy, and any
     * earlier observation in config is overwritten.
     */
    public final void attachTo(JSONObject config) {
        try {
            Intrinsics.checkNotNullParameter(config, "config");
            config.put("gateway_failure_observation", new JSONObject(this.details.toString()).put("vpn_session_id", this.vpnSessionId).put("reason_code", this.reasonCode));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
