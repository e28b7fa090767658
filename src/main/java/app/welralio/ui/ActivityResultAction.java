/*
 * Bundles one of three follow-up reactions on the main activity into a Kotlin Function0, chosen by
 * the mode given at construction; invoke runs that branch and returns Unit. Mode 0 applies the
 * account JSON, refreshes only on the subscription settings screen and then runs the check step.
 * Mode 1 acts only on the saved-account screen and either refreshes or stores the email and moves
 * to the splash screen. Any other mode clears the cancel flag, applies the JSON when present and
 * refreshes only on the settings screen.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActivityResultAction implements Function0 {
    public final int mode;
    public final WelraLioMainActivity activity;
    public final JSONObject json;

    public ActivityResultAction(WelraLioMainActivity activity, JSONObject json, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.json = json;
    }

    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        JSONObject jSONObject = this.json;
        WelraLioMainActivity this$0 = this.activity;
        switch (this.mode) {
            case 0: {
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                this$0.applyAccountJson(jSONObject, false);
                if (this$0.state.screen == Screen.SETTINGS_SUBSCRIPTION) {
                    this$0.refreshScreen();
                }
                this$0.maybeRunCheck(false);
                return unit;
            }
            case 1: {
                SessionState state = this$0.state;
                if (state.screen == Screen.SAVED_ACCOUNT) {
                    // Cleared before the email check, so it is false on both the refresh path and
                    // the advance path.
                    state.isFirstLaunch = false;
                    JSONObject user = jSONObject != null ? jSONObject.optJSONObject("user") : null;
                    String email = user != null ? user.optString("email") : null;
                    // A null JSON or a missing user object gives a null email, which becomes an
                    // empty string before isEmailValid judges it.
                    if (email == null) {
                        email = "";
                    }
                    // Either flag is enough: top-level identity_verified or user.email_verified. A
                    // null JSON and a missing user both give false.
                    boolean verified = jSONObject != null && jSONObject.optBoolean("identity_verified")
                            || user != null && user.optBoolean("email_verified");
                    // Example: an unverified account whose email fails isEmailValid only refreshes
                    // the screen; a verified account advances even with an empty email.
                    if (!verified && !WelraLioMainActivity.isEmailValid(email)) {
                        this$0.refreshScreen();
                    } else {
                        SessionState sessionState = this$0.state;
                        sessionState.getClass();
                        // The email goes into the countryCode field and the verified flag into
                        // isDeleted; both are set before savePendingState, and the screen switches
                        // to SPLASH only after the save.
                        sessionState.countryCode = email;
                        sessionState.isDeleted = verified;
                        this$0.savePendingState();
                        sessionState.screen = Screen.SPLASH;
                        this$0.advanceScreen();
                    }
                }
                return unit;
            }
            default:
                // The cancel flag is cleared even when jSONObject is null and nothing is applied.
                this$0.cancelRequested = false;
                if (jSONObject != null) {
                    this$0.applyAccountJson(jSONObject, false);
                }
                if (this$0.state.screen == Screen.SETTINGS) {
                    this$0.refreshScreen();
                }
                return unit;
        }
    }
}
