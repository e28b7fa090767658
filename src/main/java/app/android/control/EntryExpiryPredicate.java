/*
 * Staleness test for map entries, selected by kind. It returns true when an entry should be
 * removed. Kind 0 reads a failure time, kind 1 a ProbeOutcome, and any other kind a last-seen
 * time, each against the fixed now.
 */
package app.android.control;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class EntryExpiryPredicate implements Function1 {
    public final int kind;
    public final long now;

    public EntryExpiryPredicate(int kind, long now) {
        this.kind = kind;
        this.now = now;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                // Failure timestamps that are invalid or older than a minute are stale.
                Map.Entry entry = (Map.Entry) value;
                Intrinsics.checkNotNullParameter(entry, "<destruct>");
                Long failedAt = (Long) entry.getValue();
                // A time in the future also counts as stale. Example: now 100000 and failedAt
                // 40000 differ by 60000, which is stale, while 40001 is kept.
                return Boolean.valueOf(failedAt.longValue() < 0 || failedAt.longValue() > this.now || this.now - failedAt.longValue() >= 60000);
            case 1:
                Map.Entry probeEntry = (Map.Entry) value;
                Intrinsics.checkNotNullParameter(probeEntry, "<destruct>");
                ProbeOutcome probeOutcome = (ProbeOutcome) probeEntry.getValue();
                long age = this.now - probeOutcome.at;
                // Successful probes stay fresh for 900000 and failed ones for 60000. A negative
                // age, meaning a time ahead of now, is stale.
                return Boolean.valueOf(age < 0 || age >= (probeOutcome.success ? 900000L : 60000L));
            default:
                Map.Entry sessionEntry = (Map.Entry) value;
                Intrinsics.checkNotNullParameter(sessionEntry, "<destruct>");
                long seenAt = ((Number) sessionEntry.getValue()).longValue();
                long current = this.now;
                // Returns true when the time is ahead of now or more than 30000 old. Exactly 30000
                // still counts as fresh, unlike the other kinds.
                return Boolean.valueOf(((current < seenAt || current - seenAt > 30000L) ? 0 : 1) == 0);
        }
    }
}
