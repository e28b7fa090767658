package app.welralio.ui;

import android.app.Activity;
import android.os.CancellationSignal;

import app.android.control.CallbackAdapter;

/** The Google ID-token prompt under the name the device-link re-authentication calls it by. */
public final class GoogleCredentialRequests {
    private GoogleCredentialRequests() {
    }

    public static CancellationSignal request(Activity activity, String clientId, String nonce, CallbackAdapter callback) {
        return ResponseParsers.requestCredential(activity, clientId, nonce, callback);
    }
}
