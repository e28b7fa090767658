/*
 * A Marker2 value carrying one Intent, with equality, hash and text form all taken from that
 * Intent.
 */
package app.welralio.ui;

import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionRequiredEvent implements Marker2 {
    public final Intent intent;

    public PermissionRequiredEvent(Intent intent) {
        this.intent = intent;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PermissionRequiredEvent)) {
            return false;
        }
        // Intent does not override equals, so two events match only when they hold the same Intent
        // instance.
        return Intrinsics.areEqual(this.intent, ((PermissionRequiredEvent) obj).intent);
    }

    public final int hashCode() {
        // Needs a non-null intent.
        return this.intent.hashCode();
    }

    public final String toString() {
        return "PermissionRequired(intent=" + this.intent + ")";
    }
}
