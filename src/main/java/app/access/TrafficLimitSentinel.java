/*
 * Two shared marker instances, UNLIMITED and NONE, distinguished only by identity.
 */
package app.access;

public final class TrafficLimitSentinel extends AccessStatusKt {
    public static final TrafficLimitSentinel UNLIMITED = new TrafficLimitSentinel();
    public static final TrafficLimitSentinel NONE = new TrafficLimitSentinel();
}
