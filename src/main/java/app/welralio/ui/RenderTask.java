/*
 * A Runnable for the orbit map renderer. Mode 0 draws one GLES2 frame on the renderer's EGL
 * surface. Any other mode tears down GL, the SurfaceTexture and the render thread. A frame is
 * skipped when the camera and surface size match the last presented frame and nothing is dirty.
 * Otherwise it sets the shader uniforms, draws, stamps a presentation time, stores a Presentation
 * in frameRef and swaps buffers. When no frame is presented, frameRef and renderQueued are
 * cleared, and a new render is requested if frameState changed in the meantime. GL failures pause
 * the renderer, release GL and notify owner.
 */
package app.welralio.ui;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES20;
import kotlin.jvm.internal.Intrinsics;

public final class RenderTask implements Runnable {
    public final int mode;
    public final OrbitMapRenderer renderer;

    public RenderTask(OrbitMapRenderer orbitMapRenderer, int mode) {
        this.mode = mode;
        this.renderer = orbitMapRenderer;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        OrbitMapRenderer orbitMapRenderer = this.renderer;
        switch (mode) {
            case 0:
                // frameState is captured once. It is compared with the live frameState at the end
                // to detect a request that arrived during this frame.
                CameraFrame that = orbitMapRenderer.frameState;
                // Set once the frame has been swapped onto the surface.
                boolean presented = false;
                try {
                    // A released or paused renderer skips drawing but still runs the not-presented
                    // cleanup below.
                    if (orbitMapRenderer.released || orbitMapRenderer.paused) {
                        presented = false;
                    } else {
                        try {
                            Viewport viewport = new Viewport(that.width, that.height);
                            // Viewport is compared by equals, so setSize and the stored viewport
                            // change only when the frame size differs.
                            if (!viewport.equals(orbitMapRenderer.viewport)) {
                                orbitMapRenderer.setSize(that.width, that.height);
                                orbitMapRenderer.viewport = viewport;
                            }
                            // The two queries fill sizeBuffer[0] and sizeBuffer[1], which feed
                            // glViewport. A false return throws an IllegalStateException, which
                            // the RuntimeException handler below catches.
                            if (!EGL14.eglQuerySurface(orbitMapRenderer.display, orbitMapRenderer.surface, 12375, orbitMapRenderer.sizeBuffer, 0)) {
                                throw new IllegalStateException("Check failed.");
                            }
                            if (!EGL14.eglQuerySurface(orbitMapRenderer.display, orbitMapRenderer.surface, 12374, orbitMapRenderer.sizeBuffer, 1)) {
                                throw new IllegalStateException("Check failed.");
                            }
                            GLES20.glViewport(0, 0, orbitMapRenderer.sizeBuffer[0], orbitMapRenderer.sizeBuffer[1]);
                            CameraState cameraState = that.camera;
                            // cachedView, scratchU and scratchV record the last presented frame,
                            // so an unchanged camera and surface size skip the draw unless dirty
                            // is set.
                            if (cameraState.equals(orbitMapRenderer.cachedView) && orbitMapRenderer.sizeBuffer[0] == orbitMapRenderer.scratchU && orbitMapRenderer.sizeBuffer[1] == orbitMapRenderer.scratchV && !orbitMapRenderer.dirty) {
                                presented = false;
                            } else {
                                // dirty is recomputed from the surface size against the buffer
                                // size. For example, a 1080x2400 surface with a 1080x2280 buffer
                                // sets dirty and resizes the buffers.
                                orbitMapRenderer.dirty = orbitMapRenderer.sizeBuffer[0] != orbitMapRenderer.bufferWidth || orbitMapRenderer.sizeBuffer[1] != orbitMapRenderer.bufferHeight;
                                if (orbitMapRenderer.dirty) {
                                    orbitMapRenderer.updateBufferSize(that.width, that.height);
                                }
                                Sphere sphere = ResponseParsers.computeViewSizes(orbitMapRenderer.widthDp, orbitMapRenderer.heightDp, cameraState);
                                GLES20.glUniform2f(orbitMapRenderer.sizeLocation, (float) orbitMapRenderer.widthDp, (float) orbitMapRenderer.heightDp);
                                GLES20.glUniform3f(orbitMapRenderer.sphereLocation, (float) sphere.centerX, (float) sphere.centerY, (float) sphere.radius);
                                // Degrees are converted to radians, so a latitude of 45 becomes
                                // about 0.785.
                                GLES20.glUniform2f(orbitMapRenderer.viewLocation, (float) ((cameraState.lat * 3.141592653589793d) / 180), (float) ((cameraState.lon * 3.141592653589793d) / 180));
                                GLES20.glUniform1f(orbitMapRenderer.detailLocation, (float) cameraState.zoom);
                                GLES20.glUniform1f(orbitMapRenderer.planetStyleLocation, (float) cameraState.photo);
                                // Four vertices are drawn for the full frame.
                                GLES20.glDrawArrays(5, 0, 4);
                                long nanoTime = System.nanoTime();
                                if (!EGLExt.eglPresentationTimeANDROID(orbitMapRenderer.display, orbitMapRenderer.surface, nanoTime)) {
                                    throw new IllegalStateException("Check failed.");
                                }
                                // frameRef is set before the swap. If the swap fails, presented
                                // stays false and the cleanup below clears frameRef again.
                                orbitMapRenderer.frameRef.set(new Presentation(that, nanoTime));
                                if (!EGL14.eglSwapBuffers(orbitMapRenderer.display, orbitMapRenderer.surface)) {
                                    throw new IllegalStateException("Earth surface presentation failed");
                                }
                                presented = true;
                                // The cache is updated only after a successful swap, so a failed
                                // frame does not cause the next identical frame to be skipped.
                                orbitMapRenderer.cachedView = cameraState;
                                orbitMapRenderer.scratchU = orbitMapRenderer.sizeBuffer[0];
                                orbitMapRenderer.scratchV = orbitMapRenderer.sizeBuffer[1];
                                orbitMapRenderer.callback.invoke();
                            }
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
                } catch (Throwable th) {
                    if (!presented) {
                        orbitMapRenderer.frameRef.set(null);
                        orbitMapRenderer.renderQueued.set(false);
                        if (!orbitMapRenderer.released && !orbitMapRenderer.paused && !Intrinsics.areEqual(that, orbitMapRenderer.frameState)) {
                            orbitMapRenderer.requestRender();
                        }
                    }
                    throw th;
                }
                if (!presented) {
                    orbitMapRenderer.frameRef.set(null);
                    orbitMapRenderer.renderQueued.set(false);
                    if (!orbitMapRenderer.released && !orbitMapRenderer.paused && !Intrinsics.areEqual(that, orbitMapRenderer.frameState)) {
                        orbitMapRenderer.requestRender();
                        return;
                    }
                    return;
                }
                return;
            default:
                try {
                    // The finally block releases the SurfaceTexture and quits the render thread
                    // even when releaseGl throws.
                    orbitMapRenderer.releaseGl();
                    return;
                } finally {
                    orbitMapRenderer.surfaceTexture.release();
                    orbitMapRenderer.renderThread.quitSafely();
                }
        }
    }
}
