package app.tasks;

import app.credentials.CredentialCallback;

import app.errors.CodedException;
import app.errors.CredentialError;

/**
 * Runnable that hands the stored result to the callback on each run; mode decides whether a null
 * result is replaced first.
 */
public final class ResultDeliverer implements Runnable {
    public final int mode;
    public final CredentialCallback callback;
    public final CodedException result;

    public ResultDeliverer(CredentialCallback callback, CodedException result, int mode) {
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
                    CodedException failureResult = result;
                    if (failureResult == null) {
                        failureResult = new CredentialError("No provider data returned", 3);
                    }
                    callback.onResult(failureResult);
                    return;
                }
            // Any mode other than 0 passes the result on unchanged, null included.
            default:
                callback.onResult(result);
                return;
        }
    }
}
