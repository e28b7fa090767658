/*
 * Copies the window's system bar and cutout insets into activity fields and posts an update to the
 * main handler when any of the four sides changed. On API 30 and later it also computes the
 * keyboard height above the navigation bar. It passes that height, the content frame and the
 * bottom container to the activity.
 */
package app.welralio.ui;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.internal.Intrinsics;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final WelraLioMainActivity activity;
    public final FrameLayout contentFrame;
    public final LinearLayout bottomContainer;

    public WindowInsetsListener(WelraLioMainActivity welraLioMainActivity, FrameLayout frameLayout, LinearLayout linearLayout) {
        this.activity = welraLioMainActivity;
        this.contentFrame = frameLayout;
        this.bottomContainer = linearLayout;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
        Intrinsics.checkNotNullParameter(view, "<unused var>");
        Intrinsics.checkNotNullParameter(windowInsets, "insets");
        WelraLioMainActivity activity = this.activity;
        int sdkInt = Build.VERSION.SDK_INT;
        int bottom;
        int left;
        int top;
        int right;
        // Inset types exist from API 30. Older versions use the system window insets for three
        // sides and the stable inset for the bottom.
        if (sdkInt >= 30) {
            Insets systemBars = windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            Intrinsics.checkNotNullExpressionValue(systemBars, "getInsets(...)");
            left = systemBars.left;
            top = systemBars.top;
            right = systemBars.right;
            bottom = systemBars.bottom;
        } else {
            left = windowInsets.getSystemWindowInsetLeft();
            top = windowInsets.getSystemWindowInsetTop();
            right = windowInsets.getSystemWindowInsetRight();
            bottom = windowInsets.getStableInsetBottom();
        }
        // Comparing first means that repeated identical insets post nothing. The right inset is
        // stored in colorIndex.
        if (left != activity.contentLeftPadding || top != activity.contentTopPadding || right != activity.colorIndex || bottom != activity.bottomInset) {
            activity.contentLeftPadding = left;
            activity.contentTopPadding = top;
            activity.colorIndex = right;
            activity.bottomInset = bottom;
            activity.mainHandler.post(new ActivityActionRunnable2(activity, 12));
        }
        if (sdkInt >= 30) {
            // Subtracting the navigation bar inset from the IME inset leaves the keyboard's own
            // height. For example, 900 minus 48 gives 852, and a negative result is clamped to 0.
            int keyboardHeight = windowInsets.getInsets(WindowInsets.Type.ime()).bottom - windowInsets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            if (keyboardHeight < 0) {
                keyboardHeight = 0;
            }
            activity.adjustKeyboardInsets(contentFrame, bottomContainer, keyboardHeight);
        }
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets;
    }
}
