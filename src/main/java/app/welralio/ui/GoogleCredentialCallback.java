package app.welralio.ui;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;
import app.welralio.android.WelraLioMainActivity;

/**
 * Receives the answer of the Google credential prompt for one sign-in attempt: the Google ID token
 * goes to the server's Google sign-in (ConnectionTask kind 2) on the activity's executor; an error
 * is reported on the main thread (GoogleAccountTask kind 1).
 */
public final class GoogleCredentialCallback implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    /** The credential type and the ID-token key of a Google ID-token credential. */
    public static final String GOOGLE_ID_TOKEN_TYPE = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    public static final String KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    public final WelraLioMainActivity activity;
    public final long requestId;
    public final long generation;
    public final GoogleLoginAttempt attempt;

    public GoogleCredentialCallback(WelraLioMainActivity activity, long requestId, long generation, GoogleLoginAttempt attempt) {
        this.activity = activity;
        this.requestId = requestId;
        this.generation = generation;
        this.attempt = attempt;
    }

    @Override
    public void onResult(GetCredentialResponse response) {
        Credential credential = response.getCredential();
        String idToken = credential instanceof CustomCredential && GOOGLE_ID_TOKEN_TYPE.equals(credential.getType())
                ? credential.getData().getString(KEY_ID_TOKEN) : null;
        if (idToken == null || idToken.isEmpty()) {
            onError(new NoCredentialException("No Google ID token"));
            return;
        }
        ConnectionTask signIn = new ConnectionTask(activity, attempt, idToken, LocalizedStrings.language, requestId, generation);
        activity.executor.execute(signIn::invoke);
    }

    @Override
    public void onError(GetCredentialException error) {
        activity.postOnMain(new GoogleAccountTask(activity, requestId, generation, error, 1));
    }
}
