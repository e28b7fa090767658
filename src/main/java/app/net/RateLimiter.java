package app.net;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import app.soldafen.LocalSocketStreams;

import java.io.IOException;

/**
 * Opens connections to the core's local quality socket (a filesystem-namespace Unix socket at
 * socketPath), as ProbeChannel.connect does. A failed connect is tried again, up to attempts
 * tries in all; the last failure is thrown.
 */
public final class RateLimiter {
    public final String socketPath;
    public final int attempts;

    public RateLimiter(String socketPath, int attempts) {
        this.socketPath = socketPath;
        this.attempts = attempts;
    }

    public final LocalSocketStreams openStreams() throws IOException {
        IOException last = null;
        for (int attempt = 0; attempt < Math.max(1, this.attempts); attempt++) {
            LocalSocket socket = new LocalSocket();
            try {
                socket.connect(new LocalSocketAddress(this.socketPath, LocalSocketAddress.Namespace.FILESYSTEM));
                return new LocalSocketStreams(socket);
            } catch (IOException failure) {
                socket.close();
                last = failure;
            }
        }
        throw last;
    }

    /** The datagram association of QualityDatagramChannel: a plain stream connection as well. */
    public final LocalSocketStreams openAssociation() throws IOException {
        return openStreams();
    }
}
