/*
 * Installs a downloaded update APK after a chain of checks against the stored release record, then
 * streams the file into a PackageInstaller session and commits it. installVerifiedApk reads the
 * release from DirectUpdateStore.INSTANCE_B before the checks and again just before the commit. It
 * records the session id, broadcast id, expected version and creation time in the
 * welralio_direct_installer_v1 preferences, which isSessionPending reads and clearState wipes. The
 * commit result goes to DirectInstallResultReceiver through a PendingIntent carrying the session
 * id, and showInstallNotification posts the update notification on its own.
 */
package app.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.access.MappingFunction;
import app.billing.VpnIntents;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.R;
import app.welralio.android.push.DirectInstallResultReceiver;
import app.welralio.ui.LocalizedStrings;
import install.InstallGate;
import verification.RangeFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.collections.ArraysKt;
import androidx.core.content.ContextCompat;

/**
 * Installs a verified direct APK download through a PackageInstaller session.
 *
 * The session result is delivered to [DirectInstallResultReceiver].
 */
public final class DirectInstaller {


  /**
   * While true, isSessionPending reports a pending install regardless of the stored session id or
   * time.
   */
  public static final AtomicBoolean installInProgress = new AtomicBoolean(false);

  /** Clear install session state. */
  public static void clearState(Context context) {
    // clear removes every key in this file, so afterwards isSessionPending depends only on
    // installInProgress.
    context
        .getSharedPreferences("welralio_direct_installer_v1", Context.MODE_PRIVATE)
        .edit()
        .clear()
        .apply();
  }

  /**
   * Install a verified release artifact through PackageInstaller.
   *
   * @param context any context (application context recommended)
   * @param broadcastId the broadcast id matching the completed download
   * @param verifiedFile the downloaded APK
   */
  public static void installVerifiedApk(
      Context context,
      String broadcastId,
      File verifiedFile)
      throws PackageManager.NameNotFoundException, IOException,
          NoSuchAlgorithmException, JSONException {
    // Each failed check throws IllegalStateException before any session exists; most use the same
    // "Check failed." message, so the message does not say which check failed.
    if (!InstallGate.allowsInstall(context)) {
      throw new IllegalStateException("Check failed.");
    }

    // Re-read saved state immediately before PackageInstaller API calls.
    DirectUpdateStore releaseStore = DirectUpdateStore.INSTANCE_B;
    // A null release means the download is no longer backed by a stored release, and the install
    // stops.
    JSONObject release = releaseStore.findReleaseFor(context, broadcastId);
    if (release == null) {
      throw new IllegalStateException("release authority was withdrawn");
    }

    // File exists and has the release's size
    if (!verifiedFile.isFile()
        || verifiedFile.length() != release.getLong("size_bytes")) {
      throw new IllegalStateException("Check failed.");
    }

    // Check the APK file itself
    if (!RangeFactory.isValidApk(context, verifiedFile)) {
      throw new IllegalStateException("Check failed.");
    }

    // Check the APK against the release's version code and signer
    long candidateVersion = release.getLong("version_code");
    String expectedSigner = release.getString("signer");
    if (!RangeFactory.matchesRelease(
        context, verifiedFile, candidateVersion, expectedSigner)) {
      throw new IllegalStateException("Check failed.");
    }

    // File SHA-256 == expected
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    // The file is hashed in 64 KiB chunks; read returns -1 at end of file, which ends the loop.
    BufferedInputStream input =
        new BufferedInputStream(new FileInputStream(verifiedFile));
    try {
      byte[] buffer = new byte[65536];
      int n;
      while ((n = input.read(buffer)) >= 0) {
        digest.update(buffer, 0, n);
      }
    } finally {
      input.close();
    }
    // The stored "sha256" is compared with exact equals, so its case and format must match what
    // ArraysKt.joinToString produces.
    String actualSha256 = ArraysKt.joinToString(digest.digest(), "", "", "", -1, "...", new MappingFunction(13));
    if (!actualSha256.equals(release.getString("sha256"))) {
      throw new IllegalStateException("Check failed.");
    }

    // Begin PackageInstaller session
    PackageInstaller installer = context.getPackageManager().getPackageInstaller();

    // Abandon any previous sessions for this package (clean slate)
    for (PackageInstaller.SessionInfo s : installer.getMySessions()) {
      if (context.getPackageName().equals(s.getAppPackageName())) {
        try {
          installer.abandonSession(s.getSessionId());
        } catch (Throwable ignored) {
        }
      }
    }

    PackageInstaller.SessionParams params =
        new PackageInstaller.SessionParams(
            PackageInstaller.SessionParams.MODE_FULL_INSTALL);
    params.setAppPackageName(context.getPackageName());
    params.setSize(verifiedFile.length());
    // setRequireUserAction exists only from API 31, which is why the call goes through ApiCompat
    // behind this check.
    if (Build.VERSION.SDK_INT >= 31) {
      ApiCompat.applyRequireUserAction(params);
    }

    // From this point any Exception, including the IllegalStateExceptions below, reaches the
    // catch, which abandons this session before rethrowing.
    int sessionId = installer.createSession(params);
    try {
      try (PackageInstaller.Session session = installer.openSession(sessionId)) {
        // Write the APK
        try (FileInputStream fileInput =
                new FileInputStream(verifiedFile);
            BufferedInputStream bufferedInput =
                new BufferedInputStream(fileInput)) {
          try (OutputStream out =
                  session.openWrite("base.apk", 0, verifiedFile.length())) {
              byte[] buffer = new byte[8192];
              int n;
              while ((n = bufferedInput.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
              }
              session.fsync(out);
          }
        }

        // Persist session state and commit
        if (releaseStore.findReleaseFor(context, broadcastId) == null) {
          throw new IllegalStateException("Check failed.");
        }
        if (!VpnIntents.alternateInstance.isSessionCurrent()) {
          throw new IllegalStateException("Check failed.");
        }
        Intent resultIntent =
            new Intent(context, DirectInstallResultReceiver.class)
                .setAction(
                    "app.welralio.android.push.DIRECT_INSTALL_RESULT")
                .putExtra(
                    "expected_session_id",
                    sessionId)
                .putExtra(
                    "broadcast_id", broadcastId);

        // Using sessionId as the request code gives each session its own PendingIntent.
        // FLAG_MUTABLE lets the installer add its status extras to the delivered intent.
        PendingIntent pendingResult =
            PendingIntent.getBroadcast(
                context,
                sessionId,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        SharedPreferences prefs =
            context
                .getSharedPreferences("welralio_direct_installer_v1", Context.MODE_PRIVATE);

        // commit writes synchronously and returns false on failure, so the record is on disk
        // before the session result can arrive; a failed write aborts and abandons the session.
        boolean persisted =
            prefs
                .edit()
                .putInt("session_id", sessionId)
                .putString("broadcast_id", broadcastId)
                .putLong("expected_version_code", release.getLong("version_code"))
                .putLong("created_at", System.currentTimeMillis())
                .commit();
        if (!persisted) {
          throw new IllegalStateException("Check failed.");
        }

        // The outcome is marked "installing" before session.commit; if commit throws, the catch
        // abandons the session but leaves this outcome as it was set.
        DirectUpdateStore.setInstallOutcome(context, "installing");
        session.commit(pendingResult.getIntentSender());
      }
    } catch (Exception e) {
      // Drop the unfinished session before rethrowing
      try {
        installer.abandonSession(sessionId);
      } catch (Throwable ignored) {
      }
      throw e;
    }
  }

  /** Check whether a session commit was recently submitted and is pending. */
  public static boolean isSessionPending(Context context) {
    // A stored session counts for 10 seconds: created 5 seconds ago gives true, 12 seconds ago
    // gives false. A created_at later than now, or no stored session id (-1), also gives false.
    SharedPreferences prefs =
        context
            .getSharedPreferences("welralio_direct_installer_v1", Context.MODE_PRIVATE);
    boolean inProgress = installInProgress.get();
    int sessionId = prefs.getInt("session_id", -1);
    long createdAt = prefs.getLong("created_at", 0L);
    long now = System.currentTimeMillis();
    return inProgress
        || (sessionId >= 0 && now >= createdAt && now - createdAt < 10_000L);
  }

  /**
   * Show the app update notification. Tapping it opens tapIntent, or the main
   * activity when tapIntent is null.
   */
  public static void showInstallNotification(
      Context context, String body, Intent tapIntent) {
    NotificationManager nm =
        context.getSystemService(NotificationManager.class);
    // Without a NotificationManager the method returns without creating a channel or posting
    // anything.
    if (nm == null) return;

    String channelId = "direct_app_updates";
    String channelName = LocalizedStrings.localize("\u041E\u0431\u043D\u043E\u0432\u043B\u0435\u043D\u0438\u044F 8tunnel");
    NotificationChannel channel =
        new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
    // Creating a channel that already exists does not add a second one, so calling this every time
    // is harmless.
    nm.createNotificationChannel(channel);

    if (Build.VERSION.SDK_INT >= 33) {
      // On API 33 and above, without the notification permission (0 means granted), the channel is
      // still created but nothing is posted.
      if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != 0) return;
    }

    // The default intent adds NEW_TASK, which the activity start from a notification outside an
    // activity needs.
    Intent intent = tapIntent != null
        ? tapIntent
        : new Intent(context, WelraLioMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Notification id and request code are both 7031, so each call replaces the previous
    // notification and updates the matching PendingIntent instead of adding another.
    PendingIntent pendingIntent = PendingIntent.getActivity(
        context, 7031, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
    builder.setSmallIcon(R.drawable.welralio_status_icon);
    builder.setContentTitle(LocalizedStrings.localize("\u041E\u0431\u043D\u043E\u0432\u043B\u0435\u043D\u0438\u0435 8tunnel"));
    builder.setContentText(body);
    builder.setContentIntent(pendingIntent);
    builder.setAutoCancel(true);
    nm.notify(7031, builder.build());
  }
}
