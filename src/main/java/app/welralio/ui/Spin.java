/*
 * Turns a horizontal fling velocity into a longitude spin for the camera, which eases from the
 * fling rate down to a slow steady rate in the fling's direction.
 */
package app.welralio.ui;

import kotlin.ranges.RangesKt;

public final class Spin {
    public final double angularVelocity;
    public final double spinRate;

    public Spin(CameraState camera, double vx, double width, double height) {
        double sizes = ResponseParsers.computeViewSizes(width, height, camera).radius;
        // Negated velocity per pixel of view radius; the radius is floored at 1 so a tiny or zero
        // view cannot divide by zero.
        double perPx = -vx / Math.max(1.0, sizes);
        double lat = (camera.lat * 3.141592653589793d) / ((double) 180);
        // Dividing by cos(latitude), floored at 0.25, speeds the spin near the poles by at most
        // four times; the result is turned back into degrees.
        double raw = (perPx / Math.max(0.25, Math.cos(lat))) * ((double) 180) / 3.141592653589793d;
        // The check is false for NaN and infinities, which give 0. Finite values go through RangesKt.coerceIn
        // with the bounds -1440 and 1440.
        this.angularVelocity = Math.abs(raw) <= Double.MAX_VALUE ? RangesKt.coerceIn(raw, -1440.0d, 1440.0d) : 0.0d;
        // Only the direction is kept: +1.5, -1.5, or 0 when angularVelocity is 0.
        this.spinRate = Math.signum(this.angularVelocity) * 1.5d;
    }

    public final CameraState advance(CameraState camera, double seconds) {
        double elapsed = Math.max(0.0d, seconds);
        double lon = (this.spinRate * elapsed) + camera.lon;
        double rateDelta = this.angularVelocity - this.spinRate;
        // New longitude = lon + spinRate*t + (v - spinRate)(1 - e^(-1.8t))/1.8, the integral of a
        // rate that decays from v to spinRate. Example: v=100 and t=1 give 1.5 + 98.5*0.835/1.8,
        // about 47.2 degrees; a negative t counts as 0.
        double easing = 1 - Math.exp(elapsed * -1.8d);
        return CameraState.copy(camera, 0.0d, lon + ((rateDelta * easing) / 1.8d), 0.0d, null, 0.0d, 253);
    }
}
