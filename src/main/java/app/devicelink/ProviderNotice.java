package app.devicelink;

/** Effect: cancel the identity provider's sign-in that is under way. */
public final class ProviderNotice implements DeviceLinkEvent {
    public static final ProviderNotice INSTANCE = new ProviderNotice();

    private ProviderNotice() {
    }
}
