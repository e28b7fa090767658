/*
 * An AlertDialog builder tied to the main activity. It replaces the standard title with a styled
 * TextView and attaches decor-view listeners to each dialog it creates. Both setTitle overloads
 * end in the CharSequence version, so titles given as resources get the same styling.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.compat.insets.FontHelper;
import app.welralio.android.WelraLioMainActivity;
import app.view.AttachListener;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.internal.Ref;

public final class TitledAlertDialogBuilder extends AlertDialog.Builder {
    public final WelraLioMainActivity activity;

    /**
     * Calls super first, then sets a custom title view. A null or empty title sets the custom
     * title to null, so no styled view is made.
     */
    @Override // android.app.AlertDialog.Builder
    public final AlertDialog.Builder setTitle(CharSequence charSequence) {
        TextView titleView;
        super.setTitle(charSequence);
        if (charSequence == null || charSequence.length() == 0) {
            titleView = null;
        } else {
            TextView textView = new TextView(getContext());
            textView.setText(charSequence);
            // 24 sp, since setTextSize(float) uses scaled pixels. Padding is 24 dp on the left,
            // top and right and 16 dp at the bottom.
            textView.setTextSize(24.0f);
            AtomicLong atomicLong = WelraLioMainActivity.getRequestStatuses;
            textView.setTypeface(this.activity.getTypeface2());
            textView.setIncludeFontPadding(false);
            textView.setTextColor(Palette.backgroundText());
            textView.setPadding(this.activity.dpToPx(24), this.activity.dpToPx(24), this.activity.dpToPx(24), this.activity.dpToPx(16));
            // applyTextDefaults is called only on API 28 and later.
            if (Build.VERSION.SDK_INT >= 28) {
                FontHelper.applyTextDefaults(textView);
            }
            titleView = textView;
        }
        setCustomTitle(titleView);
        return this;
    }
    public TitledAlertDialogBuilder(WelraLioMainActivity welraLioMainActivity, int themeResId) {
        super(welraLioMainActivity, themeResId);
        this.activity = welraLioMainActivity;
    }

    /**
     * Each listener is added only when the dialog has a window and a decor view. The second one
     * wraps a DialogHeightAdjuster that shares a fresh ObjectRef whose element starts as null.
     */
    @Override // android.app.AlertDialog.Builder
    public final AlertDialog create() {
        AlertDialog dialogCreate = super.create();
        Window window = dialogCreate.getWindow();
        View viewDecorView;
        if (window != null && (viewDecorView = window.getDecorView()) != null) {
            Context context = dialogCreate.getContext();
            viewDecorView.addOnAttachStateChangeListener(new DialogAttachListener(dialogCreate, viewDecorView, context));
        }
        AtomicLong atomicLong = WelraLioMainActivity.getRequestStatuses;
        Window window2 = dialogCreate.getWindow();
        View viewDecorView2;
        if (window2 != null && (viewDecorView2 = window2.getDecorView()) != null) {
            Ref.ObjectRef objectRef = new Ref.ObjectRef();
            DialogHeightAdjuster dialogHeightAdjuster = new DialogHeightAdjuster(dialogCreate, objectRef);
            viewDecorView2.addOnAttachStateChangeListener(new AttachListener(dialogHeightAdjuster, 3));
        }
        return dialogCreate;
    }

    /**
     * Looks up the resource text through the builder's context and passes it to the CharSequence
     * overload, so both overloads get the styled title.
     */
    @Override // android.app.AlertDialog.Builder
    public final AlertDialog.Builder setTitle(int i) {
        setTitle(getContext().getText(i));
        return this;
    }
}
