package app.devicelink;

/** Effect: stop polling the approved request's status. */
public final class PermissionController implements DeviceLinkEvent {
    public static final PermissionController INSTANCE = new PermissionController();

    private PermissionController() {
    }
}
