/*
 * Passes the keyboard's Done action from a text field on to ConnectionMonitor.submit.
 */
package app.devicelink;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorDoneListener implements TextView.OnEditorActionListener {
    public final ConnectionMonitor callback;

    public EditorDoneListener(ConnectionMonitor connectionMonitor) {
        this.callback = connectionMonitor;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // 6 is EditorInfo.IME_ACTION_DONE. Any other action returns false so the default handling
        // runs, while Done is consumed.
        if (i != 6) {
            return false;
        }
        this.callback.submit();
        return true;
    }
}
