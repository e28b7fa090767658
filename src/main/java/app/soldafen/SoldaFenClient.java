/*
 * Speaks HTTP/1.1 over one TLS stream at a time. It exchanges JSON, streams a download into a sink
 * and sends a sized upload, all to paths under /quality/v1/runs/. Each exchange first calls
 * writeRequestHead, which opens a new stream whenever none exists or connected is false. It then
 * writes any body, flushes, reads the status and headers with readResponseHeaders, and reads the
 * body with readBody or a streaming loop. The connection and connected fields are shared by every
 * method. A failed exchange, an incomplete upload or a Connection: close reply clears connected,
 * so the next request reconnects instead of reusing a stream in an unknown state.
 */
package app.soldafen;

import app.access.TaskDispatcher;
import app.android.control.ActionAdapter;
import app.api.DispatchTask;
import app.billing.DuplexStream;
import app.billing.ProbeTlsChannel;
import app.log.MessagingHelpers;

import lang.Result;
import kotlin.Pair;
import kotlin.Unit;

import kotlin.collections.SetsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.LongRef;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.text.Regex;
import text.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class SoldaFenClient implements AutoCloseable {

    /**
     * Called for a new raw stream each time writeRequestHead has to reconnect.
     */
    @NotNull public final TaskDispatcher connector;
    @NotNull public final String host;
    @NotNull public final String authorization;
    /**
     * Invoked before every blocking read and before each reconnect.
     */
    @NotNull public final DispatchTask deadlineChecker;
    /**
     * Invoked with a byte count before each request head and each JSON request body is written.
     */
    @NotNull public final ActionAdapter byteBudget;
    @NotNull public final SSLContext sslContext;
    /**
     * Null before the first request head and after close; it may still hold a stream after
     * connected has been cleared, until the next writeRequestHead replaces it.
     */
    @Nullable public StreamConnection connection;
    /**
     * Cleared by close, by any IOException caught in an exchange, by an incomplete upload and by a
     * Connection: close reply; it is set only after a new stream is stored.
     */
    public boolean connected;

    /**
     * Only authorization and sslContext are null-checked, and no connection is opened until the
     * first request head is written.
     */
    public SoldaFenClient(
            @NotNull TaskDispatcher connector,
            @NotNull String host,
            @NotNull String authorization,
            @NotNull DispatchTask deadlineChecker,
            @NotNull ActionAdapter byteBudget,
            @NotNull SSLContext sslContext) {
        Intrinsics.checkNotNullParameter(authorization, "authorization");
        Intrinsics.checkNotNullParameter(sslContext, "sslContext");
        this.connector = connector;
        this.host = host;
        this.authorization = authorization;
        this.deadlineChecker = deadlineChecker;
        this.byteBudget = byteBudget;
        this.sslContext = sslContext;
    }

    /**
     * Returns the current stream or fails with IOException when none is open, so a read or write
     * after close fails as an I/O error rather than a null dereference.
     */
    @NotNull
    public DuplexStream requireConnection() throws IOException {
        StreamConnection connection = this.connection;
        if (connection == null) {
            throw new IOException("quality connection closed");
        }
        return connection;
    }

    /**
     * Sends one request and returns a Pair of the status and headers and the parsed JSON reply.
     * The body, if any, is sent as UTF-8 JSON, and a blank reply is parsed as an empty object.
     */
    @NotNull
    public Pair requestJson(
            @NotNull String method,
            @NotNull String path,
            @Nullable JSONObject body) throws IOException {
        Intrinsics.checkNotNullParameter(path, "path");
        try {
            String json = body != null ? body.toString() : null;
            @Nullable byte[] payload = json != null ? json.getBytes(Charsets.UTF_8) : null;
            String contentType = payload != null ? "application/json" : null;
            // Content-Length is the payload size when there is a body, 0 for a POST without one,
            // and left out otherwise; so a bodiless POST sends Content-Length: 0 and a GET sends
            // none.
            Long contentLength =
                    payload != null ? Long.valueOf((long) payload.length) : method.equals("POST") ? 0L : null;
            writeRequestHead(method, path, contentType, contentLength);
            if (payload != null) {
                // Only the payload is charged here; the head was charged inside writeRequestHead.
                byteBudget.invoke((long) payload.length);
                ((StreamConnection) requireConnection()).connection.getOutputStream().write(payload);
            }
            ((StreamConnection) requireConnection()).connection.getOutputStream().flush();
            // Headers have to be read before the body, because readBody picks its framing from
            // them.
            CacheState upstream = readResponseHeaders();

            String raw = readBody(upstream);
            Object parsed;

            try {
                if (StringsKt.isBlank(raw)) {
                    raw = "{}";
                }

                parsed = new JSONObject(raw);
            } catch (Throwable t) {
                // A parse failure becomes a failure value, which the check below reports as a
                // non-JSON response.
                parsed = MessagingHelpers.toFailure(t);
            }

            if (Result.exceptionOrNull(parsed) != null) {
                throw new LengthExceededException("non-JSON response");
            }

            @NotNull JSONObject document = (JSONObject) parsed;

            return new Pair(upstream, document);
        } catch (IOException exception) {
            // A failed exchange leaves the connection unusable for another one.
            connected = false;
            throw exception;
        }
    }

    /**
     * Clears connected first so no later request reuses the stream, then closes the stream while
     * swallowing any close error, and drops the reference. A second call finds no stream and only
     * resets the flag.
     */
    @Override
    public void close() {
        connected = false;

        StreamConnection current = connection;

        if (current != null) {
            try {
                current.close();
            } catch (Throwable t) {
                MessagingHelpers.toFailure(t);
            }
        }

        connection = null;
    }

    /**
     * Reads one CRLF-terminated line byte by byte, calling deadlineChecker before each byte, and
     * returns it without the CR. It decodes as ISO-8859-1, so each byte maps to one char. The CR
     * counts toward maximumBytes but the LF does not: with maximumBytes 4, abc plus CR LF passes,
     * while abcd plus CR LF fails on its fifth byte, the CR.
     */
    @NotNull
    public String readLine(@NotNull InputStream input, int maximumBytes) throws IOException {
        @NotNull ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        while (true) {
            deadlineChecker.invoke();

            int value = input.read();

            if (value < 0) {
                throw new EOFException("connection closed in a header");
            }

            if (value == '\n') {
                byte[] bytes = buffer.toByteArray();

                Intrinsics.checkNotNull(bytes);

                // An LF that has no CR just before it is rejected, and so is a line made of a bare
                // LF.
                if (bytes.length == 0 || bytes[bytes.length - 1] != '\r') {
                    throw new LengthExceededException("bare line feed");
                }

                return new String(bytes, 0, bytes.length - 1, Charsets.ISO_8859_1);
            }

            buffer.write(value);

            if (buffer.size() > maximumBytes) {
                throw new LengthExceededException("oversized line");
            }
        }
    }

    /**
     * Reads the status line and the header block up to the blank line. The status line may be at
     * most 512 bytes and each header line at most 4,096. There may be at most 32 header lines, and
     * together with the status line they may total at most 8,192 characters. Returns the status
     * code and a map from lowercased header names to trimmed values, kept in arrival order.
     */
    @NotNull
    public CacheState readResponseHeaders() throws IOException {
        InputStream input = ((StreamConnection) requireConnection()).meteredInput;
        @NotNull String status = readLine(input, 512);

        if (!statusLinePattern.matches(status)) {
            throw new LengthExceededException("invalid status line");
        }

        // The regex guarantees a three-digit code at chars 9 to 11, so HTTP/1.1 204 No Content
        // yields 204.
        int capacity = Integer.parseInt(status.substring(9, 12));
        @NotNull LinkedHashMap<String, String> entries = new LinkedHashMap<>();
        int headerCount = 0;
        int headerBytes = status.length();

        while (true) {
            @NotNull String line = readLine(input, 4096);

            if (line.length() == 0) {
                break;
            }

            // The counts grow before they are checked, so a 33rd header line fails however short
            // it is.
            headerBytes += line.length();
            headerCount += 1;

            if (headerCount > 32 || headerBytes > 8_192) {
                throw new LengthExceededException("oversized headers");
            }

            int separator = line.indexOf(':', 0);

            // A line with no colon (-1) or with the colon first (an empty name) is rejected.
            if (separator <= 0) {
                throw new LengthExceededException("invalid header");
            }

            @NotNull String name =
                    StringsKt.trim(line.substring(0, separator)).toString()
                            .toLowerCase(Locale.ROOT);
            @NotNull String value = StringsKt.trim(line.substring(separator + 1)).toString();

            // A repeat of a framing or encoding header is refused, because its copies could
            // disagree; a repeat of any other header keeps its first value.
            if (entries.containsKey(name) && restrictedHeaders.contains(name)) {
                throw new LengthExceededException("ambiguous headers");
            }

            entries.putIfAbsent(name, value);
        }

        // A 3xx status is refused only after the whole header block has been read.
        if (300 <= capacity && capacity < 400) {
            throw new LengthExceededException("redirects are refused");
        }

        @Nullable String encoding = entries.get("content-encoding");

        // Only a missing Content-Encoding or identity, in any letter case, is accepted.
        if (encoding != null && !encoding.equalsIgnoreCase("identity")) {
            throw new LengthExceededException("compressed response refused");
        }

        @Nullable String connectionValue = entries.get("connection");

        // `Connection: close` keeps this connection from being reused.
        if (connectionValue != null && connectionValue.equalsIgnoreCase("close")) {
            connected = false;
        }

        return new CacheState(capacity, entries);
    }

    /**
     * Reads a body of at most 8,192 bytes and decodes it as UTF-8. Transfer-Encoding: chunked
     * takes precedence over Content-Length. With neither, only a 204 status is allowed, and it
     * yields an empty string.
     */
    @NotNull
    public String readBody(@NotNull CacheState upstream) throws IOException {
        StreamConnection connection = (StreamConnection) requireConnection();
        @NotNull LinkedHashMap headers = upstream.entries;
        @Nullable String length = (String) headers.get("content-length");
        // A Content-Length that does not parse as a number counts as absent, so such a reply falls
        // through to the chunked or 204 cases.
        @Nullable Long declaredLength = length != null ? StringsKt.toLongOrNull(length) : null;
        @Nullable String transferEncoding = (String) headers.get("transfer-encoding");

        if (transferEncoding != null) {
            transferEncoding = transferEncoding.toLowerCase(Locale.ROOT);
        }

        @NotNull ByteArrayOutputStream body = new ByteArrayOutputStream();
        @NotNull DispatchTask checker = deadlineChecker;
        @NotNull InputStream input = connection.meteredInput;

        if (declaredLength != null && !Intrinsics.areEqual(transferEncoding, "chunked")) {
            // A negative length or one over 8,192 is refused before the buffer is allocated.
            if (declaredLength < 0L || declaredLength > 8_192L) {
                throw new LengthExceededException("oversized JSON body");
            }

            int length1 = (int) declaredLength.longValue();
            byte[] copy = new byte[length1];
            int total = 0;

            while (total < length1) {
                checker.invoke();

                // read may return fewer bytes than asked for, so the loop repeats until the
                // declared length is filled.
                int amount = input.read(copy, total, length1 - total);

                if (amount < 0) {
                    throw new EOFException("truncated JSON body");
                }

                total += amount;
            }

            body.write(copy);
        } else {
            if (!Intrinsics.areEqual(transferEncoding, "chunked")) {
                if (upstream.capacity != 204) {
                    throw new LengthExceededException("unbounded JSON body");
                }

                @NotNull String result = body.toString(Charsets.UTF_8.name());
                Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
                return result;
            }

            while (true) {
                // Chunk extensions after ';' are dropped and the size is parsed as hex, so 1a;x=y
                // gives 26; a size too large for an int does not parse and fails as an invalid
                // chunk.
                @NotNull String sizeLine = StringUtils.substringBefore(readLine(input, 128), ';');
                @Nullable Integer value =
                        StringsKt.toIntOrNull(StringsKt.trim(sizeLine).toString(), 16);

                if (value == null) {
                    throw new LengthExceededException("invalid chunk");
                }

                int chunkLength = value;

                if (chunkLength == 0) {
                    break;
                }

                // The running total is checked before the chunk is read, so a body that would go
                // past 8,192 bytes fails without buffering the extra chunk; a hex size with a
                // minus sign is caught here too.
                if (chunkLength < 0 || (long) body.size() + chunkLength > 8_192L) {
                    throw new LengthExceededException("oversized JSON body");
                }

                byte[] chunk = new byte[chunkLength];
                int total = 0;

                while (total < chunkLength) {
                    checker.invoke();

                    int amount = input.read(chunk, total, chunkLength - total);

                    if (amount < 0) {
                        throw new EOFException("truncated JSON chunk");
                    }

                    total += amount;
                }

                body.write(chunk);

                // The data of each chunk has to be followed by exactly CR LF.
                if (input.read() != '\r' || input.read() != '\n') {
                    throw new LengthExceededException("invalid chunk terminator");
                }
            }

            // Trailer lines are read and discarded up to the blank line, which leaves the stream
            // at the start of the next response.
            while (readLine(input, 1_024).length() > 0) {
            }
        }

        @NotNull String result1 = body.toString(Charsets.UTF_8.name());
        Intrinsics.checkNotNullExpressionValue(result1, "toString(...)");
        return result1;
    }

    /**
     * POSTs a JSON request and passes the body of a 200 reply to sink, refusing more than
     * maxBytes. It returns the parsed headers so the caller can check the status; the body of any
     * other status never reaches sink.
     */
    @NotNull
    public CacheState download(
            @NotNull String path,
            @NotNull JSONObject body,
            long maxBytes,
            @NotNull ChunkUploadStep sink) throws IOException {
        Intrinsics.checkNotNullParameter(path, "path");
        try {
            if (maxBytes < 0L) {
                throw new IllegalArgumentException("Failed requirement.");
            }

            byte[] request = body.toString().getBytes(Charsets.UTF_8);

            writeRequestHead("POST", path, "application/json", Long.valueOf((long) request.length));
            byteBudget.invoke((long) request.length);

            ((StreamConnection) requireConnection()).connection.getOutputStream().write(request);
            ((StreamConnection) requireConnection()).connection.getOutputStream().flush();

            CacheState headers = readResponseHeaders();
            // The body of a non-200 response is still read so the connection stays usable.
            if (headers.capacity != 200) {
                // Through readBody, an error body over 8,192 bytes, or one with no length or
                // chunking, fails instead of being skipped.
                readBody(headers);
                return headers;
            }

            InputStream input = ((StreamConnection) requireConnection()).meteredInput;
            // One 16,384-byte buffer is reused for every read, so sink has to consume or copy the
            // bytes it gets before it returns.
            byte[] buffer = new byte[16384];
            @NotNull DispatchTask checker = deadlineChecker;
            @Nullable String transferEncoding = (String) headers.entries.get("transfer-encoding");
            boolean chunked =
                    transferEncoding != null && transferEncoding.toLowerCase(Locale.ROOT).equals("chunked");
            long total = 0L;

            if (chunked) {
                while (true) {
                    checker.invoke();

                    @NotNull String sizeLine = StringUtils.substringBefore(readLine(input, 128), ';');
                    @Nullable Long chunkSize =
                            StringsKt.toLongOrNull(StringsKt.trim(sizeLine).toString(), 16);

                    // Each chunk is limited to 16,777,216 bytes, and the running total is checked
                    // against maxBytes before any of the chunk's data is read. With maxBytes
                    // 1,000, chunks of 600 and 500 fail at the second size line, and none of the
                    // 500 bytes reaches sink.
                    if (chunkSize == null || chunkSize < 0L || chunkSize > 16_777_216L) {
                        throw new LengthExceededException("invalid chunk size");
                    }

                    total += chunkSize;

                    if (total > maxBytes) {
                        throw new LengthExceededException("download exceeds requested length");
                    }

                    // The zero-size chunk ends the data; its size is added first, which leaves
                    // total unchanged.
                    if (chunkSize == 0L) {
                        break;
                    }

                    long remaining = chunkSize;

                    while (remaining > 0L) {
                        checker.invoke();

                        // Asks for the smaller of one buffer and what is left of the chunk.
                        int want = (int) Math.min((long) buffer.length, remaining);
                        int amount = input.read(buffer, 0, want);

                        if (amount < 0) {
                            throw new EOFException("download ended mid-chunk");
                        }

                        remaining -= amount;
                        sink.invoke(buffer, 0, amount);
                    }

                    if (input.read() != '\r' || input.read() != '\n') {
                        throw new LengthExceededException("invalid chunk terminator");
                    }
                }

                // Trailer lines after the zero-size chunk are skipped.
                while (readLine(input, 1_024).length() > 0) {
                }
            } else {
                @Nullable String contentLength = (String) headers.entries.get("content-length");
                Long length = contentLength != null ? StringsKt.toLongOrNull(contentLength) : null;

                // Without chunking, a Content-Length is required and has to lie between 0 and
                // maxBytes; a value that does not parse counts as missing.
                if (length == null) {
                    throw new LengthExceededException("unbounded body");
                }

                if (length < 0L || length > maxBytes) {
                    throw new LengthExceededException("invalid download length");
                }

                long remaining = length;

                while (remaining > 0L) {
                    checker.invoke();

                    int want = (int) Math.min((long) buffer.length, remaining);
                    int amount = input.read(buffer, 0, want);

                    if (amount < 0) {
                        throw new EOFException("download ended early");
                    }

                    remaining -= amount;
                    sink.invoke(buffer, 0, amount);
                }
            }

            return headers;
        } catch (IOException exception) {
            connected = false;
            throw exception;
        }
    }

    /**
     * Declares a Content-Length of length, lets body write the bytes through an UploadChunkHandler
     * that shares written, then reads the JSON acknowledgement. written is compared with length
     * both before and after the reply is read.
     */
    @NotNull
    public Pair upload(
            @NotNull String path,
            long length,
            @NotNull PacedDownloadWriter body) throws IOException {
        Intrinsics.checkNotNullParameter(path, "path");
        try {
            writeRequestHead("POST", path, "application/octet-stream", Long.valueOf(length));

            @NotNull LongRef written = new LongRef();
            body.invoke(new UploadChunkHandler(this, written, length));

            ((StreamConnection) requireConnection()).connection.getOutputStream().flush();

            if (written.element != length) {
                // An incomplete upload leaves the connection unusable for another exchange.
                connected = false;
            }

            CacheState upstream = readResponseHeaders();
            String raw = readBody(upstream);

            if (written.element != length) {
                connected = false;
            }

            Object parsed;

            try {
                // A blank acknowledgement is parsed as an empty JSON object.
                if (StringsKt.isBlank(raw)) {
                    raw = "{}";
                }

                parsed = new JSONObject(raw);
            } catch (Throwable t) {
                parsed = MessagingHelpers.toFailure(t);
            }

            if (Result.exceptionOrNull(parsed) != null) {
                throw new LengthExceededException("non-JSON ack");
            }

            @NotNull JSONObject document = (JSONObject) parsed;

            return new Pair(upstream, document);
        } catch (IOException exception) {
            connected = false;
            throw exception;
        }
    }

    /**
     * Writes a request head, charging its bytes to the byte budget and opening a new connection
     * first when the previous one is no longer usable.
     */
    public void writeRequestHead(
            @NotNull String method,
            @NotNull String path,
            @Nullable String contentType,
            @Nullable Long contentLength) throws IOException {
        // The path has to start with /quality/v1/runs/ (case-sensitive) and contain no CR, LF or
        // space, which keeps it from splitting the request line or adding header lines;
        // /quality/v1/runs/a b fails.
        boolean startsWith = StringsKt.startsWith(path, "/quality/v1/runs/", false);
        boolean fails = false;

        for (int i = 0; i < path.length(); i++) {
            char value = path.charAt(i);
            if (value == '\r' || value == '\n' || value == ' ') {
                fails = true;
                break;
            }
        }

        if (!(startsWith && !fails)) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        @NotNull StringBuilder builder = new StringBuilder();
        // The head order is fixed: request line, Host, Authorization, Accept-Encoding, User-Agent,
        // then the optional Content-Type and Content-Length, then the blank line that ends the
        // head.
        builder.append(method + " " + path + " HTTP/1.1\r\nHost: ")
                .append(host)
                .append("\r\nAuthorization: ")
                .append(authorization)
                .append(
                        "\r\nAccept-Encoding: identity\r\nUser-Agent: Example-Path-Quality/1\r\n");

        if (contentType != null) {
            builder.append("Content-Type: ").append(contentType).append("\r\n");
        }

        if (contentLength != null) {
            builder.append("Content-Length: ").append(((long) contentLength)).append("\r\n");
        }

        byte[] head = builder.append("\r\n").toString().getBytes(Charsets.ISO_8859_1);
        // The head is charged before any connection is opened, so these bytes count even when the
        // connect then fails.
        byteBudget.invoke((long) head.length);

        @Nullable StreamConnection current = connection;

        // A stream is replaced when it is missing or when connected has been cleared; the old
        // stream is closed and any error from that is ignored.
        if (current == null || !connected) {
            if (current != null) {
                try {
                    current.close();
                } catch (Throwable t2) {
                    MessagingHelpers.toFailure(t2);
                }
            }

            connection = null;
            @NotNull DispatchTask checker = deadlineChecker;
            // The deadline is checked before a new connection is made.
            checker.invoke();

            DuplexStream socket = (DuplexStream) connector.invoke();
            ProbeTlsChannel channel;

            // If the TLS channel cannot be built, the raw socket is closed, any close error is
            // added as suppressed, and the original error is rethrown.
            try {
                channel = new ProbeTlsChannel(socket, host, sslContext, checker);
            } catch (Throwable t) {
                Object throwable;

                try {
                    socket.close();
                    throwable = Unit.INSTANCE;
                } catch (Throwable t2) {
                    throwable = MessagingHelpers.toFailure(t2);
                }

                @Nullable Throwable error = Result.exceptionOrNull(throwable);

                if (error != null) {
                    t.addSuppressed(error);
                }

                throw t;
            }

            current = new StreamConnection(channel, this);
            connection = current;
            // connected is set only after the new stream has been stored in connection.
            connected = true;
        }

        current.connection.getOutputStream().write(head);
    }

    /**
     * Matched against the whole status line: exactly HTTP/1.1, a space and a code from 100 to 599,
     * then optionally a space and reason text.
     */
    @NotNull
    public static final Regex statusLinePattern =
            new Regex("HTTP/1\\.1 [1-5][0-9]{2}( .*)?");

    /**
     * Headers that may appear only once in a response; a second copy makes readResponseHeaders
     * fail.
     */
    @NotNull
    public static final Set<String> restrictedHeaders =
            SetsKt.setOf(new String[]{"content-length", "transfer-encoding", "content-type",
                    "content-encoding"});
}
