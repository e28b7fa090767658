// Stand-in for a made-up name of Firebase's com.google.firebase.components.Preconditions (its null check
// with a message, as Component.Builder calls it): hands the call on to firebase-components.
package guards;

import com.google.firebase.components.Preconditions;

public final class NullChecks {

    private NullChecks() {
    }

    /** Preconditions.checkNotNull(value, message). */
    public static <T> T checkNotNull(T value, String message) {
        return Preconditions.checkNotNull(value, message);
    }
}
