package app.devicelink;

/** Review fetch purpose: check the review after re-authentication. */
public final class ResendAction implements CodeSubmission {
    public static final ResendAction instance = new ResendAction();

    private ResendAction() {
    }
}
