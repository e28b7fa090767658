/*
 * Value class tying a package name to a uid, together with uidOwnerName and packagesForUid.
 * equals, hashCode and toString all cover these four fields in the same order.
 */
package app.vpn;

import kotlin.jvm.internal.Intrinsics;

import app.util.CommonUtils;

import java.util.Set;

public final class AndroidPackageUidBinding {

    public final String packageName;
    public final int uid;

    public final String uidOwnerName;
    public final Set packagesForUid;

    public AndroidPackageUidBinding(final String packageName, final int uid, final String uidOwnerName, final Set packagesForUid) {
        super();
        // Only packageName is null-checked here. uidOwnerName may be null: equals compares it
        // through areEqual and hashCode counts it as 0.
        Intrinsics.checkNotNullParameter(packageName, "packageName");

        this.packageName = packageName;
        this.uid = uid;
        this.uidOwnerName = uidOwnerName;
        this.packagesForUid = packagesForUid;
    }

    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof AndroidPackageUidBinding == false) {
            return false;
        }
        final AndroidPackageUidBinding androidPackageUidBinding = (AndroidPackageUidBinding) other;
        final String packageName = androidPackageUidBinding.packageName;
        if (!Intrinsics.areEqual(this.packageName, packageName)) {
            return false;
        }
        if (this.uid != androidPackageUidBinding.uid) {
            return false;
        }
        if (!Intrinsics.areEqual(this.uidOwnerName, androidPackageUidBinding.uidOwnerName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.packagesForUid, androidPackageUidBinding.packagesForUid)) {
            return false;
        }

        return true;
    }

    public final int hashCode() {
        // The fields fold in order as ((31*h + uid)*31 + owner)*31 + set, where h is packageName's
        // hash and owner is 0 when uidOwnerName is null. For example, h 1, uid 5, a null owner and
        // an empty set give (36*31)*31 = 34596.
        return ((CommonUtils.hashCombineWithInt(this.uid, (this.packageName.hashCode() * 31), 0x1F) + ((this.uidOwnerName == null) ? 0 : this.uidOwnerName.hashCode())) * 0x1F) + this.packagesForUid.hashCode();

    }

    public final String toString() {
        return "AndroidPackageUidBinding(packageName=" + this.packageName + ", uid=" + this.uid + ", uidOwnerName=" + this.uidOwnerName + ", packagesForUid=" + this.packagesForUid + ')';
    }
}
