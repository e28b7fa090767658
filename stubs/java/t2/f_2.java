// Stand-in for R8's name of kotlin.Result in its boxed form. Java can neither build a kotlin.Result
// box nor call its -impl statics, so this box holds the raw value (the value, or a Result.Failure)
// and reads failures the way kotlin-stdlib does.
package t2;

import kotlin.Result;

public final class f_2 {
    /** The raw value: the success value, or a Result.Failure. */
    public final Object e;

    public f_2(Object e) {
        this.e = e;
    }

    /** Result.exceptionOrNull: the exception of a Result.Failure, else null. */
    public static Throwable a(Object value) {
        return value instanceof Result.Failure failure ? failure.exception : null;
    }
}
