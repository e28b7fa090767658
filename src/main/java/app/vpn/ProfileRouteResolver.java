/*
 * Picks a route mode for a profile from its ref string and its type string. Only profiles of type
 * "built_in" whose ref is not all_traffic or custom_template get a mode. validateRouteMode keeps a
 * requested EXACT_APP or BROWSER_CAPTURE. defaultRouteMode picks BROWSER_CAPTURE for telegram and
 * youtube when its flag is set, and EXACT_APP otherwise. Every other case yields null.
 */
package app.vpn;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class ProfileRouteResolver {
    public static final Set BROWSER_CAPTURE_REFS = SetsKt.setOf(new String[]{"telegram", "youtube"});
    public static final Set CUSTOM_PROFILE_REFS = SetsKt.setOf(new String[]{"all_traffic", "custom_template"});

    // Keeps the given mode only for built-in profiles and only if it is EXACT_APP or BROWSER_CAPTURE
    public static RouteMode validateRouteMode(String profileRef, String profileType, RouteMode routeMode) {
        Intrinsics.checkNotNullParameter(profileRef, "profileRef");
        Intrinsics.checkNotNullParameter(profileType, "profileType");
        // Example: ("youtube", "built_in", FULL_DEVICE) returns null because FULL_DEVICE is not
        // allowed, and ("all_traffic", "built_in", EXACT_APP) returns null because of the ref.
        // Matching is case-sensitive.
        if (routeMode != null && profileType.equals("built_in") && !CUSTOM_PROFILE_REFS.contains(profileRef)
                && SetsKt.setOf(new RouteMode[]{RouteMode.EXACT_APP, RouteMode.BROWSER_CAPTURE}).contains(routeMode)) {
            return routeMode;
        }
        return null;
    }

    public static RouteMode resolve(String profileRef, String profileType, RouteMode routeMode) {
        return validateRouteMode(profileRef, profileType, routeMode);
    }

    public static RouteMode resolveRequestedRouteMode(String profileRef, String profileType, RouteMode routeMode) {
        return validateRouteMode(profileRef, profileType, routeMode);
    }

    public static RouteMode resolveBuiltInRouteMode(String profileRef, String profileType, boolean b) {
        return defaultRouteMode(profileRef, profileType, b);
    }

    public static RouteMode defaultRouteMode(String profileRef, String profileType, boolean b) {
        Intrinsics.checkNotNullParameter(profileRef, "profileRef");
        Intrinsics.checkNotNullParameter(profileType, "profileType");
        if (profileType.equals("built_in") && !ProfileRouteResolver.CUSTOM_PROFILE_REFS.contains(profileRef)) {
            // Example: ("telegram", "built_in", true) gives BROWSER_CAPTURE, while the same call
            // with false, or with ref "slack", gives EXACT_APP.
            if (b && ProfileRouteResolver.BROWSER_CAPTURE_REFS.contains(profileRef)) {
                RouteMode routMod = RouteMode.BROWSER_CAPTURE;
                return routMod;
            }
            return RouteMode.EXACT_APP;
        }
        return null;
    }
}
