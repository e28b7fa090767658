// Stand-in for R8's name of CredentialProviderPlayServicesImpl.Companion of credentials-play-services-auth (not on the
// class path), merged into m0: its cancellation check before a callback (its kotlin CollectionsKt and CloseableKt
// members are called on kotlin-stdlib directly).
package m0;

import android.os.CancellationSignal;

import kotlin.jvm.functions.Function0;

public final class B_2 {

    private B_2() {
    }

    /** cancellationReviewerWithCallback: runs the callback unless the signal is cancelled. */
    public static void d(CancellationSignal signal, Function0 callback) {
        if (!H.i_2.a(signal)) {
            callback.invoke();
        }
    }
}
