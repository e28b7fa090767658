package app.welralio.ui;

/**
 * The map gestures' sink: a pan in dp, a zoom factor and its focus point, applied to the globe's
 * camera.
 */
public final class ViewportUpdater {
    public final RegionMapView view;

    public ViewportUpdater(RegionMapView view) {
        this.view = view;
    }

    public final void onViewportChanged(Double panX, Double panY, Double zoomFactor, Double focusX, Double focusY) {
        this.view.applyGesture(panX, panY, zoomFactor, focusX, focusY);
    }
}
