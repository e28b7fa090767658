/*
 * Wraps an input stream and passes the size of each successful read to the client's byteBudget
 * function as a Long.
 */
package app.soldafen;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reports every byte read from the wrapped stream to the client. */
public final class MeteredInputStream extends FilterInputStream {
    public final SoldaFenClient account;

    public MeteredInputStream(SoldaFenClient soldaFenClient, InputStream inputStream) {
        super(inputStream);
        this.account = soldaFenClient;
    }

    @Override
    public final int read() throws IOException {
        int read = super.read();
        // A result of -1 marks end of stream, so nothing is reported then.
        if (read >= 0) {
            this.account.byteBudget.invoke(Long.valueOf(1L));
        }
        return read;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int read = super.read(buffer, offset, length);
        // Only positive counts are reported, so -1 and 0 are skipped;
        // FilterInputStream.read(byte[]) routes through this overload and is counted too.
        if (read > 0) {
            this.account.byteBudget.invoke(Long.valueOf((long) read));
        }
        return read;
    }
}
