package app.welralio.ui;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.switchOf;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.connection.ProtectedStateStore;
import app.welralio.android.ReplacementServer;
import device.Phone;
import java.util.List;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The connection and notification options as a user meets them, signed up through the app's
 * screens: "Block without VPN" goes with the next connect as its strict mode; "Stay connected" is
 * stored for the VPN service, connects and holds "Block without VPN" on; after a failed connect,
 * "Try again" loads the device's "Block without VPN" from the server; the notices inbox lists
 * the notices the account holds; the inbox's permission button asks the system; the appearance
 * chosen is the one a restart starts with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SettingsOptionsTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    private void signUp(String email) throws InterruptedException, ClassNotFoundException {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp(email, email.substring(0, email.indexOf('@')));
    }

    @Test
    public void blockWithoutVpnGoesWithTheNextConnect() throws Exception {
        signUp("strict@example.com");
        tapOnceShown("Settings");
        tapOnceShown("Connection");
        shownOnceReady("Block without VPN");
        assertFalse(switchOf("Block without VPN").isChecked());
        Phone.tap("Block without VPN");
        assertTrue(switchOf("Block without VPN").isChecked());

        Phone.back();
        Phone.back();
        tapOnceShown("Connect");
        Phone.command("vpn-consent");
        Phone.waitSeconds(2);
        // The server was asked for a strict session, and the service is handed a strict tunnel.
        assertEquals(List.of("strict"), replacement.server.state().vpn.sessions.values().stream().map(s -> s.strictMode).toList());
        assertTrue(connectConfig().getBoolean("strict_mode"));
    }

    @Test
    public void stayConnectedIsStoredForTheServiceConnectsAndKeepsBlockOn() throws Exception {
        signUp("stay@example.com");
        tapOnceShown("Settings");
        tapOnceShown("Connection");
        shownOnceReady("Stay connected");
        Phone.tap("Stay connected");
        Phone.waitSeconds(1);
        assertTrue(switchOf("Stay connected").isChecked());
        // The intent the VPN service restores the connection from.
        JSONObject intent = new ProtectedStateStore(RuntimeEnvironment.getApplication()).readProtected("persistent_connection_intent");
        assertTrue(String.valueOf(intent), intent != null && intent.optBoolean("enabled") && intent.optBoolean("requested"));

        // Turning it on connects at once, strictly.
        Phone.command("vpn-consent");
        Phone.waitSeconds(2);
        assertEquals(List.of("strict"), replacement.server.state().vpn.sessions.values().stream().map(s -> s.strictMode).toList());

        // While it is on, Block without VPN stays on.
        Phone.tap("Block without VPN");
        assertTrue(Phone.texts().contains("Stay connected keeps Block without VPN turned on."));
        Phone.back();
        assertTrue(switchOf("Block without VPN").isChecked());
    }

    @Test
    public void tryAgainLoadsTheDevicesBlockWithoutVpn() throws Exception {
        signUp("retry@example.com");
        tapOnceShown("Connect");
        Phone.command("vpn-consent");
        Phone.waitSeconds(2);
        // This device's preferences hold Block without VPN; the system takes the VPN consent back
        // before the service starts, so the connect fails and Settings > Connection offers Try again.
        replacement.server.state().devices.devices.values().forEach(d -> d.preferences.put("strict_mode_default", "strict"));
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(new Intent());
        Phone.command("started");
        tapOnceShown("Settings");
        tapOnceShown("Connection");
        tapOnceShown("Try again");
        Phone.waitSeconds(2);
        assertTrue(switchOf("Block without VPN").isChecked());
    }

    @Test
    public void inboxListsTheAccountsNoticesAndPermissionIsAsked() throws Exception {
        signUp("inbox@example.com");
        // Connecting (with the system's VPN consent) registers this device, which the inbox's client needs.
        tapOnceShown("Connect");
        Phone.command("vpn-consent");
        Phone.waitSeconds(2);
        String userId = replacement.server.state().accounts.values().iterator().next().id;
        replacement.server.state().settings.addNotice(userId, "Maintenance tonight", "The service restarts at 2:00 UTC.", "2026-12-16T10:00:00Z");

        tapOnceShown("Notifications");
        List<String> inbox = shownOnceReady("Maintenance tonight");
        assertTrue(inbox.toString(), inbox.contains("The service restarts at 2:00 UTC."));

        // The banner's button asks the system for the permission; once allowed, the banner goes.
        tapOnceShown("Allow notifications");
        Phone.command("allow");
        assertTrue(RuntimeEnvironment.getApplication().checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0);
        assertFalse(Phone.texts().toString(), Phone.texts().contains("Allow notifications"));
    }

    @Test
    public void appearanceChosenStaysAfterRestart() throws Exception {
        signUp("look@example.com");
        tapOnceShown("Settings");
        tapOnceShown("Appearance");
        tapOnceShown("Light");
        Phone.restart();
        tapOnceShown("Settings");
        tapOnceShown("Appearance");
        assertTrue(((android.widget.CheckedTextView) Phone.find("Light")).isChecked());
    }

    /** The tunnel configuration of the CONNECT start the app gave the VPN service. */
    private static JSONObject connectConfig() throws Exception {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ("app.welralio.android.vpn.CONNECT".equals(started.getAction())) {
                return new JSONObject(started.getStringExtra("tunnel_config"));
            }
        }
        throw new AssertionError("no CONNECT start");
    }
}
