/*
 * Touch surface for a map: it turns one- and multi-finger touches into pan and pinch steps for a
 * ViewportUpdater and, when a gesture ends, reports its velocity and whether it counts as a
 * horizontal swipe to a ProbeCallbacks. onTouchEvent keeps per-gesture state in the fields
 * (centroid, accumulated drag, pinch span, velocity tracker), starting it on ACTION_DOWN and
 * releasing it on release or cancel; detaching or disabling the view releases it too. Positions
 * and velocities are converted from pixels to dp before they are reported. Accessibility users get
 * zoom and move actions that send fixed steps through the same two listeners.
 */
package app.welralio.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.billing.ProbeCallbacks;
import app.welralio.android.WelraLioMainActivity;
import kotlin.ranges.RangesKt;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.Iterator;

public final class MapGestureView extends View {
    public final ViewportUpdater transformListener;

    public final ProbeCallbacks flingListener;

    public final OrbitMapTask interactionGuard;

    public float lastX;
    public float lastY;

    /**
     * Pixels per dp; every reported position, delta and velocity is divided by it.
     */
    public final double density;
    /**
     * Twice the platform touch slop, in pixels: spans below it give no scaling, and a span change
     * must exceed it before scaling starts.
     */
    public final double touchSlop;

    /**
     * Drag in dp accumulated since ACTION_DOWN, read only by the swipe test on release.
     */
    public double totalDx;
    public double totalDy;

    /**
     * Event time of ACTION_DOWN in ms; the swipe test needs the release to come 0.01 to 0.7 s
     * after it.
     */
    public long downTime;
    public boolean interacting;
    /**
     * Set when any extra pointer goes down and cleared only on the next ACTION_DOWN, so a gesture
     * that was ever multi-touch never ends as a swipe.
     */
    public boolean pointerDown;
    public boolean scaling;

    public VelocityTracker velocityTracker;

    /**
     * Baseline span taken at the last non-move event, or the last move with a span below
     * touchSlop; scaling starts once the span moves more than touchSlop away from it.
     */
    public double previousSpan;

    /**
     * Span of the previous event; each move's scale factor is the new span divided by this one, so
     * factors are per step, not relative to the gesture start.
     */
    public double currentSpan;

    public MapGestureView(WelraLioMainActivity context, ViewportUpdater transformListener, ProbeCallbacks flingListener, OrbitMapTask interactionGuard) {
        super(context);
        this.transformListener = transformListener;
        this.flingListener = flingListener;
        this.interactionGuard = interactionGuard;
        this.density = getResources().getDisplayMetrics().density;
        android.view.ViewConfiguration viewConfiguration = android.view.ViewConfiguration.get(context);
        this.touchSlop = viewConfiguration.getScaledTouchSlop() * 2.0;
        setClickable(true);
        setFocusable(true);
        setTag("orbit.gesture");
        setContentDescription(localize("Карта. Перемещайте и меняйте масштаб", "Interactive map. Drag and pinch to explore"));
        setImportantForAccessibility(1);
    }

    /**
     * Here the English text is the second argument, returned only when the language is exactly
     * "en"; the VpnMessages2.localize calls in this document pass English first.
     */
    public static String localize(String str, String str2) {
        return LocalizedStrings.language.equals("en") ? str2 : str;
    }

    public final boolean getInteracting() {
        return this.interacting;
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        // Ends the gesture and returns the tracker to the pool; otherwise it would stay held until
        // the next ACTION_DOWN replaced it.
        this.interacting = false;
        VelocityTracker velocityTracker = this.velocityTracker;
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        this.velocityTracker = null;
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        // The slider class name and the scroll forward (4096) and backward (8192) actions expose
        // zoom as an adjustable control; the move actions are added west, east, north, south, so
        // their ids follow that order.
        accessibilityNodeInfo.setClassName("android.widget.SeekBar");
        accessibilityNodeInfo.addAction(new AccessibilityNodeInfo.AccessibilityAction(4096, localize("Приблизить", "Zoom in")));
        accessibilityNodeInfo.addAction(new AccessibilityNodeInfo.AccessibilityAction(8192, localize("Отдалить", "Zoom out")));
        Iterator it = ArraysKt.asList(new String[]{localize("На запад", "Move west"), localize("На восток", "Move east"), localize("На север", "Move north"), localize("На юг", "Move south")}).iterator();
        int i = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int i2 = i + 1;
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            // Move actions use the ids 16973824..16973827, handled in performAccessibilityAction.
            accessibilityNodeInfo.addAction(new AccessibilityNodeInfo.AccessibilityAction(i + 16973824, (String) next));
            i = i2;
        }
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        Double valueOf;
        if (!isEnabled()) {
            return false;
        }
        int actionMasked = motionEvent.getActionMasked();
        double d = this.density;
        // Starts a gesture: stops the parent from intercepting, replaces any leftover tracker,
        // clears the per-gesture totals and calls interactionGuard, then sends a zero offset at
        // scale 1 anchored at the touch point in dp.
        if (actionMasked == 0) {
            this.interacting = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            VelocityTracker velocityTracker = this.velocityTracker;
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            this.velocityTracker = VelocityTracker.obtain();
            this.pointerDown = false;
            this.totalDx = 0.0d;
            this.totalDy = 0.0d;
            this.downTime = motionEvent.getEventTime();
            this.interactionGuard.invoke();
            Double valueOf2 = Double.valueOf(0.0d);
            this.transformListener.onViewportChanged(valueOf2, valueOf2, Double.valueOf(1.0d), Double.valueOf(motionEvent.getX() / d), Double.valueOf(motionEvent.getY() / d));
        }
        VelocityTracker velocityTracker2 = this.velocityTracker;
        if (velocityTracker2 != null) {
            velocityTracker2.addMovement(motionEvent);
        }
        // Pointers still down, leaving out one that is going up.
        int actionIndex = motionEvent.getActionMasked() == 6 ? motionEvent.getActionIndex() : -1;
        IntRange T = RangesKt.until(0, motionEvent.getPointerCount());
        ArrayList arrayList = new ArrayList();
        for (Object obj : T) {
            if (((Number) obj).intValue() != actionIndex) {
                arrayList.add(obj);
            }
        }
        double d2 = 0.0d;
        double d3 = 0.0d;
        for (Iterator it = arrayList.iterator(); it.hasNext(); it = it) {
            d3 += motionEvent.getX(((Number) it.next()).intValue());
        }
        // The count is clamped to 1 so the centroid never divides by zero.
        float size = arrayList.size();
        if (size < 1) {
            size = 1.0f;
        }
        float f = ((float) d3) / size;
        for (Iterator it2 = arrayList.iterator(); it2.hasNext(); it2 = it2) {
            d2 += motionEvent.getY(((Number) it2.next()).intValue());
        }
        float size2 = arrayList.size();
        if (size2 < 1.0f) {
            size2 = 1.0f;
        }
        float f2 = ((float) d2) / size2;
        // Pinch span: twice the mean distance of the pointers from their centre.
        double d4 = 0.0d;
        // Example: two pointers at x 100 and 300 on the same y give a centroid of 200, mean
        // distances of 100 in x and 0 in y, and a span of hypot(100, 0) × 2 = 200, the distance
        // between them; a single pointer keeps the span at 0.
        if (arrayList.size() >= 2) {
            double d7 = 2;
            Iterator it3 = arrayList.iterator();
            double d8 = 0.0d;
            while (it3.hasNext()) {
                d8 += Math.abs(motionEvent.getX(((Number) it3.next()).intValue()) - f);
            }
            double size3 = d8 / arrayList.size();
            Iterator it4 = arrayList.iterator();
            while (it4.hasNext()) {
                d4 += Math.abs(motionEvent.getY(((Number) it4.next()).intValue()) - f2);
            }
            double size4 = d4 / arrayList.size();
            d4 = Math.hypot(size3, size4) * d7;
        }
        double d9 = d4;
        // Scaling starts once the span has moved more than the touch slop.
        if (motionEvent.getActionMasked() != 2) {
            // Every non-move event (down, pointer down or up, release, cancel) resets scaling and
            // makes the current span the new baseline, so a change in finger count is not read as
            // a pinch.
            this.scaling = false;
            this.previousSpan = d9;
            valueOf = Double.valueOf(1.0d);
        } else if (!(d9 < this.touchSlop)) {
            if (!this.scaling && Math.abs(d9 - this.previousSpan) > this.touchSlop) {
                this.scaling = true;
            }
            if (this.scaling) {
                double d10 = this.currentSpan;
                if (d10 >= this.touchSlop) {
                    valueOf = Double.valueOf(d9 / d10);
                } else {
                    valueOf = Double.valueOf(1.0d);
                }
            } else {
                valueOf = Double.valueOf(1.0d);
            }
        } else {
            this.scaling = false;
            this.previousSpan = d9;
            valueOf = Double.valueOf(1.0d);
        }
        // Stored after the factor is computed, so the next move divides by this event's span.
        this.currentSpan = d9;
        int actionMasked2 = motionEvent.getActionMasked();
        if (actionMasked2 != 1) {
            if (actionMasked2 != 2) {
                if (actionMasked2 != 3) {
                    if (actionMasked2 != 5) {
                        // Down, pointer up and other actions only store the centroid, so the next
                        // move measures its delta from the centroid of the pointers still down
                        // instead of jumping.
                        this.lastX = f;
                        this.lastY = f2;
                        return true;
                    }
                    this.pointerDown = true;
                    this.lastX = f;
                    this.lastY = f2;
                    return true;
                }
            } else {
                // The move delta is in dp from the previous event's centroid and is added to the
                // gesture totals; the focus sent with the scale factor is the current centroid in
                // dp.
                double d12 = this.totalDx;
                double d13 = (f - this.lastX) / d;
                this.totalDx = d12 + d13;
                this.totalDy += (f2 - this.lastY) / d;
                this.transformListener.onViewportChanged(Double.valueOf(d13), Double.valueOf((f2 - this.lastY) / d), valueOf, Double.valueOf(f / d), Double.valueOf(f2 / d));
                this.lastX = f;
                this.lastY = f2;
                return true;
            }
        }
        // Release and cancel both end the gesture here.
        this.interacting = false;
        VelocityTracker velocityTracker3 = this.velocityTracker;
        if (velocityTracker3 != null) {
            // A unit of 1000 gives velocities in pixels per second, which are then divided by
            // density into dp per second.
            velocityTracker3.computeCurrentVelocity(1000);
        }
        // Cancel, or a release after any multi-touch, reports zero velocity and no swipe.
        if (motionEvent.getActionMasked() != 1 || this.pointerDown) {
            this.flingListener.process(Double.valueOf(0.0d), Double.valueOf(0.0d), Boolean.FALSE);
        } else {
            VelocityTracker velocityTracker4 = this.velocityTracker;
            double xVelocity = (velocityTracker4 != null ? velocityTracker4.getXVelocity() : 0.0f) / d;
            VelocityTracker velocityTracker5 = this.velocityTracker;
            double yVelocity = (velocityTracker5 != null ? velocityTracker5.getYVelocity() : 0.0f) / d;
            ProbeCallbacks probeCallbacks = this.flingListener;
            Double valueOf3 = Double.valueOf(xVelocity);
            Double valueOf4 = Double.valueOf(yVelocity);
            double d14 = this.totalDx;
            double d15 = this.totalDy;
            double eventTime = (motionEvent.getEventTime() - this.downTime) / 1000.0d;
            // A swipe needs 0.01 to 0.7 s, at least 1600 dp/s and 90 dp horizontally, and both
            // drag and speed at least 1.8 times their vertical parts; e.g. 0.3 s, vx 2000, vy 400,
            // totalDx 120, totalDy 30 passes, since 120 ≥ 54 and 2000 ≥ 720. Velocities are
            // reported even when the flag is false.
            probeCallbacks.process(valueOf3, valueOf4, Boolean.valueOf(eventTime >= 0.01d && eventTime <= 0.7d && Math.abs(xVelocity) >= 1600.0d && Math.abs(d14) >= 90.0d && Math.abs(d14) >= Math.abs(d15) * 1.8d && Math.abs(xVelocity) >= Math.abs(yVelocity) * 1.8d));
        }
        VelocityTracker velocityTracker6 = this.velocityTracker;
        if (velocityTracker6 != null) {
            velocityTracker6.recycle();
        }
        this.velocityTracker = null;
        // Lets the parent intercept touches again once the gesture is over.
        getParent().requestDisallowInterceptTouchEvent(false);
        // A click is performed only on release, not on cancel.
        if (motionEvent.getActionMasked() == 1) {
            super.performClick();
        }
        this.lastX = f;
        this.lastY = f2;
        return true;
    }

    @Override // android.view.View
    public final boolean performAccessibilityAction(int i, Bundle bundle) {
        if (!isEnabled()) {
            return false;
        }
        // Each action sends one fixed step to transformListener anchored at the view centre in dp,
        // then the same zero-velocity, no-swipe report that ends a touch gesture.
        switch (i) {
            case 4096:
                // Zoom in scales by 1.5 and zoom out by 2/3, so one of each returns to the
                // starting scale.
                this.transformListener.onViewportChanged(Double.valueOf(0.0d), Double.valueOf(0.0d), Double.valueOf(1.5d), Double.valueOf((getWidth() / this.density) / 2), Double.valueOf((getHeight() / this.density) / 2));
                this.flingListener.process(Double.valueOf(0.0d), Double.valueOf(0.0d), Boolean.valueOf(false));
                return true;
            case 8192:
                this.transformListener.onViewportChanged(Double.valueOf(0.0d), Double.valueOf(0.0d), Double.valueOf(0.6666666666666666d), Double.valueOf((getWidth() / this.density) / 2), Double.valueOf((getHeight() / this.density) / 2));
                this.flingListener.process(Double.valueOf(0.0d), Double.valueOf(0.0d), Boolean.valueOf(false));
                return true;
            // West and east shift by +60 and −60 dp in x; north and south by +60 and −60 dp in y.
            case 16973824:
                this.transformListener.onViewportChanged(Double.valueOf(60.0d), Double.valueOf(0.0d), Double.valueOf(1.0d), Double.valueOf((getWidth() / this.density) / 2), Double.valueOf((getHeight() / this.density) / 2));
                this.flingListener.process(Double.valueOf(0.0d), Double.valueOf(0.0d), Boolean.valueOf(false));
                return true;
            case 16973825:
                this.transformListener.onViewportChanged(Double.valueOf(-60.0d), Double.valueOf(0.0d), Double.valueOf(1.0d), Double.valueOf((getWidth() / this.density) / 2), Double.valueOf((getHeight() / this.density) / 2));
                this.flingListener.process(Double.valueOf(0.0d), Double.valueOf(0.0d), Boolean.valueOf(false));
                return true;
            case 16973826:
                this.transformListener.onViewportChanged(Double.valueOf(0.0d), Double.valueOf(60.0d), Double.valueOf(1.0d), Double.valueOf((getWidth() / this.density) / 2), Double.valueOf((getHeight() / this.density) / 2));
                this.flingListener.process(Double.valueOf(0.0d), Double.valueOf(0.0d), Boolean.valueOf(false));
                return true;
            case 16973827:
                this.transformListener.onViewportChanged(Double.valueOf(0.0d), Double.valueOf(-60.0d), Double.valueOf(1.0d), Double.valueOf((getWidth() / this.density) / 2), Double.valueOf((getHeight() / this.density) / 2));
                this.flingListener.process(Double.valueOf(0.0d), Double.valueOf(0.0d), Boolean.valueOf(false));
                return true;
            default:
                return super.performAccessibilityAction(i, bundle);
        }
    }

    @Override // android.view.View
    public final boolean performClick() {
        // Returns true whether or not a click listener handled the click.
        super.performClick();
        return true;
    }

    @Override // android.view.View
    public void setEnabled(boolean z) {
        // Disabling mid-gesture ends it, since onTouchEvent returns false from then on and no
        // release would arrive; the parent is null-checked because the view can be disabled while
        // detached.
        if (!z) {
            this.interacting = false;
            VelocityTracker velocityTracker = this.velocityTracker;
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            this.velocityTracker = null;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        super.setEnabled(z);
    }
}
