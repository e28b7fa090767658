/*
 * A shared, stateless Closeable whose close does nothing and never throws.
 */
package app.closeables;

import java.io.Closeable;

public final class EmptyCloseable implements Closeable, AutoCloseable {
   public static final EmptyCloseable INSTANCE = new EmptyCloseable();

   @Override
   public final void close() {
   }
}
