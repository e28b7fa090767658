package app.devicelink;

/** Review fetch purpose: a fresh review token before sending the decision. */
public final class PreferencesCallback implements CodeSubmission {
    public static final PreferencesCallback instance = new PreferencesCallback();

    private PreferencesCallback() {
    }
}
