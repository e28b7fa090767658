// Stand-in for a made-up name of kotlin.jvm.internal.Intrinsics: hands each call on to kotlin-stdlib.
package runtime;

import kotlin.jvm.internal.Intrinsics;

public final class NullChecks {

    private NullChecks() {
    }

    /** Intrinsics.checkNotNullParameter. */
    public static void checkParam(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }
}
