package app.welralio.android;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import device.Phone;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a phone does (the manifest's Application, then the launcher activity through
 * the launcher intent): the first screen comes up, and its first step leads on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStartTest {

    @Test
    public void startsOnWelcomeOpensTheEmailFormAndGoesBack() throws Exception {
        Activity activity = Phone.launch();
        assertEquals("app.welralio.android.push.WelraLioPushApplication", RuntimeEnvironment.getApplication().getClass().getName());
        assertEquals("app.welralio.android.WelraLioMainActivity", activity.getClass().getName());

        // A first start: the device permission setup comes first; "Set up later" leaves it.
        tapOnceShown("Set up later");
        List<String> first = shownOnceReady("Sign in with email");
        assertTrue(first.toString(), first.contains("Continue with Telegram"));

        assertTrue(Phone.tap("Sign in with email"));
        List<String> form = shownOnceReady("Enter your email to sign in or create an account.");
        assertTrue(form.toString(), !form.contains("Continue with Telegram"));

        Phone.back();
        assertTrue(shownOnceReady("Sign in with email").contains("Continue with Telegram"));
    }
}
