package app.devicelink;

/** Identity-provider sign-in result: the user cancelled it. */
public final class ConnectState implements ActivityActionTask {
    public static final ConnectState INSTANCE = new ConnectState();

    private ConnectState() {
    }
}
