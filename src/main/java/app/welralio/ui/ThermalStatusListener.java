/*
 * Forwards thermal status changes to a RegionMapView held through a weak reference. It updates the
 * view's throttled flag, then calls onPowerSaveChanged.
 */
package app.welralio.ui;

import android.os.PowerManager;

import java.lang.ref.WeakReference;

public final class ThermalStatusListener implements PowerManager.OnThermalStatusChangedListener {
    public final WeakReference thermalRef;

    public ThermalStatusListener(final WeakReference thermalRef) {
        this.thermalRef = thermalRef;
    }

    @Override
    public final void onThermalStatusChanged(final int n) {
        final RegionMapView regionMapView = (RegionMapView) this.thermalRef.get();
        // Once the view has been collected, callbacks do nothing, so the listener does not keep
        // the view alive.
        if (regionMapView != null) {
            // Status 3 and above is severe thermal throttling.
            regionMapView.setThermalThrottled(n >= 3);
            regionMapView.onPowerSaveChanged();
        }
    }
}
