/*
 * Implements a two-argument Kotlin function whose behaviour is picked by kind, with owner and
 * source as captured context. Kind 0 receives a SessionStateMachine and the RequestResult of a
 * withdraw request described by source, and returns the list of follow-up actions for the machine.
 * Any other kind calls AuthApi.refreshSession with a token and continuation, checks the response
 * and builds an AuthSession with tenant context and an expiry read from the token itself. Every
 * throwable is passed on unchanged through rethrow.
 */
package app.devicelink;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.List;

import kotlin.Result;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

import app.android.control.AuthSession;
import app.android.control.EntitlementSupport;
import app.android.control.TenantContext;
import app.api.AuthApi;
import app.api.GatewayApi;
import app.billing.AndroidTunnelStateReader;
import app.closeables.IllegalEnumException;
import app.tunnel.vpn.VpnSessionManager;
import app.util.CommonUtils;
import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.ResultKt;

public final class AuthCallback implements Function2 {
    /**
     * 0 selects the withdraw-result handler; any other value selects the session refresh.
     */
    public final int kind;
    /**
     * A DeviceLinkController for kind 0, a VpnSessionManager otherwise.
     */
    public final Object owner;
    /**
     * The TimedString of the request for kind 0, an ObjectRef holding the GatewayApi otherwise.
     */
    public final Object source;

    public AuthCallback(int i, Object obj, Object obj2) {
        this.kind = i;
        this.owner = obj;
        this.source = obj2;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        try {
            switch (this.kind) {
                case 0: {
                    SessionStateMachine machine4 = (SessionStateMachine) p0;
                    RequestResult result = (RequestResult) p1;
                    boolean success = result instanceof ErrorResult2;
                    TimedString request = (TimedString) this.source;
                    // A result whose value reports authRevoked adds the request's value to
                    // openDialogs, even when the reply is stale and the machine state is not
                    // changed below.
                    if (success && ((DeviceLinkRevocation) ((ErrorResult2) result).value).authRevoked) {
                        ((DeviceLinkController) this.owner).openDialogs.add(request.value);
                    }
                    long j = request.generation;
                    long j2 = machine4.revision;
                    List machine3 = EmptyList.INSTANCE;
                    // Only a reply whose generation equals the machine's current revision is acted
                    // on; for example, a reply tagged 4 that arrives after the revision moved to 5
                    // returns the empty list.
                    if (j == j2) {
                        State object = machine4.state;
                        ApprovedState machine = object instanceof ApprovedState ? (ApprovedState) object : null;
                        // The reply is ignored unless the machine is still in ApprovedState with
                        // withdrawing set.
                        if (machine != null && machine.withdrawing) {
                            if (success) {
                                DeviceLinkRevocation status = (DeviceLinkRevocation) ((ErrorResult2) result).value;
                                CleanupState revocationState = CleanupState.fromRevocation(status);
                                // fromRevocation returns null when the revocation maps to no
                                // cleanup state; that case is reported as an UNKNOWN withdraw
                                // failure instead of a state change.
                                if (revocationState == null) {
                                    machine3 = machine4.onWithdrawFailed(machine, new DeviceLinkError(DeviceLinkFailure.UNKNOWN, null));
                                } else {
                                    machine3 = SessionStateMachine.enterState$default(machine4, DeviceLinkReason.REVOKED, null, revocationState, 2);
                                }
                            } else {
                                // RequestResult must be a ErrorResult2 or a FailureResult.
                                // Anything else throws.
                                if (!(result instanceof FailureResult)) {
                                    throw new IllegalEnumException();
                                }
                                String str = machine4.pendingSession;
                                DeviceLinkError error = ((FailureResult) result).error;
                                // CODE_UNAVAILABLE with a pending session drops the pending
                                // request and emits a GrantReceiptRequest for the same generation;
                                // any other error, or no pending session, goes to
                                // onWithdrawFailed.
                                if (error.failure == DeviceLinkFailure.CODE_UNAVAILABLE && str != null) {
                                    machine4.pendingRequest = null;
                                    String key = machine4.cachedKey;
                                    if (key == null) {
                                        // The key is created once and reused for later retries.
                                        key = (String) machine4.store.invoke();
                                        machine4.cachedKey = key;
                                    }
                                    machine3 = CommonUtils.listOf(new GrantReceiptRequest(j, key, str));
                                } else {
                                    machine3 = machine4.onWithdrawFailed(machine, error);
                                }
                            }
                        }
                    }
                    return machine3;
                }
                default: {
                    String token = (String) p0;
                    String continuation = (String) p1;
                    AndroidTunnelStateReader androidTunnelStateReader = (AndroidTunnelStateReader) ((VpnSessionManager) this.owner).authStore;
                    Object accountApi = ((Ref.ObjectRef) this.source).element;
                    // The ObjectRef is filled elsewhere; an unset element raises Kotlin's
                    // uninitialized-property exception naming api.
                    if (accountApi == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("api");
                        throw null;
                    }
                    JSONObject response = AuthApi.refreshSession(((GatewayApi) accountApi).accountApi, token, continuation, 2);
                    JSONObject tenant = response.getJSONObject("tenant");
                    JSONObject user = response.getJSONObject("user");
                    String authToken = response.getString("token");
                    // The token, tenant id and user id must each be non-blank: a blank value is
                    // turned into null and then reported with its own IllegalStateException, while
                    // a missing key already throws JSONException from getString.
                    if (!EntitlementSupport.isNonBlank(authToken)) {
                        authToken = null;
                    }
                    if (authToken == null) {
                        throw new IllegalStateException("Auth response token is empty");
                    }
                    String tenantId = tenant.getString("id");
                    if (!EntitlementSupport.isNonBlank(tenantId)) {
                        tenantId = null;
                    }
                    if (tenantId == null) {
                        throw new IllegalStateException("Auth response tenant identity is empty");
                    }
                    String userId = user.getString("id");
                    if (!EntitlementSupport.isNonBlank(userId)) {
                        userId = null;
                    }
                    if (userId == null) {
                        throw new IllegalStateException("Auth response user identity is empty");
                    }
                    // The refresh token is optional, and a missing or blank value becomes null in
                    // the session.
                    String refreshToken = response.optString("refresh_token");
                    if (!EntitlementSupport.isNonBlank(refreshToken)) {
                        refreshToken = null;
                    }
                    // Expiry is read from the "exp" claim of the token's payload segment, in milliseconds.
                    Object expiry;
                    try {
                        // The token is split on dots, and its second segment is Base64-decoded
                        // with the URL-safe, no-padding, no-wrap flags and then parsed as JSON.
                        String str2 = (String) CollectionsKt.getOrNull(StringsKt.split(authToken, new char[]{'.'}, false, 0), 1);
                        if (str2 != null) {
                            byte[] bytes = Base64.decode(str2, 11);
                            Charset charset = Charsets.UTF_8;
                            long exp = new JSONObject(new String(bytes, charset)).optLong("exp", 0L);
                            Long l = exp;
                            // exp is in seconds. A zero, negative or absent value gives no expiry;
                            // otherwise it is scaled to milliseconds, so 1700000000 becomes
                            // 1700000000000.
                            if (exp <= 0L) {
                                l = null;
                            }
                            if (l != null) {
                                expiry = l * 1000L;
                            } else {
                                expiry = null;
                            }
                        } else {
                            expiry = null;
                        }
                    } catch (Throwable th) {
                        // Any decoding or parsing failure is captured as a Result failure instead
                        // of being thrown, so a malformed token still yields a session, with a
                        // null expiry.
                        expiry = ResultKt.createFailure(th);
                    }
                    Long l2 = (Long) (!(expiry instanceof Result.Failure) ? expiry : null);
                    // The tenant type defaults to personal when absent; a missing or blank role
                    // becomes member.
                    String tenantType = tenant.optString("type", "personal");
                    String role = user.optString("role", "member");
                    String role2 = StringsKt.isBlank(role) ? "member" : role;
                    return new AuthSession(authToken, refreshToken, l2, new TenantContext(112, tenantId, tenantType, userId, role2, null, null));
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
