// Stand-in for an R8 API outline (no library has it): the API 33 typed read of Intent.EXTRA_INTENT,
// which the callers guard by SDK 33.
package compat;

import android.content.Intent;

public final class ParcelableCompat {

    private ParcelableCompat() {
    }

    public static Object getParcelableIntent(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }
}
