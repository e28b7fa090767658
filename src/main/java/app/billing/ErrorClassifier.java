/*
 * Holds fixed sets of block reasons and server error codes. Decides from an ApiException whether
 * account or device access has been withdrawn.
 */
package app.billing;

import app.android.control.ConnectBlockReason;
import app.api.ApiException;

import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;

public abstract class ErrorClassifier {

    public static final Set signedOutErrors = ArraysKt.toSet(new ConnectBlockReason[]{ConnectBlockReason.SIGNED_OUT, ConnectBlockReason.ENTITLEMENT_BLOCKED, ConnectBlockReason.DEVICE_APPROVAL_REQUIRED});
    public static final Set suspendedCodes = ArraysKt.toSet(new String[]{"ACCOUNT_SUSPENDED", "NO_ACTIVE_ACCESS", "SUBSCRIPTION_EXPIRED"});
    public static final Set inactiveCodes = ArraysKt.toSet(new String[]{"gateway.auth_inactive", "auth_inactive", "profiles.assignment_denied", "assignment_denied", "profiles.profile_not_found", "profile_not_found", "profiles.rule_not_found", "rule_not_found", "sessions.terminal", "session_terminal"});
    public static final Set deviceCodes = ArraysKt.toSet(new String[]{"devices.not_authorized", "device_not_authorized", "devices.suspended", "device_suspended", "devices.pending_approval", "device_pending_approval", "devices.limit_reached", "device_limit_reached"});

    /**
     * Returns false whenever the exception is marked retryable. Otherwise it returns true if the
     * refresh token is invalid, if machineReason is a suspended code, if reason is an inactive
     * code, or if the status is 403 and reason is a device code. For example, device_suspended
     * with status 401 is not enough, but the same reason with 403 is.
     */
    public static boolean isAccessRevoked(ApiException apiException) {
        // A null retryable counts as not retryable, since only Boolean.TRUE returns early.
        if (Intrinsics.areEqual(apiException.retryable, Boolean.TRUE)) {
            return false;
        }
        return apiException.isRefreshTokenInvalid() || CollectionsKt.contains(suspendedCodes, apiException.machineReason) || CollectionsKt.contains(inactiveCodes, apiException.reason) || (apiException.statusCode == 403 && CollectionsKt.contains(deviceCodes, apiException.reason));
    }
}
