/*
 * Remembers recently failed gateway ids, each with its failure time, and exports them into a JSON
 * config. recordFailure and writeFailuresTo both prune stale entries first through
 * pruneAndListFailures, so stale ids never reach the config. recordFailure caps the map at 16 ids,
 * evicting the earliest in map order. Ages are plain differences, so every caller must pass now on
 * one clock.
 */
package app.android.control;

import java.util.AbstractCollection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.sequences.DropTakeSequence;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.Sequence;
import kotlin.sequences.TakeSequence;
import kotlin.sequences.TransformingSequence;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.sequences.SequencesKt;

public final class FailedGatewayTracker {

    public final LinkedHashMap failedAtByGateway;

    /**
     * Mode 1 orders entries by access, so reading or rewriting an entry moves it to the end. Any
     * other mode keeps insertion order.
     */
    public FailedGatewayTracker(int mode) {
        switch (mode) {
            case 1:
                // Access-ordered map.
                this.failedAtByGateway = new LinkedHashMap<>(0, 0.75F, true);
                return;
            default:
                this.failedAtByGateway = new LinkedHashMap<>();
                return;
        }
    }

    /**
     * Removes stale or invalid entries in place, then returns a separate set of the remaining ids
     * in map order.
     */
    public Set pruneAndListFailures(long now) {
        LinkedHashMap failures = this.failedAtByGateway;
        Set entries = failures.entrySet();
        Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
        CollectionsKt.removeAll(entries, new EntryExpiryPredicate(0, now));
        Set keys = failures.keySet();
        Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
        return CollectionsKt.toSet(keys);
    }

    public void recordFailure(long now, String gatewayId) {
        String trimmedId;
        // Null ids, and ids that fail EntitlementSupport.isPlainText after trimming, return early
        // without pruning or changing the map.
        if (gatewayId == null || (trimmedId = StringsKt.trim(gatewayId).toString()) == null) {
            return;
        }
        if (!EntitlementSupport.isPlainText(trimmedId)) {
            trimmedId = null;
        }
        if (trimmedId == null) {
            return;
        }
        Sequence recentIds = CollectionsKt.asSequence(pruneAndListFailures(now));
        TransformingSequence trimmedIds = new TransformingSequence(recentIds, TrimAdapter.INSTANCE);
        Sequence usableIds = SequencesKt.distinct(new FilteringSequence(trimmedIds, true, UsableAuthorityAdapter.INSTANCE));
        // Keeps at most the first 16 usable, distinct ids, in map order with the oldest first.
        Sequence idSequence = (Object) usableIds instanceof DropTakeSequence ? ((DropTakeSequence) (Object) usableIds).take(16) : new TakeSequence(usableIds, 16);
        AbstractCollection retainedIds = new LinkedHashSet<>();
        SequencesKt.toCollection(idSequence, retainedIds);
        String candidateId = StringsKt.trim(trimmedId).toString();
        if (candidateId != null) {
            if (!EntitlementSupport.isPlainText(candidateId)) {
                candidateId = null;
            }
            // At most 16 gateway ids are kept; the oldest one makes room.
            if (candidateId != null && !retainedIds.contains(candidateId)) {
                if (retainedIds.size() == 16) {
                    retainedIds.remove(CollectionsKt.first(retainedIds));
                }
                retainedIds.add(candidateId);
            }
        }
        LinkedHashMap failures = this.failedAtByGateway;
        // Drops every map entry missing from the retained set; this is how an evicted id leaves
        // the map.
        failures.keySet().retainAll(retainedIds);
        // Removing before putting moves an already recorded id to the end, so a repeat failure
        // refreshes both its time and its eviction order. Example: with A then B recorded, failing
        // A again leaves B, A.
        failures.remove(trimmedId);
        failures.put(trimmedId, Long.valueOf(now));
    }

    /**
     * Writes the pruned ids as failed_gateway_ids and their times under
     * failed_gateway_times_uptime_ms. getValue cannot miss, because each id was just read from the
     * map.
     */
    public void writeFailuresTo(JSONObject config, long now) throws JSONException {
        Intrinsics.checkNotNullParameter(config, "config");
        Set<String> failures = pruneAndListFailures(now);
        config.put("failed_gateway_ids", new JSONArray(CollectionsKt.toList(failures)));
        JSONObject failureTimes = new JSONObject();
        for (String gatewayId : failures) {
            failureTimes.put(gatewayId, ((Number) MapsKt.getValue(this.failedAtByGateway, gatewayId)).longValue());
        }
        config.put("failed_gateway_times_uptime_ms", failureTimes);
        config.remove("failed_gateway_observed_uptime_ms");
    }
}
