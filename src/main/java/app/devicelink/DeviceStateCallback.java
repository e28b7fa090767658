/*
 * Handles camera2 device events for one open attempt, tagged with the controller generation
 * current when it was made. onOpened keeps the camera only if that generation is still current. It
 * records the camera on the controller and asks for a session over the preview surface and the
 * image reader surface. A SessionStateCallback gets the same generation and the formats array.
 * onDisconnected and onError close a camera the controller does not hold, and they call fail only
 * for the current generation.
 */
package app.devicelink;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.media.ImageReader;
import android.view.Surface;
import kotlin.collections.ArraysKt;
import kotlin.ResultKt;

/**
 * Creates the capture session once the camera opens, but only for the current generation.
 */
public final class DeviceStateCallback extends CameraDevice.StateCallback {
    public final int generation;
    public final CameraController controller;
    public final Surface surface;
    public final ImageReader imageReader;
    /**
     * Passed on unchanged as SessionStateCallback.afModes.
     */
    public final int[] formats;

    public DeviceStateCallback(int generation, CameraController controller, Surface surface,
                               ImageReader imageReader, int[] formats) {
        this.generation = generation;
        this.controller = controller;
        this.surface = surface;
        this.imageReader = imageReader;
        this.formats = formats;
    }

    @Override
    public final void onOpened(CameraDevice camera) {
        // A stale open is closed at once, because this device is never recorded on the controller.
        if (generation != controller.generation) {
            camera.close();
            return;
        }
        // The camera is stored before the session request so that SessionStateCallback's
        // cameraDevice check matches this device.
        controller.cameraDevice = camera;
        try {
            camera.createCaptureSession(
                    ArraysKt.asList(new Surface[]{surface,
                            imageReader.getSurface()}),
                    new SessionStateCallback(this.generation, controller, camera, surface,
                            imageReader, formats),
                    controller.handler);
        } catch (CameraAccessException | RuntimeException failure) {
            // fail closes the device just stored and posts UNAVAILABLE.
            controller.fail(generation);
        }
    }

    @Override
    public final void onDisconnected(CameraDevice camera) {
        // A camera other than the current one is closed here; the current one is released by fail().
        if (controller.cameraDevice != camera) {
            try {
                camera.close();
            } catch (Throwable failure) {
                ResultKt.createFailure(failure);
            }
        }
        if (generation == controller.generation) {
            controller.fail(generation);
        }
    }

    @Override
    public final void onError(CameraDevice camera, int error) {
        // Same handling as onDisconnected; the error code does not change the path.
        if (controller.cameraDevice != camera) {
            try {
                camera.close();
            } catch (Throwable failure) {
                ResultKt.createFailure(failure);
            }
        }
        if (generation == controller.generation) {
            controller.fail(generation);
        }
    }
}
