/*
 * Enum of three constants: SCANNER, MANUAL and LINK.
 */
package app.devicelink;

public enum LoadOrigin {
    SCANNER, MANUAL, LINK
}
