package app.welralio.ui;

/** A finished Telegram sign-in as the main activity takes it: the ID token that Telegram issued. */
public final class TelegramLoginData {
    public final String token;

    public TelegramLoginData(String token) {
        this.token = token;
    }
}
