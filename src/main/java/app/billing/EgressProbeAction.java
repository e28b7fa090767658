/*
 * Wraps one of two actions behind the Processor interface, picked by kind. Kind 0, from the
 * transport constructor, sends one HTTP/1.1 request over TLS to an allowed host and returns the
 * parsed reply; fetch is its typed entry point. The other kind, from the Mutex constructor,
 * unlocks the stored mutex. The TLS path opens a socket through the tunnel context's endpoint,
 * wraps it in a ProbeTlsChannel, writes the request and reads the answer, and closes the socket or
 * the channel on every failure.
 */
package app.billing;

import app.api.DispatchTask;
import app.functions.Processor;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;
import lang.Result;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.sync.Mutex;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.io.CloseableKt;
import kotlin.ResultKt;

public final class EgressProbeAction implements Processor {
    public final int kind;
    public final Object receiver;
    public final Object argument;

    public EgressProbeAction(ServiceHealthTransport receiver, ServiceProbe probe, TlsTunnelContext argument) {
        kind = 0;
        this.receiver = receiver;
        this.argument = argument;
    }

    public EgressProbeAction(Mutex receiver, CancellableContinuation argument) {
        kind = 1;
        this.receiver = receiver;
        this.argument = argument;
    }

    /** Kind 0: one HTTPS request to uri (a POST of body, or a GET of at most limit bytes). */
    public final Object fetch(URI uri, byte[] body, int limit) throws IOException {
        // Delegates to process; limit is boxed to Integer here and unboxed there.
        return process(uri, body, limit);
    }

    @Override
    public final Object process(Object o1, Object o2, Object o3) throws IOException {
        Object result = Unit.INSTANCE;
        Object receiver = this.receiver;
        Object argument = this.argument;
        switch (this.kind) {
            case 0:
                {
                    URI uri = (URI) o1;
                    byte[] body = (byte[]) o2;
                    int limit = (Integer) o3;
                    Intrinsics.checkNotNullParameter(uri, "uri");
                    TlsTunnelContext context = (TlsTunnelContext) argument;
                    // Only plain https URIs on the default port are accepted.
                    if (Intrinsics.areEqual(uri.getScheme(), "https") && uri.getRawUserInfo() == null && uri.getFragment() == null
                            && ArraysKt.toSet(new Integer[]{-1, 443}).contains(uri.getPort())) {
                        String host = uri.getHost();
                        // A URI whose host does not parse (getHost returns null) or is blank falls
                        // through to the final throw.
                        if (host != null && !StringsKt.isBlank(host)) {
                            String host1 = uri.getHost();
                            Intrinsics.checkNotNullExpressionValue(host1, "getHost(...)");
                            String lowerHost = host1.toLowerCase(Locale.ROOT);
                            if (!lowerHost.equals("www.youtube.com") && !StringsKt.endsWith(lowerHost, ".googlevideo.com", false)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            DispatchTask cancellation = context.policy;
                            // The policy task runs before any socket is opened, and the same task
                            // goes on to the TLS channel and the response reader.
                            cancellation.invoke();
                            Integer port = 443;
                            DuplexStream socket = (DuplexStream) context.endpoint.invoke(lowerHost, port);
                            ProbeTlsChannel session;
                            OutputAdapter output;
                            try {
                                session = new ProbeTlsChannel(socket, lowerHost, context.sslContext, cancellation);
                                output = session.outputStream;
                                result = output;
                            } catch (Throwable e) {
                                try {
                                    socket.close();
                                } catch (Throwable closeError) {
                                    result = ResultKt.createFailure(closeError);
                                }
                                Throwable suppressed = Result.exceptionOrNull(result);
                                if (suppressed != null) {
                                    e.addSuppressed(suppressed);
                                }
                                throw e;
                            }
                            ServiceHttpResponse response;
                            try {
                                String rawPath = uri.getRawPath();
                                if (rawPath.length() == 0) {
                                    rawPath = "/";
                                }
                                String rawQuery = uri.getRawQuery();
                                String query;
                                if (rawQuery == null || (query = "?".concat(rawQuery)) == null) {
                                    query = "";
                                }
                                String target = rawPath + query;
                                // Reject header injection through the request target.
                                for (int i = 0; i < target.length(); i++) {
                                    char charAt = target.charAt(i);
                                    if (charAt == '\r' || charAt == '\n') {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                }
                                StringBuilder builder = new StringBuilder();
                                // A null body selects GET; any non-null body, even an empty one,
                                // selects POST.
                                builder.append(body == null ? "GET " : "POST ");
                                builder.append(target);
                                builder.append(" HTTP/1.1\r\n");
                                builder.append("Host: ");
                                builder.append(lowerHost);
                                builder.append("\r\n");
                                // Connection: close asks the server to end the connection after
                                // one response, and identity asks for an uncompressed body.
                                builder.append("User-Agent: Acmevpn-Service-Check/1\r\nAccept-Encoding: identity\r\nConnection: close\r\n");
                                if (body != null) {
                                    builder.append("Content-Type: application/json\r\nContent-Length: " + body.length
                                            + "\r\n");
                                } else {
                                    // A GET asks for only the first limit bytes: limit 1024 gives
                                    // bytes=0-1023, since the range end is inclusive.
                                    builder.append("Range: bytes=0-" + (limit - 1) + "\r\n");
                                }
                                // The blank line ends the header block; the headers go out as
                                // US-ASCII before the optional body.
                                byte[] bytes = builder.append("\r\n").toString().getBytes(Charsets.US_ASCII);
                                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                                output.write(bytes);
                                if (body != null) {
                                    output.write(body);
                                }
                                response = GatewayConfigKt.readProbeResponse(session.inputStream, limit, cancellation);
                            } catch (Throwable e) {
                                try {
                                    throw e;
                                } finally {
                                    CloseableKt.closeFinally(session, e);
                                }
                            }
                            // On success the channel is closed before the parsed response is
                            // returned.
                            session.close();
                            return response;
                        }
                    }
                    // Reached when any of the URI checks above fails.
                    throw new IllegalArgumentException("Failed requirement.");
                }
            default:
                {
                    // This branch releases the mutex with no owner token and returns Unit without
                    // reading the method's arguments.
                    Mutex lock = (Mutex) receiver;
                    lock.unlock(null);
                    return result;
                }
        }
    }
}
