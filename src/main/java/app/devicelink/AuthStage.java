package app.devicelink;

/** Re-authentication stage in which the user chooses a method. */
public final class AuthStage implements ReauthStage {
    public static final AuthStage INSTANCE = new AuthStage();

    private AuthStage() {
    }

    @Override
    public String toString() {
        return "ChoosingMethod";
    }
}
