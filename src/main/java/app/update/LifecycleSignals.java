/*
 * Holds the fixed set of subscription lifecycle event types and the schedule that turns an event
 * id into a trigger time. stagesByType links each schedulable type to a ScheduledStage.
 * parseStageDelay takes that stage together with an id and the expected timeline version, then
 * subtracts the stage's offset from the effective time embedded in the id.
 */
package app.update;

import java.util.List;
import java.util.Set;
import kotlin.Pair;
import kotlin.Result;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import kotlin.ResultKt;

public abstract class LifecycleSignals {
    /**
     * Matches ids of 1 to 160 characters made of letters, digits, dot, underscore, colon or
     * hyphen; allowing the colon permits the segment layout that parseStageDelay reads.
     */
    public static final Regex eventIdPattern = new Regex("^[A-Za-z0-9._:-]{1,160}$");
    /**
     * Eleven types; ACCESS_TIMELINE_CHANGED is the only one without an entry in stagesByType.
     */
    public static final Set knownEventTypes = ArraysKt.toSet(new String[]{
            "ACCESS_EXPIRY_3D",
            "ACCESS_EXPIRY_1D",
            "ACCESS_EXPIRY_7D",
            "ACCESS_EXPIRY_2D",
            "ACCESS_EXPIRY_12H",
            "ACCESS_EXPIRY_4H",
            "ACCESS_EXPIRY_1H",
            "ACCESS_EXPIRED",
            "ACCESS_TRANSITION_12H",
            "ACCESS_TRANSITION_1H",
            "ACCESS_TIMELINE_CHANGED"
    });
    /**
     * Same Set instance under a second name, not a copy.
     */
    public static final Set eventTypes = knownEventTypes;

    /**
     * Offsets are seconds before the effective time; for example, 604800 is 7 × 86400, and 0 makes
     * the expired stage fire at the effective time itself. Transition stages reuse the 12h and 1h
     * offsets but differ by suffix.
     */
    public static final java.util.Map<String, ScheduledStage> stagesByType = MapsKt.mapOf(new Pair[]{
            new Pair("ACCESS_EXPIRY_7D", new ScheduledStage(604800L, "expiry_7d")),
            new Pair("ACCESS_EXPIRY_3D", new ScheduledStage(259200L, "expiry_3d")),
            new Pair("ACCESS_EXPIRY_2D", new ScheduledStage(172800L, "expiry_2d")),
            new Pair("ACCESS_EXPIRY_1D", new ScheduledStage(86400L, "expiry_1d")),
            new Pair("ACCESS_EXPIRY_12H", new ScheduledStage(43200L, "expiry_12h")),
            new Pair("ACCESS_EXPIRY_4H", new ScheduledStage(14400L, "expiry_4h")),
            new Pair("ACCESS_EXPIRY_1H", new ScheduledStage(3600L, "expiry_1h")),
            new Pair("ACCESS_EXPIRED", new ScheduledStage(0L, "expired")),
            new Pair("ACCESS_TRANSITION_12H", new ScheduledStage(43200L, "trial_to_paid_12h")),
            new Pair("ACCESS_TRANSITION_1H", new ScheduledStage(3600L, "trial_to_paid_1h"))
    });

    // Event ids end in "<timelineVersion>:<effectiveAtSeconds>:<eventSuffix>"; returns the stage's
    // trigger time in epoch milliseconds, or null when the id does not match or the time overflows.
    public static Long parseStageDelay(String eventId, int timelineVersion, ScheduledStage stage) {
        // Limit 0 means no split limit, so every colon produces a part; fields are then read from
        // the end.
        List parts = StringsKt.split(eventId, new char[]{':'}, false, 0);
        // Requiring five parts means at least two segments must precede the version, time and
        // suffix, and the last part must equal stage.eventSuffix exactly.
        if (parts.size() < 5 || !Intrinsics.areEqual(CollectionsKt.last(parts), stage.eventSuffix)) {
            return null;
        }
        Integer version = StringsKt.toIntOrNull((String) parts.get(CollectionsKt.getLastIndex(parts) - 2));
        if (version == null || version.intValue() != timelineVersion) {
            return null;
        }
        Long effectiveAt = StringsKt.toLongOrNull((String) parts.get(CollectionsKt.getLastIndex(parts) - 1));
        // Zero, negative and non-numeric times are all rejected the same way.
        if (effectiveAt == null || effectiveAt.longValue() <= 0) {
            effectiveAt = null;
        }
        if (effectiveAt == null) {
            return null;
        }
        long effectiveAtSeconds = effectiveAt.longValue();
        Object result;
        try {
            // Example: an effective time of 100000 s with the 1-day stage gives 100000000 −
            // 86400000 = 13600000 ms. Any overflow in the multiplications or the subtraction
            // throws ArithmeticException.
            result = Math.subtractExact(Math.multiplyExact(effectiveAtSeconds, 1000L), Math.multiplyExact(stage.offsetSeconds, 1000L));
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        // A caught exception becomes a Result.Failure marker, which is turned into null rather
        // than rethrown.
        if (result instanceof Result.Failure) {
            return null;
        }
        return (Long) result;
    }
}
