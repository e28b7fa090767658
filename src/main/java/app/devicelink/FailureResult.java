/*
 * Failed outcome of a device-link request, carrying the DeviceLinkError. AuthCallback's withdraw
 * handler reads this error to choose between a grant-receipt request and a withdraw failure, and
 * equality and hash depend on the error alone.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

public final class FailureResult implements RequestResult {
    public final DeviceLinkError error;

    public FailureResult(DeviceLinkError deviceLinkError) {
        this.error = deviceLinkError;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FailureResult)) {
            return false;
        }
        return Intrinsics.areEqual(this.error, ((FailureResult) obj).error);
    }

    public final int hashCode() {
        return this.error.hashCode();
    }

    public final String toString() {
        return "Failure(error=" + this.error + ")";
    }
}
