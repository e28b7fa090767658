// Stand-in for R8's class of kotlin-stdlib statics merged into J0 (kotlin.ResultKt, kotlin.text.CharsKt):
// hands each call on to kotlin-stdlib.
package J0;

import kotlin.ResultKt;
import kotlin.text.CharsKt;

public final class u {

    private u() {
    }

    /** ResultKt.createFailure. */
    public static Object g(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    /** CharsKt.isWhitespace. */
    public static boolean t(char c) {
        return CharsKt.isWhitespace(c);
    }
}
