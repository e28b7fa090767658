/*
 * InputStream over a ProbeTlsChannel. It hands out decrypted bytes from the channel's application
 * buffer and refills that buffer one TLS record at a time when it runs empty.
 */
package app.billing;

import java.io.EOFException;
import java.io.InputStream;

import javax.net.ssl.SSLException;

import kotlin.jvm.internal.Intrinsics;

public final class TlsInputStream extends InputStream {
    public final ProbeTlsChannel session;
    public final byte[] singleByteBuffer = new byte[1];

    public TlsInputStream(ProbeTlsChannel probeTlsChannel) {
        this.session = probeTlsChannel;
    }

    @Override
    public final int read() throws EOFException, SSLException {
        if (read(this.singleByteBuffer, 0, 1) < 0) {
            return -1;
        }
        // Masking with 255 turns byte 0xFF into 255, so only the end of the stream returns -1.
        return this.singleByteBuffer[0] & 255;
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws EOFException, SSLException {
        byte[] bytes = bArr;
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        // A zero-length read returns 0 without touching the channel, as InputStream requires.
        if (i2 == 0) {
            return 0;
        }
        while (!this.session.appInBuffer.hasRemaining()) {
            ProbeTlsChannel probeTlsChannel = this.session;
            // Any pending handshake step is completed before unwrapping; a closed TLS session ends
            // the stream with -1.
            probeTlsChannel.handshake();
            if (!probeTlsChannel.fillAppInput()) {
                return -1;
            }
        }
        ProbeTlsChannel probeTlsChannel2 = this.session;
        // Returns only what is already buffered and never waits for more: a request for 100 bytes
        // with 30 buffered gives 30.
        int length = Math.min(i2, probeTlsChannel2.appInBuffer.remaining());
        probeTlsChannel2.appInBuffer.get(bytes, i, length);
        return length;
    }
}
