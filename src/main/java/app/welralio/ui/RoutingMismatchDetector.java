/*
 * Decides whether a routing contract conflict reported by the server can be traced solely to an
 * unassigned pool. isContractMismatch first compares session fields against both an authority
 * object and a receipt object through sessionFieldMap. It then compares placement keys between
 * authority and receipt. All lookups go through optNonBlankString, so absent, JSON null and blank
 * values are treated alike.
 */
package app.welralio.ui;

import app.api.ApiException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public abstract class RoutingMismatchDetector {
    /**
     * Keys are field names in the receipt and authority objects; values are the matching names in
     * the session object. For example, receipt profile_ref is compared with session profile_id,
     * and credential_id with credential_grant_id.
     */
    public static final LinkedHashMap sessionFieldMap = MapsKt.linkedMapOf(new Pair("vpn_session_id", "vpn_session_id"), new Pair("session_generation", "session_generation"), new Pair("profile_ref_type", "profile_ref_type"), new Pair("profile_ref", "profile_id"), new Pair("traffic_scope", "traffic_scope"), new Pair("route_mode", "route_mode"), new Pair("rule_version", "rule_version"), new Pair("manifest_content_hash", "rule_manifest_digest"), new Pair("routing_contract_hash", "routing_contract_hash"), new Pair("session_binding_hash", "session_binding_hash"), new Pair("credential_id", "credential_grant_id"), new Pair("gateway_id", "gateway_id"));
    public static final List placementKeys = ArraysKt.asList(new String[]{"region_id", "pool_id", "placement_epoch", "runtime_config_version", "selection_id", "route_manifest_hash"});

    /**
     * True when a 409 ROUTING_CONTRACT_MISMATCH is explained only by a missing pool assignment:
     * every session field and every other placement key agrees, and only "pool_id" differs.
     */
    public static boolean isContractMismatch(Exception exception, JSONObject session, JSONObject receipt, JSONObject authority) {
        ApiException apiException = exception instanceof ApiException ? (ApiException) exception : null;
        // Requiring both receipt and authority to lack pool_id guarantees that the placement loop
        // flags pool_id. The result is therefore true only if nothing else gets flagged.
        if (apiException != null && apiException.statusCode == 409 && Intrinsics.areEqual(apiException.reason, "ROUTING_CONTRACT_MISMATCH") && optNonBlankString("pool_id", receipt) == null && optNonBlankString("pool_id", authority) == null) {
            LinkedHashMap mismatch = sessionFieldMap;
            ArrayList groups = new ArrayList();
            Iterator it = mismatch.entrySet().iterator();
            while (true) {
                boolean notMatch = true;
                if (!it.hasNext()) {
                    break;
                }
                Map.Entry entry = (Map.Entry) it.next();
                String label = (String) entry.getKey();
                // A session field that is absent or blank in session leaves notMatch true, so a
                // missing session value counts as a mismatch.
                String broadcaster = optNonBlankString((String) entry.getValue(), session);
                if (broadcaster != null) {
                    boolean matches = Intrinsics.areEqual(optNonBlankString(label, authority), broadcaster);
                    String receiver = optNonBlankString(label, receipt);
                    notMatch = true ^ (matches && Intrinsics.areEqual(receiver, broadcaster));
                }
                if (notMatch) {
                    groups.add(label);
                }
            }
            ArrayList orphanRegions = new ArrayList();
            Iterator it2 = placementKeys.iterator();
            while (it2.hasNext()) {
                String placementKey = (String) it2.next();
                String targetRegion = optNonBlankString(placementKey, authority);
                boolean vetoed = false;
                // A placement key is flagged when authority lacks it, authority holds "0", or
                // receipt differs. For example, a placement_epoch of 0 in both objects is flagged
                // and makes the method return false.
                if ((targetRegion == null || targetRegion.equals("0") || !Intrinsics.areEqual(optNonBlankString(placementKey, receipt), targetRegion)) ? true : vetoed) {
                    orphanRegions.add(placementKey);
                }
            }
            // Session flags come first, then placement flags; equality needs exactly the single
            // entry pool_id.
            return (CollectionsKt.plus(groups, orphanRegions)).equals(CollectionsKt.listOf("pool_id"));
        }
        return false;
    }

    public static String optNonBlankString(String key, JSONObject json) {
        Object root = json.opt(key);
        if (root != null) {
            if (root.equals(JSONObject.NULL)) {
                root = null;
            }
            // Non-string values are compared by their toString form. A number 3 and a string "3"
            // therefore match, while 3.0 becomes "3.0" and does not.
            String value = root != null ? root.toString() : null;
            boolean isMissing = value == null || StringsKt.isBlank(value);
            // The literal text null, in any letter case, is treated as absent too.
            if (!isMissing && !value.equalsIgnoreCase("null")) {
                return value;
            }
        }
        return null;
    }
}
