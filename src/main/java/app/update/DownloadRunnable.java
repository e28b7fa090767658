/*
 * Runs the retrying download for one update request and then cleans up, whether it succeeded or
 * threw. Cleanup removes the broadcast id from the service's active set. It deletes the downloaded
 * data only when neither the broadcast store nor the direct update store still knows the id, and
 * then posts a TaskRunner to the service's main handler. download() instead publishes a FAILED
 * server-error state with the current byte counts before the same cleanup.
 */
package app.update;

import app.api.TaskRunner;
import app.welralio.android.push.ApkUpdateDownloadService;
import kotlin.ResultKt;

public final class DownloadRunnable implements Runnable {
    public final ApkUpdateDownloadService service;
    public final PushBroadcastMessage request;

    public DownloadRunnable(ApkUpdateDownloadService service, PushBroadcastMessage request) {
        this.service = service;
        this.request = request;
    }

    @Override
    public final void run() {
        try {
            // The finally block makes cleanup run even when the download throws.
            ApkUpdateDownloadService.downloadWithRetries(service, request);
        } finally {
            cleanup();
        }
    }

    /**
     * Publishes a FAILED state with a SERVER error and the current byte counts, then cleans up.
     * Any failure while publishing is handed to ResultKt.createFailure.
     */
    public final void download() {
        ApkUpdateDownloadService service = this.service;

        try {
            PushBroadcastMessage request = this.request;
            DownloadState2 downloadState = ApkUpdater.getDownloadStatus(service, request);
            // Reusing the stored byte counts keeps the progress reached so far visible alongside
            // the failure.
            ApkUpdateDownloadService.publishState(service, request, DownloadState.FAILED, downloadState.downloadedBytes, downloadState.totalBytes, InstallErrorKind.SERVER, null, 32);
        } catch (Throwable e) {
            // The built failure value is discarded, so a publishing error does not stop cleanup.
            ResultKt.createFailure(e);
        }

        cleanup();
    }

    public final void cleanup() {
        ApkUpdateDownloadService service = this.service;
        // The id is removed before the store lookups, so it leaves the active set even if a lookup
        // throws.
        ApkUpdateDownloadService.activeBroadcastIds.remove(this.request.broadcastId);

        try {
            // Cleanup goes ahead only when both lookups return null. For example, an id still held
            // in BroadcastStore keeps its download.
            boolean cleanupAllowed = BroadcastStore.INSTANCE.findBroadcast(service, this.request.broadcastId) == null && DirectUpdateStore.INSTANCE_B.buildUpdateInfo(service, request.broadcastId) == null;
            if (cleanupAllowed) {
                ApkUpdater.cleanUpDownload(service, request);
            }

        } catch (Throwable failure) {
            ResultKt.createFailure(failure);
        }

        // This is posted regardless of whether the lookups or the cleanup failed.
        service.mainHandler.post(new TaskRunner(service, 5));
    }
}
