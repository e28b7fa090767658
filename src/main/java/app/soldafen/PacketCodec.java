/*
 * Checks and parses fixed 256-byte probe packets that carry an HMAC-SHA256 tag under a 32-byte
 * secret. decode returns null for any rejection: wrong size, magic, version or type, nonzero
 * reserved bytes, a tag mismatch, or a packet that fails validate. computeMac supplies the
 * expected tag. It prefixes the covered bytes with REQUEST_DOMAIN for HELLO, PROBE and STOP and
 * with RESPONSE_DOMAIN for every other type. validate enforces per-type field rules and signals
 * failure by throwing.
 */
package app.soldafen;

import app.closeables.IllegalEnumException;
import kotlin.collections.ArraysKt;
import app.log.MessagingHelpers;
import kotlin.Result.Failure;
import kotlin.text.Charsets;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PacketCodec {
    public static final PacketCodec INSTANCE;
    public static final byte[] MAGIC;
    public static final byte[] REQUEST_DOMAIN;
    public static final byte[] RESPONSE_DOMAIN;
    public static final byte[] ZERO_COOKIE;

    static {
        Charset charset = Charsets.UTF_8;
        byte[] magicBytes = "8TQ1".getBytes(charset);
        MAGIC = magicBytes;
        byte[] requestBytes = "8tunnel-quality-v1-request:".getBytes(charset);
        REQUEST_DOMAIN = requestBytes;
        byte[] responseBytes = "8tunnel-quality-v1-response:".getBytes(charset);
        RESPONSE_DOMAIN = responseBytes;
        INSTANCE = new PacketCodec();
        ZERO_COOKIE = new byte[0x10];
    }

    /**
     * The tag covers bytes 0..223, everything except the 32-byte tag slot at 224..255, so bytes
     * must hold at least 224 entries.
     */
    public static byte[] computeMac(PacketCodec codec, byte[] secret, PacketType type, byte[] bytes) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        mac.update((type == PacketType.HELLO || type == PacketType.PROBE || type == PacketType.STOP ? PacketCodec.REQUEST_DOMAIN : PacketCodec.RESPONSE_DOMAIN));
        mac.update(bytes, 0, 224);
        byte[] macBytes = mac.doFinal();
        return macBytes;
    }

    /**
     * Big-endian layout: 0-3 magic, 4 version, 5 type code, 6-7 zero, 8-23 session UUID, 24-27
     * unsigned sequence, 28 must be 1, 29-31 zero, 32-39 timestampUs, 40-43 unsigned echo
     * timestamp, 44-47 flags, 48-63 cookie, 64-223 payload, 224-255 tag. acceptedTypes limits
     * which decoded types are returned.
     */
    public final ProbePacket decode(byte[] bytes, int length, byte[] secret, Set acceptedTypes) throws InvalidKeyException, NoSuchAlgorithmException {
        PacketType packetType;
        if(length != 0x100 || bytes.length < 0x100 || secret.length != 0x20) {
            return null;
        }
        // Each pass of this loop first compares one magic byte; the parsing body runs only on the
        // pass after all four magic bytes have matched.
        for(int position = 0; true; ++position) {
            if(position >= PacketCodec.MAGIC.length) {
                if(bytes[4] != 1) {
                    return null;
                }
                int code = bytes[5] & 0xFF;
                Iterator iterator = PacketType.ENTRIES.iterator();
                while(true) {
                    if(!iterator.hasNext()) {
                        packetType = null;
                        break;
                    }
                    Object candidate = iterator.next();
                    if(((PacketType)candidate).code == code) {
                        packetType = (PacketType)candidate;
                        break;
                    }
                }
                if(packetType == null || !acceptedTypes.contains(packetType) || bytes[6] != 0 || bytes[7] != 0 || bytes[30] != 0 || bytes[31] != 0 || (bytes[28] & 0xFF) != 1 || bytes[29] != 0) {
                    return null;
                }
                // The tag is checked before any field is parsed, so a packet with a wrong tag
                // never reaches validate.
                if(!MessageDigest.isEqual(PacketCodec.computeMac(this, secret, packetType, bytes), ArraysKt.copyOfRange(bytes, 224, 256))) {
                    return null;
                }
                ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, 0xE0);
                ((Buffer)buffer).position(8);
                UUID sessionId = new UUID(buffer.getLong(), buffer.getLong());
                // Masking keeps the 32-bit value unsigned: wire bytes FF FF FF FF give 4294967295,
                // not -1.
                long sequence = ((long)buffer.getInt()) & 0xFFFFFFFFL;
                ((Buffer)buffer).position(0x20);
                long timestampUs = buffer.getLong();
                long echoTimestampUs = ((long)buffer.getInt()) & 0xFFFFFFFFL;
                int flags = buffer.getInt();
                byte[] cookie = new byte[16];
                buffer.get(cookie);
                byte[] payload = new byte[160];
                buffer.get(payload);
                ProbePacket packet = new ProbePacket(packetType, sessionId, sequence, timestampUs, echoTimestampUs, flags, cookie, payload);
                Object result = packet;
                // validate throws on any rule break; the throwable becomes a Failure and the
                // packet is reported as null, like every other rejection.
                try {
                    PacketCodec.validate(packet);
                }
                catch(Throwable throwable) {
                    result = MessagingHelpers.toFailure(throwable);
                }
                ProbePacket probePacket = (ProbePacket)(result instanceof Failure ? null : result);
                return probePacket;
            }
            if(bytes[position] != PacketCodec.MAGIC[position]) {
                return null;
            }
        }
    }

    public static void validate(ProbePacket probePacket) {
        byte[] cookie = probePacket.cookie;
        if(cookie.length != 16) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        PacketType type = probePacket.type;
        long sequence = probePacket.sequence;
        boolean sequenceValid;
        // Allowed sequence range depends on the packet type.
        switch(type.ordinal()) {
            case 0:
            case 1: {
                sequenceValid = 4294901760L <= sequence && sequence < 4294901763L;
                break;
            }
            case 2:
            case 3: {
                sequenceValid = 0L <= sequence && sequence < 350L;
                break;
            }
            case 4: {
                sequenceValid = sequence == 0xFFFFFFFFL;
                break;
            }
            default: {
                throw new IllegalEnumException();
            }
        }
        if(!sequenceValid || probePacket.timestampUs < 0L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        long echoTimestampUs = probePacket.echoTimestampUs;
        if(echoTimestampUs < 0L || echoTimestampUs >= 0x100000000L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        boolean request = type == PacketType.HELLO || type == PacketType.PROBE || type == PacketType.STOP;
        int flags = probePacket.flags;
        // Requests must carry zero flags and a zero echo timestamp. Responses may set only the two
        // low flag bits, since -4 masks everything else, so flags 3 passes and flags 4 fails.
        if(request) {
            if(flags != 0 || echoTimestampUs != 0L) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
        else if((flags & -4) != 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if(type == PacketType.HELLO && !Arrays.equals(cookie, PacketCodec.ZERO_COOKIE)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }
}
