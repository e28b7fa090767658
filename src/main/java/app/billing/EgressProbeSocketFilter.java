package app.billing;

import app.welralio.android.vpn.WelraLioVpnService;

import java.io.File;
import java.io.FileFilter;
import kotlin.jvm.internal.Intrinsics;

/**
 * Selects egress-probe socket files and their lock files by name only. File type is never checked.
 */
public final class EgressProbeSocketFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        VpnIntents companion = WelraLioVpnService.Companion;
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        if (P2.r_2.L(name, "egress-probe-")) {
            String name2 = file.getName();
            Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
            if (P2.r_2.E(name2, ".sock")) {
                return true;
            }
            String name3 = file.getName();
            Intrinsics.checkNotNullExpressionValue(name3, "getName(...)");
            // Checked separately, since a name ending in ".sock.lock" does not also end in
            // ".sock".
            if (P2.r_2.E(name3, ".sock.lock")) {
                return true;
            }
        }
        return false;
    }
}
