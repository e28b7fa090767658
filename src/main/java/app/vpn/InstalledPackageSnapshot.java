/*
 * Wraps one LinkedHashSet of packages with value semantics. Two snapshots are equal exactly when
 * their sets hold the same elements, in any order, and equal snapshots hash alike.
 */
package app.vpn;

import java.util.LinkedHashSet;

public final class InstalledPackageSnapshot {

    public final LinkedHashSet packages;
    public InstalledPackageSnapshot(final LinkedHashSet packages) {
        super();
        // The set is stored rather than copied, so later changes to it show up in this snapshot's
        // equality and hash.
        this.packages = packages;
    }

    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof InstalledPackageSnapshot == false) {
            return false;
        }
        if (!this.packages.equals(((InstalledPackageSnapshot) other).packages)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.packages.hashCode();
    }

    public final String toString() {
        return "InstalledPackageSnapshot(packages=" + this.packages + ')';
    }
}
