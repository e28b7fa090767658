/*
 * InputStream that hands out the payload bytes of a VLESS response from one of two sources chosen
 * by kind: 0 means a TunnelChannel, and any other value a ProbeChannel. Every read first calls
 * ensureHeaderRead, which consumes the response header at most once per source by setting a flag
 * on it, and then delegates to the source's input stream.
 */
package app.soldafen;

import app.billing.DuplexStream;
import app.billing.ProbeChannel;

import kotlin.jvm.internal.Intrinsics;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class VlessResponseStream extends InputStream {
    /**
     * Must match the source's real type; the casts below throw ClassCastException otherwise.
     */
    public final int kind;
    public final DuplexStream source;

    public VlessResponseStream(final DuplexStream source, final int kind) {
        this.kind = kind;
        this.source = source;
    }

    // Skips the VLESS response header (version byte and add-on block) once
    public final void ensureHeaderRead() throws IOException {
        switch (this.kind) {
            case 0:
                final var tunnelChannel = (TunnelChannel) this.source;
                if (!tunnelChannel.closed) {
                    // DataInputStream adds no buffering, so wrapping input here takes only the
                    // header bytes, and later reads continue right after them.
                    final var dataInput = new DataInputStream((InputStream) tunnelChannel.input);
                    // Example: the bytes 00 02 aa bb 41 are consumed as version 0 and two add-on
                    // bytes, so data starts at 41. A first byte other than 0 is rejected, and a
                    // stream that ends early throws EOFException.
                    if (dataInput.readUnsignedByte() != 0) {
                        throw new IOException("Invalid quality VLESS response");
                    }
                    final int addonLength = dataInput.readUnsignedByte();
                    if (addonLength > 0) {
                        dataInput.readFully(new byte[addonLength]);
                    }
                    // The flag named closed is set only after the whole header is read, so a
                    // failure mid-header leaves it clear and the next read starts parsing again
                    // from the current position.
                    tunnelChannel.closed = true;
                }
                break;
            default:
                final var probeChannel = ((ProbeChannel) this.source);
                // connect runs on every call for this kind, before ready is checked.
                ProbeChannel.connect(probeChannel);
                if (!probeChannel.ready) {
                    final DataInputStream response = probeChannel.input;
                    // While input is unset, reading it throws UninitializedPropertyAccessException
                    // naming response.
                    if (response == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("response");
                        throw null;
                    }
                    // Same header format as the tunnel case, but a bad version surfaces as
                    // IllegalStateException rather than IOException.
                    if (response.readUnsignedByte() != 0) {
                        throw new IllegalStateException("Invalid private VLESS response");
                    }
                    final DataInputStream lengthInput = probeChannel.input;
                    if (lengthInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("response");
                        throw null;
                    }
                    final int addonLength = lengthInput.readUnsignedByte();
                    final DataInputStream addonInput = probeChannel.input;
                    if (addonInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("response");
                        throw null;
                    }
                    addonInput.readFully(new byte[addonLength]);
                    probeChannel.ready = true;
                }
                break;
        }
    }

    @Override
    public final int read() throws IOException {
        switch (this.kind) {
            case 0:
                ensureHeaderRead();
                return ((TunnelChannel) this.source).input.read();
            default:
                ensureHeaderRead();
                final var input = ((ProbeChannel) this.source).input;
                if (input == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("response");
                    throw null;
                }
                return input.read();
        }
    }

    @Override
    public final int read(byte[] bytes, int offset, int length) throws IOException {
        switch (this.kind) {
            case 0:
                final byte[] byteArray = bytes;
                Intrinsics.checkNotNullParameter(byteArray, "bytes");
                ensureHeaderRead();
                return ((TunnelChannel) this.source).input.read(byteArray, offset, length);
            default:
                final byte[] byteArray2 = bytes;
                Intrinsics.checkNotNullParameter(byteArray2, "bytes");
                ensureHeaderRead();
                final var input = ((ProbeChannel) this.source).input;
                if (input == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("response");
                    throw null;
                }
                return input.read(byteArray2, offset, length);
        }
    }
}
