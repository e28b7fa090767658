/*
 * Manages the persistent connection intent for whichever account is signed in. Every other public
 * method first resolves the current tenant and user through currentSession, and returns null or
 * false, or does nothing, when there is none. It then reads or rewrites the
 * 'persistent_connection_intent' record, with RouteSpec doing the validation and parsing. Both
 * stores are opened on the application context at construction and shared by all methods.
 */
package app.connection;

import app.android.control.EntitlementSupport;
import app.android.control.PhysicalNetworkFunction;
import app.access.ActionTask;
import app.access.WriteFilter;
import app.vpn.VpnAllowedApplicationPlan;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.Pair;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

public final class PersistentConnectionManager {
    public final ActiveConnectionRepository cache;
    public final ProtectedStateStore prefs;

    public PersistentConnectionManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        this.cache = new ActiveConnectionRepository(applicationContext);
        Object companion = ProtectedStateStore.Companion;
        Context applicationContext2 = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext2, "getApplicationContext(...)");
        this.prefs = new ProtectedStateStore(applicationContext2);
    }

    /**
     * Returns the pair only for a 'prod' session whose tenant_id and user_id both pass
     * EntitlementSupport.isNonBlank; a missing record, another environment or a failing ID gives
     * null.
     */
    public final Pair currentSession() {
        String tenantId;
        String userId;
        JSONObject session = this.prefs.readProtected("auth_session");
        if (session == null) return null;
        if (!Intrinsics.areEqual(session.optString("environment"), "prod")) return null;
        String string = session.optString("tenant_id");
        if (!EntitlementSupport.isNonBlank(string)) {
            string = null;
        }
        tenantId = string;
        if (string == null) return null;
        string = session.optString("user_id");
        if (!EntitlementSupport.isNonBlank(string)) {
            string = null;
        }
        userId = string;
        if (string == null) return null;
        return new Pair(tenantId, userId);
    }

    /**
     * Yields null when there is no session or no intent record, or when RouteSpec.parseSeed
     * rejects the record, e.g. one already passed through markNotRequested.
     */
    public final ConnectionSeed getSeed() {
        JSONObject intent;
        Pair pair = currentSession();
        if (pair == null) return null;
        String tenantId = (String)pair.getFirst();
        String userId = (String)pair.getSecond();
        intent = this.prefs.readProtected("persistent_connection_intent");
        return intent != null ? RouteSpec.parseSeed(tenantId, userId, intent) : null;
    }

    /**
     * True while the intent is enabled for this account, which survives markNotRequested because
     * that method keeps enabled set.
     */
    public final boolean isIntentActive() {
        Pair session = this.currentSession();
        if (session != null) {
            String tenantId = (String)session.getFirst();
            String userId = (String)session.getSecond();
            Intrinsics.checkNotNullParameter(tenantId, "tenantID");
            Intrinsics.checkNotNullParameter(userId, "userID");
            boolean v = RouteSpec.isValidRecord(tenantId, userId, this.prefs.readProtected("persistent_connection_intent"));
            return v;}
        return false;
    }

    /**
     * Stricter than isIntentActive: it also needs the 'requested' flag, which markNotRequested
     * clears.
     */
    public final boolean isIntentRequested() {
        Pair session = this.currentSession();
        if (session != null) {
            String tenantId = (String)session.getFirst();
            String userId = (String)session.getSecond();
            Intrinsics.checkNotNullParameter(tenantId, "tenantID");
            Intrinsics.checkNotNullParameter(userId, "userID");
            boolean v = RouteSpec.isRequested(tenantId, userId, this.prefs.readProtected("persistent_connection_intent"));
            return v;}
        return false;
    }

    /**
     * Two steps: drop this account's resume entries from the active-connection cache, then
     * downgrade the stored intent if it is valid for the account.
     */
    public final void markNotRequested() throws JSONException {
        Pair session = this.currentSession();
        if (session == null) return;
        String tenantId = (String)session.getFirst();
        String userId = (String)session.getSecond();
        ActiveConnectionRepository cache = this.cache;
        cache.getClass();
        Intrinsics.checkNotNullParameter(tenantId, "tenantID");
        Intrinsics.checkNotNullParameter(userId, "userID");
        // Entries under 'active_connection_resume' are removed as selected by a WriteFilter built
        // from the tenant and user.
        WriteFilter predicate = new WriteFilter(2, tenantId, userId);
        cache.store.removeIf("active_connection_resume", predicate);
        ProtectedStateStore store = this.prefs;
        store.getClass();
        // The read and the rewrite of the intent both happen while holding
        // ProtectedStateStore.lock, so other code locking it cannot slip a write between them.
        synchronized (ProtectedStateStore.lock) {
            JSONObject readProtected = store.readProtected("persistent_connection_intent");
            if (RouteSpec.isValidRecord(tenantId, userId, readProtected)) {
                if (readProtected == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                // keep the intent enabled but drop the stored recovery data
                JSONObject updated = new JSONObject(readProtected.toString());
                updated.put("schema_version", 2);
                updated.put("enabled", true);
                // Afterwards isIntentActive stays true, but isIntentRequested becomes false and
                // getSeed returns null, because parseSeed needs both requested and recovery_ready.
                updated.put("requested", false);
                updated.put("recovery_ready", false);
                updated.remove("plan");
                updated.remove("recovery_config");
                store.putDurable("persistent_connection_intent", updated, false);
            }
        }
    }

    /**
     * Returns false without a session; otherwise the result is whatever the replaceIf callback
     * records in applied, which starts false and stays false unless the callback sets it.
     */
    public final boolean storeIntent(VpnAllowedApplicationPlan plan, JSONObject tunnelConfig) {
        Intrinsics.checkNotNullParameter(plan, "plan");
        Intrinsics.checkNotNullParameter(tunnelConfig, "tunnelConfig");
        Pair pair = this.currentSession();
        if (pair == null) return false;
        // result flag filled in by the update callback
        Ref.BooleanRef applied = new Ref.BooleanRef();
        PhysicalNetworkFunction visitor = new PhysicalNetworkFunction(pair, 1);
        ActionTask biConsumer = new ActionTask(applied, pair, plan, tunnelConfig, 1);
        this.prefs.replaceIf("persistent_connection_intent", visitor, biConsumer);
        return applied.element;
    }
}
