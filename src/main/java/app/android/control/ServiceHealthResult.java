/*
 * Records the result of checking one service: its name, the outcome, an optional reason and the
 * time the check took in milliseconds. Equality covers all four fields.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class ServiceHealthResult {
    public final long elapsedMs;
    public final HealthOutcome outcome;
    public final String reason;
    public final String service;

    public ServiceHealthResult(String service, HealthOutcome outcome, String reason, long elapsedMs) {
        // Only service is checked for null. outcome must also be non-null because hashCode
        // dereferences it, while reason may be null.
        Intrinsics.checkNotNullParameter(service, "service");
        this.service = service;
        this.outcome = outcome;
        this.reason = reason;
        this.elapsedMs = elapsedMs;
    }

    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ServiceHealthResult)) return false;
        ServiceHealthResult rhs = (ServiceHealthResult) other;
        if (!Intrinsics.areEqual(service, rhs.service)) return false;
        // Enum constants are singletons, so identity comparison is enough for outcome.
        if (outcome != rhs.outcome) return false;
        if (!Intrinsics.areEqual(reason, rhs.reason)) return false;
        return elapsedMs == rhs.elapsedMs;
    }

    @Override public int hashCode() {
        // Folds service, outcome and reason in order, then adds elapsedMs's hash last without
        // multiplying.
        return Long.hashCode(elapsedMs)
                + CommonUtils.hashWithString((outcome.hashCode() + (service.hashCode() * 31)) * 31, 31, reason);
    }

    @Override public String toString() {
        return "ServiceHealthResult(service=" + service
                + ", outcome=" + outcome
                + ", reason=" + reason
                + ", elapsedMs=" + elapsedMs
                + ")";
    }
}
