/*
 * Keeps probe outcomes in an insertion-ordered map whose keys are Pairs led by a RoutingContext,
 * and turns them into a PathHint for one context. Each hint first drops expired entries using the
 * clock's current value, and optionally clears entries selected for the context. It then picks the
 * latest successful path among the matching entries and collects the gateways of their failures.
 */
package app.android.control;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import kotlin.Pair;

public final class PathOutcomeStore {

    /**
     * Matches exactly 64 lowercase hexadecimal characters when used as a full match;
     * PATH_ID_PATTERN refers to the same object.
     */
    public static final Regex HEX_DIGEST_PATTERN = new Regex("[a-f0-9]{64}");

    public static final PathOutcomeStore INSTANCE = new PathOutcomeStore(new ProviderSwitch(0));
    /**
     * DEFAULT and INSTANCE name the same shared store.
     */
    public static final PathOutcomeStore DEFAULT = INSTANCE;
    public static final Regex PATH_ID_PATTERN = HEX_DIGEST_PATTERN;

    public final ProviderSwitch clock;

    /**
     * Insertion order matters, because hintFor takes the last success met while iterating as the
     * preferred path.
     */
    public final LinkedHashMap outcomes;

    public PathOutcomeStore(ProviderSwitch clock) {
        this.clock = clock;
        this.outcomes = new LinkedHashMap();
    }

    public final void evictExpired() {
        // The clock's value is read once and handed to the expiry predicate, so every entry is
        // judged against the same moment.
        long now = ((Number) this.clock.invoke()).longValue();
        Set entries = this.outcomes.entrySet();
        CollectionsKt.removeAll(entries, new EntryExpiryPredicate(1, now));
    }

    public final void prune() { evictExpired(); }

    /**
     * Returns the path of the last successful outcome for {@code context} and the gateways
     * of its failed outcomes.
     */
    public final synchronized PathHint hintFor(RoutingContext context, boolean reset) {
        this.evictExpired();
        if (reset) {
            Set entries = this.outcomes.entrySet();
            // With reset, the entries that PhysicalNetworkFunction selects for this context are
            // removed before matching, so they neither set the preferred path nor exclude
            // gateways.
            CollectionsKt.removeAll(entries, (Function1) new PhysicalNetworkFunction(context, 0));
        }

        LinkedHashMap all = this.outcomes;
        LinkedHashMap matching = new LinkedHashMap();

        // Keeps only entries whose key Pair has this context as its first element, compared with
        // equals, and keeps them in map order.
        for (Object entry : all.entrySet()) {
            if (Intrinsics.areEqual(((Pair) ((Map.Entry) entry).getKey()).getFirst(), context)) {
                matching.put(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
            }
        }

        Iterable values = matching.values();
        Object lastSuccess = null;

        // Later successes overwrite earlier ones. For example, the outcomes fail gw1, success p1,
        // fail gw1, success p2 give preferred path p2 and the excluded set {gw1}.
        for (Object outcome : values) {
            if (((ProbeOutcome) outcome).success) {
                lastSuccess = outcome;
            }
        }

        ProbeOutcome success = (ProbeOutcome) lastSuccess;
        String preferredPathId = null;
        if (success != null) {
            preferredPathId = success.pathID;
        }

        ArrayList failures = new ArrayList();

        for (Object outcome : values) {
            if (!((ProbeOutcome) outcome).success) {
                failures.add(outcome);
            }
        }

        ArrayList gatewayIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(failures, 10));
        int size = failures.size();

        for (int index = 0; index < size; ++index) {
            gatewayIds.add(((ProbeOutcome) failures.get(index)).gatewayID);
        }

        // Turning the list into a set removes duplicate gateway IDs. With no failures the set is
        // empty, and with no success the preferred path is null.
        Set excluded = CollectionsKt.toSet(gatewayIds);
        return new PathHint(preferredPathId, excluded);
    }
}
