// Host part of the start command (a stand-in for a phone, not app code): starts the local replacement
// of the backend server, makes this JVM trust its certificate, then runs the app under Robolectric
// (device.Phone), which reads commands from standard input.
package device;

import backend.BackendServer;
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
            server = BackendServer.start(0);
            SSLContext.setDefault(server.clientSslContext());
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSslContext().getSocketFactory());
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
