/*
 * Builds the file paths, intents and cleanup for update APK downloads, all keyed by a broadcast
 * id. Every file name comes from apkFileName, so the internal updates directory and the external
 * Downloads directory share one base name with .apk and .apk.part suffixes. startDownload checks
 * the message against a stored release from DirectUpdateStore.INSTANCE_B and reads progress from
 * INSTANCE_A. From that progress it either reports the current state, restarts
 * ApkUpdateDownloadService, or records a pending download and starts the service fresh.
 * cleanUpDownload reverses this by deleting both files, the store's download file, its preference
 * entry and any older DownloadManager job.
 */
package app.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.push.ApkUpdateDownloadService;

import java.io.File;

import org.json.JSONObject;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Manages the files and download state of app update APKs and starts their download
 * through ApkUpdateDownloadService.
 */
public final class ApkUpdater {

  /**
   * Both fields hold one object, so the synchronized startDownload serializes calls made through
   * either name.
   */
  public static final ApkUpdater instance = new ApkUpdater();
  public static final ApkUpdater INSTANCE = instance;

  /**
   * Matches names built by apkFileName plus .apk or .apk.part, but only when the id part is
   * exactly 24 lowercase hex characters; a shorter id, or one with other characters, gives names
   * this pattern rejects.
   */
  public static final Regex UPDATE_FILE_PATTERN =
      new Regex("^8tunnel-update-[0-9a-f]{24}\\.apk(?:\\.part)?$");

  /**
   * Completed APK path under filesDir/updates; it takes the raw broadcast id, unlike getPartFile,
   * which takes the message.
   */
  public static File getUpdateFile(Context context, String broadcastId) {
    File updateDir = new File(context.getFilesDir(), "updates");
    return new File(updateDir, apkFileName(broadcastId) + ".apk");
  }

  public static String apkFileName(String broadcastId) {
    // File base name built from 24 characters of the broadcast id without its "push_" prefix.
    String idRaw = StringsKt.removePrefix(broadcastId, "push_");
    // take returns the whole remainder when it is shorter than 24 characters, so "push_ab12" gives
    // "8tunnel-update-ab12"; removePrefix leaves an id without the prefix unchanged.
    String hash = StringsKt.take(idRaw, 24);
    return "8tunnel-update-" + hash;
  }

  /**
   * CLEAR_TOP together with SINGLE_TOP reuses an existing main activity instance at the top and
   * hands it this intent, instead of stacking a new copy.
   */
  public static Intent buildInstallIntent(Context context, String broadcastId) {
    Intent intent = new Intent(context, WelraLioMainActivity.class);
    intent.setAction("app.welralio.android.push.INSTALL_UPDATE");
    intent.putExtra("broadcast_id", broadcastId);
    intent.setFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    return intent;
  }

  public static void broadcastDownloadState(
      Context context, PushBroadcastMessage message, boolean completed) {
    // setPackage limits delivery to receivers inside this app; the extras tell listeners which
    // broadcast changed and whether it finished.
    Intent intent = new Intent("app.welralio.android.push.APK_UPDATE_DOWNLOAD_STATE_CHANGED")
        .setPackage(context.getPackageName())
        .putExtra("broadcast_id", message.getBroadcastId())
        .putExtra("completed", completed);
    context.sendBroadcast(intent);
  }


  /**
   * Partial download path, in the same updates directory and with the same base name as
   * getUpdateFile.
   */
  public static File getPartFile(Context context, PushBroadcastMessage message) {
    File updateDir = new File(context.getFilesDir(), "updates");
    return new File(updateDir, apkFileName(message.getBroadcastId()) + ".apk.part");
  }

  /**
   * Remove all downloaded APKs and state for a broadcast.
   */
  public static void cleanUpDownload(
      Context context, PushBroadcastMessage message) {
    Context appContext = context.getApplicationContext();
    // Delete internal partial file
    getPartFile(appContext, message).delete();
    // Delete internal completed file
    getUpdateFile(appContext, message.getBroadcastId()).delete();
    // Delete external public files
    deleteExternalFiles(appContext, message);
    // Clear download state
    DirectUpdateStore updateStore = DirectUpdateStore.INSTANCE_A;
    String broadcastId = message.getBroadcastId();
    // Locking the INSTANCE_A store keeps the file deletion and the preference removal together
    // with respect to any code that also synchronizes on that object.
    synchronized (updateStore) {
      File downloadFile = updateStore.findDownloadFile(appContext, broadcastId);
      if (downloadFile != null) {
        downloadFile.delete();
      }
      // This is the "_v2" preferences file with "download_" keys; removeDownloadManagerEntry uses
      // the unversioned file, keyed by the bare broadcast id. apply writes asynchronously.
      appContext.getApplicationContext()
          .getSharedPreferences("welralio_apk_update_downloads_v2", Context.MODE_PRIVATE)
          .edit()
          .remove("download_" + broadcastId)
          .apply();
    }
    // Remove any old DownloadManager enqueue
    removeDownloadManagerEntry(appContext, message.getBroadcastId());
  }

  public static void deleteExternalFiles(
      Context context, PushBroadcastMessage message) {
    File downloadsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    // getExternalFilesDir returns null when shared storage is unavailable; in that case no
    // external files are deleted.
    if (downloadsDir == null) return;
    String baseName = apkFileName(message.getBroadcastId());
    new File(downloadsDir, baseName + ".apk.part").delete();
    new File(downloadsDir, baseName + ".apk").delete();
  }

  public static void removeDownloadManagerEntry(
      Context context, String broadcastId) {
    // Maps a broadcast id to a DownloadManager id; the default of -1 means no entry, and nothing
    // happens.
    SharedPreferences prefs =
        context.getSharedPreferences("welralio_apk_update_downloads", Context.MODE_PRIVATE);
    long downloadId = prefs.getLong(broadcastId, -1L);
    if (downloadId >= 0L) {
      try {
        DownloadManager dm =
            context.getSystemService(DownloadManager.class);
        if (dm != null) {
          dm.remove(downloadId);
        }
      } catch (Throwable ignored) {
      }
      // The entry is removed even when the DownloadManager call threw, so a failed removal is not
      // retried.
      prefs.edit().remove(broadcastId).apply();
    }
  }

  public static DownloadState2 getDownloadStatus(
      Context context, PushBroadcastMessage message) {
    // A non-update message or a URL that fails isSafeHttpsUrl reports NOT_STARTED with zero bytes,
    // without reading the store.
    if (!message.isUpdate() || !BroadcastStore.isSafeHttpsUrl(message.getActionUrl())) {
      // 30 selects the default values for the remaining constructor arguments.
      return new DownloadState2(DownloadState.NOT_STARTED, 0L, 0L, null, 30);
    }

    DirectUpdateStore updateStore = DirectUpdateStore.INSTANCE_A;
    return updateStore.getDownloadProgress(
        context.getApplicationContext(), message.getBroadcastId());
  }

  /**
   * Starts a background download for the APK update through ApkUpdateDownloadService.
   *
   * If a download is already in progress, returns without starting a duplicate.
   */
  public synchronized DownloadStartResult startDownload(
      Context context, PushBroadcastMessage message) {
    String actionUrl = message.getActionUrl();
    if (!message.isUpdate() || !BroadcastStore.isSafeHttpsUrl(actionUrl)) {
      return DownloadStartResult.INVALID_UPDATE;
    }

    Context appContext = context.getApplicationContext();
    DirectUpdateStore releaseStore = DirectUpdateStore.INSTANCE_B;
    JSONObject signedUpdate = releaseStore.findReleaseFor(appContext, message.getBroadcastId());
    // Beyond the message's own checks, a release must be stored for this broadcast, and its
    // download_url must equal the message's URL exactly; otherwise the download is refused.
    if (signedUpdate == null
        || !message.isUpdate()
        || !signedUpdate.optString("download_url").equals(actionUrl)
        || !BroadcastStore.isSafeHttpsUrl(actionUrl)) {
      return DownloadStartResult.INVALID_UPDATE;
    }

    // Clean up any DownloadManager enqueue left for this broadcast
    removeDownloadManagerEntry(appContext, message.getBroadcastId());

    DirectUpdateStore updateStore = DirectUpdateStore.INSTANCE_A;
    DownloadState2 state = updateStore.getDownloadProgress(appContext, message.getBroadcastId());

    // The stored state decides the path: SUCCESSFUL is reported as is, in-flight states may
    // restart the service, and FAILED or NOT_STARTED begin a fresh download.
    switch (state.getState()) {
      case SUCCESSFUL:
        return DownloadStartResult.ALREADY_DOWNLOADED;
      case PENDING:
      case RUNNING:
      case PAUSED:
        // The id in activeBroadcastIds means the service is already handling it, so no second
        // start is sent.
        if (ApkUpdateDownloadService.activeBroadcastIds.contains(message.getBroadcastId())) {
          return DownloadStartResult.ALREADY_ACTIVE;
        }
        // Service is not running — start it again; if that fails, mark the download failed
        {
          Throwable failure = null;
          try {
            appContext.startForegroundService(
                new Intent(appContext, ApkUpdateDownloadService.class)
                    .putExtra("broadcast_id", message.getBroadcastId()));
          } catch (Throwable t) {
            failure = t;
          }
          // When the restart throws, the state becomes FAILED with kind UNKNOWN, keeping the byte
          // counts read just before; an error while saving that is ignored.
          if (failure != null) {
            try {
              DownloadState2 existing =
                  updateStore.getDownloadProgress(appContext, message.getBroadcastId());
              updateStore.updateDownloadState(
                  appContext, message.getBroadcastId(), DownloadState.FAILED,
                  existing.getDownloadedBytes(), existing.getTotalBytes(),
                  InstallErrorKind.UNKNOWN, null);
            } catch (Throwable ignored) {
            }
            return DownloadStartResult.FAILED;
          }
        }

        return DownloadStartResult.STARTED;
      case FAILED:
      case NOT_STARTED:
        // Fall through to start fresh
        break;
    }

    Throwable failure = null;
    try {
      // Clean up stale external files with the same base name
      deleteExternalFiles(appContext, message);

      // Start fresh download via ApkUpdateDownloadService
      File partFile = getPartFile(appContext, message);
      // mkdirs creates filesDir/updates when missing; its result is not checked, so a failure here
      // only shows up later.
      File parent = partFile.getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }

      // Record the pending download before starting the service
      updateStore.markDownloadPending(appContext, message, partFile);
      // The intent carries only the broadcast id, so the pending record saved just before is what
      // ties this start to the part file.
      appContext.startForegroundService(
          new Intent(appContext, ApkUpdateDownloadService.class)
              .putExtra("broadcast_id", message.getBroadcastId()));
    } catch (Throwable t) {
      failure = t;
    }
    // A failure anywhere in the fresh start is stored as FAILED with kind STORAGE, 0 bytes
    // downloaded and a total of -1.
    if (failure != null) {
      try {
        updateStore.updateDownloadState(
            appContext, message.getBroadcastId(), DownloadState.FAILED,
            0L, -1L, InstallErrorKind.STORAGE, null);
      } catch (Throwable ignored) {
      }
      return DownloadStartResult.FAILED;
    }

    return DownloadStartResult.STARTED;
  }
}
