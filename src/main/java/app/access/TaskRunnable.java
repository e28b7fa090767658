/*
 * A single Runnable carries an integer kind and two object slots, and when run it casts those
 * slots to the types that kind expects and carries out one deferred action. The actions include
 * reading probe replies off a datagram channel, running a full path-quality measurement, showing
 * an update-download toast, retrying registration and finishing an update check. Other kinds
 * forward credential results or errors to callbacks, finish a job or advance a transaction queue.
 * Each kind must be paired with the matching slot types, because run casts without checks. Any
 * throwable leaving run is rethrown unchanged through sneakyThrow.
 */
package app.access;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.widget.Toast;
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.room.TransactionExecutor;
import app.android.control.EntitlementSupport;
import app.android.control.TaskRunner;
import app.api.ApiException;
import androidx.work.Operation;
import app.closeables.IllegalEnumException;
import androidx.credentials.CredentialManagerCallback;
import app.credential.CredentialClient;
import app.credential.CredentialRegistry;
import androidx.credentials.GetCredentialResponse;
import app.devicelink.CameraController;
import app.welralio.android.push.ApkUpdateDownloadReceiver;
import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.ui.LayoutHelper;
import app.welralio.ui.LocalizedStrings;
import app.welralio.ui.SettingsCards;
import androidx.credentials.exceptions.GetCredentialException;
import java.util.concurrent.Future;
import app.log.MessagingHelpers;
import app.soldafen.CanonicalJson;
import app.soldafen.Classification;
import app.soldafen.SoldaFenContract;
import app.soldafen.DeferredActivityTask;
import app.soldafen.PacketCodec;
import app.soldafen.PacketType;
import app.soldafen.PathMeasurementHandle;
import app.soldafen.SoldaFenBinding;
import app.soldafen.SoldaFenClient2;
import app.soldafen.SoldaFenEndpoint;
import app.soldafen.SoldaFenException2;
import app.soldafen.SoldaFenLimits;
import app.soldafen.SoldaFenRecord;
import app.soldafen.SoldaFenSnapshot;
import app.soldafen.SoldaFenStartRequest;
import app.soldafen.LocalMetrics;
import app.soldafen.SoldaFenTransferSummary;
import app.soldafen.SoldaFenTransportContext;
import app.soldafen.ProbePacket;
import app.soldafen.ProbeResult;
import app.soldafen.QualityDatagramChannel;
import app.soldafen.QualityRun;
import app.soldafen.MeasuredPath;
import app.soldafen.SessionContext;
import app.soldafen.SessionState;
import app.soldafen.TimedHandle;
import kotlin.text.StringsKt;
import app.tunnel.vpn.TaggedHolder;
import app.update.DownloadStartResult;
import app.update.UpdateChecker;
import kotlin.collections.ArraysKt;
import kotlin.Result.Failure;
import lang.Result;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import org.json.JSONObject;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch taken in run; it is set once at construction and never changes.
     */
    public final int kind;
    /**
     * Meaning depends on kind: for example the datagram channel for kind 8, the download result
     * for kind 3, or the session context for kind 7.
     */
    public final Object payload;
    /**
     * Meaning depends on kind: for example the quality run for kind 8, the context for kinds 1, 3
     * and 4, or the measurement client for kind 7.
     */
    public final Object target;

    /**
     * The second argument is stored in target and the third in payload, and every branch of run
     * reads the fields by those roles, so call sites must pass them in that order.
     */
    public TaskRunnable(int kind, Object payload, Object target) {
        this.kind = kind;
        this.target = payload;
        this.payload = target;
    }

    /**
     * Fixes the kind at 3, so run routes to safeScheduleOnce, which reads the context from target
     * and the download result from payload.
     */
    public TaskRunnable(Context context, ApkUpdateDownloadReceiver receiverContext, DownloadStartResult resultType) {
        this.kind = 3;
        this.target = context;
        this.payload = resultType;
    }

    /**
     * Reads datagrams until the channel reports end of input, keeping only replies for this run's
     * session, and hands them to the waiting measurement through the run's shared lock and queue.
     */
    private void readPacketsOnce() {
        QualityRun run = (QualityRun)this.target;
        QualityDatagramChannel channel = (QualityDatagramChannel)this.payload;
        // One buffer is reused for every datagram; the decoder is also given the byte count of the
        // current read.
        byte[] data = new byte[2048];
        // Only hello and probe replies are passed to the decoder as allowed packet types.
        Set<PacketType> allowed = ArraysKt.toSet(new PacketType[]{PacketType.HELLO_REPLY, PacketType.PROBE_REPLY});
        try {
            while (true) {
                int read = channel.receive(data);
                // A negative count ends the reader normally, without recording a failure.
                if (read < 0) {
                    return;
                }
                // The timestamp is taken right after receive and before decoding, so decode time
                // is not counted in the measured delay.
                long receivedAt = run.clock.now();
                ProbePacket packet = PacketCodec.INSTANCE.decode(data, read, run.lease.nonce, allowed);
                // Undecodable packets and packets carrying another session id are skipped, and
                // reading continues.
                if (packet == null || !packet.sessionId.equals(run.lease.runId)) continue;
                if (packet.type == PacketType.HELLO_REPLY) {
                    synchronized (run.lock) {
                        // Only the first hello reply is kept; later duplicates do not overwrite
                        // it, but they still wake waiters.
                        if (run.reply == null) {
                            run.reply = packet;
                        }
                        // Wakes every thread waiting on the run's lock for the hello reply.
                        run.lock.notifyAll();
                        continue;
                    }
                }
                // offer does not block; when the queue is full the reader sets the overflow flag
                // and stops reading.
                if (!run.receiveQueue.offer(new TimedHandle(packet, receivedAt))) {
                    run.localOverflow = true;
                    return;
                }
            }
        }
        catch (Throwable e) {
            // An error raised after the channel was closed is not stored, so only failures on an
            // open channel reach the run.
            if (!channel.closed) {
                run.failure = e;
            }
        }
    }

    /**
     * Picks a localized message from the download result's ordinal and shows it as a toast on the
     * context in target.
     */
    private void safeScheduleOnce() {
        String message;
        DownloadStartResult downloadStartResult = (DownloadStartResult)this.payload;
        // The branch follows the ordinal, so reordering the enum constants changes which message
        // is shown.
        switch (downloadStartResult.ordinal()) {
            case 0: {
                message = LocalizedStrings.translate("\u0421\u043a\u0430\u0447\u0438\u0432\u0430\u0435\u043c \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435. \u041f\u0440\u043e\u0433\u0440\u0435\u0441\u0441 \u0432\u0438\u0434\u0435\u043d \u0432 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0438.");
                break;
            }
            case 1: {
                message = LocalizedStrings.translate("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u0443\u0436\u0435 \u0441\u043a\u0430\u0447\u0438\u0432\u0430\u0435\u0442\u0441\u044f.");
                break;
            }
            case 2: {
                message = LocalizedStrings.translate("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u0441\u043a\u0430\u0447\u0430\u043d\u043e. \u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0435\u043c \u043e\u043a\u043d\u043e \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438.");
                break;
            }
            case 3: {
                message = LocalizedStrings.translate("\u0421\u0441\u044b\u043b\u043a\u0430 \u043d\u0430 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u043d\u0435\u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0442\u0435\u043b\u044c\u043d\u0430.");
                break;
            }
            case 4: {
                message = LocalizedStrings.translate("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043d\u0430\u0447\u0430\u0442\u044c \u0441\u043a\u0430\u0447\u0438\u0432\u0430\u043d\u0438\u0435 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0435\u0449\u0451 \u0440\u0430\u0437.");
                break;
            }
            default: {
                // Ordinals above 4 have no message and end in an exception.
                throw new IllegalEnumException();
            }
        }
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText((Context)this.target, message, 1).show();
    }

    /**
     * Runs a registration task and schedules another attempt when it fails in a way counted as
     * transient, all while holding a shared lock.
     */
    private void scheduleRetryOnce() {
        Context context = (Context)this.target;
        String s = (String)this.payload;
        // The lock is held across the task and the retry scheduling, so concurrent retries run one
        // at a time.
        synchronized (EntitlementSupport.waitLock) {
            // Kind 0 of BackgroundTask gets the context and the string from this task's slots.
            BackgroundTask task = new BackgroundTask(0, context, s);
            boolean retry;
            try {
                task.invoke();
                retry = false;
            }
            catch (ApiException e) {
                // Only retryable or server-side failures schedule another attempt.
                retry = Intrinsics.areEqual(e.retryable, Boolean.TRUE) || e.statusCode >= 500;
            }
            catch (Exception e) {
                // Any other exception counts as transient; an Error still escapes to run.
                retry = true;
            }
            if (retry) {
                try {
                    // A null context throws here and is caught just below, so no retry is
                    // scheduled.
                    Intrinsics.checkNotNull(context);
                    AccessStatusKt.scheduleRegistrationRetry(context);
                }
                catch (Throwable e) {
                    // The failure value is discarded, so a failed scheduling attempt is dropped
                    // silently.
                    MessagingHelpers.toFailure(e);
                }
            }
        }
    }

    /**
     * Runs one update check, records a failed check in preferences, tells listeners inside the
     * app, and starts a queued follow-up check if one was requested.
     */
    private void checkQueryOnce() {
        Context context = (Context)this.target;
        AtomicBoolean pending = UpdateChecker.pendingCheck;
        AtomicBoolean running = UpdateChecker.checkRunning;
        UpdateChecker checker = UpdateChecker.INSTANCE;
        try {
            Object outcome;
            try {
                // A thrown exception is turned into a failure value, so both error paths reach the
                // same check below.
                outcome = checker.check(context);
            }
            catch (Throwable e) {
                outcome = MessagingHelpers.toFailure(e);
            }
            // A successful check writes nothing here.
            if (Result.exceptionOrNull(outcome) != null) {
                // Mode 0 is MODE_PRIVATE; apply writes the preferences asynchronously.
                context.getSharedPreferences("welralio_direct_updates_v1", 0).edit()
                        .putLong("last_check", System.currentTimeMillis())
                        .putBoolean("check_error", true).apply();
            }
            // setPackage limits delivery to this app's own package; the broadcast is sent whether
            // the check failed or not.
            context.sendBroadcast(new Intent("app.welralio.android.push.BROADCAST_RECEIVED")
                    .setPackage(context.getPackageName()));
            Function0 callback = (Function0)this.payload;
            if (callback != null) {
                // The optional callback is wrapped as kind 6 and posted so that it runs on the
                // main handler's thread.
                UpdateChecker.mainHandler.post(new app.api.TaskRunner(callback, 6));
            }
        }
        finally {
            // Clearing the running flag in finally releases it even when the broadcast or post
            // throws.
            running.set(false);
            // A check requested while this one was running starts now.
            if (pending.getAndSet(false)) {
                // getAndSet consumes the pending request, so however many requests arrived during
                // this check, one follow-up check starts.
                UpdateChecker.checkAsync(checker, context, 4);
            }
        }
    }

    /**
     * Dispatches on kind. The default kind, WorkManager's listener notify, stays out (TaskRunnableLibraryParts).
     */
    @Override
    public final void run() {
        // Every throwable from a branch is rethrown through sneakyThrow without being wrapped.
        try {
            // Kinds that have no case here, such as 21 to 24, 27 or above 28, do nothing.
            switch (this.kind) {
                case 0: {
                    this.clearBoundaryOnce();
                    break;
                }
                case 1: {
                    this.scheduleRetryOnce();
                    break;
                }
                case 2: {
                    this.runTaskOnce();
                    break;
                }
                case 3: {
                    this.safeScheduleOnce();
                    break;
                }
                case 4: {
                    this.checkQueryOnce();
                    break;
                }
                case 5: {
                    this.resumeCardsOnce();
                    break;
                }
                case 6: {
                    this.notifyListenersOnce();
                    break;
                }
                case 7: {
                    this.runMeasurement();
                    break;
                }
                case 8: {
                    this.readPacketsOnce();
                    break;
                }
                case 9: {
                    // Kinds 9 and 10 hand the callback and the value to static helpers of the Play
                    // Services credential provider.
                    CredentialProviderPlayServicesImpl.$r8$lambda$6hgEWG45v25sqOSwyxD9AA8BabI((CredentialManagerCallback)this.target,
                            (Ref.ObjectRef)this.payload);
                    break;
                }
                case 10: {
                    CredentialProviderPlayServicesImpl.$r8$lambda$YStfLpvTYNV4aBlhmDn_sDCQbtg((CredentialManagerCallback)this.target,
                            (Exception)this.payload);
                    break;
                }
                case 11: {
                    ((CredentialManagerCallback)this.target).onError(this.payload);
                    break;
                }
                case 12: {
                    ((CredentialManagerCallback)this.target).onResult((GetCredentialResponse)this.payload);
                    break;
                }
                case 13: {
                    // The action string is passed with a null second argument.
                    String action = (String)this.payload;
                    ((WelraLioVpnService)this.target).handleAction(action, null);
                    break;
                }
                case 14: {
                    ((CredentialClient)this.target).getCallback().onError(((Ref.ObjectRef)this.payload).element);
                    break;
                }
                case 15: {
                    ((CredentialClient)this.target).getCallback().onError((GetCredentialException)this.payload);
                    break;
                }
                case 16: {
                    ((CredentialClient)this.target).getCallback().onResult((GetCredentialResponse)this.payload);
                    break;
                }
                case 17: {
                    ((CredentialRegistry)this.target).getCallback().onError(((Ref.ObjectRef)this.payload).element);
                    break;
                }
                case 18: {
                    ((CredentialRegistry)this.target).getCallback().onError((GetCredentialException)this.payload);
                    break;
                }
                case 19: {
                    ((CredentialRegistry)this.target).getCallback().onError((GetCredentialException)this.payload);
                    break;
                }
                case 20: {
                    ((CredentialRegistry)this.target).getCallback().onResult((GetCredentialResponse)this.payload);
                    break;
                }
                case 25: {
                    ((JobInfoSchedulerService)this.target).jobFinished((JobParameters)this.payload, false);
                    break;
                }
                case 26: {
                    Runnable command = (Runnable)this.target;
                    TransactionExecutor executor = (TransactionExecutor)this.payload;
                    try {
                        command.run();
                    }
                    finally {
                        // Runs in finally so that the executor moves to the next queued command
                        // even when this one throws; the exception still propagates afterwards.
                        executor.scheduleNext();
                    }
                    break;
                }
                case 28: {
                    TaskCompletionSource result = (TaskCompletionSource)this.payload;
                    Function0 supplier = (Function0)this.target;
                    try {
                        // Completes the task with the supplier's value; an Exception fails the
                        // task instead, while an Error escapes to run.
                        result.setResult(supplier.invoke());
                    }
                    catch (Exception e) {
                        result.setException(e);
                    }
                    break;
                }
            }
        }
        catch (Throwable e) {
            // Rethrows the original throwable as it is, checked or not.
            throw sneakyThrow(e);
        }
    }

    /**
     * Waits for a cleanup operation and, if it failed, clears the scheduled boundary only when it
     * is still the one this task was created for.
     */
    private void clearBoundaryOnce() {
        Operation cleaner = (Operation)this.target;
        Instant boundary = (Instant)this.payload;
        Object outcome;
        try {
            // get blocks this thread until the operation ends; the cast only succeeds for the
            // SUCCESS state, so any other result also becomes a failure.
            outcome = (Operation.State.SUCCESS)((Future)cleaner.getResult()).get();
        }
        catch (Throwable e) {
            outcome = MessagingHelpers.toFailure(e);
        }
        if (outcome instanceof Failure) {
            synchronized (AccessStatusKt.lock) {
                // A boundary scheduled after this one is left untouched, because only an equal
                // boundary is cleared.
                if (Intrinsics.areEqual(AccessStatusKt.scheduledBoundary, boundary)) {
                    AccessStatusKt.scheduledBoundary = null;
                }
            }
        }
    }

    /**
     * Releases the camera, then calls quitSafely, which lets messages already queued on the thread
     * finish before its looper stops.
     */
    private void runTaskOnce() {
        ((CameraController)this.target).releaseResources();
        ((HandlerThread)this.payload).quitSafely();
    }

    private void resumeCardsOnce() {
        SettingsCards cards = (SettingsCards)this.target;
        SoldaFenClient2 client = (SoldaFenClient2)this.payload;
        // Passes the client's current policy to the cards callback.
        cards.invoke(client.currentPolicy);
    }

    private void notifyListenersOnce() {
        // Each listener receives the same snapshot, in list order.
        Iterator iterator = ((List)this.target).iterator();
        while (iterator.hasNext()) {
            ((Function1)iterator.next()).invoke((SoldaFenSnapshot)this.payload);
        }
    }

    /**
     * Runs one quality measurement: admission, endpoint checks, the measurement itself, status and
     * reason mapping, saving a local record, a bucketed telemetry event, and a final published
     * snapshot.
     */
    private void runMeasurement() {
        try {
            SoldaFenClient2 client = (SoldaFenClient2)this.target;
            SessionContext session = (SessionContext)this.payload;
            SoldaFenTransportContext transport = session.transportContext;
            SoldaFenStartRequest request = session.request;
            // A fresh run id per measurement; the request id is the same id with a prefix.
            String runId = UUID.randomUUID().toString();
            String requestId = "pq-".concat(runId);
            // The digest covers account, device, session, credential, contract hashes, gateway,
            // epochs, transport and intent epoch; it is sent with the start request and passed to
            // parseBinding with the run id.
            String bindingDigest = CanonicalJson.hash(new JSONObject().put("account", request.account).put("device_id", request.deviceId)
                    .put("vpn_session_id", transport.vpnSessionId).put("session_generation", transport.sessionGeneration)
                    .put("credential_id", transport.credentialId).put("manifest_content_hash", transport.manifestContentHash)
                    .put("routing_contract_hash", transport.routingContractHash).put("gateway_id", transport.gatewayId)
                    .put("placement_epoch", transport.placementEpoch).put("network_epoch", transport.networkEpoch)
                    .put("transport", transport.token).put("endpoint_set_digest", transport.contract.endpointSetDigest)
                    .put("method_version", "echo_v1-pilot1").put("intent_epoch", session.intentEpoch));
            JSONObject startRequest = LayoutHelper.jsonOf("client_run_id", runId).put("device_id", request.deviceId)
                    .put("vpn_session_id", transport.vpnSessionId).put("session_generation", transport.sessionGeneration)
                    .put("credential_id", transport.credentialId).put("test_kind", request.testKind)
                    .put("quality_policy_hash", transport.contract.qualityPolicyHash).put("binding_digest", bindingDigest);
            // Clock values are in milliseconds, as the truncation to whole seconds below shows.
            long startedAt = ((Number)client.clock.invoke()).longValue();
            SoldaFenEndpoint endpoint = null;
            ProbeResult result = null;
            Integer errorCode;
            String status;
            String reason;
            try {
                Intrinsics.checkNotNull(startRequest);
                JSONObject response = SoldaFenClient2.startRun(session, startRequest, requestId);
                // The admission time starts the reservation window checked below.
                long admittedAt = ((Number)client.clock.invoke()).longValue();
                SoldaFenBinding binding = SoldaFenClient2.parseBinding(response, runId, bindingDigest, transport, request.testKind);
                binding.runId.toString();
                // Stops before measuring when the session was cancelled or is no longer fresh.
                if (!client.isActive(session) || !client.isFresh(session)) {
                    // The session was cancelled or replaced while the run was being admitted.
                    TaggedHolder batch = request.batch;
                    String bindingRunId = binding.runId.toString();
                    String cancelReason = session.cancelReason;
                    // Without a cancel reason the run is reported as superseded.
                    String dispatchReason = cancelReason == null ? "superseded" : cancelReason;
                    DispatchTask dispatchTask = new DispatchTask(client, batch, bindingRunId, dispatchReason);
                    // Server-side cancellation runs on the executor, so this thread goes on to
                    // publish the result.
                    client.executor.execute(dispatchTask);
                    String finalReason = session.cancelReason;
                    reason = finalReason == null ? "superseded" : finalReason;
                    status = SoldaFenClient2.statusForReason(reason);
                } else {
                    // The endpoint is looked up by the host from the binding.
                    endpoint = transport.contract.findEndpoint(binding.host);
                    if (request.testKind.equals("media")) {
                        // Media runs need an endpoint that lists the paced protocol; otherwise the
                        // run is cancelled and reported as invalid, unless the session carries its
                        // own cancel reason.
                        if (endpoint == null || !endpoint.protocols.contains("https_paced_v1")) {
                            TaggedHolder batch = request.batch;
                            String bindingRunId = binding.runId.toString();
                            DispatchTask dispatchTask = new DispatchTask(client, batch, bindingRunId, "cancelled");
                            client.executor.execute(dispatchTask);
                            throw new SoldaFenException2(null, "invalid", "invalid_response");
                        }
                    }
                    if (endpoint == null) {
                        // Reaches the generic catch, giving status unavailable with reason
                        // admission_unavailable, because no handle exists yet.
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    PathMeasurementHandle handle = (PathMeasurementHandle)client.sessionFactory.verify(binding, endpoint, transport,
                            new SettingsContinuation(7, client, session));
                    // Storing the handle here lets the generic catch report endpoint_unavailable
                    // instead of admission_unavailable.
                    session.handle = handle;
                    if (!client.isActive(session)) {
                        String cancelReason = session.cancelReason;
                        // Closes the handle with the cancel reason; the code still goes on to the
                        // reservation check and the measurement.
                        handle.close(cancelReason == null ? "cancelled" : cancelReason);
                    }
                    // The admission reservation is only valid for a short time.
                    if (((Number)client.clock.invoke()).longValue() - admittedAt > 5000L) {
                        TaggedHolder batch = request.batch;
                        String bindingRunId = binding.runId.toString();
                        DispatchTask dispatchTask = new DispatchTask(client, batch, bindingRunId, "cancelled");
                        client.executor.execute(dispatchTask);
                        throw new SoldaFenException2(null, "unavailable", "reservation_expired");
                    }
                    result = handle.runMeasurement();
                    status = result.status;
                    reason = result.reason;
                    // A session cancel reason overrides the measurement's own reason, and the
                    // status is derived again from that reason.
                    if (Intrinsics.areEqual(status, "cancelled") || session.cancelReason != null) {
                        String cancelReason = session.cancelReason;
                        if (cancelReason != null) {
                            reason = cancelReason;
                        }
                        status = SoldaFenClient2.statusForReason(reason);
                        TaggedHolder batch = request.batch;
                        String bindingRunId = binding.runId.toString();
                        DispatchTask dispatchTask = new DispatchTask(client, batch, bindingRunId, reason);
                        client.executor.execute(dispatchTask);
                    }
                }
                // errorCode is only ever set from a SoldaFenException2 and is cleared when the
                // session was cancelled.
                errorCode = null;
            }
            catch (SoldaFenException2 e) {
                String cancelReason = session.cancelReason;
                if (cancelReason != null) {
                    // A cancel reason overrides the exception's own status and reason.
                    status = SoldaFenClient2.statusForReason(cancelReason);
                } else {
                    status = e.code;
                }
                reason = session.cancelReason;
                if (reason == null) {
                    reason = e.reason;
                }
                Integer code = e.retryAfterSeconds;
                // The retry-after hint is kept only when the session was not cancelled.
                errorCode = session.cancelReason != null ? null : code;
            }
            catch (Throwable e) {
                String cancelReason = session.cancelReason;
                status = cancelReason != null ? SoldaFenClient2.statusForReason(cancelReason) : "unavailable";
                reason = session.cancelReason;
                if (reason == null) {
                    // A set handle means admission succeeded and the endpoint failed.
                    if (session.handle != null) {
                        reason = "endpoint_unavailable";
                    } else {
                        reason = "admission_unavailable";
                    }
                }
                errorCode = null;
            }
            // A finished run is stale once the network or the routing authority has changed.
            if (!Intrinsics.areEqual(status, "cancelled") && !client.isFresh(session)) {
                status = "stale";
                TaskRunner transportSource = client.cachedPolicy;
                if (transportSource != null) {
                    SoldaFenTransportContext current = transportSource.currentTunnelState();
                    // Same network epoch means only the routing authority changed; a different or
                    // missing current state counts as a network change.
                    if (current != null && current.networkEpoch == transport.networkEpoch) {
                        reason = "authority_changed";
                    } else {
                        reason = "network_changed";
                    }
                } else {
                    reason = "network_changed";
                }
            }
            SoldaFenRecord record;
            // A record is built for complete runs, or for partial runs with reason
            // udp_not_permitted and at least one measured path, and only when both a result and an
            // endpoint exist; a partial run with any other reason gets none.
            if ((Intrinsics.areEqual(status, "complete") || Intrinsics.areEqual(status, "partial") && Intrinsics.areEqual(reason, "udp_not_permitted")
                    && ((result != null ? result.primaryPath : null) != null || (result != null ? result.secondaryPath : null) != null))
                    && (result != null && endpoint != null)) {
                String testKind = request.testKind;
                LocalMetrics stats = result.stats;
                String eventId = UUID.randomUUID().toString();
                // Truncates to whole seconds, for example 1234567 becomes 1234000.
                long startedAtSecond = startedAt / 1000 * 1000;
                Classification classification = result.classification;
                // A missing classification is reported as insufficient.
                String pathBand = classification != null ? classification.band : "insufficient";
                String networkType = transport.networkType;
                ArrayList addresses = endpoint.publicAddresses;
                int size = addresses.size();
                int index = 0;
                Object ipv4Address;
                // The first address without ':' is an IPv4 address.
                do {
                    if (index >= size) {
                        ipv4Address = null;
                        break;
                    }
                    ipv4Address = addresses.get(index);
                    index++;
                } while (StringsKt.contains((String)ipv4Address, ':', false));
                // For a list of one entry with colons followed by one without, the second entry is
                // chosen and the family is ipv4; an empty list or a list where every entry has a
                // colon gives ipv6.
                String addressFamily = ipv4Address != null ? "ipv4" : "ipv6";
                SoldaFenContract endpoints = transport.contract;
                String endpointSetDigest = endpoints.endpointSetDigest;
                String qualityPolicyHash = endpoints.qualityPolicyHash;
                // Without stats every count is 0 and every timing is null.
                int sentCount = stats != null ? stats.sentCount : 0;
                int receivedCount = stats != null ? stats.receivedOnTime : 0;
                int lostCount = stats != null ? stats.lossCount : 0;
                int duplicateCount = stats != null ? stats.maxMissingRun : 0;
                int reorderedCount = stats != null ? stats.duplicateCount : 0;
                int lateCount = stats != null ? stats.outOfOrderCount : 0;
                int invalidCount = stats != null ? stats.postDeadlineCount : 0;
                Double medianRttMs = stats != null ? stats.rttP50Ms : null;
                Double p95RttMs = stats != null ? stats.rttP95Ms : null;
                Double meanJitterMs = stats != null ? stats.rttAdjacentDeltaP95Ms : null;
                Double lossRate = stats != null ? stats.late300msRatio : null;
                // Each measured path is summarized separately for the record.
                SoldaFenTransferSummary primary = MessagingHelpers.summarizeTransfer(result.primaryPath);
                SoldaFenTransferSummary secondary = MessagingHelpers.summarizeTransfer(result.secondaryPath);
                String resultStatus = result.status;
                String resultReason = result.reason;
                String gatewayId = transport.gatewayId;
                String placementId = transport.regionName;
                String transportProfile = transport.outerTransport;
                String endpointId = endpoint.endpointId;
                String endpointHost = endpoint.comparisonGroup;
                String routingContractHash = transport.routingContractHash;
                Double downloadMbps = result.downloadMbps;
                Double uploadMbps = result.uploadMbps;
                long durationMs = result.durationMs;
                long bytesTransferred = result.bytesTransferred;
                boolean degraded = result.degraded;
                record = new SoldaFenRecord(eventId, startedAtSecond, testKind, resultStatus, resultReason, pathBand, networkType,
                        gatewayId, placementId, transportProfile, addressFamily, endpointId, endpointHost, endpointSetDigest,
                        qualityPolicyHash, routingContractHash, sentCount, receivedCount, lostCount, duplicateCount, reorderedCount,
                        lateCount, invalidCount, medianRttMs, p95RttMs, meanJitterMs, lossRate, primary, secondary, downloadMbps,
                        uploadMbps, durationMs, bytesTransferred, degraded);
            } else {
                record = null;
            }
            if (record != null) {
                synchronized (client.lock) {
                    // Only the session of the current generation may save, so a superseded run
                    // cannot overwrite newer data.
                    if (client.currentGeneration.get() == session.generation) {
                        try {
                            // A failed save is dropped, and the record is still tracked below.
                            request.store.save(request.account, record);
                        }
                        catch (Throwable e) {
                            MessagingHelpers.toFailure(e);
                        }
                        synchronized (client.lock) {
                            HashMap submittedRecords = client.submittedRecords;
                            String recordEventId = record.observationId;
                            String transportName = transport.token;
                            int networkEpoch = transport.networkEpoch;
                            int sessionGeneration = transport.sessionGeneration;
                            String credentialId = transport.credentialId;
                            // Keyed by observation id, this keeps the epoch, generation, transport
                            // and credential the record was measured under.
                            submittedRecords.put(recordEventId, new MeasuredPath(networkEpoch, sessionGeneration, transportName, credentialId));
                        }
                    }
                }
            }
            long generation = session.generation;
            boolean complete = Intrinsics.areEqual(status, "complete");
            String pathBand = "insufficient";
            // The path band is reported only for complete runs; every other status reports
            // insufficient.
            if (complete && result != null) {
                Classification classification = result.classification;
                if (classification != null) {
                    pathBand = classification.band;
                }
            }
            SoldaFenLimits limits;
            // Media tests are judged against the extended limits, other tests against the default
            // ones.
            if (request.testKind.equals("media")) {
                limits = SoldaFenLimits.EXTENDED_LIMITS;
            } else {
                limits = SoldaFenLimits.DEFAULT_LIMITS;
            }
            JSONObject event = new JSONObject().put("event_id", UUID.randomUUID().toString()).put("schema_version", 1)
                    .put("method_version", "echo_v1-pilot1").put("test_kind", request.testKind).put("platform", "android");
            String networkType = transport.networkType;
            // Network types other than these three are reported as other.
            if (!ArraysKt.toSet(new String[]{"wifi", "cellular", "ethernet"}).contains(networkType)) {
                networkType = null;
            }
            JSONObject eventWithReason = event.put("network_type", networkType == null ? "other" : networkType).put("status", status)
                    .put("reason", SoldaFenClient2.ALLOWED_REASONS.contains(reason) ? reason : "invalid_request");
            long durationMs;
            if (result != null) {
                durationMs = result.durationMs;
            } else {
                durationMs = 0L;
            }
            long maxDurationMs = limits.deadlineMs;
            String overBudget = "over_budget";
            JSONObject eventWithDuration = eventWithReason.put("duration_bucket",
                    durationMs > maxDurationMs ? "over_budget" : durationMs < 5000L ? "under_5s" : durationMs <= 12000L ? "5_12s" : "12_25s");
            long bytesTransferred;
            if (result != null) {
                bytesTransferred = result.bytesTransferred;
            } else {
                bytesTransferred = 0L;
            }
            JSONObject eventPayload = eventWithDuration.put("byte_bucket",
                    bytesTransferred <= limits.applicationBytesCap ? bytesTransferred < 262144L ? "under_256KiB" : bytesTransferred <= 2097152L ? "256KiB_2MiB" : "2_8MiB" : overBudget)
                    .put("path_band", pathBand);
            DeferredActivityTask uploadTask = new DeferredActivityTask(client, generation, request, eventPayload);
            // The upload is queued on the executor together with the session's generation.
            client.executor.execute(uploadTask);
            synchronized (client.lock) {
                // The active run is cleared only if it is still this session.
                if (client.activeRun == session) {
                    client.activeRun = null;
                }
                SessionState state = SessionState.FINISHED;
                String testKind = request.testKind;
                if (client.currentGeneration.get() == session.generation) {
                    if (record == null) {
                        Object stored;
                        try {
                            // Without a new record, the last stored record for the account is
                            // shown, or none if loading fails.
                            stored = request.store.load(request.account);
                        }
                        catch (Throwable e) {
                            stored = MessagingHelpers.toFailure(e);
                        }
                        record = (SoldaFenRecord)(stored instanceof Failure ? null : stored);
                    }
                } else {
                    // A superseded session publishes no record.
                    record = null;
                }
                Long finishedAt = (Long)client.clock.invoke();
                // The snapshot is published while the lock is held, after the active run has been
                // cleared.
                client.publish(new SoldaFenSnapshot(state, testKind, status, reason, errorCode, record, finishedAt));
            }
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked because of type erasure, so the original throwable is thrown
        // unchanged; the declared return type lets callers write throw sneakyThrow(e).
        throw (T)thrown;
    }
}
