package app.welralio.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * Plans and promotion codes as a user meets them: sign up with e-mail and password through the
 * app's screens (the plan choice creates the account), then on the plan screen a code the
 * replacement server does not know is refused with the app's message, and a valid one opens the
 * promotion's plan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PlansPromoTest {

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
    public void signUpListsPlansRefusesUnknownCodeAndOpensValidOne() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        Phone.type("you@example.com", "bill@example.com");
        tapOnceShown("Continue");
        shownOnceReady("Create an account");
        Phone.type("Enter a username", "bill");
        Phone.type("Password", "Secret-pass-123");
        Phone.type("Enter the password again", "Secret-pass-123");
        tapOnceShown("Choose a plan");
        // The public catalogue (no account yet): its free plan is offered.
        tapOnceShown("Activate the free plan");
        tapOnceShown("Confirm without email (dev)");
        List<String> plans = shownOnceReady("Choose your plan");
        assertTrue(plans.toString(), plans.contains("Activate the free plan"));
        assertTrue(server.state().accounts.size() == 1);

        tapOnceShown("Enter a promotion code");
        Phone.type("Enter code", "NOPE-123");
        Phone.tap("Apply");
        List<String> refused = shownOnceReady("The code is invalid or has already been used");
        assertFalse(refused.toString(), refused.contains("Activate promo plan"));

        tapOnceShown("Enter a promotion code");
        Phone.type("Enter code", "WELCOME3");
        Phone.tap("Apply");
        List<String> promo = shownOnceReady("Activate promo plan");
        assertTrue(promo.toString(), promo.contains("Plus"));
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
