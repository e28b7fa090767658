/*
 * Immutable UI state for a finished flow: a required reason kind, an optional retry delay in
 * seconds and an optional cleanup state, with kind and revocation mirrored under a second pair of
 * names.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

public final class FinishedState implements DeviceLinkUiState {
    public final DeviceLinkReason kind;
    public final Integer retryAfterSeconds;
    public final CleanupState revocation;
    // The same values under the names the controller reads.
    public final DeviceLinkReason reason;
    public final CleanupState revokeStatus;

    public FinishedState(DeviceLinkReason kind, Integer retryAfterSeconds, CleanupState revocation) {
        // Only kind is required; retryAfterSeconds and revocation may be null.
        Intrinsics.checkNotNullParameter(kind, "kind");
        this.kind = kind;
        this.retryAfterSeconds = retryAfterSeconds;
        this.revocation = revocation;
        this.reason = kind;
        this.revokeStatus = revocation;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FinishedState)) return false;
        FinishedState finishedState = (FinishedState) obj;
        // kind and revocation are compared by reference and retryAfterSeconds by value, so two
        // Integer objects of equal value match. The mirrored fields are left out since the
        // constructor sets them from the same arguments.
        if (this.kind != finishedState.kind) return false;
        if (!Intrinsics.areEqual(this.retryAfterSeconds, finishedState.retryAfterSeconds)) return false;
        return this.revocation == finishedState.revocation;
    }

    @Override
    public int hashCode() {
        int hash = this.kind.hashCode() * 31;
        Integer retryAfterSeconds = this.retryAfterSeconds;
        // A null retry delay or cleanup state contributes 0; with both null the result is kind's
        // hash times 961.
        int hash2 = (hash + (retryAfterSeconds == null ? 0 : retryAfterSeconds.hashCode())) * 31;
        CleanupState revocation = this.revocation;
        return hash2 + (revocation != null ? revocation.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Finished(kind=" + this.kind + ", retryAfterSeconds=" + this.retryAfterSeconds + ", revocation=" + this.revocation + ")";
    }
}
