package app.devicelink;

/** The decision's review fetch purpose under the name SessionStateMachine gives it. */
public final class DecisionCodeRequest {
    public static final PreferencesCallback INSTANCE = PreferencesCallback.instance;
}
