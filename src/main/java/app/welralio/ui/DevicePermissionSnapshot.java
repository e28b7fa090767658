/*
 * Holds one immutable reading of device access: VPN, notification and camera access states, plus
 * flags for battery restriction, busy and first run, and an optional message. Equality, hashing
 * and the string form all cover the same seven fields in declaration order, so two snapshots are
 * equal only when every field matches. The areCorePermissionsGranted method turns the two core
 * access states into a single readiness answer.
 */
package app.welralio.ui;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class DevicePermissionSnapshot {

    public final AccessState vpn;

    public final AccessState notifications;

    public final AccessState camera;
    public final boolean batteryRestricted;
    public final boolean busy;
    public final String message;
    public final boolean firstRun;

    /**
     * Arguments are positional: vpn, notifications, camera, then batteryRestricted, busy, message,
     * firstRun. Nothing is checked here, but vpn, notifications and camera must be non-null for
     * hashCode and areCorePermissionsGranted to complete.
     */
    public DevicePermissionSnapshot(AccessState permissionKind, AccessState permissionKind2, AccessState permissionKind3, boolean z, boolean z2, String str, boolean z3) {
        this.vpn = permissionKind;
        this.notifications = permissionKind2;
        this.camera = permissionKind3;
        this.batteryRestricted = z;
        this.busy = z2;
        this.message = str;
        this.firstRun = z3;
    }

    /**
     * Only vpn and notifications count here. Camera and batteryRestricted never affect the result,
     * and any AccessState other than GRANTED gives false.
     */
    public final boolean areCorePermissionsGranted() {
        // These checks throw on a null core state instead of returning false, so a snapshot built
        // with a null vpn or notifications value fails here.
        Intrinsics.checkNotNullParameter(this.vpn, "vpn");
        Intrinsics.checkNotNullParameter(this.notifications, "notifications");
        return this.vpn == AccessState.GRANTED && this.notifications == AccessState.GRANTED;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DevicePermissionSnapshot)) {
            return false;
        }
        DevicePermissionSnapshot devicePermissionSnapshot = (DevicePermissionSnapshot) obj;
        // The access states are compared by reference, which works for enum constants. The message
        // uses areEqual, so two null messages count as equal.
        return this.vpn == devicePermissionSnapshot.vpn && this.notifications == devicePermissionSnapshot.notifications && this.camera == devicePermissionSnapshot.camera && this.batteryRestricted == devicePermissionSnapshot.batteryRestricted && this.busy == devicePermissionSnapshot.busy && Intrinsics.areEqual(this.message, devicePermissionSnapshot.message) && this.firstRun == devicePermissionSnapshot.firstRun;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with a multiplier of 31 in declaration order. The two boolean
        // flags go through CommonUtils.hashBoolean, and a null message adds 0.
        int i = this.vpn.hashCode() * 31;
        int i1 = (this.notifications.hashCode() + i) * 31;
        int iHashBoolean = CommonUtils.hashBoolean(CommonUtils.hashBoolean((this.camera.hashCode() + i1) * 31, 31, this.batteryRestricted), 31, this.busy);
        String str = this.message;
        int i2 = (iHashBoolean + (str == null ? 0 : str.hashCode())) * 31;
        return Boolean.hashCode(this.firstRun) + i2;
    }

    @Override
    public final String toString() {
        AccessState permissionKind = this.vpn;
        AccessState permissionKind2 = this.notifications;
        AccessState permissionKind3 = this.camera;
        boolean z = this.batteryRestricted;
        boolean z2 = this.busy;
        String str = this.message;
        boolean z3 = this.firstRun;
        // The output lists all seven fields in declaration order, and a null message appears as
        // the text null.
        StringBuilder sb = new StringBuilder("DevicePermissionSnapshot(vpn=");
        sb.append(permissionKind);
        sb.append(", notifications=");
        sb.append(permissionKind2);
        sb.append(", camera=");
        sb.append(permissionKind3);
        sb.append(", batteryRestricted=");
        sb.append(z);
        sb.append(", busy=");
        sb.append(z2);
        sb.append(", message=");
        sb.append(str);
        sb.append(", firstRun=");
        sb.append(z3);
        sb.append(")");
        return sb.toString();
    }
}
