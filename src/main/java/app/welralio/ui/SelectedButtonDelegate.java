/*
 * Makes accessibility services treat the host view as an android.widget.Button and report it
 * selected or not, as fixed at construction.
 */
package app.welralio.ui;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class SelectedButtonDelegate extends View.AccessibilityDelegate {
    public final boolean selected;

    public SelectedButtonDelegate(boolean selected) {
        this.selected = selected;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName("android.widget.Button");
        info.setSelected(this.selected);
    }
}
