/*
 * Calls the Firebase messaging service's onMessageReceived directly, or delivers pushes through
 * the Phone harness, and then checks what the app kept: broadcasts in BroadcastStore, posted
 * notifications in the shadow NotificationManager, the push token in the replacement server's
 * State, and the access-refresh job in WorkManager. Each test gets a fresh ReplacementServer
 * through the rule. The signed-in tests go through email sign-up first, and one also connects with
 * VPN consent before any token or push arrives.
 */
package app.welralio.android.push;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.update.BroadcastStore;
import app.welralio.android.ReplacementServer;
import backend.State;
import com.google.firebase.messaging.RemoteMessage;
import device.Phone;
import java.time.Instant;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Push messages as FCM hands them to the app: a broadcast is stored and shown, one with a malformed
 * id dropped; signed in, the token reaches the replacement, an account notice for this account is
 * stored (one for another account dropped), a lifecycle signal is shown, and the access refresh runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PushMessageTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    /**
     * Only the broadcast id varies between calls; kind, category, title, body and sent_at are
     * fixed, so a test can tell stored and dropped messages apart by id alone.
     */
    private static RemoteMessage broadcast(String id) {
        return new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("kind", "global_broadcast").addData("environment", "prod")
                .addData("broadcast_id", id).addData("category", "message")
                .addData("title", "Maintenance").addData("body", "Tonight at 2:00")
                .addData("sent_at", "2026-12-16T10:00:00Z").build();
    }

    @Test
    public void broadcastIsStoredAndShownAndMalformedOneDropped() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // The service is created by Robolectric and called directly, with no FCM delivery, so the
        // assertions can read the store right after each call.
        WelraLioFirebaseMessagingService service = Robolectric.buildService(WelraLioFirebaseMessagingService.class).create().get();
        String id = "push_0123456789abcdef0123456789abcdef";
        service.onMessageReceived(broadcast(id));
        // The suffix is not hex, so this message must leave no stored broadcast and post no
        // notification, which keeps the count at 1.
        service.onMessageReceived(broadcast("push_not-hex"));
        assertNotNull(BroadcastStore.INSTANCE.findBroadcast(app, id));
        assertNull(BroadcastStore.INSTANCE.findBroadcast(app, "push_not-hex"));
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    /** With 20 broadcasts stored, a new one is kept and the oldest goes. */
    @Test
    public void twentyFirstBroadcastIsStoredInPlaceOfTheOldest() {
        Application app = RuntimeEnvironment.getApplication();
        WelraLioFirebaseMessagingService service = Robolectric.buildService(WelraLioFirebaseMessagingService.class).create().get();
        // The loop runs from 0 to 20 inclusive, so it sends 21 broadcasts. Each id is "push_" plus
        // 32 hex digits; for example, i = 20 gives an id ending in 14.
        for (int i = 0; i <= 20; i++) {
            service.onMessageReceived(broadcast(String.format("push_%032x", i)));
        }
        // The last one sent is kept and the first one sent (i = 0) is gone, so entries leave in
        // the order they arrived.
        assertNotNull(BroadcastStore.INSTANCE.findBroadcast(app, String.format("push_%032x", 20)));
        assertNull(BroadcastStore.INSTANCE.findBroadcast(app, String.format("push_%032x", 0)));
    }

    @Test
    public void signedInTokenAccountNoticeLifecycleSignalAndAccessRefresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("push@example.com", "pusher");
        // Connecting (with the system's VPN consent) adds this device to the account.
        tapOnceShown("Connect");
        Phone.command("vpn-consent");
        // The waits give the harness's asynchronous work time to reach the replacement before the
        // next step reads server state.
        Phone.waitSeconds(2);

        Phone.command("token fcm-token-0001");
        Phone.waitSeconds(2);
        State state = replacement.server.state();
        // The first stored token is read, so this assumes it is the one the harness just
        // delivered.
        assertEquals("fcm-token-0001", state.push.tokens.values().iterator().next().get("token"));

        // The account's tenant and user ids address the first notice. The second notice carries
        // other ids and must be neither stored nor shown.
        State.Account account = state.accounts.values().stream().filter(a -> "push@example.com".equals(a.email)).findFirst().orElseThrow();
        String now = Instant.now().toString();
        String mine = "push_00000000000000000000000000000001";
        String theirs = "push_00000000000000000000000000000002";
        Phone.push("kind=account_notice tenant_id=" + account.tenantId + " user_id=" + account.id + " broadcast_id=" + mine
                + " category=message title=Your+plan body=Active sent_at=" + now);
        Phone.push("kind=account_notice tenant_id=t_other user_id=u_other broadcast_id=" + theirs
                + " category=message title=Other body=Not+yours sent_at=" + now);
        // This is one day ahead in epoch seconds and is built into event_id. For example, now =
        // 1000 gives 87400.
        long effective = Instant.now().getEpochSecond() + 86400;
        Phone.push("kind=subscription_lifecycle_refresh schema_version=1 deeplink=8tunnel://access/status event_id=sub:a:3:"
                + effective + ":expiry_1d event_type=ACCESS_EXPIRY_1D timeline_version=3 sent_at=" + now);
        Phone.waitSeconds(2);

        assertNotNull(BroadcastStore.INSTANCE.findBroadcast(app, mine));
        assertNull(BroadcastStore.INSTANCE.findBroadcast(app, theirs));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notice's notification is found under the hash code of its broadcast id.
        assertNotNull(shadowOf(notifications).getNotification(mine.hashCode()));
        assertNotNull(shadowOf(notifications).getNotification(0x8A71));
        // The immediate access refresh is enqueued as unique work, and the first entry under that
        // name is the one checked.
        WorkInfo refresh = WorkManager.getInstance(app).getWorkInfosForUniqueWork("access_status_immediate_v1").get().get(0);
        // The refresh calls the replacement: under load it may still run after the wait above.
        for (int i = 0; i < 100 && !refresh.getState().isFinished(); i++) {
            Phone.waitSeconds(0.1);
            // A WorkInfo is a snapshot, so the state must be fetched again on each pass to see
            // progress.
            refresh = WorkManager.getInstance(app).getWorkInfosForUniqueWork("access_status_immediate_v1").get().get(0);
        }
        // SUCCEEDED shows the refresh's call to the replacement completed, not merely that it was
        // enqueued.
        assertEquals(WorkInfo.State.SUCCEEDED, refresh.getState());
    }

    /** The app closed, tapping the access-status notification opens it on the subscription screen. */
    @Test
    public void lifecycleNotificationTappedWithTheAppClosedOpensTheSubscription() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("push@example.com", "pusher");
        Phone.push("kind=subscription_lifecycle_refresh schema_version=1 deeplink=8tunnel://access/status event_id=sub:a:1:"
                + (Instant.now().getEpochSecond() + 86400) + ":expiry_1d event_type=ACCESS_EXPIRY_1D timeline_version=1 sent_at=" + Instant.now());
        // The app is closed before the tap, so the action must start it anew. The notification is
        // named to the harness by its title.
        Phone.end();
        Phone.command("notification-action " + shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(0x8A71).extras.getCharSequence("android.title"));
        // The text appears on the subscription screen, so its presence shows the deeplink was
        // followed.
        shownOnceReady("Payment methods");
    }
}
