/*
 * Keeps two untyped slots, primary and secondary, whose contents depend on the constructor and
 * kind. The kind 0 constructor stores a work database and a DownloadPhase on it, and the kind 7
 * constructor stores a formatter and an SQL string. The lifecycle notify methods read secondary as
 * a FragmentManager and primary as a listener list, and dispatchResult reads them as a rate
 * limiter and an executor. No method checks kind before it casts, so the caller must pick methods
 * that match what the slots hold.
 */
package app.tunnel.vpn;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import androidx.work.impl.WorkDatabase_Impl;

import callbacks.FailureCallbackTask;
import com.google.android.gms.common.internal.ClientSettings;
import db.CursorColumnFormatter;
import fetch.FetchResult;
import limits.RateLimiter;
import tasks.TaggedRunnable;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Library pieces that R8 merged into TaggedHolder, which nothing in the app reaches, so this file
 * stays out of the build:
 * - the dispatch half of androidx.fragment's FragmentLifecycleCallbacksDispatcher (kind 5). It
 *   reads FragmentManager's parent, host and dispatcher and calls the dispatcher's notify methods,
 *   all of which androidx.fragment keeps package-private;
 * - the kind 0 constructor, a Room DAO of androidx.work's WorkDatabase with its insertion adapter
 *   (generated code the library keeps private), and the kind 7 constructor (a cursor formatter of
 *   the library, with no other member left);
 * - dispatchResult, androidx.core's font request callback handing a result to its executor; the
 *   result type is package-private.
 */
final class TaggedHolderLibraryParts {
    /**
     * Set to 0 or 7 by the constructors here. No method in this class reads it; it only records
     * which constructor filled the slots.
     */
    public int kind;
    /**
     * A WorkDatabase_Impl for kind 0, a CursorColumnFormatter for kind 7, a CopyOnWriteArrayList
     * for the notify methods and a RateLimiter for dispatchResult.
     */
    public Object primary;
    /**
     * A DownloadPhase for kind 0, the SQL text for kind 7, the FragmentManager for the notify
     * methods and the Executor for dispatchResult.
     */
    public Object secondary;

    /**
     * Each notify method has the same shape. It first sends the same event upward with recursive
     * set to true, whatever value it was given, and only then walks its own list. Outer
     * dispatchers therefore see an event before local listeners do.
     */
    public final void notifyAttached(boolean recursive) {
        FragmentManager fragment = (FragmentManager) this.secondary;
        SignInHubActivity activity = fragment.t.f;
        Fragment parent = fragment.v;
        // When this field is null, nothing is forwarded upward and only the local list is walked.
        if (parent != null) {
            parent.i().l.notifyAttached(true);
        }
        // A CopyOnWriteArrayList iterator works on a snapshot. Listeners added or removed during
        // dispatch do not change this pass, and no ConcurrentModificationException can occur.
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        // With an empty list the method ends here, so a manager with no registered listeners only
        // does the upward forwarding.
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void notifyPreAttached(boolean recursive) {
        FragmentManager fragment = (FragmentManager) this.secondary;
        Fragment parent = fragment.v;
        if (parent != null) {
            parent.i().l.notifyPreAttached(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        // This early return has the same effect as the nested check in notifyAttached: an empty
        // list ends the call after forwarding.
        if (!it.hasNext()) {
            return;
        }
        if (it.next() != null) {
            throw new ClassCastException();
        }
        if (recursive) {
            throw null;
        }
        throw null;
    }

    /**
     * The stop event is also forwarded upward before the local list is walked, the same order as
     * the start-side events.
     */
    public final void notifyStopped(boolean recursive) {
        FragmentManager fragment = (FragmentManager) this.secondary;
        Fragment parent = fragment.v;
        if (parent != null) {
            parent.i().l.notifyStopped(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        if (it.next() != null) {
            throw new ClassCastException();
        }
        if (recursive) {
            throw null;
        }
        throw null;
    }

    public final void notifyPaused(boolean recursive) {
        FragmentManager fragment = (FragmentManager) this.secondary;
        Fragment parent = fragment.v;
        if (parent != null) {
            parent.i().l.notifyPaused(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        if (it.next() != null) {
            throw new ClassCastException();
        }
        if (recursive) {
            throw null;
        }
        throw null;
    }

    public final void notifyCreated(boolean recursive) {
        FragmentManager fragment = (FragmentManager) this.secondary;
        Fragment parent = fragment.v;
        if (parent != null) {
            parent.i().l.notifyCreated(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        if (it.next() != null) {
            throw new ClassCastException();
        }
        if (recursive) {
            throw null;
        }
        throw null;
    }

    /**
     * The Pre forms mirror their plain forms exactly; only the method name forwarded upward
     * differs.
     */
    public final void notifyPreCreated(boolean recursive) {
        FragmentManager fragment = (FragmentManager) this.secondary;
        Fragment parent = fragment.v;
        if (parent != null) {
            parent.i().l.notifyPreCreated(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void notifyActivityCreated(boolean recursive) {
        FragmentManager fragment = (FragmentManager) this.secondary;
        Fragment parent = fragment.v;
        if (parent != null) {
            parent.i().l.notifyActivityCreated(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Like notifyAttached, this method also reads the manager's nested host field before
     * forwarding, so a null host link fails here, before any listener is reached.
     */
    public final void notifyStarted(boolean recursive) {
        FragmentManager fragment = (FragmentManager) this.secondary;
        SignInHubActivity activity = fragment.t.f;
        Fragment parent = fragment.v;
        if (parent != null) {
            parent.i().l.notifyStarted(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        if (it.next() != null) {
            throw new ClassCastException();
        }
        if (recursive) {
            throw null;
        }
        throw null;
    }

    public final void notifyPreStarted(boolean recursive) {
        FragmentManager fragment = (FragmentManager) this.secondary;
        Fragment parent = fragment.v;
        if (parent != null) {
            parent.i().l.notifyPreStarted(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * notifyResumed and notifyPreResumed differ only in the event name they pass upward.
     */
    public final void notifyResumed(boolean recursive) {
        FragmentManager fragment = (FragmentManager) this.secondary;
        Fragment parent = fragment.v;
        if (parent != null) {
            parent.i().l.notifyResumed(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        if (it.next() != null) {
            throw new ClassCastException();
        }
        if (recursive) {
            throw null;
        }
        throw null;
    }

    public final void notifyPreResumed(boolean recursive) {
        FragmentManager fragment = (FragmentManager) this.secondary;
        Fragment parent = fragment.v;
        if (parent != null) {
            parent.i().l.notifyPreResumed(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void notifyPrePaused(boolean recursive) {
        FragmentManager fragment = (FragmentManager) this.secondary;
        Fragment parent = fragment.v;
        if (parent != null) {
            parent.i().l.notifyPrePaused(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void notifyPreStopped(boolean recursive) {
        FragmentManager fragment = (FragmentManager) this.secondary;
        Fragment parent = fragment.v;
        if (parent != null) {
            parent.i().l.notifyPreStopped(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Kind 0 holds the database in primary and, in secondary, a DownloadPhase of kind 3 that
     * targets that same database.
     */
    public TaggedHolderLibraryParts(WorkDatabase_Impl workDatabase) {
        this.kind = 0;
        this.primary = workDatabase;
        // DownloadPhase stores its target as a plain Object, so the database is not cast to
        // anything until that task runs.
        this.secondary = new DownloadPhase(workDatabase, 3);
    }

    /**
     * Kind 7 puts the formatter in primary and the SQL string in secondary, so the slot roles
     * differ from kind 0's.
     */
    public TaggedHolderLibraryParts(String sql, CursorColumnFormatter cursorColumnFormatter, ClientSettings settings) {
        this.kind = 7;
        this.secondary = sql;
        this.primary = cursorColumnFormatter;
    }

    /**
     * A code of 0 sends the result's value to the limiter through a kind 22 TaggedRunnable. Any
     * other code, negative ones included, sends a FailureCallbackTask that carries the code.
     * Either task runs on the executor rather than on the calling thread, and this method returns
     * as soon as it hands the task over.
     */
    public final void dispatchResult(FetchResult cachedResource) {
        int code = cachedResource.code;
        // Before this call, primary must be a limits.RateLimiter and secondary an Executor.
        // Otherwise these casts throw before anything is dispatched.
        RateLimiter limiter = (RateLimiter) this.primary;
        Executor executor = (Executor) this.secondary;
        if (code == 0) {
            executor.execute(new TaggedRunnable(22, limiter, cachedResource.value));
        } else {
            executor.execute(new FailureCallbackTask(limiter, code));
        }
    }
}
