/*
 * Finishes a camera open once the capture session is configured. It checks that the session still
 * belongs to the current generation and device, then records it on the controller. It then starts
 * a repeating preview request that feeds both the preview surface and the image reader. On success
 * StreamState.LIVE is posted to the main thread. A CameraAccessException or RuntimeException while
 * building or starting the request goes to controller.fail, and so does a failed configuration.
 */
package app.devicelink;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.view.Surface;

import app.access.DispatchTask2;

/**
 * Creates the repeating preview request for a newly configured [CameraCaptureSession].
 */
public final class SessionStateCallback extends CameraCaptureSession.StateCallback {
    public final int generation;
    public final CameraController controller;
    public final CameraDevice device;
    public final Surface surface;
    public final ImageReader imageReader;
    public final int[] afModes;

    public SessionStateCallback(int generation, CameraController controller, CameraDevice device,
                                Surface surface, ImageReader imageReader, int[] afModes) {
        this.generation = generation;
        this.controller = controller;
        this.device = device;
        this.surface = surface;
        this.imageReader = imageReader;
        this.afModes = afModes;
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        // A newer open may have moved the generation or replaced the stored device, so an outdated
        // session is closed without being recorded.
        if (generation != controller.generation || controller.cameraDevice != device) {
            session.close();
            return;
        }
        controller.captureSession = session;
        try {
            CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(surface);
            request.addTarget(imageReader.getSurface());
            request.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            boolean continuousPicture = false;
            // Continuous-picture focus is requested only if afModes lists it. Otherwise, including
            // with an empty array, the template's AF setting stays.
            for (int afMode : afModes) {
                if (afMode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
                    continuousPicture = true;
                    break;
                }
            }
            if (continuousPicture) {
                request.set(CaptureRequest.CONTROL_AF_MODE,
                        CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            }
            // A null capture listener means no per-capture callbacks; frames still flow to both
            // targets.
            session.setRepeatingRequest(request.build(), null, controller.handler);
            // LIVE is posted only after setRepeatingRequest returns without throwing.
            controller.mainHandler.post(new DispatchTask2(generation, controller, StreamState.LIVE, 3));
        } catch (CameraAccessException | RuntimeException failure) {
            controller.fail(generation);
        }
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        // There is no generation check here: fail runs with this callback's own generation.
        controller.fail(generation);
    }

}
