package app.welralio.ui;

/** VpnMessages2 under the name some callers use. */
public final class VpnMessages extends VpnMessages2 {
    public static final VpnMessages INSTANCE = new VpnMessages();
    public static final VpnMessages instance = INSTANCE;
}
