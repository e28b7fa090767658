/*
 * Defines the format of the persistent connection intent record and the routing plan inside it.
 * buildRecord writes a record from a plan and a tunnel configuration, parseSeed reads one back
 * into a ConnectionSeed, and isValidRecord and isRequested test its account match and flags.
 * validatePlan holds the plan rules used on both the write and read paths. The builders and plan
 * checks throw IllegalArgumentException with 'Failed requirement.', while parseSeed turns any
 * failure into null and the two predicates return false.
 */
package app.connection;

import app.android.control.EntitlementSupport;
import app.log.MessagingHelpers;
import app.vpn.AppProfile;
import app.vpn.RouteMode;
import app.vpn.VpnAllowedApplicationPlan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.Result;
import kotlin.collections.EmptyList;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import kotlin.ranges.RangesKt;

public abstract class RouteSpec {

    /**
     * Matches two or more dot-separated segments of letters, digits and underscores:
     * 'com.example_app' matches, while 'example', 'com..app' and 'com.app.' do not.
     */
    public static final Regex dottedNamePattern;
    /**
     * The only tunnelConfig keys buildRecord copies into the recovery config; anything else in the
     * caller's configuration is dropped.
     */
    public static final Set<String> tunnelConfigKeys;

    static {
        dottedNamePattern = new Regex("^[A-Za-z0-9_]+(?:\\.[A-Za-z0-9_]+)+$");
        String[] keys = new String[]{
            "profile_ref_type", "profile_ref", "preferred_region_id", "requested_route_mode",
            "route_mode", "traffic_scope", "route_manifest", "route_manifest_hash", "connected_since_epoch_ms"
        };
        tunnelConfigKeys = ArraysKt.toSet(keys);
    }

    /**
     * Accepts schema versions 1 and 2 only; a missing version reads as 0 and fails. The result is
     * the enabled flag for the account, not whether a connection was requested.
     */
    public static boolean isValidRecord(String tenantID, String userID, JSONObject record) {
        int v; boolean enabled;
        Intrinsics.checkNotNullParameter(tenantID, "tenantID");
        Intrinsics.checkNotNullParameter(userID, "userID");
        if (record == null) return false;
        v = record.optInt("schema_version");
        if (!(1 <= v && v < 3)) return false;
        if (!Intrinsics.areEqual(record.optString("environment"), "prod")) return false;
        if (!Intrinsics.areEqual(record.optString("tenant_id"), tenantID)) return false;
        if (!Intrinsics.areEqual(record.optString("user_id"), userID)) return false;
        // schema version 1 stored the flag under "requested"
        if (record.optInt("schema_version") == 1) {
            enabled = record.optBoolean("requested", false);
        } else {
            enabled = record.optBoolean("enabled", false);
        }
        return enabled;
    }

    /**
     * Adds the 'requested' flag on top of isValidRecord; for a version 1 record both checks read
     * the same key, so a valid version 1 record is always requested.
     */
    public static boolean isRequested(String tenantID, String userID, JSONObject record) {
        Intrinsics.checkNotNullParameter(tenantID, "tenantID");
        Intrinsics.checkNotNullParameter(userID, "userID");
        return isValidRecord(tenantID, userID, record) && record != null && record.optBoolean("requested", false);
    }

    /**
     * Accepts only records that are requested and recovery_ready, whose plan passes parsePlan, and
     * whose recovery config carries the fields buildRecord checks and writes, with both route-mode
     * fields equal to the plan's wire name and strict_mode true.
     */
    public static ConnectionSeed parseSeed(String tenantID, String userID, JSONObject record) {
        VpnAllowedApplicationPlan plan;
        JSONObject config;
        String profileRefType;
        String profileRef;
        String preferredRegionId;
        String wireName;
        String routeManifestHash;
        JSONObject copy;
        Intrinsics.checkNotNullParameter(record, "record");
        Intrinsics.checkNotNullParameter(tenantID, "tenantID");
        Intrinsics.checkNotNullParameter(userID, "userID");
        try {
            if (!isRequested(tenantID, userID, record)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (!record.optBoolean("recovery_ready", false)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            JSONObject planJson = record.getJSONObject("plan");
            Intrinsics.checkNotNullExpressionValue(planJson, "getJSONObject(...)");
            plan = parsePlan(planJson);
            wireName = plan.routeMode.wireName;
            // The recovery config is deep-copied through its text form, so the seed can be changed
            // later without touching the record.
            copy = new JSONObject(record.getJSONObject("recovery_config").toString());
            profileRefType = copy.optString("profile_ref_type");
            Set refTypes = ArraysKt.toSet(new String[]{"built_in", "custom"});
            if (!refTypes.contains(profileRefType)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            profileRef = copy.optString("profile_ref");
            Intrinsics.checkNotNullExpressionValue(profileRef, "optString(...)");
            if (!EntitlementSupport.isPlainText(profileRef)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            preferredRegionId = copy.optString("preferred_region_id");
            Intrinsics.checkNotNull(preferredRegionId);
            // 'reg_auto' is refused as a preferred region, matching the same check in buildRecord.
            if (!EntitlementSupport.isPlainText(preferredRegionId) || preferredRegionId.equals("reg_auto")) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // The plan stores the enum constant name, while the recovery config stores the mode's
            // wire name; both route-mode fields are compared to the wire name here.
            if (!Intrinsics.areEqual(copy.optString("requested_route_mode"), wireName)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (!Intrinsics.areEqual(copy.optString("route_mode"), wireName)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (!copy.optBoolean("strict_mode", false)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // route_manifest must be a JSON object; any other value counts as missing.
            config = copy.optJSONObject("route_manifest");
            if (config == null) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            routeManifestHash = copy.optString("route_manifest_hash");
            Intrinsics.checkNotNullExpressionValue(routeManifestHash, "optString(...)");
            if (!EntitlementSupport.isPlainText(routeManifestHash)) {
                throw new IllegalArgumentException("Failed requirement.");
            } else {
                ConnectionSeed connectionSeed = new ConnectionSeed(tenantID, userID, plan, copy);
                return connectionSeed;
            }
        } catch (Throwable tr) {
            // any failure while validating yields no seed
            Throwable failure = tr;
            // Missing keys from getJSONObject, unknown enum names in parsePlan and failed
            // requirements all land here; a seed is returned only when the result of
            // MessagingHelpers.toFailure is not a Result.Failure.
            Object obj = MessagingHelpers.toFailure(failure);
            return (ConnectionSeed) (obj instanceof Result.Failure ? null : obj);
        }
    }

    /**
     * Builds a version 2 record that is enabled, requested and recovery_ready, holding the plan
     * and a recovery config made from tunnelConfig. It throws on an invalid plan or on missing or
     * invalid tunnel fields rather than returning a partial record.
     */
    public static JSONObject buildRecord(String tenantID, String userID, VpnAllowedApplicationPlan plan, JSONObject tunnelConfig) throws JSONException {
        String profileRefType;
        JSONObject recoveryConfig;
        String profileRef;
        String preferredRegionId;
        Intrinsics.checkNotNullParameter(tenantID, "tenantID");
        Intrinsics.checkNotNullParameter(userID, "userID");
        Intrinsics.checkNotNullParameter(plan, "plan");
        Intrinsics.checkNotNullParameter(tunnelConfig, "tunnelConfig");
        JSONObject recoveryReady = baseRecord(tenantID, userID).put("recovery_ready", true);
        validatePlan(plan);
        // The plan is stored with enum constant names and a sorted application list, the form that
        // parsePlan reads back.
        JSONObject putTyped = new JSONObject()
            .put("profile_kind", plan.profileKind.name())
            .put("route_mode", plan.routeMode.name())
            .put("allowed_applications", new JSONArray(CollectionsKt.sorted(plan.allowedApplications)))
            .put("requires_local_classifier", plan.requiresLocalClassifier)
            .put("full_device", plan.fullDevice);
        Intrinsics.checkNotNullExpressionValue(putTyped, "put(...)");
        JSONObject plain = recoveryReady.put("plan", putTyped);
        // Proceeds only when the plan requires routing.
        if (!(!plan.requiresRouting())) {
            recoveryConfig = new JSONObject();
            // copy only the known tunnel keys, deep-copying nested objects and arrays
            for (String key : tunnelConfigKeys) {
                if (tunnelConfig.has(key)) {
                    // Keys that are absent or JSON null are left out of the recovery config
                    // entirely.
                    boolean isNull = tunnelConfig.isNull(key);
                    if (!isNull) {
                        Object copied;
                        Object value = tunnelConfig.get(key);
                        // Nested objects and arrays are copied through their text form, so later
                        // edits to tunnelConfig do not reach the record.
                        if (value instanceof JSONObject) {
                            copied = new JSONObject(((JSONObject) value).toString());
                        } else if (value instanceof JSONArray) {
                            copied = new JSONArray(((JSONArray) value).toString());
                        } else {
                            copied = value;
                        }
                        recoveryConfig.put(key, copied);
                    }
                }
            }
            Set refTypes = ArraysKt.toSet(new String[]{"built_in", "custom"});
            profileRefType = recoveryConfig.optString("profile_ref_type");
            if (!refTypes.contains(profileRefType)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            profileRef = recoveryConfig.optString("profile_ref");
            Intrinsics.checkNotNullExpressionValue(profileRef, "optString(...)");
            if (!EntitlementSupport.isPlainText(profileRef)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            preferredRegionId = recoveryConfig.optString("preferred_region_id");
            Intrinsics.checkNotNull(preferredRegionId);
            if (!EntitlementSupport.isPlainText(preferredRegionId) || preferredRegionId.equals("reg_auto")) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (recoveryConfig.optJSONObject("route_manifest") == null) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String routeManifestHash = recoveryConfig.optString("route_manifest_hash");
            Intrinsics.checkNotNullExpressionValue(routeManifestHash, "optString(...)");
            if (!EntitlementSupport.isPlainText(routeManifestHash)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String wireName2 = plan.routeMode.wireName;
            // Any route-mode values copied from tunnelConfig are overwritten with the plan's wire
            // name, and the failover state starts fresh with no failed gateways and attempt 0.
            JSONObject result = recoveryConfig.put("requested_route_mode", wireName2)
                .put("route_mode", wireName2)
                .put("strict_mode", true)
                .put("failed_gateway_ids", new JSONArray())
                .put("failover_attempt_in_cycle", 0)
                .put("persistent_bootstrap", true);
            JSONObject pair = plain.put("recovery_config", result);
            Intrinsics.checkNotNullExpressionValue(pair, "put(...)");
            return pair;
        } else {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /**
     * Both IDs must pass EntitlementSupport.isPlainText; the record starts with recovery_ready
     * false, which buildRecord then sets to true.
     */
    public static JSONObject baseRecord(String tenantID, String userID) throws JSONException {
        Intrinsics.checkNotNullParameter(tenantID, "tenantID");
        Intrinsics.checkNotNullParameter(userID, "userID");
        if (EntitlementSupport.isPlainText(tenantID) && EntitlementSupport.isPlainText(userID)) {
            JSONObject putEnabled = new JSONObject()
                .put("schema_version", 2)
                .put("environment", "prod")
                .put("tenant_id", tenantID)
                .put("user_id", userID)
                .put("enabled", true)
                .put("requested", true)
                .put("recovery_ready", false);
            Intrinsics.checkNotNullExpressionValue(putEnabled, "put(...)");
            return putEnabled;
        } else {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /**
     * Rebuilds a plan from its stored form: a missing application array counts as empty, at most
     * 256 entries are allowed, and each entry is trimmed before the name pattern check.
     */
    public static VpnAllowedApplicationPlan parsePlan(JSONObject json) throws JSONException {
        AppProfile appProfile;
        RouteMode routeMode;
        JSONArray array = json.optJSONArray("allowed_applications");
        if (array == null) {
            array = new JSONArray();
        }
        if (array.length() <= 256) {
            IntProgression range = RangesKt.until(0, array.length());
            List names = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
            Iterator i = range.iterator();
            while (((IntProgressionIterator) i).hasNext()) {
                // Because trimming happens first, ' com.app' and 'com.app' count as the same name,
                // and the duplicate check below rejects the pair.
                String name = StringsKt.trim(array.getString(((IntProgressionIterator) i).nextInt())).toString();
                if (!dottedNamePattern.matches(name)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                names.add(name);
            }
            List distinctNames = CollectionsKt.toList(CollectionsKt.toMutableSet(names));
            if (distinctNames.size() != names.size()) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String string = json.getString("profile_kind");
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            // valueOf throws IllegalArgumentException for a name that is not a constant, which
            // parseSeed catches like any other failure.
            appProfile = AppProfile.valueOf(string);
            String string2 = json.getString("route_mode");
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            routeMode = RouteMode.valueOf(string2);
            // Sorting gives the same list order that buildRecord writes, whatever order the array
            // holds.
            List allowedApplications = CollectionsKt.sorted(names);
            boolean requiresLocalClassifier = json.optBoolean("requires_local_classifier", false);
            EmptyList emptyList = EmptyList.INSTANCE;
            boolean fullDevice = json.optBoolean("full_device", false);
            VpnAllowedApplicationPlan plan = new VpnAllowedApplicationPlan(appProfile, routeMode, allowedApplications, requiresLocalClassifier, false, emptyList, fullDevice);
            validatePlan(plan);
            return plan;
        } else {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /**
     * Shared plan rules: the plan must require routing and list at most 256 distinct application
     * names that each match dottedNamePattern, and fullDevice must be set exactly when the route
     * mode is FULL_DEVICE.
     */
    public static void validatePlan(VpnAllowedApplicationPlan plan) {
        if (!plan.requiresRouting()) {
            throw new IllegalArgumentException("Failed requirement.");
        } else {
            List<String> allowedApplications = plan.allowedApplications;
            int size = allowedApplications.size();
            if (size <= 256) {
                if (!allowedApplications.isEmpty()) {
                    for (String element : allowedApplications) {
                        if (!(dottedNamePattern.matches(element))) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                    }
                }
                // Duplicates are found by comparing the size of a set copy with the list size;
                // ['com.a', 'com.a'] gives 1 against 2 and fails.
                List distinctNames = CollectionsKt.toList(CollectionsKt.toMutableSet(allowedApplications));
                if (distinctNames.size() != allowedApplications.size()) {
                    throw new IllegalArgumentException("Failed requirement.");
                } else {
                    // full-device routing must match the route mode and carry no application list
                    boolean isFullDevice = plan.routeMode == RouteMode.FULL_DEVICE;
                    boolean fullDevice = plan.fullDevice;
                    // For example, FULL_DEVICE with fullDevice false fails, as does another mode
                    // with it true; FULL_DEVICE with any listed application fails too.
                    if (fullDevice != isFullDevice) {
                        throw new IllegalArgumentException("Failed requirement.");
                    } else if (!fullDevice || allowedApplications.isEmpty()) {
                    } else {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                }
            } else {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }

    }
}
