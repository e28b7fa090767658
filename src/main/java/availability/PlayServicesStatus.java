package availability;

import android.content.Context;

import api.ApiClient;
import api.ApiOptions;
import api.ApiSettings;

import fallback.FallbackModule;

import app.tunnel.vpn.TaggedHolder;

import services.ServiceAvailability;

/**
 * Checks availability of Play services and caches the result.
 */
public final class PlayServicesStatus extends ApiClient {
    /**
     * Shared by all instances. 1 means not checked yet, so the probe runs once per process and
     * later calls reuse the cached code.
     */
    public static int status = 1;

    public PlayServicesStatus(Context context, TaggedHolder holder, ApiOptions options, ApiSettings settings) {
        super(context, holder, options, settings);
    }

    /**
     * Synchronized so that concurrent first calls probe only once. A status code of 0 gives 4. A
     * resolution or a local version of 0 gives 2. Anything else gives 3.
     */
    public final synchronized int checkAvailability() {
        int result = status;
        if (result == 1) {
            Context context = this.context;
            int code = ServiceAvailability.DEFAULT.getStatus(context, 12451000);
            if (code == 0) {
                result = 4;
            } else if (ServiceAvailability.DEFAULT.getResolution(code, context, null) != null || FallbackModule.getLocalVersion(context) == 0) {
                result = 2;
            } else {
                result = 3;
            }
            status = result;
        }
        return result;
    }
}
