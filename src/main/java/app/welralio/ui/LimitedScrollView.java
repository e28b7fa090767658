/*
 * ScrollView with two behaviours chosen by kind. The activity-only constructor makes kind 0, which
 * records the time of a fling that can actually move the activity's main scroll view. The themed
 * constructor makes kind 1, which caps the measured height at half the screen height.
 */
package app.welralio.ui;

import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ScrollView;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicLong;

public final class LimitedScrollView extends ScrollView {
    // 0 records fling times on the main scroll view, 1 caps the height at half the screen.
    public final int kind;
    public final WelraLioMainActivity activity;

    public LimitedScrollView(WelraLioMainActivity welraLioMainActivity, ContextThemeWrapper contextThemeWrapper) {
        super(contextThemeWrapper);
        this.kind = 1;
        this.activity = welraLioMainActivity;
    }

    @Override
    public final void fling(int velocityY) {
        switch (this.kind) {
            case 0:
                super.fling(velocityY);
                WelraLioMainActivity welraLioMainActivity = this.activity;
                // Records only when this is the activity's current scrollView and the fling can
                // move. compare gives the sign of velocityY, so a positive velocity checks for
                // room to scroll down and a negative one checks for room to scroll up.
                if (welraLioMainActivity.scrollView == this && velocityY != 0 && canScrollVertically(Intrinsics.compare(velocityY, 0))) {
                    // uptimeMillis counts from boot and excludes deep sleep, so the stored value
                    // can only be compared with other uptimeMillis readings.
                    Long l = Long.valueOf(SystemClock.uptimeMillis());
                    welraLioMainActivity.authForm.lastFlingTime = l;
                    return;
                }
                return;
            default:
                super.fling(velocityY);
                return;
        }
    }

    @Override // android.widget.ScrollView, android.widget.FrameLayout, android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.kind != 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int halfScreenDp = getResources().getConfiguration().screenHeightDp / 2;
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        int dpToPx = this.activity.dpToPx(halfScreenDp);
        // Mode 0 is UNSPECIFIED. When the parent gives any bound, the smaller of that bound and
        // the cap is used. For example, a half screen that converts to 1200 px with a parent limit
        // of 900 px gives 900.
        if (View.MeasureSpec.getMode(heightMeasureSpec) != 0) {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            if (size <= dpToPx) {
                dpToPx = size;
            }
        }
        // Integer.MIN_VALUE is the AT_MOST mode, so the view may come out shorter than the limit
        // but never taller.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(dpToPx, Integer.MIN_VALUE));
    }

    public LimitedScrollView(WelraLioMainActivity welraLioMainActivity) {
        super(welraLioMainActivity);
        this.kind = 0;
        this.activity = welraLioMainActivity;
    }
}
