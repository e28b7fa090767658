/*
 * Persists recent path-quality records per account as one JSON wrapper in the preferences store:
 * schema_version 1 plus an accounts object mapping account ids to record arrays. append and latest
 * each run a read-modify-write under lock: loadHistory unwraps the stored object, records are
 * parsed and filtered by isFresh, and save(JSONObject) normalizes every account, enforces the size
 * limit and writes the wrapper back. Store failures are caught and dropped; JSON errors leave
 * unchecked via sneakyThrow.
 */
package app.soldafen;

import app.android.control.TaskRunner;
import app.welralio.android.WelraLioMainActivity;
import app.json.ListFactory;
import kotlin.collections.CollectionsKt;
import app.records.RangeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.sequences.SequencesKt;
import kotlin.ResultKt;

/** Owns the durable per-account path-quality history. */
public final class SoldaFenHistoryStore {
    private static final String KEY = "path_quality_history_v1";
    /**
     * Limit on the UTF-8 size of the serialized wrapper: 256 × 1024 = 262,144 bytes.
     */
    private static final long MAX_BYTES = 256 * 1024L;
    /**
     * A record may be up to 300,000 ms (5 minutes) ahead of the clock and up to 86,400,000 ms (24
     * hours) behind it.
     */
    private static final long MAX_CLOCK_SKEW_MS = 5 * 60_000L, MAX_AGE_MS = 24 * 3_600_000L;
    /**
     * Keeps the read-modify-write cycles of append and latest from interleaving.
     */
    public final Object lock = new Object();
    public final TaskRunner activity;
    public final Function0 clock;

    public SoldaFenHistoryStore(TaskRunner activity) {
        this.activity = activity; this.clock = CurrentTimeSource.CURRENT_TIME_MILLIS;
    }

    /**
     * The new record goes in alongside the retained ones, and the list is sorted with
     * TimestampComparator(0); per-key and overall caps are then applied in that order.
     */
    public void append(String accountId, SoldaFenRecord record) throws JSONException {
        synchronized (lock) {
            JSONObject accounts = loadHistory();
            List<SoldaFenRecord> existing = new ArrayList<>();
            JSONArray current = accounts.optJSONArray(accountId);
            // Entries for which parseRecord returns null are dropped, so unreadable stored records
            // disappear on the next write.
            if (current != null) for (JSONObject object : ListFactory.jsonObjects(current)) {
                SoldaFenRecord parsed = RangeFactory.parseRecord(object);
                if (parsed != null) existing.add(parsed);
            }
            List<SoldaFenRecord> retained = new ArrayList<>();
            // Dropping a stored record with the new record's observationId makes the new one
            // replace it instead of duplicating it.
            for (SoldaFenRecord existingRecord : existing)
                if (isFresh(existingRecord) && !existingRecord.observationId.equals(record.observationId))
                    retained.add(existingRecord);
            List<SoldaFenRecord> merged = CollectionsKt.sortedWith(CollectionsKt.plus(CollectionsKt.listOf(record), retained),
                    new TimestampComparator(0));
            // Keep at most four records per combination of path attributes.
            Map<String, Integer> pairCounts = new HashMap<>();
            List<SoldaFenRecord> capped = new ArrayList<>();
            for (SoldaFenRecord merge : merged) {
                // The key joins eight record fields with "|" and no element limit; records
                // differing in any one field count separately.
                String key = CollectionsKt.joinToString(ArraysKt.asList(new String[] {
                    merge.gatewayId, merge.outerTransport, merge.addressFamily,
                        merge.endpointId, merge.endpointSetDigest, merge.routingContractHash,
                        merge.networkType, merge.testKind
                }), "|", "", "", -1, "...", null);
                // merge stores 1 for a new key and otherwise adds 1 through AddBiFunction,
                // returning the new count; the fifth record with one key gets 5 and is skipped,
                // while records with other keys still pass.
                Integer count = pairCounts.merge(key, Integer.valueOf(1),
                        new AddBiFunction());
                if ((count != null ? count.intValue() : 1) <= 4) capped.add(merge);
            }
            // The 64-record cap applies after the per-key cap, so skipped records take no slots.
            List<SoldaFenRecord> bounded = CollectionsKt.take(capped, 64);
            List<JSONObject> encoded = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(bounded, 10));
            for (SoldaFenRecord keep : bounded) encoded.add(keep.toJson());
            accounts.put(accountId, new JSONArray(encoded));
            save(accounts);
        }
    }

    /** append and latest under the names the measurement run calls. */
    public void save(String accountId, SoldaFenRecord record) throws JSONException {
        append(accountId, record);
    }

    public SoldaFenRecord load(String accountId) {
        return latest(accountId);
    }

    /**
     * Returns the first fresh record in TimestampComparator(2) order; with no fresh record,
     * Kotlin's first throws NoSuchElementException.
     */
    public SoldaFenRecord latest(String accountId) {
        try {
            synchronized (lock) {
                JSONObject accounts = loadHistory();
                JSONArray current = accounts.optJSONArray(accountId);
                List<SoldaFenRecord> parsed = new ArrayList<>();
                if (current != null) for (JSONObject object : ListFactory.jsonObjects(current)) {
                    SoldaFenRecord record = RangeFactory.parseRecord(object);
                    if (record != null) parsed.add(record);
                }
                List<SoldaFenRecord> fresh = new ArrayList<>();
                for (SoldaFenRecord record : parsed) if (isFresh(record)) fresh.add(record);
                fresh = CollectionsKt.sortedWith(fresh, new TimestampComparator(2));
                // Comparing with the stored array length catches both stale and unparseable
                // entries, and nothing is rewritten when none were dropped.
                if (fresh.size() != (current != null ? current.length() : 0)) {
                    List<JSONObject> encoded = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(fresh, 10));
                    for (SoldaFenRecord retained : fresh) encoded.add(retained.toJson());
                    accounts.put(accountId, new JSONArray(encoded)); save(accounts);
                }
                return (SoldaFenRecord) CollectionsKt.first(fresh);
            }
        } catch (JSONException failure) {
            throw sneakyThrow(failure);
        }
    }

    /**
     * Callers mutate the returned accounts object and hand it to save; a read failure, a null
     * value or any other shape yields an empty object, and the last case also deletes the key.
     */
    public JSONObject loadHistory() {
        try {
            JSONObject stored = null;
            Object asyncResult;
            try {
                asyncResult = ((WelraLioMainActivity) activity.payload).getPreferencesStore().getJson(KEY);
            } catch (Throwable error) { asyncResult = ResultKt.createFailure(error); }
            Object load = asyncResult;
            if (!(load instanceof Result.Failure)) stored = (JSONObject) load;
            if (stored == null) return new JSONObject();
            if (stored.optInt("schema_version") == 1 && stored.optJSONObject("accounts") != null)
                return stored.getJSONObject("accounts");
            try {
                ((WelraLioMainActivity) activity.payload).getPreferencesStore().remove(KEY);
            } catch (Throwable error) { ResultKt.createFailure(error); }
            return new JSONObject();
        } catch (JSONException failure) {
            throw sneakyThrow(failure);
        }
    }

    /**
     * Each account keeps its fresh, parseable records sorted by TimestampComparator(1) and cut to
     * 64; accounts left empty are removed.
     */
    public void save(JSONObject accounts) {
        try {
            // Keys are copied into a list first because accounts.remove runs inside this loop.
            for (Object key : SequencesKt.toList(SequencesKt.asSequence(accounts.keys()))) {
                String account = (String) key;
                JSONArray current = accounts.optJSONArray(account);
                List<SoldaFenRecord> parsed = new ArrayList<>();
                if (current != null) for (JSONObject object : ListFactory.jsonObjects(current)) {
                    SoldaFenRecord record = RangeFactory.parseRecord(object);
                    if (record != null) parsed.add(record);
                }
                List<SoldaFenRecord> retained = new ArrayList<>();
                for (SoldaFenRecord record : parsed)
                    if (isFresh(record)) retained.add(record);
                retained = CollectionsKt.take(CollectionsKt.sortedWith(retained, new TimestampComparator(1)), 64);
                if (retained.isEmpty()) { accounts.remove(account); continue; }
                List<JSONObject> encoded = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(retained, 10));
                for (SoldaFenRecord record : retained) encoded.add(record.toJson());
                accounts.put(account, new JSONArray(encoded));
            }
            JSONObject wrapper = new JSONObject().put("schema_version", 1).put("accounts", accounts);
            // Drop the oldest entry of the account with the oldest last entry until the history fits.
            while (accounts.length() > 0 && wrapper.toString().getBytes(Charsets.UTF_8).length > MAX_BYTES) {
                String oldestAccount = null; long oldestTime = 0L;
                Iterator candidates = SequencesKt.asSequence(accounts.keys()).iterator();
                while (candidates.hasNext()) {
                    String account = (String) candidates.next();
                    JSONArray entries = accounts.getJSONArray(account);
                    long lastMeasuredAt = entries.getJSONObject(entries.length() - 1).getLong("measured_at_ms");
                    if (oldestAccount == null || lastMeasuredAt < oldestTime) {
                        oldestTime = lastMeasuredAt; oldestAccount = account;
                    }
                }
                if (oldestAccount == null) break;
                JSONArray retained = accounts.getJSONArray(oldestAccount);
                // An emptied account is removed so a later pass never reads index -1 of an empty
                // array.
                retained.remove(retained.length() - 1);
                if (retained.length() == 0) accounts.remove(oldestAccount);
            }
            if (accounts.length() == 0) {
                try {
                    ((WelraLioMainActivity) activity.payload).getPreferencesStore().remove(KEY);
                } catch (Throwable error) { ResultKt.createFailure(error); }
            } else {
                try {
                    ((WelraLioMainActivity) activity.payload).getPreferencesStore().putJson(KEY, wrapper);
                } catch (Throwable error) { ResultKt.createFailure(error); }
            }
        } catch (JSONException failure) {
            throw sneakyThrow(failure);
        }
    }

    /**
     * Fresh means -300,000 <= now - measuredAtMs <= 86,400,000: a record 2 minutes ahead (age
     * -120,000) is fresh, one exactly 24 hours old is fresh, one 24 hours plus 1 ms old is not.
     */
    public boolean isFresh(SoldaFenRecord record) {
        long age = ((Number) clock.invoke()).longValue() - record.measuredAtMs;
        return -MAX_CLOCK_SKEW_MS <= age && age < MAX_AGE_MS + 1;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable failure) throws T {
        // T is inferred as RuntimeException at each call site, so no throws clause is needed; the
        // erased cast lets the original checked exception propagate unchanged.
        throw (T) failure;
    }
}
