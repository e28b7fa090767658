/*
 * Dispatches one Function2 over four two-argument operations chosen by switchId, each run against
 * the receiver that FunctionReferenceImpl binds. Case 0 takes two sessions and, under
 * EntitlementSupport.syncLock, reloads the stored "auth_session" JSON and installs it into the
 * SessionHolder only when it still matches the second session. Case 1 hands both sessions to the
 * AndroidTunnelStateReader store update, and case 2 opens a ServiceProbe with a String and a
 * Number. Any other id compares two sessions on WelraLioMainActivity. The receiver cast depends on
 * switchId, so a receiver of the wrong type fails with ClassCastException.
 */
package app.access;

import app.android.control.AuthSession;
import app.android.control.EntitlementSupport;

import app.billing.AndroidTunnelStateReader;
import app.billing.ServiceProbe;

import app.welralio.android.WelraLioMainActivity;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class AuthSessionFunction extends FunctionReferenceImpl implements Function2 {
    /**
     * Selects the branch in invoke; 0, 1 and 2 are explicit and every other value takes the
     * default branch.
     */
    public final int switchId;

    /**
     * The first six arguments go unchanged to FunctionReferenceImpl; only the last one is kept
     * here.
     */
    public AuthSessionFunction(int i2, Object obj, Class cls, String str, String str2, int i3, int i4) {
        super(i2, obj, cls, str, str2, i3);
        this.switchId = i4;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.switchId) {
            case 0: {
                AuthSession p02 = (AuthSession) p0;
                AuthSession p12 = (AuthSession) p1;
                Intrinsics.checkNotNullParameter(p02, "p0");
                Intrinsics.checkNotNullParameter(p12, "p1");
                SessionHolder sessionHolder = (SessionHolder) this.receiver;
                // Holding the shared lock keeps the validity check, the read and the set in one
                // step against other code that locks the same object.
                synchronized (EntitlementSupport.syncLock) {
                    if (!sessionHolder.hasValidSession() || !AccessStatusKt.isSameAccount(p02, p12)) {
                        return false;
                    }
                    JSONObject optJSONObject = sessionHolder.client.readJson("auth_session");
                    AuthSession parseAuthSession = optJSONObject != null ? AccessStatusKt.parseAuthSession(optJSONObject) : null;
                    // The stored session must match the second argument in account and in exact
                    // access token; a missing entry also gives false.
                    if (parseAuthSession == null || !AccessStatusKt.isSameAccount(parseAuthSession, p12) || !parseAuthSession.accessToken.equals(p12.accessToken)) {
                        return false;
                    }
                    sessionHolder.sessionRef.set(parseAuthSession);
                    return true;
                }
            }
            case 1: {
                AuthSession authSession = (AuthSession) p0;
                AuthSession p12 = (AuthSession) p1;
                Intrinsics.checkNotNullParameter(authSession, "p0");
                Intrinsics.checkNotNullParameter(p12, "p1");
                AndroidTunnelStateReader androidTunnelStateReader = (AndroidTunnelStateReader) this.receiver;
                // getClass throws NullPointerException when the receiver is null, before update
                // runs.
                androidTunnelStateReader.getClass();
                return androidTunnelStateReader.store.update("auth_session", new SessionJsonMapper(authSession, 1), new SettingsContinuation(10, androidTunnelStateReader, p12));
            }
            case 2: {
                String p03 = (String) p0;
                int intValue = ((Number) p1).intValue();
                Intrinsics.checkNotNullParameter(p03, "p0");
                return ((ServiceProbe) this.receiver).open(intValue, p03);
            }
            default: {
                AuthSession authSession2 = (AuthSession) p0;
                AuthSession authSession3 = (AuthSession) p1;
                Intrinsics.checkNotNullParameter(authSession2, "p0");
                Intrinsics.checkNotNullParameter(authSession3, "p1");
                return ((WelraLioMainActivity) this.receiver).isSameState(authSession2, authSession3);
            }
        }
    }
}
