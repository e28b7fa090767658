/*
 * Packs many unrelated no-argument actions into one Function0, where kind selects the branch and
 * payload is the object that branch casts and uses. Branches read a stored session, return values
 * held by the payload, run or build connection helpers, release a CPU wake lock, drive WorkManager
 * enqueueing and rescheduling, create iterators and sockets, and toggle the UI language. Each
 * branch casts payload without checking, so its type must match kind. Failures leave invoke
 * unwrapped through sneakyThrow, except in the wake-lock branch, which captures them.
 */
package app.access;

import app.android.control.ActionAdapter;
import app.android.control.AuthSession;
import app.android.control.DeviceIdentity;
import app.android.control.EntitlementSupport;
import app.billing.PersistentConnectionLock;
import app.billing.TunnelRecoveryState;
import app.devicelink.ConnectionMonitor;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.ui.LocalizedStrings;
import app.log.MessagingHelpers;
import app.soldafen.QualityRun;
import app.soldafen.TunnelChannel;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.Network;
import android.os.Build;
import android.util.Log;

import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemjob.SystemJobScheduler;
import androidx.work.impl.model.WorkSpecDao;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;
import kotlin.jvm.internal.ArrayIteratorKt;
import androidx.work.impl.utils.EnqueueRunnable;
import androidx.work.impl.Schedulers;

public final class TaskDispatcher implements Function0 {
    /**
     * Values 0 through 13 pick a branch; any other value runs the language toggle.
     */
    public final int kind;
    public final Object payload;

    public TaskDispatcher(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    // Same checks as SessionHolder.hasValidSession but without taking
                    // EntitlementSupport.syncLock; on success the stored JSON is parsed a second
                    // time and that new session is returned, otherwise null.
                    SessionHolder holder = (SessionHolder) this.payload;
                    Pair pair = holder.client.authConnectionIdentity();
                    if (pair != null) {
                        JSONObject stored = (JSONObject) pair.getFirst();
                        String identity = (String) pair.getSecond();
                        AtomicReference atomicRef = holder.sessionRef;
                        Object obj = atomicRef.get();
                        Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
                        AuthSession current = (AuthSession) obj;
                        String expectedEpoch = holder.epochState.authEpoch;
                        Intrinsics.checkNotNullParameter(expectedEpoch, "expectedEpoch");
                        if (EntitlementSupport.isPlainText(expectedEpoch)
                                && expectedEpoch.equals(identity) && stored != null) {
                            AuthSession session = AccessStatusKt.parseAuthSession(stored);
                            if (session != null && AccessStatusKt.isSameAccount(session, current)) {
                                return AccessStatusKt.parseAuthSession(stored);
                            }
                        }
                    }
                    return null;
                }
                case 1: {
                    DeviceIdentity identity = (DeviceIdentity) this.payload;
                    return identity.deviceID;
                }
                case 2: {
                    ConnectionMonitor monitor = (ConnectionMonitor) this.payload;
                    monitor.run();
                    return Unit.INSTANCE;
                }
                case 3: {
                    QualityRun run = (QualityRun) this.payload;
                    // Builds a new channel from the run's rate limiter, client id and host on
                    // every call.
                    return new TunnelChannel(run.rateLimiter, run.clientId, run.host);
                }
                case 4: {
                    PersistentConnectionLock connectionLock = (PersistentConnectionLock) this.payload;
                    Unit value = Unit.INSTANCE;
                    Object outcome;
                    try {
                        // Release is attempted only while the lock is held; any throwable is
                        // captured instead of thrown and checked before the warning, and Unit is
                        // returned either way.
                        if (connectionLock.wakeLock.isHeld()) {
                            connectionLock.wakeLock.release();
                        }
                        outcome = value;
                    } catch (Throwable e) {
                        outcome = MessagingHelpers.toFailure(e);
                    }
                    if (t2.f_2.a(outcome) != null) {
                        Log.w("8tunnel:PersistentConnection", "Could not release persistent connection CPU lease");
                    }
                    return value;
                }
                case 5: {
                    TunnelRecoveryState recoveryState = (TunnelRecoveryState) this.payload;
                    return recoveryState.device.value;
                }
                case 6: {
                    Throwable th = (Throwable) this.payload;
                    return th;
                }
                case 7: {
                    WorkContinuationImpl workItem = (WorkContinuationImpl) this.payload;
                    // getClass() forces a NullPointerException on a null payload before anything
                    // is enqueued.
                    workItem.getClass();
                    EnqueueRunnable.enqueue(workItem);
                    return Unit.INSTANCE;
                }
                case 8: {
                    WorkManagerImpl jobCleaner = (WorkManagerImpl) this.payload;
                    jobCleaner.getClass();
                    Context context = jobCleaner.getApplicationContext();
                    // Order matters: system jobs are cancelled first, then the work specs'
                    // scheduled state is reset so Schedulers.schedule can schedule them again.
                    SystemJobScheduler.cancelAllInAllNamespaces(context);
                    WorkDatabase workDatabase = jobCleaner.getWorkDatabase();
                    WorkSpecDao workSpecDao = workDatabase.workSpecDao();
                    workSpecDao.resetScheduledState();
                    Schedulers.schedule(jobCleaner.getConfiguration(), workDatabase, jobCleaner.getSchedulers());
                    return Unit.INSTANCE;
                }
                case 9: {
                    Object[] objArr = (Object[]) this.payload;
                    // Each call returns a fresh iterator over the payload array, or over the list
                    // in the next branch.
                    return ArrayIteratorKt.iterator(objArr);
                }
                case 10: {
                    List list = (List) this.payload;
                    return list.iterator();
                }
                case 11: {
                    AtomicLong next = WelraLioMainActivity.nextRequestId;
                    AuthSession session = (AuthSession) this.payload;
                    return session;
                }
                case 12: {
                    AtomicLong next = WelraLioMainActivity.nextRequestId;
                    Network network = (Network) this.payload;
                    // The socket comes from the Network's own factory, so it is bound to that
                    // network; it is returned unconnected.
                    Socket socket = network.getSocketFactory().createSocket();
                    Intrinsics.checkNotNullExpressionValue(socket, "createSocket(...)");
                    return socket;
                }
                case 13: {
                    BackgroundTask builder = (BackgroundTask) this.payload;
                    return builder;
                }
                default: {
                    ActionAdapter adapter = (ActionAdapter) this.payload;
                    LocalizedStrings instance = LocalizedStrings.INSTANCE;
                    // Toggles between two languages: en switches to ru, and any other current
                    // language switches to en.
                    String language = LocalizedStrings.language.equals("en") ? "ru" : "en";
                    adapter.invoke(language);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows as is, checked exceptions included.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
