package app.lease;

/**
 * Thrown when a lease poll is offered a lease that already failed: no new candidate is left.
 */
public final class CandidatesExhaustedException extends RuntimeException {
    public CandidatesExhaustedException(String message) {
        super(message);
    }
}
