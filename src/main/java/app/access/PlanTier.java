/*
 * Two plan tiers, FREE then TRIAL, in ordinal order.
 */
package app.access;

public enum PlanTier {
    FREE,
    TRIAL
}
