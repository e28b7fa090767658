package app.welralio.android;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import app.update.ApkUpdater;
import app.update.BroadcastStore;
import app.update.DirectUpdateStore;
import app.update.UpdateChecker;
import backend.UpdateHandlers;
import device.Phone;
import device.PhonePackages;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A release on the replacement's feed, as a signed-in user meets it: the Settings row opens the
 * update dialog, whose Update downloads it; the file is fetched and its hash checked, its package
 * and signer verified, and it is handed to the package installer; the release's notice stands in
 * the inbox. (update.apk: aapt-built package app.welralio.android versionCode 1014026, one above the
 * installed 1014025, signed with jarsigner; SIGNER is the SHA-256 of its certificate.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = {PhonePackages.class, PhonePackages.Installer.class})
public class UpdateOfferTest {
    private static final String SIGNER = "6f251d0d39c4421ddf76c5ee49602a475a35b4af0344979119ec926e887df8c3";

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void settingsRowOffersTheReleaseDownloadsAndHandsItToTheInstaller() throws Exception {
        byte[] apk = getClass().getResourceAsStream("update.apk").readAllBytes();
        UpdateHandlers.publish(replacement.server.state(), replacement.server.baseUrl(), apk, 1014026, "1.4.26", SIGNER, null);
        UpdateChecker.feedOrigin = replacement.server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        // The user allowed this app to install apps ("Install unknown apps").
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("upd@example.com", "upduser");
        tapOnceShown("Settings");
        tapOnceShown("Check now");
        shownOnceReady("Version 1.4.26");

        tapOnceShown("8tunnel");
        shownOnceReady("App update");
        tapOnceShown("Download update");
        Phone.waitSeconds(1);
        // The system runs the download service the app started.
        Phone.command("started");
        shownOnceReady("Install update");

        String id = DirectUpdateStore.readDirectRelease(app).getString("broadcast_id");
        assertArrayEquals(apk, Files.readAllBytes(ApkUpdater.getUpdateFile(app, id).toPath()));
        assertNotNull(BroadcastStore.INSTANCE.findBroadcast(app, id));
        // Handed to the installer: a session of this package, committed and recorded as installing.
        for (int i = 0; i < 50 && !"installing".equals(app.getSharedPreferences("welralio_direct_updates_v1", 0).getString("install_outcome", null)); i++) {
            Phone.waitSeconds(0.1);
        }
        assertEquals("installing", app.getSharedPreferences("welralio_direct_updates_v1", 0).getString("install_outcome", null));
        assertEquals(app.getPackageName(), app.getPackageManager().getPackageInstaller().getAllSessions().get(0).getAppPackageName());
    }

    @Test
    public void installNotYetAllowedOpensTheSwitchAndGoesOnOnReturn() throws Exception {
        UpdateHandlers.publish(replacement.server.state(), replacement.server.baseUrl(), getClass().getResourceAsStream("update.apk").readAllBytes(), 1014026, "1.4.26", SIGNER, null);
        UpdateChecker.feedOrigin = replacement.server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        // "Install unknown apps" is off for this app.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("upd@example.com", "upduser");
        tapOnceShown("Settings");
        tapOnceShown("Check now");
        tapOnceShown("8tunnel");
        tapOnceShown("Download update");
        Phone.waitSeconds(1);
        Phone.command("started");
        shownOnceReady("Install update");

        // The downloaded update opens the system's switch for this app instead of failing at the installer.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, opened.getAction());
        assertEquals("package:" + app.getPackageName(), opened.getDataString());
        Phone.command("allow android.permission.REQUEST_INSTALL_PACKAGES");
        Phone.command("background");
        Phone.command("foreground");
        for (int i = 0; i < 50 && app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty(); i++) {
            Phone.waitSeconds(0.1);
        }
        assertEquals(app.getPackageName(), app.getPackageManager().getPackageInstaller().getAllSessions().get(0).getAppPackageName());
    }
}
