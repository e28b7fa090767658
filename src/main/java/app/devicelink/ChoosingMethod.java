package app.devicelink;

/** The choose-method stage under the name DeviceLinkController gives it. */
public final class ChoosingMethod {
    public static final AuthStage INSTANCE = AuthStage.INSTANCE;
}
