package app.welralio.android;

/**
 * This build's Telegram sign-in configuration: the numeric client id the build was registered with
 * (the service reports the same one for each attempt) and the return link of the authorization,
 * the App Link that the manifest routes to the main activity.
 */
public final class TelegramConfig {
    public static final String CLIENT_ID = "1000000001";
    public static final String REDIRECT_URI = "https://telegram-login.example/tglogin";

    private TelegramConfig() {
    }
}
