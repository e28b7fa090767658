/*
 * Immutable UI state for an approved link request: a review, the pairing step being waited on,
 * whether a withdrawal is running, and an optional withdrawal failure. The constructor mirrors
 * three of these into second fields under other names, and copy builds a changed instance that
 * always keeps the source's review.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class ApprovedState implements DeviceLinkUiState {
    public final DeviceLinkReview review;
    public final PairingStep waiting;
    public final boolean withdrawing;
    public final WithdrawFailure error;
    // The same values under the names the controller reads.
    public final boolean cancelling;
    public final PairingStep phase;
    public final WithdrawFailure status;

    public ApprovedState(DeviceLinkReview review, PairingStep waiting, boolean withdrawing, WithdrawFailure error) {
        // Only waiting is null-checked here.
        Intrinsics.checkNotNullParameter(waiting, "waiting");
        this.review = review;
        this.waiting = waiting;
        this.withdrawing = withdrawing;
        this.error = error;
        this.cancelling = withdrawing;
        this.phase = waiting;
        this.status = error;
    }

    // Copies the state; bits in mask select which values are kept from the source
    public static ApprovedState copy(ApprovedState approvedState, PairingStep waiting, boolean withdrawing, WithdrawFailure error, int mask) {
        // Bit 2 keeps the source's waiting and bit 4 its withdrawing flag; error always comes from
        // the argument. Example: copy(s, null, true, null, 2) keeps s.waiting, sets withdrawing to
        // true and clears error.
        DeviceLinkReview review = approvedState.review;
        if ((mask & 2) != 0) waiting = approvedState.waiting;
        if ((mask & 4) != 0) withdrawing = approvedState.withdrawing;
        // Checked after the mask is applied, so a null waiting argument is accepted when bit 2 is
        // set.
        Intrinsics.checkNotNullParameter(waiting, "waiting");
        return new ApprovedState(review, waiting, withdrawing, error);
    }

    public static ApprovedState copy$default(ApprovedState approvedState, PairingStep waiting, boolean withdrawing, WithdrawFailure error, int mask) {
        return copy(approvedState, waiting, withdrawing, error, mask);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ApprovedState)) return false;
        ApprovedState approvedState = (ApprovedState) obj;
        if (!Intrinsics.areEqual(this.review, approvedState.review)) return false;
        if (this.waiting != approvedState.waiting) return false;
        if (this.withdrawing != approvedState.withdrawing) return false;
        return this.error == approvedState.error;
    }

    @Override
    public int hashCode() {
        int hash = this.review.hashCode() * 31;
        // Field order matches equals: review, waiting, the withdrawing flag folded in by the
        // helper, then error with null counted as 0.
        int hashWithFlag = CommonUtils.combineHashFlag((this.waiting.hashCode() + hash) * 31, 31, this.withdrawing);
        WithdrawFailure error = this.error;
        return hashWithFlag + (error == null ? 0 : error.hashCode());
    }

    @Override
    public String toString() {
        return "Approved(review=" + this.review + ", waiting=" + this.waiting + ", withdrawing=" + this.withdrawing + ", error=" + this.error + ")";
    }
}
