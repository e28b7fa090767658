/*
 * Finishes the custom app selection sheet: invoke marks the draft choice as custom_apps, turns the
 * trial flag off, clears the message in activationCode and redraws the screen.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;

import kotlin.jvm.functions.Function0;
import app.util2.FilterFunctions;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.Unit;

public final class SelectionFinisher extends FunctionReferenceImpl implements Function0 {
    public final WelraLioMainActivity activity;

    public SelectionFinisher(WelraLioMainActivity welraLioMainActivity) {
        // Passes the Kotlin function-reference metadata (owner class, name, signature) that the
        // reference uses for reflection and equality; it does not change what invoke does.
        super(0, FilterFunctions.class, "finishSelection", "selectedAppsProfileSheet$lambda$1588$finishSelection(Lapp/welralio/android/WelraLioMainActivity;)V", 0);
        this.activity = welraLioMainActivity;
    }

    @Override
    public final Object invoke() {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        SessionState sessionState = welraLioMainActivity.state;
        sessionState.publicKey = "custom_apps";
        welraLioMainActivity.trialAvailable = false;
        welraLioMainActivity.state.activationCode = null;
        welraLioMainActivity.refreshScreen();
        return Unit.INSTANCE;
    }
}
