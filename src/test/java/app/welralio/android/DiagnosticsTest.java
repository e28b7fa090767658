package app.welralio.android;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import device.Phone;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Diagnostics as a user reaches them, signed up (free plan) and after one connect (which the
 * replacement counts as a session): the data-usage screen from the home screen shows the
 * replacement's usage of the account; the connection check from the privacy settings shows where
 * the path-quality run stops (no check is offered) and goes back to the privacy settings. A report
 * from the settings is refused while the privacy settings turn sharing with support off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class DiagnosticsTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void usageAndConnectionCheckFromTheScreens() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("diag@example.com", "diaguser");
        // The connect needs the profile and regions that the home screen loads after sign-up: a tap
        // before then is refused ("try again") and no session is counted.
        shownOnceReady("Amsterdam");
        tapOnceShown("Connect");
        Phone.command("vpn-consent");
        Phone.waitSeconds(2);
        Phone.command("started");
        Phone.waitSeconds(2);

        tapOnceShown("Data usage");
        List<String> usage = shownOnceReady("Data used");
        // The period's figures as the replacement counts them: the one session of the connect.
        assertEquals(usage.toString(), "1", usage.get(usage.indexOf("Connections") + 1));
        assertTrue(usage.toString(), usage.get(usage.indexOf("Period") + 1).matches(".+ 1, \\d{4} to .+ 1, \\d{4}"));
        Phone.back();

        tapOnceShown("Settings");
        tapOnceShown("Privacy");
        tapOnceShown("Connection check");
        List<String> check = Phone.texts();
        boolean connected = check.contains("Connection check");
        // Connected, the tunnel gives the page no quality context (the generated configuration
        // has no quality inbound); disconnected, the page asks for a connection first.
        assertTrue(check.toString(), connected ? check.stream().anyMatch(t -> t.startsWith("Not available yet"))
                : check.contains("Connection check · VPN disconnected") && check.contains("Connect to VPN first"));
        assertFalse(check.toString(), check.contains("Check stability"));
        Phone.back();
        shownOnceReady("Connection diagnostics");
    }

    @Test
    public void reportFromSettingsIsRefusedWhileSharingWithSupportIsOff() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("noshare@example.com", "noshare");
        tapOnceShown("Settings");
        tapOnceShown("Privacy");
        tapOnceShown("Sharing with support");
        Phone.waitSeconds(1);
        Phone.back();

        tapOnceShown("Report a problem");
        List<String> shown = shownOnceReady("Support reports are turned off in privacy settings.");
        assertTrue(shown.toString(), shown.contains("Connection diagnostics"));
        assertFalse(shown.toString(), shown.contains("I agree to share this report with support for 14 days"));
    }
}
