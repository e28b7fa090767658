package app.android.control;

import app.api.BillingApi;
import app.api.VpnSessionApi;
import app.billing.AuthorizedRecovery;
import app.connection.CredentialVault;
import app.tunnel.vpn.VpnSessionManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

/**
 * Cleanup after a recovery whose tunnel handoff failed (RecoveryTask kind 1), as the foreground
 * connect does it: the credential is revoked and dropped from the vault, and the server session
 * is ended with no local tunnel started. The credential id comes from the built config when one
 * was assigned, else from the grant. Errors of the server calls are ignored.
 */
public final class FailedHandoffCleanup implements Function0 {
    public final VpnSessionManager sessionManager;
    public final Ref.ObjectRef configRef;
    public final JSONObject credentialGrant;
    public final AndroidConnectWorkflowResult result;
    public final AuthorizedRecovery recovery;
    public final DeviceIdentity device;

    public FailedHandoffCleanup(VpnSessionManager sessionManager, Ref.ObjectRef configRef, JSONObject credentialGrant,
            AndroidConnectWorkflowResult result, AuthorizedRecovery recovery, DeviceIdentity device) {
        this.sessionManager = sessionManager;
        this.configRef = configRef;
        this.credentialGrant = credentialGrant;
        this.result = result;
        this.recovery = recovery;
        this.device = device;
    }

    @Override
    public final Object invoke() {
        AuthSession session = (AuthSession) recovery.currentAuth.getSession();
        JSONObject config = (JSONObject) configRef.element;
        String credentialId = config != null ? config.optString("credential_id") : null;
        if (credentialId == null || !EntitlementSupport.isPlainText(credentialId)) {
            credentialId = credentialGrant.optString("credential_id");
        }
        if (EntitlementSupport.isPlainText(credentialId)) {
            try {
                BillingApi.revokeCredential(recovery.api.billingApi, credentialId, "android_handoff_failed", null, session, device.deviceID, 4);
            } catch (Throwable ignored) {
                // The vault entry is removed even when the revoke failed.
            }
            ((CredentialVault) sessionManager.helperStore).deleteCredential(credentialId);
        }
        String sessionId = result.preparedSession != null ? result.preparedSession.optString("vpn_session_id") : null;
        if (sessionId != null && EntitlementSupport.isPlainText(sessionId)) {
            try {
                JSONObject body = new JSONObject()
                        .put("device_id", device.deviceID)
                        .put("reason_code", "android_handoff_failed")
                        .put("safe_details", new JSONObject().put("client_local_tunnel", "not_started"));
                VpnSessionApi.endSession(recovery.api.manifestApi, sessionId, body, session, device.deviceID);
            } catch (Throwable ignored) {
                // Ending the session is best effort; the handoff error is what the caller rethrows.
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
