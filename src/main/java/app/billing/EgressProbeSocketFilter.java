/*
 * Accepts only files whose names start with "egress-probe-" and end in ".sock" or ".sock.lock", so
 * a directory listing with this filter yields just those socket and lock files.
 */
package app.billing;

import app.welralio.android.vpn.WelraLioVpnService;

import java.io.File;
import java.io.FileFilter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class EgressProbeSocketFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        VpnIntents companion = WelraLioVpnService.Companion;
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        // Matching is case-sensitive because ignoreCase is false. For example,
        // egress-probe-1.sock.lock passes but Egress-probe-1.sock does not.
        if (StringsKt.startsWith(name, "egress-probe-", false)) {
            String name2 = file.getName();
            Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
            if (StringsKt.endsWith(name2, ".sock", false)) {
                return true;
            }
            String name3 = file.getName();
            Intrinsics.checkNotNullExpressionValue(name3, "getName(...)");
            if (StringsKt.endsWith(name3, ".sock.lock", false)) {
                return true;
            }
        }
        return false;
    }
}
