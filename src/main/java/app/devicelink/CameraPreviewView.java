/*
 * Shows a camera preview in a rounded TextureView, with a centred placeholder TextView on top.
 * Three flags, active (setActive), attached (window attach and detach) and surfaceTexture (texture
 * callbacks), each change through a callback that then calls updateCamera. updateCamera starts the
 * camera on the controller's background handler once all three allow it, and stops it when one
 * goes away. applyState receives stream state changes and shows or hides the placeholder, or
 * clears cameraStarted. updateTransform rescales and rotates the texture whenever the view size,
 * the surface size or the video size changes.
 */
package app.devicelink;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Display;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import app.access.DispatchTask2;
import app.api.DispatchTask;

public final class CameraPreviewView extends FrameLayout implements TextureView.SurfaceTextureListener {
    /**
     * Set by setActive. This is one of the three conditions updateCamera requires.
     */
    public boolean active;
    public boolean attached;
    /**
     * True from the moment a start is requested until a stop, surface loss or applyState with
     * ordinal 3. It stops updateCamera from starting the camera twice.
     */
    public boolean cameraStarted;
    public final CameraController controller;
    public final DispatchTask listener;
    public final TextView placeholderText;
    public SurfaceTexture surfaceTexture;
    public final TextureView textureView;
    /**
     * The video size is filled in from outside. updateTransform does nothing until both dimensions
     * are positive.
     */
    public int videoHeight;
    public int videoWidth;
    /**
     * The default of 90 means the preview starts out treating the video as rotated a quarter turn,
     * so width and height are swapped.
     */
    public int displayRotation = 90;

    public CameraPreviewView(Context context, CameraController cameraController, float radius, String startingText, UiUpdater uiUpdater, DispatchTask dispatchTask) {
        super(context);
        Intrinsics.checkNotNullParameter(startingText, "startingText");
        this.controller = cameraController;
        this.listener = dispatchTask;
        TextureView textureView = new TextureView(context);
        this.textureView = textureView;
        TextView textView = new TextView(context);
        this.placeholderText = textView;
        // Clips the children to the rounded outline, so the preview corners follow the radius.
        setClipToOutline(true);
        setOutlineProvider(new RoundOutlineProvider(radius));
        textureView.setSurfaceTextureListener(this);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services see only the placeholder
        // text.
        textureView.setImportantForAccessibility(2);
        // -1 is MATCH_PARENT, so the texture fills the frame. -2 is WRAP_CONTENT, and gravity 17
        // is CENTER, used for the text and its layout.
        addView(textureView, new FrameLayout.LayoutParams(-1, -1));
        textView.setText(startingText);
        textView.setGravity(17);
        // The caller's uiUpdater styles the placeholder before it is added above the texture.
        uiUpdater.invoke(textView);
        addView(textView, new FrameLayout.LayoutParams(-1, -2, 17));
    }

    // Scales the preview to fill the view and compensates for the display rotation.
    public final void updateTransform() {
        TextureView textureView = this.textureView;
        float width = textureView.getWidth();
        float height = textureView.getHeight();
        boolean noWidth = width <= 0.0f;
        boolean noHeight = height <= 0.0f;
        // Leaves the transform unchanged until the view is laid out and the video size is known.
        if (noWidth || noHeight || this.videoWidth <= 0 || this.videoHeight <= 0) {
            return;
        }
        Display display = getDisplay();
        int rotation = display != null ? display.getRotation() : 0;
        // Swaps the buffer dimensions when displayRotation is 90 or 270. For example, a 1920x1080
        // video with the default 90 becomes a 1080x1920 preview.
        boolean swapped = this.displayRotation % 180 == 90;
        float previewWidth = swapped ? this.videoHeight : this.videoWidth;
        float previewHeight = swapped ? this.videoWidth : this.videoHeight;
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        RectF rectF = new RectF(0.0f, 0.0f, previewWidth, previewHeight);
        // Centres the buffer-sized rectangle over the view, so the scaling below keeps the image
        // centred.
        rectF.offset(centerX - rectF.centerX(), centerY - rectF.centerY());
        boolean sideways = rotation == 1 || rotation == 3;
        float scaleX = width / (sideways ? previewHeight : previewWidth);
        if (!sideways) {
            previewWidth = previewHeight;
        }
        // Takes the larger of the two axis ratios so the preview covers the whole view, with the
        // overflow cropped. For example, a 1000x2000 view at rotation 0 with a 1080x1920 preview
        // gives max(0.926, 1.042) = 1.042.
        float scale = Math.max(scaleX, height / previewWidth);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0.0f, 0.0f, width, height), rectF, Matrix.ScaleToFit.FILL);
        matrix.postScale(scale, scale, centerX, centerY);
        // Rotation values 1, 2 and 3 are the 90, 180 and 270 degree display rotations. The matrix
        // turns by the opposite amount: -90, 180 and +90.
        if (rotation == 1) {
            matrix.postRotate(-90.0f, centerX, centerY);
        } else if (rotation == 2) {
            matrix.postRotate(180.0f, centerX, centerY);
        } else if (rotation == 3) {
            matrix.postRotate(90.0f, centerX, centerY);
        }
        textureView.setTransform(matrix);
    }

    public final void applyState(StreamState streamState) {
        // Ordinal 0 is ignored, 1 shows the placeholder (0 is VISIBLE), and 2 hides it (8 is
        // GONE). Ordinal 3 clears cameraStarted and notifies the listener, so a later updateCamera
        // can start again. Any other ordinal throws.
        int iOrdinal = streamState.ordinal();
        if (iOrdinal == 0) {
            return;
        }
        if (iOrdinal == 1) {
            this.placeholderText.setVisibility(0);
        } else if (iOrdinal == 2) {
            this.placeholderText.setVisibility(8);
        } else {
            if (iOrdinal != 3) {
                throw new NoWhenBranchMatchedException();
            }
            this.cameraStarted = false;
            this.listener.invoke();
        }
    }

    // Starts the camera once the view is active, attached and has a surface; stops it when any of these goes away.
    public final void updateCamera() {
        SurfaceTexture surfaceTexture = this.surfaceTexture;
        boolean ready = this.active && this.attached && surfaceTexture != null;
        if (ready && !this.cameraStarted) {
            this.cameraStarted = true;
            CameraController cameraController = this.controller;
            if (surfaceTexture == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            cameraController.getClass();
            // A released controller gets no new start request.
            if (cameraController.released) {
                return;
            }
            // The incremented generation and the surface are passed to the posted task, and
            // activeRequest points back at this view.
            int i = cameraController.generation + 1;
            cameraController.generation = i;
            cameraController.activeRequest = this;
            applyState(StreamState.STARTING);
            Handler handler = cameraController.handler;
            // The controller's handler thread is created on the first start and reused by every
            // later one.
            if (handler == null) {
                HandlerThread handlerThread = new HandlerThread("8tunnel-device-link-camera");
                handlerThread.start();
                cameraController.handlerThread = handlerThread;
                Handler handler2 = new Handler(handlerThread.getLooper());
                cameraController.handler = handler2;
                handler = handler2;
            }
            handler.post(new DispatchTask2(i, 1, cameraController, surfaceTexture));
            return;
        }
        // The stop path runs only when the camera was started and a condition is now missing.
        if (ready || !this.cameraStarted) {
            return;
        }
        this.cameraStarted = false;
        // Detaches the preview from the controller and shows the placeholder again.
        this.controller.setPreviewTexture(this, null);
        this.placeholderText.setVisibility(0);
    }

    public final boolean getActive() {
        return this.active;
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        updateCamera();
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        // attached is cleared and the camera is stopped before super.onDetachedFromWindow runs.
        this.attached = false;
        updateCamera();
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public final void onMeasure(int i, int i2) {
        // Measures both sides from the width spec with mode 1073741824 (EXACTLY), so the view is
        // square. For example, a width of 600 gives 600x600.
        int size = View.MeasureSpec.getSize(i);
        int iMakeMeasureSpec = View.MeasureSpec.makeMeasureSpec(size, 1073741824);
        super.onMeasure(iMakeMeasureSpec, iMakeMeasureSpec);
    }

    @Override // android.view.View
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        updateTransform();
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
        this.surfaceTexture = surfaceTexture;
        updateCamera();
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
        // Clears the surface and cameraStarted, then hands the old texture to the controller.
        this.surfaceTexture = null;
        this.cameraStarted = false;
        this.controller.setPreviewTexture(this, surfaceTexture);
        // Returning false means the TextureView does not release the SurfaceTexture itself.
        return false;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
        updateTransform();
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
    }

    public final void setActive(boolean active) {
        // Setting the same value again does not call updateCamera.
        if (this.active == active) {
            return;
        }
        this.active = active;
        updateCamera();
    }
}
