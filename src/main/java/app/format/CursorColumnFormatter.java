package app.format;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Byte helpers of the path-quality code: the VLESS request header sent on the core's local socket
 * (as ProbeChannel.connect writes it, with the address typed as IPv4, domain or IPv6), lowercase
 * hex and unpadded base64url.
 */
public final class CursorColumnFormatter {
    private static final Pattern IPV4 = Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}$");

    private CursorColumnFormatter() {
    }

    /** Version 0, client id, no addons, command (1 TCP, 2 UDP), port, address type and address. */
    public static byte[] buildRequestHeader(UUID clientId, int command, String address, int port) throws IOException {
        if (port < 1 || port > 65535) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        output.writeByte(0);
        output.writeLong(clientId.getMostSignificantBits());
        output.writeLong(clientId.getLeastSignificantBits());
        output.writeByte(0);
        output.writeByte(command);
        output.writeShort(port);
        if (IPV4.matcher(address).matches() || address.indexOf(':') >= 0) {
            // A literal address: InetAddress parses it without a lookup.
            byte[] raw = InetAddress.getByName(address).getAddress();
            output.writeByte(raw.length == 4 ? 1 : 3);
            output.write(raw);
        } else {
            byte[] host = address.getBytes(StandardCharsets.UTF_8);
            if (host.length < 1 || host.length > 253) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            output.writeByte(2);
            output.writeByte(host.length);
            output.write(host);
        }
        output.flush();
        return bytes.toByteArray();
    }

    public static byte[] encodeConnectHeader(UUID clientId, int command, String address, int port) throws IOException {
        return buildRequestHeader(clientId, command, address, port);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            builder.append(Character.forDigit((value >> 4) & 0xF, 16)).append(Character.forDigit(value & 0xF, 16));
        }
        return builder.toString();
    }

    public static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
