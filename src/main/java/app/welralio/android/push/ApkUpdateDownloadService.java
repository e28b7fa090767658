/*
 * Runs each stored direct-release download on its own thread inside a foreground service.
 * onStartCommand resolves the broadcast id to a message, shows a progress notification in the
 * foreground and starts a DownloadRunnable thread unless that id is already in activeBroadcastIds.
 * downloadWithRetries makes up to three attempts at download, spaced by timings. download streams
 * the APK into a part file, appending when the server answers a Range request with 206, then
 * checks the size and SHA-256 and renames the part file into place. Every state goes through
 * publishState, and the cancelled flag set in onDestroy is polled between attempts and between
 * buffer reads.
 */
package app.welralio.android.push;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import app.update.ApkUpdater;
import app.update.BroadcastStore;
import app.update.DirectUpdateStore;
import app.update.DownloadRunnable;
import app.update.DownloadState;
import app.update.DownloadState2;
import app.update.InstallErrorKind;
import app.update.InsufficientSpaceException;
import app.update.InvalidUpdateException;
import app.update.OversizeUpdateException;
import app.update.PushBroadcastMessage;
import app.update.UpdateDownloadException;
import app.update.UpdateException;
import app.update.UpdateMessageException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;
import util.AndroidUpdateUtils;

/**
 * Foreground service that downloads a stored direct release to filesDir/updates, resuming a
 * partial file with a Range request, and checks its size and SHA-256 before marking it done.
 */
public final class ApkUpdateDownloadService extends Service {
    /** Broadcast ids whose download runs in this process. */
    public static final Set<String> activeBroadcastIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * The same set object as activeBroadcastIds under a second name, so adding through either one
     * is seen through both.
     */
    public static final Set<String> activeDownloadIds = activeBroadcastIds;
    /** Delay before each attempt of one download, in milliseconds. */
    public static final long[] timings = {0L, 2_000L, 10_000L};

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts the download threads this instance has started; onStartCommand stops itself on an
     * unresolvable id only while this is 0, so a bad start never ends a running download.
     */
    public int activeCount;
    /**
     * Written on the main thread by onDestroy and read by download threads, hence volatile; once
     * true, the retry loop and the read loop return without publishing any further state.
     */
    public volatile boolean cancelled;
    public int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is refused.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.lastStartId = startId;
        // With no intent or no broadcast_id extra, message stays null and the start is dropped
        // below.
        String broadcastId = intent == null ? null : intent.getStringExtra("broadcast_id");
        PushBroadcastMessage message = null;
        if (broadcastId != null) {
            // The direct-release store is asked first; the general broadcast store is asked only
            // when it has nothing for this id.
            message = DirectUpdateStore.INSTANCE_B.buildUpdateInfo(this, broadcastId);
            if (message == null) {
                message = BroadcastStore.INSTANCE.findBroadcast(this, broadcastId);
            }
        }
        if (message == null) {
            // A service that is already downloading keeps running; only an idle one stops for an
            // id it cannot resolve.
            if (this.activeCount == 0) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        Notification notification = AndroidUpdateUtils.buildDownloadProgressNotification(
                this, message, ApkUpdater.getDownloadStatus(this, message));
        // Derived from the id's hash, so a repeated start for the same broadcast maps to the same
        // notification and replaces it instead of adding a new one.
        int notificationId = broadcastId.hashCode() ^ 0x4b73;
        // From API 29 the three-argument startForeground declares the data-sync foreground type.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(notificationId, notification);
        }
        // add returns false when this id is already downloading, so a repeated start only
        // refreshes the notification and never starts a second thread writing the same part file.
        if (activeBroadcastIds.add(broadcastId)) {
            this.activeCount++;
            new Thread(new DownloadRunnable(this, message), "8tunnel-update-download").start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Only raises the flag; running download threads notice it at their next check, and
        // nothing here waits for them to finish.
        this.cancelled = true;
        super.onDestroy();
    }

    /**
     * Tries the download once per entry of timings. Space and APK identity failures end it at
     * once; other IO failures are tried again and end as a server failure.
     */
    public static void downloadWithRetries(ApkUpdateDownloadService service, PushBroadcastMessage message) {
        // Stays SERVER if every attempt ends in an IOException; each catch below overwrites it
        // with the cause of the latest attempt.
        InstallErrorKind failure = InstallErrorKind.SERVER;
        // timings has three entries, so there are at most three attempts: at once, after 2 s, then
        // after a further 10 s.
        for (long delay : timings) {
            if (service.cancelled) {
                return;
            }
            try {
                if (delay > 0L) {
                    Thread.sleep(delay);
                }
                download(service, message);
                // Success returns before the failure report; download has already published
                // SUCCESSFUL, or returned early on cancel.
                return;
            } catch (InsufficientSpaceException e) {
                failure = InstallErrorKind.INSUFFICIENT_SPACE;
                break;
            } catch (OversizeUpdateException | InvalidUpdateException e) {
                failure = InstallErrorKind.INVALID_APK;
                break;
            } catch (IOException e) {
                // An IOException alone is retried: the loop moves on to the next delay, and after
                // the last entry it falls through to the report as SERVER.
                failure = InstallErrorKind.SERVER;
            } catch (InterruptedException e) {
                // Thread.sleep cleared the interrupt flag when it threw; setting it again leaves
                // the interrupt visible to this thread's caller.
                Thread.currentThread().interrupt();
                failure = InstallErrorKind.UNKNOWN;
                break;
            } catch (Exception e) {
                // Any other exception ends the loop as a storage failure with no retry.
                failure = InstallErrorKind.STORAGE;
                break;
            }
        }
        // Reached after a break or after the last IOException; the byte counts are read back from
        // ApkUpdater so the FAILED state shows the last recorded progress.
        try {
            DownloadState2 state = ApkUpdater.getDownloadStatus(service, message);
            // Mask 32 clears the file; bit 0x10 is off, so the chosen failure kind goes through.
            publishState(service, message, DownloadState.FAILED, state.downloadedBytes, state.totalBytes, failure, null, 32);
        } catch (Exception ignored) {
        }
    }

    private static void download(ApkUpdateDownloadService service, PushBroadcastMessage message) throws Exception {
        // The release must still exist and point at the same URL as the message; otherwise the
        // attempt is refused as invalid, which ends the retries at once.
        JSONObject release = DirectUpdateStore.INSTANCE_B.findReleaseFor(service, message.broadcastId);
        if (release == null || !release.optString("download_url").equals(message.actionUrl)) {
            throw new InvalidUpdateException();
        }
        // -1 when the release gives no size, and then every size check below is skipped, since
        // each one tests expected > 0.
        long expected = release.optLong("size_bytes", -1L);
        File part = ApkUpdater.getPartFile(service, message);
        File parent = part.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Bytes left on disk by an earlier attempt or an earlier run are the resume offset.
        long have = part.isFile() ? part.length() : 0L;
        // A part file longer than the release cannot be a prefix of it, so it is deleted and the
        // download starts from byte 0.
        if (expected > 0L && have > expected) {
            part.delete();
            have = 0L;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(message.actionUrl).openConnection();
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(30_000);
        // Asks only for the missing tail: with 1,048,576 bytes on disk the header is
        // bytes=1048576-.
        if (have > 0L) {
            connection.setRequestProperty("Range", "bytes=" + have + "-");
        }
        try {
            int code = connection.getResponseCode();
            // 200 means the whole file is coming, Range or not, so the offset resets and the part
            // file is overwritten; 206 keeps the offset; any other code fails this attempt.
            if (code == 200) {
                have = 0L;
            } else if (code != 206) {
                throw new UpdateException(code, "HTTP " + code);
            }
            long length = connection.getContentLengthLong();
            // The release size wins; otherwise offset plus response length, or -1 if unknown. With
            // no size_bytes, 400,000 bytes on disk and a 206 of length 600,000, total is
            // 1,000,000.
            long total = expected > 0L ? expected : (length >= 0L ? have + length : -1L);
            // Checked before any byte is written: expected 1,000,000, offset 400,000 and length
            // 700,000 sum to 1,100,000, so the attempt fails as oversize.
            if (expected > 0L && length >= 0L && have + length > expected) {
                throw new OversizeUpdateException();
            }
            // Only the bytes still to come must fit, 600,000 of 1,000,000 in the example above;
            // with an unknown total the check is skipped.
            if (total > 0L && service.getFilesDir().getUsableSpace() < total - have) {
                throw new InsufficientSpaceException();
            }
            // First progress before any byte arrives; mask 32 drops the file.
            publishState(service, message, DownloadState.RUNNING, have, total, InstallErrorKind.NONE, null, 32);
            long lastPublished = System.currentTimeMillis();
            // Append mode only when resuming, so after a 200 the existing part file is truncated.
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(part, have > 0L)) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    // A cancelled download returns with no final state and keeps its part file for
                    // a later resume.
                    if (service.cancelled) {
                        return;
                    }
                    have += read;
                    // Fails as soon as the running count passes the expected size, before the
                    // surplus is written.
                    if (expected > 0L && have > expected) {
                        throw new OversizeUpdateException();
                    }
                    output.write(buffer, 0, read);
                    // Progress goes out at most once every 500 ms, however fast the reads come.
                    if (System.currentTimeMillis() - lastPublished >= 500L) {
                        publishState(service, message, DownloadState.RUNNING, have, total, InstallErrorKind.NONE, null, 32);
                        lastPublished = System.currentTimeMillis();
                    }
                }
            }
            // A stream that ended short keeps its part file, so a later attempt resumes from where
            // it stopped.
            if (expected > 0L && have != expected) {
                throw new UpdateDownloadException("Incomplete APK download");
            }
            // The whole part file is hashed and compared case-insensitively with the release's hex
            // digest; on a mismatch the file is deleted, so the next download starts over instead
            // of resuming bad bytes.
            String sha256 = release.optString("sha256");
            if (!sha256.equalsIgnoreCase(sha256Of(part))) {
                part.delete();
                throw new InvalidUpdateException();
            }
            // Any earlier update file is deleted first so the rename has a free target.
            File file = ApkUpdater.getUpdateFile(service, message.broadcastId);
            file.delete();
            if (!part.renameTo(file)) {
                throw new UpdateMessageException("Cannot move the APK into place");
            }
            // Mask 0 keeps both failure NONE and the file, so the final state names the installed
            // APK's location.
            publishState(service, message, DownloadState.SUCCESSFUL, have, total, InstallErrorKind.NONE, file, 0);
        } finally {
            // Runs on every exit path, including the cancel return inside the read loop.
            connection.disconnect();
        }
    }

    /**
     * Reads in 64 KiB blocks, so the APK is never held in memory as a whole.
     */
    private static String sha256Of(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte, 64 characters for a SHA-256 digest.
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Stores the state, shows it (progress while active, the result once finished) and tells the
     * app's receivers. Mask bit 0x10 gives failure NONE and bit 0x20 no file.
     */
    public static void publishState(ApkUpdateDownloadService service, PushBroadcastMessage message, DownloadState phase,
                                    long downloadedBytes, long totalBytes, InstallErrorKind failure, File file, int mask)
            throws Exception {
        // Lets a caller force failure NONE whatever kind it passed.
        if ((mask & 0x10) != 0) {
            failure = InstallErrorKind.NONE;
        }
        if ((mask & 0x20) != 0) {
            file = null;
        }
        // The state is stored before it is shown or broadcast.
        DirectUpdateStore.INSTANCE_A.updateDownloadState(service, message.broadcastId, phase, downloadedBytes, totalBytes, failure, file);
        DownloadState2 state = new DownloadState2(phase, downloadedBytes, totalBytes, failure);
        if (state.isActive()) {
            AndroidUpdateUtils.buildDownloadProgressNotification(service, message, state);
        } else {
            AndroidUpdateUtils.showDownloadResultNotification(service, message, state);
        }
        // The flag tells receivers whether this state is the finished download.
        ApkUpdater.broadcastDownloadState(service, message, phase == DownloadState.SUCCESSFUL);
    }
}
