/*
 * Makes a host view report itself to accessibility services as an android.widget.Button, and the
 * mode chosen at construction decides whether the host's selected state is passed on as well.
 */
package app.welralio.ui;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import kotlin.jvm.internal.Intrinsics;

public final class ButtonAccessibilityDelegate extends View.AccessibilityDelegate {
    public final int mode;

    public ButtonAccessibilityDelegate(int mode) {
        this.mode = mode;
    }

    @Override // android.view.View.AccessibilityDelegate
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
        Intrinsics.checkNotNullParameter(view, "host");
        Intrinsics.checkNotNullParameter(accessibilityNodeInfo, "info");
        // super fills the node from the host first, so the class name set next replaces whatever
        // the default fill wrote.
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
        accessibilityNodeInfo.setClassName("android.widget.Button");
        // Modes 0 to 4 only set the class name; any other value, negatives included, also copies
        // isSelected().
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return;
            default:
                // This variant also reports the host's selected state
                accessibilityNodeInfo.setSelected(view.isSelected());
                return;
        }
    }
}
