/*
 * Bundles a LocalSocket with its input and output streams, fetched once so that callers such as
 * TunnelChannel read and write through the same pair. close() tears the socket down in a fixed
 * order: shut down input, shut down output, then close.
 */
package app.soldafen;

import android.net.LocalSocket;

import app.log.MessagingHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LocalSocketStreams implements AutoCloseable {
    public final LocalSocket socket;
    public final InputStream input;
    public final OutputStream output;

    /**
     * Both streams are taken from the socket at once, so an IOException from either getter aborts
     * construction.
     */
    public LocalSocketStreams(LocalSocket securedSocket) throws IOException {
        super();
        this.socket = securedSocket;
        InputStream inputStream = securedSocket.getInputStream();
        this.input = inputStream;
        OutputStream outputStream = securedSocket.getOutputStream();
        this.output = outputStream;
    }

    @Override
    public void close() {
        LocalSocket localSocket = this.socket;
        // Each step is attempted even if an earlier one fails; failures are discarded.
        try {
            localSocket.shutdownInput();
        }
        catch(Throwable throwable) {
            MessagingHelpers.toFailure(throwable);
        }
        try {
            localSocket.shutdownOutput();
        }
        catch(Throwable throwable) {
            MessagingHelpers.toFailure(throwable);
        }
        try {
            localSocket.close();
        }
        catch(Throwable throwable) {
            MessagingHelpers.toFailure(throwable);
        }
    }
}
