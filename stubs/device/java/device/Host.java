// Host part of the start command (a stand-in for a phone, not app code): starts the local replacement
// of the backend server, makes this JVM trust its certificate, then runs the app under Robolectric
// (device.Phone), which reads commands from standard input.
package device;

import backend.BackendServer;
import backend.UpdateHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Host {

    /** The replacement server, started once for the JVM. */
    public static BackendServer server;

    /** Starts the replacement server (once) and trusts it, as the phone trusts the real one. */
    public static synchronized BackendServer startServer() throws Exception {
        if (server == null) {
            System.setProperty("backend.log", "true");
            server = BackendServer.start(0);
            SSLContext.setDefault(server.clientSslContext());
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSslContext().getSocketFactory());
            // The app's one setting for its service origins (EntitlementSupport.serviceOrigin).
            System.setProperty("welralio.service_origin", server.baseUrl());
            // UPDATE_APK=file [UPDATE_VERSION_CODE, UPDATE_VERSION_NAME, UPDATE_SIGNER_SHA256,
            // UPDATE_SHA256 (to publish one whose hash does not match)] publishes a release.
            String apk = System.getenv("UPDATE_APK");
            if (apk != null) {
                Map<String, Object> release = UpdateHandlers.publish(server.state(), server.baseUrl(),
                        Files.readAllBytes(Path.of(apk)), Long.parseLong(System.getenv().getOrDefault("UPDATE_VERSION_CODE", "1014026")),
                        System.getenv().getOrDefault("UPDATE_VERSION_NAME", "1.4.26"),
                        System.getenv().getOrDefault("UPDATE_SIGNER_SHA256", ""), System.getenv("UPDATE_SHA256"));
                System.err.println("published release " + release.get("publicationId") + " of " + apk);
            }
        }
        return server;
    }

    public static void main(String[] args) throws Exception {
        System.err.println("replacement server at " + startServer().baseUrl());
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.close();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
