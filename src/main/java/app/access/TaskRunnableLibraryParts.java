package app.access;

import app.listeners.ListenerEntry;
import app.listeners.ListenerRegistry;
import app.tunnel.vpn.TaggedHolder;

import java.util.ArrayList;

/**
 * The default kind of TaskRunnable, which R8 merged from WorkManager's Processor: it tells the
 * outer execution listeners that a work id finished (onExecuted(id, false)) under the Processor's
 * lock. The lock and the listener list are private to androidx.work, and no caller builds this
 * kind, so this file stays out of the build.
 */
final class TaskRunnableLibraryParts {
    public Object target;
    public Object payload;

    public void run() {
        switch (0) {
                default: {
                    this.notifyListenersChanged();
                }
        }
    }

    private void notifyListenersChanged() {
        ListenerRegistry registry = (ListenerRegistry)this.target;
        TaggedHolder holder = (TaggedHolder)this.payload;
        synchronized (registry.lock) {
            ArrayList listeners = registry.listeners;
            // The size is read once, and every listener runs while registry.lock is held.
            int size = listeners.size();
            int index = 0;
            while (index < size) {
                Object listener = listeners.get(index);
                index++;
                ((ListenerEntry)listener).onChanged(holder, false);
            }
        }
    }

}
