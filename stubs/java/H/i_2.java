// Stand-in for R8's name of credentials-play-services-auth's CredentialProviderPlayServicesImpl.Companion
// (not on the class path): its cancellation check, which the app's own copy app.playservices.FlowCancelKt holds.
package H;

import android.os.CancellationSignal;

import app.playservices.FlowCancelKt;

public final class i_2 {

    private i_2() {
    }

    /** cancellationReviewer: true once the signal is cancelled; a missing signal never is. */
    public static boolean a(CancellationSignal signal) {
        return FlowCancelKt.isFlowCancelled(signal);
    }
}
