/*
 * Passes every broadcast it receives on to the globe view, which re-reads the power-save mode
 * itself, so the intent's contents are never looked at.
 */
package power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.welralio.ui.RegionMapView;

/**
 * Receives ACTION_POWER_SAVE_MODE_CHANGED for the globe, which re-reads the mode.
 */
public final class PowerSaveReceiver extends BroadcastReceiver {
    /**
     * The globe view that each received broadcast notifies.
     */
    public final RegionMapView view;
    public final int kind;

    public PowerSaveReceiver(RegionMapView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.view.onPowerSaveChanged();
    }
}
