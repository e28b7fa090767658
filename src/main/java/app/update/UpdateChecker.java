package app.update;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import app.access.TaskRunnable;
import app.log.MessagingHelpers;
import app.welralio.android.push.DirectUpdateCheckWorker;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

/**
 * Asks the update feed for the current direct release and stores it in DirectUpdateStore when it
 * is newer than the installed app and this install is in its rollout; then prompts for it.
 */
public final class UpdateChecker {
    public static final UpdateChecker INSTANCE = new UpdateChecker();
    public static final UpdateChecker instance = INSTANCE;
    public static final UpdateChecker defaultSource = INSTANCE;
    /** A check was asked for while one ran; it runs when that one ends. */
    public static final AtomicBoolean pendingCheck = new AtomicBoolean(false);
    public static final AtomicBoolean checkRunning = new AtomicBoolean(false);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Origin of the update feed: the control plane's, unless the setting names another. */
    public static volatile String feedOrigin = app.android.control.EntitlementSupport.serviceOrigin("https://control.example");

    private final AtomicBoolean networkWatched = new AtomicBoolean(false);

    private UpdateChecker() {
    }

    /** Checks now in the background and again whenever the network comes back after a loss. */
    public void scheduleNow(Context context) {
        Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (networkWatched.compareAndSet(false, true)) {
            ConnectivityManager manager = appContext.getSystemService(ConnectivityManager.class);
            if (manager != null) {
                manager.registerDefaultNetworkCallback(new NetworkRecoveryCallback(new AtomicBoolean(false), this, appContext));
            }
        }
        checkAsync(this, appContext, 0);
    }

    /** Has WorkManager run the check once the network is connected. */
    public static void scheduleCheck(UpdateChecker checker, Context context, int mask) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DirectUpdateCheckWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork("welralio-direct-update-check", ExistingWorkPolicy.KEEP, request);
    }

    /** Runs the check on its own thread, or marks it pending while another one runs. */
    public static void checkAsync(UpdateChecker checker, Context context, int mask) {
        start(context, null);
    }

    public static void runCheck(UpdateChecker checker, Activity activity, int mask) {
        start(activity, null);
    }

    /** Checks in the background; the callback runs on the main thread when the check ends. */
    public static void check(Activity activity, boolean userInitiated, kotlin.jvm.functions.Function0 callback) {
        start(activity, callback);
    }

    private static void start(Context context, Object callback) {
        Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (!checkRunning.compareAndSet(false, true)) {
            pendingCheck.set(true);
            return;
        }
        new Thread(new TaskRunnable(4, appContext, callback), "8tunnel-update-check").start();
    }

    public void checkForUpdates(Context context) throws Exception {
        check(context);
    }

    /**
     * Returns the stored release as a message, or null when there is none for this install. A
     * failed request or a malformed answer throws.
     */
    public PushBroadcastMessage check(Context context) throws Exception {
        long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        HttpURLConnection connection = (HttpURLConnection) new URL(feedOrigin.replaceAll("/+$", "")
                + "/v1/app-updates/android/latest?version_code=" + installed).openConnection();
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(15_000);
        connection.setRequestProperty("Accept", "application/json");
        JSONObject answer;
        try {
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new UpdateException(code, "Update feed answered HTTP " + code);
            }
            answer = new JSONObject(readAll(connection.getInputStream()));
        } finally {
            connection.disconnect();
        }
        long revision = answer.getLong("revision");
        JSONObject release = answer.optJSONObject("release");
        if (release == null || release.getLong("versionCode") <= installed
                || !MessagingHelpers.isInRollout(release.optInt("rolloutBasisPoints", 10000),
                        release.getString("publicationId"), DirectUpdateStore.rolloutId(context))) {
            DirectUpdateStore.INSTANCE_B.recordCheck(context, revision);
            return null;
        }
        PushBroadcastMessage update = DirectUpdateStore.INSTANCE_B.storePushRelease(context, release, revision);
        // The release's notice in the inbox, where it offers the download (added, or kept current).
        BroadcastStore.INSTANCE.updateBroadcast(context, update);
        boolean snoozed = context.getSharedPreferences("welralio_direct_updates_v1", Context.MODE_PRIVATE)
                .getLong("snooze_until", 0L) > System.currentTimeMillis();
        if (!snoozed && DirectUpdateStore.INSTANCE_A.getCompletedFile(context, update.broadcastId) == null) {
            UpdateNotifier.show(context, update);
        }
        return update;
    }

    private static String readAll(InputStream stream) throws IOException {
        try (InputStream input = stream) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
                if (output.size() > 1_048_576) {
                    throw new UpdateMessageException("Update feed answer is too large");
                }
            }
            return output.toString(StandardCharsets.UTF_8.name());
        }
    }
}
