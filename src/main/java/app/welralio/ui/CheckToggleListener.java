/*
 * Mirrors a CompoundButton's checked state onto one target view: mode 0 shows a LinearLayout when
 * checked and hides it otherwise, and any other mode enables a Button only while checked. The
 * target is cast on each toggle, so a view of the wrong type for its mode fails at that point.
 */
package app.welralio.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import kotlin.jvm.internal.Intrinsics;

public final class CheckToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final View target;

    public CheckToggleListener(View view, int mode) {
        this.mode = mode;
        this.target = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        View target = this.target;
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                // 0 is View.VISIBLE and 8 is View.GONE, so unchecking also frees the layout's
                // space.
                int visibility = isChecked ? 0 : 8;
                ((LinearLayout) target).setVisibility(visibility);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                ((Button) target).setEnabled(isChecked);
                return;
            }
        }
    }
}
