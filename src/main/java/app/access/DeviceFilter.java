/*
 * Single-value enum; DEVICES is its only constant.
 */
package app.access;

public enum DeviceFilter {
    DEVICES
}
