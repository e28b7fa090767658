/*
 * Waits until the given view is attached to a window, then posts a DispatchTask built from the
 * dialog, view and context with mode 20 onto that view's message queue; detaching does nothing.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import app.access.DispatchTask;
import kotlin.jvm.internal.Intrinsics;

public final class DialogAttachListener implements View.OnAttachStateChangeListener {
    public final AlertDialog dialog;
    public final View view;
    public final Context context;

    public DialogAttachListener(AlertDialog dialog, View view, Context context) {
        this.dialog = dialog;
        this.view = view;
        this.context = context;
    }

    public final void onViewAttachedToWindow(View v) {
        Intrinsics.checkNotNullParameter(v, "view");
        // Posting rather than running inline makes the task run after the current attach callback
        // has returned.
        v.post(new DispatchTask(this.dialog, this.view, this.context, 20));
    }

    public final void onViewDetachedFromWindow(View v) {
        Intrinsics.checkNotNullParameter(v, "view");
    }
}
