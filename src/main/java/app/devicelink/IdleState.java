package app.devicelink;

/**
 * Two singletons under the names RequestReducer and DeviceLinkController give them: instance is
 * the choose-method stage of re-authentication, INSTANCE the idle session state.
 */
public final class IdleState {
    public static final AuthStage instance = AuthStage.INSTANCE;
    public static final ChoiceListener INSTANCE = ChoiceListener.INSTANCE;
}
