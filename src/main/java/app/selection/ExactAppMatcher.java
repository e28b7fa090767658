package app.selection;

import java.util.HashSet;
import java.util.Set;

import app.vpn.AndroidRouteManifest;
import app.vpn.RouteMode;

/**
 * Checks a signed exact-app manifest against the applications the user selected.
 */
public final class ExactAppMatcher {

    private ExactAppMatcher() {
    }

    /**
     * True when the manifest grants exact-app routing for exactly the selected packages: its
     * service packages, in any order, equal the selection.
     */
    public static boolean matches(AndroidRouteManifest manifest, Set selectedPackages) {
        if (manifest.routeMode != RouteMode.EXACT_APP) {
            return false;
        }
        return new HashSet((Set) manifest.servicePackages).equals(new HashSet(selectedPackages));
    }
}
