package app.welralio.android;

import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.billing.VpnIntents;
import app.log.MessagingHelpers;
import backend.State;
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
 * Telegram sign-in where Telegram's data centres can't be reached: the app takes a bootstrap lease
 * from the server, asks for the VPN consent, and with it starts the temporary gateway in the VPN
 * service (README, "Telegram sign-in").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class TelegramBootstrapTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void unreachableTelegramTakesTheBootstrapPath() throws Exception {
        try {
            Phone.launch();
            Phone.command("telegram-unreachable");
            tapOnceShown("Continue with Telegram");
            State state = replacement.server.state();
            for (int i = 0; i < 100 && state.bootstrapLeases.isEmpty(); i++) {
                Phone.waitSeconds(0.1);
            }
            assertEquals(1, state.bootstrapLeases.size());
            Phone.waitSeconds(1);
            assertFalse(Phone.texts().contains("Telegram sign-in is temporarily unavailable. Please try again."));
            Phone.command("vpn-consent");
            // The consent starts the lease's temporary gateway in the VPN service, its route manifest
            // holding Telegram's published networks.
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (start != null && !"app.welralio.android.vpn.START_TELEGRAM_BOOTSTRAP".equals(start.getAction())) {
                start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            JSONObject config = VpnIntents.readTunnelConfig(start);
            assertTrue(config.optBoolean("telegram_bootstrap"));
            assertEquals(List.of("149.154.160.0/20", "91.108.4.0/22", "91.108.56.0/22"),
                    List.copyOf(MessagingHelpers.manifestFromJson(config.getJSONObject("route_manifest")).cidrs));
        } finally {
            Phone.telegramUnreachable = false;
        }
    }
}
