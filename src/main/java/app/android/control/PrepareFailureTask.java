/*
 * Deferred task with two behaviours chosen by kind. Kind 0 cleans up after a failed fast prepare:
 * it revokes the credential the server issued, works out which VPN session may have been created
 * and disconnects it, turning any failure into a result instead of throwing. Kind 1 refreshes an
 * account dialog on WelraLioMainActivity. Both constructors store their arguments in the same
 * untyped fields, and invoke casts them back by kind.
 */
package app.android.control;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.ApiException;
import app.api.BillingApi;
import app.api.VpnSessionApi;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.ui.AccountOperationToken;
import app.log.MessagingHelpers;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class PrepareFailureTask implements Function0 {
    /**
     * The constructors set 0 or 1; invoke sends every value other than 0 to the dialog refresh.
     */
    public final int kind;
    public final Serializable context;
    /**
     * Each field holds a different object per kind, for example dialog is the AlertDialog for kind
     * 1 but the failure Exception for kind 0, so a constructor and its invoke branch must agree on
     * every slot.
     */
    public final Object dialog;
    public final Object layout;
    public final Object view;
    public final Object activity;
    public final Object credentials;
    public final String deviceId;
    public final Object list;

    public PrepareFailureTask(Ref.IntRef ref, TextView textView, LinearLayout container, WelraLioMainActivity mainActivity, AccountOperationToken token, String deviceId, AlertDialog alertDialog, ArrayList items) {
        this.kind = 1;
        this.context = ref;
        this.view = textView;
        this.layout = container;
        this.activity = mainActivity;
        this.credentials = token;
        this.deviceId = deviceId;
        this.dialog = alertDialog;
        this.list = items;
    }

    public PrepareFailureTask(Ref.ObjectRef responseRef, SessionRoutingVerifier sessionRoutingVerifier, CorrelationContext correlationContext, Ref.BooleanRef forceCleanup, Exception exc, Ref.ObjectRef attemptRef, ConnectParams connectParams, String deviceId) {
        this.kind = 0;
        this.context = responseRef;
        this.layout = sessionRoutingVerifier;
        this.activity = correlationContext;
        this.credentials = forceCleanup;
        this.dialog = exc;
        this.view = attemptRef;
        this.list = connectParams;
        this.deviceId = deviceId;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                {
                    Ref.BooleanRef forceCleanup = (Ref.BooleanRef) credentials;
                    Exception error = (Exception) dialog;
                    Ref.ObjectRef attemptRef = (Ref.ObjectRef) view;
                    Ref.ObjectRef responseRef = (Ref.ObjectRef) context;
                    JSONObject response = (JSONObject) responseRef.element;
                    String sessionId = null;
                    JSONObject credential;
                    String credentialId;
                    // The credential id is read only when a response arrived and it carries a
                    // credential object.
                    if (response != null && (credential = response.optJSONObject("credential")) != null) {
                        credentialId = credential.optString("credential_id");
                    } else {
                        credentialId = null;
                    }
                    CorrelationContext correlation = (CorrelationContext) activity;
                    SessionRoutingVerifier verifier = (SessionRoutingVerifier) layout;
                    if (credentialId != null) {
                        // A credential id that fails isPlainText is dropped and not revoked.
                        if (!EntitlementSupport.isPlainText(credentialId)) {
                            credentialId = null;
                        }
                        if (credentialId != null) {
                            try {
                                BillingApi.revokeCredential$default(verifier.api.billingApi, credentialId, "android_fast_prepare_failed", correlation, null, null, 24);
                            } catch (Throwable thrown) {
                                // The revocation failure is converted and discarded so that the
                                // session cleanup below still runs.
                                MessagingHelpers.toFailure(thrown);
                            }
                        }
                    }
                    ConnectParams params = (ConnectParams) list;
                    String device = deviceId;
                    Object result;
                    try {
                        // A server error, a retryable conflict or an explicit request may have left a session behind
                        boolean cleanupUncertain = forceCleanup.element || error instanceof ApiException
                                && (((ApiException) error).statusCode >= 500
                                || ((ApiException) error).statusCode == 409 && EntitlementSupport.isRetryableConflict(error));
                        Integer attempt = (Integer) attemptRef.element;
                        Object prepared = responseRef.element;
                        // When a response exists its prepared session id is used directly and the
                        // server is never queried, even if the response lacks one.
                        if (prepared != null) {
                            JSONObject preparedSession = ((JSONObject) prepared).optJSONObject("prepared_session");
                            if (preparedSession != null) {
                                String candidate = preparedSession.optString("vpn_session_id");
                                if (candidate != null && EntitlementSupport.isPlainText(candidate)) {
                                    sessionId = candidate;
                                }
                            }
                        } else if (attempt != null && cleanupUncertain) {
                            // With no response, the lookup needs both a known attempt number and
                            // uncertain cleanup; otherwise no session is disconnected.
                            sessionId = verifier.findUncertainSessionId(params, device, correlation, attempt);
                        }
                        if (sessionId != null) {
                            VpnSessionApi sessionApi = verifier.api.vpnSessionApi;
                            // The body reports that the local tunnel was never started and uses
                            // the same reason code as the revocation.
                            JSONObject body = new JSONObject().put("device_id", device)
                                    .put("reason_code", "android_fast_prepare_failed")
                                    .put("safe_details",
                                    new JSONObject().put("client_local_tunnel", "not_started"));
                            Intrinsics.checkNotNullExpressionValue(body, "put(...)");
                            sessionApi.disconnect(sessionId, body, correlation, params.session, device);
                        }
                        result = Unit.INSTANCE;
                    } catch (Throwable thrown) {
                        // Any failure, including one from the lookup or the disconnect, becomes
                        // the result instead of propagating.
                        result = MessagingHelpers.toFailure(thrown);
                    }
                    // The Unit or the converted failure is passed to t2.f_2 and that object is
                    // returned.
                    return new t2.f_2(result);
                }
            default:
                {
                    Ref.IntRef ref = (Ref.IntRef) context;
                    TextView textView = (TextView) view;
                    LinearLayout container = (LinearLayout) layout;
                    AccountOperationToken token = (AccountOperationToken) credentials;
                    String device = deviceId;
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    ArrayList items = (ArrayList) list;
                    // Hands every stored dialog object to refreshDialogContent together with a
                    // leading 0 and a null; this branch always returns Unit.
                    WelraLioMainActivity.refreshDialogContent(0, ref, alertDialog, container, textView, (WelraLioMainActivity) activity, device, null, items, token);
                    return Unit.INSTANCE;
                }
        }
    }
}
