// Stand-in for an R8 lambda of credentials-play-services-auth (not on the class path) that hands a
// failure to the controller's callback; the stand-in controller has no callback, so it hands on nothing.
package J;

import androidx.credentials.exceptions.GetCredentialException;

public final class a_2 implements Runnable {

    public a_2(c controller, GetCredentialException failure, int kind) {
    }

    @Override
    public void run() {
    }
}
