/*
 * Wraps a DuplexStream so reads go through a MeteredInputStream and are counted, while writes and
 * close go straight to the wrapped stream. UploadChunkHandler writes to connection's output
 * directly and reports those bytes itself.
 */
package app.soldafen;

import app.billing.DuplexStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamConnection implements DuplexStream {
    public final DuplexStream connection;
    public final MeteredInputStream meteredInput;

    public StreamConnection(DuplexStream duplexStream, SoldaFenClient soldaFenClient) {
        this.connection = duplexStream;
        // The wrapped input is taken once here, and getInputStream returns this same metered
        // wrapper on every call.
        InputStream inputStream = duplexStream.getInputStream();
        this.meteredInput = new MeteredInputStream(soldaFenClient, inputStream);
    }

    @Override // app.billing.DuplexStream
    public final OutputStream getOutputStream() {
        return this.connection.getOutputStream();
    }

    @Override // app.billing.DuplexStream
    public final void close() throws IOException {
        this.connection.close();
    }

    @Override // app.billing.DuplexStream
    public final InputStream getInputStream() {
        return this.meteredInput;
    }
}
