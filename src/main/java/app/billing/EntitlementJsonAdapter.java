/*
 * Function1 over a stored entitlement JSONObject, working in one of two modes chosen by the order
 * of the constructor arguments. Mode 0 reports whether this snapshot may replace the stored
 * record. Mode 1 writes the snapshot into a JSON record ready to save. Both modes honour a stored
 * record only when it is tagged "prod" for the session's tenant, and checked org.json exceptions
 * are rethrown unchecked.
 */
package app.billing;

import app.android.control.AuthSession;
import app.android.control.EntitlementSnapshot;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class EntitlementJsonAdapter implements Function1 {
    public final int kind;
    public final AuthSession auth;
    public final EntitlementSnapshot entitlement;

    /**
     * Putting the entitlement first selects the version check.
     */
    public EntitlementJsonAdapter(EntitlementSnapshot entitlementSnapshot, AuthSession authSession) {
        this.kind = 0;
        this.entitlement = entitlementSnapshot;
        this.auth = authSession;
    }

    /**
     * Putting the session first selects the JSON writer.
     */
    public EntitlementJsonAdapter(AuthSession authSession, EntitlementSnapshot entitlementSnapshot) {
        this.kind = 1;
        this.auth = authSession;
        this.entitlement = entitlementSnapshot;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0: {
                    JSONObject stored = (JSONObject) obj;
                    Integer numValueOf = null;
                    if (stored != null) {
                        // A null, foreign or unversioned record is treated as absent.
                        if (!Intrinsics.areEqual(stored.optString("environment"), "prod") || !Intrinsics.areEqual(stored.optString("tenant_id"), this.auth.tenant.tenantId) || !stored.has("entitlement_version")) {
                            stored = null;
                        }
                        if (stored != null) {
                            numValueOf = Integer.valueOf(stored.optInt("entitlement_version"));
                        }
                    }
                    // True when nothing comparable is stored or this version is at least the
                    // stored one, e.g. stored 5 and ours 5 gives true, while ours 4 gives false.
                    return Boolean.valueOf(numValueOf == null || this.entitlement.entitlementVersion >= numValueOf.intValue());
                }
                default: {
                    JSONObject stored2 = (JSONObject) obj;
                    AuthSession authSession = this.auth;
                    // A matching record is updated in place and keeps any keys not written below;
                    // anything else is replaced by a fresh object.
                    JSONObject jSONObjectPut = (stored2 == null || !Intrinsics.areEqual(stored2.optString("environment"), "prod") || !Intrinsics.areEqual(stored2.optString("tenant_id"), authSession.tenant.tenantId)) ? null : stored2;
                    if (jSONObjectPut == null) {
                        jSONObjectPut = new JSONObject();
                    }
                    // org.json's put removes a key when given null, so a missing reason, plan,
                    // promotion id or promotion expiry leaves no key, which the reader turns back
                    // into null.
                    return jSONObjectPut.put("environment", "prod").put("tenant_id", authSession.tenant.tenantId).put("new_sessions_allowed", this.entitlement.newSessionsAllowed).put("credential_issue_allowed", this.entitlement.credentialIssueAllowed).put("custom_profiles_enabled", this.entitlement.customProfilesEnabled).put("allowed_profiles", new JSONArray(this.entitlement.allowedProfiles)).put("gateway_regions", new JSONArray(this.entitlement.gatewayRegions)).put("entitlement_version", this.entitlement.entitlementVersion).put("max_devices", this.entitlement.maxDevices).put("max_custom_profiles", this.entitlement.maxCustomProfiles).put("status", this.entitlement.status).put("reason_code", this.entitlement.reasonCode).put("plan_name", this.entitlement.planName).put("promotion_id", this.entitlement.promotionId).put("promotion_valid_until_epoch_ms", this.entitlement.promotionValidUntilEpochMs);
                }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
