/*
 * Wraps setters from newer Android API levels in static methods so callers can guard each call
 * behind an SDK check, as DirectInstaller does for API 31.
 */
package app.update;

import android.app.Notification;
import android.app.job.JobInfo;
import android.content.pm.PackageInstaller;

public abstract class ApiCompat {
    public static void applyForegroundServiceBehavior(Notification.Builder builder) {
        builder.setForegroundServiceBehavior(1);
    }

    public static void applyExpedited(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }

    public static void applyRequireUserAction(PackageInstaller.SessionParams sessionParams) {
        sessionParams.setRequireUserAction(1);
    }
}
