// Stand-in for gomobile's go.Seq (the Go runtime binding of the native tunnel core, not in this
// build): the context it is given is not needed.
package go;

import android.content.Context;

public final class Seq {

    private Seq() {
    }

    public static void setContext(Context context) {
    }
}
