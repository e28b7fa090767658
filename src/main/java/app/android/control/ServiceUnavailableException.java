/*
 * Signals that required services were not confirmed available, carrying the per-service results
 * list. A null list is rejected.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class ServiceUnavailableException extends IllegalStateException {
    public final Object results;

    public ServiceUnavailableException(List results) {
        super("Required service availability was not confirmed");
        Intrinsics.checkNotNullParameter(results, "results");
        this.results = results;
    }
}
