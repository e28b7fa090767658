/*
 * Enumerates four rebind outcomes, with no fields or behavior of its own.
 */
package app.billing;

public enum RebindDecision {
    NONE,
    DEFER,
    REBIND,
    FRESH_AUTHORITY;
}
