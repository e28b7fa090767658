package app.billing;

import app.welralio.android.vpn.WelraLioVpnService;

import java.io.File;
import java.io.FileFilter;

/**
 * Selects egress-probe socket files and their lock files by name only. File type is never checked.
 */
public final class EgressProbeSocketFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        VpnIntents companion = WelraLioVpnService.Companion;
        String name = file.getName();
        I2.i_2.d(name, "getName(...)");
        if (P2.r_2.L(name, "egress-probe-")) {
            String name2 = file.getName();
            I2.i_2.d(name2, "getName(...)");
            if (P2.r_2.E(name2, ".sock")) {
                return true;
            }
            String name3 = file.getName();
            I2.i_2.d(name3, "getName(...)");
            // Checked separately, since a name ending in ".sock.lock" does not also end in
            // ".sock".
            if (P2.r_2.E(name3, ".sock.lock")) {
                return true;
            }
        }
        return false;
    }
}
