/*
 * A general-purpose holder whose behaviour depends on an int kind and an untyped payload. Each
 * method casts payload to the type it needs, so the caller must construct it with a matching
 * payload, or a ClassCastException follows. get() works as a factory that reads the package name
 * from a Context held in an InstanceFactory. currentTunnelState reads the VPN service's state
 * under its lock. The last three methods measure on a BitMatrix payload: symmetricDistance calls
 * estimateModuleSize in both directions, and estimateModuleSize calls transitionDistance along a
 * line and along its reflection.
 */
package app.android.control;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.welralio.android.vpn.WelraLioVpnService;

import com.google.android.datatransport.runtime.dagger.internal.InstanceFactory;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.service.zai;
import com.google.android.gms.common.internal.service.zao;
import com.google.android.gms.common.internal.service.zap;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.NoSuchPaddingException;

import app.soldafen.SoldaFenTransportContext;
import app.billing.TunnelTransport;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.os.HandlerCompat;

public final class TaskRunner implements com.google.android.datatransport.runtime.dagger.internal.Factory {
    /**
     * Its type is fixed by the constructor used. No method checks kind before casting it.
     */
    public Object payload;
    public final int kind;

    public TaskRunner(String query) {
        this.kind = 9;
        Intrinsics.checkNotNullParameter(query, "query");
        this.payload = query;
    }

    /**
     * The boolean is ignored and payload stays null.
     */
    public TaskRunner(int i, boolean z) {
        this.kind = i;
    }

    public TaskRunner(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Kind 13 stores a main-looper Handler; every other kind stores an AtomicInteger starting at
     * 0.
     */
    public TaskRunner(int i) {
        this.kind = i;
        switch (i) {
            case 13: {
                // Asynchronous handler on the main looper
                Looper mainLooper = Looper.getMainLooper();
                Handler handler;
                // API 28 and later has createAsync. Older versions reach the Handler(Looper,
                // Callback, boolean) constructor by reflection, passing true for asynchronous.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = HandlerCompat.createAsync(mainLooper);
                } else {
                    try {
                        Class[] parameterTypes = {Looper.class, Handler.Callback.class, boolean.class};
                        handler = (Handler) Handler.class.getDeclaredConstructor(parameterTypes)
                                .newInstance(mainLooper, null, Boolean.TRUE);
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException exception) {
                        // If reflection cannot reach that constructor, a plain synchronous handler
                        // is used instead.
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor",
                                exception);
                        handler = new Handler(mainLooper);
                    } catch (InvocationTargetException exception) {
                        // Unwraps the constructor's own failure so that runtime exceptions and
                        // errors propagate unchanged. Checked causes are wrapped.
                        Throwable cause = exception.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    }
                }
                this.payload = handler;
                return;
            }
            default:
                this.payload = new AtomicInteger(0);
                return;
        }
    }

    @Override // com.google.android.datatransport.runtime.dagger.internal.Factory
    public Object get() {
        String packageName = ((Context) ((InstanceFactory) this.payload).get()).getPackageName();
        // A null package name fails at once rather than being handed to the caller.
        if (packageName == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return packageName;
    }

    /**
     * Averages the run-length estimates taken from each endpoint and divides by 7 per estimate.
     * For estimates of 70 and 72 the result is 142 / 14 ≈ 10.14. If one estimate is NaN, the other
     * alone gives, for example, 70 / 7 = 10. If both are NaN, the result is NaN.
     */
    public float symmetricDistance(com.google.zxing.ResultPoint from, com.google.zxing.ResultPoint to) {
        int i = (int) from.getX();
        int i2 = (int) from.getY();
        int i3 = (int) to.getX();
        int i4 = (int) to.getY();
        float fEstimateModuleSize = estimateModuleSize(i, i2, i3, i4);
        float fEstimateModuleSize2 = estimateModuleSize((int) to.getX(), i4, (int) from.getX(), i2);
        if (Float.isNaN(fEstimateModuleSize)) {
            return fEstimateModuleSize2 / 7.0f;
        }
        return Float.isNaN(fEstimateModuleSize2) ? fEstimateModuleSize / 7.0f : (fEstimateModuleSize + fEstimateModuleSize2) / 14.0f;
    }

    public SoldaFenTransportContext currentTunnelState() {
        WelraLioVpnService service = (WelraLioVpnService) this.payload;
        synchronized (service.lock) {
            TunnelTransport tunnelTransport = service.activeTransport;
            // Returns null unless a transport and a tunnel exist and no stop, restart or destroy
            // is in progress. Holding the lock keeps these fields and the context build consistent
            // with one another.
            if (tunnelTransport == null || service.tunnel == null || service.stopRequested || service.restarting || service.destroyed) {
                return null;
            }
            SoldaFenTransportContext soldaFenTransportContextBuildQualityContext = tunnelTransport.buildQualityContext(service.activeEndpoint, WelraLioVpnService.currentNetworkKey(service));
            return soldaFenTransportContextBuildQualityContext;
        }
    }

    /**
     * Walks a Bresenham line. Swapping axes for steep lines makes x the major axis. state counts
     * colour changes through a black run, then a white run, then a black run, and it returns the
     * Euclidean distance to the first pixel after the second black run.
     */
    public float transitionDistance(int fromX, int fromY, int toX, int toY) {
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int temp = fromX;
            fromX = fromY;
            fromY = temp;
            temp = toX;
            toX = toY;
            toY = temp;
        }
        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);
        // Starting the error at -dx/2 steps y at the midpoint, which rounds the line.
        int error = -dx / 2;
        int xStep = fromX < toX ? 1 : -1;
        int yStep = fromY < toY ? 1 : -1;
        int state = 0;
        // One past toX, so that the endpoint pixel is tested too.
        int xLimit = toX + xStep;
        // Walks the line until black, white and black runs have been passed
        for (int x = fromX, y = fromY; x != xLimit; x += xStep) {
            int realX = steep ? y : x;
            int realY = steep ? x : y;
            if ((state == 1) == ((com.google.zxing.common.BitMatrix) this.payload).get(realX, realY)) {
                if (state == 2) {
                    double xDistance = x - fromX;
                    double yDistance = y - fromY;
                    return (float) Math.sqrt(yDistance * yDistance + xDistance * xDistance);
                }
                state++;
            }
            error += dy;
            if (error > 0) {
                // Stops before y would step past the endpoint.
                if (y == toY) {
                    break;
                }
                y += yStep;
                error -= dx;
            }
        }
        // Reaching the end while still in the final black run counts the line's end as the closing
        // edge. Any earlier state gives NaN.
        if (state == 2) {
            double xDistance = xLimit - fromX;
            double yDistance = toY - fromY;
            return (float) Math.sqrt(yDistance * yDistance + xDistance * xDistance);
        }
        return Float.NaN;
    }

    /**
     * Measures from the start toward the target, then measures away from it along the reflected
     * direction, clipped to the image. From (10,10) to (30,20), the reflected x of -10 scales by
     * 10/20 = 0.5 to reach (0,5). One is subtracted because both walks count the start pixel.
     */
    public float estimateModuleSize(int fromX, int fromY, int toX, int toY) {
        float result = transitionDistance(fromX, fromY, toX, toY);
        int otherToX = fromX - (toX - fromX);
        com.google.zxing.common.BitMatrix image = (com.google.zxing.common.BitMatrix) this.payload;
        float scale;
        if (otherToX < 0) {
            scale = (float) fromX / (fromX - otherToX);
            otherToX = 0;
        } else if (otherToX >= image.getWidth()) {
            scale = (float) (image.getWidth() - 1 - fromX) / (otherToX - fromX);
            otherToX = image.getWidth() - 1;
        } else {
            scale = 1.0F;
        }
        // Applying the x scale keeps the reflected point on the same line. Any further y clipping
        // then rescales x as well, in the final call.
        int otherToY = (int) (fromY - (toY - fromY) * scale);
        float scaleY;
        if (otherToY < 0) {
            scaleY = (float) fromY / (fromY - otherToY);
            otherToY = 0;
        } else if (otherToY >= image.getHeight()) {
            scaleY = (float) (image.getHeight() - 1 - fromY) / (otherToY - fromY);
            otherToY = image.getHeight() - 1;
        } else {
            scaleY = 1.0F;
        }
        return transitionDistance(fromX, fromY, (int) ((otherToX - fromX) * scaleY + fromX), otherToY) + result - 1.0F;
    }

}
