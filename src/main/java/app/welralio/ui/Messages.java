package app.welralio.ui;

/** VpnMessages2 under the name some callers use. */
public final class Messages extends VpnMessages2 {
    public static final Messages INSTANCE = new Messages();
    public static final Messages instance = INSTANCE;
}
