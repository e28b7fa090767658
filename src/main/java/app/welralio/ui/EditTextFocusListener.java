/*
 * Focus listener that restyles the rounded container around a text field and reacts to focus
 * changes. On focus it redraws the container with a stronger border and asks the activity to
 * schedule its debounce for this field. On blur it restores a thin outline and, if a callback was
 * given, passes it the field's current text.
 */
package app.welralio.ui;

import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.functions.Function1;

public final class EditTextFocusListener implements View.OnFocusChangeListener {
    public final Function1 callback;
    public final EditText editText;
    public final WelraLioMainActivity activity;
    public final LinearLayout container;

    public EditTextFocusListener(LinearLayout linearLayout, WelraLioMainActivity welraLioMainActivity, EditText editText, Function1 transformer) {
        this.container = linearLayout;
        this.activity = welraLioMainActivity;
        this.editText = editText;
        this.callback = transformer;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View v, boolean hasFocus) {
        // Both branches share the fill colour and the 14dp value. Only the last two arguments
        // differ: the secondary colour at 2dp when focused, the outline colour at 1dp when not.
        GradientDrawable background = hasFocus ? this.activity.buildRoundedBackground(Palette.onSurfaceText(), this.activity.dpToPx(14), Palette.secondaryText(), this.activity.dpToPx(2)) : this.activity.buildRoundedBackground(Palette.onSurfaceText(), this.activity.dpToPx(14), Palette.outlineText(), this.activity.dpToPx(1));
        LinearLayout linearLayout = this.container;
        linearLayout.setBackground(background);
        EditText editText = this.editText;
        if (hasFocus) {
            this.activity.scheduleSearchDebounce(editText);
            return;
        }
        Function1 transformer = this.callback;
        // The callback is optional. A null Editable is passed on as an empty string, so the
        // callback never receives null.
        if (transformer != null) {
            Editable text = editText.getText();
            String value = text != null ? text.toString() : null;
            transformer.invoke(value == null ? "" : value);
        }
    }
}
