package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;
import app.android.control.AuthSession;
import app.access.SessionJsonMapper;
import app.api.AuthApi;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * A two-argument callback. Mode 0 refreshes the session with a refresh token and a continuation. Every other mode
 * reconciles a persisted auth session with a refreshed one. Arguments must be non-null and of the
 * cast types.
 */
public final class AuthSessionCallback
implements Function2 {
    public final int mode;
    public final WelraLioMainActivity activity;

    public AuthSessionCallback(WelraLioMainActivity welraLioMainActivity, int n) {
        this.mode = n;
        this.activity = welraLioMainActivity;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        switch (this.mode) {
            case 0: {
                String token = (String)object;
                String continuation = (String)object2;
                Intrinsics.checkNotNullParameter(token, "token");
                Intrinsics.checkNotNullParameter(continuation, "continuation");
                return WelraLioMainActivity.sessionTokenOf(AuthApi.refreshSession(welraLioMainActivity.getApi().authApi, token, continuation, 2));
            }
            default: {
                AuthSession persisted = (AuthSession)object;
                AuthSession refreshed = (AuthSession)object2;
                Intrinsics.checkNotNullParameter(persisted, "persisted");
                Intrinsics.checkNotNullParameter(refreshed, "refreshed");
                // The result is stored under the "auth_session" key. The two mappers differ only
                // in their mode argument.
                return welraLioMainActivity.getPreferencesStore().reconcile("auth_session", new SessionJsonMapper(persisted, 2), new SessionJsonMapper(refreshed, 3));
            }
        }
    }
}
