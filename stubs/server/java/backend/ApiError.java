// Part of the local replacement of the backend server (a stand-in, not the real service):
// an error answer, sent as the status and {"error":{"code","reason","retryable":false}} (with a
// machine_reason where one is set), the
// shape the client reads into ApiException.
package backend;

import java.util.Map;

public final class ApiError extends RuntimeException {
    public final int status;
    public final String code;
    public final String reason;
    /** A machine_reason the client matches (for example NO_ACTIVE_ACCESS), or null. */
    public String machineReason;

    public ApiError(int status, String code, String reason) {
        super(status + " " + code + " (" + reason + ")");
        this.status = status;
        this.code = code;
        this.reason = reason;
    }

    static ApiError badRequest(String reason) {
        return new ApiError(400, "VALIDATION_FAILED", reason);
    }

    /** Sets the machine_reason of the answer. */
    ApiError machineReason(String machineReason) {
        this.machineReason = machineReason;
        return this;
    }

    Map<String, Object> body() {
        Map<String, Object> error = Json.obj("code", code, "reason", reason, "retryable", false);
        if (machineReason != null) {
            error.put("machine_reason", machineReason);
        }
        return Json.obj("error", error);
    }
}
