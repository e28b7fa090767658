/*
 * Install error categories: none, space, server, storage, invalid APK, unknown.
 */
package app.update;

public enum InstallErrorKind {
    NONE,
    INSUFFICIENT_SPACE,
    SERVER,
    STORAGE,
    INVALID_APK,
    UNKNOWN
}
