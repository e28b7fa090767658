/*
 * Event value carrying a generation number, a required attempt token, and a label and detail.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

public final class AttemptRecord implements DeviceLinkEvent {
    public final long generation;
    public final String attemptToken;
    public final String label;
    public final String detail;

    public AttemptRecord(long generation, String attemptToken, String label, String detail) {
        // Only the token is null-checked; label and detail may be null.
        Intrinsics.checkNotNullParameter(attemptToken, "attemptToken");
        this.generation = generation;
        this.attemptToken = attemptToken;
        this.label = label;
        this.detail = detail;
    }
}
