package app.welralio.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import device.Phone;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import org.junit.rules.ExternalResource;

/**
 * The replacement server for one test, trusted and with the app pointed at it (as the start host
 * does); and the sign-up through the app's screens that the job tests begin with.
 */
public final class ReplacementServer extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Exception {
        server = BackendServer.start(0);
        SSLContext.setDefault(server.clientSslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSslContext().getSocketFactory());
        System.setProperty("welralio.service_origin", server.baseUrl());
        // The phone's first-run permission setup was done before (PermissionsTest clears this).
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("welralio_android", 0).edit()
                .putBoolean("welralio.permissions.automatic_setup_shown", true).commit();
    }

    @Override
    protected void after() {
        // The test ends as the app's process does: its activity is destroyed, and a tunnel core it
        // left running stops with it.
        Phone.end();
        if (app.billing.ContentWrapper.activeTransport != null) {
            app.billing.ContentWrapper.activeTransport.stop();
        }
        System.clearProperty("welralio.service_origin");
        server.close();
    }

    /**
     * From the e-mail form: a new account on the free plan, confirmed with the form's dev button;
     * the app then sets up the plan chosen, and the account's guide (skipped) leads home.
     */
    public static void signUp(String email, String username) throws InterruptedException {
        chooseFreePlan(email, username);
        tapOnceShown("Confirm without email (dev)");
        tapOnceShown("Skip");
    }

    /** From the e-mail form: a new account's details and the free plan (the app then asks to verify the address). */
    public static void chooseFreePlan(String email, String username) throws InterruptedException {
        Phone.type("you@example.com", email);
        tapOnceShown("Continue");
        shownOnceReady("Create an account");
        Phone.type("Enter a username", username);
        Phone.type("Password", "Secret-pass-123");
        Phone.type("Enter the password again", "Secret-pass-123");
        tapOnceShown("Choose a plan");
        tapOnceShown("Activate the free plan");
    }

    /** On the plan screen: enters a promotion code and applies it (the app then previews its plan). */
    public static void enterCode(String code) throws InterruptedException {
        tapOnceShown("Enter a promotion code");
        Phone.type("Enter code", code);
        Phone.tap("Apply");
    }

    /** From the e-mail form: signs in to an existing account with this password. */
    public static void signIn(String email, String password) throws InterruptedException {
        Phone.type("you@example.com", email);
        tapOnceShown("Continue");
        shownOnceReady("Enter your password");
        Phone.type("Password", password);
        tapOnceShown("Sign in");
    }

    /** Taps the label once it shows (again while a redraw replaces it or it can't be tapped yet, e.g. while the app is busy). */
    public static void tapOnceShown(String label) throws InterruptedException {
        shownOnceReady(label);
        boolean tapped = Phone.tap(label);
        for (int i = 0; i < 150 && !tapped; i++) {
            Phone.waitSeconds(0.1);
            tapped = Phone.tap(label);
        }
        assertTrue(label, tapped);
    }

    /** The screen's texts, once the work started before has brought up the one with this text. */
    public static List<String> shownOnceReady(String wanted) throws InterruptedException {
        List<String> texts = Phone.texts();
        for (int i = 0; i < 150 && !texts.contains(wanted); i++) {
            Phone.waitSeconds(0.1);
            texts = Phone.texts();
        }
        assertTrue(wanted + " not in " + texts, texts.contains(wanted));
        return texts;
    }

    /** Taps the label once a text containing it shows. */
    public static void tapOnceContained(String label) throws InterruptedException {
        shownContaining(label);
        assertTrue(label, Phone.tap(label));
    }

    /** The screen's texts, once one of them contains this text (screens that show it with more around it). */
    public static List<String> shownContaining(String wanted) throws InterruptedException {
        List<String> texts = Phone.texts();
        for (int i = 0; i < 150 && texts.stream().noneMatch(t -> t.contains(wanted)); i++) {
            Phone.waitSeconds(0.1);
            texts = Phone.texts();
        }
        assertTrue(wanted + " not in " + texts, texts.stream().anyMatch(t -> t.contains(wanted)));
        return texts;
    }

    /** The switch state of the settings row that shows that title, as the row tells screen readers. */
    public static AccessibilityNodeInfo switchOf(String title) {
        View view = Phone.find(title);
        while (view != null) {
            AccessibilityNodeInfo node = view.createAccessibilityNodeInfo();
            if ("android.widget.Switch".contentEquals(String.valueOf(node.getClassName()))) {
                return node;
            }
            view = view.getParent() instanceof View parent ? parent : null;
        }
        assertNotNull("no switch for " + title, view);
        return null;
    }
}
