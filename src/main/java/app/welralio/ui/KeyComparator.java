/*
 * Compares two items by whether their identifier equals key. Mode decides the item type: mode 0
 * reads RegisteredDeviceRecord.id, mode 1 reads PushBroadcastMessage.broadcastId, and any other
 * mode reads Marker.markerId.
 */
package app.welralio.ui;

import app.update.PushBroadcastMessage;

import java.util.Comparator;
import kotlin.jvm.internal.Intrinsics;

public final class KeyComparator implements Comparator {
    public final int mode;
    public final String key;

    public KeyComparator(int mode, String key) {
        this.mode = mode;
        this.key = key;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            case 0:
                // Modes 0 and 1 pass the second item's match before the first item's. The default
                // branch passes the negated matches with the first item first.
                return a.a_2.h(Intrinsics.areEqual(((RegisteredDeviceRecord) second).id, this.key), Intrinsics.areEqual(((RegisteredDeviceRecord) first).id, this.key));
            case 1:
                return a.a_2.h(Intrinsics.areEqual(((PushBroadcastMessage) second).broadcastId, this.key), Intrinsics.areEqual(((PushBroadcastMessage) first).broadcastId, this.key));
            default:
                return a.a_2.h(!Intrinsics.areEqual(((Marker) first).markerId, this.key), !Intrinsics.areEqual(((Marker) second).markerId, this.key));
        }
    }
}
