/*
 * Immutable pair of a cycle number and the count of attempts made within it, compared and hashed
 * by value.
 */
package app.android.control;

public final class RecoveryCursor {
    public final int attemptsInCycle;
    public final int cycle;

    public RecoveryCursor(int attemptsInCycle, int cycle) {
        this.attemptsInCycle = attemptsInCycle;
        this.cycle = cycle;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecoveryCursor)) {
            return false;
        }
        RecoveryCursor recoveryCursor = (RecoveryCursor) other;
        return this.attemptsInCycle == recoveryCursor.attemptsInCycle && this.cycle == recoveryCursor.cycle;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so the hash is attemptsInCycle times 31 plus
        // cycle. For example, (2, 1) gives 63.
        return Integer.hashCode(this.cycle) + (Integer.hashCode(this.attemptsInCycle) * 31);
    }

    @Override
    public final String toString() {
        return "RecoveryCursor(attemptsInCycle=" + this.attemptsInCycle + ", cycle=" + this.cycle + ")";
    }
}
