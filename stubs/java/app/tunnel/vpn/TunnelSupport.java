// Stand-in for a class that R8 merged from several static helpers; its kotlin-stdlib member hands the
// call on to kotlin.ResultKt.
package app.tunnel.vpn;

import kotlin.ResultKt;

public final class TunnelSupport {

    private TunnelSupport() {
    }

    /** kotlin-stdlib ResultKt.createFailure. */
    public static Object createFailure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}
