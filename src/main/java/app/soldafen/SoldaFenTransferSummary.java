/*
 * Holds eight measurement fields of a transfer and turns them into a JSONObject. The boxed fields
 * may be null, while the two window counters are plain ints. toJson, equals, hashCode and toString
 * all cover the same eight fields in declaration order. The JSON uses only Long, Integer, Boolean,
 * String and JSONObject.NULL values, which are all types that CanonicalJson.appendCanonical
 * accepts.
 */
package app.soldafen;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class SoldaFenTransferSummary {
    public final Long receivedBytes;
    public final Long durationMs;
    public final Long goodputBps;
    public final int fullWindows;
    public final int windowsBelowTarget;
    public final Boolean heldTarget;
    public final String termination;
    public final Long longestGapMs;

    public SoldaFenTransferSummary(Long receivedBytes, Long durationMs, Long goodputBps, int fullWindows, int windowsBelowTarget, Boolean heldTarget, String termination, Long longestGapMs) {
        super();
        this.receivedBytes = receivedBytes;
        this.durationMs = durationMs;
        this.goodputBps = goodputBps;
        this.fullWindows = fullWindows;
        this.windowsBelowTarget = windowsBelowTarget;
        this.heldTarget = heldTarget;
        this.termination = termination;
        this.longestGapMs = longestGapMs;
    }

    /**
     * Each nullable field is swapped for JSONObject.NULL before put, because org.json removes the
     * key when put is given null. This way all eight keys, from received_bytes to longest_gap_ms,
     * are always present, and a summary with only fullWindows set to 2 still writes received_bytes
     * as null.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        Object received = this.receivedBytes;
        if(received == null) {
            received = JSONObject.NULL;
        }
        JSONObject withReceived = json.put("received_bytes", received);
        Object duration = this.durationMs;
        if(duration == null) {
            duration = JSONObject.NULL;
        }
        // put returns the same JSONObject, so the chain keeps filling one object; the two int
        // counters go in as plain numbers and are never null.
        JSONObject withCounters = withReceived.put("duration_ms", duration).put("goodput_bps", (this.goodputBps == null ? JSONObject.NULL : this.goodputBps)).put("full_windows", this.fullWindows).put("windows_below_target", this.windowsBelowTarget);
        Object held = this.heldTarget;
        if(held == null) {
            held = JSONObject.NULL;
        }
        JSONObject withHeld = withCounters.put("held_target", held);
        Object terminationValue = this.termination;
        if(terminationValue == null) {
            terminationValue = JSONObject.NULL;
        }
        JSONObject withTermination = withHeld.put("termination", terminationValue);
        Object longestGap = this.longestGapMs;
        JSONObject result = withTermination.put("longest_gap_ms", (longestGap == null ? JSONObject.NULL : longestGap));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // Intrinsics.areEqual treats two nulls as equal, so summaries that lack the same values
        // compare equal.
        return this == other || other instanceof SoldaFenTransferSummary && Intrinsics.areEqual(this.receivedBytes, ((SoldaFenTransferSummary)other).receivedBytes) && Intrinsics.areEqual(this.durationMs, ((SoldaFenTransferSummary)other).durationMs) && Intrinsics.areEqual(this.goodputBps, ((SoldaFenTransferSummary)other).goodputBps) && this.fullWindows == ((SoldaFenTransferSummary)other).fullWindows && this.windowsBelowTarget == ((SoldaFenTransferSummary)other).windowsBelowTarget && Intrinsics.areEqual(this.heldTarget, ((SoldaFenTransferSummary)other).heldTarget) && Intrinsics.areEqual(this.termination, ((SoldaFenTransferSummary)other).termination) && Intrinsics.areEqual(this.longestGapMs, ((SoldaFenTransferSummary)other).longestGapMs);
    }

    @Override
    public int hashCode() {
        // Builds the hash with the multiplier 31 (0x1F) over the fields in declaration order, a
        // null field adding 0. CommonUtils.hashCombineWithInt folds in the two int counters, and
        // the fields used are the same eight that equals compares.
        int gapHash = 0;
        Long received = this.receivedBytes;
        int afterReceived = (received == null ? 0 : received.hashCode()) * 0x1F;
        Long duration = this.durationMs;
        int afterDuration = (afterReceived + (duration == null ? 0 : duration.hashCode())) * 0x1F;
        Long goodput = this.goodputBps;
        int afterWindows = CommonUtils.hashCombineWithInt(this.windowsBelowTarget, CommonUtils.hashCombineWithInt(this.fullWindows, (afterDuration + (goodput == null ? 0 : goodput.hashCode())) * 0x1F, 0x1F), 0x1F);
        Boolean held = this.heldTarget;
        int afterHeld = (afterWindows + (held == null ? 0 : held.hashCode())) * 0x1F;
        String terminationValue = this.termination;
        int afterTermination = (afterHeld + (terminationValue == null ? 0 : terminationValue.hashCode())) * 0x1F;
        Long longestGap = this.longestGapMs;
        if(longestGap != null) {
            gapHash = longestGap.hashCode();
        }
        return afterTermination + gapHash;
    }

    @Override
    public String toString() {
        return "SoldaFenTransferSummary(receivedBytes=" + this.receivedBytes + ", durationMs=" + this.durationMs + ", goodputBps=" + this.goodputBps + ", fullWindows=" + this.fullWindows + ", windowsBelowTarget=" + this.windowsBelowTarget + ", heldTarget=" + this.heldTarget + ", termination=" + this.termination + ", longestGapMs=" + this.longestGapMs + ')';
    }
}
