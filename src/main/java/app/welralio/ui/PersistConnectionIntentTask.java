/*
 * Background task that writes or clears the stored persistent connection intent for an account,
 * then hands the outcome to the main thread as a TokenCheckTask. The work runs under the
 * activity's checkLock and only while the captured generation still equals bytesInCounter, so a
 * stale task writes nothing and reports false. Enabling writes a record under
 * ProtectedStateStore.LOCK; disabling removes it unless keepEnabled is set. The TokenCheckTask is
 * posted in every case and carries the original flags.
 */
package app.welralio.ui;

import app.android.control.AuthSession;
import app.android.control.TenantContext;
import app.connection.PersistentConnectionManager;
import app.connection.RouteSpec;
import app.connection.ProtectedStateStore;
import app.welralio.android.WelraLioMainActivity;

import org.json.JSONObject;
import kotlin.Result;
import kotlin.text.Regex;
import kotlin.ResultKt;

public final class PersistConnectionIntentTask implements Runnable {
    public final WelraLioMainActivity activity;
    public final long generation;
    public final boolean enable;
    public final AuthSession account;
    public final boolean keepEnabled;
    public final boolean notifyUser;
    public final String reason;

    public PersistConnectionIntentTask(WelraLioMainActivity activity, long generation, boolean enable, AuthSession account, boolean keepEnabled, boolean notifyUser, String reason) {
        this.activity = activity;
        this.generation = generation;
        this.enable = enable;
        this.account = account;
        this.keepEnabled = keepEnabled;
        this.notifyUser = notifyUser;
        this.reason = reason;
    }

    public final void run() {
        WelraLioMainActivity this$0 = this.activity;
        long generation = this.generation;
        boolean requested = this.enable;
        AuthSession account = this.account;
        boolean keepConnected = this.keepEnabled;
        boolean connectNow = this.notifyUser;
        String triggerConnectAfterPersist = this.reason;
        boolean persisted;
        // Holding checkLock across both the generation comparison and the write keeps them
        // together with respect to other code that takes the same lock.
        synchronized (this$0.checkLock) {
            long current = this$0.bytesInCounter.get();
            persisted = false;
            // A mismatch means the generation has moved on since the task was created; persisted
            // stays false and nothing is written.
            if (generation == current) {
                Object result;
                try {
                    if (requested) {
                        // Enabling needs an account; a null account throws, and the catch turns
                        // that into persisted=false.
                        if (account == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        PersistentConnectionManager manager = this$0.getCredentialStore();
                        TenantContext tenant = account.tenant;
                        String tenantId = tenant.tenantId;
                        String userId = tenant.userId;
                        manager.getClass();
                        ProtectedStateStore store = manager.prefs;
                        store.getClass();
                        // The read-modify-write runs under the store-wide lock, so two writers
                        // that also take it cannot interleave between readJson and writeJson.
                        synchronized (ProtectedStateStore.LOCK) {
                            JSONObject existing = store.readJson("persistent_connection_intent");
                            Regex pattern = RouteSpec.dottedNamePattern;
                            JSONObject updated;
                            // Reuse the stored intent when it belongs to the same tenant and user
                            if (RouteSpec.isValidRecord(tenantId, userId, existing)) {
                                if (existing == null) {
                                    throw new IllegalArgumentException("Required value was null.");
                                }
                                // Copying through toString keeps every other key of the stored
                                // record, while the schema version and both flags are overwritten.
                                updated = new JSONObject(existing.toString());
                                updated.put("schema_version", 2);
                                updated.put("enabled", true);
                                updated.put("requested", true);
                            } else {
                                // Otherwise a fresh record for this tenant and user replaces
                                // whatever was stored.
                                updated = RouteSpec.baseRecord(tenantId, userId);
                            }
                            store.writeJson("persistent_connection_intent", updated, false);
                        }
                        this$0.stopRequested = false;
                    } else if (!keepConnected) {
                        this$0.getCredentialStore().prefs.remove("persistent_connection_intent");
                        this$0.stopRequested = false;
                    }
                    result = Boolean.TRUE;
                } catch (Throwable e) {
                    // Any failure becomes a Result.Failure, which maps to false below instead of
                    // escaping the runnable.
                    result = ResultKt.createFailure(e);
                }
                Boolean isSuccess = Boolean.FALSE;
                persisted = (Boolean) (result instanceof Result.Failure ? isSuccess : result);
            }
        }
        // Posted outside the lock, including after a stale-generation skip.
        this$0.postOnMain(new TokenCheckTask(generation, this$0, persisted, requested, keepConnected, connectNow, triggerConnectAfterPersist));
    }
}
