/*
 * Helpers for a credential sign-in flow. One checks whether a CancellationSignal has been
 * cancelled and logs the outcome; the other checks whether a credential request includes a Sign in
 * with Google option.
 */
package app.playservices;

import android.os.CancellationSignal;
import android.util.Log;

import java.util.List;

import androidx.credentials.GetCredentialRequest;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;

import kotlin.jvm.internal.Intrinsics;

public final class FlowCancelKt {
    /**
     * A null signal counts as not cancelled and is only logged.
     */
    public static final boolean isFlowCancelled(CancellationSignal cancellationSignal) {
        if (cancellationSignal == null) {
            Log.i("PlayServicesImpl", "No cancellationSignal found");
        } else if (cancellationSignal.isCanceled()) {
            Log.i("PlayServicesImpl", "the flow has been canceled");
            return true;
        }
        return false;
    }

    /**
     * Returns true on the first GetSignInWithGoogleOption item; an empty item list gives false.
     */
    public static final boolean hasFailures(GetCredentialRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        for (Object item : (List) request.getCredentialOptions()) {
            if (item instanceof GetSignInWithGoogleOption) {
                return true;
            }
        }
        return false;
    }
}
