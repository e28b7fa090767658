/*
 * Runs before each draw of an alert dialog. It finds the button bar that holds the positive
 * button, or the negative one if there is no positive button, and raises the minimum height of the
 * enclosing ScrollView so that the whole bar fits. The first minimum height it sees is kept in the
 * shared heightState reference and used as a floor, so the adjustment never goes below it. After a
 * change it returns false, which cancels the current draw so layout can run with the new height;
 * otherwise it returns true and drawing proceeds.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.internal.Ref;

public final class DialogHeightAdjuster implements ViewTreeObserver.OnPreDrawListener {
    public final AlertDialog dialog;
    public final Ref.ObjectRef heightState;

    public DialogHeightAdjuster(AlertDialog alertDialog, Ref.ObjectRef heightState) {
        this.dialog = alertDialog;
        this.heightState = heightState;
    }

    @Override
    public final boolean onPreDraw() {
        AtomicLong atomicLong = WelraLioMainActivity.requestSequence;
        AlertDialog alertDialog = this.dialog;
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        View button = alertDialog.getButton(-1);
        if (button == null) {
            button = alertDialog.getButton(-2);
        }
        ViewParent parent = button != null ? button.getParent() : null;
        LinearLayout buttonBar = parent instanceof LinearLayout ? (LinearLayout) parent : null;
        ViewParent grandParent = buttonBar != null ? buttonBar.getParent() : null;
        ScrollView scrollView = grandParent instanceof ScrollView ? (ScrollView) grandParent : null;
        // If the layout is not a button inside a LinearLayout inside a ScrollView, nothing is
        // changed and the draw goes ahead.
        if (buttonBar == null || scrollView == null) {
            return true;
        }
        Ref.ObjectRef heightRef = this.heightState;
        // Remember the original minimum height once
        if (heightRef.element == null) {
            heightRef.element = Integer.valueOf(scrollView.getMinimumHeight());
        }
        int childCount = buttonBar.getChildCount();
        int contentHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View childAt = buttonBar.getChildAt(i);
            // 8 is View.GONE. Gone children take no space, while invisible children still count
            // toward the height.
            if (childAt.getVisibility() != 8) {
                ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
                int measuredHeight = childAt.getMeasuredHeight() + (marginLayoutParams != null ? marginLayoutParams.topMargin : 0) + (marginLayoutParams != null ? marginLayoutParams.bottomMargin : 0);
                // Orientation 1 is VERTICAL. Stacked buttons add up their heights plus margins,
                // while a horizontal bar takes its tallest child. For example, two 48px buttons
                // with 4px top and bottom margins give 112 when vertical and 56 when horizontal.
                contentHeight = buttonBar.getOrientation() == 1 ? contentHeight + measuredHeight : Math.max(contentHeight, measuredHeight);
            }
        }
        Integer num = (Integer) heightRef.element;
        int intValue = num != null ? num.intValue() : 0;
        int requiredHeight = scrollView.getPaddingBottom() + scrollView.getPaddingTop() + buttonBar.getPaddingBottom() + buttonBar.getPaddingTop() + contentHeight;
        // Example: original minimum 0, scroll view padding 8+8, bar padding 4+4 and content 56
        // give max(0, 80) = 80.
        int max = Math.max(intValue, requiredHeight);
        // Once the height already matches, the method returns true. Without this check, every
        // pre-draw pass would set the height again and cancel the draw.
        if (scrollView.getMinimumHeight() == max) {
            return true;
        }
        scrollView.setMinimumHeight(max);
        return false;
    }
}
