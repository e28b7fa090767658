/*
 * Maps a block reason and two flags to a ConnectAccessPresentation. It gives AVAILABLE when
 * blocking is true or no reason exists, SETTLING for UNAVAILABLE without access, and BLOCKED in
 * every other case.
 */
package app.welralio.ui;

import app.android.control.AccessBlockReason;
import kotlin.collections.ArraysKt;

import java.util.Set;

public abstract class AccessStateResolver {
    public static final Set blockingStatuses = ArraysKt.toSet(new AccessBlockReason[]{AccessBlockReason.EXPIRED, AccessBlockReason.NO_ACTIVE_PLAN, AccessBlockReason.PAYMENT_PENDING});

    public static ConnectAccessPresentation resolve(AccessBlockReason blockReason, boolean accessAvailable, boolean blocking) {
        if (!blocking && blockReason != null) {
            if (blockReason == AccessBlockReason.UNAVAILABLE && !accessAvailable) {
                return new ConnectAccessPresentation(PlanAvailability.SETTLING, false, false);
            }
            // The second argument is true only for EXPIRED, NO_ACTIVE_PLAN and PAYMENT_PENDING, so
            // UNAVAILABLE with access available reaches this line with false.
            return new ConnectAccessPresentation(PlanAvailability.BLOCKED, blockingStatuses.contains(blockReason), true);
        }
        return new ConnectAccessPresentation(PlanAvailability.AVAILABLE, false, false);
    }
}
