package app.welralio.ui;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final RegionMapView mapView;

    public ClickHandler(RegionMapView regionMapView, int kind) {
        this.kind = kind;
        this.mapView = regionMapView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                RegionMapView regionMapView = this.mapView;
                // Clicks are ignored while the map is not interactive. Otherwise kind 0 (All)
                // opens the region list and the other kind (retry) asks for the list again.
                if (regionMapView.getInteractive()) {
                    regionMapView.getRegionSupplier().invoke();
                }
                break;
            default:
                RegionMapView otherMapView = this.mapView;
                if (otherMapView.getInteractive()) {
                    otherMapView.getFallbackSupplier().invoke();
                }
                break;
        }
    }
}
