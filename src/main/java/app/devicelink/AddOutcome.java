/*
 * Four results of an add attempt; AddedReview stores one with each review.
 */
package app.devicelink;

public enum AddOutcome {
    ACTIVE, LIMIT_REACHED, NEEDS_ADMIN, SIGNED_IN
}
