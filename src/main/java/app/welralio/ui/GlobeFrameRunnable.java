/*
 * Drives the globe view on its UI thread. Kind 0 is a self-rescheduling camera tick, and any other
 * kind consumes a rendered frame. The tick measures the time since the previous tick, kept in the
 * shared TunnelState2 as connectedSince. It advances the camera held in inBounds by one of three
 * paths: a Spin, a timed transition toward limitBounds with an optional AngleRange longitude
 * blend, or a slow idle rotation. It then pushes a changed camera to OrbitMapRenderer and posts
 * itself again. The frame path shows the renderer's newest CameraFrame, hides the snapshot
 * placeholder and marks the globe ready on its first frame.
 */
package app.welralio.ui;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class GlobeFrameRunnable implements Runnable {
    public final RegionMapView globe;
    /**
     * 0 selects the camera tick, and any other value selects frame handling.
     */
    public final int kind;

    public GlobeFrameRunnable(final RegionMapView globe, final int kind) {
        this.kind = kind;
        this.globe = globe;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Ticks only while the view is live, attached, in a visible window (0 is
                // View.VISIBLE), shown and focused. Otherwise the animator is cancelled and
                // connectedSince is reset to 0, so the next tick starts with zero elapsed time.
                if (!this.globe.getReleased() && this.globe.isAttachedToWindow() && this.globe.getWindowVisibility() == 0 && this.globe.isShown() && this.globe.hasWindowFocus()) {
                    if (!this.globe.getGlobalVisibleRect(new Rect())) {
                        this.globe.cancelAnimator();
                        this.globe.getMemory().connectedSince = 0L;
                        return;
                    }
                    final long uptimeMillis = SystemClock.uptimeMillis();
                    final boolean animationsEnabled = this.globe.animationsEnabled();
                    final long connectedSince = this.globe.getMemory().connectedSince;
                    long elapsed;
                    // elapsed is clamped to 0 to 100 ms, so a 2000 ms gap between ticks advances
                    // the animation by only 100 ms. The first tick after a reset, or any tick
                    // before the view is ready, uses 0.
                    if (connectedSince > 0L && this.globe.getReady()) {
                        elapsed = RangesKt.coerceIn(uptimeMillis - connectedSince, 0L, 100L);
                    }
                    else {
                        elapsed = 0L;
                    }
                    if (animationsEnabled) {
                        final TunnelState2 mapState2 = this.globe.getMemory();
                        mapState2.sessionTime += elapsed;
                    }
                    // With animations off, the camera jumps to its end state and all transition
                    // state is cleared. During a plain transition (bytesReceived above 0, no Spin,
                    // no drag offset), inBounds is first set to the target, so both fields end on
                    // the target. Otherwise limitBounds is overwritten with the current camera.
                    if (!animationsEnabled) {
                        final TunnelState2 mapState3 = this.globe.getMemory();
                        if (mapState3.bytesReceived > 0L && mapState3.routingRules == null && mapState3.latitude == 0.0 && mapState3.longitude == 0.0) {
                            mapState3.inBounds = mapState3.limitBounds;
                        }
                        mapState3.limitBounds = mapState3.inBounds;
                        mapState3.bytesReceived = 0L;
                        mapState3.latitude = 0.0;
                        mapState3.longitude = 0.0;
                        mapState3.routingRules = null;
                        mapState3.dnsConfig = null;
                        mapState3.killSwitch = false;
                    }
                    else {
                        final TunnelState2 mapState4 = this.globe.getMemory();
                        final Spin routingRules = mapState4.routingRules;
                        if (routingRules != null) {
                            // The Spin computes the camera from the start pose outBounds and the
                            // elapsed seconds. Once sessionTime reaches bytesReceived, that
                            // counter is zeroed, while routingRules itself stays set.
                            mapState4.inBounds = routingRules.advance(mapState4.outBounds, mapState4.sessionTime / 1000.0);
                            final TunnelState2 mapState5 = this.globe.getMemory();
                            if (mapState5.sessionTime >= mapState5.bytesReceived) {
                                mapState5.bytesReceived = 0L;
                            }
                        }
                        else {
                            final long bytesReceived = mapState4.bytesReceived;
                            if (bytesReceived > 0L) {
                                // bytesReceived serves as the transition length against
                                // sessionTime. For example, 600 of 1200 gives 0.5 before RangesKt.coerceIn
                                // with bounds 0 and 1.
                                final double progress = RangesKt.coerceIn((double)mapState4.sessionTime / bytesReceived, 0.0, 1.0);
                                final TunnelState2 mapState6 = this.globe.getMemory();
                                final double latitude = mapState6.latitude;
                                CameraState next;
                                // Zero latitude and longitude select the eased transition from
                                // outBounds to limitBounds. Any other values go to applyDragOffset
                                // together with the two rates.
                                if (latitude == 0.0 && mapState6.longitude == 0.0) {
                                    final CameraState from = mapState6.outBounds;
                                    final CameraState to = mapState6.limitBounds;
                                    final double t = RangesKt.coerceIn(progress, 0.0, 1.0);
                                    // travelEase evaluates its curve at t/0.88, so at t 0.44 it
                                    // uses 0.5 while ease uses 0.44. Position therefore runs ahead
                                    // of zoom and pose.
                                    final double travelEase = ResponseParsers.smootherStep(t / 0.88);
                                    final double ease = ResponseParsers.smootherStep(t);
                                    final double fromLon = from.lon;
                                    final double lonDelta = ResponseParsers.wrapDegrees(to.lon - fromLon);
                                    final double toLat = to.lat;
                                    final double fromLat = from.lat;
                                    // hopScale grows by one unit per 35 degrees of travel and is
                                    // capped at 0.65. A 7 degree move gives 0.2, so the hop is 0.2
                                    // times the smaller of the two zooms.
                                    final double hopScale = Math.min(0.65, Math.hypot(toLat - fromLat, lonDelta) / 35);
                                    final double fromZoom = from.zoom;
                                    final double toZoom = to.zoom;
                                    final double hopZoom = Math.min(fromZoom, toZoom) * hopScale;
                                    // Offset that peaks halfway through the transition
                                    final double hop = Math.pow(Math.sin(Math.PI * ease), 2) * hopZoom;
                                    final FrameGeometry fromPose = ResponseParsers.toPose(from);
                                    final FrameGeometry toPose = ResponseParsers.toPose(to);
                                    // Every pose component is blended linearly by ease. Scale also
                                    // subtracts hop, which is zero at both ends because sin of 0
                                    // and of pi is zero.
                                    final FrameGeometry pose = new FrameGeometry(
                                            (toPose.art - fromPose.art) * ease + fromPose.art,
                                            (toPose.base - fromPose.base) * ease + fromPose.base,
                                            (toPose.width - fromPose.width) * ease + fromPose.width,
                                            (toPose.scale - fromPose.scale) * ease + fromPose.scale - hop,
                                            (toPose.x - fromPose.x) * ease + fromPose.x,
                                            (toPose.yArt - fromPose.yArt) * ease + fromPose.yArt,
                                            (toPose.yMap - fromPose.yMap) * ease + fromPose.yMap);
                                    // The photo value fades over t from 0.26 to 0.86; at t 0.56
                                    // the curve is evaluated at 0.5.
                                    final double fadeEase = ResponseParsers.smootherStep((t - 0.26) / 0.6);
                                    next = new CameraState((toLat - fromLat) * travelEase + fromLat, lonDelta * travelEase + fromLon,
                                            (toZoom - fromZoom) * ease + fromZoom, (to.scale - from.scale) * ease + from.scale, pose,
                                            (to.photo - from.photo) * fadeEase + from.photo, 192);
                                    final TunnelState2 mapState9 = this.globe.getMemory();
                                    final AngleRange spiralTransition = mapState9.dnsConfig;
                                    if (spiralTransition != null) {
                                        // Hermite blend of the longitude over the transition's duration
                                        final double startLon = mapState9.outBounds.lon;
                                        final double seconds = mapState9.sessionTime / 1000.0;
                                        final double step = spiralTransition.sweep;
                                        final double p = RangesKt.coerceIn(seconds / step, 0.0, 1.0);
                                        // With p as progress, lon becomes startLon plus (p³ − 2p²
                                        // + p)·velocity·sweep plus (3p² − 2p³)·end. It starts
                                        // along velocity·sweep and equals startLon + end at p 1.
                                        final double twoPSquared = 2 * p * p;
                                        final double endTerm = (3 * p * p - twoPSquared * p) * spiralTransition.end;
                                        next = CameraState.copy(next, 0.0, (p * p * p - twoPSquared + p) * (spiralTransition.velocity * step) + endTerm + startLon, 0.0, null, 0.0, 253);
                                    }
                                }
                                else {
                                    next = ResponseParsers.applyDragOffset(mapState6.outBounds, latitude, mapState6.longitude, mapState6.sessionTime / 1000.0, mapState6.downloadRate, mapState6.uploadRate);
                                }
                                mapState6.inBounds = next;
                                // At full progress the camera snaps exactly to limitBounds and the
                                // transition fields are cleared, which also stops per-frame
                                // rescheduling below.
                                if (progress >= 1.0) {
                                    final TunnelState2 mapState10 = this.globe.getMemory();
                                    mapState10.bytesReceived = 0L;
                                    mapState10.inBounds = mapState10.limitBounds;
                                    mapState10.latitude = 0.0;
                                    mapState10.longitude = 0.0;
                                    mapState10.dnsConfig = null;
                                }
                            }
                            else if (Intrinsics.areEqual(mapState4.region, "globe") && mapState4.inBounds.zoom < 0.3) {
                                if (this.globe.getMemory().connectedSince > 0L && this.globe.getReady() && !this.globe.getMapView().getInteracting()) {
                                    final TunnelState2 mapState11 = this.globe.getMemory();
                                    long pingDelay;
                                    if (mapState11.autoConnect) {
                                        pingDelay = 5000L;
                                    }
                                    else {
                                        pingDelay = 0L;
                                    }
                                    // Only the part of the elapsed time past the delay rotates the globe
                                    final long bytesSent = mapState11.bytesSent;
                                    final long sentAfter = bytesSent + elapsed;
                                    final long afterDelay = sentAfter - pingDelay;
                                    final long beforeDelay = bytesSent - pingDelay;
                                    // With a 5000 ms delay, bytesSent 4950 and elapsed 100,
                                    // afterDelay is 50 and beforeDelay clamps to 0, so the globe
                                    // rotates for 50 ms.
                                    final long overlapMs = (afterDelay < 0L ? 0L : afterDelay) - (beforeDelay < 0L ? 0L : beforeDelay);
                                    final long rotationMs = overlapMs <= elapsed ? overlapMs : elapsed;
                                    mapState11.bytesSent = sentAfter;
                                    final CameraState current = mapState11.inBounds;
                                    final double lon = current.lon - rotationMs / 1000.0 * mapState11.pingInterval;
                                    final double full = 360;
                                    // Longitude decreases by pingInterval degrees per second and
                                    // is wrapped into the range −180 to 180. For example, −190
                                    // gives (−190 % 360 + 540) % 360 − 180 = 170.
                                    mapState11.inBounds = CameraState.copy(current, 0.0, (lon % full + 540) % full - 180, 0.0, null, 0.0, 253);
                                }
                            }
                        }
                    }
                    final TunnelState2 mapState12 = this.globe.getMemory();
                    // Stores this tick's time, so the next tick measures elapsed from here.
                    mapState12.connectedSince = uptimeMillis;
                    // The camera is sent only when it changed or the view is not yet ready, and
                    // never to a released renderer. lastCamera is updated even without a renderer.
                    if (!Intrinsics.areEqual(this.globe.getLastCamera(), mapState12.inBounds) || !this.globe.getReady()) {
                        final OrbitMapRenderer frameSource2 = this.globe.getFrameSource();
                        if (frameSource2 != null) {
                            final CameraState camera = this.globe.getMemory().inBounds;
                            if (!frameSource2.released) {
                                frameSource2.frameState = CameraFrame.copy(frameSource2.frameState, camera, 0, 0, 6);
                                frameSource2.requestRender();
                            }
                        }
                        this.globe.setLastCamera(this.globe.getMemory().inBounds);
                    }
                    // Rescheduling stops while a sheet covers the view. Once the view is ready,
                    // ticking continues only with animations on, no interaction, and either a
                    // pending transition or the idle rotation conditions. Before ready it always
                    // continues.
                    if (this.globe.getCoveredBySheet()) {
                        return;
                    }
                    if (this.globe.getReady()) {
                        if (!animationsEnabled || this.globe.getMapView().getInteracting()) {
                            return;
                        }
                        final TunnelState2 mapState13 = this.globe.getMemory();
                        if (mapState13.bytesReceived <= 0L && (!Intrinsics.areEqual(mapState13.region, "globe") || !(mapState13.inBounds.zoom < 0.3))) {
                            return;
                        }
                    }
                    // Transitions tick on every animation frame, and other ticks are spaced 32 ms
                    // apart.
                    if (this.globe.getMemory().bytesReceived > 0L) {
                        this.globe.postOnAnimation(this);
                        return;
                    }
                    this.globe.postOnAnimationDelayed(this, 32L);
                    return;
                }
                this.globe.cancelAnimator();
                this.globe.getMemory().connectedSince = 0L;
                return;
            }
            default: {
                // The queued flag is cleared before any early return, so a skipped frame does not
                // leave it set.
                this.globe.setFrameQueued(false);
                if (!this.globe.isAttachedToWindow() || this.globe.getWindowVisibility() != 0 || !this.globe.isShown() || this.globe.getReleased() || !this.globe.hasWindowFocus()) {
                    return;
                }
                if (!this.globe.getGlobalVisibleRect(new Rect())) {
                    return;
                }
                final SurfaceTexture surfaceTexture = this.globe.getTextureView().getSurfaceTexture();
                if (surfaceTexture == null) {
                    return;
                }
                final OrbitMapRenderer frameSource = this.globe.getFrameSource();
                if (frameSource != null) {
                    // takeFrame is keyed by the texture timestamp, and a null result means no
                    // frame is shown on this pass.
                    final CameraFrame frame = frameSource.takeFrame(surfaceTexture.getTimestamp());
                    if (frame != null) {
                        this.globe.setLastFrame(frame);
                        this.globe.setLastTimestamp(surfaceTexture.getTimestamp());
                        final ImageView placeholderView = this.globe.getSnapshotView();
                        // 4 is View.INVISIBLE. The placeholder is hidden and its drawable released
                        // once a real frame is on screen.
                        placeholderView.setVisibility(4);
                        placeholderView.setImageDrawable(null);
                        final TunnelState2 mapState = this.globe.getMemory();
                        // profile is cleared only while it still refers to the captured frame.
                        if (mapState.profile == this.globe.getCapturedFrame()) {
                            mapState.profile = null;
                        }
                        // Only the first frame flips ready, updates accessibility and schedules a
                        // frame.
                        if (!this.globe.getReady()) {
                            this.globe.setReady(true);
                            this.globe.updateAccessibility();
                            this.globe.scheduleFrame();
                        }
                        this.globe.getGlobeView().invalidate();
                        this.globe.layoutMarkers();
                    }
                }
                // Runs whether or not a frame was taken, so frame handling keeps going.
                this.globe.scheduleFrameIfVisible();
                return;
            }
        }
    }
}
