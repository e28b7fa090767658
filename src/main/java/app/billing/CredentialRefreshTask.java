/*
 * Runs one of two session-recovery actions as a no-argument callable, chosen by which constructor
 * built it. Both paths read the recovery state from the session manager's auth store and build an
 * API client from it. Delivery then reports the outcome and usage, while resumption hands the
 * device token to resolveResumedSession. Any throwable leaves invoke() unchanged through
 * sneakyThrow, so checked exceptions from the callees reach the caller even though the method
 * declares none.
 */
package app.billing;

import org.json.JSONObject;

import app.android.control.DeviceIdentity;
import app.android.control.EntitlementSupport;
import app.connection.CredentialVault;
import app.tunnel.vpn.VpnSessionManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;

public final class CredentialRefreshTask implements Function0 {
    // 0 delivers a credential, 1 resolves a resumed session.
    public final int mode;
    public final JSONObject credential;
    public final VpnSessionManager sessionManager;
    public final String sessionId;

    /**
     * Both constructors take the same three values, and only the parameter order selects the mode.
     * Swapping the arguments at a call site therefore changes the behaviour.
     */
    public CredentialRefreshTask(JSONObject jSONObject, VpnSessionManager vpnSessionManager, String str) {
        this.mode = 0;
        this.credential = jSONObject;
        this.sessionManager = vpnSessionManager;
        this.sessionId = str;
    }

    public CredentialRefreshTask(VpnSessionManager vpnSessionManager, String str, JSONObject jSONObject) {
        this.mode = 1;
        this.sessionManager = vpnSessionManager;
        this.sessionId = str;
        this.credential = jSONObject;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.mode) {
                case 0: {
                    VpnSessionManager manager = this.sessionManager;
                    String credentialId = this.credential.optString("credential_id");
                    // The credential id is released whether or not delivery succeeds.
                    try {
                        // With no recovery state nothing is reported, but the task still returns
                        // Unit and the finally block below still runs.
                        TunnelRecoveryState recoveryState = ((AndroidTunnelStateReader) manager.authStore).readRecoveryState();
                        if (recoveryState != null) {
                            // reportRecoveryOutcome runs first; if it throws, reportUsage is
                            // skipped and the exception propagates once the finally block has run.
                            manager.reportRecoveryOutcome(manager.createApiClient(recoveryState), this.sessionId, recoveryState.device.token, this.credential);
                            try {
                                // A failure in reportUsage is caught and does not fail the
                                // task.
                                manager.reportUsage(this.credential, true);
                            } catch (Throwable e) {
                                ResultKt.createFailure(e);
                            }
                        }
                        return Unit.INSTANCE;
                    } finally {
                        Intrinsics.checkNotNull(credentialId);
                        // Deletion happens only when EntitlementSupport.isPlainText accepts the
                        // id; otherwise the vault is left untouched.
                        if (EntitlementSupport.isPlainText(credentialId)) {
                            ((CredentialVault) manager.helperStore).deleteCredential(credentialId);
                        }
                    }
                }
                default: {
                    TunnelRecoveryState recoveryState = ((AndroidTunnelStateReader) this.sessionManager.authStore).readRecoveryState();
                    if (recoveryState == null) {
                        throw new RecoveryUnavailableException();
                    }
                    DeviceIdentity identity = recoveryState.device;
                    String str = identity.token;
                    if (str != null) {
                        // A token that isPlainText rejects is treated like a missing token, so
                        // both cases end in RecoveryUnavailableException.
                        if (!EntitlementSupport.isPlainText(str)) {
                            str = null;
                        }
                        if (str != null) {
                            this.sessionManager.resolveResumedSession(this.sessionManager.createApiClient(recoveryState), this.sessionId, str, this.credential);
                            return Unit.INSTANCE;
                        }
                    }
                    throw new RecoveryUnavailableException();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
