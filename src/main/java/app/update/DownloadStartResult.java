/*
 * Outcomes of a download start request, checked by the dispatch code.
 */
package app.update;

public enum DownloadStartResult {
    STARTED,
    ALREADY_ACTIVE,
    ALREADY_DOWNLOADED,
    INVALID_UPDATE,
    FAILED
}
