package app.welralio.ui;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.switchOf;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.welralio.android.ReplacementServer;
import device.Phone;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Settings as a user meets them: signed up through the app's screens, the privacy screen's
 * "Product metrics" switch is turned on, saved to the account, and after the app is closed and
 * opened again the privacy screen shows it on; the language switch redraws the settings in Russian.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PrivacySettingsTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void privacySwitchIsKeptAcrossARestartAndLanguageSwitchRedraws() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("sett@example.com", "sett");

        tapOnceShown("Settings");
        tapOnceShown("Privacy");
        shownOnceReady("Product metrics");
        assertEquals(false, switchOf("Product metrics").isChecked());
        Phone.tap("Product metrics");
        for (int i = 0; i < 100 && !switchOf("Product metrics").isChecked(); i++) {
            Phone.waitSeconds(0.1);
        }
        Map<String, Object> saved = replacement.server.state().settings.privacy.values().iterator().next();
        assertEquals(Boolean.TRUE, saved.get("allow_product_metrics"));

        // Closed and opened again: the privacy screen loads the account's settings anew.
        Phone.restart();
        tapOnceShown("Settings");
        tapOnceShown("Privacy");
        shownOnceReady("Product metrics");
        assertTrue(switchOf("Product metrics").isChecked());

        // The language row switches to Russian: the settings screen is drawn again in it.
        Phone.back();
        tapOnceShown("Language");
        List<String> russian = shownOnceReady("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
        assertTrue(russian.toString(), russian.contains("\u041a\u043e\u043d\u0444\u0438\u0434\u0435\u043d\u0446\u0438\u0430\u043b\u044c\u043d\u043e\u0441\u0442\u044c"));
    }
}
