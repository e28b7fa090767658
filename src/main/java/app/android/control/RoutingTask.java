/*
 * Deferred task whose invoke does one of four jobs chosen by kind, with its arguments kept in six
 * untyped fields and cast back per branch. Kind 0 revokes a credential and disconnects a session
 * after a failed prepare. Kind 1 reports a failed recovery handoff with evidence. Kind 2 runs a
 * connect action for the current operation and turns its exceptions into UI actions. Any other
 * kind fetches the next lease and tracks how long it has stayed unready; checked JSON exceptions
 * leave through sneakyThrow unchanged.
 */
package app.android.control;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import app.access.BackgroundTask;
import app.api.ApiException;
import app.api.BillingApi;
import app.api.VpnSessionApi;
import app.billing.AuthorizedRecovery;
import app.devicelink.ActionTask;
import app.devicelink.ActionTask2;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.ui.AccountOperationToken;
import app.welralio.ui.BootstrapPoller;
import app.welralio.ui.ConnectFlow;
import app.welralio.ui.MainActivityUpdateTask;
import app.welralio.ui.ModeCheckTask;
import app.welralio.ui.SignInRequiredException;
import app.lease.CandidatesExhaustedException;
import app.log.MessagingHelpers;
import app.tunnel.vpn.VpnSessionManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class RoutingTask implements Function0 {
    /**
     * Set to 0 or 1 by the typed constructors; the general constructor takes it from the caller,
     * and values other than 0, 1 and 2 select the lease branch.
     */
    public final int kind;
    public final Object context;
    public final Object target;
    public final Object payload;
    public final Object session;
    public final Object policy;
    public final Object callback;

    public RoutingTask(Ref.ObjectRef credentialRef, String sessionId, SessionRoutingVerifier sessionRoutingVerifier, CorrelationContext correlationContext, String deviceId, ConnectParams connectParams) {
        this.kind = 0;
        this.context = credentialRef;
        this.target = sessionId;
        this.session = sessionRoutingVerifier;
        this.policy = correlationContext;
        this.payload = deviceId;
        this.callback = connectParams;
    }

    /**
     * Callers pick kind and must pass objects of the types the matching branch casts to; a
     * mismatch fails with ClassCastException when invoke runs.
     */
    public RoutingTask(Object first, Object second, Object third, Object fourth, Object fifth, Function0 action, int kind) {
        this.kind = kind;
        this.context = first;
        this.target = second;
        this.payload = third;
        this.session = fourth;
        this.policy = fifth;
        this.callback = action;
    }

    @Override
    public final Object invoke() {
        try {
            Unit unit = Unit.INSTANCE;
            switch (this.kind) {
                case 0:
                    {
                        String deviceId = (String) payload;
                        ConnectParams params = (ConnectParams) callback;
                        String credentialId = (String) ((Ref.ObjectRef) context).element;
                        CorrelationContext correlation = (CorrelationContext) policy;
                        SessionRoutingVerifier verifier = (SessionRoutingVerifier) session;
                        // Any non-null credential id is revoked, without the isPlainText check
                        // applied to the session id.
                        if (credentialId != null) {
                            try {
                                BillingApi.revokeCredential$default(verifier.api.billingApi, credentialId, "android_prepare_failed", correlation, null, null, 24);
                            } catch (Throwable thrown) {
                                // A revocation failure is swallowed so that the disconnect still
                                // runs.
                                MessagingHelpers.toFailure(thrown);
                            }
                        }
                        String sessionId = (String) target;
                        // A null session id throws here, outside the inner try blocks, so it
                        // escapes invoke.
                        Intrinsics.checkNotNull(sessionId);
                        if (EntitlementSupport.isPlainText(sessionId)) {
                            try {
                                VpnSessionApi sessionApi = verifier.api.vpnSessionApi;
                                JSONObject body = new JSONObject().put("device_id", deviceId)
                                        .put("reason_code", "android_prepare_failed")
                                        .put("safe_details", new JSONObject().put("client_local_tunnel", "not_started"));
                                Intrinsics.checkNotNullExpressionValue(body, "put(...)");
                                sessionApi.disconnect(sessionId, body, correlation, params.session, deviceId);
                            } catch (Throwable thrown) {
                                // A disconnect failure is swallowed too, so neither remote call's
                                // failure escapes this branch.
                                MessagingHelpers.toFailure(thrown);
                            }
                        }
                        return unit;
                    }
                case 1:
                    {
                        JSONObject evidence = (JSONObject) ((Ref.ObjectRef) context).element;
                        // Without prepared evidence, minimal evidence is built from the
                        // credential's credential_id and the workflow result's prepared
                        // vpn_session_id.
                        if (evidence == null) {
                            evidence = new JSONObject().put("credential_id", ((JSONObject) payload).optString("credential_id"))
                                    .put("vpn_session_id", ((AndroidConnectWorkflowResult) session).preparedSession.optString("vpn_session_id"));
                        }
                        Intrinsics.checkNotNull(evidence);
                        String deviceId = ((DeviceIdentity) callback).deviceID;
                        ((VpnSessionManager) target).reportFailure((AuthorizedRecovery) policy, "android_recovery_handoff_failed", deviceId, evidence);
                        return unit;
                    }
                case 2:
                    {
                        AccountOperationToken token = (AccountOperationToken) context;
                        WelraLioMainActivity activity = (WelraLioMainActivity) target;
                        ConnectFlow action = (ConnectFlow) payload;
                        ModeCheckTask isCurrent = (ModeCheckTask) session;
                        BackgroundTask signInTask = (BackgroundTask) policy;
                        MainActivityUpdateTask onFinished = (MainActivityUpdateTask) callback;
                        AtomicLong counter = WelraLioMainActivity.operationCounter;
                        try {
                            // Only the operation that is still current may run
                            if (Intrinsics.areEqual(token, activity.currentOperationToken())) {
                                action.invoke();
                            }
                        } catch (SignInRequiredException signInRequired) {
                            if ((Boolean) isCurrent.invoke()) {
                                activity.requireSignIn(token, signInTask);
                            }
                        } catch (RoutingException routingException) {
                            if ((Boolean) isCurrent.invoke()) {
                                activity.postUiAction(new ActionTask(token, activity, isCurrent, routingException, 6));
                            }
                        } catch (ApiException apiException) {
                            if ((Boolean) isCurrent.invoke()) {
                                // A 401 is handled like SignInRequiredException; any other status
                                // becomes ActionTask kind 5.
                                if (apiException.statusCode == 401) {
                                    activity.requireSignIn(token, signInTask);
                                } else {
                                    activity.postUiAction(new ActionTask(token, activity, isCurrent, apiException, 5));
                                }
                            }
                        } catch (Exception exception) {
                            if ((Boolean) isCurrent.invoke()) {
                                activity.postUiAction(new ActionTask2(token, activity, isCurrent, 12));
                            }
                        } finally {
                            // Runs on every path, including when the token no longer matches and
                            // the action is skipped.
                            onFinished.invoke();
                        }
                        return unit;
                    }
                default:
                    {
                        Ref.ObjectRef pendingRef = (Ref.ObjectRef) context;
                        JSONObject pending = (JSONObject) pendingRef.element;
                        BootstrapPoller poller = (BootstrapPoller) payload;
                        Ref.LongRef leaseStartedAt = (Ref.LongRef) policy;
                        Function0 clock = (Function0) callback;
                        // A lease that has stayed unready for 15 seconds is given up
                        if (pending != null) {
                            // Elapsed time is measured from leaseStartedAt, which is reset only
                            // when a new lease id appears; for example a lease first seen at 1000
                            // and still pending at 17000 has waited 16000 ms and is passed to
                            // poller.recordLease.
                            if (((Number) clock.invoke()).longValue() - leaseStartedAt.element < 15000L) {
                                pending = null;
                            }
                            if (pending != null) {
                                poller.recordLease(pending);
                                // Clearing the reference keeps the same pending lease from being
                                // recorded again on the next call.
                                pendingRef.element = null;
                            }
                        }
                        String serviceId = poller.leaseId;
                        // The target function receives the poller's current leaseId and returns
                        // the lease object.
                        JSONObject lease = (JSONObject) ((Function1) target).invoke(serviceId);
                        // getString throws if lease_id is absent, and a blank id fails the
                        // requirement check below.
                        String leaseId = lease.getString("lease_id");
                        Intrinsics.checkNotNull(leaseId);
                        if (StringsKt.isBlank(leaseId)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // An id already held in poller.leaseIds means no fresh candidate is left,
                        // so polling stops with CandidatesExhaustedException.
                        if (poller.leaseIds.contains(leaseId)) {
                            throw new CandidatesExhaustedException("Telegram candidates exhausted");
                        }
                        Ref.ObjectRef lastLeaseRef = (Ref.ObjectRef) session;
                        // Only a changed lease id restarts the 15-second timer; the same id
                        // returned again keeps its original start.
                        if (!Intrinsics.areEqual(lastLeaseRef.element, leaseId)) {
                            lastLeaseRef.element = leaseId;
                            leaseStartedAt.element = ((Number) clock.invoke()).longValue();
                        }
                        // A lease without a true ready flag, including one missing the key, is
                        // kept as pending for the next call's timeout check.
                        pendingRef.element = !lease.optBoolean("ready", false) ? lease : null;
                        return lease;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public RoutingTask(VpnSessionManager vpnSessionManager, Ref.ObjectRef evidenceRef, JSONObject credential, AndroidConnectWorkflowResult androidConnectWorkflowResult, AuthorizedRecovery authorizedRecovery, DeviceIdentity deviceIdentity) {
        this.kind = 1;
        this.target = vpnSessionManager;
        this.context = evidenceRef;
        this.payload = credential;
        this.session = androidConnectWorkflowResult;
        this.policy = authorizedRecovery;
        this.callback = deviceIdentity;
    }

    // Rethrows checked JSON exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original throwable is rethrown as is; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
