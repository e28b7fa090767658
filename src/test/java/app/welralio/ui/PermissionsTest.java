package app.welralio.ui;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import app.welralio.android.ReplacementServer;
import device.Phone;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The device permission screen: its first-run form on a first start, which goes on to the app once
 * the system prompts are answered; its overview from the privacy screen's Permissions card; and
 * the privacy screen's data categories dialog with the replacement's data classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PermissionsTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void firstStartAsksThePermissionsThenGoesOnToTheApp() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("welralio_android", 0).edit().clear().commit();
        Phone.launch();
        shownOnceReady("Checking VPN and notifications. System prompts appear automatically. Allow them to finish setup.");
        Phone.command("vpn-consent");
        Phone.command("allow");
        Phone.waitSeconds(2);
        shownOnceReady("Sign in with email");
    }

    /** A declined VPN consent on a first start is not asked again at once: the screen stays, and Set up later goes on. */
    @Test
    public void declinedConsentOnFirstStartLeavesTheScreenUp() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("welralio_android", 0).edit().clear().commit();
        Phone.launch();
        shownOnceReady("Checking VPN and notifications. System prompts appear automatically. Allow them to finish setup.");
        ShadowActivity activity = shadowOf(Phone.activity());
        ShadowActivity.IntentForResult consent = activity.getNextStartedActivityForResult();
        for (int i = 0; i < 50 && consent == null; i++) {
            Phone.waitSeconds(0.1);
            consent = activity.getNextStartedActivityForResult();
        }
        activity.receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        Phone.waitSeconds(1);
        assertNull(activity.getNextStartedActivityForResult());
        tapOnceShown("Set up later");
        shownOnceReady("Sign in with email");
    }

    @Test
    public void privacyScreenOpensThePermissionOverview() throws Exception {
        openPrivacy("perm@example.com", "perm");
        tapOnceShown("Device permissions");
        shownOnceReady("Current permissions are shown below. To change them, use the button beside a permission or Check again.");
        tapOnceShown("Done");
        shownOnceReady("Product metrics");
    }

    @Test
    public void privacyScreenOpensTheDataCategories() throws Exception {
        openPrivacy("data@example.com", "data");
        tapOnceShown("Data categories");
        List<String> dialog = shownOnceReady("For the service to work");
        assertTrue(dialog.toString(), dialog.contains("Excluded from diagnostics"));
        // The replacement's "technical errors" class, under the app's label for it.
        assertTrue(dialog.toString(), dialog.contains("\u041e\u0448\u0438\u0431\u043a\u0438 \u0432 \u0440\u0430\u0431\u043e\u0442\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f"));
    }

    private static void openPrivacy(String email, String username) throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp(email, username);
        tapOnceShown("Settings");
        tapOnceShown("Privacy");
    }
}
