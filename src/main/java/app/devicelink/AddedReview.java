/*
 * Immutable UI state holding a review and the outcome of adding it; result is set from the same
 * argument as outcome, so either name reads the same value.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

public final class AddedReview implements DeviceLinkUiState {
    public final DeviceLinkReview review;
    public final AddOutcome outcome;
    public final AddOutcome result;

    public AddedReview(DeviceLinkReview review, AddOutcome outcome) {
        this.review = review;
        this.outcome = outcome;
        this.result = outcome;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AddedReview)) return false;
        AddedReview addedReview = (AddedReview) obj;
        // review is compared null-safely and outcome by reference, which is exact for enum
        // constants; result is left out because it always equals outcome.
        if (!Intrinsics.areEqual(this.review, addedReview.review)) return false;
        return this.outcome == addedReview.outcome;
    }

    @Override
    public int hashCode() {
        return this.outcome.hashCode() + (this.review.hashCode() * 31);
    }

    @Override
    public String toString() {
        return "Added(review=" + this.review + ", outcome=" + this.outcome + ")";
    }
}
