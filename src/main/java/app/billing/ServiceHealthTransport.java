/*
 * Owns the worker pool and the timer that service-health samples run on, and keeps at most one
 * sample active. Starting a sample closes the previous one, cancelSample closes it without a
 * replacement, and close shuts both pools down, after which no sample can start. All three methods
 * synchronize on the transport, the monitor the samples also lock.
 */
package app.billing;

import java.io.Closeable;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ServiceHealthTransport implements Closeable {
    public volatile ServiceHealthSample activeSample;
    public boolean closed;
    public final ExecutorService executor;
    public final ScheduledThreadPoolExecutor scheduler;
    public final boolean egressEnabled;
    public final ProbeCallbacks connector;

    public ServiceHealthTransport(ProbeCallbacks probeCallbacks, boolean egressEnabled) {
        this.connector = probeCallbacks;
        this.egressEnabled = egressEnabled;
        this.executor = Executors.newFixedThreadPool(12);
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        // Cancelled timeout tasks leave the timer queue at once instead of staying until their
        // delay ends.
        scheduledThreadPoolExecutor.setRemoveOnCancelPolicy(true);
        this.scheduler = scheduledThreadPoolExecutor;
    }

    public final synchronized ServiceHealthSample startSample(Set<String> set, Integer num, Function0 throwingSupplier) {
        ServiceHealthSample serviceHealthSample;
        Intrinsics.checkNotNullParameter(set, "required");
        if (!this.closed) {
            ServiceHealthSample serviceHealthSample2 = this.activeSample;
            if (serviceHealthSample2 != null) {
                // The old sample is closed first; its close locks this same transport, which works
                // because Java monitors are reentrant.
                serviceHealthSample2.close();
            }
            this.activeSample = new ServiceHealthSample(this, set, num, throwingSupplier);
            serviceHealthSample = this.activeSample;
        } else {
            throw new IllegalStateException("Closed service-health transport cannot start another sample");
        }
        return serviceHealthSample;
    }

    public final synchronized void cancelSample() {
        ServiceHealthSample serviceHealthSample = this.activeSample;
        if (serviceHealthSample != null) {
            serviceHealthSample.close();
        }
        this.activeSample = null;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public synchronized void close() {
        this.closed = true;
        cancelSample();
        // shutdownNow interrupts running probes, and neither pool accepts new tasks afterwards.
        this.executor.shutdownNow();
        this.scheduler.shutdownNow();
    }
}
