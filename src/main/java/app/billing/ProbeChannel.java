/*
 * Carries one probe connection over a local socket in the filesystem namespace as a duplex stream.
 * connect opens the socket lazily, sets the read timeout, writes a VLESS request header naming the
 * target host and port, and wraps the socket input in a buffered DataInputStream. The
 * OutputAdapter and VlessResponseStream handed out by the stream getters are both built with this
 * channel and kind 1. close sets the volatile closed flag before closing the socket, so a connect
 * running on another thread notices the cancellation once its socket connect returns.
 */
package app.billing;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import app.soldafen.VlessResponseStream;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import kotlin.text.Charsets;

public final class ProbeChannel implements DuplexStream {

    public final String socketName;
    public final UUID clientId;
    public final String host;
    public final int port;
    public final int timeoutMillis;
    public final LocalSocket socket = new LocalSocket();
    /**
     * Set only after the header is written and the input is wrapped; later connect calls then
     * return at once.
     */
    public boolean ready;
    public boolean responseHeaderRead;
    public DataInputStream input;
    public final OutputAdapter probeOutput;
    public final VlessResponseStream probeInput;
    /**
     * Volatile, so that a close issued on another thread is seen by connect.
     */
    public volatile boolean closed;

    public ProbeChannel(
            String socketName,
            UUID clientId,
            String host,
            int port,
            int timeoutMillis
    ) {
        this.socketName = socketName;
        this.clientId = clientId;
        this.host = host;
        this.port = port;
        this.timeoutMillis = timeoutMillis;
        this.probeOutput = new OutputAdapter(this, 1);
        this.probeInput = new VlessResponseStream(this, 1);
    }

    @Override
    public OutputStream getOutputStream() {
        return this.probeOutput;
    }

    @Override
    public InputStream getInputStream() {
        return this.probeInput;
    }

    @Override
    public void close() throws IOException {
        this.closed = true;
        this.socket.close();
    }

    /**
     * Connects the local socket once and writes the request header:
     * version, client id, command, port and domain address.
     */
    public static void connect(ProbeChannel probe) throws IOException {
        // The closed check comes before the ready check, so a closed channel throws even when it
        // was already connected.
        if (probe.closed) throw new IllegalStateException("Private probe closed");
        if (probe.ready) return;

        probe.socket.connect(new LocalSocketAddress(
                probe.socketName,
                LocalSocketAddress.Namespace.FILESYSTEM
        ));
        // A close that lands while connect was blocking leaves the socket closed here, and the
        // probe reports cancellation instead of writing.
        if (probe.closed) {
            probe.socket.close();
            throw new IllegalStateException("Private probe cancelled during connect");
        }
        probe.socket.setSoTimeout(probe.timeoutMillis);

        // Under US_ASCII, characters outside ASCII are encoded as '?' rather than rejected.
        byte[] host = probe.host.getBytes(Charsets.US_ASCII);
        // The host must be 1 to 253 bytes, so its length fits the single length byte, and the port
        // must be 1 to 65535, so it fits the unsigned 16-bit field.
        if (host.length < 1 || host.length >= 254 || probe.port < 1 || probe.port >= 65536) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        OutputStream rawOutput = probe.socket.getOutputStream();
        DataOutputStream output = new DataOutputStream(rawOutput);
        // The header is the version byte 0, 16 UUID bytes, add-on length 0, command 1, a two-byte
        // port, address type 2, a length byte and the host. For example, "a.b" on port 443 gives
        // 26 bytes, with the port written as 0x01BB.
        output.writeByte(0);
        output.writeLong(probe.clientId.getMostSignificantBits());
        output.writeLong(probe.clientId.getLeastSignificantBits());
        output.writeByte(0);
        output.writeByte(1);
        output.writeShort(probe.port);
        output.writeByte(2);
        output.writeByte(host.length);
        output.write(host);
        output.flush();

        InputStream rawInput = probe.socket.getInputStream();
        // An input stream that is already buffered is reused, so it is not buffered twice.
        BufferedInputStream input = rawInput instanceof BufferedInputStream
            ? (BufferedInputStream) rawInput
            : new BufferedInputStream(rawInput, 8192);
        probe.input = new DataInputStream(input);
        probe.ready = true;
    }
}
