/*
 * Runs a client-side TLS session over another DuplexStream, using an SSLEngine and 64 KiB buffers.
 * The constructor configures the engine and completes the handshake before the stream wrappers
 * exist. After that, TlsInputStream pulls decrypted bytes through handshake and fillAppInput, and
 * OutputAdapter pushes plaintext through handshake and wrapAndWrite. The check function is invoked
 * before every engine step and its result is ignored, so it can stop the channel only by throwing.
 * close sends the TLS closing sequence and then closes the raw stream even if that fails.
 */
package app.billing;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.collections.CollectionsKt;
import kotlin.ResultKt;

public final class ProbeTlsChannel implements DuplexStream {
    public final DuplexStream rawChannel;
    public final SSLEngine engine;
    /**
     * The constructor casts the supplied Function0 to this type before any setup, so a Function0
     * of another type fails with ClassCastException.
     */
    public final FunctionReferenceImpl check;
    public final ByteBuffer netInBuffer;
    public final ByteBuffer appInBuffer;
    public final ByteBuffer netOutBuffer;
    public final ByteBuffer emptyBuffer;
    public final TlsInputStream inputStream;
    public final OutputAdapter outputStream;

    public ProbeTlsChannel(DuplexStream raw, String serverName, SSLContext context, Function0 check) throws EOFException, SSLException {
        Intrinsics.checkNotNullParameter(raw, "raw");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(check, "check");
        // The name and port 443 are given to the engine as peer hints. The engine then runs in
        // client mode with HTTPS hostname checking and SNI for the same name, so the server
        // certificate must match serverName.
        SSLEngine engine = context.createSSLEngine(serverName, 443);
        Intrinsics.checkNotNullExpressionValue(engine, "createSSLEngine(...)");
        this.rawChannel = raw;
        this.engine = engine;
        this.check = (FunctionReferenceImpl) check;
        // Inbound buffers start flipped so that they read as empty.
        ByteBuffer netIn = ByteBuffer.allocate(65536);
        ((Buffer) netIn).flip();
        this.netInBuffer = netIn;
        ByteBuffer appIn = ByteBuffer.allocate(65536);
        ((Buffer) appIn).flip();
        this.appInBuffer = appIn;
        this.netOutBuffer = ByteBuffer.allocate(65536);
        this.emptyBuffer = ByteBuffer.allocate(0);
        try {
            this.engine.setUseClientMode(true);
            SSLParameters sslParameters = this.engine.getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslParameters.setServerNames(CollectionsKt.listOf(new SNIHostName(serverName)));
            this.engine.setSSLParameters(sslParameters);
            this.engine.beginHandshake();
            // The handshake is driven to completion here, so a constructed channel is ready for
            // application data.
            handshake();
        } catch (Throwable e) {
            Object closeResult;
            try {
                // On a setup failure the engine is closed before the original error is rethrown;
                // an error during that close does not replace the original one.
                closeEngine();
                closeResult = Unit.INSTANCE;
            } catch (Throwable closeError) {
                closeResult = ResultKt.createFailure(closeError);
            }
            Throwable suppressed = t2.f_2.a(closeResult);
            if (suppressed != null) {
                e.addSuppressed(suppressed);
            }
            throw e;
        }
        this.inputStream = new TlsInputStream(this);
        this.outputStream = new OutputAdapter(this, 0);
    }

    public final void closeEngine() {
        ByteBuffer netOut = this.netOutBuffer;
        SSLEngine engine = this.engine;
        outbound: {
            try {
                // Wraps empty input until the engine reports that outbound is done or produces
                // nothing, writing and flushing each closing record to the raw stream.
                engine.closeOutbound();
                do {
                    if (engine.isOutboundDone()) {
                        break outbound;
                    }
                    ((Buffer) netOut).clear();
                    if (engine.wrap(this.emptyBuffer, netOut).bytesProduced() == 0) {
                        break outbound;
                    }
                    this.rawChannel.getOutputStream().write(netOut.array(), 0, netOut.position());
                    this.rawChannel.getOutputStream().flush();
                } while (true);
            } catch (SSLException e) {
            } catch (Throwable e) {
                // An SSLException while closing is ignored; any other error still closes the
                // inbound side before it propagates.
                try {
                    engine.closeInbound();
                } catch (SSLException ignored) {
                }
                throw sneakyThrow(e);
            }
        }
        // closeInbound throws SSLException when the peer's close_notify has not arrived, which is
        // expected when this side closes first.
        try {
            engine.closeInbound();
        } catch (SSLException e) {
        }
    }

    public final void handshake() throws EOFException, SSLException {
        while (true) {
            ((Function0) this.check).invoke();
            SSLEngine engine = this.engine;
            SSLEngineResult.HandshakeStatus handshakeStatus = engine.getHandshakeStatus();
            int step;
            if (handshakeStatus == null) {
                step = -1;
            } else {
                // The codes come from SslResultMaps; a status with no entry reads as 0 and ends in
                // the unsupported-handshake SSLException.
                step = SslResultMaps.$SwitchMap$javax$net$ssl$SSLEngineResult$HandshakeStatus[handshakeStatus.ordinal()];
            }
            if (step == 1) {
                // NEED_TASK: run the delegated tasks on this thread.
                while (true) {
                    Runnable delegatedTask = engine.getDelegatedTask();
                    if (delegatedTask == null) {
                        break;
                    }
                    delegatedTask.run();
                }
            } else if (step == 2) {
                // NEED_WRAP: an empty source lets the engine emit its handshake messages.
                ByteBuffer empty = this.emptyBuffer;
                Intrinsics.checkNotNullExpressionValue(empty, "empty");
                wrapAndWrite(empty);
            } else if (step == 3) {
                // NEED_UNWRAP: if the engine closes during the handshake, that counts as the end
                // of the stream.
                if (!fillAppInput()) {
                    throw new EOFException();
                }
            } else if (step == 4 || step == 5) {
                // FINISHED or NOT_HANDSHAKING ends the loop; every other step repeats the loop
                // until one of these arrives.
                return;
            } else {
                throw new SSLException("Unsupported probe TLS handshake");
            }
        }
    }

    @Override
    public final OutputStream getOutputStream() {
        return this.outputStream;
    }

    @Override
    public final void close() throws IOException {
        try {
            closeEngine();
        } finally {
            this.rawChannel.close();
        }
    }

    public final boolean fillAppInput() throws EOFException, SSLException {
        try {
            while (true) {
                ((Function0) this.check).invoke();
                ByteBuffer appIn = this.appInBuffer;
                // appIn stays in read mode between calls. compact switches it to write mode while
                // keeping any unread plaintext, and the flip below restores read mode.
                appIn.compact();
                ByteBuffer netIn = this.netInBuffer;
                SSLEngineResult result = this.engine.unwrap(netIn, appIn);
                ((Buffer) appIn).flip();
                SSLEngineResult.Status status = result.getStatus();
                int outcome;
                if (status == null) {
                    outcome = -1;
                } else {
                    outcome = SslResultMaps.$SwitchMap$javax$net$ssl$SSLEngineResult$Status[status.ordinal()];
                }
                // OK returns true even when no plaintext was produced, for example after a
                // handshake record, so callers loop until appIn has data.
                if (outcome == 1) {
                    return true;
                }
                // CLOSED means the TLS session was closed, and callers treat false as the end of
                // the stream.
                if (outcome == 2) {
                    return false;
                }
                if (outcome == 3) {
                    throw new SSLException("Oversized probe TLS record");
                }
                if (outcome != 4) {
                    throw new SSLException("Invalid probe TLS status");
                }
                // Buffer underflow: read more bytes from the raw stream.
                netIn.compact();
                // After compact, netIn is in write mode. A full 65536-byte buffer that still holds
                // less than one record cannot grow, so the read fails instead.
                if (!netIn.hasRemaining()) {
                    throw new SSLException("Oversized probe TLS packet");
                }
                // Bytes go straight into the backing array at the write position. The position is
                // then advanced by the count read and flipped back to read mode, and a read of 0
                // simply retries the unwrap.
                int read = this.rawChannel.getInputStream().read(netIn.array(), netIn.position(), netIn.remaining());
                if (read < 0) {
                    break;
                }
                ((Buffer) netIn).position(netIn.position() + read);
                ((Buffer) netIn).flip();
            }
            throw new EOFException("Probe TLS stream ended");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void wrapAndWrite(ByteBuffer buffer) throws SSLException {
        try {
            ((Function0) this.check).invoke();
            ByteBuffer netOut = this.netOutBuffer;
            ((Buffer) netOut).clear();
            // Each call makes exactly one wrap, and any status other than OK fails the write; the
            // caller loops on whatever is left in the buffer.
            if (this.engine.wrap(buffer, netOut).getStatus() != SSLEngineResult.Status.OK) {
                throw new SSLException("Probe TLS write failed");
            }
            DuplexStream raw = this.rawChannel;
            raw.getOutputStream().write(netOut.array(), 0, netOut.position());
            raw.getOutputStream().flush();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final InputStream getInputStream() {
        return this.inputStream;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
