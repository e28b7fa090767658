/*
 * Holds the fields of one probe packet as PacketCodec.decode builds it before validating. sequence
 * and echoTimestampUs carry unsigned 32-bit values widened to long. cookie and payload are the
 * 16-byte and 160-byte arrays that decode allocated.
 */
package app.soldafen;

import java.util.UUID;

public final class ProbePacket {
    public final PacketType type;
    public final UUID sessionId;
    public final long sequence;
    public final long timestampUs;
    public final long echoTimestampUs;
    public final int flags;
    public final byte[] cookie;
    public final byte[] payload;

    public ProbePacket(PacketType type, UUID sessionId, long sequence, long timestampUs, long echoTimestampUs, int flags, byte[] cookie, byte[] payload) {
        super();
        this.type = type;
        this.sessionId = sessionId;
        this.sequence = sequence;
        this.timestampUs = timestampUs;
        this.echoTimestampUs = echoTimestampUs;
        this.flags = flags;
        this.cookie = cookie;
        this.payload = payload;
    }
}
