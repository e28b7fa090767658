package app.closeables;

/**
 * Thrown where a value is in no state the code expects: a result of a kind that no branch
 * handles, or an operation that a newer one has superseded.
 */
public final class IllegalEnumException extends IllegalStateException {
    public IllegalEnumException() {
        super();
    }

    public IllegalEnumException(String message) {
        super(message);
    }
}
