// Stand-in for an R8 lambda of credentials-play-services-auth (not on the class path): kind 7
// reports a finished clear of the credential state to its callback (onResult with no value), as
// the stand-in provider's onClearCredential does.
package app.playservices;

import androidx.credentials.CredentialManagerCallback;

public final class PlayServicesTask implements Runnable {
    private final CredentialManagerCallback callback;
    private final int kind;

    public PlayServicesTask(CredentialManagerCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 7) {
            throw new IllegalStateException("Unknown credential callback kind " + kind);
        }
        callback.onResult(null);
    }
}
