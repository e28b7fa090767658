/*
 * Maps SSLEngine status and handshake-status constants to fixed small codes that ProbeTlsChannel
 * branches on. Lookups are indexed by ordinal, so the codes do not depend on the order of the
 * enum.
 */
package app.billing;

import javax.net.ssl.SSLEngineResult;

public abstract class SslResultMaps {
    public static final int[] $SwitchMap$javax$net$ssl$SSLEngineResult$Status;
    public static final int[] $SwitchMap$javax$net$ssl$SSLEngineResult$HandshakeStatus;

    static {
        // Constants left without an entry stay 0, which every branch in ProbeTlsChannel treats as
        // an error.
        int[] statusMap = new int[SSLEngineResult.Status.values().length];
        // Each assignment is guarded, so a constant that is absent at run time leaves its slot at
        // 0 instead of failing class initialization.
        try {
            statusMap[SSLEngineResult.Status.OK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            statusMap[SSLEngineResult.Status.CLOSED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            statusMap[SSLEngineResult.Status.BUFFER_OVERFLOW.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            statusMap[SSLEngineResult.Status.BUFFER_UNDERFLOW.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$javax$net$ssl$SSLEngineResult$Status = statusMap;
        int[] handshakeMap = new int[SSLEngineResult.HandshakeStatus.values().length];
        try {
            handshakeMap[SSLEngineResult.HandshakeStatus.NEED_TASK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            handshakeMap[SSLEngineResult.HandshakeStatus.NEED_WRAP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            handshakeMap[SSLEngineResult.HandshakeStatus.NEED_UNWRAP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            handshakeMap[SSLEngineResult.HandshakeStatus.FINISHED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            handshakeMap[SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$javax$net$ssl$SSLEngineResult$HandshakeStatus = handshakeMap;
    }
}
