package app.soldafen;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The five packet types of the path-quality exchange, in the order PacketCodec.validate matches by
 * ordinal: the client's HELLO and PROBE each get a reply, and STOP ends the run. code is the
 * type byte on the wire.
 */
public enum PacketType {
    HELLO(1),
    HELLO_REPLY(2),
    PROBE(3),
    PROBE_REPLY(4),
    STOP(5);

    public static final List<PacketType> ENTRIES = Collections.unmodifiableList(Arrays.asList(values()));

    public final int code;

    PacketType(int code) {
        this.code = code;
    }
}
