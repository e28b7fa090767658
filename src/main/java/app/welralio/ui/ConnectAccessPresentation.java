/*
 * Value holder pairing a PlanAvailability with two flags for whether the portal and refresh
 * actions are shown. isActive looks only at whether kind is AVAILABLE and ignores both flags.
 */
package app.welralio.ui;

public final class ConnectAccessPresentation {
    public final PlanAvailability kind;
    public final boolean showPortalAction;
    public final boolean showRefreshAction;

    public ConnectAccessPresentation(PlanAvailability kind, boolean showPortalAction, boolean showRefreshAction) {
        this.kind = kind;
        this.showPortalAction = showPortalAction;
        this.showRefreshAction = showRefreshAction;
    }

    /** Access is available: the connect screen offers to connect. */
    public boolean isActive() {
        return kind == PlanAvailability.AVAILABLE;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectAccessPresentation)) {
            return false;
        }
        ConnectAccessPresentation connectAccessPresentation = (ConnectAccessPresentation) obj;
        // kind is compared with ==, so a null kind equals only another null kind.
        return this.kind == connectAccessPresentation.kind && this.showPortalAction == connectAccessPresentation.showPortalAction && this.showRefreshAction == connectAccessPresentation.showRefreshAction;
    }

    public int hashCode() {
        // kind.hashCode() is called directly, so hashing throws NullPointerException if the
        // constructor was given a null kind, which it does not check.
        return Boolean.hashCode(this.showRefreshAction) + F2.a_2.e(this.kind.hashCode() * 31, 31, this.showPortalAction);
    }

    public String toString() {
        return "ConnectAccessPresentation(kind=" + this.kind + ", showPortalAction=" + this.showPortalAction + ", showRefreshAction=" + this.showRefreshAction + ")";
    }
}
