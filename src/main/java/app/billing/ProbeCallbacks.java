/*
 * Dispatches one of five callbacks by kind, each casting target to the type its branch needs:
 * building a ProbeChannel for a transport, cancelling a continuation, releasing a semaphore,
 * starting an account operation from the main activity, or finishing a drag on the region map.
 * save is an alias for process. Callers must pair each kind with a matching target and matching
 * argument types, since a mismatch fails with a ClassCastException.
 */
package app.billing;

import android.os.Build;
import android.os.SystemClock;
import kotlinx.coroutines.CancellableContinuation;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.ui.AccountOperationToken;
import app.welralio.ui.ResponseParsers;
import app.welralio.ui.CameraState;
import app.welralio.ui.MainActivityAction2;
import app.welralio.ui.TunnelState2;
import app.welralio.ui.RegionMapView;
import app.welralio.ui.Spin;
import app.functions.Processor;
import java.util.UUID;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.sync.Semaphore;

/**
 * Runs one of several callbacks picked by kind. Kind 0 builds an EgressProbeRequest, kind 1
 * cancels a CancellableContinuation with the given error, kind 3 starts an account operation, and the default
 * handles the end of a map drag.
 */
public final class ProbeCallbacks implements Processor {
    public final int kind;
    public final Object target;

    public ProbeCallbacks(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final Object save(Object o, Object o1, Object o2) {
        return process(o, o1, o2);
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
                    TunnelTransport environment = (TunnelTransport) target;
                    // The channel gets the transport's probe socket file as an absolute path and
                    // the session UUID as its client id, plus the requested host, port and
                    // timeout.
                    String absolutePath = environment.probeSocketFile.getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                    UUID clientId = environment.sessionUuid;
                    Intrinsics.checkNotNullExpressionValue(clientId, "egressProbeClientId");
                    return new ProbeChannel(absolutePath, clientId, host, port, timeoutMillis);
                }
            case 1:
                {
                    Throwable error = (Throwable) o;
                    ((CancellableContinuation) target).cancel(error);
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
                    // The operation runs with the token's generation and tenant id, and the action
                    // built from the flag and the string is passed along as its action.
                    MainActivityAction2 action = new MainActivityAction2(activity, booleanValue, s);
                    String secret = token.tenantId;
                    activity.runAccountOperation(token.generation, secret, action);
                    return unit;
                }
            default:
                {
                    double velocityX = (Double) o;
                    double velocityY = (Double) o1;
                    boolean fling = (Boolean) o2;
                    RegionMapView view = (RegionMapView) target;
                    TunnelState2 state = view.getMemory();
                    // Every drag end first zeroes these two timers and requests a redraw, whether
                    // or not the map then moves.
                    state.connectedSince = 0L;
                    state.sessionTime = 0L;
                    view.scheduleFrame();
                    // Movement needs a speed above 40: velocity (30, 40) gives hypot 50 and moves
                    // the map, while (24, 32) gives exactly 40 and does not.
                    if (view.getInteractive() && !view.getCoveredBySheet() && view.getReady() && !(Math.hypot(velocityX, velocityY) <= 40.0)) {
                        CameraState camera = state.inBounds;
                        // A fling on the globe zoomed out below 0.3 becomes a 4-second spin kept
                        // in routingRules; otherwise the camera eases to a drag offset scaled by
                        // 1.1 over 1100 ms, and the view size and velocity are stored in the
                        // state.
                        if (fling && state.region.equals("globe") && camera.zoom < 0.3) {
                            double width = view.viewWidthDegrees();
                            double height = view.viewHeightDegrees();
                            Spin spin = new Spin(camera, velocityX, width, height);
                            view.animateTo(spin.advance(camera, 4.0), 4000L);
                            state.routingRules = spin;
                        } else {
                            view.animateTo(ResponseParsers.applyDragOffset(camera, velocityX, velocityY, 1.1, view.viewWidthDegrees(), view.viewHeightDegrees()), 1100L);
                            state.downloadRate = view.viewWidthDegrees();
                            state.uploadRate = view.viewHeightDegrees();
                            state.latitude = velocityX;
                            state.longitude = velocityY;
                            view.scheduleFrame();
                        }
                    }
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (fling && view.getInteractive() && !view.getCoveredBySheet() && view.isHapticFeedbackEnabled()) {
                        TunnelState2 current = view.getMemory();
                        // Feedback fires at most once per 2000 ms of uptime: with lastUpdateTime
                        // 10000, a fling at 11500 is silent and one at 12001 plays. killSwitch
                        // then records whether a spin was stored.
                        if (current.region.equals("globe") && current.inBounds.zoom < 0.3 && uptimeMillis - current.lastUpdateTime > 2000L) {
                            current.lastUpdateTime = uptimeMillis;
                            current.killSwitch = current.routingRules != null;
                            // CONFIRM on API 30 and later, VIRTUAL_KEY before.
                            view.performHapticFeedback(Build.VERSION.SDK_INT >= 30 ? 16 : 1);
                            // Sound effect 0 is the standard click.
                            view.playSoundEffect(0);
                        }
                    }
                    return unit;
                }
        }
    }
}
