package observers;

import android.database.ContentObserver;
import android.os.Handler;

import app.welralio.ui.RegionMapView;

/**
 * Watches the system animator duration scale: a change turns the globe's animations on or off as
 * a power-save change does.
 */
public final class AnimatorDurationObserver extends ContentObserver {
    public final RegionMapView view;

    public AnimatorDurationObserver(RegionMapView view, Handler handler) {
        super(handler);
        this.view = view;
    }

    @Override
    public final void onChange(boolean selfChange) {
        this.view.onPowerSaveChanged();
    }
}
