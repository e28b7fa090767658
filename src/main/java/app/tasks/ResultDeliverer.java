/*
 * Runnable that delivers a stored GetCredentialException to a CredentialManagerCallback when run.
 * The mode decides whether a missing exception is replaced before delivery.
 */
package app.tasks;

import androidx.credentials.CredentialManagerCallback;

import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialUnknownException;

public final class ResultDeliverer implements Runnable {
    public final int mode;
    public final CredentialManagerCallback callback;
    public final GetCredentialException result;

    public ResultDeliverer(CredentialManagerCallback callback, GetCredentialException result, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    // Mode 0 substitutes an error when no result was produced
                    GetCredentialException failureResult = result;
                    if (failureResult == null) {
                        // Example: in mode 0 a null result reaches the callback as an
                        // unknown-credential exception with this message.
                        failureResult = new GetCredentialUnknownException("No provider data returned");
                    }
                    callback.onResult(failureResult);
                    return;
                }
            // Any mode other than 0 forwards result exactly as stored, so the callback may receive
            // null here.
            default:
                callback.onResult(result);
                return;
        }
    }
}
