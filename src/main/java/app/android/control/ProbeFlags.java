package app.android.control;

/**
 * Two mutable probe flags. Both start false.
 */
public final class ProbeFlags {
    public boolean confirmed;
    public boolean reachable;
}
