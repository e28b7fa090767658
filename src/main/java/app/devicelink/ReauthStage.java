package app.devicelink;

/** A stage of re-authentication (ReauthState.stage). */
public interface ReauthStage extends AuthState {
}
