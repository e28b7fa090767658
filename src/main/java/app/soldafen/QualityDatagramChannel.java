/*
 * Opens an association through the RateLimiter and writes the request header at construction, then
 * reads framed datagrams from its input. The first receive consumes the response header; each call
 * then reads one datagram with a two-byte big-endian length prefix through readFully. The volatile
 * closed flag lets close() on another thread end blocked reads, which then report -1.
 */
package app.soldafen;

import app.net.RateLimiter;
import app.format.CursorColumnFormatter;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.UUID;

/** Sends a VLESS request header on an association and reads length-prefixed datagrams from it. */
public final class QualityDatagramChannel implements AutoCloseable {
    public final LocalSocketStreams association; public final DataOutputStream output;
    public boolean headerRead; public volatile boolean closed;

    public QualityDatagramChannel(RateLimiter factory, UUID clientId, String address,
                                  int port) throws IOException {
        this.association = factory.openAssociation();
        OutputStream raw = association.output;
        this.output = new DataOutputStream(raw);
        // If the header write fails, the association is closed before the error propagates, so a
        // failed constructor does not hold it open.
        try {
            raw.write(CursorColumnFormatter.buildRequestHeader(clientId, 2, address, port));
            raw.flush();
        } catch (Throwable failure) { association.close(); throw failure; }
    }

    public int receive(byte[] target) throws IOException {
        if (closed) return -1;
        try {
            if (!headerRead) {
                // The first response starts with a status byte and the length of extra header bytes.
                byte[] head = new byte[2]; readFully(2, head);
                if (head[0] != 0) throw new IOException("Invalid quality VLESS response");
                int additionalLength = head[1] & 0xff;
                if (additionalLength > 0) readFully(additionalLength, new byte[additionalLength]);
                headerRead = true;
            }
            byte[] length = new byte[2]; readFully(2, length);
            // Example: length bytes 0x01 0x2C give (1 << 8) | 44 = 300; masking with 0xff stops
            // bytes above 0x7F from sign-extending.
            int datagramLength = ((length[0] & 0xff) << 8) | (length[1] & 0xff);
            if (datagramLength == 0 || datagramLength > target.length)
                throw new IOException("quality datagram length out of bounds");
            readFully(datagramLength, target);
            return datagramLength;
        } catch (EOFException ignored) {
            return -1;
        } catch (IOException failure) {
            // A read failing after close() comes from the association being closed under it, so it
            // is reported as end of stream.
            if (closed) return -1;
            throw failure;
        }
    }

    public void readFully(int target, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < target) {
            try {
                int read = association.input.read(buffer, offset, target - offset);
                if (read < 0) throw new EOFException("quality datagram association ended");
                offset += read;
            } catch (SocketTimeoutException timeout) {
                if (closed) throw new EOFException("quality datagram channel closed");
            }
        }
    }

    /**
     * closed is set before the association closes, so a receive whose read then fails already sees
     * it.
     */
    @Override public void close() { closed = true; association.close(); }
}
