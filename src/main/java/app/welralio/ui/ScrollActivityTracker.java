/*
 * Records the uptime of the latest vertical scroll on the auth form. Recording happens only while
 * tracking is on and the scrolled view is the one the activity currently tracks.
 */
package app.welralio.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.ScrollView;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.internal.Ref;

public final class ScrollActivityTracker implements View.OnScrollChangeListener {
    /**
     * The flag is shared and mutable. Setting it to false elsewhere stops recording without
     * removing this listener.
     */
    public final Ref.BooleanRef tracking;
    public final WelraLioMainActivity activity;
    public final ScrollView scrollView;

    public ScrollActivityTracker(Ref.BooleanRef tracking, WelraLioMainActivity activity, ScrollView scrollView) {
        this.tracking = tracking;
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
        if (tracking.element && scrollY != oldScrollY) {
            WelraLioMainActivity activity = this.activity;
            // Only record vertical scrolling of the view the activity is currently tracking
            if (activity.trackedScrollView == scrollView) {
                // uptimeMillis counts from boot and excludes deep sleep, so this value cannot be
                // compared with wall-clock timestamps.
                Long now = SystemClock.uptimeMillis();
                activity.authForm.lastScrollAt = now;
            }
        }
    }
}
