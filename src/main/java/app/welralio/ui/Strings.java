package app.welralio.ui;

/** VpnMessages2 under the name some callers use. */
public final class Strings extends VpnMessages2 {
    public static final Strings INSTANCE = new Strings();
    public static final Strings instance = INSTANCE;
}
