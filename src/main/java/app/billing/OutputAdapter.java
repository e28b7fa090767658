/*
 * Adapts a DuplexStream to an OutputStream in one of two ways chosen by mode. Mode 0 encrypts the
 * bytes into TLS records through a ProbeTlsChannel. The other mode writes straight to a
 * ProbeChannel's socket after connecting it. The target is cast on every call, so the mode must
 * match the type of DuplexStream passed in.
 */
package app.billing;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

public final class OutputAdapter extends OutputStream {
    // 0 writes through a ProbeTlsChannel, anything else through a ProbeChannel socket.
    public final int mode;
    public final DuplexStream target;

    public OutputAdapter(DuplexStream duplexStream, int i) {
        this.mode = i;
        this.target = duplexStream;
    }

    @Override
    public final void write(int i) throws IOException {
        switch (this.mode) {
            case 0:
                // A single byte goes through OutputStream.write(byte[]), which ends in the bulk
                // write below and so shares its record handling.
                byte value = (byte) i;
                write(new byte[]{value});
                return;
            default:
                ProbeChannel probeChannel = (ProbeChannel) this.target;
                ProbeChannel.connect(probeChannel);
                probeChannel.socket.getOutputStream().write(i);
                return;
        }
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) throws IOException {
        switch (this.mode) {
            case 0:
                byte[] bytes = bArr;
                Intrinsics.checkNotNullParameter(bytes, "bytes");
                ByteBuffer of = ByteBuffer.wrap(bytes, i, i2);
                // One wrap may consume only part of the buffer, so the loop repeats. With
                // 16384-byte TLS records, a 40000-byte write becomes three records of 16384, 16384
                // and 7232 bytes.
                while (of.hasRemaining()) {
                    ProbeTlsChannel probeTlsChannel = (ProbeTlsChannel) this.target;
                    probeTlsChannel.handshake();
                    probeTlsChannel.wrapAndWrite(of);
                }
                return;
            default:
                byte[] bytes2 = bArr;
                Intrinsics.checkNotNullParameter(bytes2, "bytes");
                ProbeChannel probeChannel = (ProbeChannel) this.target;
                ProbeChannel.connect(probeChannel);
                probeChannel.socket.getOutputStream().write(bytes2, i, i2);
                return;
        }
    }

    @Override
    public void flush() throws IOException {
        switch (this.mode) {
            case 1:
                ProbeChannel probeChannel = (ProbeChannel) this.target;
                ProbeChannel.connect(probeChannel);
                probeChannel.socket.getOutputStream().flush();
                return;
            // Mode 0 needs no flush of its own, because wrapAndWrite flushes the raw stream after
            // every record.
            default:
                super.flush();
                return;
        }
    }
}
