package app.devicelink;

/** Review fetch purpose: refresh a review whose state conflicted. */
public final class TlsDnsConnection implements CodeSubmission {
    public static final TlsDnsConnection instance = new TlsDnsConnection();

    private TlsDnsConnection() {
    }
}
