/*
 * Immutable value holding one application's package, label, and received and sent byte counts for
 * a session, with equality, hashing and text form all built from the same four fields.
 */
package app.welralio.ui;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

/** Per-application traffic usage for one VPN session. */
public final class PerAppSessionUsage {
    /** Application package identifier. */
    public final String packageName;
    /** Human-readable application name. */
    public final String label;
    /** Per-application receive byte count. */
    public final long rxBytes;
    /** Per-application transmit byte count. */
    public final long txBytes;

    public PerAppSessionUsage(String packageName, String label, long rxBytes, long txBytes) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(label, "label");
        this.packageName = packageName;
        this.label = label;
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }

    /**
     * Equal only to another PerAppSessionUsage whose package, label and both counters all match;
     * the class is final, so no subclass can take part in the comparison.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PerAppSessionUsage)) {
            return false;
        }
        PerAppSessionUsage perAppSessionUsage = (PerAppSessionUsage) other;
        return Intrinsics.areEqual(packageName, perAppSessionUsage.packageName)
                && Intrinsics.areEqual(label, perAppSessionUsage.label)
                && rxBytes == perAppSessionUsage.rxBytes
                && txBytes == perAppSessionUsage.txBytes;
    }

    /**
     * Combines the package hash, the label and both counters through the shared hashing helpers,
     * using the same fields as equals, so equal objects get equal hashes.
     */
    @Override
    public final int hashCode() {
        return Long.hashCode(txBytes) + CommonUtils.hashWithLong(rxBytes,
                CommonUtils.hashWithString(packageName.hashCode() * 31, 31, label), 31);
    }

    @Override
    public final String toString() {
        // For package com.x, label X, 10 received and 5 sent, this yields
        // PerAppSessionUsage(packageName=com.x, label=X, rxBytes=10, txBytes=5).
        StringBuilder packageName = new StringBuilder("PerAppSessionUsage(packageName=");
        packageName.append(this.packageName);
        packageName.append(", label=");
        packageName.append(label);
        packageName.append(", rxBytes=");
        packageName.append(rxBytes);
        packageName.append(", txBytes=");
        packageName.append(txBytes);
        packageName.append(")");
        return packageName.toString();
    }
}
