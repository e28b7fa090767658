/*
 * Handles taps on a broadcast message's buttons. Depending on kind, a tap marks the message read,
 * opens its link, toggles its read state or dismisses it. BroadcastStore holds the state, and
 * onBroadcastChanged runs only when markRead or dismissBroadcast reports a change. Every kind
 * except the link kind then calls refreshBroadcasts.
 */
package app.welralio.ui;

import android.view.View;

import app.welralio.android.WelraLioMainActivity;
import app.update.BroadcastStore;
import app.update.PushBroadcastMessage;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * 0 marks read, 1 opens the link, 2 toggles read, and any other value dismisses.
     */
    public final int kind;
    public final PushBroadcastMessage item;
    public final WelraLioMainActivity activity;

    public ButtonClickListener(WelraLioMainActivity welraLioMainActivity, PushBroadcastMessage pushBroadcastMessage, int i) {
        this.kind = i;
        this.activity = welraLioMainActivity;
        this.item = pushBroadcastMessage;
    }

    /**
     * This constructor always builds the toggle kind.
     */
    public ButtonClickListener(PushBroadcastMessage pushBroadcastMessage, WelraLioMainActivity welraLioMainActivity) {
        this.kind = 2;
        this.item = pushBroadcastMessage;
        this.activity = welraLioMainActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                BroadcastStore store = BroadcastStore.INSTANCE;
                String id = item.broadcastId;
                if (store.markRead(activity, id)) {
                    activity.onBroadcastChanged(id);
                }
                activity.refreshBroadcasts();
                return;
            }
            case 1:
                activity.openBroadcastLink(item.awardID);
                return;
            case 2: {
                // Toggles the read state of the message.
                boolean read = item.read;
                String id = item.broadcastId;
                if (read) {
                    // Clearing the read flag calls only setBroadcastRead and does not call
                    // onBroadcastChanged.
                    BroadcastStore.INSTANCE.setBroadcastRead(activity, id, false);
                } else if (BroadcastStore.INSTANCE.markRead(activity, id)) {
                    activity.onBroadcastChanged(id);
                }
                activity.refreshBroadcasts();
                return;
            }
            default:
                if (BroadcastStore.INSTANCE.dismissBroadcast(activity, item.broadcastId)) {
                    activity.onBroadcastChanged(item.broadcastId);
                }
                activity.refreshBroadcasts();
                return;
        }
    }
}
