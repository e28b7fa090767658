/*
 * Tracks usage reporting for one VPN session. applyReport acts only on the Report currently held
 * in pending, checks a JSON reply's ids and numbers, then either advances lastReportSequence or
 * records the report's counters as lastSnapshot. It is synchronized, so replies for one tracker
 * are applied one at a time.
 */
package app.billing;

import java.util.LinkedHashMap;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class UsageTracker {
    public static final VpnIntents FACTORY = new VpnIntents();
    public static final LinkedHashMap CACHE = new LinkedHashMap();

    public final String vpnSessionId;
    public Snapshot baseline;

    public Report pending;

    public Snapshot current;

    public Snapshot lastSnapshot;

    public long lastSeenAt;

    public int lastReportSequence;

    public UsageTracker(String vpnSessionId) {
        this.vpnSessionId = vpnSessionId;
        this.current = new Snapshot(0L, 0L);
        this.lastSeenAt = -1L;
    }

    /**
     * Accepts only JSON Integer or Long values of zero or more. Missing keys, negatives, strings
     * and fractional numbers all give null; for example 5 gives 5, -3 gives null and "5" gives
     * null.
     */
    public static final Long parseNonNegativeLong(String key, JSONObject json) {
        Object obj = json.opt(key);

        if (obj instanceof Integer) {
            long l = ((Number) obj).intValue();
            if (l >= 0L) {
                return l;
            }
        } else if (obj instanceof Long) {
            return ((Number) obj).longValue() < 0L ? null : (Long) obj;
        }

        return null;
    }

    public final synchronized void applyReport(Report processResult, JSONObject processError, String tenantId, String userId, String device) {
        Intrinsics.checkNotNullParameter(device, "device");
        // The comparison is by reference, so a reply for a different Report object is ignored even
        // if that object is equal.
        if (this.pending != processResult) {
            return;
        }
        // pending is cleared before the reply is examined, so one reply consumes the pending
        // Report even if it is null or rejected.
        this.pending = null;
        JSONObject jSONObject = processError;
        if (jSONObject != null) {
            // Replies may wrap their fields in a data object; when there is none, the top-level
            // object is read.
            jSONObject = processError.optJSONObject("data");
            if (jSONObject == null) {
                jSONObject = processError;
            }
        } else {
            return;
        }
        if (Intrinsics.areEqual(jSONObject.opt("accepted"), Boolean.TRUE) && Intrinsics.areEqual(jSONObject.optString("vpn_session_id"), this.vpnSessionId)) {
            jSONObject = jSONObject.optJSONObject("usage_summary");
            if (jSONObject != null && Intrinsics.areEqual(jSONObject.optString("vpn_session_id"), this.vpnSessionId) && Intrinsics.areEqual(jSONObject.optString("tenant_id"), tenantId) && Intrinsics.areEqual(jSONObject.optString("user_id"), userId) && Intrinsics.areEqual(jSONObject.optString("device_id"), device)) {
                Long validReturnSequence = parseNonNegativeLong("last_report_sequence", jSONObject);
                if (validReturnSequence != null) {

                    // The returned sequence must be at least the report's own and must fit in an
                    // int. For example, with report 4, a returned 3 is rejected and a returned 6
                    // is kept.
                    validReturnSequence = validReturnSequence >= processResult.sequence && validReturnSequence <= Integer.MAX_VALUE ? validReturnSequence : null;
                    if (validReturnSequence != null) {
                        // Only a sequence newer than the stored one is recorded. Otherwise the
                        // counters check below runs instead, so a single call never does both.
                        if (validReturnSequence > lastReportSequence) {
                            int i = (int) validReturnSequence.longValue();
                            lastReportSequence = i;
                        } else {

                            Long safeBytesUp = parseNonNegativeLong("bytes_routed_up", jSONObject);
                            // Missing or negative reply counters become -1, so both must be
                            // present and at least the report's. For example, with report up 100,
                            // a reply of 120 passes and an absent value fails.
                            if ((safeBytesUp != null ? safeBytesUp : -1L) >= ((Snapshot) processResult.counters).up
                                    && (parseNonNegativeLong("bytes_routed_down", jSONObject) != null ? parseNonNegativeLong("bytes_routed_down", jSONObject) : -1L) >= ((Snapshot) processResult.counters).down) {
                                lastSnapshot = (Snapshot) processResult.counters;
                            }
                        }
                    }
                }
            }
        }
    }
}
