/*
 * Runs one canary health probe; ProbeTaskCallable submits one per sample target, and all of them
 * share a latch and a qualified flag. Index 0 starts at once and opens the latch when it ends,
 * while later probes wait up to 150 ms for it before going ahead. A probe that sees the flag
 * already set quits with CancellationException, and a passing result sets the flag so the others
 * stop. Each probe returns its index paired with a timestamped ProbeResult.
 */
package app.billing;

import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.access.AuthSessionFunction;
import app.api.DispatchTask;
import app.android.control.HealthOutcome;
import kotlin.Pair;
import kotlin.ResultKt;

public final class CanaryProbe implements Callable {
    public final ServiceHealthTransport config;
    public final ServiceProbe connection;
    public final ServiceHealthSample session;
    /**
     * Shared across sibling probes and set once any of them passes.
     */
    public final AtomicBoolean qualified;
    public final CountDownLatch latch;
    public final int index;

    public CanaryProbe(int index, CountDownLatch latch, ServiceProbe connection, AtomicBoolean qualified, ServiceHealthSample session, ServiceHealthTransport config) {
        this.index = index;
        this.latch = latch;
        this.connection = connection;
        this.qualified = qualified;
        this.session = session;
        this.config = config;
    }

    @Override
    public final Object call() throws InterruptedException, SocketTimeoutException, NoSuchAlgorithmException {
        int i = this.index;
        CountDownLatch countDownLatch = this.latch;
        try {
            if (i > 0) {
                // The timeout result is ignored, so after 150 ms this probe runs even if index 0
                // has not finished.
                countDownLatch.await(150L, TimeUnit.MILLISECONDS);
            }
            ServiceProbe conn = this.connection;
            conn.throwIfCancelled();
            AtomicBoolean q = this.qualified;
            if (q.get()) {
                throw new CancellationException("Canary already qualified");
            }
            ServiceHealthTransport cfg = this.config;

            TlsTunnelContext tunnelCtx = new TlsTunnelContext(
                    new AuthSessionFunction(2, conn, ServiceProbe.class, "open", "open(Ljava/lang/String;I)Lapp/welralio/android/vpn/ServiceProbeWire;", 0, 2),
                    new DispatchTask(0, conn, ServiceProbe.class, "check", "check()V", 0, 8));

            Object outcome;
            try {
                // The index also selects the target, so it must be below SAMPLE_VIDEO_IDS.size()
                // or get throws.
                String videoId = (String) CanaryTargets.SAMPLE_VIDEO_IDS.get(i);
                outcome = CanaryTargets.probeSample(videoId, new EgressProbeAction(cfg, conn, tunnelCtx));
            } catch (Throwable e) {
                outcome = ResultKt.createFailure(e);
            }

            if (t2.f_2.a(outcome) != null) {
                outcome = new Pair(HealthOutcome.UNCONFIRMED, "network_unconfirmed");
            }
            Pair pair = (Pair) outcome;
            ProbeResult probeResult2 = new ProbeResult(
                    (HealthOutcome) pair.getFirst(),
                    (String) pair.getSecond(),
                    System.nanoTime());
            if (ServiceHealthSample.isPassing(this.session, probeResult2)) {
                q.set(true);
            }
            // The index lets the caller put the result in its own slot, since completions arrive
            // in any order.
            return new Pair(i, probeResult2);
        } finally {
            this.connection.close();
            // Counted down even on failure or interruption, so waiting siblings are released early
            // rather than after their full 150 ms.
            if (i == 0) {
                countDownLatch.countDown();
            }
        }
    }
}
