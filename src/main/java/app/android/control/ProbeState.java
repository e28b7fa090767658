/*
 * Mutable state that limits how often probing happens, driven by two growing counters. evaluate
 * banks the growth of each counter into its own capped budget. It then decides from those budgets,
 * the elapsed time and a force flag. A round that probes records its time and empties the sample
 * budget. The fields are updated without any locking.
 */
package app.android.control;

public final class ProbeState {

    /**
     * Banks growth of the secondary counter, capped at 65536; a full budget allows service
     * samples.
     */
    public long tokenBudget;

    /**
     * evaluate only reads this field. A null value, or an age of 120000 ms or more, makes a sample
     * due.
     */
    public Long lastSampleMs;

    public Long lastRoundMs;

    public Long lastPrimaryCount;

    /**
     * Banks growth of the primary counter, capped at 128, and every probing round resets it to 0.
     */
    public long sampleBudget = 0L;

    public Long lastSecondaryCount;

    public boolean started;

    /**
     * Decides whether this round probes, from the counter growth since the last call.
     * Missing or decreasing counters always force a full probe.
     */
    public final ProbeRound evaluate(long nowMs, Long primaryCount, Long secondaryCount, boolean force) {
        Long previousRoundMs = this.lastRoundMs;
        Long previousPrimary = this.lastPrimaryCount;
        Long previousSecondary = this.lastSecondaryCount;
        // Counts are stored before they are checked. A null count therefore also forces the next
        // call onto the full-probe path, because the previous value will then be null.
        this.lastPrimaryCount = primaryCount;
        this.lastSecondaryCount = secondaryCount;
        ProbeRound round;
        // The incremental path needs both counts, a prior round and prior counts, no counter that
        // decreased and no clock that went backwards. Anything else falls to the full probe below,
        // including the very first call.
        if (primaryCount != null && secondaryCount != null && previousRoundMs != null && previousPrimary != null && previousSecondary != null && primaryCount >= previousPrimary && secondaryCount >= previousSecondary && nowMs >= previousRoundMs) {
            long budget = this.tokenBudget + (secondaryCount - previousSecondary);
            long capped = budget;
            if (budget > 65536L) {
                capped = 65536L;
            }

            this.tokenBudget = capped;
            boolean tokensFull;
            if (capped >= 65536L) {
                tokensFull = true;
            } else {
                tokensFull = false;
            }

            Long lastSample = this.lastSampleMs;
            boolean sampleDue;
            if (lastSample != null && nowMs - lastSample < 120000L) {
                sampleDue = false;
            } else {
                sampleDue = true;
            }

            // Example: the primary counter goes from 10 to 50 with an empty sample budget, giving
            // 40, which is below 128. The round then probes only if 120000 ms have passed since
            // the last probing round.
            budget = this.sampleBudget + (primaryCount - previousPrimary);
            capped = budget;
            if (budget > 128L) {
                capped = 128L;
            }

            this.sampleBudget = capped;
            // The order of checks decides the outcome. Force wins first. Next comes a full sample
            // budget, which samples if tokens are full or a sample is due. Next comes elapsed
            // time, which samples only if tokens are full. Otherwise the round is skipped.
            if (force) {
                round = new ProbeRound(true, true);
            } else if (capped >= 128L) {
                round = new ProbeRound(true, tokensFull || sampleDue);
            } else if (nowMs - previousRoundMs >= 120000L) {
                round = new ProbeRound(true, tokensFull);
            } else {
                round = new ProbeRound(false, false);
            }
        } else {
            // Refilling the tokens means a service sample is allowed right after this baseline
            // round.
            this.tokenBudget = 65536L;
            round = new ProbeRound(true, true);
        }

        // lastRoundMs advances only on probing rounds, so skipped rounds keep measuring from the
        // last real probe.
        if (round.probe) {
            this.lastRoundMs = nowMs;
            this.sampleBudget = 0L;
        }

        return round;
    }
}
