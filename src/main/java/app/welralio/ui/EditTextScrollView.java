/*
 * A ScrollView that, when the focused view is an EditText that fits inside the padded viewport,
 * scrolls to show the whole field rather than only the requested rectangle. Otherwise it keeps the
 * default behaviour.
 */
package app.welralio.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import kotlin.jvm.internal.Intrinsics;

public final class EditTextScrollView extends ScrollView {
    public EditTextScrollView(Context context) {
        super(context);
    }

    @Override // android.widget.ScrollView
    public final int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        Intrinsics.checkNotNullParameter(rect, "rect");
        View findFocus = findFocus();
        EditText editText = findFocus instanceof EditText ? (EditText) findFocus : null;
        // Example: an 800 px view with 16 px padding top and bottom leaves 768 px, so a 900 px
        // field falls back to the given rect.
        if (editText == null || editText.getHeight() > (getHeight() - getPaddingTop()) - getPaddingBottom()) {
            return super.computeScrollDeltaToGetChildRectOnScreen(rect);
        }
        Rect focusedRect = new Rect(0, 0, editText.getWidth(), editText.getHeight());
        // Maps the field's own bounds into this view's coordinates before super computes the
        // delta.
        offsetDescendantRectToMyCoords(editText, focusedRect);
        return super.computeScrollDeltaToGetChildRectOnScreen(focusedRect);
    }
}
