/*
 * Runtime exception carrying a result code, a reason that is also its message, and an optional
 * retry delay in seconds, thrown by SoldaFenClient2's request and lease checks.
 */
package app.soldafen;

import kotlin.jvm.internal.Intrinsics;

public final class SoldaFenException2 extends RuntimeException {
    public final String code;
    public final String reason;
    public final Integer retryAfterSeconds;

    public SoldaFenException2(Integer retryAfterSeconds, String code, String reason) {
        super(reason);
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.code = code;
        this.reason = reason;
        this.retryAfterSeconds = retryAfterSeconds;
    }
}
