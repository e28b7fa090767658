/*
 * Connectivity checks against a fixed list of Telegram datacenter addresses, plus helpers that
 * read a reply under a deadline and validate it. probeAll runs one tunnel probe and one ProbeTask
 * per address in parallel under a shared 4 second limit, then asks the supplied diagnostic action
 * whether to accept the results. It returns true only when that action agrees and every probe
 * completed with true. readUnsignedByteWithDeadline and isValidPacket support reading and checking
 * a response byte by byte.
 */
package app.welralio.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.android.control.PhysicalNetworkFunction;
import app.access.TaskDispatcher;
import app.billing.ProbeTask;
import app.billing.ProbeTaskCallable;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

public abstract class TelegramProbe {
    public static final List<String> TELEGRAM_DATACENTER_IPS = ArraysKt.asList(new String[]{"149.154.175.50", "149.154.167.51", "149.154.175.100", "149.154.167.91", "149.154.171.5"});

    public static boolean probeAll(PhysicalNetworkFunction tunnelShieldVpnService, TaskDispatcher runChecks, DeferredAction verifyConnectionDiagnostics) {
        List ips = TELEGRAM_DATACENTER_IPS;
        // The pool is sized to run every probe at once: one thread per address plus one for the
        // tunnel task.
        ExecutorService executorService = Executors.newFixedThreadPool(ips.size() + 1);
        boolean z = false;
        try {
            List tunnelTasks = CollectionsKt.listOf(new ProbeTaskCallable(tunnelShieldVpnService, 2));
            ArrayList datacenterTasks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ips, 10));
            for (String ip : (List<String>) ips) {
                datacenterTasks.add(new ProbeTask(ip, runChecks));
            }
            // invokeAll waits at most 4 seconds for the whole batch and cancels any task still
            // running at that point.
            List invokeAll = executorService.invokeAll(CollectionsKt.plus(tunnelTasks, datacenterTasks), 4, TimeUnit.SECONDS);
            // The diagnostic action runs after the probes finish or time out; if it returns false,
            // the result is false whatever the probes said.
            Boolean bool = (Boolean) verifyConnectionDiagnostics.invoke();
            if (bool.booleanValue()) {
                Intrinsics.checkNotNull(invokeAll);
                // Succeeds only when every probe finished in time and reported success
                z = true;
                for (Future future : (List<Future>) invokeAll) {
                    // A cancelled future means its probe did not finish within the 4 second limit.
                    if (future.isCancelled()) {
                        z = false;
                        break;
                    }
                    Object result;
                    try {
                        result = (Boolean) future.get();
                    } catch (Throwable e) {
                        result = ResultKt.createFailure(e);
                    }
                    Boolean bool3 = Boolean.FALSE;
                    // An exception thrown by a probe counts as a failure, just as a false result
                    // does.
                    if (result instanceof Result.Failure) {
                        result = bool3;
                    }
                    if (!((Boolean) result).booleanValue()) {
                        z = false;
                        break;
                    }
                }
            }
            return z;
        } catch (Exception unused) {
            // Any exception, including an interrupted invokeAll or a null from the diagnostic
            // action, gives false.
            return false;
        } finally {
            // shutdownNow runs on every exit path and interrupts any probe still running.
            executorService.shutdownNow();
        }
    }

    public static final int readUnsignedByteWithDeadline(Socket socket, long deadlineNanos, DataInputStream in) throws IOException {
        // The time left until the deadline is capped at 1500 ms per read. Example: 4000 ms left
        // gives a 1500 ms timeout, and 300 ms left gives 300.
        long millis = TimeUnit.NANOSECONDS.toMillis(deadlineNanos - System.nanoTime());
        int timeout = (int) (millis > 1500 ? 1500 : millis);
        // Once under 1 ms remains, this throws IllegalArgumentException instead of reading.
        if (timeout <= 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        socket.setSoTimeout(timeout);
        // A read that does not finish within the timeout throws SocketTimeoutException from the
        // socket's stream.
        return in.readUnsignedByte();
    }

    public static boolean isValidPacket(byte[] packet, byte[] expectedNonce) {
        // Needs at least 64 bytes and a 16-byte expected nonce. It reads four little-endian header
        // fields, then takes the next 16 bytes as the nonce.
        if (packet.length >= 64 && expectedNonce.length == 16) {
            ByteBuffer order = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
            // Checked in order: the first 8 bytes are zero, the next long is odd, a length field
            // equals the packet length minus 20, then a fixed constant. The && chain stops at the
            // first failure, so later fields are not read.
            if (order.getLong() == 0 && (order.getLong() & 1) == 1 && order.getInt() == packet.length - 20 && order.getInt() == 85337187) {
                byte[] nonce = new byte[16];
                order.get(nonce);
                return Arrays.equals(nonce, expectedNonce);
            }
        }
        return false;
    }
}
