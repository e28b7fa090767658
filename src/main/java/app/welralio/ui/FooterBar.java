package app.welralio.ui;

import android.widget.Button;
import android.widget.LinearLayout;

import app.welralio.android.WelraLioMainActivity;

/**
 * The guide's footer row: Back and Next side by side, each taking half the width, 12dp apart. On
 * the first page there is no Back, and Next takes the whole row.
 */
public final class FooterBar extends LinearLayout {
    public FooterBar(Button back, Button next, WelraLioMainActivity activity, FirstLaunchGuideView guide) {
        super(activity);
        setOrientation(HORIZONTAL);
        if (back != null) {
            LayoutParams backParams = new LayoutParams(0, -2, 1f);
            backParams.setMarginEnd(guide.dp(12));
            addView(back, backParams);
        }
        addView(next, new LayoutParams(0, -2, 1f));
    }
}
