package app.update;

import android.content.Context;
import util.AndroidUpdateUtils;

/**
 * Shows the "update available" prompt for a direct update message.
 */
public final class UpdateNotifier {
    public static final UpdateNotifier INSTANCE = new UpdateNotifier();

    private UpdateNotifier() {
    }

    public static boolean show(Context context, PushBroadcastMessage message) {
        return AndroidUpdateUtils.showUpdateNotification(context, message);
    }
}
