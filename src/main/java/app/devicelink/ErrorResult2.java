package app.devicelink;

/** A successful device-link server call and its parsed value. */
public final class ErrorResult2 implements RequestResult {
    public final Object value;

    public ErrorResult2(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Success";
    }
}
