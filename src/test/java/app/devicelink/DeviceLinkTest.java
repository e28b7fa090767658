package app.devicelink;

import static app.welralio.android.ReplacementServer.shownContaining;
import static app.welralio.android.ReplacementServer.tapOnceContained;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.welralio.ui.ActivityActionHandler;
import backend.DeviceHandlers;
import backend.State;
import app.welralio.android.ReplacementServer;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import device.Phone;
import device.PhoneCamera;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Device linking as a user does it: signed in with e-mail and password through the app's screens,
 * the devices screen's "Add a device" opens code entry; a malformed code gets the app's own
 * message, the code another device shows brings up its request, and approving it signs that
 * device in on the replacement server (back on the devices screen, it is listed). Scanning: the
 * phone's camera (device.PhoneCamera) sees the QR code of the other device's link, and the app's
 * scanner brings up the same request (the back key leaves it for the devices screen).
 * Approving after an older sign-in first asks for the password (the server's reauthentication).
 * A code whose request ran out of time is shown as expired.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = {PhoneCamera.Session.class, PhoneCamera.Frames.class, PhoneCamera.Preview.class})
public class DeviceLinkTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void codeShowsTheRequestAndApprovingSignsTheOtherDeviceIn() throws Exception {
        Phone.launch();
        tapOnceContained("Sign in with email");
        ReplacementServer.signUp("ann@mail.example", "ann");
        // Settings, "Devices" (the settings row's action), then "Add a device" and "Enter code".
        new ActivityActionHandler((app.welralio.android.WelraLioMainActivity) Phone.activity(), 4).invoke();
        tapOnceContained("Add a device");
        tapOnceContained("Enter code");
        shownContaining("Enter the code from the new device");

        Phone.type("XXXXX-XXXXX", "ABC");
        tapOnceContained("Continue");
        shownContaining("The code is invalid or has already been used");

        DeviceHandlers.Authorization request;
        synchronized (replacement.server.state()) {
            request = DeviceHandlers.createRequest(replacement.server.state(), "Living room TV", "androidtv", "tv", "TV");
        }
        // Typed as a person reads it off the TV: lower case, O for zero; the field makes it XXXXX-XXXXX.
        Phone.type("XXXXX-XXXXX", request.userCode.toLowerCase().replace('0', 'o'));
        tapOnceContained("Continue");
        List<String> preview = shownContaining("Sign-in request");
        assertTrue(preview.toString(), preview.stream().anyMatch(t -> t.contains("Living room TV")));

        tapOnceContained("Approve");
        shownContaining("Sign-in confirmed");
        synchronized (replacement.server.state()) {
            assertEquals("approved", request.status);
            State.AuthSession session = replacement.server.state().sessions.get(request.sessionId);
            assertNotNull(session);
            assertEquals(replacement.server.state().accountByEmail("ann@mail.example").id, session.userId);
        }
        // Back on the devices screen, its list is loaded again: the new device's sign-in is there.
        tapOnceContained("Back");
        List<String> devices = shownContaining("Sign-in from the phone");
        assertTrue(devices.toString(), devices.stream().anyMatch(t -> t.contains("Living room TV")));
    }

    @Test
    public void scannedQrCodeShowsTheRequestAndAnotherCodeTheAppsRefusal() throws Exception {
        Phone.launch();
        tapOnceContained("Sign in with email");
        ReplacementServer.signUp("bea@mail.example", "bea");
        new ActivityActionHandler((app.welralio.android.WelraLioMainActivity) Phone.activity(), 4).invoke();
        tapOnceContained("Add a device");
        tapOnceContained("Scan QR code");
        shownContaining("Point the camera at the QR code");
        Phone.command("allow android.permission.CAMERA");

        PhoneCamera.qr("not-a-device-link");
        shownContaining("The code is invalid or has already been used");

        DeviceHandlers.Authorization request;
        synchronized (replacement.server.state()) {
            request = DeviceHandlers.createRequest(replacement.server.state(), "Study desktop", "windows", "desktop", "PC");
        }
        PhoneCamera.qr(request.qrLink());
        List<String> preview = shownContaining("Sign-in request");
        assertTrue(preview.toString(), preview.stream().anyMatch(t -> t.contains("Study desktop")));
        // The back key leaves the request for the devices screen, as the flow's own Back does.
        Phone.back();
        shownContaining("No devices yet");
    }

    @Test
    public void approvingAfterAnOlderSignInAsksForThePasswordFirst() throws Exception {
        Phone.launch();
        tapOnceContained("Sign in with email");
        ReplacementServer.signUp("cid@mail.example", "cid");
        DeviceHandlers.Authorization request;
        synchronized (replacement.server.state()) {
            // This phone's sign-in counts as old: approving needs the password again.
            replacement.server.state().devices.reauthAfter = java.time.Duration.ZERO;
            request = DeviceHandlers.createRequest(replacement.server.state(), "Hall TV", "androidtv", "tv", "TV");
        }
        new ActivityActionHandler((app.welralio.android.WelraLioMainActivity) Phone.activity(), 4).invoke();
        tapOnceContained("Add a device");
        tapOnceContained("Enter code");
        Phone.type("XXXXX-XXXXX", request.userCode);
        tapOnceContained("Continue");
        tapOnceContained("Approve");
        shownContaining("Confirm it is you");
        tapOnceContained("Password");
        shownContaining("Continue");
        Phone.type("Password", "Secret-pass-123");
        tapOnceContained("Continue");
        shownContaining("Identity verified");
        tapOnceContained("Approve");
        shownContaining("Sign-in confirmed");
        synchronized (replacement.server.state()) {
            assertEquals("approved", request.status);
        }
    }

    @Test
    public void codeOfARequestPastItsTimeIsShownExpired() throws Exception {
        Phone.launch();
        tapOnceContained("Sign in with email");
        ReplacementServer.signUp("dee@mail.example", "dee");
        DeviceHandlers.Authorization request;
        synchronized (replacement.server.state()) {
            request = DeviceHandlers.createRequest(replacement.server.state(), "Old TV", "androidtv", "tv", "TV");
            // The request's ten minutes pass.
            replacement.server.state().clock = java.time.Clock.offset(replacement.server.state().clock, java.time.Duration.ofMinutes(11));
        }
        new ActivityActionHandler((app.welralio.android.WelraLioMainActivity) Phone.activity(), 4).invoke();
        tapOnceContained("Add a device");
        tapOnceContained("Enter code");
        Phone.type("XXXXX-XXXXX", request.userCode);
        tapOnceContained("Continue");
        shownContaining("The code has expired");
    }

    /** The other device's link, opened while the app shows its home screen, brings up its request. */
    @Test
    public void linkOpenedOnTheHomeScreenShowsTheRequest() throws Exception {
        Phone.launch();
        tapOnceContained("Sign in with email");
        ReplacementServer.signUp("eve@mail.example", "eve");
        DeviceHandlers.Authorization request;
        synchronized (replacement.server.state()) {
            request = DeviceHandlers.createRequest(replacement.server.state(), "Kitchen TV", "androidtv", "tv", "TV");
        }
        openLink(request.qrLink());
        List<String> preview = shownContaining("Sign-in request");
        assertTrue(preview.toString(), preview.stream().anyMatch(t -> t.contains("Kitchen TV")));
    }

    /** The link opened with the app closed: the app starts with it and, on its home screen, brings up the request. */
    @Test
    public void linkOpenedWithTheAppClosedShowsTheRequestOnceStarted() throws Exception {
        Phone.launch();
        tapOnceContained("Sign in with email");
        ReplacementServer.signUp("fay@mail.example", "fay");
        DeviceHandlers.Authorization request;
        synchronized (replacement.server.state()) {
            request = DeviceHandlers.createRequest(replacement.server.state(), "Garage TV", "androidtv", "tv", "TV");
        }
        Phone.end();
        openLink(request.qrLink());
        List<String> preview = shownContaining("Sign-in request");
        assertTrue(preview.toString(), preview.stream().anyMatch(t -> t.contains("Garage TV")));
    }

    /** The link opened as the phone does: an activity intent with the link as its data. */
    private static void openLink(String link) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(app, Phone.activity().getClass().getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Phone.command("started");
    }
}
