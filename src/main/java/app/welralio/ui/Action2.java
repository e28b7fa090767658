package app.welralio.ui;

import android.view.View;
import app.welralio.android.WelraLioMainActivity;

/** Click actions of the sign-in screen, selected by kind: 4 switches the language. */
public final class Action2 implements View.OnClickListener {
    public final WelraLioMainActivity activity;
    public final int kind;

    public Action2(WelraLioMainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (this.kind == 4) {
            this.activity.setLanguage(LocalizedStrings.language.equals("en") ? "ru" : "en");
        }
    }
}
