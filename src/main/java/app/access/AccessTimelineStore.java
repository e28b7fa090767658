/*
 * Checks whether a new access response may replace a stored one by comparing its timeline and
 * entitlement versions with the previous record, wraps a response into the record that gets
 * stored, and reads a foreground observation back from a protected store. Stored records count
 * only when their environment is "prod" and their tenant id matches the caller's; any other record
 * is treated as absent. The read path turns every parsing or storage failure into null instead of
 * throwing.
 */
package app.access;

import android.content.Context;

import java.time.Instant;
import java.util.UUID;

import org.json.JSONObject;

import app.connection.ProtectedStateStore;
import app.welralio.ui.LayoutHelper;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class AccessTimelineStore {
    public final ProtectedStateStore store;

    /**
     * Only the application context is kept, so the store does not hold on to a shorter-lived
     * context that was passed in.
     */
    public AccessTimelineStore(Context context) {

        Intrinsics.checkNotNullParameter(context, "context");
        Context applicationContext = context.getApplicationContext();
        this.store = new ProtectedStateStore(applicationContext);
    }

    /**
     * A lower timeline version is rejected and an equal one is accepted. Entitlement versions are
     * compared only when both sides have one. Example: previous timeline 5 with entitlement 3, new
     * timeline 5 with entitlement 2 gives false; new timeline 6 with no entitlement gives true.
     */
    public static boolean isTimelineAcceptable(String tenantId, JSONObject previous, JSONObject response) {

        AccessTimelineSnapshot previousTimeline;

        JSONObject previousResponse = previous != null ? (Intrinsics.areEqual(previous.optString("environment"), "prod") && Intrinsics.areEqual(previous.optString("tenant_id"), tenantId) ? previous : null) : null;
        JSONObject previousInner = previousResponse != null ? previousResponse.optJSONObject("response") : null;

        // This stays null when there is no usable previous record, and then the timeline version
        // check is skipped.
        Integer previousVer = (previousInner == null || (previousTimeline = AccessStatusKt.parseAccessTimeline(previousInner)) == null) ? null : previousTimeline.timelineVersion;

        AccessTimelineSnapshot currentTimeline = AccessStatusKt.parseAccessTimeline(response);

        // A new response without a parseable timeline is an error for the caller, not a quiet
        // rejection.
        if (currentTimeline == null) {
            throw new IllegalArgumentException("Required value was null.");
        }

        Integer previousEntitlement = previousInner != null ? AccessStatusKt.parseEntitlementVersion(previousInner) : null;
        Integer currentEntitlement = AccessStatusKt.parseEntitlementVersion(response);
        
        if (previousVer != null && currentTimeline.timelineVersion < previousVer) {
            return false;
        }
        return previousEntitlement == null || currentEntitlement == null || currentEntitlement >= previousEntitlement;
    }

    /**
     * Returns null when the response has no parseable timeline. Each call gets a fresh random
     * write_id. Serializing the response and parsing it again stores a separate copy, so later
     * changes to the caller's object do not alter the record.
     */
    public static JSONObject buildStoredRecord(String tenantId, JSONObject response) {
        try {
            AccessTimelineSnapshot versioncheck = AccessStatusKt.parseAccessTimeline(response);
            if (versioncheck == null) {
                return null;
            }

            return LayoutHelper.jsonObjectOf("environment", "prod", "tenant_id", tenantId)
                    .put("write_id", UUID.randomUUID().toString())
                    .put("timeline_version", versioncheck.timelineVersion)
                    .put("verified_at_epoch_ms", System.currentTimeMillis())
                    .put("response", new JSONObject(response.toString()));
        } catch (Throwable thrown) {
            // Checked exceptions such as JSONException reach the caller unchanged and are not
            // wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * An empty value and the literal text "null" in any letter case both count as missing. For
     * example "NULL" gives null and "abc" stays "abc".
     */
    public static String optMeaningfulString(String str, JSONObject row) {
        String optString = LayoutHelper.optStringChecked(str, "optString(...)", row);
        if (optString.length() <= 0 || optString.equalsIgnoreCase("null")) {
            return null;
        }
        return optString;
    }

    /**
     * Returns null for a missing record, another tenant or environment, a schema_version other
     * than 1, a missing or negative timeline_version, or an unparseable ends_at. Segment id, kind
     * and end time may each be null on their own.
     */
    public final ForegroundAccessObservation readForegroundTimeline(String tenantId) {
        Object successValue;
        try {
            JSONObject stored = this.store.readProtected("access_timeline_foreground_observation_v1");
            if (stored != null) {
                Object parsed;
                try {
                    JSONObject jSONObject = (Intrinsics.areEqual(stored.optString("environment"), "prod") && Intrinsics.areEqual(stored.optString("tenant_id"), tenantId)) ? stored : null;
                    if (jSONObject == null) {
                        parsed = null;
                    } else {
                        if (jSONObject.optInt("schema_version", 0) != 1) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        String optString = optMeaningfulString("segment_id", jSONObject);
                        String optString2 = optMeaningfulString("kind", jSONObject);
                        String optString3 = optMeaningfulString("ends_at", jSONObject);
                        Instant parse = optString3 != null ? Instant.parse(optString3) : null;
                        int i = jSONObject.getInt("timeline_version");
                        Integer version = i;
                        // A version of 0 is accepted; only negative values are rejected.
                        if (i < 0) {
                            version = null;
                        }
                        if (version == null) {
                            throw new IllegalStateException("Invalid foreground timeline version");
                        }
                        parsed = new ForegroundAccessObservation(optString, optString2, parse, version);
                    }
                } catch (Throwable e) {
                    parsed = ResultKt.createFailure(e);
                }
                successValue = parsed instanceof Result.Failure ? null : parsed;
            } else {
                successValue = null;
            }
        } catch (Throwable e) {
            successValue = ResultKt.createFailure(e);
        }
        // The inner failure and any failure from reading storage both end up as null here.
        return (ForegroundAccessObservation) (successValue instanceof Result.Failure ? null : successValue);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Because of erasure the cast never runs, so any Throwable propagates as it is. The
        // RuntimeException return type lets callers write "throw" to satisfy flow analysis.
        throw (T) thrown;
    }
}
