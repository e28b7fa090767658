package app.views;

import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;

/**
 * The main activity's view helpers as the device-link screen reaches them; host is the activity.
 */
public class ViewFactory {
    public final Object host;

    public ViewFactory(WelraLioMainActivity host) {
        this.host = host;
    }

    public final int dp(int dp) {
        return ((WelraLioMainActivity) host).dp(dp);
    }

    /** A text in the screens' font, size (sp) and colour. */
    public final TextView text(String text, float sizeSp, int color) {
        return ((WelraLioMainActivity) host).createLabel(text, sizeSp, color);
    }
}
