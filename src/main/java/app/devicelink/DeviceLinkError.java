/*
 * Immutable value pairing a DeviceLinkFailure with an optional retry delay in seconds, compared
 * and hashed on both fields.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

/**
 * Device-link failure with an optional retry delay in seconds.
 */
public final class DeviceLinkError {
    public final DeviceLinkFailure failure;

    public final Integer retryAfterSeconds;

    public DeviceLinkError(DeviceLinkFailure failure, Integer retryAfterSeconds) {
        this.failure = failure;
        this.retryAfterSeconds = retryAfterSeconds;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DeviceLinkError)) return false;
        DeviceLinkError that = (DeviceLinkError) other;
        // failure is an enum, so an identity check is equality. retryAfterSeconds may be null on
        // either side.
        if (this.failure != that.failure) return false;
        return Intrinsics.areEqual(this.retryAfterSeconds,
                that.retryAfterSeconds);
    }

    @Override
    public final int hashCode() {
        // failure must be non-null here, while a null retry delay hashes as 0.
        int result = this.failure.hashCode();
        result = result * 31 + (this.retryAfterSeconds == null ? 0
                : this.retryAfterSeconds.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "DeviceLinkError(failure=" + this.failure + ", "
                + "retryAfterSeconds=" + this.retryAfterSeconds + ")";
    }
}
