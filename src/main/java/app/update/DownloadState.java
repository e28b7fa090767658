/*
 * Download phases: not started, pending, running, paused, succeeded, failed.
 */
package app.update;

public enum DownloadState {
    NOT_STARTED,
    PENDING,
    RUNNING,
    PAUSED,
    SUCCESSFUL,
    FAILED
}
