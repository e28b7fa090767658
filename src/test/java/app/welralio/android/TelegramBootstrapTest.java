package app.welralio.android;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import backend.State;
import device.Phone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Telegram sign-in where Telegram's data centres can't be reached: the app takes a bootstrap lease
 * from the server, asks for the VPN consent, and builds the temporary gateway's start; its route
 * check ends the attempt with the app's own message (README, "Telegram sign-in").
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
            shownOnceReady("Telegram sign-in is temporarily unavailable. Please try again.");
        } finally {
            Phone.telegramUnreachable = false;
        }
    }
}
