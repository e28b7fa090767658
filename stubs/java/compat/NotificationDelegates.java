// Stand-in for R8's API outline of NotificationManager's notification-delegate calls, as
// firebase-messaging's proxy-notification setup makes them (no library has this class).
package compat;

import android.app.NotificationManager;

public final class NotificationDelegates {

    private NotificationDelegates() {
    }

    /** Lets Google Play services post notifications for this app. */
    public static void enableDelegate(NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate("com.google.android.gms");
    }

    /** Takes the notification delegate away again. */
    public static void disableDelegate(NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate(null);
    }
}
