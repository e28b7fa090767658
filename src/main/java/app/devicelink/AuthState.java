package app.devicelink;

/** A stage of re-authentication inside a ReauthState. */
public interface AuthState extends VerificationProgress {
}
