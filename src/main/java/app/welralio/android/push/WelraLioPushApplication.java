/*
 * Prepares the process at start: restores the UI language, clears stored credentials, starts a
 * cleanup thread, creates notification channels, including the subscription status channel the
 * messaging service posts to, initialises the default Firebase app if absent, resets the formatter
 * token and schedules an update check. The static lists and set are shared across the process.
 */
package app.welralio.android.push;

import app.api.TaskRunner;

import app.update.UpdateChecker;

import app.connection.CredentialVault;

import app.push.CursorColumnFormatter;

import util.AndroidUpdateUtils;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.welralio.ui.LocalizedStrings;

public final class WelraLioPushApplication extends Application {
    /**
     * Arrays.asList gives fixed-size lists: elements can be replaced, but add or remove throws.
     */
    public static final List<String> broadcastChannels = Arrays.asList(
            "welralio_android_broadcast_local", "welralio_android_broadcast_dev",
            "welralio_android_broadcast_prod");

    public static final List<String> directUpdateChannels = Arrays.asList(
            "welralio_android_direct_updates_local", "welralio_android_direct_updates_dev",
            "welralio_android_direct_updates_prod");
    /**
     * Single calls on the set are synchronized, but iterating it still needs a manual lock on the
     * set.
     */
    public static final Set<String> seenIds = Collections
            .synchronizedSet(new HashSet<String>());

    @Override public final void onCreate() {
        super.onCreate();
        // The stored language, possibly null, is normalised before the channel names below are
        // looked up.
        LocalizedStrings.language = LocalizedStrings.normalizeLanguage(LocalizedStrings
                .normalizeLanguage(
                        getSharedPreferences("welralio_android", MODE_PRIVATE).getString("app_language", null)));
        // Stored credentials are cleared on every start.
        SharedPreferences credentials = getSharedPreferences("welralio_android_credentials", MODE_PRIVATE);
        // apply writes to disk asynchronously; the lock covers only queuing the clear.
        synchronized (CredentialVault.LOCK) {
            credentials.edit().clear().apply();
        }
        new Thread(new TaskRunner(this, 7), "8tunnel-legacy-update-cleanup").start();
        AndroidUpdateUtils.createNotificationChannels(this);
        NotificationManager systemService = getSystemService(NotificationManager.class);
        // This id matches the channel the messaging service uses for lifecycle notifications;
        // importance 3 is IMPORTANCE_DEFAULT.
        NotificationChannel notificationChannel = new NotificationChannel("subscription_status_v1",
                LocalizedStrings.getString(
                        "\u0421\u0440\u043e\u043a \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0438"),
                3);
        notificationChannel.setDescription(LocalizedStrings.getString(
                "\u041d\u0430\u043f\u043e\u043c\u0438\u043d\u0430\u043d\u0438\u044f \u043e\u0431 \u043e\u043a\u043e\u043d\u0447\u0430\u043d\u0438\u0438 \u0438 \u043f\u0440\u043e\u0434\u043b\u0435\u043d\u0438\u0438 \u0434\u043e\u0441\u0442\u0443\u043f\u0430"));
        notificationChannel.setLockscreenVisibility(0);
        // Creating a channel whose id already exists only updates its name and description; the
        // user's importance setting is kept.
        systemService.createNotificationChannel(notificationChannel);
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId("YOUR_FIREBASE_APP_ID")
                .setApiKey("YOUR_FIREBASE_API_KEY")
                .setGcmSenderId("YOUR_GCM_SENDER_ID")
                .setProjectId("YOUR_FIREBASE_PROJECT_ID")
                .build();
        // The default Firebase app is initialised only if it does not exist yet.
        boolean hasDefaultApp = false;
        // "[DEFAULT]" is the default app name; initialising it a second time would throw, hence
        // the scan.
        for (FirebaseApp firebaseApp : FirebaseApp.getApps(this)) {
            if ("[DEFAULT]".equals(firebaseApp.getName())) {
                hasDefaultApp = true;
                break;
            }
        }
        if (!hasDefaultApp) {
            FirebaseApp.initializeApp(this, options);
        }
        // Cleared at each start; onNewToken sets it again once a token arrives.
        CursorColumnFormatter.setToken(null);
        try {
            // Scheduling failures are logged with only the exception class name, and start-up
            // continues.
            UpdateChecker.INSTANCE.scheduleNow(this);
        } catch (Throwable th) {
            Log.w("WelraLioPush", "Update scheduling failed (" + th.getClass().getSimpleName() + ")");
        }
    }
}
