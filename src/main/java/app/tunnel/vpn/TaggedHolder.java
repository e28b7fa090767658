/*
 * Holds two untyped slots whose meaning depends on the constructor and kind, and each method casts
 * them to the types it expects, so calling a method on an instance built for another role fails
 * with ClassCastException. The roles are: a work-token registry guarded by a private lock object;
 * tenant diagnostics quality-run requests through a GatewayApi session client; a Provider that
 * assembles an SQLite event store; a key=value collector rendered by toString; a per-place
 * coordinate cache; a per-id failure-streak tracker scoped by a Long; and bulk failure of pending
 * results held in weak maps.
 */
package app.tunnel.vpn;

import app.android.control.FailureStreak;
import app.android.control.CorrelationContext;
import app.api.ApiClient;
import app.api.AuthApi;
import app.api.GatewayApi;
import app.log.ResultValue;
import app.welralio.ui.LayoutHelper;
import app.welralio.ui.MainActivityCallback;
import app.welralio.ui.Place;
import app.welralio.ui.ResponseParsers;
import app.util.CommonUtils;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory;
import com.google.android.datatransport.runtime.time.UptimeClock;
import com.google.android.datatransport.runtime.time.WallTimeClock;
import javax.inject.Provider;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import androidx.work.impl.StartStopTokens;
import util.AndroidUpdateUtils;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.model.WorkGenerationalId;

import androidx.fragment.app.FragmentManager;
import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TaggedHolder implements Provider {
    // Selects which of the merged roles this instance plays.
    public final int kind;
    /**
     * Role-specific slot that methods cast without checking, so it must hold what the calling
     * method's role expects.
     */
    public Object primary;
    public Object secondary;

    /**
     * Used where both slots come from the caller, such as a GatewayApi with a tenant id string for
     * the quality-run calls, or two Providers for get().
     */
    public TaggedHolder(int kind, Object first, Object second) {
        this.kind = kind;
        this.primary = first;
        this.secondary = second;
    }

    /**
     * The parameter order is reversed in storage: the list goes to primary and the result value to
     * secondary.
     */
    public TaggedHolder(ResultValue resultValue, ArrayList arrayList) {
        this.kind = 2;
        this.primary = arrayList;
        this.secondary = resultValue;
    }

    /**
     * The fresh Object in secondary serves only as the monitor, so every registry call below is
     * serialized on it rather than on this.
     */
    public TaggedHolder(StartStopTokens registry) {
        this.kind = 11;
        this.primary = registry;
        this.secondary = new Object();
    }

    /**
     * Collects key=value strings through addKeyValue, and toString prints them after the owner's
     * simple class name.
     */
    public TaggedHolder(Object owner) {
        this.kind = 9;
        this.secondary = owner;
        this.primary = new ArrayList();
    }

    /**
     * Secondary caches one parsed JSON object per place code for resolveLocation.
     */
    public TaggedHolder(MainActivityCallback place) {
        this.kind = 14;
        this.primary = place;
        this.secondary = new LinkedHashMap();
    }

    /**
     * A copy-on-write list can be iterated while other code modifies it, without
     * ConcurrentModificationException.
     */
    public TaggedHolder(FragmentManager host) {
        this.kind = 5;
        this.primary = new CopyOnWriteArrayList();
        this.secondary = host;
    }

    /**
     * Kind 3 leaves both slots null. Kind 8 builds the two synchronized weak-key maps that
     * notifyResults reads. Any other kind gets an empty LinkedHashMap with a null secondary, which
     * is the state refreshEntries and clearEntries expect.
     */
    public TaggedHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 3:
                return;
            case 8:
                this.primary = Collections.synchronizedMap(new WeakHashMap());
                this.secondary = Collections.synchronizedMap(new WeakHashMap());
                return;
            default:
                this.primary = new LinkedHashMap();
                return;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime, and the method never returns
        // normally; its return type only lets call sites write throw rethrow(th).
        throw (T) thrown;
    }

    /**
     * Note the argument order (value, key); a null value is rendered as the text "null".
     */
    public final void addKeyValue(Object value, String key) {
        String entry = key + "=" + value;
        ArrayList arrayList = (ArrayList) this.primary;
        arrayList.add(entry);
    }

    /**
     * Posts the body {"reason": reason} to the run's cancel path and discards the response. Both
     * ids are URI-encoded, so characters such as '/' cannot change the path.
     */
    public final void cancelQualityRun(String runId, String reason) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        AuthApi authApi = (AuthApi) ((GatewayApi) this.primary).sessionApi;
        String tenantId = (String) this.secondary;
        CorrelationContext requestConfig = new CorrelationContext(7, null, null);
        // Calling getClass() here only forces a NullPointerException when sessionApi is null,
        // before any request is built.
        authApi.getClass();
        String path = "/v1/tenants/" + AndroidUpdateUtils.encodeUriComponent(tenantId) + "/diagnostics/quality-runs/" + AndroidUpdateUtils.encodeUriComponent(runId) + "/cancel";
        JSONObject body = LayoutHelper.jsonOf("reason", reason);
        String baseUrl = authApi.baseUrl;
        ApiClient.requestWithDefaults(authApi.client, "POST", baseUrl, path, body, requestConfig, null, null, 448);
    }

    public final boolean containsId(WorkGenerationalId id) {
        boolean containsKey;
        synchronized (this.secondary) {
            containsKey = ((StartStopTokens) this.primary).contains(id);
        }
        return containsKey;
    }

    /**
     * Attaches the idempotency key to the request context through copyWith, then returns the
     * parsed response of the POST to the tenant's quality-runs collection.
     */
    public final JSONObject createQualityRun(String idempotencyKey, JSONObject body) {
        Intrinsics.checkNotNullParameter(idempotencyKey, "idempotencyKey");
        AuthApi authApi = (AuthApi) ((GatewayApi) this.primary).sessionApi;
        String tenantId = (String) this.secondary;
        CorrelationContext requestConfig = new CorrelationContext(7, null, null);
        authApi.getClass();
        String path = CommonUtils.concatThree("/v1/tenants/", AndroidUpdateUtils.encodeUriComponent(tenantId), "/diagnostics/quality-runs");
        CorrelationContext keyed = CorrelationContext.copyWith(requestConfig, null, idempotencyKey, 3);
        String baseUrl = authApi.baseUrl;
        return ApiClient.requestWithDefaults(authApi.client, "POST", baseUrl, path, body, keyed, null, null, 448);
    }

    @Override
    public Object get() {
        // Each call builds a new store from a wall clock, an uptime clock, a fresh store config
        // and the schema resolved from the primary provider; the secondary provider is passed
        // through unresolved.
        WallTimeClock firstClock = new WallTimeClock();
        UptimeClock secondClock = new UptimeClock();
        Object config = EventStoreModule_StoreConfigFactory.storeConfig();
        Object schema = ((Provider) this.primary).get();
        return SQLiteEventStore_Factory.newInstance(firstClock, secondClock, config, schema, (Provider) this.secondary);
    }

    /**
     * The name suggests a read, but this removes every token for the spec id from the registry and
     * returns them.
     */
    public final List getWorkSpecs(String workSpecId) {
        List specs;
        Intrinsics.checkNotNullParameter(workSpecId, "workSpecId");
        synchronized (this.secondary) {
            specs = ((StartStopTokens) this.primary).remove(workSpecId);
        }
        return specs;
    }

    /**
     * Also removes, rather than only reading, the token for this generational id.
     */
    public final StartStopToken getWorkInfoByIdLive(WorkGenerationalId id) {
        StartStopToken entry;
        synchronized (this.secondary) {
            entry = ((StartStopTokens) this.primary).remove(id);
        }
        return entry;
    }

    public final StartStopToken getWorkInfoById(WorkGenerationalId id) {
        StartStopToken entry;
        Intrinsics.checkNotNullParameter(id, "id");
        synchronized (this.secondary) {
            entry = ((StartStopTokens) this.primary).tokenFor(id);
        }
        return entry;
    }

    /**
     * Holds the same monitor as refreshEntries, which calls this while already inside it; Java
     * monitors are reentrant, so that call does not block.
     */
    public final synchronized void clearEntries() {
        ((LinkedHashMap) this.primary).clear();
        this.secondary = null;
    }

    /**
     * Returns null for a null place, and the place unchanged when the label is blank or no valid
     * override exists. Otherwise it returns a new Place with the override coordinates, a scale of
     * at least 2.4 and the flag set. For example, [48.2, 16.4] with scale 1.0 gives (48.2, 16.4,
     * 2.4, true).
     */
    public final synchronized Place resolveLocation(String label, Place place) {
        Object parsed;
        try {
            if (place == null) {
                return null;
            }
            if (label != null && !StringsKt.isBlank(label)) {
                LinkedHashMap linkedHashMap = (LinkedHashMap) this.secondary;
                String code = place.code;
                // The cache is keyed by the original code while the callback receives the
                // lower-cased code, so codes that differ only in case are cached separately.
                Object value = linkedHashMap.get(code);
                if (value == null) {
                    MainActivityCallback mainActivityCallback = (MainActivityCallback) this.primary;
                    String placeCode = place.code;
                    // Locale.ROOT keeps lower-casing independent of the device locale.
                    Locale ROOT = Locale.ROOT;
                    Intrinsics.checkNotNullExpressionValue(ROOT, "ROOT");
                    String lowerCase = placeCode.toLowerCase(ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    String json = (String) mainActivityCallback.invoke(lowerCase);
                    if (json != null) {
                        // Malformed JSON throws JSONException here, which the catch below rethrows
                        // unchanged.
                        parsed = new JSONObject(json);
                    } else {
                        // A missing document is cached as an empty object, so the callback is not
                        // invoked again for that code.
                        parsed = new JSONObject();
                    }
                    linkedHashMap.put(code, parsed);
                    value = parsed;
                }
                JSONArray coordinates = ((JSONObject) value).optJSONArray(ResponseParsers.toAlphanumericKey(label));
                if (coordinates == null) {
                    return place;
                }
                // Only a pair in the order [latitude, longitude] is accepted.
                if (coordinates.length() != 2) {
                    return place;
                }
                // optDouble yields NaN for non-numeric entries, and NaN fails every range
                // comparison, so such pairs fall back to the original place.
                double latitude = coordinates.optDouble(0);
                double longitude = coordinates.optDouble(1);
                if (-90.0d <= latitude && latitude <= 90.0d && -180.0d <= longitude && longitude <= 180.0d) {
                    return new Place(place.code, latitude, longitude, Math.max(2.4d, place.scale), true);
                }
                return place;
            }
            return place;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override // java.lang.Object
    public final String toString() {
        // For an owner of class Foo with entries "a=1" and "b=2", kind 9 renders "Foo{a=1, b=2}";
        // the separator is skipped after the last entry. Every other kind uses Object's default
        // text.
        switch (this.kind) {
            case 9:
                StringBuilder sb = new StringBuilder(100);
                sb.append(((Object) this.secondary).getClass().getSimpleName());
                sb.append('{');
                int index = 0;
                for (Object entry : (ArrayList) this.primary) {
                    int next = index + 1;
                    sb.append((String) entry);
                    int size = ((ArrayList) this.primary).size();
                    if (index < size - 1) {
                        sb.append(", ");
                    }
                    index = next;
                }
                sb.append('}');
                return sb.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Posts to the tenant's quality-results path with no idempotency key and ignores the response.
     */
    public final void uploadQualityResults(JSONObject body) {
        Intrinsics.checkNotNullParameter(body, "body");
        AuthApi authApi = (AuthApi) ((GatewayApi) this.primary).sessionApi;
        String tenantId = (String) this.secondary;
        CorrelationContext requestConfig = new CorrelationContext(7, null, null);
        authApi.getClass();
        String path = CommonUtils.concatThree("/v1/tenants/", AndroidUpdateUtils.encodeUriComponent(tenantId), "/diagnostics/quality-results");
        String baseUrl = authApi.baseUrl;
        ApiClient.requestWithDefaults(authApi.client, "POST", baseUrl, path, body, requestConfig, null, null, 448);
    }

    /**
     * Each map is copied under its own lock and then processed outside it, so completions that
     * modify the maps cannot disturb the iteration. When all is false, only entries whose Boolean
     * value is true are failed. Weak keys mean entries whose owners were collected are simply
     * absent.
     */
    public final void notifyResults(boolean all, Status status) {
        HashMap pendingResults;
        Map results = (Map) this.primary;
        synchronized (results) {
            pendingResults = new HashMap(results);
        }
        Map callbacks = (Map) this.secondary;
        HashMap pendingCallbacks = null;
        synchronized (callbacks) {
            pendingCallbacks = new HashMap(callbacks);
        }
        for (Map.Entry entry : (Set<Map.Entry>) pendingResults.entrySet()) {
            if (all || ((Boolean) entry.getValue()).booleanValue()) {
                ((BasePendingResult) entry.getKey()).forceFailureUnlessReady(status);
            }
        }
        // trySetException leaves tasks that are already completed untouched.
        for (Map.Entry entry2 : (Set<Map.Entry>) pendingCallbacks.entrySet()) {
            if (all || ((Boolean) entry2.getValue()).booleanValue()) {
                ((TaskCompletionSource) entry2.getKey()).trySetException(new ApiException(status));
            }
        }
    }

    /**
     * A null scope or a change of scope discards every streak first; the initially null secondary
     * makes the first call clear too. A null scope then returns false. Otherwise streaks for ids
     * outside the set are dropped before the remaining ids are updated.
     */
    public final synchronized boolean refreshEntries(long nowMs, Long scopeId, Set ids) {
        if (scopeId == null || !scopeId.equals((Long) this.secondary)) {
            clearEntries();
        }
        this.secondary = scopeId;
        if (scopeId == null) {
            return false;
        }
        ((LinkedHashMap) this.primary).keySet().retainAll(ids);
        // A streak grows when updates arrive 10-30 s apart and restarts after longer or backwards gaps.
        Iterator it = ids.iterator();
        while (it.hasNext()) {
            String id = (String) it.next();
            FailureStreak current = (FailureStreak) ((LinkedHashMap) this.primary).get(id);
            Map map = (LinkedHashMap) this.primary;
            // Updates less than 10 s apart return the current streak unchanged, so the next gap is
            // still measured from the older lastMs. Trace: updates at 0, 15000 and 30000 give
            // (1,0,0), then (2,0,15000), then (3,0,30000).
            FailureStreak updated = (current == null || (nowMs < current.lastMs || nowMs - current.lastMs > 30000)) ? new FailureStreak(1, nowMs, nowMs) : nowMs - current.lastMs < 10000 ? current : new FailureStreak(current.count + 1, current.firstMs, nowMs);
            map.put(id, updated);
        }
        Collection streaks = ((LinkedHashMap) this.primary).values();
        boolean flagged = false;
        if (streaks != null && !streaks.isEmpty()) {
            Iterator it2 = streaks.iterator();
            while (it2.hasNext()) {
                FailureStreak streak = (FailureStreak) it2.next();
                // A streak is flagged only if it has at least three counted updates spanning 20 s
                // or more; the traced (3,0,30000) qualifies, so the method returns true.
                if (streak.count >= 3 && streak.lastMs - streak.firstMs >= 20000) {
                    flagged = true;
                }
            }
        }
        return flagged;
    }
}
