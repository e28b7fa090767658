package app.access;

import android.os.HandlerThread;

import app.devicelink.CameraController;

/**
 * A step run on a worker thread's own handler: the device-link camera gives back its device,
 * session, reader and surface, then its thread quits. kind is the caller's tag (2).
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ActionRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        ((CameraController) first).releaseResources();
        ((HandlerThread) second).quitSafely();
    }
}
