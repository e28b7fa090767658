package app.android.control;

import I2.i_2;
import java.util.List;

/**
 * This exception is unchecked. results keeps the list passed in, typed as Object.
 */
public final class ServiceUnavailableException extends IllegalStateException {
    public final Object results;

    public ServiceUnavailableException(List results) {
        super("Required service availability was not confirmed");
        i_2.e(results, "results");
        this.results = results;
    }
}
