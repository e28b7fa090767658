/*
 * Pairs an input stream and an output stream in one closeable object.
 */
package app.billing;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

public interface DuplexStream extends Closeable {
    InputStream getInputStream();

    OutputStream getOutputStream();
}
