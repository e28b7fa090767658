/*
 * Mutable record for a window of windowSize sequence slots starting at baseSeq. Three parallel
 * arrays hold an arrival time, a round-trip time in microseconds and a received flag per slot,
 * with -1 marking a time that is unset. The class reads these arrays to answer whether every slot
 * that has an arrival time is also flagged received, whether a sequence number falls in the
 * window, when the deadline is, and which round-trip samples exist. After construction the class
 * itself never changes the public counters or flags.
 */
package app.soldafen;

import kotlin.ranges.RangesKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.IntProgressionIterator;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PacketTracker {

    public final int windowSize;
    /** -1 marks an unset slot. */
    @NotNull public final long[] arrivalTimes;
    /** Round-trip time in microseconds per slot; -1 when unset. */
    @NotNull public final long[] rttMicros;
    @NotNull public final boolean[] received;

    /** -1 while unset. */
    public long lastSentMs;

    /**
     * windowSize has to be non-negative because it sizes the arrays; both time arrays start at -1,
     * received starts all false, highestSeq and lastSentMs start at -1, and the counters start at
     * 0.
     */
    public PacketTracker(int baseSeq, int windowSize) {
        this.baseSeq = baseSeq;
        this.windowSize = windowSize;
        long[] numArray;
        numArray = new long[windowSize];

        for (int i = 0; i < windowSize; ++i) {
            numArray[i] = -1L;
        }

        this.arrivalTimes = numArray;
        numArray = new long[this.windowSize];

        for (int i = 0; i < this.windowSize; ++i) {
            numArray[i] = -1L;
        }

        this.rttMicros = numArray;
        this.received = new boolean[this.windowSize];
        this.highestSeq = -1;
        this.lastSentMs = -1L;
    }

    /**
     * Returns false as soon as a slot has an arrival time but no received flag; slots still at -1
     * are skipped, so a window of size 0 or with no arrivals returns true.
     */
    public final boolean allReceived() {
        IntRange range = RangesKt.until(0, this.windowSize);
        Iterator iterator = range.iterator();

        while (((IntProgressionIterator) iterator).hasNext()) {
            int i = ((IntProgressionIterator) iterator).nextInt();

            if (this.arrivalTimes[i] >= 0L && !this.received[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * True exactly when baseSeq <= seq < baseSeq + windowSize. With baseSeq 100 and windowSize 10,
     * seq 109 passes, 110 fails the first test, and 99 fails the second.
     */
    public final boolean inWindow(int seq) {
        int i;
        boolean valueMatchesNegRoot;
        if (seq < this.baseSeq + this.windowSize) {
            i = this.baseSeq;
            valueMatchesNegRoot = true;
        } else {
            i = 0;
            valueMatchesNegRoot = false;
        }

        return i <= seq && valueMatchesNegRoot;
    }

    /**
     * Null while lastSentMs is unset (negative); otherwise lastSentMs plus 2,000,000, so 5,000
     * gives 2,005,000.
     */
    @Nullable
    public final Long deadline() {
        return lastSentMs < 0L ? null : lastSentMs + 2_000_000L;
    }

    /**
     * Keeps every non-negative rttMicros entry in slot order, including 0, and divides it by
     * 1,000.0, so 1,500 becomes the Double 1.5; an empty or untouched window gives an empty list.
     */
    @NotNull
    public final ArrayList rttSamplesMs() {
        @NotNull ArrayList samples = new ArrayList();
        @NotNull long[] collection = this.rttMicros;
        int index = 0;

        for (long microseconds : collection) {
            if (microseconds >= 0L) {
                samples.add(Long.valueOf(microseconds));
            }
        }

        @NotNull ArrayList millis = new ArrayList();
        int size = samples.size();

        while (index < size) {
            millis.add(((long) (samples.get(index))) / 1_000.0);
            ++index;
        }

        return millis;
    }

    public final int baseSeq;
    /**
     * Set to -1 by the constructor; the counters, referenceTimeMs and finished keep their Java
     * defaults of 0, null and false.
     */
    public int highestSeq;
    public int duplicateCount;
    public int outOfOrderCount;
    public int postDeadlineCount;
    @Nullable public Long referenceTimeMs;
    public boolean finished;
}
