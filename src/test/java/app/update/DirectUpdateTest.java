/*
 * Each test starts a BackendServer, makes HttpsURLConnection trust it and points
 * UpdateChecker.feedOrigin at it. checkAndDownload publishes release 1014026 with the given hash,
 * runs the update check and starts the download. It then runs the recorded download service by
 * hand and waits for it before reading the download status. The other tests cover a release that
 * is not newer and a feed that answers with an HTTP error, and neither leaves a stored release.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import app.welralio.android.push.ApkUpdateDownloadService;
import backend.BackendServer;
import backend.UpdateHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.net.ssl.HttpsURLConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update check finds a release on the replacement feed; its download is fetched and checked. */
@RunWith(RobolectricTestRunner.class)
public class DirectUpdateTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSslContext().getSocketFactory());
        // feedOrigin is static, so every test sets it again; the HTTP error test overrides it with
        // a path that has no feed.
        UpdateChecker.feedOrigin = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Closes the server after every test, whether it passed or failed.
        server.close();
    }

    private DownloadState2 checkAndDownload(byte[] apk, String publishedSha256) throws Exception {
        // Version 1014026 is one above the installed 1014025, so the check offers it.
        UpdateHandlers.publish(server.state(), server.baseUrl(), apk, 1014026, "1.4.26", "", publishedSha256);
        PushBroadcastMessage update = UpdateChecker.INSTANCE.check(app);
        assertNotNull(update);
        assertEquals(DownloadStartResult.STARTED, ApkUpdater.instance.startDownload(app, update));
        // Robolectric records started services without running them, so the service is built from
        // that intent and given its start command here.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ApkUpdateDownloadService.class, started).create().startCommand(0, 1);
        // Makes up to 200 passes of 50 ms, ten seconds in all, idling the main looper each time,
        // until the download's broadcast id leaves the active set.
        for (int i = 0; i < 200 && ApkUpdateDownloadService.activeBroadcastIds.contains(update.broadcastId); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs anything the service posted after the final pass.
        shadowOf(Looper.getMainLooper()).idle();
        return ApkUpdater.getDownloadStatus(app, update);
    }

    @Test
    public void releaseIsFoundDownloadedAndVerified() throws Exception {
        byte[] apk = "an update file of some bytes".getBytes(StandardCharsets.UTF_8);
        DownloadState2 state = checkAndDownload(apk, null);
        assertEquals(DownloadState.SUCCESSFUL, state.phase);
        String id = DirectUpdateStore.readDirectRelease(app).getString("broadcast_id");
        // The stored update file must hold exactly the published bytes.
        assertArrayEquals(apk, Files.readAllBytes(ApkUpdater.getUpdateFile(app, id).toPath()));
    }

    @Test
    public void releaseWhoseHashDoesNotMatchIsRefused() throws Exception {
        byte[] apk = "an update file of some bytes".getBytes(StandardCharsets.UTF_8);
        DownloadState2 state = checkAndDownload(apk, "0000000000000000000000000000000000000000000000000000000000000000");
        assertEquals(DownloadState.FAILED, state.phase);
        assertEquals(InstallErrorKind.INVALID_APK, state.failure);
        String id = DirectUpdateStore.readDirectRelease(app).getString("broadcast_id");
        // A refused download leaves no update file behind.
        assertFalse(ApkUpdater.getUpdateFile(app, id).exists());
    }

    @Test
    public void releaseNotNewerThanTheInstalledVersionIsNotOffered() throws Exception {
        // The manifest's versionCode 1014025 is the installed version.
        UpdateHandlers.publish(server.state(), server.baseUrl(), "the same version".getBytes(StandardCharsets.UTF_8),
                1014025, "1.4.25", "", null);
        assertNull(UpdateChecker.INSTANCE.check(app));
        // A release that is not offered is not stored either.
        assertNull(DirectUpdateStore.readDirectRelease(app));
    }

    @Test
    public void feedAnsweringAnHttpErrorFailsTheCheck() {
        UpdateChecker.feedOrigin = server.baseUrl() + "/no-feed";
        assertThrows(UpdateException.class, () -> UpdateChecker.INSTANCE.check(app));
        assertNull(DirectUpdateStore.readDirectRelease(app));
    }
}
