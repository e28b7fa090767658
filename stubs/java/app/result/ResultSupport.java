// Stand-in for kotlin.Result's static isFailure (compiled as isFailure-impl, a name Java cannot
// call): reads the failure the way kotlin-stdlib does.
package app.result;

import kotlin.Result;

public final class ResultSupport {

    private ResultSupport() {
    }

    /** Result.isFailure: whether the raw value is a Result.Failure. */
    public static boolean isFailure(Object value) {
        return value instanceof Result.Failure;
    }
}
