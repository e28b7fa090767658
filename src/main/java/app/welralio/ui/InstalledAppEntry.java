/*
 * Value pair of an application's package name and its display label, with equality, hashing and a
 * string form over both fields.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

public final class InstalledAppEntry {
    public final String packageName;
    public final String label;

    public InstalledAppEntry(String str, String str2) {
        this.packageName = str;
        this.label = str2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InstalledAppEntry)) {
            return false;
        }
        InstalledAppEntry installedAppEntry = (InstalledAppEntry) obj;
        return Intrinsics.areEqual(this.packageName, installedAppEntry.packageName) && Intrinsics.areEqual(this.label, installedAppEntry.label);
    }

    @Override
    public final int hashCode() {
        // This calls hashCode on both fields directly, so a null packageName or label throws here
        // even though equals accepts nulls through areEqual.
        return this.label.hashCode() + (this.packageName.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "InstalledAppEntry(packageName=" + this.packageName + ", label=" + this.label + ")";
    }
}
