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
                // Clicks are ignored while the map's interactionLocked flag is set. Otherwise each
                // click runs tapAction once, whatever the kind.
                if (!regionMapView.interactionLocked) {
                    regionMapView.tapAction.a();
                }
                break;
            default:
                RegionMapView otherMapView = this.mapView;
                if (!otherMapView.interactionLocked) {
                    otherMapView.tapAction.a();
                }
                break;
        }
    }
}
