package app.devicelink;

/**
 * Asked to request a permission when its button is tapped (ClickDispatcher kind 11), e.g. the
 * scanner's camera permission.
 */
public interface PermissionRequestListener {
    void onRequest();
}
