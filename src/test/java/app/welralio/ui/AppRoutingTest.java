package app.welralio.ui;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.welralio.android.ReplacementServer;
import backend.VpnHandlers;
import device.Phone;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * App routing as a user meets it: on a plan with custom profiles (the promotion code's), Settings ->
 * Connection -> "What uses the VPN" -> "Choose apps" lists the phone's launcher apps; the apps
 * chosen there are saved as the account's custom profile and the next connect asks for that
 * profile; a second choice changes the same profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = {device.PhoneNetwork.Lookups.class, device.PhoneNetwork.Tunnel.class,
        device.PhoneNetwork.Storage.class, device.PhoneNetwork.Descriptor.class})
public class AppRoutingTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void chosenAppsBecomeTheCustomProfileTheNextConnectAsksFor() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("rita@example.com", "rita");
        tapOnceShown("Settings");
        tapOnceShown("Renew subscription");
        ReplacementServer.enterCode("WELCOME3");
        tapOnceShown("Activate promo plan");
        tapOnceShown("Settings");
        tapOnceShown("Connection");

        // The phone's launcher apps (the host installs three), then the first connect after the choice.
        List<String> apps = chooseApps("WhatsApp", "Notes");
        assertTrue(apps.toString(), apps.containsAll(List.of("Discord", "Notes", "WhatsApp")));
        Phone.command("vpn-consent");
        VpnHandlers.Session session = sessionOnceAsked(1);
        assertEquals("custom", session.profileRefType);
        Map<String, Object> profile = replacement.server.state().settings.profiles.get(session.profileRef);
        assertEquals(List.of("com.whatsapp", "org.example.notes"), profile.get("android_packages"));

        // The next choice changes that profile (PATCH), and the next connect asks for it again.
        chooseApps("Discord");
        Phone.command("vpn-consent");
        session = sessionOnceAsked(2);
        assertEquals(1, replacement.server.state().settings.profiles.size());
        assertEquals(profile, replacement.server.state().settings.profiles.get(session.profileRef));
        assertEquals(List.of("com.whatsapp", "org.example.notes", "com.discord"), profile.get("android_packages"));
        assertEquals(2L, profile.get("version"));
    }

    /** Opens the VPN settings, picks these apps in the app list and applies; returns what the list showed. */
    private static List<String> chooseApps(String... labels) throws InterruptedException {
        tapOnceShown("What uses the VPN");
        tapOnceShown("Choose apps");
        List<String> shown = shownOnceReady("Direct connection");
        for (String label : labels) {
            tapOnceShown(label);
        }
        tapOnceShown("Done");
        tapOnceShown("Apply selection");
        return shown;
    }

    /** The replacement's VPN session of the connect that made it the count-th, once it was asked for. */
    private VpnHandlers.Session sessionOnceAsked(int count) throws InterruptedException {
        for (int i = 0; i < 150 && replacement.server.state().vpn.sessions.size() < count; i++) {
            Phone.waitSeconds(0.1);
        }
        assertTrue(replacement.server.state().vpn.sessions.size() >= count);
        return List.copyOf(replacement.server.state().vpn.sessions.values()).get(count - 1);
    }
}
