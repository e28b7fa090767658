// Stand-in for the phone's camera (a device, not rebuilt; host part of the start command and the tests), as
// Robolectric shadows: the phone has the camera feature and one back camera (id "0") through Camera2
// (Robolectric's ShadowCameraManager, with what the scanner reads: facing back, sensor orientation 90,
// 640x480 for a preview texture and for YUV_420_888 frames, continuous-picture autofocus); a capture
// session's repeating request sends each ImageReader among its targets a frame every 100 ms of what is in
// front of the camera: a QR code of a text drawn with ZXing's encoder ("camera-qr TEXT") or a plain grey
// surface ("camera-blank"), as a YUV_420_888 image whose first plane is the luminance; and a TextureView
// gets its SurfaceTexture once attached, as the phone's hardware renderer gives it on the first frame it
// draws (Robolectric draws none).
package device;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

public final class PhoneCamera {

    static final int WIDTH = 640;
    static final int HEIGHT = 480;

    /** The luminance of what is in front of the camera, WIDTH x HEIGHT, one byte a pixel. */
    static volatile byte[] scene;

    private PhoneCamera() {
    }

    /** The phone's camera: the feature, and one back camera; nothing is in front of it yet. */
    public static void install(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        CameraManager manager = app.getSystemService(CameraManager.class);
        try {
            if (manager.getCameraIdList().length == 0) {
                CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
                shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
                shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
                shadowOf(back).set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES,
                        new int[] {CameraMetadata.CONTROL_AF_MODE_OFF, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE});
                shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                        .addOutputSize(new Size(WIDTH, HEIGHT))
                        .addOutputSize(android.graphics.ImageFormat.YUV_420_888, new Size(WIDTH, HEIGHT)).build());
                shadowOf(manager).addCamera("0", back);
            }
        } catch (android.hardware.camera2.CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        blank();
    }

    /** "camera-blank": nothing but a plain grey surface in front of the camera. */
    public static String blank() {
        byte[] grey = new byte[WIDTH * HEIGHT];
        Arrays.fill(grey, (byte) 0x80);
        scene = grey;
        return "camera sees a blank surface";
    }

    /** "camera-qr TEXT": a QR code of the text (ZXing's encoder) held in front of the camera, on white. */
    public static String qr(String text) throws WriterException {
        int side = HEIGHT * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        byte[] seen = new byte[WIDTH * HEIGHT];
        Arrays.fill(seen, (byte) 0xEB);
        int left = (WIDTH - code.getWidth()) / 2;
        int top = (HEIGHT - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    seen[(top + y) * WIDTH + left + x] = 0x10;
                }
            }
        }
        scene = seen;
        return "camera sees a QR code of " + text;
    }

    /**
     * CameraCaptureSession.setRepeatingRequest: the camera streams to the request's targets; the
     * ImageReaders among them get a frame every 100 ms until the session or the reader is closed.
     */
    @Implements(CameraCaptureSessionImpl.class)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject
        private CameraCaptureSessionImpl session;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler)
                throws android.hardware.camera2.CameraAccessException {
            int id = super.setRepeatingRequest(request, callback, handler);
            for (Surface target : request.getTargets()) {
                Frames reader = Frames.bySurface.get(target);
                if (reader != null) {
                    reader.stream(session);
                }
            }
            return id;
        }

        @Implementation
        @Override
        protected void close() {
            for (Frames reader : Frames.bySurface.values()) {
                if (reader.streamedBy == session) {
                    reader.streamedBy = null;
                }
            }
            super.close();
        }
    }

    /**
     * ImageReader: the frames the camera sends it; acquireLatestImage gives the latest as a
     * YUV_420_888 image (at most maxImages open at once), close stops them.
     */
    @Implements(ImageReader.class)
    public static class Frames {
        static final Map<Surface, Frames> bySurface = new java.util.concurrent.ConcurrentHashMap<>();

        @RealObject
        private ImageReader reader;
        private Surface surface;
        private ImageReader.OnImageAvailableListener listener;
        private Handler handler;
        private volatile CameraCaptureSessionImpl streamedBy;
        private volatile byte[] latest;
        private final AtomicInteger open = new AtomicInteger();
        private long timestamp;

        @Implementation
        protected Surface getSurface() {
            if (surface == null) {
                surface = new Surface();
                bySurface.put(surface, this);
            }
            return surface;
        }

        @Implementation
        protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
            this.listener = listener;
            this.handler = handler;
        }

        /** The camera streams to this reader for that session: a frame now and every 100 ms. */
        void stream(CameraCaptureSessionImpl session) {
            streamedBy = session;
            Handler to = handler != null ? handler : new Handler(android.os.Looper.getMainLooper());
            to.post(new Runnable() {
                @Override
                public void run() {
                    if (streamedBy != session || surface == null) {
                        return;
                    }
                    latest = scene;
                    timestamp += 100_000_000L;
                    if (listener != null) {
                        listener.onImageAvailable(reader);
                    }
                    to.postDelayed(this, 100);
                }
            });
        }

        @Implementation
        protected Image acquireLatestImage() {
            byte[] frame = latest;
            if (frame == null || open.get() >= reader.getMaxImages()) {
                return null;
            }
            latest = null;
            open.incrementAndGet();
            return new Frame(frame, timestamp, open);
        }

        @Implementation
        protected void close() {
            streamedBy = null;
            if (surface != null) {
                bySurface.remove(surface);
                surface = null;
            }
        }
    }

    /**
     * TextureView: once attached, it gets its SurfaceTexture and tells its listener, as the phone's
     * hardware renderer does on the first frame it draws (Robolectric draws none).
     */
    @Implements(TextureView.class)
    public static class Preview extends ShadowTextureView {
        @RealObject
        private TextureView view;

        @Implementation
        protected void onAttachedToWindow() {
            reflector(Attach.class, view).onAttachedToWindow();
            view.post(() -> {
                TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
                if (view.isAttachedToWindow() && view.getSurfaceTexture() == null && listener != null) {
                    SurfaceTexture texture = new SurfaceTexture(false);
                    view.setSurfaceTexture(texture);
                    listener.onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
                }
            });
        }

        @ForType(TextureView.class)
        interface Attach {
            @Direct
            void onAttachedToWindow();
        }
    }

    /** One YUV_420_888 frame: the luminance plane, and chroma planes of no colour. */
    static final class Frame extends Image {
        private final Plane[] planes;
        private final long timestamp;
        private final AtomicInteger open;
        private boolean closed;

        Frame(byte[] luminance, long timestamp, AtomicInteger open) {
            this.timestamp = timestamp;
            this.open = open;
            byte[] chroma = new byte[WIDTH * HEIGHT / 4];
            Arrays.fill(chroma, (byte) 0x80);
            planes = new Plane[] {plane(luminance, WIDTH, 1), plane(chroma, WIDTH / 2, 1), plane(chroma, WIDTH / 2, 1)};
        }

        private static Plane plane(byte[] bytes, int rowStride, int pixelStride) {
            return new Plane() {
                private final ByteBuffer buffer = ByteBuffer.wrap(bytes.clone());

                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return pixelStride;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }

        @Override
        public int getFormat() {
            return android.graphics.ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return WIDTH;
        }

        @Override
        public int getHeight() {
            return HEIGHT;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public synchronized void close() {
            if (!closed) {
                closed = true;
                open.decrementAndGet();
            }
        }
    }
}
