/*
 * Stores directly distributed APK release metadata and per-release download progress in
 * app-private SharedPreferences, and turns the stored release into a PushBroadcastMessage for
 * display. storePushRelease validates and saves an incoming catalog release under "release", then
 * builds the returned message from that saved copy through buildUpdateInfo. Download code records
 * phases with markDownloadPending and updateDownloadState and reads them back through
 * getDownloadProgress and getCompletedFile, which accept a file only when its canonical path
 * equals the path ApkUpdater expects for that broadcast id. Smaller helpers cover subscription
 * plan names, install outcome, a persistent rollout id, expiry checks and a notification channel.
 */
package app.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.push.WelraLioFirebaseMessagingService;
import app.welralio.ui.LocalizedStrings;
import kotlin.text.StringsKt;

import java.io.File;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class DirectUpdateStore {
    /**
     * INSTANCE, RELEASE_INSTANCE and DOWNLOAD_INSTANCE are three separate objects, so synchronized
     * methods called through different ones do not exclude each other; INSTANCE_A and INSTANCE_B
     * are only aliases of two of them.
     */
    public static final DirectUpdateStore INSTANCE = new DirectUpdateStore();
    public static final DirectUpdateStore RELEASE_INSTANCE = new DirectUpdateStore();
    public static final DirectUpdateStore DOWNLOAD_INSTANCE = new DirectUpdateStore();
    public static final DirectUpdateStore INSTANCE_A = DOWNLOAD_INSTANCE;
    public static final DirectUpdateStore INSTANCE_B = RELEASE_INSTANCE;
    /**
     * Same object as INSTANCE, so code synchronizing on LOCK excludes INSTANCE's synchronized
     * methods and nothing else.
     */
    public static final Object LOCK = INSTANCE;
    private static final String BROADCAST_PREFIX = "push_";
    /**
     * 5 * 60 * 1000 = 300,000 ms; an active download silent for longer than this is reported as
     * failed.
     */
    private static final long STALE_DOWNLOAD_TIMEOUT_MS = 5 * 60 * 1000L;

    private DirectUpdateStore() {
    }

    /**
     * Writes only when a value differs from what is stored. A null or blank paid name never clears
     * the stored paid name. The free name is written or removed only when freeAvailabilityKnown is
     * true. Example: paid " Pro " with "Pro" already stored normalizes to "Pro", so nothing
     * changes and the method returns without editing.
     */
    public synchronized void recordSubscriptionPlans(
            WelraLioMainActivity context,
            String paidPlanName,
            String freePlanName,
            boolean freeAvailabilityKnown
    ) {
        SharedPreferences preferences = context.getSharedPreferences("subscription_lifecycle_signal_v1", Context.MODE_PRIVATE);
        String paid = normalizePlanName(paidPlanName);
        String free = normalizePlanName(freePlanName);
        boolean changed = paid != null && !paid.equals(preferences.getString("paid_plan_name", null));
        boolean freeChanged = freeAvailabilityKnown && !Objects.equals(free, preferences.getString("free_plan_name", null));
        if (!changed && !freeChanged) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (paid != null) {
            editor.putString("paid_plan_name", paid);
        }
        if (freeAvailabilityKnown) {
            if (free != null) {
                editor.putString("free_plan_name", free);
            } else {
                editor.remove("free_plan_name");
            }
        }
        editor.apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("welralio_direct_updates_v1", Context.MODE_PRIVATE);
    }

    /**
     * Returns null unless the stored release carries exactly this broadcast id. The title and body
     * are rebuilt from the stored display name, version and notes in the current language, and the
     * stored sent_at becomes the message's creation time.
     */
    public synchronized PushBroadcastMessage buildUpdateInfo(Context context, String broadcastId) {
        JSONObject release = readDirectRelease(context);
        if (release == null || !broadcastId.equals(release.optString("broadcast_id"))) {
            return null;
        }
        return createBroadcast(
                release.optString("broadcast_id"),
                "update",
                displayTitle(
                        release.optString("display_name"),
                        release.optString("version_name"),
                        LocalizedStrings.language.equals("ru")
                ),
                summaryBody(LocalizedStrings.language, release.optJSONObject("release_notes")),
                release.optString("sent_at"),
                release.optString("download_url")
        );
    }

    /**
     * Delegates to RELEASE_INSTANCE, taking that object's monitor while still holding this one's.
     */
    public synchronized PushBroadcastMessage getPendingRelease(Context context) {
        JSONObject release = readDirectRelease(context);
        if (release == null) {
            return null;
        }
        String broadcastId = release.optString("broadcast_id");
        return broadcastId == null ? null : RELEASE_INSTANCE.buildUpdateInfo(context, broadcastId);
    }

    public synchronized JSONObject findReleaseFor(Context context, String broadcastId) {
        JSONObject release = readDirectRelease(context);
        if (release == null || !broadcastId.equals(release.optString("broadcast_id"))) {
            return null;
        }
        return release;
    }

    /**
     * Drops any stored release and records the observed catalog revision. commit is synchronous,
     * so a failed write throws here instead of being lost silently.
     */
    public synchronized void recordCheck(Context context, long observedAtEpochMillis) {
        if (!preferences(context).edit()
                .remove("release")
                .putLong("revision", observedAtEpochMillis)
                .putLong("last_check", System.currentTimeMillis())
                .putBoolean("check_error", false)
                .commit()) {
            throw new IllegalStateException("Check failed.");
        }
    }

    /**
     * Every getString, getLong or getJSONObject on the input throws JSONException when its key is
     * missing. All of them run before the editor commits, so a malformed release leaves the stored
     * state untouched.
     */
    public synchronized PushBroadcastMessage storePushRelease(Context context, JSONObject release, long catalogRevision)
            throws JSONException {
        SharedPreferences preferences = preferences(context);
        JSONObject previous = readDirectRelease(context);
        // Example: publicationId "42" becomes broadcast id "push_42", the key later used for the
        // download state and file lookup.
        String broadcastId = BROADCAST_PREFIX + release.getString("publicationId");
        Set<String> knownIds = preferences.getStringSet("known_direct_ids", Collections.emptySet());
        // The set returned by SharedPreferences must not be modified in place, so ids are copied
        // into a new set; LinkedHashSet keeps insertion order and ignores a repeated id.
        Set<String> updatedIds = new LinkedHashSet<>(knownIds == null ? Collections.emptySet() : knownIds);
        updatedIds.add(broadcastId);
        JSONObject notes = release.getJSONObject("releaseNotes");
        // Any language other than "ru" is stored as English text.
        String language = LocalizedStrings.language.equals("ru") ? "ru" : "en";
        String body = summaryBody(language, notes);
        String displayName = release.optString("displayName", "");
        String versionName = release.getString("versionName");
        String title = displayTitle(displayName, versionName, language.equals("ru"));
        // True when nothing is stored yet or the stored id differs; a repeat delivery of the same
        // publication is false.
        boolean differentRelease = !Objects.equals(previous == null ? null : previous.optString("broadcast_id"), broadcastId);
        JSONObject metadata = new JSONObject()
                .put("broadcast_id", broadcastId)
                .put("title", title)
                .put("body", body)
                .put("release_notes", notes)
                .put("display_name", release.optString("displayName", ""))
                // A re-delivered release keeps its original send time
                .put("sent_at", differentRelease ? Instant.now().toString() : previous.optString("sent_at"))
                .put("download_url", release.getString("downloadUrl"))
                .put("version_code", release.getLong("versionCode"))
                .put("version_name", release.getString("versionName"))
                .put("sha256", release.getString("sha256"))
                .put("size_bytes", release.getLong("sizeBytes"))
                .put("signer", release.getString("signingCertSha256"))
                .put("revision", catalogRevision);
        SharedPreferences.Editor editor = preferences.edit()
                .putString("release", metadata.toString())
                .putLong("revision", catalogRevision)
                .putLong("last_check", System.currentTimeMillis())
                .putBoolean("check_error", false)
                .putStringSet("known_direct_ids", updatedIds);
        // Only a new release clears the snooze and the previous install outcome; a repeat delivery
        // keeps them.
        if (differentRelease) {
            editor.putLong("snooze_until", 0L);
            editor.remove("install_outcome");
        }
        if (!editor.commit()) {
            throw new IllegalStateException("Check failed.");
        }
        // Reads back what was just committed, so the returned message matches storage exactly.
        PushBroadcastMessage update = buildUpdateInfo(context, broadcastId);
        if (update == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        return update;
    }

    /**
     * Returns a file only if the recorded path resolves to the expected update file and that file
     * exists with a non-zero length; otherwise null.
     */
    public synchronized File getCompletedFile(Context context, String broadcastId) {
        JSONObject state = readDownloadState(context, broadcastId);
        if (state == null) {
            return null;
        }
        String filePath = state.optString("file_path");
        if (filePath == null) {
            return null;
        }
        File file = resolveDownloadFile(context, broadcastId, filePath);
        return file != null && file.isFile() && file.length() > 0 ? file : null;
    }

    /**
     * Same result as getCompletedFile, taking the lock only through that call.
     */
    public File findDownloadFile(Context context, String broadcastId) {
        return getCompletedFile(context, broadcastId);
    }

    public File getDownloadedRelease(Context context, String broadcastId) {
        return getCompletedFile(context, broadcastId);
    }

    /**
     * Phase and failure names are matched against the enum constants; an unknown or missing name
     * falls back to NOT_STARTED or NONE instead of throwing.
     */
    public synchronized DownloadState2 getDownloadProgress(Context context, String broadcastId) {
        JSONObject state = readDownloadState(context, broadcastId);
        if (state == null) {
            return new DownloadState2(DownloadState.NOT_STARTED);
        }
        String phaseName = state.optString("phase");
        DownloadState phase = DownloadState.NOT_STARTED;
        for (DownloadState candidate : DownloadState.values()) {
            if (candidate.name().equals(phaseName)) {
                phase = candidate;
                break;
            }
        }
        String failureName = state.optString("failure");
        InstallErrorKind failure = InstallErrorKind.NONE;
        for (InstallErrorKind candidate : InstallErrorKind.values()) {
            if (candidate.name().equals(failureName)) {
                failure = candidate;
                break;
            }
        }
        // An active download that has not reported progress for too long is treated as failed
        if (Arrays.asList(
                DownloadState.PENDING,
                DownloadState.RUNNING,
                DownloadState.PAUSED
        ).contains(phase) &&
                System.currentTimeMillis() - state.optLong("updated_at_epoch_ms", 0L) > STALE_DOWNLOAD_TIMEOUT_MS
        ) {
            return new DownloadState2(
                    DownloadState.FAILED,
                    Math.max(0L, state.optLong("downloaded_bytes", 0L)),
                    state.optLong("total_bytes", -1L),
                    InstallErrorKind.SERVER
            );
        }
        // A recorded success counts only if the file is still present and non-empty; otherwise the
        // result is FAILED with STORAGE and zero bytes.
        if (phase == DownloadState.SUCCESSFUL) {
            File file = resolveDownloadFile(context, broadcastId, state.optString("file_path"));
            if (file == null || !file.isFile() || file.length() <= 0) {
                return new DownloadState2(DownloadState.FAILED, 0, 0, InstallErrorKind.STORAGE);
            }
        }
        return new DownloadState2(
                phase,
                Math.max(0L, state.optLong("downloaded_bytes", 0L)),
                state.optLong("total_bytes", -1L),
                failure
        );
    }

    /**
     * Merges into the existing entry, so keys such as source_url written by markDownloadPending
     * survive. A null file is stored as an empty path, which resolveDownloadFile treats as no
     * file. Negative byte counts are stored as 0.
     */
    public synchronized void updateDownloadState(
            Context context,
            String broadcastId,
            DownloadState phase,
            long downloadedBytes,
            long totalBytes,
            InstallErrorKind failure,
            File file
    ) throws UpdateDownloadException, JSONException {
        JSONObject state = readDownloadState(context, broadcastId);
        if (state == null) {
            state = new JSONObject();
        }
        state.put("phase", phase.name())
                .put("failure", failure.name())
                .put("downloaded_bytes", Math.max(0L, downloadedBytes))
                .put("total_bytes", totalBytes)
                .put("file_path", file == null ? "" : file.getAbsolutePath())
                .put("updated_at_epoch_ms", System.currentTimeMillis());
        saveDownloadState(context, broadcastId, state);
    }

    /**
     * Replaces the whole entry. A partial file is kept only when the previous source URL is
     * absent, blank or equal to the new one.
     */
    public synchronized void markDownloadPending(Context context, PushBroadcastMessage update, File file)
            throws UpdateDownloadException, JSONException {
        JSONObject previous = readDownloadState(context, update.broadcastId);
        String previousSourceUrl = previous == null ? null : previous.optString("source_url");
        if (previousSourceUrl != null && StringsKt.isBlank(previousSourceUrl)) {
            previousSourceUrl = null;
        }
        // A partial download from another source cannot be resumed
        if (previousSourceUrl != null && !previousSourceUrl.equals(update.actionUrl)) {
            file.delete();
        }
        // downloaded_bytes starts at the length of any partial file left on disk, so a resumed
        // download reports its existing progress; file_path stays empty until a later update
        // records the finished file.
        JSONObject state = new JSONObject()
                .put("phase", DownloadState.PENDING.name())
                .put("failure", InstallErrorKind.NONE.name())
                .put("source_url", update.actionUrl)
                .put("downloaded_bytes", file.isFile() ? file.length() : 0L)
                .put("total_bytes", -1L)
                .put("file_path", "")
                .put("updated_at_epoch_ms", System.currentTimeMillis());
        saveDownloadState(context, update.broadcastId, state);
    }

    /**
     * Accepts only the four listed outcomes and throws for any other value. apply writes
     * asynchronously, and the broadcast is limited to this app's own package.
     */
    public static void setInstallOutcome(Context context, String install) {
        if (!Arrays.asList(
                "installing",
                "awaiting_confirmation",
                "installed",
                "failed"
        ).contains(install)
        ) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        preferences(context).edit().putString("install_outcome", install).apply();
        context.sendBroadcast(new Intent(
                "app.welralio.android.push.BROADCAST_RECEIVED")
                .setPackage(context.getPackageName())
        );
    }

    /**
     * Generated once and then reused. commit makes the id durable before it is returned, so later
     * calls read back the same value. The method is static and unsynchronized.
     */
    public static String rolloutId(Context context) {
        SharedPreferences preferences = preferences(context);
        String existing = preferences.getString("rollout_id", null);
        if (existing != null) {
            return existing;
        }
        String generated = UUID.randomUUID().toString();
        if (!preferences.edit().putString("rollout_id", generated).commit()) {
            throw new IllegalStateException("Check failed.");
        }
        return generated;
    }

    /**
     * A missing expires_at means the data never expires; a time equal to now already counts as
     * expired.
     */
    public static boolean isExpired(java.util.Map<String, String> data) {
        long now = System.currentTimeMillis();
        String expiresAt = data.get("expires_at");
        if (expiresAt == null) {
            return false;
        }
        try {
            // Instant.parse accepts only ISO-8601 instants ending in Z.
            return Instant.parse(expiresAt).toEpochMilli() <= now;
        } catch (Throwable exception) {
            // An unreadable expiry time counts as expired
            return true;
        }
    }

    /**
     * Entries are keyed "download_" plus the broadcast id. Unparseable JSON returns null, the same
     * result as no entry, so callers start over.
     */
    public static JSONObject readDownloadState(Context context, String broadcastId) {
        String value = context.getApplicationContext()
                .getSharedPreferences("welralio_apk_update_downloads_v2", Context.MODE_PRIVATE)
                .getString("download_" + broadcastId, null);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (Throwable exception) {
            return null;
        }
    }

    /**
     * Uses commit instead of apply so a failed write surfaces as UpdateDownloadException to the
     * caller.
     */
    @SuppressLint("ApplySharedPref")
    public static void saveDownloadState(Context context, String broadcastId, JSONObject state)
            throws UpdateDownloadException {
        if (!context.getApplicationContext()
                .getSharedPreferences("welralio_apk_update_downloads_v2", Context.MODE_PRIVATE)
                .edit()
                .putString("download_" + broadcastId, state.toString())
                .commit()) {
            throw new UpdateDownloadException("Android could not persist update download state");
        }
    }

    /**
     * Canonical paths resolve "..", symlinks and relative forms before comparing, so only the
     * exact file ApkUpdater assigns to this broadcast id is returned. A blank value, the literal
     * "null" or any I/O error yields null.
     */
    @Nullable
    public static File resolveDownloadFile(Context context, String broadcastId, String value) {
        if (StringsKt.isBlank(value) || value.equalsIgnoreCase("null")) {
            return null;
        }
        try {
            File expected = ApkUpdater
                    .getUpdateFile(context.getApplicationContext(), broadcastId)
                    .getCanonicalFile();
            File actual = new File(value).getCanonicalFile();
            return actual.equals(expected) ? actual : null;
        } catch (Throwable exception) {
            return null;
        }
    }

    /**
     * Corrupt stored JSON is treated the same as no stored release.
     */
    public static JSONObject readDirectRelease(Context context) {
        String value = preferences(context).getString("release", null);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (Throwable exception) {
            return null;
        }
    }

    /**
     * Blank or whitespace-only names become null, so they never count as a stored plan.
     */
    @Nullable
    private static String normalizePlanName(@Nullable String name) {
        if (name == null) {
            return null;
        }
        String trimmed = StringsKt.trim(name).toString();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Uses the release note for the normalized language key; when it is missing or blank, a fixed
     * sentence in Russian or English is returned.
     */
    public static String summaryBody(String language, JSONObject notes) {
        String key = LocalizedStrings.normalizeLanguage(language);
        String changes = pickText(notes, key);
        return changes != null
                ? changes
                : key.equals("ru")
                ? "Доступна новая версия приложения"
                : "A new app version is available";
    }

    /**
     * A value of "null" in any case, which JSON data may carry as text, counts as absent like a
     * blank one.
     */
    @Nullable
    private static String pickText(JSONObject object, String language) {
        if (object == null) {
            return null;
        }
        String preferred = object.optString(language);
        if (preferred != null && !StringsKt.isBlank(preferred)
                && !StringsKt.trim(preferred).toString().equalsIgnoreCase("null")) {
            return preferred;
        }
        return null;
    }

    private static PushBroadcastMessage createBroadcast(
            String broadcastId,
            String contentType,
            String title,
            String body,
            String createdAt,
            String actionUrl
    ) {
        return BroadcastStore.createBroadcast(
                broadcastId,
                contentType,
                title,
                body,
                createdAt,
                actionUrl
        );
    }

    /**
     * Prefers a non-blank display name over the version name, capped at 80 code points. Example: a
     * blank name and version "2.1" give "2.1". An over-long result is replaced by the prefix plus
     * the version, and if that is still over 80 characters, by the trimmed prefix alone.
     */
    public static String displayTitle(String displayName, String versionName, boolean russian) {
        String productName = StringsKt.isBlank(displayName)
                || StringsKt.trim(displayName).toString().equalsIgnoreCase("null")
                ? null
                : displayName;
        String normalized = productName == null ? versionName : productName;
        if (normalized.codePointCount(0, normalized.length()) <= 80) {
            return normalized;
        }
        String prefix = russian ? "Обновление 8tunnel " : "8tunnel update ";
        if (prefix.length() + versionName.length() <= 80) {
            return prefix.concat(versionName);
        }
        return StringsKt.trim(prefix).toString();
    }

    /**
     * The channel id is fixed, so repeated calls reuse the one channel. Its name and description
     * are looked up through LocalizedStrings from the Russian source text, and its lock-screen
     * visibility is set to private.
     */
    public static void createSubscriptionChannel(WelraLioFirebaseMessagingService context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel(
                "subscription_status_v1",
                LocalizedStrings.getString("Срок действия подписки"),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription(LocalizedStrings.getString("Напоминания об окончании и продлении доступа"));
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        manager.createNotificationChannel(channel);
    }
}
