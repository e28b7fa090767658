/*
 * Prepares the renderer for a new surface size, unless it is released or paused. The steps run in
 * a set order: updateBufferSize, then initGl, then setSize. A RuntimeException or OutOfMemoryError
 * pauses the renderer, releases GL and notifies owner, which is the same failure path RenderTask
 * uses for a frame.
 */
package app.welralio.ui;

public final class SurfaceUpdateTask implements Runnable {
    public final OrbitMapRenderer renderer;
    public final int width;
    public final int height;

    public SurfaceUpdateTask(OrbitMapRenderer orbitMapRenderer, int width, int height) {
        this.renderer = orbitMapRenderer;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        OrbitMapRenderer orbitMapRenderer = this.renderer;
        int width = this.width;
        int height = this.height;
        if (!orbitMapRenderer.released && !orbitMapRenderer.paused) {
            try {
                orbitMapRenderer.updateBufferSize(width, height);
                orbitMapRenderer.initGl();
                orbitMapRenderer.setSize(width, height);
            } catch (RuntimeException e) {
                orbitMapRenderer.paused = true;
                orbitMapRenderer.releaseGl();
                orbitMapRenderer.owner.invoke();
            } catch (OutOfMemoryError e2) {
                orbitMapRenderer.paused = true;
                orbitMapRenderer.releaseGl();
                orbitMapRenderer.owner.invoke();
            }
        }
    }
}
