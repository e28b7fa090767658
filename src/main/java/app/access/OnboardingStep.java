/*
 * Nine fieldless constants, REGION through DONE, in declaration and ordinal order.
 */
package app.access;

public enum OnboardingStep {
    REGION,
    PROTECTION,
    PERSISTENT_CONNECTION,
    SYSTEM_PROTECTION,
    CONNECTION_TOOLS,
    NOTIFICATIONS,
    HEADER,
    CONNECT,
    DONE
}
