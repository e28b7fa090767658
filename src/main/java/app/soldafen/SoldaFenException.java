/*
 * Unchecked exception whose required reason doubles as its message, with an optional detail string
 * kept alongside.
 */
package app.soldafen;

import kotlin.jvm.internal.Intrinsics;

public final class SoldaFenException extends RuntimeException {
    public final String reason;
    public final String detail;

    public SoldaFenException(final String reason, final String detail) {
        super(reason);
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.reason = reason;
        this.detail = detail;
    }
}
