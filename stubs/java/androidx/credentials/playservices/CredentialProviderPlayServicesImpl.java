// Stand-in for credentials-play-services-auth's CredentialProviderPlayServicesImpl (not on the class
// path: it needs play-services-auth): the companion and the two R8 lambda bodies the code calls, and
// the provider androidx.credentials finds through the manifest. Its "Sign in with Google" answers
// every Google ID-token request at once with the test identity below: an ID token signed (HS256)
// with the test identity provider's key, which the local replacement server checks
// (stubs/server/java/backend/AccountHandlers.java), for the request's client id and nonce.
package androidx.credentials.playservices;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.ClearCredentialUnknownException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import kotlin.jvm.internal.Ref;
import org.json.JSONException;
import org.json.JSONObject;

public final class CredentialProviderPlayServicesImpl implements CredentialProvider {

    public static final Companion Companion = new Companion();

    /** Google ID-token credentials and their bundle keys (googleid library). */
    public static final String GOOGLE_ID_TOKEN_TYPE = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    public static final String KEY_SERVER_CLIENT_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID";
    public static final String KEY_NONCE = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_NONCE";
    public static final String KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID";
    public static final String KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    /** The test identity provider's key (the same bytes as the replacement server's). */
    private static final byte[] TEST_IDENTITY_KEY = "welralio-test-identity-provider!".getBytes(StandardCharsets.US_ASCII);
    /** The Google account this stand-in signs in with. */
    public static final String TEST_SUBJECT = "google-test-user-1";
    public static final String TEST_EMAIL = "google.tester@example.test";

    public CredentialProviderPlayServicesImpl(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        for (CredentialOption option : request.getCredentialOptions()) {
            if (GOOGLE_ID_TOKEN_TYPE.equals(option.getType())) {
                Bundle requested = option.getRequestData();
                Bundle data = new Bundle();
                data.putString(KEY_ID, TEST_EMAIL);
                data.putString(KEY_ID_TOKEN, idToken(requested.getString(KEY_SERVER_CLIENT_ID), requested.getString(KEY_NONCE)));
                executor.execute(() -> callback.onResult(new GetCredentialResponse(new CustomCredential(GOOGLE_ID_TOKEN_TYPE, data))));
                return;
            }
        }
        executor.execute(() -> callback.onError(new NoCredentialException("No Google account")));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Not supported")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }

    /** An ID token of the test identity for the client id and nonce, valid for ten minutes. */
    static String idToken(String clientId, String nonce) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com").put("aud", clientId)
                    .put("sub", TEST_SUBJECT).put("email", TEST_EMAIL).put("email_verified", true)
                    .put("name", "Google Tester").put("nonce", nonce).put("iat", now).put("exp", now + 600);
            String unsigned = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + encode(claims.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(TEST_IDENTITY_KEY, "HmacSHA256"));
            return unsigned + "." + encode(mac.doFinal(unsigned.getBytes(StandardCharsets.US_ASCII)));
        } catch (JSONException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** Hands the error held in the ref to the callback. */
    public static void $r8$lambda$6hgEWG45v25sqOSwyxD9AA8BabI(CredentialManagerCallback callback, Ref.ObjectRef error) {
        callback.onError(error.element);
    }

    /** Reports a failed clear as ClearCredentialUnknownException with the failure's message. */
    public static void $r8$lambda$YStfLpvTYNV4aBlhmDn_sDCQbtg(CredentialManagerCallback callback, Exception failure) {
        callback.onError(new ClearCredentialUnknownException(failure.getMessage()));
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
