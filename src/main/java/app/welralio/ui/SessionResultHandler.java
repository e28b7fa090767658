/*
 * Callback run when a usage request finishes. It applies the results to the activity's session
 * state only if sessionId still equals the activity's lastConnectMs. It clears the listening and
 * loading flags, stores the billing usage or marks it unavailable, and stores or flags the session
 * usage when the reason tag still matches the current user. On the usage screen it then redraws
 * and may start a remote sync. Finally, if either result failed with a missing session or an HTTP
 * 401, it passes the stored request token with null to deliverRegionResult.
 */
package app.welralio.ui;

import app.api.ApiException;
import app.welralio.android.WelraLioMainActivity;

import java.util.ArrayList;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.ArraysKt;

public final class SessionResultHandler implements Function0 {
    public final t2.f_2 errorResult;
    public final WelraLioMainActivity activity;
    public final Object result;
    public final AccountOperationToken request;
    public final String reasonTag;
    public final long sessionId;

    public SessionResultHandler(long sessionId, WelraLioMainActivity welraLioMainActivity, Object result, String reasonTag, t2.f_2 errorResult, AccountOperationToken accountOperationToken) {
        this.sessionId = sessionId;
        this.activity = welraLioMainActivity;
        this.result = result;
        this.reasonTag = reasonTag;
        this.errorResult = errorResult;
        this.request = accountOperationToken;
    }

    @Override
    public final Object invoke() {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        long current = welraLioMainActivity.lastConnectMs;
        long expected = this.sessionId;
        // Results from an outdated session are ignored
        if (expected == current) {
            // The flags are cleared only for the current request, so a stale result cannot end the
            // loading state of a newer one.
            welraLioMainActivity.isListening = false;
            SessionState sessionState = welraLioMainActivity.state;
            sessionState.billingUsageLoading = false;
            sessionState.isNotificationsEnabled = false;
            Object value = this.result;
            // result holds either the success value or a kotlin Result.Failure wrapper, so the
            // instanceof test decides which branch is taken.
            boolean failed = value instanceof Result.Failure;
            if (!failed) {
                // A failed value keeps the previous snapshot. billingUsageError becomes "unavailable" on
                // failure and null on success.
                sessionState.billingUsage = (BillingUsageSnapshot) value;
            }
            sessionState.billingUsageError = failed ? "unavailable" : null;
            String tag = this.reasonTag;
            // Session usage is applied only when reasonTag still equals the current userId.
            // Otherwise errorResult is ignored here, and the old sessionUsage and its failure flag
            // remain.
            boolean sameUser = Intrinsics.areEqual(tag, sessionState.userId);
            t2.f_2 result = this.errorResult;
            if (sameUser) {
                if (result != null && !(result.e instanceof Result.Failure)) {
                    sessionState.sessionUsage = (SessionUsageRecord) result.e;
                }
                // A null errorResult counts as not failed, so the flag clears and sessionUsage is
                // left unchanged.
                sessionState.sessionUsageFailed = result != null && result.e instanceof Result.Failure;
            }
            if (sessionState.screen == Screen.USAGE) {
                welraLioMainActivity.refreshScreen();
                // Re-checked after refreshScreen. When the tag does not match the current user, a
                // remote sync is started with false while the usage screen is open.
                if (!Intrinsics.areEqual(tag, sessionState.userId)) {
                    welraLioMainActivity.startRemoteSync(false);
                }
            }
            // Collects at most two candidates, one from value and one from errorResult.e, dropping
            // nulls; a null errorResult contributes nothing.
            ArrayList errors = ArraysKt.filterNotNullTo(new Throwable[]{t2.f_2.a(value), result != null ? t2.f_2.a(result.e) : null}, new ArrayList<>());
            for (Object item : errors) {
                Throwable error = (Throwable) item;
                // The first missing-session or 401 error triggers deliverRegionResult; the break
                // prevents a second call when both results failed that way.
                if ((error instanceof SessionMissingException) || ((error instanceof ApiException) && ((ApiException) error).statusCode == 401)) {
                    welraLioMainActivity.deliverRegionResult(this.request, null);
                    break;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
