package app.devicelink;

/** The result of one device-link server call: SuccessResult or FailureResult. */
public interface RequestResult {
}
