/*
 * Holds the base URL of each backend service the app calls: auth, billing, profile rules, device
 * session, gateway control, diagnostics and notifications. It is an immutable value with
 * field-wise equality. Loading the class also asks EntitlementSupport for the endpoints of two
 * fixed base addresses.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class TunnelServiceBaseUrls {
    public final String auth;
    public final String billing;
    public final String deviceSession;
    public final String diagnostics;
    public final String gatewayControl;
    public final String notifications;
    public final String profileRule;

    /**
     * A constant 0 that nothing in this class reads.
     */
    public static final int DEFAULT_SCOPE = 0;

    public TunnelServiceBaseUrls(String auth, String billing, String profileRule, String deviceSession,
                                 String gatewayControl, String diagnostics, String notifications) {
        this.auth = auth;
        this.billing = billing;
        this.profileRule = profileRule;
        this.deviceSession = deviceSession;
        this.gatewayControl = gatewayControl;
        this.diagnostics = diagnostics;
        this.notifications = notifications;
    }

    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TunnelServiceBaseUrls)) return false;
        TunnelServiceBaseUrls rhs = (TunnelServiceBaseUrls) other;
        if (!Intrinsics.areEqual(auth, rhs.auth)) return false;
        if (!Intrinsics.areEqual(billing, rhs.billing)) return false;
        if (!Intrinsics.areEqual(profileRule, rhs.profileRule)) return false;
        if (!Intrinsics.areEqual(deviceSession, rhs.deviceSession)) return false;
        if (!Intrinsics.areEqual(gatewayControl, rhs.gatewayControl)) return false;
        if (!Intrinsics.areEqual(diagnostics, rhs.diagnostics)) return false;
        // equals is null-safe for every field.
        return Intrinsics.areEqual(notifications, rhs.notifications);
    }

    @Override public int hashCode() {
        // Dereferences notifications and auth directly, so hashing needs both to be non-null.
        // notifications' hash is added last without a multiply.
        return notifications.hashCode() + CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(auth.hashCode() * 31, 31, billing), 31, profileRule), 31, deviceSession), 31, gatewayControl), 31, diagnostics);
    }

    @Override public String toString() {
        // The label printed here is not this class's name.
        return CommonUtils.appendTwo(new StringBuilder("WelraLioServiceBaseURLs(auth=").append(auth).append(", billing=").append(billing).append(", profileRule=").append(profileRule).append(", deviceSession=").append(deviceSession).append(", gatewayControl=").append(gatewayControl).append(", diagnostics=").append(diagnostics).append(", notifications="), notifications, ")");
    }

    static {
        // Runs once, when the class is first initialized. The returned values are not kept, so
        // only what endpointsFor does as it runs has any effect.
        EntitlementSupport.endpointsFor("https://region-one.service.example");
        EntitlementSupport.endpointsFor("https://region-two.service.example");
    }
}
