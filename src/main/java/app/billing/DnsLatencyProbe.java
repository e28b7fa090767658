/*
 * Times a DNS lookup over TCP to a given host on port 53 and checks the reply. measureDnsLatency
 * opens the connection through a ServiceProbe and sends a length-prefixed query that buildDnsQuery
 * builds with a random id, then reads the answer. verifyProbeResponse always runs on the reply,
 * validateDnsResponse only when asked, and any mismatch throws IllegalStateException.
 * readUnsignedShort is the big-endian reader both checks share.
 */
package app.billing;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import kotlin.random.Random;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.io.CloseableKt;

public abstract class DnsLatencyProbe {
    public static final List dnsServers = ArraysKt.asList(new String[]{"1.1.1.1", "8.8.8.8", "9.9.9.9"});

    /**
     * Reads two bytes as a big-endian unsigned value, e.g. bytes 0x01 0x02 give 258; offset + 1
     * must lie inside data.
     */
    public static final int readUnsignedShort(int offset, byte[] data) {
        return ((data[offset] & 255) << 8) | (data[offset + 1] & 255);
    }

    /**
     * The measured time covers opening the connection, the exchange and the close, in whole
     * milliseconds.
     */
    public static long measureDnsLatency(ServiceProbe serviceProbe, String host, boolean validateAnswer) throws IOException {
        long nanoTime = System.nanoTime();
        PooledConnection connection = serviceProbe.open(53, host);
        try {
            Random random = Random.Default;
            // The id spans 0 to 65535 to fill the 16-bit header field, and the reply must echo it.
            int nextInt = Random.Default.nextInt(65536);
            byte[] dnsQuery = buildDnsQuery(nextInt);
            DataOutputStream dataOutputStream = new DataOutputStream(connection.outputStream);
            // DNS over TCP prefixes each message with its two-byte length, in both directions.
            dataOutputStream.writeShort(dnsQuery.length);
            dataOutputStream.write(dnsQuery);
            dataOutputStream.flush();
            DataInputStream dataInputStream = new DataInputStream(connection.inputStream);
            int unsignedShort = dataInputStream.readUnsignedShort();
            // Replies shorter than the 12-byte header or longer than 4096 bytes are refused before
            // any buffer is allocated.
            if (12 > unsignedShort || unsignedShort >= 4097) {
                throw new IllegalStateException("Gateway egress DNS response length is invalid");
            }
            byte[] response = new byte[unsignedShort];
            dataInputStream.readFully(response);
            verifyProbeResponse(nextInt, response);
            if (validateAnswer) {
                validateDnsResponse(response, dnsQuery);
            }
            serviceProbe.throwIfCancelled();
        } catch (Throwable th) {
            // On any failure the connection is closed by closeFinally with the error attached, and
            // the error is rethrown; the success path closes it below.
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(connection, th);
            }
        }
        connection.close();
        long jNanoTime = (System.nanoTime() - nanoTime) / 1000000;
        // A sub-millisecond exchange rounds down to 0 and is reported as 1.
        if (jNanoTime >= 1) {
            return jNanoTime;
        }
        return 1L;
    }

    /**
     * Builds a 29-byte query for example.com, type A, class IN: 12 header bytes (id, flags, one
     * question, three zero counts), then labels of 1+7 and 1+3 bytes, a zero terminator and four
     * bytes of type and class.
     */
    public static byte[] buildDnsQuery(int i) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeShort(i);
            dataOutputStream.writeShort(256);
            dataOutputStream.writeShort(1);
            int i2 = 0;
            for (int i3 = 3; i2 < i3; i3 = 3) {
                dataOutputStream.writeShort(0);
                i2++;
            }
            Iterator<String> it = ArraysKt.asList(new String[]{"example", "com"}).iterator();
            while (it.hasNext()) {
                String next = it.next();
                dataOutputStream.writeByte(next.length());
                Charset charset = Charsets.US_ASCII;
                byte[] bytes = next.getBytes(charset);
                dataOutputStream.write(bytes);
            }
            dataOutputStream.writeByte(0);
            dataOutputStream.writeShort(1);
            dataOutputStream.writeShort(1);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(dataOutputStream, th);
            }
        }
        dataOutputStream.close();
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return byteArray;
    }

    /**
     * Runs on every reply: it repeats the length bounds, then needs the echoed id and the top flag
     * bit (QR, 32768) marking a response.
     */
    public static void verifyProbeResponse(int i, byte[] response) {
        if (12 > response.length || response.length >= 4097) {
            throw new IllegalStateException("Gateway egress DNS response length is invalid");
        }
        if (readUnsignedShort(0, response) != i || (readUnsignedShort(2, response) & 32768) == 0) {
            throw new IllegalStateException("Gateway egress DNS response did not match the private probe request");
        }
    }

    public static void validateDnsResponse(byte[] response, byte[] query) {
        // A reply needs the query plus 12 more bytes, e.g. 29 + 12 = 41, room for one record with
        // a 2-byte compressed name and its 10 fixed bytes.
        if (response.length < query.length + 12) {
            throw new IllegalStateException("gateway_dns_invalid_response");
        }
        int responseId = readUnsignedShort(0, response);
        // Masking with -1521 keeps the response bit, opcode, truncation bit and response code, so
        // the flags must show an untruncated response with code 0. The reply must hold at least
        // one answer, and its question bytes must equal the query's.
        if (responseId != (((query[0] & 255) << 8) | (query[1] & 255)) || (readUnsignedShort(2, response) & -1521) != 32768 || readUnsignedShort(4, response) != 1 || readUnsignedShort(6, response) <= 0 || !Arrays.equals(ArraysKt.copyOfRange(response, 12, query.length), ArraysKt.copyOfRange(query, 12, query.length))) {
            throw new IllegalStateException("gateway_dns_invalid_response");
        }
        // Capping the sum of the answer, authority and additional counts at 256 bounds the record
        // walk below.
        int recordCount = readUnsignedShort(6, response) + readUnsignedShort(8, response) + readUnsignedShort(10, response);
        if (recordCount > 256) {
            throw new IllegalStateException("gateway_dns_invalid_response");
        }
        // Records start right after the question, which has the query's length because those bytes
        // matched.
        int length = query.length + 0;
        int found = 0;
        int recordIndex = 0;
        records:
        while (recordIndex < recordCount) {
            // Each name walk records visited offsets and stops after 128 steps, so a pointer loop
            // or overlong name throws instead of spinning.
            Set visited = new LinkedHashSet();
            Integer resumeOffset = null;
            for (int step = 0; step < 128; step++) {
                if (length >= response.length || !visited.add(Integer.valueOf(length))) {
                    throw new IllegalStateException("gateway_dns_invalid_response");
                }
                int labelByte = response[length] & 255;
                if ((labelByte & 192) == 192) {
                    // Compression pointer: the record continues after the first pointer met
                    int pointerLow = length + 1;
                    if (pointerLow >= response.length) {
                        throw new IllegalStateException("gateway_dns_invalid_response");
                    }
                    if (resumeOffset == null) {
                        length += 2;
                        resumeOffset = Integer.valueOf(length);
                    }
                    // The low 6 bits of the first byte and the whole next byte form the 14-bit
                    // target offset, e.g. 0xC0 0x0C points to offset 12.
                    length = ((labelByte & 63) << 8) | (response[pointerLow] & 255);
                } else {
                    // Values 64 to 191 are neither a label length nor a pointer and are refused.
                    if (labelByte > 63) {
                        throw new IllegalStateException("gateway_dns_invalid_response");
                    }
                    length++;
                    int labelEnd = length + labelByte;
                    if (labelEnd > response.length) {
                        throw new IllegalStateException("gateway_dns_invalid_response");
                    }
                    if (labelByte != 0) {
                        length = labelEnd;
                        continue;
                    }
                    // The zero byte ends the name; if a pointer was followed, reading resumes at
                    // the saved offset instead.
                    if (resumeOffset != null) {
                        length = resumeOffset.intValue();
                    }
                    // Type, class, TTL and data length take 10 fixed bytes, with the data length
                    // at offset 8 of them.
                    int dataStart = length + 10;
                    if (dataStart > response.length) {
                        throw new IllegalStateException("gateway_dns_invalid_response");
                    }
                    int dataLength = readUnsignedShort(length + 8, response);
                    int recordEnd = dataStart + dataLength;
                    if (recordEnd > response.length) {
                        throw new IllegalStateException("gateway_dns_invalid_response");
                    }
                    // An answer of type A, class IN with a 4-byte address
                    if (recordIndex < readUnsignedShort(6, response) && readUnsignedShort(length, response) == 1 && readUnsignedShort(length + 2, response) == 1 && dataLength == 4) {
                        found = 1;
                    }
                    recordIndex++;
                    length = recordEnd;
                    continue records;
                }
            }
            throw new IllegalStateException("gateway_dns_invalid_response");
        }
        // Fails when no answer held an address or when bytes remain after the last record.
        if (found == 0 || length != response.length) {
            throw new IllegalStateException("gateway_dns_invalid_response");
        }
    }
}
