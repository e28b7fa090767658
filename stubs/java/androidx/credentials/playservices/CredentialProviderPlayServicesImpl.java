// Stand-in for credentials-play-services-auth's CredentialProviderPlayServicesImpl (not on the class
// path: it needs play-services-auth): only the companion and the two R8 lambda bodies the code calls.
package androidx.credentials.playservices;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.ClearCredentialUnknownException;

import kotlin.jvm.internal.Ref;

public final class CredentialProviderPlayServicesImpl {

    public static final Companion Companion = new Companion();

    private CredentialProviderPlayServicesImpl() {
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
