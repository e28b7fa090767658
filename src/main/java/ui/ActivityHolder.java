package ui;

import android.view.View;
import android.widget.TextView;

import app.views.ViewFactory;
import app.welralio.android.WelraLioMainActivity;

/**
 * The same view helpers under the names the device-link cards and dialogs use (activity is the
 * host activity).
 */
public final class ActivityHolder extends ViewFactory {
    public final Object activity;

    public ActivityHolder(WelraLioMainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public final int dpToPx(int dp) {
        return dp(dp);
    }

    public final TextView createText(String text, float sizeSp, int color) {
        return text(text, sizeSp, color);
    }

    /** A title and value row with the named icon in front. */
    public final View createInfoRow(String title, String value, String icon) {
        return ((WelraLioMainActivity) activity).buildInfoRow(title, value, icon);
    }
}
