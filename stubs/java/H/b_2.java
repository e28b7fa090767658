// Stand-in for an R8 lambda of credentials-play-services-auth (not on the class path): the report
// that the selector UI could not be started.
package H;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.GetCredentialUnknownException;

public final class b_2 implements Runnable {
    private final CredentialManagerCallback callback;

    public b_2(CredentialManagerCallback callback, int kind) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onError(new GetCredentialUnknownException(
                "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."));
    }
}
