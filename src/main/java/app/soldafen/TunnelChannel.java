/*
 * Opens a socket stream pair through RateLimiter.openStreams, at once sends and flushes a connect
 * header built from the client UUID and target address, and then offers the pair as a
 * DuplexStream. Reads go through a VlessResponseStream built over this channel, and writes go
 * straight to the socket output.
 */
package app.soldafen;

import app.billing.DuplexStream;
import app.format.CursorColumnFormatter;
import app.net.RateLimiter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public final class TunnelChannel implements DuplexStream {
    public final BufferedInputStream input;
    public final LocalSocketStreams streams;
    public final OutputStream output;
    public boolean closed;
    public final VlessResponseStream responseStream;

    public TunnelChannel(RateLimiter factory, UUID clientId, String address) throws IOException {
        super();
        LocalSocketStreams socketStreams = factory.openStreams();
        OutputStream socketOutput = socketStreams.output;
        this.streams = socketStreams;
        InputStream inputStream = this.streams.input;
        this.input = inputStream instanceof BufferedInputStream ? ((BufferedInputStream)inputStream) : new BufferedInputStream(inputStream, 8192);
        try {
            // Connection header for the client, sent before any payload.
            socketOutput.write(CursorColumnFormatter.encodeConnectHeader(clientId, 1, address, 443));
            socketOutput.flush();
        }
        catch(Throwable throwable) {
            this.streams.close();
            throw throwable;
        }
        this.output = socketOutput;
        this.responseStream = new VlessResponseStream(this, 0);
    }

    @Override
    public InputStream getInputStream() {
        return this.responseStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return this.output;
    }

    @Override
    public void close() throws IOException {
        BufferedInputStream bufferedInput = this.input;
        try {
            this.streams.close();
        }
        finally {
            bufferedInput.close();
        }
    }
}
