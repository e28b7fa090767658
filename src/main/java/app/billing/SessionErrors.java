/*
 * Classifies API errors about sessions by status code, retry flag and reason, and lists the status
 * strings that count as ended.
 */
package app.billing;

import java.util.Set;

import app.api.ApiException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

public abstract class SessionErrors {
    public static final Set endedStatuses = ArraysKt.toSet(new String[]{"disconnected", "ended", "expired", "revoked", "abandoned"});

    public static boolean isNotFound(ApiException error) {
        ApiException error2 = error;
        Intrinsics.checkNotNullParameter(error2, "error");
        // retryable must not be explicitly true, and null passes. For example, a 404 with reason
        // "session_not_found" and no retry flag counts as not found.
        return error2.statusCode == 404 && !Intrinsics.areEqual(error2.retryable, Boolean.TRUE) && ArraysKt.toSet(new String[]{"sessions.not_found", "session_not_found"}).contains(error2.reason);
    }

    public static boolean isTerminal(ApiException error) {
        ApiException error2 = error;
        Intrinsics.checkNotNullParameter(error2, "error");
        if (isNotFound(error2)) {
            return true;
        }
        // A 409 follows the same rule, using the terminal reasons instead.
        return error2.statusCode == 409 && !Intrinsics.areEqual(error2.retryable, Boolean.TRUE) && ArraysKt.toSet(new String[]{"sessions.terminal", "session_terminal"}).contains(error2.reason);
    }
}
