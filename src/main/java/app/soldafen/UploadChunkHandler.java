/*
 * Kotlin function called once per upload chunk: it checks the client's deadline, adds the chunk to
 * a byte counter shared across calls, rejects it once the total passes declaredLength, reports it
 * to byteBudget and writes it to the connection's underlying output.
 */
package app.soldafen;

import java.io.IOException;
import java.io.OutputStream;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;

/** Writes one upload chunk, enforcing the declared upload length and reporting the bytes sent. */
public final class UploadChunkHandler implements Function1 {
    public final SoldaFenClient account;
    public final Ref.LongRef counter;
    public final long declaredLength;

    public UploadChunkHandler(SoldaFenClient soldaFenClient, Ref.LongRef byteCounter, long declaredLength) {
        this.account = soldaFenClient;
        this.counter = byteCounter;
        this.declaredLength = declaredLength;
    }

    @Override
    public final Object invoke(Object o) {
        try {
            byte[] chunk = (byte[]) o;
            this.account.deadlineChecker.invoke();
            Ref.LongRef byteCounter = this.counter;
            byteCounter.element += ((long) chunk.length);
            // The check comes before any write, so the crossing chunk is not sent; with 1000
            // declared, chunks of 600 then 500 bring the counter to 1100 and the second throws
            // while the counter stays at 1100.
            if (byteCounter.element > this.declaredLength) {
                throw new LengthExceededException("upload exceeded its declared length");
            }
            this.account.byteBudget.invoke(Long.valueOf((long) chunk.length));
            StreamConnection streamConnection = (StreamConnection) this.account.requireConnection();
            OutputStream outputStream = streamConnection.connection.getOutputStream();
            outputStream.write(chunk);
            return Unit.INSTANCE;
        } catch (IOException failure) {
            throw sneakyThrow(failure);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable failure) throws T {
        throw (T) failure;
    }
}
