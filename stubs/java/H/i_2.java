// Stand-in for R8's name of credentials-play-services-auth's CredentialProviderPlayServicesImpl.Companion
// (not on the class path): its cancellation check.
package H;

import android.os.CancellationSignal;
import android.util.Log;

public final class i_2 {

    private i_2() {
    }

    /** cancellationReviewer: true once the signal is cancelled; a missing signal never is. */
    public static boolean a(CancellationSignal signal) {
        if (signal == null) {
            Log.i("PlayServicesImpl", "No cancellationSignal found");
            return false;
        }
        if (signal.isCanceled()) {
            Log.i("PlayServicesImpl", "the flow has been canceled");
            return true;
        }
        return false;
    }
}
