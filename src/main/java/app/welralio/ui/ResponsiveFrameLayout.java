/*
 * FrameLayout that hosts one LinearLayout centred at the top and caps its width before each
 * measure pass. The width limit depends on the available width in dp, and its dp-to-pixel
 * conversion comes from the PermissionsScreen or FirstLaunchGuideView passed to the constructor,
 * which also fixes the mode.
 */
package app.welralio.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import kotlin.ranges.RangesKt;

public final class ResponsiveFrameLayout extends FrameLayout {
    /**
     * 0 means widthPolicy is a PermissionsScreen and 1 a FirstLaunchGuideView; onMeasure casts by
     * this value.
     */
    public final int mode;
    public final LinearLayout content;
    public final LinearLayout widthPolicy;

    public ResponsiveFrameLayout(LinearLayout linearLayout, FirstLaunchGuideView firstLaunchGuideView, Context context) {
        super(context);
        this.mode = 1;
        this.content = linearLayout;
        this.widthPolicy = firstLaunchGuideView;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; gravity 49 is TOP | CENTER_HORIZONTAL.
        this.addView((View)linearLayout, (ViewGroup.LayoutParams)new FrameLayout.LayoutParams(-1, -2, 49));
    }

    public ResponsiveFrameLayout(LinearLayout linearLayout, PermissionsScreen permissionsScreen, Context context) {
        super(context);
        this.mode = 0;
        this.content = linearLayout;
        this.widthPolicy = permissionsScreen;
        this.addView((View)linearLayout, (ViewGroup.LayoutParams)new FrameLayout.LayoutParams(-1, -2, 49));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (this.mode) {
            case 0: {
                // The width comes from the measure spec and is converted to dp with the display
                // density.
                int size = View.MeasureSpec.getSize(widthMeasureSpec);
                ViewGroup.LayoutParams layoutParams = this.content.getLayoutParams();
                int widthDp = (int)((float)size / this.getResources().getDisplayMetrics().density);
                // Content is capped at 420dp on narrow screens and 560dp on wide ones.
                int maxWidthDp = RangesKt.coerceIn(widthDp, 0, widthDp < 600 ? 420 : 560);
                // For example, 360dp gives coerceIn(360, 0, 420) = 360, so the content fills the
                // width; 800dp gives 560dp. Math.min keeps the pixel result within the measured
                // size.
                layoutParams.width = Math.min(size, ((PermissionsScreen)this.widthPolicy).dp(maxWidthDp));
                // The child's width is set before the frame measures, so the child is measured
                // with the new width.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            default: {
                // Same as case 0, except the dp conversion goes through FirstLaunchGuideView.
                int size = View.MeasureSpec.getSize(widthMeasureSpec);
                ViewGroup.LayoutParams layoutParams = this.content.getLayoutParams();
                int widthDp = (int)((float)size / this.getResources().getDisplayMetrics().density);
                int maxWidthDp = RangesKt.coerceIn(widthDp, 0, widthDp < 600 ? 420 : 560);
                layoutParams.width = Math.min(size, ((FirstLaunchGuideView)this.widthPolicy).dp(maxWidthDp));
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
        }
    }
}
