/*
 * Runs one path-quality measurement against a leased endpoint, using an HTTPS control client and,
 * unless the lease allows only transfers, a datagram channel carrying HMAC-tagged probe packets.
 * run drives the phases in a fixed order: the ready handshake and seed check, hello packets that
 * obtain a session cookie, paced baseline probes, then for "media" leases a download and an upload
 * with probe traffic sent alongside, and finally a signed summary fetch. processReceived drains
 * receiveQueue on the driving thread into three PacketTracker windows, and buildOutcome turns
 * those windows into a ProbeResult. check enforces cancellation and both deadlines inside every
 * wait loop, and meter charges every packet against the lease byte cap.
 */
package app.soldafen;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import app.access.DeadlineCallback;
import app.access.TaskDispatcher;
import app.access.TaskRunnable;
import app.android.control.ActionAdapter;
import app.api.DispatchTask;
import app.format.CursorColumnFormatter;
import kotlin.collections.CollectionsKt;
import app.log.MessagingHelpers;
import app.net.RateLimiter;
import util.AndroidUpdateUtils;
import app.update.MultiTaskHandler;
import app.util.CommonUtils;
import kotlin.text.Charsets;

public final class QualityRun {
    public final SoldaFenBinding lease;
    public final SoldaFenEndpoint endpoint;
    public final String qualityPolicyHash;
    public final boolean noTransfer;
    public final RateLimiter rateLimiter;
    public final UUID clientId;
    public final MultiTaskHandler clock;
    public final SSLContext sslContext;
    public final Function1 onPhase;
    /**
     * Once set, the next check call throws with cancelReason and the category "cancelled"; run
     * also tests it right after creating each channel.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public volatile String cancelReason = "cancelled";
    public final SecureRandom random = new SecureRandom();
    /**
     * Running total for meter: each sent packet and each accepted reply adds 256 bytes, and
     * passing applicationBytesCap aborts the run.
     */
    public final AtomicLong bytesSent = new AtomicLong(0L);
    public final long startTime;
    public final SoldaFenLimits profile;
    /**
     * Microseconds on clock. It is the smaller of the lease and profile deadlineMs, converted to
     * microseconds and added to startTime; for example 15000 and 10000 ms give startTime +
     * 10,000,000.
     */
    public final long softDeadline;
    /**
     * lease.issuedAt is scaled by 1000 and added to startTime, so it acts as an offset in
     * milliseconds; check stops at whichever deadline comes first.
     */
    public final long hardDeadline;
    public final String host;
    /**
     * Maps each probe sequence to the time offset and payload it was sent with, so processReceived
     * can reject echoes that do not match.
     */
    public final HashMap<Integer, TimedPayload> sentProbes = new HashMap<>();
    public final PacketTracker sampleWindow = new PacketTracker(0, 300);
    public final PacketTracker downloadWindow = new PacketTracker(300, 30);
    public final PacketTracker uploadWindow = new PacketTracker(330, 20);
    /**
     * Scheduling lag in microseconds of each baseline probe (actual send minus due time),
     * converted to milliseconds in buildOutcome.
     */
    public final ArrayList<Long> samples = new ArrayList<>(300);
    /**
     * Capacity 350 equals the 300 + 30 + 20 probe slots given to the three trackers and their
     * paced senders.
     */
    public final ArrayBlockingQueue<TimedHandle> receiveQueue = new ArrayBlockingQueue<>(350);
    /**
     * Monitor that sendHellos waits on until reply is set, the per-attempt limit passes, or the
     * run is cancelled.
     */
    public final Object lock = new Object();
    public volatile QualityDatagramChannel datagramChannel;
    public volatile SoldaFenClient probeChannel;
    /**
     * Cookie taken from a valid hello reply. sendProbe and the STOP packet require it, and
     * processReceived requires every reply to carry it.
     */
    public byte[] sessionKey;
    /**
     * Set by replies with flag bit 0, by a 429 or 503 upload response, or by the summary's
     * admission flags; a complete run then classifies as insufficient/endpoint_limited.
     */
    public volatile boolean congested;
    /**
     * Set when a reply fails validation; buildOutcome then classifies the run as
     * insufficient/invalid_response.
     */
    public boolean invalidReply;
    public volatile boolean localOverflow;
    public volatile ProbePacket reply;
    public volatile Throwable failure;

    public QualityRun(SoldaFenBinding lease, SoldaFenEndpoint endpoint, String qualityPolicyHash,
                      RateLimiter rateLimiter, UUID clientId, Function1 onPhase) throws NoSuchAlgorithmException {
        MultiTaskHandler clock = TransportDefaults.HANDLER;
        SSLContext sslContext = SSLContext.getDefault();
        this.lease = lease;
        this.endpoint = endpoint;
        this.qualityPolicyHash = qualityPolicyHash;
        this.rateLimiter = rateLimiter;
        this.clientId = clientId;
        this.clock = clock;
        this.sslContext = sslContext;
        this.onPhase = onPhase;
        startTime = clock.nowMicros();
        SoldaFenLimits limits;
        // Only a "media" server signature selects the extended limits profile; any other value
        // uses the defaults.
        if (lease.serverSignature.equals("media")) {
            limits = SoldaFenLimits.EXTENDED_LIMITS;
        } else {
            limits = SoldaFenLimits.DEFAULT_LIMITS;
        }

        profile = limits;
        softDeadline = Math.min(lease.limits.deadlineMs, limits.deadlineMs) * 1000L + startTime;
        hardDeadline = lease.issuedAt * 1000L + startTime;

        // Prefer the first address without a colon (IPv4), else fall back to the first one.
        String ipv4Address = null;
        for (String address : endpoint.publicAddresses) {
            if (address.indexOf(':') < 0) {
                ipv4Address = address;
                break;
            }
        }

        // With no IPv4-looking address the first address in iteration order is used; an empty
        // collection makes next() throw NoSuchElementException.
        host = ipv4Address == null ? endpoint.publicAddresses.iterator().next() : ipv4Address;
        boolean transferOnly;
        // A "media" lease with zero baseline and zero measurement packets runs only the HTTP
        // transfers and opens no datagram channel.
        if (lease.serverSignature.equals("media") && lease.limits.baselinePackets == 0 && lease.limits.measurementPacketsCap == 0) {
            transferOnly = true;
        } else {
            transferOnly = false;
        }

        noTransfer = transferOnly;
    }

    public final ProbeResult run() throws IOException {
        try {
            String clientName = "QualityRun ".concat(lease.label);
            // The client gets adapters that name check and meter, plus the default SSLContext
            // captured in the constructor.
            SoldaFenClient client = new SoldaFenClient(new TaskDispatcher(this, 3), endpoint.tlsName, clientName,
                    new DispatchTask(0, this, QualityRun.class, "check", "check()V", 0, 3),
                    new ActionAdapter(1, this, QualityRun.class, "meter", "meter(J)V", 0, 4), sslContext);
            // Kept in a volatile field so close, called from another thread, can shut the client
            // while run is blocked.
            this.probeChannel = client;
            if (cancelled.get()) {
                throw new SoldaFenException(cancelReason, "cancelled");
            }

            onPhase.invoke("setup");
            // The hello exchange must succeed within 2 seconds of startTime.
            long helloDeadline = this.startTime + 2_000_000L;
            String runPath = "/quality/v1/runs/" + this.lease.runId;
            Pair<?, ?> ready = client.requestJson("POST", CommonUtils.concat(runPath, "/ready"),
                    new JSONObject().put("binding_digest", this.lease.bindingDigest).put("quality_policy_hash", this.qualityPolicyHash));
            CacheState response = (CacheState) ready.getFirst();
            JSONObject body = (JSONObject) ready.getSecond();
            // Only 200 continues; every other status maps to a fixed reason, and any status not
            // listed becomes endpoint_unavailable.
            switch (response.capacity) {
                case 200:
                    break;
                case 403:
                    throw new SoldaFenException("egress_unconfirmed", "unavailable");
                case 409:
                    throw new SoldaFenException("binding_mismatch", "invalid");
                case 410:
                    throw new SoldaFenException("endpoint_restarted", "unavailable");
                case 429:
                case 503:
                    throw new SoldaFenException("endpoint_limited", "unavailable");
                default:
                    throw new SoldaFenException("endpoint_unavailable", "unavailable");
            }

            // The boot id is compared with lease.token. If it matches but run id or method
            // version differ, the reply is invalid; if it differs, the endpoint is taken as
            // restarted.
            if (!body.optString("run_id").equals(this.lease.runId.toString())
                    || !body.optString("endpoint_boot_id").equals(this.lease.token)
                    || !body.optString("method_version").equals("echo_v1-pilot1")) {
                // A boot id that matches lease.token rules out a restart, so the mismatch must be
                // in run id or method version.
                if (body.optString("endpoint_boot_id").equals(this.lease.token)) {
                    throw new SoldaFenException("invalid_response", "invalid");
                }
                throw new SoldaFenException("endpoint_restarted", "invalid");
            }

            String seedText = body.optString("seed");
            byte[] seed;
            // 43 unpadded URL-safe Base64 characters carry 258 bits, enough for exactly 32 bytes.
            // A decode error or any other length leaves seed null, which becomes invalid_response.
            if (seedText.length() == 43) {
                try {
                    seed = Base64.getUrlDecoder().decode(seedText);
                } catch (Throwable e) {
                    seed = null;
                }

                if (seed == null || seed.length != 32) {
                    seed = null;
                }
            } else {
                seed = null;
            }

            if (seed == null) {
                throw new SoldaFenException("invalid_response", "invalid");
            }

            // Without a datagram channel both transfers get a null channel, so no probes are sent
            // alongside them; buildOutcome then reports partial/udp_not_permitted.
            if (this.noTransfer) {
                this.onPhase.invoke("download");
                TransferMeasurement download = this.runDownload(client, null, runPath, seed);
                this.onPhase.invoke("upload");
                return this.finalizeRun(client, runPath, download, this.runUpload(client, null, runPath, seed));
            }

            // Stored before the cancellation check so close can reach the channel even if
            // cancellation arrives during setup.
            QualityDatagramChannel channel = new QualityDatagramChannel(this.rateLimiter, this.clientId, this.host, this.endpoint.udpPort);
            this.datagramChannel = channel;
            if (this.cancelled.get()) {
                throw new SoldaFenException(cancelReason, "cancelled");
            }

            // Daemon, so it cannot keep the JVM alive; the finally block interrupts it after
            // closing the channel.
            Thread receiver = new Thread(new TaskRunnable(8, this, channel), "8tunnel-path-quality-rx");
            receiver.setDaemon(true);
            receiver.start();
            try {
                this.sendHellos(channel, helloDeadline);
                this.onPhase.invoke("baseline");
                this.sampleBaseline(channel);
                // Leases other than "media" finalize right after the baseline with no transfer
                // measurements.
                if (this.lease.serverSignature.equals("media")) {
                    this.onPhase.invoke("download");
                    TransferMeasurement download = this.runDownload(client, channel, runPath, seed);
                    this.onPhase.invoke("upload");
                    TransferMeasurement upload = this.runUpload(client, channel, runPath, seed);
                    // Waits for the later of the two loaded-window deadlines so their echoes can
                    // still be counted; a window with no deadline counts as 0.
                    Long downloadTime = this.downloadWindow.deadline();
                    long downloadDeadline = downloadTime != null ? downloadTime : 0L;
                    Long uploadTime = uploadWindow.deadline();
                    this.awaitSamples(Math.max(downloadDeadline, uploadTime != null ? uploadTime : 0L));
                    long downloadStop = this.clock.nowMicros();
                    // Freezing referenceTimeMs makes processReceived drop replies received after
                    // this moment, and sendProbe refuses further sends into the window.
                    if (this.downloadWindow.referenceTimeMs == null) {
                        this.downloadWindow.referenceTimeMs = downloadStop;
                    }
                    long uploadStop = this.clock.nowMicros();
                    if (this.uploadWindow.referenceTimeMs == null) {
                        this.uploadWindow.referenceTimeMs = uploadStop;
                    }
                    return this.finalizeRun(client, runPath, download, upload);
                }
                return this.finalizeRun(client, runPath, null, null);
            } finally {
                // Runs on success and on every exception, so the channel is closed before the
                // receiver thread is interrupted.
                channel.close();
                receiver.interrupt();
            }
        } catch (Throwable thrown) {
            // Rethrows checked and unchecked exceptions as they are, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Metrics come from sampleWindow only. A send time below 0 marks a probe slot never sent, and
     * an rtt below 0 marks a probe with no accepted reply. The status and reason passed in are
     * reshaped into the final outcome.
     */
    public final ProbeResult buildOutcome(String status, String reason, TransferMeasurement downloadResult, TransferMeasurement uploadResult) {
        String outcome = status;
        String outcomeReason = reason;
        PacketTracker tracker = this.sampleWindow;
        long[] sendTimes = tracker.arrivalTimes;
        long[] rtts = tracker.rttMicros;

        ArrayList<Integer> sent = new ArrayList<>();
        for (int index = 0; index < tracker.windowSize; index++) {
            if (sendTimes[index] >= 0L) {
                sent.add(index);
            }
        }
        int sentCount = sent.size();

        // Probes whose predecessor was also answered give a delay variation sample.
        ArrayList<Integer> consecutive = new ArrayList<>();
        for (Integer index : sent) {
            int position = index;
            // Both the probe and its predecessor must have an rtt. The jitter sample is their
            // difference in milliseconds, so rtts of 40,000 and 52,000 µs give 12.0.
            if (position > 0 && rtts[position] >= 0L) {
                position--;
                if (rtts[position] >= 0L && sendTimes[position] >= 0L) {
                    consecutive.add(index);
                }
            }
        }

        ArrayList<Double> jitters = new ArrayList<>(consecutive.size());
        for (Integer index : consecutive) {
            jitters.add(Math.abs(rtts[index] - rtts[index - 1]) / 1000.0);
        }

        int run = 0;
        int longestLossRun = 0;
        // Counts the longest stretch of sent probes with no rtt: answered, lost, lost, answered
        // gives 2.
        for (Integer index : sent) {
            if (rtts[index] >= 0L) {
                run = 0;
            } else {
                run++;
            }
            longestLossRun = Math.max(longestLossRun, run);
        }

        ArrayList<Double> rttSamples = tracker.rttSamplesMs();
        int answered = rttSamples.size();
        // lost counts every sent probe without an rtt sample, including replies rejected for an
        // rtt over 2 seconds.
        int lost = sentCount - answered;
        // Percentiles need at least 60 answered probes; with fewer they stay null.
        boolean enoughSamples = answered >= 60;
        int duplicates = tracker.duplicateCount;
        int reordered = tracker.postDeadlineCount;
        int late = tracker.outOfOrderCount;
        int jitterCount = jitters.size();

        Double medianRtt;
        if (enoughSamples && !rttSamples.isEmpty()) {
            List<Double> sorted = new ArrayList<>(rttSamples);
            Collections.sort(sorted);
            // Nearest-rank selection: with 61 samples the index is ceil(30.5) - 1 = 30. At 95%
            // with 300 samples it is ceil(285) - 1 = 284.
            medianRtt = sorted.get((int) Math.ceil(0.5 * sorted.size()) - 1);
        } else {
            medianRtt = null;
        }

        Double p95Rtt;
        if (enoughSamples && !rttSamples.isEmpty()) {
            List<Double> sorted = new ArrayList<>(rttSamples);
            Collections.sort(sorted);
            p95Rtt = sorted.get((int) Math.ceil(sorted.size() * 0.95) - 1);
        } else {
            p95Rtt = null;
        }

        Double p95Jitter;
        if (jitters.size() >= 60 && !jitters.isEmpty()) {
            List<Double> sorted = new ArrayList<>(jitters);
            Collections.sort(sorted);
            p95Jitter = sorted.get((int) Math.ceil(sorted.size() * 0.95) - 1);
        } else {
            p95Jitter = null;
        }

        // Null when nothing was sent, so a run aborted before any probe reports no loss rate.
        Double lossRate = sentCount > 0 ? Double.valueOf((double) lost / sentCount) : null;

        Double highRttRate;
        if (sentCount > 0) {
            int highRttCount = 0;
            for (Double sample : rttSamples) {
                // The share of replies over 300 ms is divided by sentCount, not by answered, so
                // lost probes dilute it.
                if (sample > 300.0) {
                    highRttCount++;
                }
            }
            highRttRate = (double) highRttCount / sentCount;
        } else {
            highRttRate = null;
        }

        LocalMetrics metrics = new LocalMetrics(sentCount, answered, lost, longestLossRun, duplicates, reordered, late,
                jitterCount, medianRtt, p95Rtt, p95Jitter, lossRate, highRttRate);

        boolean schedulerDelayed = "local_scheduler_delayed".equals(reason);
        // True only when every expected baseline probe went out; only then are the download and
        // upload deltas computed.
        boolean fullSample = sentCount == Math.min(this.lease.limits.baselinePackets, 300);

        Classification classification;
        // The checks run in order: bad window or reply, scheduler delay, endpoint limiting, then
        // an incomplete sample. Loss over 3% or 4 losses in a row counts as unstable, as do p95
        // rtt over 400 ms and p95 jitter over 80 ms. Steady needs p95 rtt ≤ 200, jitter ≤ 40, loss
        // ≤ 1%, loss run ≤ 2 and high-rtt share ≤ 1%. For example, loss 0.02, run 3, rtt 250 and
        // jitter 30 gives mixed.
        if ("complete".equals(status) && !this.noTransfer) {
            int expected = Math.min(this.lease.limits.baselinePackets, 300);
            boolean limited = this.congested;
            // finished is set by processReceived when a reply's sequence or timing does not fit
            // its window.
            if (!this.sampleWindow.finished && !this.invalidReply) {
                if (schedulerDelayed) {
                    classification = new Classification("insufficient", "local_scheduler_delayed");
                } else if (limited) {
                    classification = new Classification("insufficient", "endpoint_limited");
                } else if (sentCount == expected && lossRate != null) {
                    if (!(lossRate > 0.03) && longestLossRun < 4) {
                        if (p95Rtt != null && p95Rtt > 400.0) {
                            classification = new Classification("observed_unstable", "high_rtt");
                        } else if (p95Jitter != null && p95Jitter > 80.0) {
                            classification = new Classification("observed_unstable", "delay_variation");
                        } else {
                            double highRtt = highRttRate != null ? highRttRate : 0.0;
                            if (p95Rtt != null && p95Jitter != null && p95Rtt <= 200.0 && p95Jitter <= 40.0
                                    && lossRate <= 0.01 && longestLossRun <= 2 && highRtt <= 0.01) {
                                classification = new Classification("observed_steady", "sample_complete");
                            } else {
                                classification = new Classification("mixed", "sample_complete");
                            }
                        }
                    } else {
                        classification = new Classification("observed_unstable", "response_loss");
                    }
                } else {
                    classification = new Classification("insufficient", "deadline_exhausted");
                }
            } else {
                classification = new Classification("insufficient", "invalid_response");
            }
        } else {
            // Any status other than complete keeps the caller's reason inside an insufficient
            // band.
            classification = new Classification("insufficient", reason);
        }

        // Complete with transfers only is always downgraded to partial, because no probes were
        // measured.
        if ("complete".equals(status) && this.noTransfer) {
            outcomeReason = "udp_not_permitted";
            outcome = "partial";
        } else if ("complete".equals(status)) {
            // Insufficient downgrades the outcome to invalid only for invalid_response; every
            // other reason becomes partial.
            if (classification.band.equals("insufficient")) {
                if ("invalid_response".equals(classification.reason)) {
                    outcome = "invalid";
                } else {
                    outcome = "partial";
                }
                outcomeReason = classification.reason;
            } else if (this.lease.serverSignature.equals("media")) {
                if (downloadResult == null) {
                    outcomeReason = "endpoint_unavailable";
                    outcome = "partial";
                } else if (uploadResult == null) {
                    outcomeReason = "endpoint_summary_missing";
                    outcome = "partial";
                } else {
                    // targetReached may give null. Any false gives transfer_unstable, two trues
                    // give load_target_reached, and true with null gives sample_complete.
                    List<Boolean> targets = Arrays.asList(downloadResult.targetReached(), uploadResult.targetReached());
                    if (targets.contains(Boolean.FALSE)) {
                        outcomeReason = "transfer_unstable";
                    } else {
                        boolean allReached = true;
                        for (Boolean reached : targets) {
                            if (!Boolean.TRUE.equals(reached)) {
                                allReached = false;
                                break;
                            }
                        }
                        outcomeReason = allReached ? "load_target_reached" : "sample_complete";
                    }
                }
            } else {
                outcomeReason = classification.reason;
            }
        }

        List<Long> lags = this.samples;
        List<Double> lagsMs = new ArrayList<>(lags.size());
        for (Long lag : lags) {
            lagsMs.add(lag / 1000.0);
        }

        // Metrics are dropped when nothing was sent, and the classification is reported only when
        // the outcome is still complete.
        LocalMetrics reportedMetrics = metrics.sentCount > 0 ? metrics : null;
        Classification reportedClassification = "complete".equals(outcome) ? classification : null;
        Double downloadDelta = fullSample ? AndroidUpdateUtils.computeDeltaFromMedian(metrics, this.downloadWindow) : null;
        Double uploadDelta = fullSample ? AndroidUpdateUtils.computeDeltaFromMedian(metrics, this.uploadWindow) : null;
        // Elapsed time is measured from startTime at the moment of building, in whole
        // milliseconds.
        long elapsedMs = (this.clock.nowMicros() - this.startTime) / 1000;
        long bytes = this.bytesSent.get();
        boolean limited = this.congested;
        if (!lagsMs.isEmpty()) {
            List<Double> sortedLags = new ArrayList<>(lagsMs);
            Collections.sort(sortedLags);
            Double lagP95 = sortedLags.get((int) Math.ceil(0.95 * sortedLags.size()) - 1);
        }
        return new ProbeResult(outcome, outcomeReason, reportedMetrics, reportedClassification, downloadResult, uploadResult,
                downloadDelta, uploadDelta, elapsedMs, bytes, limited);
    }

    /**
     * Sends up to three HELLO packets using sequences 0xFFFF0000 + attempt, which lie outside the
     * probe ranges, and the all-zero cookie. Each attempt waits up to 600 ms, capped by the
     * deadline. A valid reply stores its cookie as sessionKey and returns; otherwise the method
     * throws.
     */
    public final void sendHellos(QualityDatagramChannel channel, long deadline) {
        try {
            ArrayList<ProbePacket> hellos = new ArrayList<>(3);
            for (int attempt = 0; attempt < 3; attempt++) {
                this.check();
                ProbePacket hello = this.buildPacket(PacketType.HELLO, 0xFFFF_0000L + attempt, PacketCodec.ZERO_COOKIE,
                        this.clock.nowMicros() - this.startTime);
                hellos.add(hello);
                this.sendPacket(channel, hello);
                long waitLimit = Math.min(deadline, this.clock.nowMicros() + 600_000L);
                synchronized (this.lock) {
                    while (this.reply == null && this.clock.nowMicros() < waitLimit && !this.cancelled.get()) {
                        // The timeout is at least 1 ms because Object.wait(0) would block until
                        // notified with no time limit.
                        this.lock.wait(Math.max(1L, (waitLimit - this.clock.nowMicros()) / 1000));
                    }
                }

                ProbePacket received = this.reply;
                if (received != null) {
                    ProbePacket matching = null;
                    // The reply is matched against every hello sent so far, so a late answer to an
                    // earlier attempt is still accepted.
                    for (ProbePacket candidate : hellos) {
                        if (candidate.sequence == received.sequence) {
                            matching = candidate;
                            break;
                        }
                    }

                    // The echo must repeat the matching hello's timestamp and payload and carry a
                    // non-zero cookie, since that cookie becomes the session key.
                    if (matching == null || matching.timestampUs != received.timestampUs
                            || !Arrays.equals(matching.payload, received.payload)
                            || Arrays.equals(received.cookie, PacketCodec.ZERO_COOKIE)) {
                        throw new SoldaFenException("invalid_response", "invalid");
                    }

                    this.sessionKey = received.cookie;
                    return;
                }

                // With the default 2-second hello deadline and 600 ms waits, about three attempts
                // fit before this break.
                if (this.clock.nowMicros() >= deadline) {
                    break;
                }
            }

            // Cancellation and deadline reasons take precedence; otherwise a recorded failure
            // means the endpoint failed, and silence means egress was not confirmed.
            this.check();
            String reason;
            if (this.failure != null) {
                reason = "endpoint_unavailable";
            } else {
                reason = "egress_unconfirmed";
            }

            throw new SoldaFenException(reason, "unavailable");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Probe i is due at start + i × 20 ms, or 50 per second. A token bucket refilling at 60 per
     * second and holding at most 4 limits catch-up bursts after a stall. Lag is the real send time
     * minus the due time: over 100 ms aborts at once, over 20 ms counts as late, and more than 5%
     * late aborts; with 300 probes the 16th late one aborts.
     */
    public final void sampleBaseline(QualityDatagramChannel channel) throws IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException {
        int count = Math.min(lease.limits.baselinePackets, 300);
        MultiTaskHandler clock = this.clock;
        long start = clock.nowMicros();
        long last = start;
        int lateCount = 0;
        // Token bucket: refills at 60 probes per second, holds at most 4.
        double tokens = 4.0;
        for (int index = 0; index < count; index++) {
            long due = index * 20_000L + start;
            waitUntil(due);
            processReceived();
            long now = clock.nowMicros();
            // Refill since the last send; 20 ms adds 1.2 tokens, capped at 4.
            double budget = Math.min(4.0, (now - last) / 1000000.0 * 60.0 + tokens);
            last = now;
            // Tops up in 2 ms steps, each adding 0.12 tokens, until one whole probe can be paid
            // for.
            while (budget < 1.0) {
                waitUntil(2000 + last);
                long later = clock.nowMicros();
                budget = Math.min(4.0, (later - last) / 1000000.0 * 60.0 + budget);
                last = later;
            }
            long leadDelay = last - due;
            samples.add(leadDelay);
            if (leadDelay > 100000L) {
                throw new SoldaFenException("local_scheduler_delayed", "invalid");
            }
            if (leadDelay > 20000L) {
                lateCount++;
            }
            if (lateCount > count * 0.05) {
                throw new SoldaFenException("local_scheduler_delayed", "invalid");
            }
            // Pays for this probe; the fractional remainder carries over to the next slot.
            tokens = budget - 1.0;
            sendProbe(channel, sampleWindow, index);
        }
        Long deadline = sampleWindow.deadline();
        // After the last send, waits for late echoes until the window deadline, or only drains
        // once if the tracker has none.
        awaitSamples(deadline != null ? deadline : clock.nowMicros());
        long stop = clock.nowMicros();
        if (sampleWindow.referenceTimeMs == null) {
            sampleWindow.referenceTimeMs = stop;
        }
    }

    /**
     * Polls every 5 ms and stops early once all three trackers report every reply received. check
     * can end the wait with deadline_exhausted. The final drain runs even when the deadline had
     * already passed on entry.
     */
    public final void awaitSamples(long deadline) throws InterruptedException {
        while (clock.nowMicros() < deadline) {
            check();
            processReceived();
            if (sampleWindow.allReceived() && downloadWindow.allReceived() && uploadWindow.allReceived()) {
                break;
            }
            Thread.sleep(5L);
        }
        processReceived();
    }

    public final TransferMeasurement runDownload(
            final SoldaFenClient client,
            final QualityDatagramChannel datagramChannel,
            final String basePath,
            byte[] seed) throws IOException, InterruptedException, JSONException {
        try {
            String stopReason = "time_cap";
            // The smaller of the lease and profile caps bounds both the request and the read.
            long cap = Math.min(this.lease.limits.downloadBytesCap, this.profile.downloadBytesCap);
            final DeadlineCallback writer = new DeadlineCallback(seed);
            final ArrayList<Pair<Long, Integer>> chunks = new ArrayList<>(512);
            final Ref.ObjectRef<Long> firstByteAt = new Ref.ObjectRef<>();
            final Ref.ObjectRef<Long> lastChunkAt = new Ref.ObjectRef<>();
            final Ref.LongRef bytesAtFirstByte = new Ref.LongRef();
            final AtomicBoolean running = new AtomicBoolean(true);
            final MultiTaskHandler timer = this.clock;
            long startMicros = timer.nowMicros();

            Thread loadThread;
            if (datagramChannel != null) {
                // Sends 30 probes into downloadWindow while the download streams, so the rtt under
                // load can be compared with the baseline.
                loadThread = new Thread(new PacedSendTask(this, running, 30, datagramChannel, downloadWindow, 300), "8tunnel-path-quality-loaded");
                loadThread.setDaemon(true);
                loadThread.start();
            } else {
                loadThread = null;
            }

            try {
                JSONObject request = new JSONObject().put("phase", "download").put("requested_bytes", cap);
                // ChunkUploadStep fills chunks and the first-byte refs as data arrives;
                // writer.deadlineMillis is then used as the byte count read.
                CacheState response = client.download(basePath + "/download", request, cap,
                        new ChunkUploadStep(this, firstByteAt, lastChunkAt, chunks, writer, datagramChannel, startMicros, bytesAtFirstByte));
                int status = response.capacity;
                if (status != 200) {
                    if (Arrays.asList(429, 503).contains(status)) {
                        throw new SoldaFenException("endpoint_limited", "partial");
                    }

                    throw new SoldaFenException("endpoint_unavailable", "partial");
                }

                if (writer.deadlineMillis >= cap) {
                    stopReason = "byte_cap";
                }
            } catch (DeadlineExceededException deadlineExceeded) {
                client.close();
            } finally {
                // Stops the loaded sender and waits at most 1 second for it, on success and on
                // failure alike.
                running.set(false);
                if (loadThread != null) {
                    loadThread.join(1000L);
                }
            }

            // Only reached after a 200 or a timeout; writer.pending must be true, otherwise the
            // download is treated as invalid.
            if (!writer.pending) {
                throw new SoldaFenException("invalid_response", "invalid");
            }

            long endMicros = timer.nowMicros();
            Long bytesRead = writer.deadlineMillis;
            long elapsed = endMicros - startMicros;
            List<Long> bytesPerSecond = Collections.emptyList();
            if (endMicros > startMicros) {
                // Sum received bytes into one-second buckets.
                int seconds = (int) (elapsed / 1_000_000L);
                long[] buckets = new long[seconds];
                for (Pair<Long, Integer> chunk : chunks) {
                    long receivedAt = chunk.getFirst().longValue();
                    int size = chunk.getSecond().intValue();
                    int bucket = (int) ((receivedAt - startMicros) / 1_000_000L);
                    if (bucket >= 0 && bucket < seconds) {
                        buckets[bucket] += size;
                    }
                }

                if (seconds != 0) {
                    if (seconds != 1) {
                        ArrayList<Long> perSecond = new ArrayList<>(seconds);
                        for (int second = 0; second < seconds; second++) {
                            perSecond.add(buckets[second]);
                        }
                        bytesPerSecond = perSecond;
                    } else {
                        bytesPerSecond = CollectionsKt.listOf(buckets[0]);
                    }
                }
            }

            // Both first-byte values are null when no chunk arrived; otherwise the time is
            // measured from the request start.
            Long firstBytes = firstByteAt.element == null ? null : Long.valueOf(bytesAtFirstByte.element);
            Long firstAt = firstByteAt.element;
            Long timeToFirstByte = firstAt != null ? Long.valueOf(firstAt - startMicros) : null;
            return new TransferMeasurement("download", 8_000_000L, bytesRead, elapsed, bytesPerSecond, firstBytes, stopReason, timeToFirstByte);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Streams an upload of up to cap bytes while 20 paced probes go into uploadWindow, then reads
     * the server's report of what it received. An IOException, or any non-200 status, yields null
     * instead of a measurement.
     */
    public final TransferMeasurement runUpload(
            final SoldaFenClient client,
            final QualityDatagramChannel datagramChannel,
            final String basePath,
            byte[] seed) throws InterruptedException {
        try {
            long cap = Math.min(this.lease.limits.uploadBytesCap, this.profile.uploadBytesCap);
            AtomicBoolean running = new AtomicBoolean(true);
            Thread loadThread;
            if (datagramChannel != null) {
                loadThread = new Thread(new PacedSendTask(this, running, 20, datagramChannel, uploadWindow, 330), "8tunnel-path-quality-loaded");
                loadThread.setDaemon(true);
                loadThread.start();
            } else {
                loadThread = null;
            }

            Pair<?, ?> response;
            int status;
            JSONObject body;
            try {
                try {
                    response = client.upload(basePath + "/upload", cap, new PacedDownloadWriter(this, cap, seed, datagramChannel));
                } catch (SoldaFenException e) {
                    throw e;
                } catch (IOException e) {
                    response = null;
                }

                if (response == null) {
                    // This return still runs the finally block, which stops the loaded sender
                    // first.
                    return null;
                }

                status = ((CacheState) response.getFirst()).capacity;
                body = (JSONObject) response.getSecond();
            } finally {
                running.set(false);
                if (loadThread != null) {
                    loadThread.join(1000L);
                }
            }

            if (status == 200) {
                // A 200 without valid true is rejected as invalid_response.
                if (!body.optBoolean("valid", false)) {
                    throw new SoldaFenException("invalid_response", "invalid");
                }

                JSONArray windows = body.optJSONArray("full_window_bytes");
                long receivedBytes = body.optLong("received_bytes", -1L);
                // Negative or missing counts become null; the duration must also be above zero.
                Long received = receivedBytes >= 0L ? Long.valueOf(receivedBytes) : null;
                long receiveDuration = body.optLong("receive_duration_us", -1L);
                Long duration = receiveDuration > 0L ? Long.valueOf(receiveDuration) : null;
                int windowCount = windows != null ? windows.length() : 0;
                ArrayList<Long> windowBytes = new ArrayList<>();
                for (int index = 0; index < windowCount; index++) {
                    windowBytes.add(windows.optLong(index));
                }

                long longestGap = body.optLong("longest_gap_us", -1L);
                Long gap = longestGap >= 0L ? Long.valueOf(longestGap) : null;
                String termination = body.optString("termination");
                // A blank termination string is reported as no stop reason.
                String stopReason = termination.trim().isEmpty() ? null : termination;
                return new TransferMeasurement("upload", 2_000_000L, received, duration, windowBytes, gap, stopReason, null);
            }

            // Only 429 and 503 mark the endpoint as limited; either way the upload yields no
            // measurement.
            if (Arrays.asList(429, 503).contains(status)) {
                this.congested = true;
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Drains receiveQueue without blocking. Overflow and failure are raised only once the queue is
     * empty, so replies already queued are counted first. Each reply is checked against sentProbes
     * and sessionKey, assigned to a window by sequence, and stored as an rtt or a counter.
     */
    public final void processReceived() {
        while (true) {
            TimedHandle handle = receiveQueue.poll();
            if (handle == null) {
                if (localOverflow) {
                    throw new SoldaFenException("local_resource_limited", "partial");
                }

                if (failure != null) {
                    throw new SoldaFenException("endpoint_unavailable", "partial");
                }

                return;
            }

            ProbePacket packet = handle.session;
            int sequence = (int) packet.sequence;
            TimedPayload payload = sentProbes.get(sequence);
            if (payload == null
                    || payload.timestampMs != packet.timestampUs
                    || !Arrays.equals(payload.data, packet.payload)
                    || !Arrays.equals(packet.cookie, sessionKey)) {
                // A bad reply is not counted against any window but marks the whole run invalid.
                invalidReply = true;
                continue;
            }

            if ((packet.flags & 1) != 0) {
                congested = true;
            }

            // Accepted replies are charged like sent packets, so both directions count toward
            // applicationBytesCap.
            meter(256L);
            PacketTracker tracker;
            if (sampleWindow.inWindow(sequence)) {
                tracker = sampleWindow;
            } else if (downloadWindow.inWindow(sequence)) {
                tracker = downloadWindow;
            } else {
                // Any sequence outside the baseline and download windows is assigned here, then
                // rejected below if it is outside uploadWindow too.
                tracker = uploadWindow;
            }

            long receivedAt = handle.startedAtMs;
            Long stoppedAt = tracker.referenceTimeMs;
            // Replies received after the window's stop time are dropped without further effect.
            if (stoppedAt != null && receivedAt > stoppedAt) {
                continue;
            }

            if (!tracker.inWindow(sequence)) {
                tracker.finished = true;
                continue;
            }

            int index = sequence - tracker.baseSeq;
            long sentAt = tracker.arrivalTimes[index];
            // A reply is accepted only for a slot that was sent and not received before it was
            // sent; anything else marks the window finished.
            if (sentAt >= 0L && receivedAt >= sentAt) {
                boolean[] received = tracker.received;
                if (received[index]) {
                    tracker.duplicateCount++;
                    continue;
                }

                // Marked received before the rtt test, so a reply taking over 2 s still counts for
                // allReceived but gets no rtt.
                received[index] = true;
                long rtt = receivedAt - sentAt;
                if (rtt > 2_000_000L) {
                    tracker.outOfOrderCount++;
                    continue;
                }

                int highest = tracker.highestSeq;
                // A reply whose sequence is below the highest seen so far is counted, for example
                // sequence 10 arriving after 12.
                if (sequence < highest) {
                    tracker.postDeadlineCount++;
                }

                tracker.highestSeq = Math.max(highest, sequence);
                tracker.rttMicros[index] = rtt;
                continue;
            }

            tracker.finished = true;
        }
    }

    public final void check() {
        if (cancelled.get()) {
            throw new SoldaFenException(cancelReason, "cancelled");
        }

        // Cancellation is checked first, so a cancelled run never reports deadline_exhausted.
        long now = clock.nowMicros();
        if (now >= softDeadline || now >= hardDeadline) {
            throw new SoldaFenException("deadline_exhausted", "partial");
        }
    }

    /**
     * Callable from another thread while run is blocked. Each close failure goes to
     * MessagingHelpers.toFailure instead of being thrown, so both closes are attempted.
     */
    public final void close() {
        QualityDatagramChannel channel = this.datagramChannel;
        if (channel != null) {
            try {
                channel.close();
            } catch (Throwable e) {
                MessagingHelpers.toFailure(e);
            }
        }

        SoldaFenClient client = this.probeChannel;
        if (client != null) {
            try {
                client.close();
            } catch (Throwable e) {
                MessagingHelpers.toFailure(e);
            }
        }

        this.receiveQueue.clear();
    }

    /**
     * Fetches the summary, checks its HMAC and identity fields, sends a best-effort STOP packet,
     * and delegates to buildOutcome. A non-200 status gives partial/endpoint_summary_missing, and
     * any failed check gives invalid/invalid_response.
     */
    public final ProbeResult finalizeRun(
            SoldaFenClient client,
            String basePath,
            TransferMeasurement download,
            TransferMeasurement upload
    ) throws IOException, InvalidKeyException, NoSuchAlgorithmException, JSONException {
        onPhase.invoke("finalizing");
        String path = basePath + "/summary";
        String mac = null;
        Pair<?, ?> pair = client.requestJson("GET", path, null);
        CacheState response = (CacheState) pair.getFirst();
        JSONObject summary = (JSONObject) pair.getSecond();
        if (response.capacity != 200) {
            return buildOutcome("partial", "endpoint_summary_missing", download, upload);
        }

        byte[] key = lease.nonce;
        Object macValue = summary.opt("summary_mac");
        // A missing or non-string MAC leaves valid false, so the summary is rejected.
        if (macValue instanceof String) {
            mac = (String) macValue;
        }
        boolean valid = false;
        if (mac != null) {
            // The MAC covers the canonical form of every field except the MAC itself.
            JSONObject unsigned = new JSONObject();
            Iterator<String> keys = summary.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                if (!"summary_mac".equals(name)) {
                    unsigned.put(name, summary.get(name));
                }
            }
            // HMAC-SHA256 keyed with lease.nonce over SUMMARY_DOMAIN, then the ASCII canonical
            // JSON. The encoded result is compared with MessageDigest.isEqual, whose running time
            // does not depend on where the bytes differ.
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(key, "HmacSHA256"));
            hmac.update(CanonicalJson.SUMMARY_DOMAIN);
            StringBuilder builder = new StringBuilder();
            CanonicalJson.appendCanonical(builder, unsigned, 0);
            String canonical = builder.toString();
            byte[] canonicalBytes = canonical.getBytes(Charsets.US_ASCII);
            String expected = CursorColumnFormatter.encode(hmac.doFinal(canonicalBytes));
            Charset charset = Charsets.UTF_8;
            byte[] expectedBytes = expected.getBytes(charset);
            byte[] macBytes = mac.getBytes(charset);
            valid = MessageDigest.isEqual(expectedBytes, macBytes);
        }

        if (valid && summary.optString("run_id").equals(lease.runId.toString())
                && summary.optString("endpoint_boot_id").equals(lease.token)
                && summary.optString("binding_digest").equals(lease.bindingDigest)) {
            // The summary's admission or scheduler flags are folded into congested, which
            // buildOutcome reads next.
            if (summary.optBoolean("admission_limited") || summary.optBoolean("scheduler_overloaded")) {
                congested = true;
            }
            QualityDatagramChannel channel = datagramChannel;
            if (channel != null) {
                try {
                    byte[] cookie = sessionKey;
                    if (cookie == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    // 4294967295 is 0xFFFFFFFF, outside every probe and hello sequence. A failed
                    // STOP is only recorded and does not change the result.
                    sendPacket(channel, buildPacket(PacketType.STOP, 4294967295L, cookie, clock.nowMicros() - startTime));
                } catch (Throwable e) {
                    MessagingHelpers.toFailure(e);
                }
            }
            return this.buildOutcome("complete", "sample_complete", download, upload);
        }
        return buildOutcome("invalid", "invalid_response", download, upload);
    }

    /**
     * Records the probe in sentProbes before sending. The sequence must fall in the tracker's
     * window, its slot must be unsent, and the window must not be stopped; otherwise
     * IllegalArgumentException is thrown after the probe was recorded but not sent.
     */
    public final void sendProbe(
            QualityDatagramChannel channel,
            PacketTracker tracker,
            int sequence
    ) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        long now = clock.nowMicros();
        long start = this.startTime;
        long offset = now - start;
        byte[] cookie = this.sessionKey;
        if (cookie == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        ProbePacket packet = buildPacket(PacketType.PROBE, sequence, cookie, offset);
        sentProbes.put(sequence, new TimedPayload(offset, packet.payload));
        // start + offset equals now, so the stored send time and the packet timestamp agree.
        long sentAt = start + offset;
        if (tracker.inWindow(sequence)) {
            int index = sequence - tracker.baseSeq;
            long[] sendTimes = tracker.arrivalTimes;
            if (sendTimes[index] < 0L && tracker.referenceTimeMs == null) {
                sendTimes[index] = sentAt;
                tracker.lastSentMs = Math.max(tracker.lastSentMs, sentAt);
                sendPacket(channel, packet);
                return;
            }
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    /**
     * Sleeps in slices of 1 to 20 ms and calls check before each one, so cancellation or a
     * deadline ends the wait within about 20 ms.
     */
    public final void waitUntil(long timestamp) {
        try {
            for (;;) {
                check();
                long remaining = timestamp - clock.nowMicros();
                if (remaining <= 0L) {
                    return;
                }
                long sleepMs = Math.min(remaining / 1000, 20L);
                if (sleepMs < 1L) {
                    sleepMs = 1L;
                }
                Thread.sleep(sleepMs);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final ProbePacket buildPacket(
            PacketType packetType,
            long sequence,
            byte[] cookie,
            long timestamp
    ) {
        // 160 fresh random bytes per packet, so each echo can be matched to exactly one send; the
        // echo fields start at zero.
        byte[] padding = new byte[160];
        random.nextBytes(padding);
        return new ProbePacket(packetType, lease.runId, sequence, timestamp, 0L, 0, cookie, padding);
    }

    /**
     * Charges 256 bytes before any failure can occur, then builds a fixed 256-byte datagram whose
     * last 32 bytes, offsets 224–255, are overwritten by the MAC.
     */
    public final void sendPacket(
            QualityDatagramChannel channel,
            ProbePacket packet
    ) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        meter(256L);
        PacketCodec codec = PacketCodec.INSTANCE;
        byte[] runKey = lease.nonce;
        if (runKey.length != 32) {
            throw new IllegalArgumentException("run key must be 32 bytes");
        }
        PacketCodec.validate(packet);
        ByteBuffer buffer = ByteBuffer.allocate(256);
        buffer.put(PacketCodec.MAGIC);
        buffer.put((byte) 1);
        buffer.put((byte) packet.type.code);
        buffer.putShort((short) 0);
        UUID sessionId = packet.sessionId;
        buffer.putLong(sessionId.getMostSignificantBits());
        buffer.putLong(sessionId.getLeastSignificantBits());
        // Truncated to 32 bits; the STOP sequence 0xFFFFFFFF keeps its bit pattern as -1.
        buffer.putInt((int) packet.sequence);
        buffer.putShort((short) 256);
        buffer.putShort((short) 0);
        buffer.putLong(packet.timestampUs);
        buffer.putInt((int) packet.echoTimestampUs);
        buffer.putInt(packet.flags);
        buffer.put(packet.cookie);
        buffer.put(packet.payload);
        byte[] datagram = buffer.array();
        // The last 32 bytes carry the MAC over the packet.
        System.arraycopy(PacketCodec.computeMac(codec, runKey, packet.type, datagram), 0, datagram, 224, 32);
        if (channel.closed) {
            throw new IllegalStateException("quality datagram channel closed");
        }
        // Each datagram is framed by a 2-byte length; holding the stream's lock keeps frames from
        // the loaded sender threads and this thread from interleaving.
        synchronized (channel.output) {
            channel.output.writeShort(datagram.length);
            channel.output.write(datagram);
            channel.output.flush();
        }
    }

    public final void meter(long bytes) {
        // The bytes stay counted even when this throws, so every later call fails too.
        if (bytesSent.addAndGet(bytes) > lease.limits.applicationBytesCap) {
            throw new SoldaFenException("local_resource_limited", "partial");
        }
    }

    /**
     * Erasure makes the cast unchecked, so any Throwable, checked ones included, leaves without
     * wrapping; callers write throw sneakyThrow(e) so the compiler sees the exit.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
