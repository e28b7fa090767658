package app.push;

/**
 * Holds this installation's current push token: cleared when the app starts, set when the
 * messaging service is handed a token.
 */
public final class CursorColumnFormatter {
    public static volatile String token;

    private CursorColumnFormatter() {
    }

    public static void setToken(String value) {
        token = value;
    }
}
