/*
 * Each instance is fixed to one button by its kind. Only the fall-through case reads which, and
 * every kind without its own case, such as 8, falls through to it.
 */
package app.welralio.ui;

import android.content.DialogInterface;

import app.update.BroadcastStore;
import app.update.PushBroadcastMessage;
import app.welralio.android.WelraLioMainActivity;

import java.util.ArrayList;

/**
 * The dialog buttons of the activity, chosen by kind: 1 "Not now" and 2 "Allow" of the
 * notification prompt, 4 clears the notification history, 5 reconnects, 6 opens the terms of
 * service, 7 starts the Google sign-in, 8 picks the appearance at the clicked row.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final WelraLioMainActivity activity;
    public final int kind;

    public DialogClickListener(WelraLioMainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WelraLioMainActivity activity = this.activity;
        switch (this.kind) {
            case 1:
                // Sets the notification_permission_requested flag in the private prefs file; apply
                // writes it in the background.
                activity.getSharedPreferences("welralio_android", 0).edit().putBoolean("notification_permission_requested", true).apply();
                return;
            case 2:
                activity.requestNotificationPermission(4403);
                return;
            case 4: {
                BroadcastStore store = BroadcastStore.INSTANCE;
                // This snapshot is taken before any dismissal, so the loop never walks a list it
                // is changing, and cancelNotifications gets exactly the removed messages.
                ArrayList removed = new ArrayList(store.getVisibleBroadcasts(activity));
                for (Object message : removed) {
                    store.dismissBroadcast(activity, ((PushBroadcastMessage) message).broadcastId);
                }
                activity.cancelNotifications(removed);
                activity.refreshScreen();
                return;
            }
            case 5:
                activity.connect();
                return;
            case 6:
                activity.openDestination("https://vpn-provider.example/legal/polzovatelskoe-soglashenie/");
                return;
            case 7: {
                // A fresh id from the shared counter and the account generation at click time go
                // with the task.
                long requestId = WelraLioMainActivity.requestCounter.incrementAndGet();
                GoogleSignInTask task = new GoogleSignInTask(activity, requestId, activity.accountGeneration.get());
                activity.executor.execute(task::invoke);
                return;
            }
            default:
                // which is the clicked row and is used as an index into Appearance.entries, so the
                // rows must follow the enum order: 0 system, 1 light, 2 dark.
                dialog.dismiss();
                activity.saveAppearance(Appearance.entries.get(which));
        }
    }
}
