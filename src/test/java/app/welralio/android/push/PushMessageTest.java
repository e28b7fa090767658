package app.welralio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import app.update.BroadcastStore;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A broadcast push is stored and shown; one with a malformed id is dropped. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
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
        WelraLioFirebaseMessagingService service = Robolectric.buildService(WelraLioFirebaseMessagingService.class).create().get();
        String id = "push_0123456789abcdef0123456789abcdef";
        service.onMessageReceived(broadcast(id));
        service.onMessageReceived(broadcast("push_not-hex"));
        assertNotNull(BroadcastStore.INSTANCE.findBroadcast(app, id));
        assertNull(BroadcastStore.INSTANCE.findBroadcast(app, "push_not-hex"));
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }
}
