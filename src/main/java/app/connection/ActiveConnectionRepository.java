/*
 * Saves and reloads a VPN connection's resume record in ProtectedStateStore for the signed-in
 * owner. loadOwner reads the stored auth identity and accepts it only for the "prod" environment
 * with a non-blank tenant id and user id. Both loadResumeState and saveResumeState go through
 * loadOwner. A save builds the record with ResumePayloadBuilder and writes it under
 * ProtectedStateStore.lock only if the stored owner still equals the caller's owner. The device
 * boot count is written into the saved record and passed to PersistentConnectionReader on load.
 */
package app.connection;

import app.android.control.EntitlementSupport;
import app.vpn.VpnAllowedApplicationPlan;

import android.content.Context;
import android.provider.Settings;

import java.util.LinkedHashSet;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActiveConnectionRepository {
    public final Context context;
    public final ProtectedStateStore store;

    public ActiveConnectionRepository(Context context) {
        this.context = context;
        // Only loads ProtectedStateStore; the value is unused.
        Object companion = ProtectedStateStore.Companion;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        this.store = new ProtectedStateStore(applicationContext);
    }

    /**
     * Returns null when no identity is stored, when the environment is not "prod", or when
     * tenant_id or user_id is blank or absent (optString gives an empty string for a missing key).
     */
    public final ActiveConnectionResumeOwner loadOwner() {
        Pair identity = this.store.authConnectionIdentity();
        if (identity == null) {
            return null;
        }
        JSONObject identityJson = (JSONObject) identity.getFirst();
        // The auth epoch comes from the second half of the stored pair, not from the JSON, so the
        // owner changes whenever the store's epoch changes.
        String authEpoch = (String) identity.getSecond();
        if (!Intrinsics.areEqual(identityJson.optString("environment"), "prod")) {
            return null;
        }
        String userId = null;
        String tenantId = identityJson.optString("tenant_id");
        if (!EntitlementSupport.isNonBlank(tenantId)) {
            tenantId = null;
        }
        if (tenantId == null) {
            return null;
        }
        String userIdCandidate = identityJson.optString("user_id");
        if (EntitlementSupport.isNonBlank(userIdCandidate)) {
            userId = userIdCandidate;
        }
        if (userId != null) {
            return new ActiveConnectionResumeOwner(tenantId, userId, authEpoch);
        }
        return null;
    }

    public final ConnectionSeed loadResumeState() throws JSONException {
        ActiveConnectionResumeOwner owner = loadOwner();
        if (owner == null) {
            return null;
        }
        JSONObject stored = this.store.readProtected("active_connection_resume");
        if (stored == null) {
            return null;
        }
        // Settings.Global gives -1 when boot_count is absent, and that value is passed to the
        // reader unchanged.
        int bootCount = Settings.Global.getInt(this.context.getContentResolver(), "boot_count", -1);
        return PersistentConnectionReader.resumeSeed(stored, owner.tenantId, owner.userId, bootCount, owner.authEpoch);
    }

    public final void saveResumeState(VpnAllowedApplicationPlan plan, JSONObject config, String connectionSessionId, ActiveConnectionResumeOwner owner, LinkedHashSet knownSessionIDs) {
        Intrinsics.checkNotNullParameter(plan, "plan");
        Intrinsics.checkNotNullParameter(config, "config");
        Intrinsics.checkNotNullParameter(knownSessionIDs, "knownSessionIDs");
        int bootCount = Settings.Global.getInt(this.context.getContentResolver(), "boot_count", -1);
        // A negative boot count or a null owner makes the call return without saving or reporting
        // anything.
        if (bootCount < 0 || owner == null) {
            return;
        }
        ResumePayloadBuilder resumePayloadBuilder = new ResumePayloadBuilder(owner, bootCount, plan, config, connectionSessionId, knownSessionIDs);
        ProtectedStateStore protectedStateStore = this.store;
        Object lock = ProtectedStateStore.lock;
        synchronized (lock) {
            // The previous record is read under the same lock as the write, so no other writer
            // holding this lock can change it between the read and the write.
            JSONObject previous = protectedStateStore.readProtected("active_connection_resume");
            // The owner is checked again inside the lock: if the stored identity changed after the
            // caller got its owner (for example a new auth epoch), the save is dropped.
            if (Intrinsics.areEqual(loadOwner(), owner)) {
                protectedStateStore.putDurable("active_connection_resume", (JSONObject) resumePayloadBuilder.invoke(previous), false);
            }
        }
    }
}
