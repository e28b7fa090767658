/*
 * Reads the newest camera frame, copies its first plane into the controller's reusable byte buffer
 * and hands it to the controller's decoder. A frame is dropped when the listener's generation no
 * longer matches the controller's or the throttle time has not yet passed; a decoded string is
 * posted to the main handler. Once acquired, the image is closed on every path.
 */
package app.devicelink;

import android.media.Image;
import android.media.ImageReader;
import android.os.SystemClock;

import kotlin.jvm.internal.Intrinsics;
import app.access.DispatchTask2;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import kotlin.collections.ArraysKt;

public final class PreviewFrameListener implements ImageReader.OnImageAvailableListener {
    public final CameraController controller;
    public final int generation;

    public PreviewFrameListener(CameraController controller, int generation) {
        this.controller = controller;
        this.generation = generation;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        CameraController cameraController = this.controller;
        int generation = this.generation;
        Intrinsics.checkNotNull(imageReader);
        cameraController.getClass();
        Image image = null;
        try {
            // A failure to acquire is ignored; the image stays null and the callback ends with
            // nothing to close.
            image = imageReader.acquireLatestImage();
        } catch (RuntimeException ignored) {
        }
        if (image != null) {
            try {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // lastFrameTime moves forward before decoding, so frames are read at most every
                // 160 ms whether or not decoding succeeds. Example: a frame at 5000 ms sets the
                // next allowed time to 5160.
                if (generation == cameraController.generation && elapsedRealtime >= cameraController.lastFrameTime) {
                    cameraController.lastFrameTime = 160L + elapsedRealtime;
                    int width = image.getWidth();
                    int height = image.getHeight();
                    Image.Plane[] planes = image.getPlanes();
                    Intrinsics.checkNotNullExpressionValue(planes, "getPlanes(...)");
                    Image.Plane plane = (Image.Plane) ArraysKt.first(planes);
                    if (plane != null) {
                        int size = width * height;
                        // Reallocated only when the frame size changes; a 640x480 frame needs
                        // 307200 bytes.
                        if (cameraController.frameBuffer.length != size) cameraController.frameBuffer = new byte[size];
                        ByteBuffer buffer = plane.getBuffer();
                        int rowStride = plane.getRowStride();
                        // Packed rows with enough data take one bulk copy. Otherwise rows are
                        // copied one at a time, e.g. with width 640 and row stride 704 row 2
                        // starts at offset 1408, and if a row would pass the buffer limit the
                        // frame is abandoned without decoding.
                        if (rowStride != width || buffer.remaining() < size) {
                            // Rows are padded: copy them one by one into the packed buffer
                            for (int row = 0; row < height; row++) {
                                int offset = row * rowStride;
                                if (offset + width > buffer.limit()) return;
                                ((Buffer) buffer).position(offset);
                                buffer.get(cameraController.frameBuffer, row * width, width);
                            }
                        } else {
                            buffer.get(cameraController.frameBuffer, 0, size);
                        }
                        String result = cameraController.decoder.decode(cameraController.frameBuffer, width, height);
                        if (result != null) {
                            // After a successful decode the next frame is held off for a full
                            // second instead of 160 ms.
                            cameraController.lastFrameTime = elapsedRealtime + 1000L;
                            cameraController.mainHandler.post(new DispatchTask2(generation, cameraController, result, 2));
                        }
                    }
                }
            } catch (RuntimeException ignored) {
            } finally {
                image.close();
            }
        }
    }
}
