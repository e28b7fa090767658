// Part of the local replacement of the backend server (a stand-in, not the real service):
// an error answer, sent as the status and {"error":{"code","reason","retryable":false}}, the
// shape the client reads into ApiException.
package backend;

import java.util.Map;

public final class ApiError extends RuntimeException {
    public final int status;
    public final String code;
    public final String reason;

    public ApiError(int status, String code, String reason) {
        super(status + " " + code + " (" + reason + ")");
        this.status = status;
        this.code = code;
        this.reason = reason;
    }

    static ApiError badRequest(String reason) {
        return new ApiError(400, "VALIDATION_FAILED", reason);
    }

    Map<String, Object> body() {
        return Json.obj("error", Json.obj("code", code, "reason", reason, "retryable", false));
    }
}
