/*
 * Event value with the same fields as ClientNonceRequest: a generation number plus a non-null
 * client id and nonce.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

public final class ClientNonceSession implements DeviceLinkEvent {
    public final long generation;
    public final String clientId;
    public final String nonce;

    public ClientNonceSession(long generation, String clientId, String nonce) {
        Intrinsics.checkNotNullParameter(clientId, "clientId");
        Intrinsics.checkNotNullParameter(nonce, "nonce");
        this.generation = generation;
        this.clientId = clientId;
        this.nonce = nonce;
    }
}
