/*
 * Works out once how Play services can be used and keeps the outcome in a static field that every
 * instance shares. checkAvailability runs the platform query only while the cached value is still
 * 1.
 */
package availability;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.dynamite.DynamiteModule;

/**
 * Checks availability of Play services and caches the result.
 */
public final class PlayServicesStatus extends GoogleApi {
    /**
     * 1 means not yet checked; the first checkAvailability call replaces it with 2, 3 or 4 for
     * later calls.
     */
    public static int status = 1;

    public PlayServicesStatus(Context context, Api holder, Api.ApiOptions options, GoogleApi.Settings settings) {
        super(context, holder, options, settings);
    }

    public final synchronized int checkAvailability() {
        int result = status;
        if (result == 1) {
            Context context = getApplicationContext();
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, 12451000);
            if (code == 0) {
                result = 4;
            } else if (GoogleApiAvailability.getInstance().getErrorResolutionIntent(context, code, null) != null || DynamiteModule.getLocalVersion(context, "com.google.android.gms.auth.api.fallback") == 0) {
                result = 2;
            } else {
                result = 3;
            }
            status = result;
        }
        return result;
    }
}
