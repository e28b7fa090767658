package app.tunnel.vpn;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The dispatch half of androidx.fragment's FragmentLifecycleCallbacksDispatcher, which R8 merged
 * into TaggedHolder (kind 5). It reads FragmentManager's parent, host and dispatcher and calls the
 * dispatcher's notify methods, all of which androidx.fragment keeps package-private, so this file
 * stays out of the build.
 */
final class TaggedHolderLibraryParts {
    public Object primary;
    public Object secondary;

    /**
     * Each notify method first forwards to the parent fragment's dispatcher, always with true, so
     * ancestors hear the event before this manager's listeners.
     */
    public final void notifyAttached(boolean recursive) {
        FragmentManager fragment = (FragmentManager) this.secondary;
        SignInHubActivity activity = fragment.t.f;
        Fragment parent = fragment.v;
        if (parent != null) {
            parent.i().l.notifyAttached(true);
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

    public final void notifyPreAttached(boolean recursive) {
        FragmentManager fragment = (FragmentManager) this.secondary;
        Fragment parent = fragment.v;
        if (parent != null) {
            parent.i().l.notifyPreAttached(true);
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
}
