// Stand-in for kotlin.Result's static exceptionOrNull (compiled as exceptionOrNull-impl, a name Java
// cannot call): reads the failure the way kotlin-stdlib does.
package lang;

import kotlin.Result.Failure;

public final class Result {

    private Result() {
    }

    /** Result.exceptionOrNull: the exception of a Result.Failure, else null. */
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Failure failure ? failure.exception : null;
    }
}
