/*
 * Saves and restores the last gateway region that a verified production connection reached, for
 * one tenant, user and preferred region. rememberRegion reads the auth session from
 * ProtectedStateStore, checks a server response against the live transport session, and commits a
 * small versioned JSON record under last_successful_gateway_region. loadLastRegion reads that
 * record back and returns a GatewayRegion only when its schema, environment, tenant, user and
 * preferred region all match the caller's, so a record left by another account or another
 * preference is ignored.
 */
package app.connection;

import app.android.control.EntitlementSupport;
import app.android.control.RegionResolver;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public final class GatewayRegionCache {
    /**
     * Opened on the application context rather than the caller's own Context.
     */
    public final ProtectedStateStore store;

    public GatewayRegionCache(Context context) {
        // Touches ProtectedStateStore so its class is initialised before use.
        Object cachedKey = ProtectedStateStore.cachedKey;
        Context applicationContext = context.getApplicationContext();
        this.store = new ProtectedStateStore(applicationContext);
    }

    /**
     * Nothing is written and nothing is thrown by the checks themselves: if any check fails,
     * lastRegion stays null and no commit happens. A record is kept only when the session is prod,
     * tenant, user and VPN session pass isPlainText, neither region id is "auto", the region
     * policy check passes, and the transport session reports the same vpn_session_id with a live
     * runtime process and verified gateway egress.
     */
    public final void rememberRegion(JSONObject response, JSONObject transportSession) throws JSONException {
        // readProtected yields null for an auth_session flagged confirmation_required, so such a
        // session records nothing.
        JSONObject authSession = this.store.readProtected("auth_session");
        if (authSession == null || !Intrinsics.areEqual(authSession.optString("environment"), "prod")) {
            return;
        }
        String tenantID = authSession.optString("tenant_id");
        String userID = authSession.optString("user_id");
        String preferredRegionID = response.optString("preferred_region_id");
        String regionID = response.optString("region_id");
        String vpnSessionID = response.optString("vpn_session_id");
        JSONObject lastRegion = null;
        if (EntitlementSupport.isPlainText(tenantID) && EntitlementSupport.isPlainText(userID)
                && !Intrinsics.areEqual(preferredRegionID, "auto") && !Intrinsics.areEqual(regionID, "auto")
                && EntitlementSupport.isPlainText(vpnSessionID)) {
            // Falls back to preferredRegionID when the response has no selection_preference_id, so
            // the policy check then compares the preferred region with itself.
            String selectionPreferenceID = response.optString("selection_preference_id", preferredRegionID);
            if (EntitlementSupport.matchesRegionPolicy(preferredRegionID, selectionPreferenceID, regionID,
                    response.optBoolean("failover_active", false))
                    && Intrinsics.areEqual(transportSession.optString("vpn_session_id"), vpnSessionID)
                    && transportSession.optBoolean("runtime_process_alive", false)
                    && transportSession.optBoolean("gateway_egress_verified", false)) {
                // schema_version 1 and environment prod are stored so that loadLastRegion can
                // reject records of another format or environment.
                lastRegion = new JSONObject().put("schema_version", 1).put("environment", "prod")
                        .put("tenant_id", tenantID).put("user_id", userID).put("preferred_region_id", preferredRegionID)
                        .put("region_id", regionID)
                        .put("region_display_name", RegionResolver.INSTANCE.displayRegionName(regionID,
                                response.optString("region_display_name"), response.optString("region_country")));
            }
        }
        if (lastRegion != null) {
            // putDurable commits synchronously, so a failed write throws IllegalStateException out
            // of this method.
            this.store.putDurable("last_successful_gateway_region", lastRegion, false);
        }
    }

    /**
     * Returns null unless every stored field matches the arguments. Both "auto" and "reg_auto" are
     * refused as the preferred or the resolved region, so an automatic choice is not replayed as a
     * fixed one.
     */
    public final GatewayRegion loadLastRegion(String tenantID, String userID, String preferredRegionID) {
        GatewayRegion gatewayRegion = null;
        JSONObject stored = this.store.readProtected("last_successful_gateway_region");
        if (stored != null && stored.optInt("schema_version") == 1 && Intrinsics.areEqual(stored.optString("environment"), "prod")
                && Intrinsics.areEqual(stored.optString("tenant_id"), tenantID) && Intrinsics.areEqual(stored.optString("user_id"), userID)
                && Intrinsics.areEqual(stored.optString("preferred_region_id"), preferredRegionID)
                && !ArraysKt.toSet(new String[]{"auto", "reg_auto"}).contains(preferredRegionID)
                && EntitlementSupport.isPlainText(preferredRegionID)) {
            String gatewayRegionID = stored.optString("region_id");
            if (EntitlementSupport.isPlainText(gatewayRegionID)
                    && !ArraysKt.toSet(new String[]{"auto", "reg_auto"}).contains(gatewayRegionID)) {
                String storedDisplayName = stored.optString("region_display_name");
                String displayName = EntitlementSupport.isPlainText(storedDisplayName) ? storedDisplayName : null;
                // The display name is optional: a stored name that fails isPlainText becomes null,
                // and a long one is cut to 80 characters, so a 95-character name keeps only its
                // first 80.
                gatewayRegion = new GatewayRegion(gatewayRegionID, displayName != null ? StringsKt.take(displayName, 80) : null);
            }
        }
        return gatewayRegion;
    }
}
