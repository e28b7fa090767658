/*
 * Runs one of three jobs, chosen by id, against an untyped target. Id 0 runs the canary health
 * check. It makes one child probe per sample target and submits a CanaryProbe for each on the
 * transport's executor. It returns the first passing result as it completes; otherwise it returns
 * the last target's result or an UNCONFIRMED placeholder. Id 1 hands out the next alarm id from an
 * IdGenerator, and any other id delegates to NetworkFunctions.invokeDefault. The target's type
 * must match the id, or the cast fails with ClassCastException.
 */
package app.billing;

import androidx.work.impl.utils.IdGenerator;

import app.android.control.HealthOutcome;
import app.android.control.PhysicalNetworkFunction;
import app.network.NetworkFunctions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class ProbeTaskCallable implements Callable {
    public final int id;
    public final Object target;

    public ProbeTaskCallable(Object obj, int i) {
        this.id = i;
        this.target = obj;
    }

    @Override
    public final Object call() throws Exception {
        switch (this.id) {
            case 0:
                ServiceHealthSample serviceHealthSample = (ServiceHealthSample) this.target;
                // Only the number of targets matters here, since each target just gets its own
                // child probe.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(CanaryTargets.SAMPLE_VIDEO_IDS, 10));
                Iterator it = CanaryTargets.SAMPLE_VIDEO_IDS.iterator();
                while (it.hasNext()) {
                    it.next();
                    // One child probe per canary target, registered with and sharing the parent's state
                    ServiceProbe parent = serviceHealthSample.throttle;
                    ServiceProbe child;
                    synchronized (parent.connections) {
                        parent.throwIfCancelled();
                        child = new ServiceProbe(parent.network, parent.clock, parent.deadlineMillis);
                        parent.children.add(child);
                    }
                    arrayList.add(child);
                }
                CompletionService executorCompletionService = new ExecutorCompletionService(serviceHealthSample.transport.executor);
                // The count is one, and only the index 0 probe counts it down, which opens the
                // gate for the rest.
                CountDownLatch countDownLatch = new CountDownLatch(1);
                AtomicBoolean atomicBoolean = new AtomicBoolean();
                ProbeResult[] probeResultArr = new ProbeResult[arrayList.size()];
                ArrayList arrayList2 = new ArrayList();
                ProbeResult probeResult;
                Iterator it2;
                try {
                    ServiceHealthTransport probeConfig = serviceHealthSample.transport;
                    Iterator it3 = arrayList.iterator();
                    int i = 0;
                    while (it3.hasNext()) {
                        Object next = it3.next();
                        int i2 = i + 1;
                        // Guards against int overflow of the running index, which would wrap it
                        // negative.
                        if (i < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        arrayList2.add(executorCompletionService.submit(new CanaryProbe(i, countDownLatch, (ServiceProbe) next, atomicBoolean, serviceHealthSample, probeConfig)));
                        i = i2;
                    }
                    int size = arrayList2.size();
                    for (int i3 = 0; i3 < size; i3++) {
                        // Each wait uses the time left on the parent probe, so the whole loop is
                        // bounded by its deadline; a timeout yields null and still uses up one of
                        // the size tries.
                        Future poll = executorCompletionService.poll(serviceHealthSample.throttle.remainingMillis(), TimeUnit.MILLISECONDS);
                        if (poll != null) {
                            Pair outcome = null;
                            try {
                                // Any exception from the probe other than interruption is
                                // swallowed, which leaves outcome null and the slot empty.
                                outcome = (Pair) poll.get();
                            } catch (InterruptedException e) {
                                throw e;
                            } catch (Exception ignored) {
                            }
                            serviceHealthSample.checkNotSuperseded();
                            if (outcome != null) {
                                probeResultArr[((Number) outcome.getFirst()).intValue()] = (ProbeResult) outcome.getSecond();
                                // The first passing result is returned at once, and the finally
                                // block then stops the rest.
                                if (ServiceHealthSample.isPassing(serviceHealthSample, (ProbeResult) outcome.getSecond())) {
                                    probeResult = (ProbeResult) outcome.getSecond();
                                    return probeResult;
                                }
                            }
                        }
                    }
                    if (probeResultArr.length == 0) {
                        throw new NoSuchElementException("Array is empty.");
                    }
                    // Without a pass, the highest-index target's result is reported, not the best
                    // one; with 3 targets and only slot 0 filled, the placeholder below is
                    // returned.
                    probeResult = probeResultArr[probeResultArr.length - 1];
                    if (probeResult == null) {
                        probeResult = new ProbeResult(HealthOutcome.UNCONFIRMED, "network_unconfirmed", System.nanoTime());
                    }
                    return probeResult;
                } finally {
                    // Children are closed first, and then their futures are cancelled with
                    // interruption, so probes still running or waiting on the latch are stopped.
                    Iterator it4 = arrayList.iterator();
                    while (it4.hasNext()) {
                        ((ServiceProbe) it4.next()).close();
                    }
                    it2 = arrayList2.iterator();
                    while (it2.hasNext()) {
                        ((Future) it2.next()).cancel(true);
                    }
                }
            case 1:
                // A missing counter reads as 0.
                // Stores the next value and returns the old one, wrapping to 0 after
                // Integer.MAX_VALUE: a stored 41 returns 41 and stores 42.
                int intValue = ((IdGenerator) this.target).nextAlarmManagerId();
                return Integer.valueOf(intValue);
            default:
                // Any id besides 0 and 1 lands here, so unknown ids are not rejected.
                return NetworkFunctions.invokeDefault((PhysicalNetworkFunction) this.target, null, 5);
        }
    }
}
