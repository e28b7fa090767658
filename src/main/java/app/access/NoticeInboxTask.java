/*
 * Runs one of three background jobs picked by taskId. Job 0 restores the saved session, fetches up
 * to 100 notifications, stores each parsed one through BroadcastStore, then announces the arrival
 * with a package-scoped broadcast. On every exit job 0 clears NoticeInbox.started, so NoticeInbox
 * can launch it again. Job 1 hands job 2 to a fresh executor, and job 2, like any other id, writes
 * the profile through ProfileInstaller.
 */
package app.access;

import android.content.Context;
import android.content.Intent;

import app.api.ApiClient;
import app.api.GatewayApi;
import app.api.AuthApi;

import app.update.BroadcastStore;
import app.update.PushBroadcastMessage;

import kotlin.jvm.internal.Intrinsics;

import androidx.profileinstaller.ProfileInstaller;

import app.tunnel.vpn.VpnSessionManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NoticeInboxTask implements Runnable {

    public final Context context;
    public final int taskId;

    public NoticeInboxTask(Context context, int i2) {
        this.taskId = i2;
        this.context = context;
    }

    public final void run() {
        switch (this.taskId) {
            case 1:
                NoticeInboxTask runnable = new NoticeInboxTask(this.context, 2);
                TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                // Core size 0, one maximum thread and zero keep-alive: a single worker starts for
                // the task and exits as soon as the queue is empty.
                new ThreadPoolExecutor(0, 1, 0, timeUnit, new LinkedBlockingQueue()).execute(runnable);
                return;
            default:
                ProfileInstaller.writeProfile(this.context);
                return;
            case 0:
                Context context = this.context;
                AtomicBoolean atomicBoolean = NoticeInbox.started;
                try {
                    try {
                        Intrinsics.checkNotNull(context);
                        VpnSessionManager sessionManager = AccessStatusKt.restoreSession(context);
                        // No restorable session means nothing to fetch; the flag is cleared before
                        // returning.
                        if (sessionManager == null) {
                            atomicBoolean.set(false);
                            return;
                        }
                        SessionHolder result = (SessionHolder) sessionManager.context;
                        GatewayApi gatewayApi = (GatewayApi) sessionManager.helperStore;
                        AuthApi statusApi = gatewayApi.statusApi;
                        // Requests at most 100 notifications; a response without a notifications
                        // array, or a session that became invalid during the request, ends the job
                        // without storing anything.
                        JSONArray optJSONArray = ApiClient.requestWithDefaults(statusApi.client, "GET", statusApi.baseUrl, "/v1/notifications?limit=100", null, null, null, null, 472).optJSONArray("notifications");
                        if (optJSONArray == null || !result.hasValidSession()) {
                            atomicBoolean.set(false);
                            return;
                        }
                        int length = optJSONArray.length() - 1;
                        // Oldest notifications first, so newer ones are stored last.
                        if (length >= 0) {
                            // Walks indices from the last entry down to index 0, so three entries
                            // are visited as 2, 1, 0; non-object entries and ones parsed to null
                            // are skipped.
                            while (true) {
                                int i3 = length - 1;
                                JSONObject optJSONObject = optJSONArray.optJSONObject(length);
                                if (optJSONObject != null) {
                                    BroadcastStore store = BroadcastStore.INSTANCE;
                                    String accountRef = result.getSession().tenant.tenantId;
                                    String tenantRef = result.getSession().tenant.userId;
                                    // Passes tenant.tenantId as the first id and tenant.userId as
                                    // the second, both read fresh from the session for each entry.
                                    PushBroadcastMessage message = BroadcastStore.parsePortalNotification(accountRef, tenantRef, optJSONObject);
                                    if (message != null) {
                                        // The session is checked again before each write, so a
                                        // session that turns invalid mid-loop stops storing and
                                        // skips the final broadcast.
                                        if (!result.hasValidSession()) {
                                            atomicBoolean.set(false);
                                            return;
                                        } else {
                                            store.upsertBroadcast(context, message);
                                        }
                                    }
                                }
                                if (i3 < 0) {
                                    break;
                                }
                                length = i3;
                            }
                        }
                        // setPackage limits delivery to receivers in this app's own package.
                        context.sendBroadcast(new Intent("app.welralio.android.push.BROADCAST_RECEIVED").setPackage(context.getPackageName()));
                        atomicBoolean.set(false);
                    } catch (Exception e) {
                        atomicBoolean.set(false);
                    }
                } catch (Throwable th) {
                    // Throwables that are not Exceptions still clear the flag before propagating,
                    // so the inbox cannot stay locked.
                    atomicBoolean.set(false);
                    throw th;
                }
        }
    }
}
