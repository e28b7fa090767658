/*
 * Runnable whose job is chosen by the constructor used. Type 0 tears down a camera preview,
 * optionally closing the camera and releasing its surface texture. Type 1 turns the app's
 * notification delegate on or off and then completes a TaskCompletionSource. Any type other than 0
 * takes the delegate path.
 */
package app.devicelink;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.os.Binder;
import android.util.Log;
import com.google.android.gms.tasks.TaskCompletionSource;
import compat.NotificationDelegates;

public final class NotificationDelegateTask implements Runnable {
    public final int type;
    public final Object target;
    public final boolean flag;
    public final Object argument;

    public NotificationDelegateTask(Context context, boolean enable, TaskCompletionSource completion) {
        this.type = 1;
        this.target = context;
        this.flag = enable;
        this.argument = completion;
    }

    public NotificationDelegateTask(boolean closeCamera, CameraController cameraController, SurfaceTexture surfaceTexture) {
        this.type = 0;
        this.flag = closeCamera;
        this.target = cameraController;
        this.argument = surfaceTexture;
    }

    @Override
    public void run() {
        switch (this.type) {
            case 0: {
                // The surface texture is released even when the camera is left open; a null
                // texture is skipped.
                if (this.flag) ((CameraController) this.target).closeCamera();
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.argument;
                if (surfaceTexture != null) surfaceTexture.release();
                return;
            }
            default: {
                Context context = (Context) this.target;
                TaskCompletionSource completion = (TaskCompletionSource) this.argument;
                try {
                    // Proceeds only when the calling uid is this app's own; otherwise it logs and
                    // returns, and the finally block still completes the task.
                    if (Binder.getCallingUid() != context.getApplicationInfo().uid) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                        return;
                    }
                    SharedPreferences.Editor editor = a.a_2.w(context).edit();
                    // The initialized flag is saved and applied before the delegate is changed.
                    editor.putBoolean("proxy_notification_initialized", true);
                    editor.apply();
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    if (this.flag) {
                        NotificationDelegates.enableDelegate(notificationManager);
                    } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                        NotificationDelegates.disableDelegate(notificationManager);
                    }
                } finally {
                    // Runs on every path, including the uid mismatch and exceptions, so anyone
                    // waiting on the task always gets a null result.
                    completion.trySetResult(null);
                }
                return;
            }
        }
    }
}
