package app.devicelink;

/**
 * The reason a Telegram sign-in ends when no browser could be opened for it.
 */
public final class BrowserLaunchFailure extends IllegalStateException {
    public static final BrowserLaunchFailure INSTANCE = new BrowserLaunchFailure();

    private BrowserLaunchFailure() {
        super("No browser could be opened for the Telegram sign-in");
    }
}
