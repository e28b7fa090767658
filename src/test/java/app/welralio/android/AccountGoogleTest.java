package app.welralio.android;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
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
 * Google sign-in of a new user: the service creates the account, the plan screen sets up the free
 * plan it preselected, and the account ends on the home screen, after a restart too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AccountGoogleTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void newGoogleAccountGetsTheFreePlanAndEndsOnHome() throws Exception {
        Phone.launch();
        tapOnceShown("Continue with Google");
        tapOnceShown("Sign in with Google");
        // The free plan set up, the new account's guide (skipped), then home.
        tapOnceShown("Skip");
        shownOnceReady("Connect");
        Phone.restart();
        List<String> home = shownOnceReady("Connect");
        assertTrue(home.toString(), home.contains("Settings"));
    }

    /** A Google account deleted, the next new one gets the free plan set up too (not the trial). */
    @Test
    public void nextNewGoogleAccountGetsTheFreePlanToo() throws Exception {
        Phone.launch();
        tapOnceShown("Continue with Google");
        tapOnceShown("Sign in with Google");
        tapOnceShown("Skip");
        tapOnceShown("Settings");
        tapOnceShown("Account");
        tapOnceShown("Delete account");
        tapOnceShown("Delete account");
        tapOnceShown("OK");
        tapOnceShown("Continue with Google");
        tapOnceShown("Sign in with Google");
        tapOnceShown("Skip");
        tapOnceShown("Settings");
        List<String> settings = shownOnceReady("Free");
        assertFalse(settings.toString(), settings.contains("Plus"));
    }
}
