/*
 * Event value pairing a generation number with a client id and a nonce, both required non-null.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

public final class ClientNonceRequest implements DeviceLinkEvent {
    public final long generation;
    public final String clientId;
    public final String nonce;

    public ClientNonceRequest(long generation, String clientId, String nonce) {
        Intrinsics.checkNotNullParameter(clientId, "clientId");
        Intrinsics.checkNotNullParameter(nonce, "nonce");
        this.generation = generation;
        this.clientId = clientId;
        this.nonce = nonce;
    }
}
