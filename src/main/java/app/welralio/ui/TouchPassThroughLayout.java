/*
 * A frame layout that shares a touch between its children and the owner's map view. On a press it
 * checks whether the finger hit a visible pin view. If so, it sends the gesture to both the map
 * view and the children, until a second finger or a drag past the touch slop cancels the children
 * and leaves only the map. Touches that hit no pin are dispatched normally.
 */
package app.welralio.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.welralio.android.WelraLioMainActivity;

import java.util.Collection;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;

public final class TouchPassThroughLayout extends FrameLayout {
    public boolean touchOnChild;
    public boolean gestureCancelled;
    public float downX;
    public float downY;
    public final int touchSlop;
    public final RegionMapView owner;

    public TouchPassThroughLayout(WelraLioMainActivity welraLioMainActivity, RegionMapView audioManager) {
        super(welraLioMainActivity);
        this.owner = audioManager;
        this.touchSlop = ViewConfiguration.get(welraLioMainActivity).getScaledTouchSlop();
    }

    /**
     * Sends a pooled copy to the map view, shifted by the difference between this layout's and the
     * map's left and top edges. For example, a layout at left 50 and a map at 0 moves x by 50.
     * With cancel set, the copy becomes ACTION_CANCEL. The copy is recycled in finally.
     */
    public final void forwardEvent(MotionEvent motionEvent, boolean cancel) {
        RegionMapView audioManager = this.owner;
        MotionEvent copy = MotionEvent.obtain(motionEvent);
        try {
            float left = getLeft() - audioManager.getMapView().getLeft();
            float top = getTop() - audioManager.getMapView().getTop();
            copy.offsetLocation(left, top);
            if (cancel) {
                copy.setAction(3);
            }
            audioManager.getMapView().dispatchTouchEvent(copy);
        } finally {
            copy.recycle();
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean gestureEnded;
        boolean hitChild;
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        // 0 is ACTION_DOWN, which starts a gesture and resets all per-gesture state.
        if (motionEvent.getActionMasked() == 0) {
            RegionMapView audioManager = this.owner;
            hitChild = false;
            // While the map is disabled no pin counts as hit, so the gesture goes to the children
            // alone.
            if (audioManager.getMapView().isEnabled()) {
                Collection values = audioManager.getPinViews().values();
                Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
                if (!values.isEmpty()) {
                    Iterator it = values.iterator();
                    while (it.hasNext()) {
                        View view = (View) it.next();
                        if (view.isShown() && motionEvent.getX() >= view.getX() && motionEvent.getX() < view.getX() + view.getWidth() && motionEvent.getY() >= view.getY() && motionEvent.getY() < view.getY() + view.getHeight()) {
                            hitChild = true;
                            break;
                        }
                    }
                }
            }
            this.touchOnChild = hitChild;
            this.gestureCancelled = false;
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
            if (this.touchOnChild) {
                forwardEvent(motionEvent, false);
            }
        }
        if (!this.touchOnChild) {
            return super.dispatchTouchEvent(motionEvent);
        }
        // 5 is ACTION_POINTER_DOWN and 2 is ACTION_MOVE. A move counts only when its straight-line
        // distance from the press exceeds touchSlop; for example, 10 px right and 10 px down is
        // about 14.1 px.
        if (!this.gestureCancelled && (motionEvent.getActionMasked() == 5 || (motionEvent.getActionMasked() == 2 && Math.hypot((double) (motionEvent.getX() - this.downX), (double) (motionEvent.getY() - this.downY)) > ((double) this.touchSlop)))) {
            MotionEvent copy = MotionEvent.obtain(motionEvent);
            try {
                copy.setAction(3);
                super.dispatchTouchEvent(copy);
            } finally {
                copy.recycle();
            }
            this.gestureCancelled = true;
        }
        // 1 is ACTION_UP and 3 is ACTION_CANCEL.
        if (motionEvent.getActionMasked() == 1 || motionEvent.getActionMasked() == 3) {
            gestureEnded = true;
        } else {
            gestureEnded = false;
        }
        if (this.gestureCancelled) {
            forwardEvent(motionEvent, false);
        } else {
            if (gestureEnded) {
                // While the children still own the gesture, the map receives its end only as a
                // cancel, and the children get the real event.
                forwardEvent(motionEvent, true);
            }
            super.dispatchTouchEvent(motionEvent);
        }
        if (gestureEnded) {
            this.touchOnChild = false;
        }
        // Returning true claims every event of a gesture that began on a pin.
        return true;
    }
}
