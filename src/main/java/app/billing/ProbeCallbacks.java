package app.billing;

import android.os.Build;
import android.os.SystemClock;
import app.access.ProbeScope;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.ui.AccountOperationToken;
import app.welralio.ui.CameraMotion;
import app.welralio.ui.CameraState;
import app.welralio.ui.MainActivityAction2;
import app.welralio.ui.MapGestureState;
import app.welralio.ui.RegionMapView;
import app.welralio.ui.Spin;
import app.functions.Processor;
import java.util.UUID;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.sync.Semaphore;

/**
 * Runs one of several callbacks picked by kind. Kind 0 builds an EgressProbeRequest, kind 1
 * cancels a ProbeScope with the given error, kind 3 starts an account operation, and the default
 * handles the end of a map drag.
 */
public final class ProbeCallbacks implements Processor {
    public final int kind;
    public final Object target;

    public ProbeCallbacks(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object process(Object o, Object o1, Object o2) {
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                {
                    String host = (String) o;
                    int port = (Integer) o1;
                    int timeoutMillis = (Integer) o2;
                    Intrinsics.checkNotNullParameter(host, "host");
                    ProbeEnvironment environment = (ProbeEnvironment) target;
                    // The request carries the environment's storage path and egress client id
                    // along with the host, port and timeout.
                    String absolutePath = environment.storageDir.getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                    UUID clientId = environment.egressProbeClientId;
                    Intrinsics.checkNotNullExpressionValue(clientId, "egressProbeClientId");
                    return new EgressProbeRequest(absolutePath, clientId, host, port, timeoutMillis);
                }
            case 1:
                {
                    Throwable error = (Throwable) o;
                    ((ProbeScope) target).cancel(error);
                    return unit;
                }
            case 2:
                {
                    ((Semaphore) target).release();
                    return unit;
                }
            case 3:
                {
                    String s = (String) o;
                    AccountOperationToken token = (AccountOperationToken) o1;
                    boolean booleanValue = (Boolean) o2;
                    Intrinsics.checkNotNullParameter(token, "accountToken");
                    WelraLioMainActivity activity = (WelraLioMainActivity) target;
                    MainActivityAction2 action = new MainActivityAction2(activity, booleanValue, s);
                    String secret = token.token;
                    activity.runAccountOperation(token.accountId, secret, action);
                    return unit;
                }
            default:
                {
                    double velocityX = (Double) o;
                    double velocityY = (Double) o1;
                    boolean fling = (Boolean) o2;
                    RegionMapView view = (RegionMapView) target;
                    MapGestureState state = view.gestureState;
                    // Drag timing is reset at the end of every gesture, even when no animation
                    // follows.
                    state.dragStartTime = 0L;
                    state.dragElapsed = 0L;
                    view.refresh();
                    // Speeds at or below 40 start no animation. Velocity (30, 40) has length 50
                    // and moves; (24, 32) has length 40 and does not.
                    if (view.interactive && !view.animating && view.isReady() && !(Math.hypot(velocityX, velocityY) <= 40.0)) {
                        CameraState camera = state.camera;
                        // A fling on the globe below zoom 0.3 spins the camera for 4000 ms. Any
                        // other case uses a 1100 ms fling.
                        if (fling && state.mode.equals("globe") && camera.zoom < 0.3) {
                            double width = view.viewWidth();
                            double height = view.viewHeight();
                            Spin spin = new Spin(camera, velocityX, width, height);
                            view.animateTo(spin.cameraAt(camera, 4.0), 4000L);
                            state.spin = spin;
                        } else {
                            view.animateTo(CameraMotion.fling(camera, velocityX, velocityY, 1.1, view.viewWidth(), view.viewHeight()), 1100L);
                            // Stores the fling's view size and velocity on the gesture state.
                            state.flingWidth = view.viewWidth();
                            state.flingHeight = view.viewHeight();
                            state.flingVelocityX = velocityX;
                            state.flingVelocityY = velocityY;
                            view.refresh();
                        }
                    }
                    // Uptime is monotonic, so changes to the wall clock cannot break the haptic
                    // spacing.
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (fling && view.interactive && !view.animating && view.hapticsEnabled) {
                        MapGestureState current = view.gestureState;
                        // Haptics play at most once every 2000 ms, and only on the globe below
                        // zoom 0.3.
                        if (current.mode.equals("globe") && current.renderedCamera.zoom < 0.3 && uptimeMillis - current.lastHapticMs > 2000L) {
                            current.lastHapticMs = uptimeMillis;
                            current.spinActive = current.spin != null;
                            // CONFIRM on API 30 and later, VIRTUAL_KEY before.
                            view.performHapticFeedback(Build.VERSION.SDK_INT >= 30 ? 16 : 1);
                            view.feedback.play();
                        }
                    }
                    return unit;
                }
        }
    }
}
