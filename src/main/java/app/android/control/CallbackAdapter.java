package app.android.control;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import app.devicelink.ActivityRunnable2;
import app.devicelink.ConnectState;
import app.devicelink.TextResult;
import app.welralio.ui.GoogleCredentialCallback;

import kotlin.jvm.functions.Function1;

/**
 * Hands the Google credential prompt's answer to a sign-in result callback: the ID token as a
 * TextResult, a cancelled prompt as ConnectState, anything else as the failure ActivityRunnable2.
 * kind is the caller's tag.
 */
public final class CallbackAdapter implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    public final Function1 callback;
    public final int kind;

    public CallbackAdapter(Function1 callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onResult(GetCredentialResponse response) {
        Credential credential = response.getCredential();
        String idToken = credential instanceof CustomCredential && GoogleCredentialCallback.GOOGLE_ID_TOKEN_TYPE.equals(credential.getType())
                ? credential.getData().getString(GoogleCredentialCallback.KEY_ID_TOKEN) : null;
        callback.invoke(idToken == null || idToken.isEmpty() ? ActivityRunnable2.INSTANCE : new TextResult(idToken));
    }

    @Override
    public void onError(GetCredentialException error) {
        callback.invoke(error instanceof GetCredentialCancellationException ? ConnectState.INSTANCE : ActivityRunnable2.INSTANCE);
    }
}
