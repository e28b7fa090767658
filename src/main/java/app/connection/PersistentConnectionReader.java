/*
 * Static helpers that read protected records for a given account and turn them into typed values.
 * entitlementVersion and activeTunnelReference each open a ProtectedStateStore on the application
 * context, accept only 'prod' records for the requested tenant, and clamp negative versions to 0.
 * resumeSeed checks a resume record against the current boot count and authentication epoch, then
 * delegates to RouteSpec.parseSeed and enriches the seed's recovery config. A table of retry
 * delays is also exposed.
 */
package app.connection;

import app.android.control.EntitlementSupport;
import app.welralio.ui.LayoutHelper;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public abstract class PersistentConnectionReader {

    /**
     * Six ascending delays in milliseconds, from 100 up to 5000, each at least double the one
     * before.
     */
    public static final long[] retryDelaysMs;

    static {
        long[] a = new long[6];
        a[0] = 100L;
        a[1] = 250L;
        a[2] = 500L;
        a[3] = 1000L;
        a[4] = 2000L;
        a[5] = 5000L;
        retryDelaysMs = a;
    }

    /**
     * Returns null for a missing record, another environment or tenant, or no
     * 'entitlement_version' key. A value of -3 becomes 0 and 7 stays 7; a non-numeric value reads
     * as 0 through optInt.
     */
    public static Integer entitlementVersion(Context context, String tenantID) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object companion = ProtectedStateStore.Companion;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        JSONObject entitlement = new ProtectedStateStore(applicationContext).readProtected("entitlement");
        if (entitlement == null) return null;
        if (!Intrinsics.areEqual(entitlement.optString("environment"), "prod") ||
            !Intrinsics.areEqual(entitlement.optString("tenant_id"), tenantID) ||
            !entitlement.has("entitlement_version")) return null;
        int version = entitlement.optInt("entitlement_version");
        return version < 0 ? 0 : version;
    }

    /**
     * Needs a 'vpn_session_id' that passes isPlainText; a missing 'entitlement_version' defaults
     * to 0 and a negative one is raised to 0.
     */
    public static ActiveTunnelReference activeTunnelReference(Context context, String tenantID) {
        String sessionId;
        Intrinsics.checkNotNullParameter(context, "context");
        Object companion = ProtectedStateStore.Companion;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        JSONObject reference = new ProtectedStateStore(applicationContext).readProtected("active_tunnel_reference");
        if (reference == null) return null;
        if (!Intrinsics.areEqual(reference.optString("environment"), "prod") ||
            !Intrinsics.areEqual(reference.optString("tenant_id"), tenantID)) return null;
        String string = reference.optString("vpn_session_id");
        if (!EntitlementSupport.isPlainText(string)) {
            string = null;
        }
        sessionId = string;
        if (sessionId == null) return null;
        int version = reference.optInt("entitlement_version", 0);
        if (version < 0) {
            version = 0;
        }
        return new ActiveTunnelReference(version, sessionId);
    }

    /**
     * Every check fails by returning null rather than throwing; an authEpoch that is not plain
     * text rejects the record outright.
     */
    public static ConnectionSeed resumeSeed(JSONObject record, String tenantID, String userID, int bootCount, String authEpoch) throws JSONException {
        ConnectionSeed seed;
        Intrinsics.checkNotNullParameter(record, "record");
        Intrinsics.checkNotNullParameter(authEpoch, "authEpoch");
        if (EntitlementSupport.isPlainText(authEpoch)) {
            if (!Intrinsics.areEqual(record.optString("auth_epoch"), authEpoch)) return null;
            if (bootCount < 0) return null;
            if (record.optInt("resume_schema_version", -1) != 1) return null;
            // A missing boot_count reads as -1, which never equals the non-negative bootCount
            // accepted above.
            if (record.optInt("boot_count", -1) != bootCount) return null;
            Object strict = record.opt("resume_strict_mode");
            // Must be a real JSON boolean, so the string 'true' is rejected here; this also keeps
            // the getBoolean call further down from failing.
            if (!(strict instanceof Boolean)) return null;
            Object keyId = record.opt("connection_session_id");
            String current = keyId instanceof String ? (String)keyId : null;
            if (current == null) return null;
            current = EntitlementSupport.isPlainText(current) ? current : null;
            if (current == null) return null;
            List known;
            // Without a known-ID array the history is just the current session.
            if (!record.has("known_session_ids")) {
                known = CollectionsKt.listOf(current);
            } else {
                JSONArray knownValues = record.optJSONArray("known_session_ids");
                if (knownValues == null) return null;
                // Accepts 1 to 32 entries.
                if (1 > knownValues.length() || knownValues.length() >= 33) return null;
                IntProgression knownIndices = RangesKt.until(0, knownValues.length());
                ArrayList knownList = new ArrayList(CollectionsKt.collectionSizeOrDefault(knownIndices, 10));
                for (Iterator iterator = knownIndices.iterator(); ((IntProgressionIterator) iterator).hasNext(); ) {
                    int index = ((IntProgressionIterator) iterator).nextInt();
                    Object value = knownValues.opt(index);
                    String key = value instanceof String ? (String)value : null;
                    if (key == null) return null;
                    key = EntitlementSupport.isPlainText(key) ? key : null;
                    if (key == null) return null;
                    knownList.add(key);
                }
                // the current session must be listed last and no id may repeat
                boolean validList = Intrinsics.areEqual(CollectionsKt.lastOrNull(knownList), current);
                if (!validList) return null;
                HashSet unique = new HashSet(knownList);
                boolean distinct = unique.size() == knownList.size();
                if (!distinct) return null;
                known = knownList;
            }
            String admitted;
            // An absent admitted ID defaults to the last known entry, which is the current
            // session; a given one must be one of the known IDs.
            if (!record.has("admitted_session_id")) {
                admitted = (String) CollectionsKt.last(known);
            } else {
                Object value = record.opt("admitted_session_id");
                String sid = value instanceof String ? (String)value : null;
                if (sid == null) return null;
                if (!known.contains(sid)) return null;
                admitted = sid;
            }
            // The same record must also pass RouteSpec.parseSeed as an intent record, so it needs
            // the prod tenant and user match, the requested and recovery_ready flags, and a valid
            // plan and recovery config.
            seed = RouteSpec.parseSeed(tenantID, userID, record);
            if (seed == null) return null;
            // These puts change the seed's own recovery config, which parseSeed made as a copy, so
            // the record itself is left unchanged; the owner object ties the resume data to this
            // tenant, user and epoch.
            JSONObject owner = seed.recoveryConfig.put("resume_connection_session_id", current)
                    .put("resume_known_session_ids", new JSONArray(known))
                    .put("resume_admitted_session_id", admitted)
                    .put("strict_mode", record.getBoolean("resume_strict_mode"))
                    .put("resume_auth_owner", LayoutHelper.jsonOfPair("tenant_id", tenantID, "user_id", userID)
                            .put("auth_epoch", authEpoch));
            Intrinsics.checkNotNullExpressionValue(owner, "put(...)");
            return seed;
        }
        return null;
    }
}
