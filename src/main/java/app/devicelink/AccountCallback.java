package app.devicelink;

/** What selects the request to review: a typed code (LinkCode) or a scanned QR handle (LinkHandle). */
public interface AccountCallback {
}
