/*
 * Device link event that carries a session's request id, the decision, an expiry time as a long
 * and an optional note.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

public final class LinkRequest implements DeviceLinkEvent {
    public final DecisionAction decision;
    public final long expiresAt;
    public final String note;
    public final String requestId;
    public final String sessionId;

    public LinkRequest(long expiresAt, DecisionAction decision, String requestId, String sessionId, String note) {
        // Only requestId is null-checked. decision, sessionId and note may be null.
        Intrinsics.checkNotNullParameter(requestId, "requestId");
        this.expiresAt = expiresAt;
        this.decision = decision;
        this.requestId = requestId;
        this.sessionId = sessionId;
        this.note = note;
    }
}
