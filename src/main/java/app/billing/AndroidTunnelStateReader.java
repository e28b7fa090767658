/*
 * Rebuilds the saved auth session, device identity and entitlement from a protected key-value
 * store and joins them into one TunnelRecoveryState, or checks whether the saved session still
 * matches a given one. Each record is a JSONObject read by key, and only records tagged with
 * environment "prod" count. The device and entitlement records must also carry the session's
 * tenant_id. Missing required fields make the readers return null rather than throw, while
 * optional fields fall back to fixed defaults. readRecoveryState reuses parseAuthSession for the
 * session record.
 */
package app.billing;

import android.content.Context;
import app.connection.ProtectedStateStore;
import app.android.control.AuthSession;
import app.android.control.DeviceIdentity;
import app.android.control.EntitlementSnapshot;
import app.android.control.EntitlementSupport;
import app.android.control.TenantContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.collections.EmptyList;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.ranges.RangesKt;

public final class AndroidTunnelStateReader {
    /**
     * Both instance methods read "auth_session" from this store again on each call, so no parsed
     * state is cached between calls.
     */
    public final ProtectedStateStore store;

    public AndroidTunnelStateReader(Context context) {
        this.store = new ProtectedStateStore(context);
    }

    /**
     * Builds a session only when access_token, tenant_id and user_id all pass isNonBlank;
     * optString yields an empty string for a missing key, so absent and blank fields both end in
     * null here.
     */
    public static AuthSession parseAuthSession(JSONObject jSONObject) {
        String strOptString = jSONObject.optString("access_token");
        String str = !EntitlementSupport.isNonBlank(strOptString) ? null : strOptString;
        if (str == null) {
            return null;
        }
        String strOptString2 = jSONObject.optString("tenant_id");
        String str2 = !EntitlementSupport.isNonBlank(strOptString2) ? null : strOptString2;
        if (str2 == null) {
            return null;
        }
        String strOptString3 = jSONObject.optString("user_id");
        String str3 = !EntitlementSupport.isNonBlank(strOptString3) ? null : strOptString3;
        if (str3 == null) {
            return null;
        }
        String strOptString4 = jSONObject.optString("refresh_token");
        // The refresh token is optional: a blank one becomes null instead of rejecting the
        // session.
        String str4 = EntitlementSupport.isNonBlank(strOptString4) ? strOptString4 : null;
        long jOptLong = jSONObject.optLong("expires_at_epoch_ms", 0L);
        // A zero, negative or missing expiry (optLong falls back to 0) is stored as no expiry at
        // all.
        Long lValueOf = jOptLong > 0 ? Long.valueOf(jOptLong) : null;
        String strOptString5 = jSONObject.optString("tenant_type", "personal");
        // The optString fallback covers only a missing key, so a present but blank value is reset
        // to the default here too.
        if (StringsKt.isBlank(strOptString5)) {
            strOptString5 = "personal";
        }
        String strOptString6 = jSONObject.optString("role", "member");
        if (StringsKt.isBlank(strOptString6)) {
            strOptString6 = "member";
        }
        return new AuthSession(str, str4, lValueOf, new TenantContext(112, str2, strOptString5, str3, strOptString6, null, null));
    }

    /**
     * Keeps, in array order, each element whose string form passes isPlainText and drops the rest,
     * so the result may be shorter than the array; a null array gives Kotlin's shared empty list.
     */
    public static List parseStringList(JSONArray jSONArray) {
        if (jSONArray == null) {
            return EmptyList.INSTANCE;
        }
        IntProgression intRange = RangesKt.until(0, jSONArray.length());
        ArrayList arrayList = new ArrayList();
        Iterator it = intRange.iterator();
        while (it.hasNext()) {
            String value = jSONArray.optString(((IntProgressionIterator) it).nextInt());
            if (!EntitlementSupport.isPlainText(value)) {
                value = null;
            }
            if (value != null) {
                arrayList.add(value);
            }
        }
        return arrayList;
    }

    /**
     * Environment must be "prod", then access token, refresh token, tenant id and user id must all
     * be equal; expiry, tenant type and role are not compared.
     */
    public final boolean matchesStoredSession(AuthSession expected) {
        JSONObject stored = this.store.readProtected("auth_session");
        if (stored == null || !Intrinsics.areEqual(stored.optString("environment"), "prod")) {
            return false;
        }
        String accessToken = stored.optString("access_token");
        if (!Intrinsics.areEqual(accessToken, expected.accessToken)) {
            return false;
        }
        String refreshToken = stored.optString("refresh_token");
        // A blank saved refresh token counts as null, so it matches an expected session that has
        // none.
        if (!Intrinsics.areEqual(!EntitlementSupport.isNonBlank(refreshToken) ? null : refreshToken, expected.refreshToken)) {
            return false;
        }
        String tenantId = stored.optString("tenant_id");
        if (!Intrinsics.areEqual(tenantId, expected.tenant.tenantId)) {
            return false;
        }
        String userId = stored.optString("user_id");
        return Intrinsics.areEqual(userId, expected.tenant.userId);
    }

    /**
     * Returns null as soon as any of the three records is missing, is not "prod", belongs to
     * another tenant, or lacks a usable session or install_id; otherwise every remaining field
     * gets a value or a default.
     */
    public final TunnelRecoveryState readRecoveryState() {
        JSONObject storedSession = this.store.readProtected("auth_session");
        if (storedSession == null || !Intrinsics.areEqual(storedSession.optString("environment"), "prod")) {
            return null;
        }
        AuthSession authSession = parseAuthSession(storedSession);
        if (authSession == null) {
            return null;
        }
        JSONObject storedDevice = this.store.readProtected("device_identity");
        if (storedDevice == null) {
            return null;
        }
        JSONObject storedEntitlement = this.store.readProtected("entitlement");
        // Tying all three records to the parsed session's tenant keeps a device or entitlement
        // saved under another tenant from being combined with this session.
        if (storedEntitlement == null || !Intrinsics.areEqual(storedDevice.optString("environment"), "prod") || !Intrinsics.areEqual(storedEntitlement.optString("environment"), "prod") || !Intrinsics.areEqual(storedDevice.optString("tenant_id"), authSession.tenant.tenantId) || !Intrinsics.areEqual(storedEntitlement.optString("tenant_id"), authSession.tenant.tenantId)) {
            return null;
        }
        String strOptString = storedDevice.optString("install_id");
        String str = !EntitlementSupport.isNonBlank(strOptString) ? null : strOptString;
        if (str == null) {
            return null;
        }
        String strOptString2 = storedDevice.optString("install_id_hash");
        if (!EntitlementSupport.isNonBlank(strOptString2)) {
            strOptString2 = null;
        }
        // A missing install_id_hash becomes an empty string rather than null, unlike the other
        // optional device fields.
        if (strOptString2 == null) {
            strOptString2 = "";
        }
        String strOptString3 = storedDevice.optString("device_id");
        String str2 = EntitlementSupport.isNonBlank(strOptString3) ? strOptString3 : null;
        String strOptString4 = storedDevice.optString("authorization_state");
        String str3 = EntitlementSupport.isNonBlank(strOptString4) ? strOptString4 : null;
        if (str3 == null) {
            str3 = "pending_approval";
        }
        String strOptString5 = storedDevice.optString("capability_hash");
        String str4 = EntitlementSupport.isNonBlank(strOptString5) ? strOptString5 : null;
        DeviceIdentity deviceIdentity = new DeviceIdentity(str, strOptString2, str2, str3, str4, null, null, null);
        String reasonCode = storedEntitlement.optString("reason_code");
        String planName = storedEntitlement.optString("plan_name");
        String promotionId = storedEntitlement.optString("promotion_id");
        // Defaults are restrictive: all three flags false, zero device and profile limits, version
        // 1, and status "blocked" only when the key is absent, since no blank check follows as it
        // does for tenant_type. Blank reason and plan names become null, promotion_id survives
        // only isPlainText, and a promotion expiry of 0 or less becomes null.
        EntitlementSnapshot entitlementSnapshot = new EntitlementSnapshot(storedEntitlement.optBoolean("new_sessions_allowed", false), storedEntitlement.optBoolean("credential_issue_allowed", false), storedEntitlement.optBoolean("custom_profiles_enabled", false), parseStringList(storedEntitlement.optJSONArray("allowed_profiles")), parseStringList(storedEntitlement.optJSONArray("gateway_regions")), storedEntitlement.optInt("entitlement_version", 1), storedEntitlement.optInt("max_devices", 0), storedEntitlement.optInt("max_custom_profiles", 0), storedEntitlement.optString("status", "blocked"), !StringsKt.isBlank(reasonCode) ? reasonCode : null, !StringsKt.isBlank(planName) ? planName : null, EntitlementSupport.isPlainText(promotionId) ? promotionId : null, storedEntitlement.optLong("promotion_valid_until_epoch_ms", 0L) > 0 ? Long.valueOf(storedEntitlement.optLong("promotion_valid_until_epoch_ms", 0L)) : null);
        return new TunnelRecoveryState(authSession, deviceIdentity, entitlementSnapshot);
    }
}
