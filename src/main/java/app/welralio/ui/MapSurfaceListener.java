/*
 * Ties the globe's TextureView surface to an OrbitMapRenderer kept as the view's frame source: one
 * is made for a new surface, resized on its render thread, and dropped and torn down when the
 * surface goes. After a new surface or size, the last camera is forgotten before a frame is
 * scheduled.
 */
package app.welralio.ui;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * The globe's texture: a new surface starts a renderer on it (its first frame makes the view
 * ready), a new size goes to the renderer, and a destroyed surface releases GL on the render
 * thread.
 */
public final class MapSurfaceListener implements TextureView.SurfaceTextureListener {
    public final RegionMapView view;

    public MapSurfaceListener(RegionMapView view) {
        this.view = view;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        RegionMapView map = this.view;
        map.setFrameSource(new OrbitMapRenderer(map.getResources(), surfaceTexture, width, height,
                new OrbitMapTask(map, 2), new DeferredCallback(map, map.getFrameCounter(), 2)));
        map.setLastCamera(null);
        map.updateAccessibility();
        map.scheduleFrame();
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        OrbitMapRenderer renderer = this.view.getFrameSource();
        if (renderer != null) {
            // The new size is applied on the renderer's own thread through its handler, not on the
            // thread calling this listener.
            renderer.renderHandler.post(() -> renderer.setSize(width, height));
        }
        this.view.setLastCamera(null);
        this.view.scheduleFrame();
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        RegionMapView map = this.view;
        OrbitMapRenderer renderer = map.getFrameSource();
        map.setFrameSource(null);
        if (renderer == null) {
            return true;
        }
        // The flag is set at once; GL release, surface release and thread quit then run in that
        // order on the render thread.
        renderer.released = true;
        renderer.renderHandler.post(() -> {
            renderer.releaseGl();
            surfaceTexture.release();
            renderer.renderThread.quitSafely();
        });
        // False keeps TextureView from releasing the surface itself, since the posted task does;
        // with no renderer, true lets TextureView release it.
        return false;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        this.view.scheduleFrameIfVisible();
    }
}
