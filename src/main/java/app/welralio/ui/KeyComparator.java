package app.welralio.ui;

import app.update.PushBroadcastMessage;

import java.util.Comparator;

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
                // Modes 0 and 1 pass the second item's check before the first's. Mode 2 passes
                // negated results in first-then-second order. Swapping an order flips the sort.
                return a.a_2.h(I2.i_2.a(((RegisteredDeviceRecord) second).id, this.key), I2.i_2.a(((RegisteredDeviceRecord) first).id, this.key));
            case 1:
                return a.a_2.h(I2.i_2.a(((PushBroadcastMessage) second).broadcastId, this.key), I2.i_2.a(((PushBroadcastMessage) first).broadcastId, this.key));
            default:
                return a.a_2.h(!I2.i_2.a(((Marker) first).markerId, this.key), !I2.i_2.a(((Marker) second).markerId, this.key));
        }
    }
}
