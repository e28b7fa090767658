/*
 * Coordinates at most one network quality run at a time over the current tunnel. start checks the
 * tunnel contract, records the run as activeRun under the lock, publishes a setup snapshot and
 * hands a TaskRunnable to a single-thread executor; cancel bumps the shared generation counter,
 * keeps a cancel reason and closes the run's measurement handle. A run counts as current only
 * while isCurrent sees it as activeRun with the counter still at its generation, and matchesLease
 * separately checks that the tunnel identity is unchanged. Static helpers post the run-creation
 * request, retry once on I/O errors, map API errors to code and reason pairs, and validate the
 * server's lease into a SoldaFenBinding.
 */
package app.soldafen;

import app.access.MappingFunction;
import app.access.TaskRunnable;
import app.android.control.TaskRunner;
import app.api.ApiException;
import app.api.NamedThreadFactory;
import app.functions.Verifier;
import app.log.MessagingHelpers;
import app.util.CommonUtils;
import util.AndroidUpdateUtils;

import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.ranges.RangesKt;

public final class SoldaFenClient2 {
    /**
     * The same six values that open KNOWN_REASONS.
     */
    public static final Set ABORT_REASONS = ArraysKt.toSet(new String[]{"cancelled", "manual_disconnect", "backgrounded", "superseded", "network_changed", "authority_changed"});
    // Reason codes accepted from the server as-is.
    public static final Set KNOWN_REASONS = ArraysKt.toSet(new String[]{"cancelled", "manual_disconnect", "backgrounded", "superseded", "network_changed", "authority_changed", "capability_missing", "policy_disabled", "privacy_policy_denied", "udp_not_permitted", "registry_expired", "admission_unavailable", "quota_exhausted", "endpoint_unavailable", "endpoint_limited", "endpoint_restarted", "endpoint_summary_missing", "egress_unconfirmed", "binding_mismatch", "invalid_response", "local_scheduler_delayed", "local_resource_limited", "deadline_exhausted", "sample_complete", "high_rtt", "delay_variation", "response_loss", "transfer_unstable", "load_target_reached", "run_already_active", "idempotency_conflict", "reservation_expired", "invalid_request"});
    /**
     * Exactly 43 URL-safe Base64 characters, the unpadded length for 32 bytes (32 * 4 / 3 = 42.67,
     * rounded up to 43); decodeKey then checks the decoded length.
     */
    public static final Regex UDP_KEY_PATTERN = new Regex("^[A-Za-z0-9_-]{43}$");
    /**
     * Source of the current tunnel state; start and matchesLease treat null here, or a null state,
     * as no tunnel. It is read without the lock, so it is volatile.
     */
    public volatile TaskRunner cachedPolicy;
    public final AtomicLong cancelCount;
    public final MappingFunction config;
    public final Function0 clock;
    /**
     * Last snapshot passed to updatePolicy; written outside the lock, so it is volatile for
     * readers on other threads.
     */
    public volatile SoldaFenSnapshot currentPolicy;
    public final ExecutorService executor;
    /**
     * Guards activeRun, the listener set and each check that compares activeRun with the counter.
     */
    public final Object lock;
    public final LinkedHashSet listeners;
    public final Verifier sessionFactory;
    /**
     * Generation counter; cancelCount and currentGeneration refer to this same AtomicLong.
     */
    public final AtomicLong runSequence = new AtomicLong(0);
    /**
     * Built with accessOrder false, so eviction past sixteen entries removes the oldest insertion,
     * not the least recently read.
     */
    public final MeasuredPathCache tokenCache = new MeasuredPathCache(16, 0.75f, false);
    /**
     * The single running session or null; start sets it under the lock and refuses while it is
     * non-null.
     */
    public SessionContext activeRun;
    /** Other names the measurement run (TaskRunnable 7) uses for the members above. */
    public static final Set ALLOWED_REASONS = KNOWN_REASONS;
    public final AtomicLong currentGeneration = runSequence;
    public final MeasuredPathCache submittedRecords = tokenCache;

    public SoldaFenClient2(MappingFunction mappingFunction) {
        CurrentTimeMillisMethod currentTimeMillisMethod = CurrentTimeMillisMethod.CURRENT_TIME_MILLIS;
        MeasurementSessionFactory measurementSessionFactory = new MeasurementSessionFactory();
        // A single worker thread runs queued measurement tasks one after another in submission
        // order.
        NamedThreadFactory namedThreadFactory = new NamedThreadFactory(1);
        ExecutorService service = Executors.newSingleThreadExecutor(namedThreadFactory);
        Intrinsics.checkNotNullParameter(service, "executor");
        this.config = mappingFunction;
        this.clock = currentTimeMillisMethod;
        this.sessionFactory = measurementSessionFactory;
        this.executor = service;
        this.listeners = new LinkedHashSet();
        this.lock = new Object();
        // One counter: a start, a cancel and a history clear each take the next generation, and
        // isCurrent, the record save and the upload all compare a run's generation against it.
        this.cancelCount = this.runSequence;
        // Makes currentPolicy non-null before the first start reads currentPolicy.record.
        this.currentPolicy = new SoldaFenSnapshot(null, null, null, null, null, null, 127);
    }

    /**
     * Starts a run of request.testKind on the current tunnel when none is active and the tunnel's
     * contract permits that kind: the run takes the next generation (older runs' uploads are then
     * dropped), the setup phase is published with the last record kept, and the measurement
     * (TaskRunnable 7) runs on the executor. False when nothing was started.
     */
    public final boolean start(SoldaFenStartRequest request, QualityServices services, long intentEpoch) {
        TaskRunner transportSource = this.cachedPolicy;
        // No provider or no current tunnel means nothing is started.
        SoldaFenTransportContext transport = transportSource != null ? transportSource.currentTunnelState() : null;
        if (transport == null || !transport.contract.isTestPermitted(request.testKind)) {
            return false;
        }
        SessionContext sessionContext;
        synchronized (this.lock) {
            // A second start while a run is active returns false without touching the counter.
            if (this.activeRun != null) {
                return false;
            }
            // incrementAndGet gives this run its generation, and any task still holding an older
            // value now fails its comparison. Example: the counter goes from 4 to 5, so an upload
            // task queued with 4 returns early.
            sessionContext = new SessionContext(transport, request, services, this.runSequence.incrementAndGet(), intentEpoch);
            this.activeRun = sessionContext;
            // updatePolicy takes the same lock again, which is allowed because Java monitors are
            // reentrant.
            updatePolicy(new SoldaFenSnapshot(SessionState.SETUP, request.testKind, null, null, null, this.currentPolicy.record, null));
        }
        // Submitted after the lock is released; the task sees sessionContext already stored as
        // activeRun.
        this.executor.execute(new TaskRunnable(7, this, sessionContext));
        return true;
    }

    /**
     * Stops the active run, if any: the counter bump makes isCurrent and queued uploads reject it,
     * the session keeps a cancel reason, and the handle is closed outside the lock. Does nothing
     * when no run is active.
     */
    public final void cancel(String reason) {
        SessionContext sessionContext;
        synchronized (this.lock) {
            sessionContext = this.activeRun;
            if (sessionContext == null) {
                return;
            }
            this.cancelCount.incrementAndGet();
            // The first reason stays on the session and later cancels do not replace it, though
            // the handle below still receives this call's reason.
            String existing = sessionContext.cancelReason;
            if (existing == null) {
                existing = reason;
            }
            sessionContext.cancelReason = existing;
        }
        // While handle is null, the run is stopped only through the counter and cancelReason,
        // which requestWithRetry checks before each attempt.
        PathMeasurementHandle pathMeasurementHandle = sessionContext.handle;
        if (pathMeasurementHandle != null) {
            pathMeasurementHandle.close(reason);
        }
    }

    /**
     * True only while this session is activeRun and no cancel or later start has moved the counter
     * off its generation. Example: generation 5 and one cancel give a counter of 6, so false even
     * before activeRun is cleared.
     */
    public final boolean isCurrent(SessionContext sessionContext) {
        boolean current;
        synchronized (this.lock) {
            if (this.activeRun == sessionContext && this.cancelCount.get() == sessionContext.generation) {
                current = true;
            } else {
                current = false;
            }
        }
        return current;
    }

    /**
     * Stores the snapshot, copies the listeners under the lock so the set can change during
     * notification, and passes a TaskRunnable holding the copy and the snapshot to config.
     */
    public final void updatePolicy(SoldaFenSnapshot soldaFenSnapshot) {
        List list;
        this.currentPolicy = soldaFenSnapshot;
        synchronized (this.lock) {
            list = CollectionsKt.toList(this.listeners);
        }
        this.config.invoke(new TaskRunnable(6, list, soldaFenSnapshot));
    }

    /**
     * This and the next four methods forward unchanged to isCurrent, matchesLease, updatePolicy,
     * abortReasonFor and parseLease.
     */
    public final boolean isActive(SessionContext sessionContext) {
        return isCurrent(sessionContext);
    }

    public final boolean isFresh(SessionContext sessionContext) {
        return matchesLease(sessionContext);
    }

    public final void publish(SoldaFenSnapshot soldaFenSnapshot) {
        updatePolicy(soldaFenSnapshot);
    }

    public static String statusForReason(String reason) {
        return abortReasonFor(reason);
    }

    public static SoldaFenBinding parseBinding(JSONObject jSONObject, String clientRunId, String bindingDigest, SoldaFenTransportContext soldaFenTransportContext, String testKind) throws JSONException {
        return parseLease(jSONObject, clientRunId, bindingDigest, soldaFenTransportContext, testKind);
    }

    /**
     * Creates the run (POST /v1/tenants/{tenant}/diagnostics/quality-runs of the request's
     * tenant) through requestWithRetry, which retries once and maps the errors.
     */
    public static JSONObject startRun(SessionContext sessionContext, JSONObject body, String requestId) {
        // api.secondary is cast to String and URI-encoded into the tenant path segment.
        String tenantId = (String) sessionContext.request.api.secondary;
        return requestWithRetry(sessionContext, body, CommonUtils.concatThree("/v1/tenants/", AndroidUpdateUtils.encodeUriComponent(tenantId), "/diagnostics/quality-runs"));
    }

    /**
     * True when a tunnel exists and its token, network epoch, session generation and credential ID
     * all equal those captured in the session's transport context, so a run stops counting as
     * fresh once any of them changes.
     */
    public final boolean matchesLease(SessionContext sessionContext) {
        SoldaFenTransportContext currentTunnelState;
        TaskRunner taskRunner = this.cachedPolicy;
        if (taskRunner == null || (currentTunnelState = taskRunner.currentTunnelState()) == null || !Intrinsics.areEqual(currentTunnelState.token, sessionContext.transportContext.token)) {
            return false;
        }
        if (currentTunnelState.networkEpoch == sessionContext.transportContext.networkEpoch && currentTunnelState.sessionGeneration == sessionContext.transportContext.sessionGeneration && currentTunnelState.credentialId.equals(sessionContext.transportContext.credentialId)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the 32 raw bytes of a key, or null when the text fails the pattern, fails to decode
     * or decodes to another length.
     */
    public static byte[] decodeKey(String key) {
        Object failure;
        byte[] decoded = null;
        if (key.length() == 43 && UDP_KEY_PATTERN.matches(key)) {
            try {
                failure = Base64.getUrlDecoder().decode(key);
            } catch (Throwable th) {
                failure = MessagingHelpers.toFailure(th);
            }
            // Decoding errors become null instead of propagating.
            if (failure instanceof Result.Failure) {
                failure = null;
            }
            byte[] candidate = (byte[]) failure;
            if (candidate != null && candidate.length == 32) {
                decoded = candidate;
            }
            return decoded;
        }
        return null;
    }

    /**
     * Maps a cancel reason to a result code: network_changed becomes stale; anything else,
     * including null, becomes cancelled.
     */
    public static String abortReasonFor(String reason) {
        if (Intrinsics.areEqual(reason, "network_changed")) {
            return "stale";
        }
        return "cancelled";
    }

    /**
     * Every failed check throws SoldaFenException2 with code invalid and reason
     * invalid_response. A lease without effective_limits fails too.
     */
    public static SoldaFenBinding parseLease(JSONObject jSONObject, String clientRunId, String bindingDigest, SoldaFenTransportContext soldaFenTransportContext, String testKind) throws JSONException {
        Object failure;
        JSONObject optJSONObject = jSONObject.optJSONObject("effective_limits");
        if (optJSONObject != null) {
            // A missing limit field defaults to -1, which is below the lower bound of the
            // deadline, byte-cap and packet-cap checks that follow.
            long optLong = optJSONObject.optLong("deadline_ms", -1L);
            long optLong2 = optJSONObject.optLong("application_bytes_cap", -1L);
            int optInt = optJSONObject.optInt("measurement_packets_cap", -1);
            int optInt2 = optJSONObject.optInt("baseline_packets", -1);
            long optLong3 = optJSONObject.optLong("download_bytes_cap", -1L);
            SoldaFenLimits soldaFenLimits = new SoldaFenLimits(optLong, optLong2, optInt, optInt2, optLong3, optJSONObject.optLong("upload_bytes_cap", -1L));
            String optString = jSONObject.optString("udp_key");
            Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
            // An unusable udp_key leaves null, which the next check rejects; control_token must
            // also decode to 32 bytes but is kept as text.
            byte[] decodeKey = decodeKey(optString);
            String optString2 = jSONObject.optString("control_token");
            try {
                // optString gives an empty string for a missing run_id, and UUID.fromString throws
                // on that or on any malformed value; the error becomes null and is rejected below.
                failure = UUID.fromString(jSONObject.optString("run_id"));
            } catch (Throwable th) {
                failure = MessagingHelpers.toFailure(th);
            }
            if (failure instanceof Result.Failure) {
                failure = null;
            }
            UUID uuid = (UUID) failure;
            // The reply must echo the client_run_id and binding_digest this client sent, so a
            // reply meant for another request is rejected.
            if (uuid == null || decodeKey == null || decodeKey(optString2) == null || !Intrinsics.areEqual(jSONObject.optString("client_run_id"), clientRunId) || !Intrinsics.areEqual(jSONObject.optString("binding_digest"), bindingDigest)) {
                throw new SoldaFenException2(null, "invalid", "invalid_response");
            }
            // The endpoint set digest and test kind must match the tunnel contract and the
            // request, and endpoint_id must name an endpoint in that contract.
            if (Intrinsics.areEqual(jSONObject.optString("endpoint_set_digest"), soldaFenTransportContext.contract.endpointSetDigest) && Intrinsics.areEqual(jSONObject.optString("test_kind"), testKind)) {
                String optString3 = jSONObject.optString("endpoint_id");
                Intrinsics.checkNotNullExpressionValue(optString3, "optString(...)");
                if (soldaFenTransportContext.contract.findEndpoint(optString3) != null) {
                    boolean equals = testKind.equals("media");
                    // Media is checked against EXTENDED_LIMITS and every other kind against
                    // DEFAULT_LIMITS; each server limit must lie inside the chosen ceiling.
                    SoldaFenLimits soldaFenLimits2 = SoldaFenLimits.EXTENDED_LIMITS;
                    if (!equals) {
                        soldaFenLimits2 = SoldaFenLimits.DEFAULT_LIMITS;
                    }
                    long deadlineMs = soldaFenLimits.deadlineMs;
                    if (1 <= deadlineMs && deadlineMs <= soldaFenLimits2.deadlineMs) {
                        long applicationBytesCap = soldaFenLimits.applicationBytesCap;
                        if (1 <= applicationBytesCap && applicationBytesCap <= soldaFenLimits2.applicationBytesCap) {
                            int measurementPackets = soldaFenLimits.measurementPacketsCap;
                            if (measurementPackets >= 0 && measurementPackets <= soldaFenLimits2.measurementPacketsCap) {
                                int expectedBaseline = soldaFenLimits2.baselinePackets;
                                int baselinePackets = soldaFenLimits.baselinePackets;
                                // baseline_packets must equal the ceiling's value, except that a
                                // media lease may send zero baseline and zero measurement packets
                                // together.
                                if (baselinePackets == expectedBaseline || (baselinePackets == 0 && measurementPackets == 0 && soldaFenLimits2.equals(SoldaFenLimits.EXTENDED_LIMITS))) {
                                    if (0 <= soldaFenLimits.downloadBytesCap && soldaFenLimits.downloadBytesCap <= soldaFenLimits2.downloadBytesCap) {
                                        if (0 <= soldaFenLimits.uploadBytesCap && soldaFenLimits.uploadBytesCap <= soldaFenLimits2.uploadBytesCap) {
                                            // Packet size and response deadline must equal fixed
                                            // values exactly; a missing key reads as 0 and fails.
                                            if (optJSONObject.optInt("packet_bytes") == 256 && optJSONObject.optInt("response_deadline_ms") == 2000) {
                                                String string = jSONObject.getString("endpoint_id");
                                                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                                String optString4 = jSONObject.optString("endpoint_boot_id");
                                                Intrinsics.checkNotNullExpressionValue(optString4, "optString(...)");
                                                // lease_remaining_ms is clamped to 0..45000: for
                                                // example 60000 becomes 45000, and a missing or
                                                // negative value becomes 0.
                                                return new SoldaFenBinding(uuid, string, optString4, bindingDigest, soldaFenTransportContext.contract.endpointSetDigest, testKind, RangesKt.coerceIn(jSONObject.optLong("lease_remaining_ms", 0L), 0L, 45000L), soldaFenLimits, decodeKey, optString2);
                                            }
                                            throw new SoldaFenException2(null, "invalid", "invalid_response");
                                        }
                                    }
                                    throw new SoldaFenException2(null, "invalid", "invalid_response");
                                }
                                throw new SoldaFenException2(null, "invalid", "invalid_response");
                            }
                            throw new SoldaFenException2(null, "invalid", "invalid_response");
                        }
                        throw new SoldaFenException2(null, "invalid", "invalid_response");
                    }
                    throw new SoldaFenException2(null, "invalid", "invalid_response");
                }
                throw new SoldaFenException2(null, "invalid", "invalid_response");
            }
            throw new SoldaFenException2(null, "invalid", "invalid_response");
        }
        // Also reached when effective_limits is present but not a JSON object, since optJSONObject
        // then returns null.
        throw new SoldaFenException2(null, "invalid", "invalid_response");
    }

    // Sends the request, retrying once on I/O failure, and maps API errors to quality failures.
    public static JSONObject requestWithRetry(SessionContext sessionContext, JSONObject body, String path) {
        int attempt = 0;
        String cancelReason;
        while (true) {
            String reason = "admission_unavailable";
            String code = "unavailable";
            if (attempt >= 2) {
                throw new SoldaFenException2(null, "unavailable", "admission_unavailable");
            }
            // A cancel recorded before an attempt ends the loop and throws with the cancel reason
            // instead of posting.
            cancelReason = sessionContext.cancelReason;
            if (cancelReason != null) {
                break;
            }
            try {
                return sessionContext.services.apiClient.postJson(path, body);
            } catch (ApiException e) {
                String serverReason = e.errorCode;
                // Server error codes outside KNOWN_REASONS are ignored, and the HTTP status
                // decides the reason.
                if (serverReason == null || !KNOWN_REASONS.contains(serverReason)) {
                    serverReason = null;
                }
                if (serverReason == null) {
                    int status = e.statusCode;
                    // Status mapping: 404 gives policy_disabled, 429 quota_exhausted, 500 to 599
                    // keep admission_unavailable, anything else invalid_request. Example: 503
                    // stays admission_unavailable while 400 becomes invalid_request.
                    if (status == 404) {
                        reason = "policy_disabled";
                    } else if (status == 429) {
                        reason = "quota_exhausted";
                    } else if (500 > status || status >= 600) {
                        reason = "invalid_request";
                    }
                } else {
                    reason = serverReason;
                }
                // These three reasons get code stale; every other reason keeps unavailable.
                if (reason.equals("authority_changed") || reason.equals("binding_mismatch") || reason.equals("registry_expired")) {
                    code = "stale";
                }
                Integer retryAfter = e.retryAfterSeconds;
                // Without a Retry-After value on the exception, it is read from
                // error.details.retry_after_seconds in the message text; an unparsable message, a
                // missing field or a value of 0 or less gives null.
                if (retryAfter == null) {
                    String message = e.getMessage();
                    Object parsed;
                    try {
                        JSONObject error = new JSONObject(message == null ? "" : message).optJSONObject("error");
                        if (error != null) {
                            JSONObject details = error.optJSONObject("details");
                            if (details != null) {
                                parsed = Integer.valueOf(details.optInt("retry_after_seconds", 0));
                            } else {
                                parsed = null;
                            }
                        } else {
                            parsed = null;
                        }
                    } catch (Throwable th) {
                        parsed = MessagingHelpers.toFailure(th);
                    }
                    Integer fromBody = (Integer) (parsed instanceof Result.Failure ? null : parsed);
                    retryAfter = fromBody != null && fromBody.intValue() > 0 ? fromBody : null;
                }
                throw new SoldaFenException2(retryAfter, code, reason);
            } catch (IOException e) {
                // The second I/O failure gives up as admission_unavailable; the first only bumps
                // attempt and loops, which re-checks cancelReason before retrying.
                if (attempt == 1) {
                    throw new SoldaFenException2(null, "unavailable", "admission_unavailable");
                }
                attempt++;
            }
        }
        // Reached only through the cancel break: the code is stale for network_changed and
        // cancelled otherwise, and the reason is the stored cancel reason.
        throw new SoldaFenException2(null, abortReasonFor(cancelReason), cancelReason);
    }
}
