/*
 * Applies the window's system-bar and display-cutout insets as padding on one target layout, so
 * its content stays clear of the bars and cutouts. On API 30 and later it reads both inset types
 * through the typed insets API; earlier releases use the system-window inset getters. Both
 * branches return the insets unchanged, so they still pass on to other views.
 */
package app.welralio.ui;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import kotlin.jvm.internal.Intrinsics;

/**
 * Pads a layout by the system-bar and display-cutout insets of the window.
 */
public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    /**
     * Selects which layout type target is cast to: 0 casts to PermissionsScreen, any other value to
     * FirstLaunchGuideView. A target of the other type throws ClassCastException on the first insets
     * pass.
     */
    public final int mode;
    /**
     * Layout that receives the padding; each insets pass overwrites its padding rather than adding
     * to the previous values.
     */
    public final LinearLayout target;

    public InsetsPaddingListener(LinearLayout target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        switch (mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(v, "<unused var>");
                Intrinsics.checkNotNullParameter(insets, "insets");
                int sdk = Build.VERSION.SDK_INT;
                View layout = (PermissionsScreen) target;
                // WindowInsets.Type exists from API 30; OR-ing the two types asks for a single
                // Insets that covers both the bars and the cutout.
                if (sdk >= 30) {
                    Insets systemInsets = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                    Intrinsics.checkNotNullExpressionValue(systemInsets, "getInsets(...)");
                    layout.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
                    return insets;
                }
                // Pre-30 fallback that reads the four sides from the older system-window inset
                // getters.
                layout.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                return insets;
            }
            default: {
                Intrinsics.checkNotNullParameter(v, "<unused var>");
                Intrinsics.checkNotNullParameter(insets, "insets");
                int sdk = Build.VERSION.SDK_INT;
                // Same padding logic as mode 0, applied after casting the target to the other
                // layout type.
                View layout = (FirstLaunchGuideView) target;
                if (sdk >= 30) {
                    Insets systemInsets = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                    Intrinsics.checkNotNullExpressionValue(systemInsets, "getInsets(...)");
                    layout.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
                    return insets;
                }
                layout.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                return insets;
            }
        }
    }
}
