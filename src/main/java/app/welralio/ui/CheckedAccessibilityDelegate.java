package app.welralio.ui;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

// Presents the host view to accessibility services as a checkable control of the given class
public final class CheckedAccessibilityDelegate extends View.AccessibilityDelegate {
    public final String className;
    public final boolean checked;

    /**
     * The checked state is fixed at construction, so the view needs a new delegate whenever its
     * state changes.
     */
    public CheckedAccessibilityDelegate(String className, boolean checked) {
        this.className = className;
        this.checked = checked;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        // Defaults are filled in first so the three settings below override them.
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(this.className);
        info.setCheckable(true);
        info.setChecked(this.checked);
    }
}
