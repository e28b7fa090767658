/*
 * Runs one round of service-health probing for a ServiceHealthTransport. The constructor schedules
 * a 4000 ms timeout task, submits per-service probes (one per listed telegram address, one for
 * youtube) to the transport's executor, and submits egress attempts through a completion service.
 * collectResults waits on the service probes within the shared budget and folds them into one
 * ServiceHealthResult per service, while awaitEgress returns the latency of the first valid egress
 * attempt. Both call checkNotSuperseded, which fails once the sample is closed, replaced as the
 * transport's active sample, or the thread is interrupted. close, under the transport's lock,
 * cancels the timer, the throttle and every future.
 */
package app.billing;

import app.access.DispatchTask;
import app.android.control.HealthOutcome;
import app.android.control.ProviderSwitch;
import app.android.control.ServiceHealthResult;
import app.welralio.ui.TelegramProbe;
import java.io.Closeable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public final class ServiceHealthSample implements Closeable {
    public boolean closed;
    public final Object egressProbes;
    public final long startNanos;
    public final AtomicBoolean started;
    public final ScheduledFuture<?> timeoutTask;
    public final ServiceHealthTransport transport;
    public final ServiceProbe throttle;
    /**
     * This absolute cutoff falls 4000 ms after construction; results stamped later count as
     * missing in both collectResults and awaitEgress.
     */
    public final long deadlineNanos;
    public final ExecutorCompletionService completionService;
    public final List probes;

    public ServiceHealthSample(ServiceHealthTransport serviceHealthTransport, Set<String> set, Integer num, Function0 throwingSupplier) {
        Intrinsics.checkNotNullParameter(set, "required");
        this.transport = serviceHealthTransport;
        // Every wait below takes its timeout from this probe's remainingMillis.
        this.throttle = new ServiceProbe(serviceHealthTransport.connector, new ProviderSwitch(4), null);
        long nanoTime = System.nanoTime();
        this.startNanos = nanoTime;
        this.deadlineNanos = TimeUnit.MILLISECONDS.toNanos(4000L) + nanoTime;
        ExecutorService executor = serviceHealthTransport.executor;
        ExecutorCompletionService executorCompletionService = new ExecutorCompletionService(executor);
        this.completionService = executorCompletionService;
        AtomicBoolean atomicBoolean = new AtomicBoolean();
        this.started = atomicBoolean;
        // Runs once after 4000 ms unless close cancels it first.
        this.timeoutTask = serviceHealthTransport.scheduler.schedule(new DispatchTask(serviceHealthTransport, this, throwingSupplier, 7), 4000L, TimeUnit.MILLISECONDS);
        List m = CollectionsKt.createListBuilder();
        if (set.contains("telegram")) {
            // Each listed address gets its own probe under the key telegram, so that service is
            // judged on several results, while youtube gets a single probe.
            for (String str : TelegramProbe.TELEGRAM_DATACENTER_IPS) {
                Future submit = executor.submit(new ProbeTask(0, this, str));
                m.add(new Pair("telegram", submit));
            }
        }
        if (set.contains("youtube")) {
            Future submit2 = executor.submit(new ProbeTaskCallable(this, 0));
            m.add(new Pair("youtube", submit2));
        }
        this.probes = CollectionsKt.build(m);
        // The range is inclusive: with transport.egressEnabled there is one egress task (index 0).
        // Otherwise there is one per DnsLatencyProbe.dnsServers entry, each given its index, and
        // one more at index dnsServers.size(), which EgressAttempt makes the HTTPS attempt.
        IntProgression intRange = new IntRange(0, serviceHealthTransport.egressEnabled ? 0 : DnsLatencyProbe.dnsServers.size());
        ServiceHealthTransport serviceHealthTransport2 = this.transport;
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(intRange, 10));
        Iterator it = intRange.iterator();
        while (((IntProgressionIterator) it).hasNext()) {
            int index = ((IntProgressionIterator) it).nextInt();
            // Egress attempts go through the completion service so awaitEgress can take them in
            // the order they finish rather than the order they were submitted.
            arrayList.add(executorCompletionService.submit(new EgressAttempt(index, this, serviceHealthTransport2, num)));
        }
        this.egressProbes = arrayList;
    }

    /**
     * A result passes when it completed by the deadline and either passed outright or stayed
     * unconfirmed with the reason provider_unconfirmed.
     */
    public static final boolean isPassing(ServiceHealthSample serviceHealthSample, ProbeResult probeResult) {
        return probeResult.completedAt <= serviceHealthSample.deadlineNanos && (probeResult.outcome == HealthOutcome.PASSED || (probeResult.outcome == HealthOutcome.UNCONFIRMED && Intrinsics.areEqual(probeResult.reason, "provider_unconfirmed")));
    }

    public final ArrayList collectResults() {
        try {
            checkNotSuperseded();
            List stepList = this.probes;
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(stepList, 10));
            for (Object item : stepList) {
                Pair pair = (Pair) item;
                String str = (String) pair.getFirst();
                Future future = (Future) pair.getSecond();
                ProbeResult result;
                try {
                    // Each future gets whatever is left of the shared budget, clamped to at least
                    // 1 ms so a spent budget still gives one short wait.
                    long remainingMillis = this.throttle.remainingMillis();
                    if (remainingMillis < 1) {
                        remainingMillis = 1;
                    }
                    result = (ProbeResult) future.get(remainingMillis, TimeUnit.MILLISECONDS);
                    // A result that arrived after the deadline is treated like a missing one.
                    if (result.completedAt > this.deadlineNanos) {
                        result = null;
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before rethrowing, so callers can still see it.
                    Thread.currentThread().interrupt();
                    throw e;
                } catch (Exception ignored) {
                    result = null;
                }
                arrayList.add(new Pair(str, result));
            }
            checkNotSuperseded();
            // Groups results by service name; LinkedHashMap keeps first-seen order, so telegram
            // comes before youtube when both ran.
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            for (Object item : arrayList) {
                Pair pair = (Pair) item;
                String str2 = (String) pair.getFirst();
                Object obj = linkedHashMap.get(str2);
                if (obj == null) {
                    obj = new ArrayList();
                    linkedHashMap.put(str2, obj);
                }
                ((List) obj).add((ProbeResult) pair.getSecond());
            }
            ArrayList arrayList2 = new ArrayList(linkedHashMap.size());
            for (Object item : linkedHashMap.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                String key = (String) entry.getKey();
                List list = (List) entry.getValue();
                ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                for (Object element : list) {
                    ProbeResult probeResult = (ProbeResult) element;
                    HealthOutcome healthOutcome;
                    // A missing result counts as UNCONFIRMED.
                    if (probeResult == null || (healthOutcome = probeResult.outcome) == null) {
                        healthOutcome = HealthOutcome.UNCONFIRMED;
                    }
                    arrayList3.add(healthOutcome);
                }
                HealthOutcome healthOutcome2 = HealthOutcome.PASSED;
                int passedCount = 0;
                for (Object outcome : arrayList3) {
                    if (outcome == HealthOutcome.PASSED) {
                        passedCount++;
                    }
                }
                // Passes when every probe passed; telegram also passes on a majority without failures.
                if (passedCount != arrayList3.size()) {
                    HealthOutcome healthOutcome3 = HealthOutcome.FAILED;
                    if (arrayList3.contains(healthOutcome3)) {
                        healthOutcome2 = healthOutcome3;
                    } else if (!key.equals("telegram") || passedCount * 2 <= arrayList3.size()) {
                        healthOutcome2 = HealthOutcome.UNCONFIRMED;
                    }
                }
                String reason;
                if (healthOutcome2 == HealthOutcome.PASSED) {
                    reason = "sample_passed";
                } else {
                    // Only a one-result group can report its own reason. A group with several
                    // results, or whose only result is missing or has no reason, falls back to
                    // network_unconfirmed.
                    ProbeResult sampleResult = (ProbeResult) CollectionsKt.singleOrNull(list);
                    reason = sampleResult != null && sampleResult.reason != null ? sampleResult.reason : "network_unconfirmed";
                }
                // Elapsed time is reported in ms since construction, clamped to 0 through 4000.
                arrayList2.add(new ServiceHealthResult(key, healthOutcome2, reason, RangesKt.coerceIn((System.nanoTime() - this.startNanos) / 1000000, 0L, 4000L)));
            }
            return arrayList2;
        } catch (Throwable throwable) {
            // Rethrows the original exception unwrapped, including checked ones such as
            // SocketTimeoutException and InterruptedException.
            throw sneakyThrow(throwable);
        }
    }

    public final long awaitEgress() {
        try {
            if (((Collection) this.egressProbes).isEmpty()) {
                throw new IllegalStateException("Egress probes were not requested");
            }
            checkNotSuperseded();
            int size = ((List) this.egressProbes).size();
            for (int i = 0; i < size; i++) {
                // Waits for whichever attempt finishes next, up to the remaining budget; a null
                // means nothing finished in time.
                Future future = this.completionService.poll(this.throttle.remainingMillis(), TimeUnit.MILLISECONDS);
                if (future == null) {
                    throw new SocketTimeoutException("Gateway egress sample expired");
                }
                EgressResult result = null;
                try {
                    Object value = future.get();
                    // Late results are dropped and failed attempts leave result null, so the loop
                    // moves on to the next finished attempt.
                    if (((EgressResult) value).completedAt > this.deadlineNanos) {
                        value = null;
                    }
                    result = (EgressResult) value;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw e;
                } catch (Exception ignored) {
                }
                checkNotSuperseded();
                // The first valid attempt wins; the other attempts keep running until close
                // cancels them.
                if (result != null) {
                    return result.latencyMs;
                }
            }
            // Every submitted attempt finished without a valid result.
            throw new SocketTimeoutException("No valid gateway egress response within the sample");
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void close() {
        ServiceHealthTransport serviceHealthTransport = this.transport;
        // Locks the transport, the same monitor that startSample, cancelSample and
        // checkNotSuperseded use, so closing and the supersede check cannot interleave.
        synchronized (serviceHealthTransport) {
            this.closed = true;
            // Clears the slot only if it still holds this sample, so closing an old sample never
            // removes a newer one.
            if (serviceHealthTransport.activeSample == this) {
                serviceHealthTransport.activeSample = null;
            }
            // The timer is cancelled without interruption, while probe and egress futures are
            // cancelled with interruption so running tasks are asked to stop.
            this.timeoutTask.cancel(false);
            this.throttle.close();
            for (Object item : this.probes) {
                ((Future) ((Pair) item).getSecond()).cancel(true);
            }
            for (Object future : (Iterable) this.egressProbes) {
                ((Future) future).cancel(true);
            }
        }
    }

    public final void checkNotSuperseded() throws SocketTimeoutException {
        ServiceHealthTransport serviceHealthTransport = this.transport;
        synchronized (serviceHealthTransport) {
            // Fails with a timeout once this sample is closed, replaced by a newer one or its
            // thread interrupted; isInterrupted leaves the flag set.
            if (this.closed || serviceHealthTransport.activeSample != this || Thread.currentThread().isInterrupted()) {
                throw new SocketTimeoutException("Service sample cancelled or superseded");
            }
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
