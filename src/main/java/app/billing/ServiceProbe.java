/*
 * Keeps one deadline and the set of connections opened under it, so that a single close call ends
 * all of them. open checks for cancellation and dials through ProbeCallbacks.process, using the
 * time left as the timeout. It then checks again under the lock before it registers the stream and
 * wraps it in a PooledConnection, whose close removes the stream again. The connections set is
 * also the lock for closed, connections and children. close marks the probe closed and empties
 * both collections under that lock, then closes children and streams outside it.
 */
package app.billing;

import java.io.Closeable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import app.log.MessagingHelpers;
import app.android.control.ProviderSwitch;
import kotlin.collections.CollectionsKt;

public final class ServiceProbe implements Closeable, AutoCloseable {

    public final ProbeCallbacks network;
    public final ProviderSwitch clock;
    public final long deadlineMillis;
    public final LinkedHashSet connections;
    public final ArrayList children;
    public boolean closed;

    public ServiceProbe(ProbeCallbacks network, ProviderSwitch clock, Long deadlineOverride) {
        this.network = network;
        this.clock = clock;
        long computedDeadline;
        if (deadlineOverride != null) {
            computedDeadline = deadlineOverride.longValue();
        } else {
            long now = ((Number) clock.invoke()).longValue();
            // With no override, the deadline is four seconds after construction. For example, a
            // clock reading of 10000 gives 14000.
            computedDeadline = now + 4000L;
        }
        this.deadlineMillis = computedDeadline;
        this.connections = new LinkedHashSet();
        this.children = new ArrayList();
    }

    public final void throwIfCancelled() throws SocketTimeoutException {
        String errorMessage = "Service probe cancelled or expired";

        // An interrupted thread, a closed probe or no time left each raise the same
        // SocketTimeoutException.
        if (Thread.currentThread().isInterrupted()) {
            throw new SocketTimeoutException(errorMessage);
        }
        boolean isClosed;
        synchronized (this.connections) {
            isClosed = this.closed;
        }
        if (isClosed) {
            throw new SocketTimeoutException(errorMessage);
        }
        long remaining = this.remainingMillis();
        if (remaining == 0L) {
            throw new SocketTimeoutException(errorMessage);
        }
    }

    public final PooledConnection open(int port, String host) {
        try {
            throwIfCancelled();

            ProbeCallbacks callbacks = this.network;
            Integer portValue = port;
            long remaining = this.remainingMillis();
            // The cast keeps only the low 32 bits. Any result below 1 is raised to 1 ms, for
            // example 0 when the deadline passes right after the check above.
            int timeout = (int) remaining;
            if (timeout < 1) {
                timeout = 1;
            }
            DuplexStream connection = (DuplexStream) callbacks.process(host, portValue, timeout);

            // The probe may have been closed or expired while the connection was opening.
            synchronized (this.connections) {
                boolean isClosed = this.closed;
                boolean expired = this.remainingMillis() == 0L;
                if (isClosed || expired) {
                    // Closing the stream here stops a late stream from escaping, because close()
                    // has already taken its snapshot and would never see it.
                    connection.close();
                    throw new SocketTimeoutException("Service probe expired during open");
                }
                connections.add(connection);
            }

            return new PooledConnection(connection, this);
        } catch (Throwable error) {
            // Checked exceptions such as SocketTimeoutException are rethrown unchanged, even
            // though open declares none.
            throw sneakyThrow(error);
        }
    }

    @Override
    public final void close() {
        Iterable snapshot;
        Iterable copy;
        LinkedHashSet pool = this.connections;
        synchronized (pool) {
            this.closed = true;
            // Taking copies lets the children and streams be closed after the lock is released;
            // PooledConnection.close also needs this lock.
            snapshot = CollectionsKt.toList(this.connections);
            this.connections.clear();
            copy = CollectionsKt.toList(this.children);
            this.children.clear();
        }

        Iterator iter = copy.iterator();
        while (iter.hasNext()) {
            ServiceProbe child = (ServiceProbe) iter.next();
            child.close();
        }

        Iterator cIter = snapshot.iterator();
        while (cIter.hasNext()) {
            DuplexStream connection = (DuplexStream) cIter.next();
            try {
                // A failure closing one stream goes to MessagingHelpers.toFailure and is not
                // rethrown, so the remaining streams still get closed.
                connection.close();
            } catch (Throwable error) {
                MessagingHelpers.toFailure(error);
            }
        }
    }

    public final long remainingMillis() {
        long now = ((Number) this.clock.invoke()).longValue();
        long rawRemaining = this.deadlineMillis - now;
        // The result is clamped at zero. For example, deadline 14000 at clock 14500 gives 0 rather
        // than -500, and the callers treat 0 as expired.
        return rawRemaining < 0 ? 0L : rawRemaining;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
