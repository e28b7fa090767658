/*
 * Drives a camera2 preview for QR scanning and holds the objects it opens: the device, capture
 * session, preview surface, image reader and a frame buffer. It also holds a ZXing QRCodeReader
 * limited to QR codes with UTF-8 text. A volatile generation counter ties each asynchronous
 * callback to the open that created it. setPreviewTexture raises the counter when the caller owns
 * the preview, then posts work to the camera handler. releaseResources closes the session, device,
 * reader and surface and clears the buffer, and fail also posts UNAVAILABLE to the main thread.
 */
package app.devicelink;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import java.util.Arrays;

import app.access.DispatchTask2;
import app.android.control.ActionAdapter;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import kotlin.collections.CollectionsKt;
import kotlin.ResultKt;

public final class CameraController {
    public final Context context;
    public final Handler mainHandler;
    public final QrDecoder decodeHints;
    public ActionAdapter listener;
    /** The QR decoder under the name the frame listener reads. */
    public final QrDecoder decoder;
    /** Set once the controller is shut down for good; it is never started again. */
    public boolean released;

    public HandlerThread handlerThread;
    /**
     * Camera callbacks and repeating requests run on this handler. While it is null,
     * setPreviewTexture cannot post, so it releases the texture itself.
     */
    public Handler handler;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public Surface surface;
    public ImageReader imageReader;
    public byte[] frameBuffer = new byte[0];
    public CameraPreviewView activeRequest;
    public long lastFrameTime;
    public boolean closing;

    /**
     * It is written on the caller's thread and read from camera callbacks, hence volatile. A
     * callback whose captured value differs from it is stale.
     */
    public volatile int generation;

    public CameraController(Context context, ActionAdapter listener) {
        this.listener = listener;
        // The application context is kept so the controller does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.decodeHints = new QrDecoder();
        decodeHints.reader = new com.google.zxing.qrcode.QRCodeReader();
        // The hints restrict decoding to QR_CODE and read the payload as UTF-8.
        decodeHints.hints = MapsKt.mapOf(
                new Pair(DecodeHintType.POSSIBLE_FORMATS,
                        CollectionsKt.listOf(
                                BarcodeFormat.QR_CODE)),
                new Pair(DecodeHintType.CHARACTER_SET,
                        "UTF-8"));
        // decoder and decodeHints refer to the same QrDecoder.
        this.decoder = decodeHints;
    }

    /**
     * Prefers a back-facing camera; otherwise picks one from the full camera list.
     */
    public static final String findBackCameraId(CameraManager manager) throws CameraAccessException {
        String[] cameraIds = manager.getCameraIdList();
        String backCameraId = null;
        for (String id : cameraIds) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            // LENS_FACING 1 is LENS_FACING_BACK, so the first back camera in list order wins.
            if (facing != null && facing == 1) {
                backCameraId = id;
                break;
            }
        }
        // With no back camera the first listed id is used. An empty id list makes first throw
        // NoSuchElementException.
        return backCameraId == null ? (String) ArraysKt.first(cameraIds) : backCameraId;
    }

    public final void releaseResources() {
        // Each close has its own try, so one failure cannot skip the rest. The error is wrapped
        // and dropped, and the field is nulled either way.
        try {
            if (captureSession != null) captureSession.close();
        } catch (Throwable failure) {
            ResultKt.createFailure(failure);
        }
        this.captureSession = null;
        try {
            if (cameraDevice != null) cameraDevice.close();
        } catch (Throwable failure) {
            ResultKt.createFailure(failure);
        }
        this.cameraDevice = null;
        try {
            if (imageReader != null) imageReader.close();
        } catch (Throwable failure) {
            ResultKt.createFailure(failure);
        }
        this.imageReader = null;
        try {
            if (surface != null) surface.release();
        } catch (Throwable failure) {
            ResultKt.createFailure(failure);
        }
        this.surface = null;
        // The frame bytes are zeroed before the array is dropped. An empty array replaces it
        // rather than null, so its length reads 0.
        Arrays.fill(frameBuffer, 0, frameBuffer.length, (byte) 0);
        this.frameBuffer = new byte[0];
        lastFrameTime = 0;
    }

    public final void closeCamera() {
        releaseResources();
    }

    public final void fail(int generation) {
        releaseResources();
        // After everything is closed, the failing generation goes to the main thread together with
        // StreamState.UNAVAILABLE.
        mainHandler.post(new DispatchTask2(generation, this, StreamState.UNAVAILABLE, 3));
    }

    public final void setPreviewTexture(CameraPreviewView owner, SurfaceTexture texture) {
        // The caller counts as current when no request is active or it is the active one. Only
        // then does the generation move on, which makes callbacks from earlier opens stale.
        // Example: with A active and B calling, current is false and the generation stays the
        // same.
        boolean current = activeRequest == null || activeRequest == owner;
        if (current) {
            generation++;
            this.activeRequest = null;
        }
        Handler h = handler;
        boolean posted = h != null ? h.post(new NotificationDelegateTask(current, this, texture)) : false;
        // If there is no handler or post returns false, no task owns the texture, so it is
        // released here.
        if (!posted && texture != null) {
            texture.release();
        }
    }

}
