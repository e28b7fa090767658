/*
 * Wraps four one-argument functions over a settings JSONObject, bound to one AuthSession and
 * chosen by kind. Kind 0 and any kind above 2 copy the session's access token, refresh token and
 * expiry into the given object; kinds 1 and 2 test whether the object belongs to this session in
 * the prod environment.
 */
package app.access;

import app.android.control.AuthSession;
import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class SessionJsonMapper implements Function1 {
    /**
     * Values above 2 take the default branch, which writes the same keys as kind 0.
     */
    public final int kind;
    public final AuthSession session;

    public SessionJsonMapper(AuthSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0: {
                    JSONObject settings = (JSONObject) obj;
                    // A null settings object is refused rather than replaced by a new one.
                    if (settings == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    Intrinsics.checkNotNullParameter(session, "refreshed");
                    // JSONObject.put returns the same object, so the input is changed in place and
                    // then returned.
                    JSONObject jsonObjectPut = settings.put("access_token", session.accessToken)
                            .put("refresh_token", session.refreshToken)
                            .put("expires_at_epoch_ms", session.expiresAtEpochMs);
                    Intrinsics.checkNotNullExpressionValue(jsonObjectPut, "put(...)");
                    return jsonObjectPut;
                }
                case 1: {
                    JSONObject settings = (JSONObject) obj;
                    boolean z = false;
                    // True only when every check holds: environment is prod and access_token,
                    // tenant_id and user_id equal the session's values. A null object fails the
                    // first comparison; missing keys read as empty strings through optString, so
                    // they fail unless the session value is also empty.
                    if (Intrinsics.areEqual(settings != null ? settings.optString("environment") : null, "prod") && Intrinsics.areEqual(settings.optString("access_token"), session.accessToken) && Intrinsics.areEqual(settings.optString("tenant_id"), session.tenant.tenantId) && Intrinsics.areEqual(settings.optString("user_id"), session.tenant.userId)) {
                        z = true;
                    }
                    return z;
                }

                case 2: {
                    JSONObject settings = (JSONObject) obj;
                    boolean z = false;
                    AtomicLong next = WelraLioMainActivity.nextRequestId;

                    // Same ownership test as kind 1.
                    if (Intrinsics.areEqual(settings != null ? settings.optString("environment") : null, "prod") && 
                        Intrinsics.areEqual(settings.optString("access_token"), session.accessToken) && Intrinsics.areEqual(settings.optString("tenant_id"), session.tenant.tenantId) && Intrinsics.areEqual(settings.optString("user_id"), session.tenant.userId)) {
                        z = true;
                    }
                    return z;

                }

                default: {
                    JSONObject settings = (JSONObject) obj;
                    AtomicLong next = WelraLioMainActivity.nextRequestId;
                    // Same in-place write as kind 0, with null rejected the same way.
                    if (settings == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    JSONObject jsonObjectPut = settings.put("access_token", session.accessToken)
                            .put("refresh_token", session.refreshToken)
                            .put("expires_at_epoch_ms", session.expiresAtEpochMs);
                    Intrinsics.checkNotNullExpressionValue(jsonObjectPut, "put(...)");
                    return jsonObjectPut;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
