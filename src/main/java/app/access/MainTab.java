/*
 * Three main tabs, declared HOME, DEVICES, TRAFFIC in ordinal order.
 */
package app.access;

public enum MainTab {
    HOME,
    DEVICES,
    TRAFFIC
}
