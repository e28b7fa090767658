/*
 * Immutable set of six per-run caps with value equality, plus two shared preset instances. equals,
 * hashCode and toString each cover all six fields in declaration order, so a new field has to be
 * added to all three as well as to the constructor. The presets are static finals built once when
 * the class is loaded and shared by every user.
 */
package app.soldafen;

import org.jetbrains.annotations.NotNull;

public final class SoldaFenLimits {

    /**
     * Preset whose download and upload caps are both 0.
     */
    @NotNull
    public static final SoldaFenLimits DEFAULT_LIMITS =
            new SoldaFenLimits(12000L, 262144L, 300, 300, 0L, 0L);
    /**
     * Preset that raises every cap except baselinePackets, which stays at 300 as in
     * DEFAULT_LIMITS.
     */
    @NotNull
    public static final SoldaFenLimits EXTENDED_LIMITS =
            new SoldaFenLimits(25000L, 8388608L, 350, 300, 6000000L, 1000000L);

    public final long deadlineMs;
    public final long applicationBytesCap;
    public final int measurementPacketsCap;
    public final int baselinePackets;
    public final long downloadBytesCap;
    public final long uploadBytesCap;

    /**
     * No value is checked, so zero or negative caps are stored as given.
     */
    public SoldaFenLimits(
            long deadlineMs,
            long applicationBytesCap,
            int measurementPacketsCap,
            int baselinePackets,
            long downloadBytesCap,
            long uploadBytesCap) {
        this.deadlineMs = deadlineMs;
        this.applicationBytesCap = applicationBytesCap;
        this.measurementPacketsCap = measurementPacketsCap;
        this.baselinePackets = baselinePackets;
        this.downloadBytesCap = downloadBytesCap;
        this.uploadBytesCap = uploadBytesCap;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SoldaFenLimits)) {
            return false;
        } else {
            SoldaFenLimits limits = (SoldaFenLimits) other;
            if (this.deadlineMs != limits.deadlineMs) {
                return false;
            } else if (this.applicationBytesCap != limits.applicationBytesCap) {
                return false;
            } else if (this.measurementPacketsCap != limits.measurementPacketsCap) {
                return false;
            } else if (this.baselinePackets != limits.baselinePackets) {
                return false;
            } else if (this.downloadBytesCap != limits.downloadBytesCap) {
                return false;
            } else {
                return this.uploadBytesCap == limits.uploadBytesCap;
            }
        }
    }

    @NotNull
    public String toString() {
        return "SoldaFenLimits(deadlineMs="
                + this.deadlineMs
                + ", applicationBytesCap="
                + this.applicationBytesCap
                + ", measurementPacketsCap="
                + this.measurementPacketsCap
                + ", baselinePackets="
                + this.baselinePackets
                + ", downloadBytesCap="
                + this.downloadBytesCap
                + ", uploadBytesCap="
                + this.uploadBytesCap
                + ')';
    }

    /**
     * Folds the fields with multiplier 31 in declaration order. Long.hashCode returns the value
     * itself for a long from 0 up to the int maximum, so (1, 2, 3, 4, 5, 6) hashes to
     * ((((1*31+2)*31+3)*31+4)*31+5)*31+6 = 30,569,571. The larger values in the presets overflow
     * int and wrap.
     */
    public int hashCode() {
        return ((((((((Long.hashCode(this.deadlineMs) * 31 + Long.hashCode(this.applicationBytesCap)) * 31)
                        + this.measurementPacketsCap)
                        * 31)
                        + this.baselinePackets)
                        * 31)
                        + Long.hashCode(this.downloadBytesCap))
                        * 31)
                + Long.hashCode(this.uploadBytesCap);
    }
}
