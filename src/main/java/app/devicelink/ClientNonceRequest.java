package app.devicelink;

import I2.i_2;

/**
 * Event carrying a nonce for one client, tagged with a generation stored as given.
 */
public final class ClientNonceRequest implements DeviceLinkEvent {
    public final long generation;
    public final String clientId;
    public final String nonce;

    public ClientNonceRequest(long generation, String clientId, String nonce) {
        i_2.e(clientId, "clientId");
        i_2.e(nonce, "nonce");
        this.generation = generation;
        this.clientId = clientId;
        this.nonce = nonce;
    }
}
