/*
 * Click handler for a password field's eye button. Each click flips the shared visibility flag,
 * shows or masks the text, and updates the icon and accessibility label so they offer the opposite
 * action next time. The flag lives in a Ref.BooleanRef, so it persists between clicks and is
 * shared with the code that created it.
 */
package app.welralio.ui;

import ui.IconView;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.internal.Ref;

public final class PasswordVisibilityToggle implements View.OnClickListener {
    public final WelraLioMainActivity activity;
    public final IconView iconView;
    public final EditText passwordField;
    public final FrameLayout toggleButton;
    public final Ref.BooleanRef visibilityState;

    public PasswordVisibilityToggle(Ref.BooleanRef visibilityState, EditText editText, WelraLioMainActivity welraLioMainActivity, IconView iconView, FrameLayout frameLayout) {
        this.visibilityState = visibilityState;
        this.passwordField = editText;
        this.activity = welraLioMainActivity;
        this.iconView = iconView;
        this.toggleButton = frameLayout;
    }

    @Override
    public final void onClick(View it) {
        String string;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        AtomicLong atomicLong = WelraLioMainActivity.requestSequence;
        Ref.BooleanRef activationState = this.visibilityState;
        boolean previous = activationState.element;
        activationState.element = !previous;
        EditText editText = this.passwordField;
        // A null transformation shows plain text. A previous value of false (hidden) therefore
        // becomes visible, and true becomes masked again.
        editText.setTransformationMethod(!previous ? null : PasswordTransformationMethod.getInstance());
        // The bold typeface is reapplied on every toggle so that the masked and plain modes use
        // the same font.
        editText.setTypeface(welraLioMainActivity.getBoldTypeface2());
        CharSequence text = editText.getText();
        // Puts the caret at the end of the text after the switch; a null text gives position 0.
        editText.setSelection(text != null ? text.length() : 0);
        IconView iconView = this.iconView;
        boolean visible = activationState.element;
        // While the text is visible, the icon shows eyeOff and the label offers to hide the
        // password. While it is masked, the icon shows eye and the label offers to show it.
        iconView.kind = visible ? "eyeOff" : "eye";
        FrameLayout frameLayout = this.toggleButton;
        if (visible) {
            string = LocalizedStrings.getString("Скрыть пароль");
        } else {
            string = LocalizedStrings.getString("Показать пароль");
        }
        frameLayout.setContentDescription(string);
        // The tooltip copies the content description so both always say the same thing.
        frameLayout.setTooltipText(frameLayout.getContentDescription());
        // kind is a plain field, so the icon must be redrawn explicitly to show the new kind.
        iconView.invalidate();
    }
}
