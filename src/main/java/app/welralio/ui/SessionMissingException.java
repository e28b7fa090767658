package app.welralio.ui;

/** Thrown where a request needs a signed-in session and the app has none. */
public final class SessionMissingException extends IllegalStateException {
    public SessionMissingException() {
        super("No signed-in session");
    }
}
