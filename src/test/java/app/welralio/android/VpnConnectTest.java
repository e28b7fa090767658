package app.welralio.android;

import static app.welralio.android.ReplacementServer.shownContaining;
import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.switchOf;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.billing.VpnIntents;
import app.welralio.android.vpn.WelraLioVpnService;
import backend.State;
import android.app.Notification;
import android.app.NotificationManager;
import app.connection.ProtectedStateStore;
import backend.VpnHandlers;
import device.Phone;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Connect and disconnect from the home screen, as a user meets them: signed up (free plan), with a
 * country chosen, Connect runs the app's connect flow against the replacement server (which is
 * asked for that region), the VPN service starts the tunnel (the core stand-in) and publishes its
 * STATUS, the route is verified and the home screen shows it with Disconnect; Disconnect stops the
 * service and the server's session ends with its credential. Stay connected, off after a plain
 * connect, turned on and off while connected: the home screen, the connection check and the service's notification follow
 * the service's runtime through the reconnect, and a later Disconnect is no error. A country
 * picked while connected is confirmed first, then connected to; signing out stops the VPN and ends
 * its session. An account
 * without a plan gets the app's own refusal and no session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = {device.PhoneNetwork.Lookups.class, device.PhoneNetwork.Tunnel.class,
        device.PhoneNetwork.Storage.class, device.PhoneNetwork.Descriptor.class})
public class VpnConnectTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    private void signUpToHome(String email) throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp(email, email.substring(0, email.indexOf('@')));
        // The service answers the status query the app sent on start.
        Phone.command("started");
        shownOnceReady("Connect");
    }

    @Test
    public void connectToChosenRegionShowsStatusAndDisconnectEndsTheSession() throws Exception {
        signUpToHome("vpn@example.com");
        tapOnceShown("All");
        shownOnceReady("Available countries");
        assertTrue(Phone.tap("Amsterdam"));
        Phone.back();

        tapOnceShown("Connect");
        Phone.command("vpn-consent");
        // The status line the app sets once the service's receipt and the server's verdict agree.
        List<String> home = startedUntilShown("The VPN works");
        assertTrue(home.toString(), home.contains("Disconnect"));
        VpnHandlers.Session session = replacement.server.state().vpn.sessions.values().iterator().next();
        assertEquals("nl", session.desiredRegion);
        assertEquals("active", session.state);
        assertTrue(((WelraLioMainActivity) Phone.activity()).state.buildScreenState().tunnelEstablished);

        tapOnceShown("Disconnect");
        Phone.command("started");
        home = shownOnceReady("Connect");
        assertFalse(home.toString(), home.contains("Disconnect"));
        for (int i = 0; i < 50 && !session.state.equals("disconnected"); i++) {
            Phone.waitSeconds(0.1);
        }
        assertEquals("disconnected", session.state);
        assertEquals("android_user_disconnect", session.disconnectReason);
        assertEquals("revoked", replacement.server.state().vpn.credentials.get(session.credentialId).status);
    }

    /** Signed up, connected (Connect, consent, the service started) until the home screen says the VPN works. */
    private VpnHandlers.Session connect(String email) throws Exception {
        signUpToHome(email);
        // The home screen's loads (entitlement, profiles, regions) settle first, as a user looks.
        tapOnceShown("All");
        shownOnceReady("Available countries");
        Phone.back();
        tapOnceShown("Connect");
        Phone.command("vpn-consent");
        startedUntilShown("The VPN works");
        return replacement.server.state().vpn.sessions.values().iterator().next();
    }

    @Test
    public void theNextAccountOnThisPhoneConnects() throws Exception {
        connect("first@example.com");
        disconnect();
        tapOnceShown("Settings");
        tapOnceShown("Sign out");
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("second@example.com", "second");
        // This phone is registered anew for the second account (the first one's device was refused 403).
        tapOnceShown("Connect");
        List<String> home = startedUntilShown("The VPN works");
        assertTrue(home.toString(), home.contains("Disconnect"));
        disconnect();
    }

    /** Disconnect from the home screen: the core (one running transport a process) stops for the next test. */
    private static void disconnect() throws Exception {
        tapOnceShown("Disconnect");
        Phone.command("started");
        shownOnceReady("Connect");
    }

    /** The service's last heartbeat reached the server after that instant (a few seconds at most). */
    private static void heartbeatAfter(VpnHandlers.Session session, Instant instant) throws InterruptedException {
        for (int i = 0; i < 100 && !session.lastHeartbeatAt.isAfter(instant); i++) {
            Phone.waitSeconds(0.1);
        }
        assertTrue(session.lastHeartbeatAt + " after " + instant, session.lastHeartbeatAt.isAfter(instant));
    }

    @Test
    public void connectedServiceSendsAHeartbeatEveryThirtySeconds() throws Exception {
        VpnHandlers.Session session = connect("beat@example.com");
        Instant activated = session.lastHeartbeatAt;
        // The monitor loop's ticks of the first 20 s send none; the one after 30 s does.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        Phone.waitSeconds(1);
        assertEquals(activated, session.lastHeartbeatAt);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        heartbeatAfter(session, activated);
        assertEquals("active", session.state);
        disconnect();
    }

    @Test
    public void heartbeatAfterTheAccessTokenRanOutRefreshesIt() throws Exception {
        VpnHandlers.Session session = connect("late@example.com");
        State state = replacement.server.state();
        state.clock = Clock.offset(state.clock, Duration.ofMinutes(30));
        Instant expired = state.now();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        heartbeatAfter(session, expired);
        synchronized (state) {
            assertTrue(state.refreshTokens.values().stream().anyMatch(token -> token.usedAt != null));
        }
        // The service wrote the new tokens over the stored session: the app's own calls go on with them.
        tapOnceShown("Data usage");
        shownOnceReady("This connection");
        shownOnceReady("Total: 0 B");
        Phone.back();
        disconnect();
    }

    @Test
    public void failedGatewayProbeGoesToRecovery() throws Exception {
        VpnHandlers.Session first = connect("probe@example.com");
        WelraLioVpnService service = VpnIntents.service;
        // The app asks the service to check the tunnel's egress again (as its route verification's
        // retry does): with no recent qualification the service starts a gateway probe. Through the
        // core stand-in, which carries no packets, it fails, SessionRecoveryTask hands the gateway to
        // recovery, and RecoveryPolicy lets GatewayRecoveryTask pick another candidate.
        VpnIntents.broadcastSessionCheck(Phone.activity(), first.id, false);
        for (int i = 0; i < 100 && !service.recoveryInProgress; i++) {
            Phone.waitSeconds(0.1);
        }
        assertTrue(service.recoveryInProgress);
        // The recovery names its candidate on home and hands the service its CONNECT; the user's
        // Disconnect follows it and stops the recovered tunnel.
        shownContaining(" -> ");
        tapOnceShown("Disconnect");
        List<String> home = startedUntilShown("Connect");
        assertFalse(home.toString(), home.contains("Disconnect") || service.hasActiveTunnel());
    }

    @Test
    public void networkDropWhileConnectedKeepsTheVpn() throws Exception {
        VpnHandlers.Session session = connect("drop@example.com");
        // The tunnel starts again over the other network; the app checks it anew and stops nothing.
        Phone.command("network-drop");
        for (int i = 0; i < 30; i++) {
            Phone.command("started");
            Phone.waitSeconds(0.1);
        }
        List<String> home = shownOnceReady("The VPN works");
        assertTrue(home.toString(), home.contains("Disconnect") && VpnIntents.service.hasActiveTunnel());
        assertEquals("active", session.state);
        disconnect();
    }

    @Test
    public void restartWhileConnectedShowsTheConnectionAndDisconnectStopsIt() throws Exception {
        VpnHandlers.Session session = connect("again@example.com");
        WelraLioVpnService service = VpnIntents.service;
        // The VPN service goes on in the app's process: the new screen shows its connection.
        Phone.command("restart");
        List<String> home = startedUntilShown("The VPN works");
        assertTrue(home.toString(), home.contains("Disconnect"));
        disconnect();
        assertFalse(service.hasActiveTunnel());
        // This phone's device record was restored at start: the Disconnect ends the server's session too.
        for (int i = 0; i < 50 && !session.state.equals("disconnected"); i++) {
            Phone.waitSeconds(0.1);
        }
        assertEquals("android_user_disconnect", session.disconnectReason);
    }

    @Test
    public void devicesListOffersThisPhoneRenameButNoDisconnect() throws Exception {
        connect("mine@example.com");
        disconnect();
        // The connect registered this phone; its row in Settings > Devices offers no Disconnect device
        // (the app would keep its removed registration, and the next connect would be refused).
        tapOnceShown("Settings");
        tapOnceShown("Devices");
        List<String> devices = shownOnceReady("Android \u00b7 This device");
        tapOnceShown(devices.get(devices.indexOf("Android \u00b7 This device") - 1));
        List<String> dialog = shownOnceReady("Rename device");
        assertFalse(dialog.toString(), dialog.contains("Disconnect device"));
    }

    @Test
    public void dataUsageShowsThisConnectionsFiguresFromTheServer() throws Exception {
        VpnHandlers.Session session = connect("usage@example.com");
        session.bytesUp = 2048;
        session.bytesDown = 3 * 1024 * 1024;
        tapOnceShown("Data usage");
        List<String> shown = shownOnceReady("Total: 3.0 MB");
        int card = shown.indexOf("This connection");
        assertEquals(List.of("Download", "3.0 MB", "Upload", "2.0 KB", "Duration"), shown.subList(card + 1, card + 6));
        Phone.back();
        disconnect();
    }

    @Test
    public void stayConnectedWhileConnectedReconnectsAndTheScreensFollowTheService() throws Exception {
        connect("stay@example.com");
        Map<String, VpnHandlers.Session> sessions = replacement.server.state().vpn.sessions;
        ProtectedStateStore store = new ProtectedStateStore(RuntimeEnvironment.getApplication());

        // A plain connect is no Stay connected: the switch shows what the service reports, off.
        tapOnceShown("Settings");
        tapOnceShown("Connection");
        shownOnceReady("Stay connected");
        assertFalse(switchOf("Stay connected").isChecked());

        // Turned on, it reconnects strictly (Block without VPN): the first session ends, a new one runs.
        Phone.tap("Stay connected");
        List<VpnHandlers.Session> both = secondSessionOnceActive(sessions);
        assertEquals("disconnected", both.get(0).state);
        assertEquals("active", both.get(1).state);
        assertEquals("strict", both.get(1).strictMode);
        assertTrue(switchOf("Stay connected").isChecked());

        // Turned off while connected, the intent is cleared and the connection stays.
        Phone.tap("Stay connected");
        startedUntilShown("Selected: All traffic. All internet traffic uses the VPN.");
        assertFalse(switchOf("Stay connected").isChecked());
        assertEquals(null, store.readProtected("persistent_connection_intent"));
        assertEquals(2, sessions.size());

        // The home screen and the connection check show the running connection, as the service reports it.
        Phone.back();
        Phone.back();
        List<String> home = startedUntilShown("The VPN works");
        assertTrue(home.toString(), home.contains("Disconnect") && !home.contains("Connect"));
        // The service's notification names the runtime's status in the app's words.
        Notification notice = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(1001);
        assertEquals("VPN started. Waiting to verify the connection", String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT)));
        tapOnceShown("Settings");
        tapOnceShown("Privacy");
        tapOnceShown("Connection check");
        assertTrue(Phone.texts().toString(), Phone.texts().contains("VPN connected \u00b7 Auto"));

        // The user's own Disconnect is no failure: the connection settings show no error to retry.
        Phone.back();
        Phone.back();
        Phone.back();
        tapOnceShown("Disconnect");
        startedUntilShown("Connect");
        tapOnceShown("Settings");
        tapOnceShown("Connection");
        List<String> settings = shownOnceReady("Stay connected");
        assertFalse(settings.toString(), settings.contains("android_user_disconnect") || settings.contains("Try again"));
    }

    @Test
    public void countryPickedWhileConnectedIsConfirmedAndReconnectsThere() throws Exception {
        connect("move@example.com");

        // While connected, the pick waits and the app asks before it reconnects there.
        tapOnceShown("Region");
        shownOnceReady("Available countries");
        assertTrue(Phone.tap("Amsterdam"));
        shownOnceReady("Change connection?");
        tapOnceShown("Reconnect");
        Map<String, VpnHandlers.Session> sessions = replacement.server.state().vpn.sessions;
        List<VpnHandlers.Session> both = secondSessionOnceActive(sessions);
        assertEquals("disconnected", both.get(0).state);
        assertEquals("nl", both.get(1).desiredRegion);
        assertEquals("active", both.get(1).state);
        Phone.back();
        tapOnceShown("Disconnect");
        startedUntilShown("Connect");
    }

    @Test
    public void signOutWhileConnectedStopsTheVpnAndEndsItsSession() throws Exception {
        VpnHandlers.Session session = connect("leave@example.com");

        tapOnceShown("Settings");
        tapOnceShown("Sign out");
        startedUntilShown("Sign in with email");
        List<Notification> shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        for (int i = 0; i < 150 && (!session.state.equals("disconnected") || !shown.isEmpty()); i++) {
            Phone.command("started");
            Phone.waitSeconds(0.1);
            shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        }
        // The server's session and credential end with the sign-out, and the VPN stops with them.
        assertEquals("sign_out", session.disconnectReason);
        assertEquals("revoked", replacement.server.state().vpn.credentials.get(session.credentialId).status);
        assertTrue(shown.toString(), shown.isEmpty());
    }

    /** Runs the services the app started until a second session is active on the server (a reconnect); both sessions. */
    private static List<VpnHandlers.Session> secondSessionOnceActive(Map<String, VpnHandlers.Session> sessions) throws Exception {
        for (int i = 0; i < 150 && (sessions.size() < 2 || !List.copyOf(sessions.values()).get(1).state.equals("active")); i++) {
            Phone.command("started");
            Phone.waitSeconds(0.1);
        }
        return List.copyOf(sessions.values());
    }

    /** Runs the services the app started (the connect flow hands the tunnel over in its own time) until the screen shows text. */
    private static List<String> startedUntilShown(String text) throws Exception {
        List<String> texts = Phone.texts();
        for (int i = 0; i < 150 && !texts.contains(text); i++) {
            Phone.command("started");
            Phone.waitSeconds(0.1);
            texts = Phone.texts();
        }
        return texts;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void accountWithoutPlanIsRefused() throws Exception {
        signUpToHome("noplan@example.com");
        // The free plan is withdrawn from the catalogue: the account has no plan, its entitlement is
        // blocked, and the app reads it when it starts again.
        for (Object plan : (List<Object>) replacement.server.state().billing.catalogue.get("plans")) {
            if (Boolean.TRUE.equals(((Map<String, Object>) plan).get("is_free_plan"))) {
                ((Map<String, Object>) plan).put("status", "retired");
            }
        }
        Phone.command("restart");
        tapOnceShown("Connect");
        Phone.command("vpn-consent");
        // The app's own refusal (MainActivityTask 1) on the status line; no session was prepared.
        shownOnceReady("\u0422\u0430\u0440\u0438\u0444 \u043d\u0435 \u0440\u0430\u0437\u0440\u0435\u0448\u0430\u0435\u0442 \u043d\u043e\u0432\u043e\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 VPN. \u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u0442\u0430\u0440\u0438\u0444\u044b \u0438\u043b\u0438 \u043d\u0430\u043f\u0438\u0448\u0438\u0442\u0435 \u0432 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0443.");
        assertTrue(replacement.server.state().vpn.sessions.isEmpty());
    }
}
