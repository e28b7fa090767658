/*
 * Cancels the signal only when counter.pollGeneration, read as an AtomicLong, still equals the
 * value captured at creation.
 */
package app.devicelink;

import android.os.CancellationSignal;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Forwards cancellation to the signal while its request is still the latest one.
 */
public final class StaleCancelListener implements CancellationSignal.OnCancelListener {
        public final TelegramLogin counter;
        public final long expectedValue;
        public final CancellationSignal signal;

        public StaleCancelListener(TelegramLogin counter, long expectedValue,
                                   CancellationSignal signal) {
            this.counter = counter;
            this.expectedValue = expectedValue;
            this.signal = signal;
        }

        @Override
        public final void onCancel() {
            // Example: with expectedValue 5, if the counter reads 6 when cancel arrives, the
            // signal is left alone.
            if (((AtomicLong) counter.pollGeneration).get() == expectedValue) signal.cancel();
        }
    }
