package app.devicelink;

/** A decision waiting to be sent: the action, its idempotency key, and whether it waits for a fresh review. */
public final class DecisionDraft {
    public final Object decision;
    public final Object note;
    public boolean queued;
    /** Set once the decision was re-sent after a code_unavailable answer. */
    public boolean retried;

    public DecisionDraft(Object decision, Object note) {
        this.decision = decision;
        this.note = note;
    }
}
