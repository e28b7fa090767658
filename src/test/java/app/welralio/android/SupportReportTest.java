package app.welralio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import backend.BackendServer;
import device.Phone;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import org.junit.After;
import org.junit.Before;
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

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        SSLContext.setDefault(server.clientSslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSslContext().getSocketFactory());
        System.setProperty("welralio.service_origin", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("welralio.service_origin");
        server.close();
    }

    @Test
    public void emptyReportIsRefusedAndDescribedOneReachesTheServer() throws Exception {
        WelraLioMainActivity activity = (WelraLioMainActivity) Phone.launch();
        tapOnceShown("Sign in with email");
        Phone.type("you@example.com", "report@example.com");
        tapOnceShown("Continue");
        shownOnceReady("Create an account");
        Phone.type("Enter a username", "reporter");
        Phone.type("Password", "Secret-pass-123");
        Phone.type("Enter the password again", "Secret-pass-123");
        tapOnceShown("Choose a plan");
        tapOnceShown("Activate the free plan");
        tapOnceShown("Confirm without email (dev)");
        tapOnceShown("To the main screen");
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

    private static void tapOnceShown(String wanted) throws InterruptedException {
        shownOnceReady(wanted);
        assertTrue(wanted, Phone.tap(wanted));
    }

    /** The screen's texts, once the one wanted is among them (the app works in the background). */
    private static List<String> shownOnceReady(String wanted) throws InterruptedException {
        List<String> texts = Phone.texts();
        for (int i = 0; i < 100 && !texts.contains(wanted); i++) {
            Phone.waitSeconds(0.1);
            texts = Phone.texts();
        }
        assertTrue(wanted + " not in " + texts, texts.contains(wanted));
        return texts;
    }
}
