/*
 * Keeps the current AuthSession in an atomic reference together with the store it belongs to and
 * an epoch owner built from the session's tenant id, user id and auth epoch. hasValidSession
 * checks, under EntitlementSupport.syncLock, that the store still holds a session for the same
 * epoch and the same account as the one in memory.
 */
package app.access;

import app.android.control.AuthSession;
import app.android.control.EntitlementSupport;
import app.connection.ActiveConnectionResumeOwner;
import app.connection.ProtectedStateStore;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class SessionHolder {
    public final ProtectedStateStore client;
    public final AtomicReference sessionRef;
    public final ActiveConnectionResumeOwner epochState;

    /**
     * authEpoch must be non-null, and session is dereferenced at once, so it must be non-null too.
     */
    public SessionHolder(ProtectedStateStore client, AuthSession session, String authEpoch) {
        Intrinsics.checkNotNullParameter(authEpoch, "authEpoch");
        this.client = client;
        this.sessionRef = new AtomicReference(session);
        this.epochState = new ActiveConnectionResumeOwner(session.tenant.tenantId, session.tenant.userId, authEpoch);
    }

    /**
     * Returns whatever session was last set in sessionRef; a null reference fails the not-null
     * check.
     */
    public final AuthSession getSession() {
        Object obj = this.sessionRef.get();
        Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
        return (AuthSession) obj;
    }

    public final boolean hasValidSession() {
        boolean z = false;
        synchronized (EntitlementSupport.syncLock) {
            Pair pair = this.client.authConnectionIdentity();
            if (pair != null) {
                JSONObject stored = (JSONObject) pair.getFirst();
                String identity = (String) pair.getSecond();
                Object obj = this.sessionRef.get();
                Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
                AuthSession current = (AuthSession) obj;
                String expectedEpoch = this.epochState.authEpoch;
                Intrinsics.checkNotNullParameter(expectedEpoch, "expectedEpoch");
                // All of these must hold: the expected epoch passes isPlainText and equals the
                // stored identity, the stored JSON exists, and it parses to a session of the same
                // account as the one in memory.
                if (EntitlementSupport.isPlainText(expectedEpoch)
                        && expectedEpoch.equals(identity)
                        && stored != null) {
                    AuthSession session = AccessStatusKt.parseAuthSession(stored);
                    if (session != null && AccessStatusKt.isSameAccount(session, current)) {
                        z = true;
                    }
                }
            }
        }
        return z;
    }
}
