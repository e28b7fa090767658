package app.devicelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.welralio.ui.ActivityActionHandler;
import backend.BackendServer;
import backend.DeviceHandlers;
import backend.State;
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
 * Device linking as a user does it: signed in with e-mail and password through the app's screens,
 * the devices screen's "Add a device" opens code entry; a malformed code gets the app's own
 * message, the code another device shows brings up its request, and approving it signs that
 * device in on the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class DeviceLinkTest {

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
    public void codeShowsTheRequestAndApprovingSignsTheOtherDeviceIn() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        Phone.type("you@example.com", "ann@mail.example");
        tapOnceShown("Continue");
        shownOnceReady("Create an account");
        Phone.type("Enter a username", "ann");
        Phone.type("Password", "Secret-pass-123");
        Phone.type("Enter the password again", "Secret-pass-123");
        tapOnceShown("Choose a plan");
        tapOnceShown("Activate the free plan");
        tapOnceShown("Confirm without email (dev)");
        shownOnceReady("Choose your plan");
        // Settings, "Devices" (the settings row's action), then "Add a device": no camera here, so code entry.
        new ActivityActionHandler((app.welralio.android.WelraLioMainActivity) Phone.activity(), 4).invoke();
        tapOnceShown("Add a device");
        shownOnceReady("Enter the code from the new device");

        Phone.type("XXXXX-XXXXX", "ABC");
        tapOnceShown("Continue");
        shownOnceReady("The code is invalid or has already been used");

        DeviceHandlers.Authorization request;
        synchronized (server.state()) {
            request = DeviceHandlers.createRequest(server.state(), "Living room TV", "androidtv", "tv", "TV");
        }
        // Typed as a person reads it off the TV: lower case, O for zero; the field makes it XXXXX-XXXXX.
        Phone.type("XXXXX-XXXXX", request.userCode.toLowerCase().replace('0', 'o'));
        tapOnceShown("Continue");
        List<String> preview = shownOnceReady("Sign-in request");
        assertTrue(preview.toString(), preview.stream().anyMatch(t -> t.contains("Living room TV")));

        tapOnceShown("Approve");
        shownOnceReady("Sign-in confirmed");
        synchronized (server.state()) {
            assertEquals("approved", request.status);
            State.AuthSession session = server.state().sessions.get(request.sessionId);
            assertNotNull(session);
            assertEquals(server.state().accountByEmail("ann@mail.example").id, session.userId);
        }
    }

    private static void tapOnceShown(String label) throws InterruptedException {
        shownOnceReady(label);
        assertTrue(label, Phone.tap(label));
    }

    /** The screen's texts, once the one wanted is among them (the server answers in the meantime). */
    private static List<String> shownOnceReady(String wanted) throws InterruptedException {
        List<String> texts = Phone.texts();
        for (int i = 0; i < 100 && texts.stream().noneMatch(t -> t.contains(wanted)); i++) {
            Phone.waitSeconds(0.1);
            texts = Phone.texts();
        }
        assertTrue(wanted + " not in " + texts, texts.stream().anyMatch(t -> t.contains(wanted)));
        return texts;
    }
}
