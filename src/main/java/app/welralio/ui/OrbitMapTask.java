/*
 * Runs one of three map view actions on a RegionMapView, chosen by mode. Mode 0 pulls the camera
 * frame for the texture's current timestamp, stores it, redraws the globe and lays out the
 * markers, then copies the last frame's camera into the view. Mode 1 builds and returns a hidden
 * localized label for an unavailable map. Any other mode posts a TaskRunner to the view's message
 * queue and returns Unit.
 */
package app.welralio.ui;

import android.graphics.SurfaceTexture;
import android.view.View;

import app.api.TaskRunner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OrbitMapTask implements Function0 {
    public final int mode;
    public final RegionMapView host;

    public OrbitMapTask(RegionMapView host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        RegionMapView regionMapView = this.host;
        switch (this.mode) {
            case 0:
                // Null until the texture surface exists. In that case no new frame is taken, but
                // the last camera is still refreshed below.
                SurfaceTexture surfaceTexture = regionMapView.getTextureView().getSurfaceTexture();
                if (surfaceTexture != null) {
                    OrbitMapRenderer orbitMapRenderer = regionMapView.getFrameSource();
                    if (orbitMapRenderer != null) {
                        // Asks the renderer for the frame matching this texture timestamp. Null
                        // means none is ready and the view is left as it is.
                        CameraFrame camera = orbitMapRenderer.takeFrame(surfaceTexture.getTimestamp());
                        if (camera != null) {
                            regionMapView.setLastFrame(camera);
                            regionMapView.setLastTimestamp(surfaceTexture.getTimestamp());
                            regionMapView.getGlobeView().invalidate();
                            regionMapView.layoutMarkers();
                        }
                    }
                }
                // Runs even without a new frame, so the stored camera always follows the latest
                // known frame.
                CameraFrame lastFrame = regionMapView.getLastFrame();
                if (lastFrame != null) {
                    CameraState camera2 = lastFrame.camera;
                    regionMapView.setLastCamera(camera2);
                }
                return unit;
            case 1:
                LocalizedStrings localizedStrings = LocalizedStrings.instance;
                // English text is used only when the language is exactly en. Every other language
                // gets the localized text.
                View errorLabel = regionMapView.makeLabel(
                        LocalizedStrings.language.equals("en") ? "Map unavailable"
                                : "\u041a\u0430\u0440\u0442\u0430 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430",
                        12.0f, Palette.subtleText(), 400);
                // 8 is View.GONE, so the label is created hidden and returned for the caller to
                // show.
                errorLabel.setVisibility(8);
                return errorLabel;
            default:
                // Defers the work to the view's message queue instead of running it now.
                regionMapView.post(new TaskRunner(regionMapView, 22));
                return unit;
        }
    }
}
