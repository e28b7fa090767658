/*
 * Runs one of two steps of Google sign-in for the activity, chosen by kind: kind 0 shows a prompt
 * and starts the credential request, and any other kind reports a failure. Both branches first ask
 * the activity whether requestId and generation still name its current request, so a task from a
 * superseded attempt does nothing. invoke always returns Unit.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GoogleAccountTask implements Function0 {
    public final int kind;
    public final WelraLioMainActivity activity;
    /**
     * requestId and generation are only used together, as the pair passed to isCurrentRequest and
     * on to the credential callback.
     */
    public final long requestId;
    public final long generation;
    /**
     * The type of payload depends on kind: a GoogleLoginAttempt for kind 0 and an Exception for
     * any other kind. A wrong type fails at the cast with ClassCastException.
     */
    public final Object payload;

    public GoogleAccountTask(WelraLioMainActivity activity, long requestId, long generation, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.requestId = requestId;
        this.generation = generation;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object payload = this.payload;
        switch (this.kind) {
            case 0:
                // Start the Google credential request for the attempt passed as payload.
                WelraLioMainActivity activity = this.activity;
                if (activity.isCurrentRequest(this.requestId, this.generation)) {
                    activity.errorMessage = Strings.localize("Choose your Google account", "Выберите аккаунт Google");
                    // The prompt is set and the screen refreshed before the credential request
                    // starts.
                    activity.refreshScreen();
                    GoogleLoginAttempt googleLoginAttempt = (GoogleLoginAttempt) payload;
                    String clientId = googleLoginAttempt.clientId;
                    GoogleCredentialCallback callback = new GoogleCredentialCallback(activity, this.requestId, this.generation, googleLoginAttempt);
                    // The signal returned by requestCredential replaces whatever was held in
                    // cancellationSignal before.
                    activity.cancellationSignal = ResponseParsers.requestCredential(activity, clientId, googleLoginAttempt.nonce, callback);
                }
                break;
            default:
                // Report the sign-in failure passed as payload.
                WelraLioMainActivity target = this.activity;
                if (target.isCurrentRequest(this.requestId, this.generation)) {
                    Exception exc = (Exception) payload;
                    target.cancelAndSetError(WelraLioMainActivity.getSignInErrorMessage(exc));
                }
                break;
        }
        return unit;
    }
}
