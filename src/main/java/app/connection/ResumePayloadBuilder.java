/*
 * Builds the JSON resume record that ActiveConnectionRepository stores, as a one-argument function
 * that is given the previously stored record. It checks its inputs and merges the admitted session
 * id from config with the known ids. The result is an ordered list headed by the current
 * connection session id. It then adds resume fields to the route record built by
 * RouteSpec.buildRecord. A failed check throws IllegalArgumentException("Failed requirement."),
 * which reaches the caller of the save.
 */
package app.connection;

import app.android.control.EntitlementSupport;
import app.vpn.VpnAllowedApplicationPlan;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResumePayloadBuilder implements Function1 {
    public final int bootCount;
    public final LinkedHashSet knownSessionIDs;
    public final String connectionSessionId;
    public final JSONObject config;
    public final ActiveConnectionResumeOwner owner;
    public final VpnAllowedApplicationPlan plan;

    public ResumePayloadBuilder(ActiveConnectionResumeOwner owner, int bootCount, VpnAllowedApplicationPlan plan, JSONObject config, String connectionSessionId, LinkedHashSet knownSessionIDs) {
        this.owner = owner;
        this.bootCount = bootCount;
        this.plan = plan;
        this.config = config;
        this.connectionSessionId = connectionSessionId;
        this.knownSessionIDs = knownSessionIDs;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            JSONObject previous = (JSONObject) obj;
            ActiveConnectionResumeOwner owner = this.owner;
            String tenantId = owner.tenantId;
            String userId = owner.userId;
            VpnAllowedApplicationPlan plan = this.plan;
            Intrinsics.checkNotNullParameter(plan, "plan");
            JSONObject config = this.config;
            Intrinsics.checkNotNullParameter(config, "config");
            String connectionSessionId = this.connectionSessionId;
            String authEpoch = owner.authEpoch;
            Intrinsics.checkNotNullParameter(authEpoch, "authEpoch");
            Iterable knownSessionIDs = this.knownSessionIDs;
            Intrinsics.checkNotNullParameter(knownSessionIDs, "knownSessionIDs");
            int bootCount = this.bootCount;
            // The boot count must be zero or more, and both the connection session id and the auth
            // epoch must pass isPlainText.
            if (bootCount < 0 || !EntitlementSupport.isPlainText(connectionSessionId) || !EntitlementSupport.isPlainText(authEpoch)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // vpn_session_id must be a String in config; a missing value or a value of any other
            // type fails the check below.
            Object admittedValue = config.opt("vpn_session_id");
            String admittedSessionId;
            if (admittedValue instanceof String) {
                admittedSessionId = (String) admittedValue;
            } else {
                admittedSessionId = null;
            }
            if (admittedSessionId == null || !EntitlementSupport.isPlainText(admittedSessionId)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            AbstractCollection sessionIds = new LinkedHashSet<>();
            // Every known id must pass isPlainText. Ids equal to the current or admitted id are
            // skipped here because those two are placed separately.
            for (String knownId : (Iterable<String>) knownSessionIDs) {
                if (!EntitlementSupport.isPlainText(knownId)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (!knownId.equals(connectionSessionId) && !knownId.equals(admittedSessionId)) {
                    // Re-inserting moves the id to the end of the insertion order.
                    sessionIds.remove(knownId);
                    sessionIds.add(knownId);
                }
            }
            // The admitted id goes after all known ids unless it is the current session id itself.
            if (!admittedSessionId.equals(connectionSessionId)) {
                sessionIds.add(admittedSessionId);
            }
            // The current id comes first, followed by at most the last 31 other ids, so the list
            // holds at most 32 ids. Example: current "c", admitted "a" and known [x, y, c] give
            // [c, x, y, a].
            ArrayList orderedIds = (ArrayList) CollectionsKt.plus(CollectionsKt.listOf(connectionSessionId), CollectionsKt.takeLast(CollectionsKt.toList(sessionIds), 31));
            JSONObject record = RouteSpec.buildRecord(tenantId, userId, plan, config).put("resume_schema_version", 1).put("boot_count", bootCount)
                    .put("connection_session_id", connectionSessionId).put("admitted_session_id", admittedSessionId)
                    .put("known_session_ids", new JSONArray(orderedIds))
                    .put("resume_strict_mode", config.optBoolean("strict_mode", true)).put("auth_epoch", authEpoch);
            Intrinsics.checkNotNullExpressionValue(record, "put(...)");
            return record;
        } catch (Throwable thrown) {
            // Any exception, including checked JSON exceptions, is rethrown unchanged because
            // Function1.invoke declares none.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
