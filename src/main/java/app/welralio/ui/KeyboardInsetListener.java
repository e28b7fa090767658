/*
 * Global layout listener that measures how much of a root view lies below the window's visible
 * area. When that overlap is large enough, it reports the overlap to the activity as the keyboard
 * inset for the content; otherwise it reports 0. The Rect and location buffers are passed in once
 * and reused on every layout pass.
 */
package app.welralio.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

public final class KeyboardInsetListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FrameLayout root;
    public final Rect visibleFrame;
    public final int[] location;
    public final WelraLioMainActivity activity;
    public final LinearLayout content;

    public KeyboardInsetListener(FrameLayout frameLayout, Rect rect, int[] location, WelraLioMainActivity welraLioMainActivity, LinearLayout linearLayout) {
        this.root = frameLayout;
        this.visibleFrame = rect;
        this.location = location;
        this.activity = welraLioMainActivity;
        this.content = linearLayout;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        FrameLayout frameLayout = this.root;
        // Skips detached views, whose screen position and visible frame carry no meaning.
        if (frameLayout.isAttachedToWindow()) {
            Rect rect = this.visibleFrame;
            frameLayout.getWindowVisibleDisplayFrame(rect);
            int[] location = this.location;
            frameLayout.getLocationOnScreen(location);
            int screenTop = location[1];
            // Height of the part of the view hidden below the visible frame.
            int hidden = frameLayout.getHeight() + screenTop - rect.bottom;
            if (hidden < 0) {
                hidden = 0;
            }
            Integer num = hidden;
            WelraLioMainActivity welraLioMainActivity = this.activity;
            // Small overlaps are not treated as a keyboard.
            if (hidden <= welraLioMainActivity.dpToPx(96)) {
                num = null;
            }
            welraLioMainActivity.adjustKeyboardInsets(frameLayout, this.content, num != null ? num.intValue() : 0);
        }
    }
}
