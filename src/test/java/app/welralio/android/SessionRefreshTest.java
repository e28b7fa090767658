package app.welralio.android;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.State;
import device.Phone;
import java.time.Clock;
import java.time.Duration;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The signed-in app after its access token ran out (20 minutes later on the server): the devices
 * screen's request is refused, the app refreshes the session and sends it again with the new token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SessionRefreshTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void expiredSessionIsRefreshedAndTheRequestSentAgain() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("ann@example.com", "ann");
        shownOnceReady("Connect");

        State state = replacement.server.state();
        state.clock = Clock.offset(state.clock, Duration.ofMinutes(20));
        tapOnceShown("Settings");
        tapOnceShown("Devices");
        List<String> shown = shownOnceReady("No devices yet");
        assertFalse(shown.toString(), shown.contains("We couldn't load your devices. Try again."));
        synchronized (state) {
            assertTrue(state.refreshTokens.values().stream().anyMatch(token -> token.usedAt != null));
        }
    }
}
