/*
 * Value holding how one profile is routed: its profile kind, route mode and traffic scope, four
 * package sets, domains, CIDRs, ports, a UDP flag, a fallback policy name and a strict lock flag.
 * A second constructor fills defaults from a bit mask and always leaves optionalPackages empty.
 * getAllPackages merges the four package sets in a fixed order. equals, hashCode and toString
 * cover all thirteen fields.
 */
package app.vpn;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;
import kotlin.collections.EmptySet;
import kotlin.collections.SetsKt;

public final class AndroidRouteManifest {

    public final AppProfile profileKind;
    public final RouteMode routeMode;

    public final TrafficScope trafficScope;

    /**
     * Declared as Object, but the constructor only ever assigns it the Set parameter;
     * getAllPackages casts it back to Set.
     */
    public final Object servicePackages;

    public final Set optionalPackages;

    public final Set browserCapturePackages;

    public final Set customCapturePackages;

    /**
     * domains and cidrs keep insertion order, so iteration and toString follow the order in which
     * entries were added.
     */
    public final LinkedHashSet domains;

    public final LinkedHashSet cidrs;

    public final Set ports;
    public final boolean udpRequired;
    public final boolean strictSelectedServiceLock;

    public final String fallbackPolicy;

    public AndroidRouteManifest(
            final AppProfile profileKind,
            final RouteMode routeMode,
            final TrafficScope trafficScope,
            final Set servicePackages,
            final Set optionalPackages,
            final Set browserCapturePackages,
            final Set customCapturePackages,
            final LinkedHashSet domains,
            final LinkedHashSet cidrs,
            final Set ports,
            final boolean udpRequired,
            final String fallbackPolicy,
            final boolean strictSelectedServiceLock) {
        super();
        // Only these three arguments are null-checked; all the others are stored as given, with no
        // copy.
        Intrinsics.checkNotNullParameter(profileKind, "profileKind");
        Intrinsics.checkNotNullParameter(customCapturePackages, "customCapturePackages");
        Intrinsics.checkNotNullParameter(ports, "ports");
        this.profileKind = profileKind;
        this.routeMode = routeMode;
        this.trafficScope = trafficScope;
        this.servicePackages = servicePackages;
        this.optionalPackages = optionalPackages;

        this.browserCapturePackages = browserCapturePackages;
        this.customCapturePackages = customCapturePackages;
        this.domains = domains;
        this.cidrs = cidrs;
        this.ports = ports;
        this.udpRequired = udpRequired;
        this.fallbackPolicy = fallbackPolicy;
        this.strictSelectedServiceLock = strictSelectedServiceLock;
    }

    // optionalPackages is always empty; bits 0x40, 0x200 and 0x400 of defaultsMask
    // replace customCapturePackages and ports with an empty set and udpRequired with false
    public AndroidRouteManifest(final AppProfile profileKind, final RouteMode routeMode, final TrafficScope trafficScope,
                                final Set servicePackages, final Set browserCapturePackages,
                                final Set customCapturePackages,
                                final LinkedHashSet domains,
                                final LinkedHashSet cidrs, final LinkedHashSet ports,
                                boolean udpRequired, final String s, final boolean strictSelectedServiceLock,
                                final int defaultsMask) {
        // Example: defaultsMask 0x240 empties customCapturePackages and ports but keeps
        // udpRequired. Bits other than 0x40, 0x200 and 0x400 have no effect, and the other
        // arguments pass through unchanged.
        this(profileKind, routeMode, trafficScope, servicePackages, EmptySet.INSTANCE,
                browserCapturePackages, (defaultsMask & 0x40) != 0 ? EmptySet.INSTANCE : customCapturePackages,
                domains, cidrs, (defaultsMask & 0x200) != 0 ? EmptySet.INSTANCE : ports,
                (defaultsMask & 0x400) != 0 ? false : udpRequired, s, strictSelectedServiceLock
        );

    }


    /**
     * Unions servicePackages, optionalPackages, browserCapturePackages and customCapturePackages,
     * in that order, into a new insertion-ordered set. A package found in several sets appears
     * once, at its first position.
     */
    public final LinkedHashSet getAllPackages() {

        return (LinkedHashSet) SetsKt.plus(
                SetsKt.plus(SetsKt.plus((Set) this.servicePackages, this.optionalPackages), this.browserCapturePackages),
                this.customCapturePackages
        );
    }

    public final LinkedHashSet allPackages() {
        return getAllPackages();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof AndroidRouteManifest == false) {
            return false;
        }
        final AndroidRouteManifest androidRouteManifest = (AndroidRouteManifest) other;
        final AppProfile profileKind = androidRouteManifest.profileKind;
        if (this.profileKind != profileKind) {
            return false;
        }
        // Enum fields are compared by identity. Collection fields are compared by content through
        // Intrinsics.areEqual, which also treats two nulls as equal.
        if (this.routeMode != androidRouteManifest.routeMode || this.trafficScope != androidRouteManifest.trafficScope
                || !Intrinsics.areEqual(this.servicePackages, androidRouteManifest.servicePackages) || !Intrinsics.areEqual(
                this.optionalPackages, androidRouteManifest.optionalPackages) || !Intrinsics.areEqual(
                this.browserCapturePackages, androidRouteManifest.browserCapturePackages) || !Intrinsics.areEqual(
                this.customCapturePackages, androidRouteManifest.customCapturePackages) || !Intrinsics.areEqual(
                this.domains,
                androidRouteManifest.domains) || !Intrinsics.areEqual(this.cidrs, androidRouteManifest.cidrs) || !Intrinsics.areEqual(
                this.ports, androidRouteManifest.ports)) {
            return false;
        }
        if (this.udpRequired != androidRouteManifest.udpRequired) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fallbackPolicy, androidRouteManifest.fallbackPolicy)) {
            return false;
        }
        return this.strictSelectedServiceLock == androidRouteManifest.strictSelectedServiceLock;
    }

    public int hashCode() {
        // Folds the fields in toString order with multiplier 31, from profileKind through ports,
        // then udpRequired and fallbackPolicy, and adds strictSelectedServiceLock last without a
        // multiply. Enum hashCodes are identity-based, so the result varies between process runs
        // and must not be stored. It must stay in step with equals.
        return Boolean.hashCode(this.strictSelectedServiceLock) + CommonUtils.hashCombineWithString(
                CommonUtils.hashCombineWithBoolean(
                        (this.ports.hashCode() + ((this.cidrs.hashCode() + ((this.domains.hashCode() + ((this.customCapturePackages.hashCode() + ((this.browserCapturePackages.hashCode() + ((this.optionalPackages.hashCode() + ((this.servicePackages.hashCode() + ((this.trafficScope.hashCode() + ((this.routeMode.hashCode() + (this.profileKind.hashCode() * 31)) * 0x1F)) * 0x1F)) * 0x1F)) * 0x1F)) * 0x1F)) * 0x1F)) * 0x1F)) * 0x1F)) * 0x1F,
                        0x1F, this.udpRequired),
                0x1F, this.fallbackPolicy);
    }

    public String toString() {
        return "AndroidRouteManifest(profileKind=" + this.profileKind + ", routeMode=" + this.routeMode + ", trafficScope=" + this.trafficScope + ", servicePackages=" + this.servicePackages + ", optionalPackages=" + this.optionalPackages + ", browserCapturePackages=" + this.browserCapturePackages + ", customCapturePackages=" + this.customCapturePackages + ", domains=" + this.domains + ", cidrs=" + this.cidrs + ", ports=" + this.ports + ", udpRequired=" + this.udpRequired + ", fallbackPolicy=" + this.fallbackPolicy + ", strictSelectedServiceLock=" + this.strictSelectedServiceLock + ')';
    }
}
