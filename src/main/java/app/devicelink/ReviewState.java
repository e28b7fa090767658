/*
 * Immutable review-screen state holding the review, an action in progress (busy), a notice
 * outcome, an unresolved action and an optional retry delay. Four aliases copy busy and notice.
 * The mask constructor and copy follow the Kotlin default-argument pattern, where each bit marks
 * one argument to take its default.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

public final class ReviewState implements State {
        public final DeviceLinkReview review;

        public final DecisionAction busy;

        public final LinkOutcome notice;

        public final DecisionAction unresolved;
        public final Integer retryAfterSeconds;
        // busy under the names the reducer and the controller read.
        public final DecisionAction decision;
        public final DecisionAction action;
        public final DecisionAction pendingAction;
        public final LinkOutcome outcome;

        public ReviewState(DeviceLinkReview review, DecisionAction busy,
                           LinkOutcome notice, DecisionAction unresolved,
                           Integer retryAfterSeconds) {
            this.review = review;
            this.busy = busy;
            this.notice = notice;
            this.unresolved = unresolved;
            this.retryAfterSeconds = retryAfterSeconds;
            this.decision = busy;
            this.action = busy;
            this.pendingAction = busy;
            this.outcome = notice;
        }
        public ReviewState(DeviceLinkReview review, DecisionAction busy,
                           LinkOutcome notice, DecisionAction unresolved,
                           Integer retryAfterSeconds, int mask) {
            // Bits 2, 4, 8 and 16 replace busy, notice, unresolved and retryAfterSeconds with
            // null; review has no bit. Example: mask 6 keeps unresolved and the delay but nulls
            // busy and notice.
            this(review, (mask & 2) != 0 ? null : busy,
                    (mask & 4) != 0 ? null : notice, (mask & 8) != 0 ? null : unresolved,
                    (mask & 16) != 0 ? null : retryAfterSeconds);
        }

        public static ReviewState copy(ReviewState source, DecisionAction busy,
                                       LinkOutcome notice, Integer retryAfterSeconds, int mask) {
            // Here a set bit keeps the source value instead: bit 2 for busy, bit 16 for the delay.
            // review and unresolved always come from source, and notice always from the argument.
            // Example: mask 18 keeps the source busy and delay and takes the new notice.
            DecisionAction resolvedBusy = (mask & 2) != 0 ? source.busy : busy;
            Integer retryAfter = (mask & 16) != 0 ? source.retryAfterSeconds : retryAfterSeconds;
            return new ReviewState(source.review, resolvedBusy, notice, source.unresolved, retryAfter);
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof ReviewState)) return false;
            ReviewState that = (ReviewState) other;
            if (!Intrinsics.areEqual(this.review,
                    that.review)) return false;
            // busy, notice and unresolved are compared by reference, while review and the delay
            // use null-safe equals.
            if (this.busy != that.busy) return false;
            if (this.notice != that.notice) return false;
            if (this.unresolved != that.unresolved) return false;
            return Intrinsics.areEqual(this.retryAfterSeconds, that.retryAfterSeconds);
        }

        @Override
        public final int hashCode() {
            // review must be non-null for hashing. The nullable fields hash as 0 when null.
            int result = this.review.hashCode();
            result = result * 31 + (this.busy == null ? 0
                    : this.busy.hashCode());
            result = result * 31 + (this.notice == null ? 0
                    : this.notice.hashCode());
            result = result * 31 + (this.unresolved == null ? 0
                    : this.unresolved.hashCode());
            result = result * 31 + (this.retryAfterSeconds == null ? 0
                    : this.retryAfterSeconds.hashCode());
            return result;
        }

        @Override
        public final String toString() {
            // Prints as Review(...) and leaves out the alias fields.
            return "Review(review=" + this.review + ", busy=" + this.busy + ", "
                    + "notice=" + this.notice + ", unresolved=" + this.unresolved + ", "
                    + "retryAfterSeconds=" + this.retryAfterSeconds + ")";
        }
    }
