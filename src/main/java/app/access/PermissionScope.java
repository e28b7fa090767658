/*
 * Three scopes: CONNECTION, NOTIFICATIONS and BOTH, in that ordinal order.
 */
package app.access;

public enum PermissionScope {
    CONNECTION,
    NOTIFICATIONS,
    BOTH
}
