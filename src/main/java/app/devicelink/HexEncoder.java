package app.devicelink;

/** Review fetch purpose: the first preview of a selected code or QR handle. */
public final class HexEncoder implements CodeSubmission {
    public static final HexEncoder INSTANCE = new HexEncoder();
    public static final HexEncoder instance = INSTANCE;

    private HexEncoder() {
    }
}
