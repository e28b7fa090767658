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

/**
 * One Callable for several unrelated jobs chosen by kind: 0 a health probe, 1 a service start, 2 a
 * worker outcome, anything else a probe of host on port 443. arg and arg2 change meaning with
 * kind.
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
     * Builds the port-443 probe; kind 3 lands in the default branch.
     */
    public ProbeTask(String host, TaskDispatcher dispatcher) {
        this.kind = 3;
        this.arg2 = host;
        this.arg = dispatcher;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws SocketTimeoutException {
        boolean z;
        switch (this.kind) {
            case 0:
                ServiceHealthSample serviceHealthSample = (ServiceHealthSample)
                        this.arg;
                ServiceProbe serviceProbe = serviceHealthSample.throttle;
                BackgroundTask backgroundTask = new BackgroundTask(7, serviceHealthSample, (String) this.arg2);
                HealthOutcome healthOutcome = HealthOutcome.UNCONFIRMED;
                // At most two attempts; a failed attempt counts as unconfirmed
                for (int i = 0; i < 2; i++) {
                    // Checked before each attempt, so a cancellation stops the loop before another
                    // request goes out.
                    serviceProbe.throwIfCancelled();
                    Object attempt;
                    try {
                        attempt = backgroundTask.invoke();
                    } catch (Throwable th) {
                        attempt = J0.u.g(th);
                    }
                    // An attempt of type t2.e_2 is read as UNCONFIRMED; every other attempt must
                    // already be a HealthOutcome for the cast below.
                    if (attempt instanceof Result.Failure) {
                        attempt = HealthOutcome.UNCONFIRMED;
                    }
                    healthOutcome = (HealthOutcome) attempt;
                    // Example: UNCONFIRMED then PASSED ends as PASSED; two UNCONFIRMED attempts
                    // end as UNCONFIRMED.
                    if (healthOutcome == HealthOutcome.PASSED || i == 1) {
                        break;
                    }
                }
                // The reason string is the same whatever the outcome.
                return new ProbeResult(healthOutcome, "network_unconfirmed", System.nanoTime());
            case 2:
                n0.x_2 worker = (n0.x_2) this.arg;
                boolean isSuccess = worker instanceof n0.v_2;
                n0.D_2 cmd = (n0.D_2) this.arg2;
                String id = cmd.c;
                v0.p_2 dao = cmd.i;
                // Set when the work has to be rescheduled
                z = false;
                if (isSuccess) {
                    m0.q_2 result = ((n0.v_2) worker).a;
                    // State is read before cmd.h.t().f(id) runs, so every branch below uses the
                    // value from before that call.
                    int state = dao.g(id);
                    cmd.h.t().f(id);
                    // State 0 does nothing; only state 2 looks at the worker's result; other
                    // non-terminal states are rescheduled with -512.
                    if (state != 0) {
                        if (state == 2) {
                            boolean z2 = result instanceof m0.p_2;
                            String name = cmd.l;
                            v0.o_2 request = cmd.a;
                            if (z2) {
                                m0.r_2.e().f(n0.E_2.a, "Worker result SUCCESS for " + name);
                                // When request.d() holds, both SUCCESS and FAILURE go through
                                // cmd.c() instead of writing a final state.
                                if (request.d()) {
                                    cmd.c();
                                } else {
                                    // Marks the work as state 3 and stores its output before any
                                    // dependent is checked.
                                    dao.n(3, id);
                                    m0.f_2 outputData = ((m0.p_2) result).a;
                                    Intrinsics.checkNotNullExpressionValue(outputData, "success.outputData");
                                    dao.m(id, outputData);
                                    cmd.f.getClass();
                                    // One timestamp is shared by every dependent enqueued below.
                                    long currentTimeMillis = System.currentTimeMillis();
                                    int status = 5;

                                    v0.c dependencyDao = cmd.j;
                                    ArrayList<String> dependents = dependencyDao.h(id);

                                    for (String str : dependents) {
                                        // Only dependents in state 5 are checked; the query is
                                        // true when none of their prerequisites is outside state
                                        // 2.
                                        if (dao.g(str) == status) {
                                            b0.s_2 runnablePrepareQuery = b0.s_2.d(1, "SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)");
                                            runnablePrepareQuery.m(1, str);
                                            WorkDatabase supportEnqueueJobarrayResult = (WorkDatabase_Impl) dependencyDao.f;
                                            supportEnqueueJobarrayResult.b();

                                            Cursor runnableResult = supportEnqueueJobarrayResult.m(runnablePrepareQuery);
                                            boolean z3 = false;
                                            // The cursor is closed and the query released even if
                                            // reading throws; an empty cursor leaves z3 false and
                                            // the dependent unchanged.
                                            try {
                                                if (runnableResult.moveToFirst()) {
                                                    if (runnableResult.getInt(0) != 0) {
                                                        z3 = true;
                                                    }
                                                }
                                            } finally {
                                                runnableResult.close();
                                                runnablePrepareQuery.g();
                                            }

                                            if (z3) {
                                                m0.r_2.e().f(n0.E_2.a, "Setting status to enqueued for ".concat(str));
                                                // Moves the dependent to state 1 and stamps it with
                                                // the shared time.
                                                dao.n(1, str);
                                                dao.l(currentTimeMillis, str);
                                            }
                                        }

                                    }
                                }
                            } else if (!(result instanceof m0.o_2)) {
                                m0.r_2.e().f(n0.E_2.a, "Worker result FAILURE for " + name);
                                if (request.d()) {
                                    cmd.c();
                                } else {
                                    cmd.d(result);
                                }
                            } else {
                                // RETRY reschedules with -256; any result that is neither SUCCESS
                                // nor RETRY takes the FAILURE path above.
                                m0.r_2.e().f(n0.E_2.a, "Worker result RETRY for " + name);
                                cmd.b(-256);
                                z = true;
                            }
                        } else if (!CommonUtils.isTerminalState(state)) {
                            cmd.b(-512);
                            z = true;
                        }
                    }
                } else if (worker instanceof n0.u) {
                    cmd.d(((n0.u) worker).a);
                } else {
                    // Any other worker type is unexpected and throws C1.b_2.
                    if (!(worker instanceof n0.w_2)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    int runAttemptCount = ((n0.w_2) worker).a;
                    int state2 = dao.g(id);
                    // Non-terminal states other than 0 go back to state 1 with the attempt count
                    // restored; state 0 and terminal states are left alone.
                    if (state2 != 0 && !CommonUtils.isTerminalState(state2)) {
                        m0.r_2.e().a(
                                n0.E_2.a,
                                "Status for "
                                        + id
                                        + " is "
                                        + CommonUtils.workStateName(state2)
                                        + "; not doing any work and rescheduling for later execution");
                        dao.n(1, id);
                        dao.o(runAttemptCount, id);
                        dao.j(-1L, id);
                        z = true;
                    } else {
                        m0.r_2.e()
                                .a(
                                        n0.E_2.a,
                                        "Status for "
                                                + id
                                                + " is "
                                                + CommonUtils.workStateName(state2)
                                                + " ; not doing any work");
                    }
                }
                return Boolean.valueOf(z);
            default:
                List list = TelegramProbe.TELEGRAM_DATACENTER_IPS;
                String host = (String) this.arg2;
                Intrinsics.checkNotNullParameter(host, "host");
                // Any failure, including a refused connect, a timeout or a malformed reply, ends
                // as FALSE through the outer catch.
                try {
                    Socket socket = (Socket) ((TaskDispatcher) this.arg).invoke();
                    Boolean valueOf;
                    try {
                        Socket socket2 = socket;
                        // 1500 ms connect timeout; the reads get their own 1500 ms deadline set
                        // just after.
                        socket2.connect(new InetSocketAddress(host, 443), 1500);
                        InputStream inputStream = socket2.getInputStream();
                        DataInputStream dataInputStream = new DataInputStream(inputStream);
                        // One deadline covers every byte read below, not each read separately.
                        long nanoTime = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(1500L);
                        byte[] bArr = new byte[16];
                        // 16 fresh random bytes per probe; isValidPacket later receives them
                        // alongside the reply.
                        new SecureRandom().nextBytes(bArr);
                        // 42 bytes little-endian: 1+1 fixed bytes, 8 zero bytes, 8 bytes with Unix
                        // seconds in the high 32 bits, two 4-byte ints, then the 16 random bytes.
                        byte[] array = ByteBuffer.allocate(42).order(ByteOrder.LITTLE_ENDIAN).put((byte) -17).put((byte) 10).putLong(0L).putLong((System.currentTimeMillis() / 1000) << 32).putInt(20).putInt(-1099002127).put(bArr).array();
                        OutputStream outputStream = socket2.getOutputStream();
                        outputStream.write(array);
                        int readUnsignedByteWithDeadline = TelegramProbe.readUnsignedByteWithDeadline(socket2, nanoTime, dataInputStream);
                        // The first reply byte gives the length in 4-byte words and must be 16 to
                        // 126.
                        if (16 > readUnsignedByteWithDeadline || readUnsignedByteWithDeadline >= 127) {
                            throw new IllegalArgumentException("Failed requirement.".toString());
                        }
                        // Example: 16 gives 64 bytes, 126 gives 504 bytes.
                        byte[] bArr2 = new byte[readUnsignedByteWithDeadline * 4];
                        for (int i3 = 0; i3 < (readUnsignedByteWithDeadline * 4); i3++) {
                            bArr2[i3] = (byte) TelegramProbe.readUnsignedByteWithDeadline(socket2, nanoTime, dataInputStream);
                        }
                        valueOf = Boolean.valueOf(TelegramProbe.isValidPacket(bArr2, bArr));
                    } catch (Throwable th) {
                        // Runs before the rethrow; the outer catch then turns the failure into
                        // FALSE.
                        m0.B_2.h(socket, th);
                        throw th;
                    }
                    // Reached only after a reply was checked; the failure path goes through
                    // m0.B_2.h instead.
                    socket.close();
                    return valueOf;
                } catch (Throwable unused) {
                    return Boolean.FALSE;
                }
        }
    }
}
