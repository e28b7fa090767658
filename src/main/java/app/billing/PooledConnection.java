/*
 * Wraps a stream opened by ServiceProbe.open so that closing it also removes it from that probe's
 * connection set. The input and output streams are read from the delegate once, at construction,
 * and the same objects are returned from then on.
 */
package app.billing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;

public final class PooledConnection implements DuplexStream {

    public final DuplexStream delegate;
    public final ServiceProbe pool;
    public final InputStream inputStream;
    public final OutputStream outputStream;

    public PooledConnection(DuplexStream delegate, ServiceProbe pool) {
        this.delegate = delegate;
        this.pool = pool;
        this.inputStream = delegate.getInputStream();
        this.outputStream = delegate.getOutputStream();
    }

    @Override
    public final InputStream getInputStream() {
        return this.inputStream;
    }

    @Override
    public final OutputStream getOutputStream() {
        return this.outputStream;
    }

    @Override
    public final void close() throws IOException {
        LinkedHashSet set = this.pool.connections;
        DuplexStream stream = this.delegate;
        // This locks the same set that ServiceProbe.open and ServiceProbe.close lock, so the
        // removal cannot interleave with their add or their snapshot-and-clear.
        synchronized (set) {
            this.pool.connections.remove(stream);
        }
        this.delegate.close();
    }
}
