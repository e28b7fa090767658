/*
 * Immutable value recording whether a connection is usable, whether it is blocked, and a revision
 * number. Equality, hashing and text form all use these three fields. The no-argument constructor
 * gives false, false and revision 0.
 */
package app.billing;

import app.util.CommonUtils;

public final class ConnectionState {
    public final boolean usable;
    public final boolean blocked;
    public final long revision;

    public ConnectionState() {
        this(false, false, 0L);
    }

    public ConnectionState(boolean usable, boolean blocked, long revision) {
        this.usable = usable;
        this.blocked = blocked;
        this.revision = revision;
    }

    /**
     * Builds a new state in which bit 1 of mask keeps state's usable and bit 2 keeps its blocked,
     * in place of the given arguments. Revision always comes from the argument. For example, mask
     * 3 with revision 7 copies both flags and only changes the revision to 7.
     */
    public static ConnectionState copy(ConnectionState state, boolean usable, boolean blocked, long revision, int mask) {
        if ((mask & 1) != 0) {
            usable = state.usable;
        }
        if ((mask & 2) != 0) {
            blocked = state.blocked;
        }
        return new ConnectionState(usable, blocked, revision);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectionState)) {
            return false;
        }
        ConnectionState state = (ConnectionState) obj;
        if (this.usable != state.usable || this.blocked != state.blocked) {
            return false;
        }
        return this.revision == state.revision;
    }

    public final int hashCode() {
        return Long.hashCode(this.revision) + CommonUtils.hashWithBoolean(Boolean.hashCode(this.usable) * 31, 31, this.blocked);
    }

    public final String toString() {
        return "State(usable=" + this.usable + ", blocked=" + this.blocked + ", revision=" + this.revision + ")";
    }
}
