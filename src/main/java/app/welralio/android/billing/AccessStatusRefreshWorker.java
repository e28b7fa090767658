/*
 * Refreshes a tenant's subscription and access state from the billing API and stores it locally.
 * The work restores a session, fetches the subscription and its entitlement, and compares the
 * entitlement version with the highest version held on the device. It then checks whether the
 * entitlement is current through a RecoveryTask run under the store's owner epoch. Next it writes
 * the access timeline under ProtectedStateStore.LOCK, schedules the next boundary refresh and
 * broadcasts a refresh request. Session validity is checked again after each slow step, because
 * the session can end while the work runs.
 */
package app.welralio.android.billing;

import app.access.AccessSegmentSnapshot;
import app.access.AccessStatusKt;
import app.access.AccessTimelineSnapshot;
import app.access.AccessTimelineStore;
import app.access.RecoveryTask;
import app.access.SessionHolder;
import app.access.WriteFilter;

import app.android.control.AccessTermination;
import app.android.control.EntitlementSupport;
import app.android.control.SubscriptionStatusParser;

import app.api.ApiException;
import app.api.BillingApi;
import app.api.GatewayApi;

import app.connection.ActiveTunnelReference;
import app.connection.InvalidStateException;
import app.connection.PersistentConnectionReader;
import app.connection.ProtectedStateStore;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker.Result;
import androidx.work.ListenableWorker.Result.Failure;
import androidx.work.ListenableWorker.Result.Retry;
import androidx.work.ListenableWorker.Result.Success;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;

import org.json.JSONObject;

import kotlin.collections.ArraysKt;
import java.util.ArrayList;
import kotlin.collections.CollectionsKt;

import app.tunnel.vpn.VpnSessionManager;

public final class AccessStatusRefreshWorker extends Worker {
    public AccessStatusRefreshWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(workerParameters, "parameters");
    }

    @Override // androidx.work.Worker
    public final Result doWork() {
        Result result;
        Context context = getApplicationContext();
        try {
            Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
            VpnSessionManager restoreSession = AccessStatusKt.restoreSession(context);
            // With no restorable session there is nothing to refresh. Success is returned so
            // WorkManager does not schedule a retry.
            if (restoreSession == null) {
                return new Success();
            }
            GatewayApi gatewayApi = (GatewayApi) restoreSession.helperStore;
            SessionHolder sessionHolder = (SessionHolder) restoreSession.context;
            JSONObject subscription = BillingApi.getSubscription(gatewayApi.profileApi);
            JSONObject optJSONObject = subscription.optJSONObject("entitlement");
            // If the subscription response has no "entitlement" object, a second API call fetches
            // it.
            if (optJSONObject == null) {
                optJSONObject = BillingApi.fetchEntitlements(gatewayApi.profileApi);
            }
            AccessTermination parseStatus = SubscriptionStatusParser.parseStatus(optJSONObject);
            // This re-checks the session after the network calls. If the session ended, nothing is
            // written.
            if (!sessionHolder.hasValidSession()) {
                return new Success();
            }
            String str = sessionHolder.getSession().tenant.tenantId;
            ActiveTunnelReference activeTunnelReference = PersistentConnectionReader.activeTunnelReference(context, str);
            // The local version is the larger of the active tunnel reference's version and the
            // persisted entitlement version, with nulls dropped. For example, tunnel 7 and stored
            // 5 give 7, and both missing gives null.
            Integer num = (Integer) CollectionsKt.maxOrNull(ArraysKt.filterNotNullTo(new Integer[]{activeTunnelReference != null ? Integer.valueOf(activeTunnelReference.entitlementVersion) : null, PersistentConnectionReader.entitlementVersion(context, str)}, new ArrayList<>()));
            int i = EntitlementSupport.parseEntitlement(optJSONObject).entitlementVersion;
            // The server entitlement is applied only when its version is at least the local
            // maximum. A server version 6 against a local 7 counts as older and ends in a plain
            // Success with nothing written.
            if (num == null || i >= num.intValue()) {
                // A null parsed status counts as up to date. Otherwise isEntitlementUpToDate
                // decides.
                boolean upToDate = parseStatus == null || isEntitlementUpToDate(restoreSession, parseStatus);
                if (!sessionHolder.hasValidSession()) {
                    return new Success();
                }
                // A stale entitlement still goes through the timeline write below, but the work
                // ends in Retry.
                result = upToDate ? new Success() : new Retry();
                Object companion = ProtectedStateStore.Companion;
                Context applicationContext = context.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                ProtectedStateStore protectedStateStore = new ProtectedStateStore(applicationContext);
                JSONObject buildStoredRecord = AccessTimelineStore.buildStoredRecord(str, subscription);
                String writeId = null;
                if (buildStoredRecord != null) {
                    boolean accepted;
                    Object obj = ProtectedStateStore.LOCK;
                    // The acceptability check and the write happen under one lock, so no other
                    // holder of LOCK can change the stored record between them.
                    synchronized (obj) {
                        accepted = AccessTimelineStore.isTimelineAcceptable(str, protectedStateStore.readProtected("access_timeline_v4"), subscription);
                        if (accepted) {
                            protectedStateStore.putDurable("access_timeline_v4", buildStoredRecord, false);
                        }
                    }
                    if (accepted) {
                        // The write_id is read only after a successful write. It identifies this
                        // record if it has to be removed later.
                        writeId = buildStoredRecord.getString("write_id");
                    }
                }
                if (writeId == null) {
                    // When nothing was written and the entitlement is current, the result is
                    // Failure only if the subscription has no parsable timeline. Otherwise the
                    // earlier result stands.
                    if (upToDate && AccessStatusKt.parseAccessTimeline(subscription) == null) {
                        return new Failure();
                    }
                    return result;
                }
                if (!sessionHolder.hasValidSession()) {
                    // If the session ended after the write, removal is conditioned on a
                    // WriteFilter built from this tenant and write id.
                    protectedStateStore.removeIf("access_timeline_v4", new WriteFilter(0, str, writeId));
                    return new Success();
                }
                AccessTimelineSnapshot parseAccessTimeline = AccessStatusKt.parseAccessTimeline(subscription);
                AccessSegmentSnapshot accessSegmentSnapshot;
                // The next refresh is scheduled at the end time of the current timeline segment,
                // or with null when there is no timeline or no current segment.
                AccessStatusKt.scheduleBoundaryRefresh(context, (parseAccessTimeline == null || (accessSegmentSnapshot = parseAccessTimeline.current) == null) ? null : accessSegmentSnapshot.endsAt);
                // setPackage limits the broadcast to this app's own receivers.
                context.sendBroadcast(new Intent("app.welralio.android.action.ACCESS_REFRESH_REQUESTED").setPackage(context.getPackageName()));
                return result;
            }
            return new Success();
        } catch (ApiException e) {
            // An ApiException is retried when it is flagged retryable or its status is 500 or
            // higher. For example, 503 leads to Retry and 404 leads to Failure.
            return Intrinsics.areEqual(e.retryable, Boolean.TRUE) || e.statusCode >= 500 ? new Retry() : new Failure();
        } catch (IOException unused) {
            // I/O errors and invalid-state errors are treated as temporary and retried.
            return new Retry();
        } catch (InvalidStateException unused2) {
            return new Retry();
        } catch (Exception unused3) {
            // Any other exception is a permanent Failure.
            return new Failure();
        }
    }

    /**
     * Runs a RecoveryTask built from the tenant, user, parsed status and session through
     * withOwner, keyed by the session's epochState. A null result from withOwner is treated as up
     * to date. IOException passes to the caller.
     */
    public final boolean isEntitlementUpToDate(VpnSessionManager vpnSessionManager, AccessTermination accessTermination) throws IOException {
        SessionHolder sessionHolder = (SessionHolder) vpnSessionManager.context;
        String str = sessionHolder.getSession().tenant.tenantId;
        String str2 = sessionHolder.getSession().tenant.userId;
        Object companion = ProtectedStateStore.Companion;
        Context context = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
        ProtectedStateStore protectedStateStore = new ProtectedStateStore(context);
        RecoveryTask recoveryTask = new RecoveryTask(this, str, accessTermination, str2, vpnSessionManager);
        Boolean bool = (Boolean) protectedStateStore.withOwner(sessionHolder.epochState, recoveryTask);
        if (bool != null) {
            return bool.booleanValue();
        }
        return true;
    }
}
