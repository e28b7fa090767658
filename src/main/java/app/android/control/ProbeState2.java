package app.android.control;

/**
 * Mutable probe timing state. lastProbeAt is a Long and starts null, while the other fields start
 * at 0 or false.
 */
public final class ProbeState2 {
    public boolean active;
    public long cooldownUntil;
    public long firstFailureAt;
    public long lastFailureAt;
    public Long lastProbeAt;
}
