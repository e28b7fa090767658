// Stand-in for an R8 API outline (no library has it): the API 33 typed read of the persistent
// restore's result receiver, which VpnIntents guards by SDK 33.
package app.compat;

import android.content.Intent;
import android.os.ResultReceiver;

public final class ParcelableCompat {

    private ParcelableCompat() {
    }

    public static Object getResultReceiver(Intent intent) {
        return intent.getParcelableExtra("persistent_result_receiver", ResultReceiver.class);
    }
}
