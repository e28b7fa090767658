package app.devicelink;

/** The result of an identity provider's sign-in: TextResult (a token), ConnectState (cancelled) or a failure. */
public interface ActivityActionTask {
}
