/*
 * Runnable that calls invalidate on one TextView, which only schedules a redraw for a later frame.
 */
package app.welralio.ui;

import android.widget.TextView;

public final class InvalidateRunnable implements Runnable {
    /**
     * Any int is accepted; values outside 0..5 reach the default branch.
     */
    public final int kind;
    public final TextView view;

    public InvalidateRunnable(TextView textView, int kind) {
        this.kind = kind;
        this.view = textView;
    }

    @Override
    public final void run() {
        // Every kind redraws the view.
        switch (kind) {
            case 0:
                view.invalidate();
                return;
            case 1:
                view.invalidate();
                return;
            case 2:
                view.invalidate();
                return;
            case 3:
                view.invalidate();
                return;
            case 4:
                view.invalidate();
                return;
            case 5:
                view.invalidate();
                return;
            default:
                view.invalidate();
                return;
        }
    }
}
