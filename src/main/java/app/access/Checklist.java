/*
 * Immutable snapshot of four onboarding flags that derives a progress count from them.
 * isNotificationReady folds three of the flags into one step, and countCompletedSteps tallies a
 * fixed list of four steps, so the result ranges from 1 to 4. Equality and hashing use all four
 * stored flags.
 */
package app.access;

import java.util.Iterator;
import kotlin.collections.CollectionsKt;
import app.util.CommonUtils;

public final class Checklist {
    public final boolean firstConnectionDone;
    public final boolean notificationsPermissionGranted;
    public final boolean plansExplored;
    public final boolean vpnPermissionGranted;

    public Checklist(boolean vpnPermissionGranted, boolean notificationsPermissionGranted, boolean firstConnectionDone, boolean plansExplored) {
        this.vpnPermissionGranted = vpnPermissionGranted;
        this.notificationsPermissionGranted = notificationsPermissionGranted;
        this.firstConnectionDone = firstConnectionDone;
        this.plansExplored = plansExplored;
    }

    // The first step is always counted as done.
    public final int countCompletedSteps() {
        // Steps in order are the fixed first step, notification readiness, first connection and
        // plans explored; vpnPermissionGranted counts only through isNotificationReady. Example:
        // vpn false, notifications true, first connection false, plans explored true gives 1 + 0 +
        // 0 + 1 = 2.
        Iterator<Boolean> it = CollectionsKt.listOf(Boolean.TRUE, Boolean.valueOf(isNotificationReady()), Boolean.valueOf(this.firstConnectionDone), Boolean.valueOf(this.plansExplored)).iterator();
        int i = 0;
        while (it.hasNext()) {
            if (((Boolean) it.next()).booleanValue()) {
                i++;
                if (i < 0) {
                    CollectionsKt.throwCountOverflow();
                    throw null;
                }
            }
        }
        return i;
    }

    /**
     * Ready only when notification permission is granted and either VPN permission is granted or a
     * first connection is done; notification permission alone, with neither of the others, yields
     * false.
     */
    public final boolean isNotificationReady() {
        return (this.vpnPermissionGranted || this.firstConnectionDone) && this.notificationsPermissionGranted;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Checklist)) {
            return false;
        }
        Checklist checklist = (Checklist) obj;
        if (this.vpnPermissionGranted != checklist.vpnPermissionGranted || this.notificationsPermissionGranted != checklist.notificationsPermissionGranted || this.firstConnectionDone != checklist.firstConnectionDone) {
            return false;
        }
        return this.plansExplored == checklist.plansExplored;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.plansExplored) + CommonUtils.hashWithBoolean(CommonUtils.hashWithBoolean(Boolean.hashCode(this.vpnPermissionGranted) * 31, 31, this.notificationsPermissionGranted), 31, this.firstConnectionDone);
    }

    @Override
    public final String toString() {
        return "Checklist(vpnPermissionGranted=" + this.vpnPermissionGranted + ", notificationsPermissionGranted=" + this.notificationsPermissionGranted + ", firstConnectionDone=" + this.firstConnectionDone + ", plansExplored=" + this.plansExplored + ")";
    }
}
