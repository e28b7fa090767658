package app.welralio.android;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import device.Phone;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The support report as a user sends it, signed up (e-mail and password, free plan): the dialog
 * (once this device is added by a connect) refuses an empty description without diagnostics and stays open; with a description the report
 * is built from the app's state, the replacement server takes it, and the app shows its reference.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SupportReportTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void emptyReportIsRefusedAndDescribedOneReachesTheServer() throws Exception {
        WelraLioMainActivity activity = (WelraLioMainActivity) Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("report@example.com", "reporter");
        // Connecting (with the system's VPN consent) adds this device to the account, which a report needs.
        tapOnceShown("Connect");
        Phone.command("vpn-consent");
        Phone.waitSeconds(2);

        activity.showSupportReportDialog();
        Phone.idle();
        tapOnceShown("I agree to share this report with support for 14 days");
        tapOnceShown("Send");
        EditText comment = (EditText) Phone.find("What happened?");
        assertEquals("Describe the issue or include diagnostic data.", String.valueOf(comment.getError()));
        assertTrue(Phone.texts().contains("Report a problem"));

        Phone.type("What happened?", "Pages do not open over the VPN");
        tapOnceShown("Send");
        Phone.waitSeconds(2);
        List<String> shown = Phone.texts();
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("sb_")));
    }

    @Test
    public void reportAfterTheAppIsOpenedAgainReachesTheServer() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("again@example.com", "againer");
        tapOnceShown("Connect");
        Phone.command("vpn-consent");
        Phone.waitSeconds(2);
        // A new start knows this device from what the app stored, without another connect.
        Phone.command("restart");
        shownOnceReady("Settings");

        ((WelraLioMainActivity) Phone.activity()).showSupportReportDialog();
        Phone.idle();
        Phone.type("What happened?", "The VPN stops at night");
        tapOnceShown("I agree to share this report with support for 14 days");
        tapOnceShown("Send");
        Phone.waitSeconds(2);
        List<String> shown = Phone.texts();
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("sb_")));
    }
}
