/*
 * call() runs one of two jobs. Kind 0 retries a background health check for a ServiceHealthSample
 * and wraps the outcome in a ProbeResult. Every other kind takes a socket from a TaskDispatcher,
 * sends a 42-byte request to the host on port 443 and returns whether the reply validates, as a
 * Boolean.
 */
package app.billing;

import android.database.Cursor;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.access.BackgroundTask;
import app.access.TaskDispatcher;
import app.android.control.HealthOutcome;
import app.util.CommonUtils;
import app.welralio.ui.TelegramProbe;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Result;
import kotlin.NoWhenBranchMatchedException;
import kotlin.io.CloseableKt;
import kotlin.ResultKt;

/**
 * One Callable for several unrelated jobs chosen by kind: 0 a health probe, 1 a service start, 2 a
 * worker outcome, anything else a probe of host on port 443. arg and arg2 change meaning with
 * kind. Kind 2 (a library piece) stands in ProbeTaskLibraryParts, out of the build.
 */
public final class ProbeTask implements Callable {
    public final int kind;
    public final Object arg;
    public final Object arg2;

    public ProbeTask(int kind, Object arg, Object arg2) {
        this.kind = kind;
        this.arg = arg;
        this.arg2 = arg2;
    }

    /**
     * Sets kind 3, which reaches the default port 443 branch. The host goes into arg2 and the
     * dispatcher into arg, the reverse of the parameter order.
     */
    public ProbeTask(String host, TaskDispatcher dispatcher) {
        this.kind = 3;
        this.arg2 = host;
        this.arg = dispatcher;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws SocketTimeoutException {
        switch (this.kind) {
            case 0:
                ServiceHealthSample serviceHealthSample = (ServiceHealthSample)
                        this.arg;
                ServiceProbe serviceProbe = serviceHealthSample.throttle;
                // Each attempt runs this task, built from the sample and the String in arg2, and
                // its result is cast to HealthOutcome.
                BackgroundTask backgroundTask = new BackgroundTask(7, serviceHealthSample, (String) this.arg2);
                HealthOutcome healthOutcome = HealthOutcome.UNCONFIRMED;
                // At most two attempts; a failed attempt counts as unconfirmed
                for (int i = 0; i < 2; i++) {
                    serviceProbe.throwIfCancelled();
                    Object attempt;
                    try {
                        attempt = backgroundTask.invoke();
                    } catch (Throwable th) {
                        attempt = ResultKt.createFailure(th);
                    }
                    if (attempt instanceof Result.Failure) {
                        attempt = HealthOutcome.UNCONFIRMED;
                    }
                    healthOutcome = (HealthOutcome) attempt;
                    // Example: UNCONFIRMED then PASSED stops after the second try with PASSED,
                    // PASSED first stops at once, and two failures leave UNCONFIRMED.
                    if (healthOutcome == HealthOutcome.PASSED || i == 1) {
                        break;
                    }
                }
                return new ProbeResult(healthOutcome, "network_unconfirmed", System.nanoTime());
            default:
                List list = TelegramProbe.TELEGRAM_DATACENTER_IPS;
                String host = (String) this.arg2;
                Intrinsics.checkNotNullParameter(host, "host");
                try {
                    Socket socket = (Socket) ((TaskDispatcher) this.arg).invoke();
                    Boolean valueOf;
                    try {
                        Socket socket2 = socket;
                        // The connect is limited to 1500 ms. A timeout or refusal is caught by the
                        // outer handler and reported as FALSE instead of being thrown.
                        socket2.connect(new InetSocketAddress(host, 443), 1500);
                        InputStream inputStream = socket2.getInputStream();
                        DataInputStream dataInputStream = new DataInputStream(inputStream);
                        // One deadline, 1500 ms from now, is computed once and passed to every
                        // byte read below, so all reads share it and none gets a window of its
                        // own.
                        long nanoTime = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(1500L);
                        byte[] bArr = new byte[16];
                        // The 16 random bytes are kept so that isValidPacket can check the reply
                        // against them.
                        new SecureRandom().nextBytes(bArr);
                        // Little-endian layout: two single bytes, a zero long, a long holding the
                        // current Unix seconds shifted into the upper 32 bits, the int 20, a fixed
                        // int, then the 16 random bytes, for 2+8+8+4+4+16 = 42.
                        byte[] array = ByteBuffer.allocate(42).order(ByteOrder.LITTLE_ENDIAN).put((byte) -17).put((byte) 10).putLong(0L).putLong((System.currentTimeMillis() / 1000) << 32).putInt(20).putInt(-1099002127).put(bArr).array();
                        OutputStream outputStream = socket2.getOutputStream();
                        outputStream.write(array);
                        int readUnsignedByteWithDeadline = TelegramProbe.readUnsignedByteWithDeadline(socket2, nanoTime, dataInputStream);
                        // The first reply byte gives a length in 4-byte words and must lie in
                        // 16..126. Any other value throws, the outer catch takes over and the
                        // probe returns FALSE.
                        if (16 > readUnsignedByteWithDeadline || readUnsignedByteWithDeadline >= 127) {
                            throw new IllegalArgumentException("Failed requirement.".toString());
                        }
                        // Example: a first byte of 16 means 64 more bytes are read, all against
                        // the same deadline.
                        byte[] bArr2 = new byte[readUnsignedByteWithDeadline * 4];
                        for (int i3 = 0; i3 < (readUnsignedByteWithDeadline * 4); i3++) {
                            bArr2[i3] = (byte) TelegramProbe.readUnsignedByteWithDeadline(socket2, nanoTime, dataInputStream);
                        }
                        valueOf = Boolean.valueOf(TelegramProbe.isValidPacket(bArr2, bArr));
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(socket, th);
                        throw th;
                    }
                    // Reached only after a reply was checked; the failure path goes through
                    // CloseableKt.closeFinally instead.
                    socket.close();
                    return valueOf;
                } catch (Throwable unused) {
                    return Boolean.FALSE;
                }
        }
    }
}
