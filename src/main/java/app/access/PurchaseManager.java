/*
 * Wraps a billing client behind a single connection attempt that callers share. connect queues
 * callbacks, one attempt runs at a time, and completePending releases the whole queue with one
 * Boolean each. A generation counter tags each attempt, and completePending ignores any result
 * tagged with an older generation. restorePurchases builds on connect, adding a 20-second deadline
 * and an account tag. After close, connect answers false at once, and completePending hands false
 * to anything it still delivers.
 */
package app.access;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.android.control.ActionAdapter;
import app.api.DispatchTask;
import app.billing.ProbeCallbacks;
import app.welralio.ui.ListUpdateTask;
import heartbeat.HelperDispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;

public final class PurchaseManager {
    public final ListUpdateTask sessionStore;
    public final ProbeCallbacks listener;
    public final DispatchTask accountStore;
    public final J0.b_2 billingClient;
    public final Handler mainHandler;
    public final AtomicBoolean closed;
    /**
     * Callbacks waiting for the running attempt's outcome.
     */
    public final ArrayList<Function1> pendingCallbacks;
    /**
     * Incremented for each new attempt. Results carry the generation they were started under and
     * are ignored unless it still matches.
     */
    public int generation;
    /**
     * True while an attempt is running; further connect calls only add their callback to the
     * queue.
     */
    public boolean flushPending;

    public PurchaseManager(Activity activity, DispatchTask dispatchTask, ActionAdapter actionAdapter, ListUpdateTask listUpdateTask, ProbeCallbacks probeCallbacks) {
        this.accountStore = dispatchTask;
        this.sessionStore = listUpdateTask;
        this.listener = probeCallbacks;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.closed = new AtomicBoolean(false);
        this.pendingCallbacks = new ArrayList();

        Context applicationContext = activity.getApplicationContext();
        J0.a_2 billingClientBuilder = new J0.a_2(applicationContext);

        ComponentFactory listenerWrapper = new ComponentFactory(this, 0);
        billingClientBuilder.c = listenerWrapper;

        HelperDispatcher playServicesOptions = new HelperDispatcher(8);
        billingClientBuilder.a = playServicesOptions;

        billingClientBuilder.d = true;

        // The checks run on the already configured builder. A null application context stops
        // construction with IllegalArgumentException.
        if (applicationContext == null) throw new IllegalArgumentException("Please provide a valid Context.");
        if (billingClientBuilder.c == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        if (billingClientBuilder.a == null) throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
        billingClientBuilder.a.getClass();
        if (billingClientBuilder.c != null) {
            HelperDispatcher dispatcher = (HelperDispatcher) billingClientBuilder.a;
            ComponentFactory purchasesListener = (ComponentFactory) billingClientBuilder.c;
            J0.b_2 client = billingClientBuilder.a()
                ? new J0.m_2(dispatcher, applicationContext, purchasesListener, billingClientBuilder)
                : new J0.b_2(dispatcher, applicationContext, purchasesListener, billingClientBuilder);
            this.billingClient = client;
        } else {
            HelperDispatcher dispatcher = (HelperDispatcher) billingClientBuilder.a;
            J0.b_2 client = billingClientBuilder.a()
                ? new J0.m_2(dispatcher, applicationContext, billingClientBuilder)
                : new J0.b_2(dispatcher, applicationContext, billingClientBuilder);
            this.billingClient = client;
        }
    }

    public final boolean matchesAccount(Object server) {
        // Returns false once the manager is closed; otherwise it returns true only when server
        // equals the current value from accountStore. server must be non-null, because equals is
        // called on it.
        return !this.closed.get() && server.equals(this.accountStore.invoke());
    }

    /** How long a connection attempt may take before its callbacks get false. */
    public static final long CONNECT_TIMEOUT_MS = 15000L;

    /**
     * Queues callback for the next connection result (true: connected) and, unless an attempt is
     * already running, starts one under a new generation with its timeout.
     */
    public final void connect(Function1 callback) {
        // A closed manager answers false immediately and never queues the callback.
        if (this.closed.get()) {
            callback.invoke(Boolean.FALSE);
            return;
        }
        this.pendingCallbacks.add(callback);
        if (this.flushPending) {
            return;
        }
        this.flushPending = true;
        // The new generation is passed to both the timeout action and the result adapter. For
        // example, after two earlier attempts the generation is 3, so a late answer still tagged 2
        // is ignored.
        this.generation++;
        this.mainHandler.postDelayed(new DeferredAction(this, this.generation, 0), CONNECT_TIMEOUT_MS);
        this.billingClient.startConnection(new ResultCallbackAdapter(this.generation, this));
    }

    /**
     * Asks Google Play for the account's purchases and hands them to sessionStore, or the failure
     * message to listener, for account; answers that come after the account changed are dropped.
     */
    public final void restorePurchases(Object account) {
        Ref.ObjectRef message = new Ref.ObjectRef();
        Ref.ObjectRef timeout = new Ref.ObjectRef();
        SettingsAction save = new SettingsAction(this, account, message, 0);
        DeadlineCallback deadline = new DeadlineCallback(new Clocks(new SettingsAction(this, timeout, save, 1)));
        // timeout is filled only after the DeadlineCallback exists, because this runnable calls
        // deliver on it. The action built earlier already holds the ref.
        timeout.element = (Runnable) () -> deadline.deliver(null);
        // After 20 seconds the timeout delivers null. Because DeadlineCallback passes a result
        // only once, whichever delivery comes first is the one passed on.
        this.mainHandler.postDelayed((Runnable) timeout.element, 20000L);
        connect(new ActionTask(deadline, this, account, message, 0));
    }

    /** Ends the connection; nothing is delivered after this. */
    public final void close() {
        this.closed.set(true);
        this.billingClient.endConnection();
    }

    /**
     * Static entry point that other classes use to reach completePending; it only delegates.
     */
    public static final void access$completePending(int gen, PurchaseManager pm, boolean trusted) {
        completePending(gen, pm, trusted);
    }

    public static final void completePending(int gen, PurchaseManager pm, boolean trusted) {
        if (gen == pm.generation && pm.flushPending) {
            pm.flushPending = false;
            // Copies the queue and clears it before invoking anything. A callback that calls
            // connect again therefore queues into the empty list and starts a new attempt, instead
            // of joining this loop.
            Iterable delivered = CollectionsKt.toList(pm.pendingCallbacks);
            pm.pendingCallbacks.clear();
            Iterator it = delivered.iterator();
            while (it.hasNext()) {
                Function1 fn = (Function1) it.next();
                // closed is re-read for each callback, so a close during delivery turns the
                // remaining answers to false.
                boolean active = !pm.closed.get() && trusted;
                fn.invoke(Boolean.valueOf(active));
            }
        }
    }

}
