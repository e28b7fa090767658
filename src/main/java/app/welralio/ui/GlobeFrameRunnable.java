package app.welralio.ui;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 advances the camera once per tick and reposts itself; any other kind takes a rendered
 * frame from the surface texture.
 */
public final class GlobeFrameRunnable implements Runnable {
    public final RegionMapView globe;
    public final int kind;

    public GlobeFrameRunnable(final RegionMapView globe, final int kind) {
        this.kind = kind;
        this.globe = globe;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Ticks run only while the view is unreleased, attached, visible, shown and
                // focused. Otherwise animation pauses and connectedSince resets to 0, so the next
                // tick counts no elapsed time.
                if (!this.globe.released && this.globe.isAttachedToWindow() && this.globe.getWindowVisibility() == 0 && this.globe.isShown() && this.globe.hasWindowFocus()) {
                    if (!this.globe.getGlobalVisibleRect(new Rect())) {
                        this.globe.pauseAnimation();
                        this.globe.mapState.connectedSince = 0L;
                        return;
                    }
                    final long uptimeMillis = SystemClock.uptimeMillis();
                    final boolean animationsEnabled = this.globe.animationsEnabled();
                    final long connectedSince = this.globe.mapState.connectedSince;
                    long elapsed;
                    // Elapsed time counts only after an earlier tick has set connectedSince and
                    // once the view is ready; before that it is 0.
                    if (connectedSince > 0L && this.globe.ready) {
                        elapsed = p1.a_2.i(uptimeMillis - connectedSince, 0L, 100L);
                    }
                    else {
                        elapsed = 0L;
                    }
                    if (animationsEnabled) {
                        final RegionMapState mapState2 = this.globe.mapState;
                        mapState2.sessionTime += elapsed;
                    }
                    // With animations off, a pending plain transition jumps to limitBounds,
                    // limitBounds is then set to inBounds so the two agree, and all transition,
                    // drag and rotation state is cleared.
                    if (!animationsEnabled) {
                        final RegionMapState mapState3 = this.globe.mapState;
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
                        final RegionMapState mapState4 = this.globe.mapState;
                        final RotationSpeed routingRules = mapState4.routingRules;
                        if (routingRules != null) {
                            // routingRules moves the camera from outBounds by elapsed seconds.
                            // Once sessionTime reaches bytesReceived, the length is cleared but
                            // routingRules stays set.
                            mapState4.inBounds = routingRules.advance(mapState4.outBounds, mapState4.sessionTime / 1000.0);
                            final RegionMapState mapState5 = this.globe.mapState;
                            if (mapState5.sessionTime >= mapState5.bytesReceived) {
                                mapState5.bytesReceived = 0L;
                            }
                        }
                        else {
                            final long bytesReceived = mapState4.bytesReceived;
                            if (bytesReceived > 0L) {
                                // bytesReceived serves as the transition length against
                                // sessionTime. For example, 600 of 1200 gives 0.5 before p1.a_2.g
                                // with bounds 0 and 1.
                                final double progress = p1.a_2.g((double)mapState4.sessionTime / bytesReceived, 0.0, 1.0);
                                final RegionMapState mapState6 = this.globe.mapState;
                                final double latitude = mapState6.latitude;
                                CameraState next;
                                if (latitude == 0.0 && mapState6.longitude == 0.0) {
                                    final CameraState from = mapState6.outBounds;
                                    final CameraState to = mapState6.limitBounds;
                                    final double t = p1.a_2.g(progress, 0.0, 1.0);
                                    // Position eases on t / 0.88, so its argument reaches 1 at t =
                                    // 0.88, while zoom and pose ease on t itself.
                                    final double travelEase = ResponseParsers.smootherStep(t / 0.88);
                                    final double ease = ResponseParsers.smootherStep(t);
                                    final double fromLon = from.lon;
                                    // The raw difference can exceed 180 degrees, as when going
                                    // from 170 to -170 (-340), so it is passed through wrapDegrees
                                    // first.
                                    final double lonDelta = ResponseParsers.wrapDegrees(to.lon - fromLon);
                                    final double toLat = to.lat;
                                    final double fromLat = from.lat;
                                    // The hop grows with distance in degrees and is capped at
                                    // 0.65: 17.5 degrees gives 0.5, and 35 or more gives 0.65. It
                                    // then scales the smaller of the two zooms.
                                    final double hopScale = Math.min(0.65, Math.hypot(toLat - fromLat, lonDelta) / 35);
                                    final double fromZoom = from.zoom;
                                    final double toZoom = to.zoom;
                                    final double hopZoom = Math.min(fromZoom, toZoom) * hopScale;
                                    // Offset that peaks halfway through the transition
                                    final double hop = Math.pow(Math.sin(Math.PI * ease), 2) * hopZoom;
                                    final CameraPose fromPose = ResponseParsers.toPose(from);
                                    final CameraPose toPose = ResponseParsers.toPose(to);
                                    // The hop is subtracted from the pose distance only; the other
                                    // pose fields are interpolated linearly on ease.
                                    final CameraPose pose = new CameraPose(
                                            (toPose.x - fromPose.x) * ease + fromPose.x,
                                            (toPose.y - fromPose.y) * ease + fromPose.y,
                                            (toPose.z - fromPose.z) * ease + fromPose.z,
                                            (toPose.distance - fromPose.distance) * ease + fromPose.distance - hop,
                                            (toPose.yaw - fromPose.yaw) * ease + fromPose.yaw,
                                            (toPose.pitch - fromPose.pitch) * ease + fromPose.pitch,
                                            (toPose.roll - fromPose.roll) * ease + fromPose.roll);
                                    // Fade starts at t = 0.26, where the argument is 0, and its
                                    // argument reaches 1 at t = 0.86.
                                    final double fadeEase = ResponseParsers.smootherStep((t - 0.26) / 0.6);
                                    next = new CameraState((toLat - fromLat) * travelEase + fromLat, lonDelta * travelEase + fromLon,
                                            (toZoom - fromZoom) * ease + fromZoom, (to.tilt - from.tilt) * ease + from.tilt, pose,
                                            (to.fade - from.fade) * fadeEase + from.fade, 192);
                                    final RegionMapState mapState9 = this.globe.mapState;
                                    final SpiralTransition spiralTransition = mapState9.dnsConfig;
                                    if (spiralTransition != null) {
                                        // Hermite blend of the longitude over the transition's duration
                                        final double startLon = mapState9.outBounds.lon;
                                        final double seconds = mapState9.sessionTime / 1000.0;
                                        final double step = spiralTransition.step;
                                        final double p = p1.a_2.g(seconds / step, 0.0, 1.0);
                                        // With p = 0.5, the start-velocity weight is 0.125 - 0.5 +
                                        // 0.5 = 0.125 and the endOffset weight is 0.75 - 0.25 =
                                        // 0.5.
                                        final double twoPSquared = 2 * p * p;
                                        final double endTerm = (3 * p * p - twoPSquared * p) * spiralTransition.endOffset;
                                        next = CameraState.copy(next, 0.0, (p * p * p - twoPSquared + p) * (spiralTransition.startVelocity * step) + endTerm + startLon, 0.0, null, 0.0, 253);
                                    }
                                }
                                else {
                                    // A non-zero latitude or longitude selects applyDragOffset
                                    // instead of the eased transition.
                                    next = ResponseParsers.applyDragOffset(mapState6.outBounds, latitude, mapState6.longitude, mapState6.sessionTime / 1000.0, mapState6.downloadRate, mapState6.uploadRate);
                                }
                                mapState6.inBounds = next;
                                // At progress 1 the camera is set exactly to limitBounds, and the
                                // transition and drag state is cleared.
                                if (progress >= 1.0) {
                                    final RegionMapState mapState10 = this.globe.mapState;
                                    mapState10.bytesReceived = 0L;
                                    mapState10.inBounds = mapState10.limitBounds;
                                    mapState10.latitude = 0.0;
                                    mapState10.longitude = 0.0;
                                    mapState10.dnsConfig = null;
                                }
                            }
                            else if (Intrinsics.areEqual(mapState4.region, "globe") && mapState4.inBounds.zoom < 0.3) {
                                if (this.globe.mapState.connectedSince > 0L && this.globe.ready && !this.globe.globeView.getInteracting()) {
                                    final RegionMapState mapState11 = this.globe.mapState;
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
                                    // Example with a 5000 ms delay, bytesSent 4990 and elapsed 16:
                                    // afterDelay is 6 and beforeDelay is -10, which counts as 0,
                                    // so 6 ms of rotation apply.
                                    final long overlapMs = (afterDelay < 0L ? 0L : afterDelay) - (beforeDelay < 0L ? 0L : beforeDelay);
                                    final long rotationMs = overlapMs <= elapsed ? overlapMs : elapsed;
                                    mapState11.bytesSent = sentAfter;
                                    final CameraState current = mapState11.inBounds;
                                    final double lon = current.lon - rotationMs / 1000.0 * mapState11.pingInterval;
                                    final double full = 360;
                                    // Keeps longitude in [-180, 180). For example, -190 gives
                                    // ((-190 % 360) + 540) % 360 - 180 = 170, since Java's % keeps
                                    // the sign.
                                    mapState11.inBounds = CameraState.copy(current, 0.0, (lon % full + 540) % full - 180, 0.0, null, 0.0, 253);
                                }
                            }
                        }
                    }
                    final RegionMapState mapState12 = this.globe.mapState;
                    // The next tick measures its elapsed time from here.
                    mapState12.connectedSince = uptimeMillis;
                    // The renderer gets a new frame only when the camera changed, or on every tick
                    // until ready.
                    if (!Intrinsics.areEqual(this.globe.lastCameraState, mapState12.inBounds) || !this.globe.ready) {
                        final OrbitMapRenderer frameSource2 = this.globe.frameSource;
                        if (frameSource2 != null) {
                            final CameraState camera = this.globe.mapState.inBounds;
                            if (!frameSource2.disposed) {
                                frameSource2.frame = CameraFrame.copy(frameSource2.frame, camera, 0, 0, 6);
                                frameSource2.requestRender();
                            }
                        }
                        this.globe.lastCameraState = this.globe.mapState.inBounds;
                    }
                    // While renderPending is set, this tick does not repost itself.
                    if (this.globe.renderPending) {
                        return;
                    }
                    // Once ready, ticks continue only for a transition or idle rotation, and never
                    // while interacting or with animations off. Before ready they keep polling.
                    if (this.globe.ready) {
                        if (!animationsEnabled || this.globe.globeView.getInteracting()) {
                            return;
                        }
                        final RegionMapState mapState13 = this.globe.mapState;
                        if (mapState13.bytesReceived <= 0L && (!Intrinsics.areEqual(mapState13.region, "globe") || !(mapState13.inBounds.zoom < 0.3))) {
                            return;
                        }
                    }
                    // A transition updates on every display frame; all other cases poll every 32
                    // ms.
                    if (this.globe.mapState.bytesReceived > 0L) {
                        this.globe.postOnAnimation(this);
                        return;
                    }
                    this.globe.postOnAnimationDelayed(this, 32L);
                    return;
                }
                this.globe.pauseAnimation();
                this.globe.mapState.connectedSince = 0L;
                return;
            }
            default: {
                // Cleared before any early return, so no exit path leaves it set.
                this.globe.frameScheduled = false;
                if (!this.globe.isAttachedToWindow() || this.globe.getWindowVisibility() != 0 || !this.globe.isShown() || this.globe.released || !this.globe.hasWindowFocus()) {
                    return;
                }
                if (!this.globe.getGlobalVisibleRect(new Rect())) {
                    return;
                }
                final SurfaceTexture surfaceTexture = this.globe.glView.getSurfaceTexture();
                if (surfaceTexture == null) {
                    return;
                }
                final OrbitMapRenderer frameSource = this.globe.frameSource;
                if (frameSource != null) {
                    final CameraFrame frame = frameSource.takeFrame(surfaceTexture.getTimestamp());
                    if (frame != null) {
                        this.globe.currentFrame = frame;
                        this.globe.currentFrameTimestamp = surfaceTexture.getTimestamp();
                        final ImageView placeholderView = this.globe.placeholderView;
                        // 4 is View.INVISIBLE. The placeholder is hidden and its drawable dropped
                        // once a real frame exists.
                        placeholderView.setVisibility(4);
                        placeholderView.setImageDrawable(null);
                        final RegionMapState mapState = this.globe.mapState;
                        // The profile is cleared only if it is the placeholder image itself.
                        if (mapState.profile == this.globe.placeholderImage) {
                            mapState.profile = null;
                        }
                        // The first frame marks the view ready, which also lets ticks start
                        // counting elapsed time.
                        if (!this.globe.ready) {
                            this.globe.ready = true;
                            this.globe.updateAccessibility();
                            this.globe.scheduleFrame();
                        }
                        this.globe.overlayView.invalidate();
                        this.globe.layoutMarkers();
                    }
                }
                this.globe.scheduleFrameIfVisible();
                return;
            }
        }
    }
}
