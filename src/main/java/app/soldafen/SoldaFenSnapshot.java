/*
 * Immutable view of a measurement session: its phase, test kind, outcome status and reason, an
 * optional retry delay, the finished record and the finish time. A mask-driven constructor fills
 * in defaults, and copy derives a variant with a new phase. isActive reports whether the phase is
 * neither IDLE nor FINISHED, and equals and hashCode cover all seven fields.
 */
package app.soldafen;

import kotlin.jvm.internal.Intrinsics;

public final class SoldaFenSnapshot {
    public final SessionState phase;
    public final String testKind;
    public final String outcomeStatus;
    public final String outcomeReason;
    public final Integer retryAfterSeconds;
    public final SoldaFenRecord record;
    public final Long finishedAtMs;

    public SoldaFenSnapshot(
        final SessionState phase,
        final String testKind,
        final String outcomeStatus,
        final String outcomeReason,
        final Integer retryAfterSeconds,
        final SoldaFenRecord record,
        final Long finishedAtMs
    ) {
        Intrinsics.checkNotNullParameter(phase, "phase");
        this.phase = phase;
        this.testKind = testKind;
        this.outcomeStatus = outcomeStatus;
        this.outcomeReason = outcomeReason;
        this.retryAfterSeconds = retryAfterSeconds;
        this.record = record;
        this.finishedAtMs = finishedAtMs;
    }

    /**
     * Each set mask bit replaces its argument with a default: 1 gives phase IDLE; 2, 4 and 8 give
     * a null testKind, outcomeStatus and outcomeReason; 32 gives a null record; 64 gives a null
     * finishedAtMs. retryAfterSeconds is always null here, and bit 16 has no effect. Example: mask
     * 111 (1+2+4+8+32+64) yields an IDLE snapshot with every other field null.
     */
    public SoldaFenSnapshot(
        SessionState phase,
        String testKind,
        String outcomeStatus,
        String outcomeReason,
        SoldaFenRecord record,
        Long finishedAtMs,
        int mask
    ) {
        this(
            (mask & 1) != 0 ? SessionState.IDLE : phase,
            (mask & 2) != 0 ? null : testKind,
            (mask & 4) != 0 ? null : outcomeStatus,
            (mask & 8) != 0 ? null : outcomeReason,
            null,
            (mask & 32) != 0 ? null : record,
            (mask & 64) != 0 ? null : finishedAtMs
        );
    }

    /**
     * IDLE and FINISHED are the only inactive phases; every other SessionState value counts as
     * active.
     */
    public final boolean isActive() {
        return this.phase != SessionState.IDLE && this.phase != SessionState.FINISHED;
    }

    public static SoldaFenSnapshot copyOf(SoldaFenSnapshot snapshot, SessionState newPhase, int mask) {
        return copy(snapshot, newPhase, mask);
    }

    /**
     * Bit 1 keeps the old phase and ignores newPhase. Bit 32 keeps the record, and without it the
     * copy has none, which is the reverse of the constructor's bit 32. All other fields are always
     * carried over. Example: copy(s, FINISHED, 0) gives phase FINISHED with no record, while
     * copy(s, null, 33) keeps both phase and record.
     */
    public static SoldaFenSnapshot copy(
        SoldaFenSnapshot snapshot,
        SessionState newPhase,
        int mask
    ) {
        if ((mask & 1) != 0) {
            newPhase = snapshot.phase;
        }
        SessionState phase = newPhase;
        String testKind = snapshot.testKind;
        String outcomeStatus = snapshot.outcomeStatus;
        String outcomeReason = snapshot.outcomeReason;
        Integer retryAfterSeconds = snapshot.retryAfterSeconds;
        SoldaFenRecord record = (mask & 32) != 0 ? snapshot.record : null;
        Long finishedAtMs = snapshot.finishedAtMs;
        snapshot.getClass();
        // With bit 1 clear, a null newPhase fails this check.
        Intrinsics.checkNotNullParameter(phase, "phase");
        return new SoldaFenSnapshot(
            phase,
            testKind,
            outcomeStatus,
            outcomeReason,
            retryAfterSeconds,
            record,
            finishedAtMs
        );
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof SoldaFenSnapshot)) return false;
        // phase is compared by identity, which is exact for enum constants; record equality defers
        // to SoldaFenRecord.equals.
        return this.phase == ((SoldaFenSnapshot) other).phase && Intrinsics.areEqual(
            this.testKind,
            ((SoldaFenSnapshot) other).testKind
        ) &&
            Intrinsics.areEqual(this.outcomeStatus, ((SoldaFenSnapshot) other).outcomeStatus) && Intrinsics.areEqual(this.outcomeReason, ((SoldaFenSnapshot) other).outcomeReason) && Intrinsics.areEqual(this.retryAfterSeconds, ((SoldaFenSnapshot) other).retryAfterSeconds) && Intrinsics.areEqual(this.record, ((SoldaFenSnapshot) other).record) && Intrinsics.areEqual(this.finishedAtMs, ((SoldaFenSnapshot) other).finishedAtMs);
    }

    @Override
    public final int hashCode() {
        int result = this.phase.hashCode();
        result = result * 31 + (this.testKind == null ? 0 : this.testKind.hashCode());
        result = result * 31 + (this.outcomeStatus == null ? 0 : this.outcomeStatus.hashCode());
        result = result * 31 + (this.outcomeReason == null ? 0 : this.outcomeReason.hashCode());
        result = result * 31 + (this.retryAfterSeconds == null ? 0 : this.retryAfterSeconds.hashCode());
        result = result * 31 + (this.record == null ? 0 : this.record.hashCode());
        result = result * 31 + (this.finishedAtMs == null ? 0 : this.finishedAtMs.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "SoldaFenSnapshot(phase=" + this.phase + ", testKind=" + this.testKind + ", outcomeStatus=" + this.outcomeStatus + ", outcomeReason=" + this.outcomeReason + ", retryAfterSeconds=" + this.retryAfterSeconds + ", record=" + this.record + ", finishedAtMs=" + this.finishedAtMs + ")";
    }
}
