/*
 * Signs a user out by running server-side cleanup steps in a fixed order while holding
 * EntitlementSupport.waitLock. The order is: unregister the push token, revoke the credential,
 * disconnect the server session, then log out. Each step catches its own failure, so a failed
 * request does not stop the later ones. The local credential named by errorTag is deleted in a
 * finally block after the logout attempt.
 */
package app.welralio.ui;

import app.android.control.AuthSession;
import app.android.control.EntitlementSupport;
import app.api.AuthApi;
import app.api.BillingApi;
import app.welralio.android.WelraLioMainActivity;
import app.log.MessagingHelpers;

import java.util.concurrent.atomic.AtomicLong;

public final class SignOutRunnable implements Runnable {
    public final WelraLioMainActivity activity;
    public final AuthSession session;
    public final String authToken;
    public final String errorTag;
    public final String sessionId;
    /**
     * Passed unchanged to disconnectServerSession.
     */
    public final int retryCount;

    public SignOutRunnable(WelraLioMainActivity activity, AuthSession authSession, String authToken, String errorTag, String sessionId, int retryCount) {
        this.activity = activity;
        this.session = authSession;
        this.authToken = authToken;
        this.errorTag = errorTag;
        this.sessionId = sessionId;
        this.retryCount = retryCount;
    }

    @Override
    public final void run() {
        WelraLioMainActivity activity = this.activity;
        AuthSession session = this.session;
        final String authToken = this.authToken;
        String errorTag = this.errorTag;
        final String sessionId = this.sessionId;
        final int retryCount = this.retryCount;
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        // All cleanup runs under the shared lock, so it does not interleave with other code that
        // synchronizes on waitLock.
        synchronized (EntitlementSupport.waitLock) {
            final AuthCleanupRequest authCleanupRequest = activity.buildSession(session);
            // The push token is unregistered only if it is non-null and passes isPlainText;
            // currentAuth is invoked again for each request rather than once.
            if (authToken != null && EntitlementSupport.isPlainText(authToken)) {
                try {
                    AuthApi.unregisterPushToken(authCleanupRequest.api.statusApi, authToken, (AuthSession)authCleanupRequest.currentAuth.invoke(), 4);
                } catch (Throwable e) {
                    MessagingHelpers.toFailure(e);
                }
            }
            if (errorTag != null) {
                try {
                    BillingApi.revokeCredential(authCleanupRequest.api.regionsApi, errorTag, "sign_out", null, (AuthSession)authCleanupRequest.currentAuth.invoke(), authToken, 4);
                } catch (Throwable e) {
                    MessagingHelpers.toFailure(e);
                }
            }
            try {
                if (authToken != null && EntitlementSupport.isPlainText(authToken)) {
                    WelraLioMainActivity.disconnectServerSession(activity, session, authToken, sessionId, "sign_out", retryCount, authCleanupRequest.api, authCleanupRequest.currentAuth, null, 128);
                }
            } catch (Exception e) {
            }
            try {
                AuthApi.logout(authCleanupRequest.api.accountApi, (AuthSession)authCleanupRequest.currentAuth.invoke());
            } catch (Exception e) {
            } finally {
                // The stored credential is removed locally even when logout throws.
                if (errorTag != null) {
                    activity.getStatsStore().deleteCredential(errorTag);
                }
            }
        }
    }
}
