/*
 * Immutable value describing the connection screen as seven independent flags, plus connected,
 * which always equals tunnelEstablished. equals, hashCode and toString cover only the seven flags;
 * connected needs no separate handling because it is set from tunnelEstablished.
 */
package app.welralio.ui;

public final class ConnectionPresentation {
    public final boolean tunnelEstablished;
    public final boolean connecting;
    public final boolean routeVerified;
    public final boolean verificationPending;
    public final boolean error;
    public final boolean recovering;
    public final boolean connectionConfirmed;
    /** Other name of tunnelEstablished (SessionState.vpnStatus()); not one of the seven flags. */
    public final boolean connected;

    /**
     * All seven parameters are boolean and follow the field order, so passing two of them in
     * swapped order compiles and silently swaps their meanings.
     */
    public ConnectionPresentation(boolean tunnelEstablished, boolean connecting, boolean routeVerified, boolean verificationPending, boolean error, boolean recovering, boolean connectionConfirmed) {
        this.tunnelEstablished = tunnelEstablished;
        this.connecting = connecting;
        this.routeVerified = routeVerified;
        this.verificationPending = verificationPending;
        this.error = error;
        this.recovering = recovering;
        this.connectionConfirmed = connectionConfirmed;
        this.connected = tunnelEstablished;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConnectionPresentation)) {
            return false;
        }
        ConnectionPresentation that = (ConnectionPresentation) other;
        // Two instances with the same seven flags are equal; connected can be skipped because it
        // mirrors tunnelEstablished.
        return this.tunnelEstablished == that.tunnelEstablished && this.connecting == that.connecting && this.routeVerified == that.routeVerified && this.verificationPending == that.verificationPending && this.error == that.error && this.recovering == that.recovering && this.connectionConfirmed == that.connectionConfirmed;
    }

    @Override
    public final int hashCode() {
        // Folds the seven flags in declaration order with multiplier 31, using the same fields as
        // equals so equal values hash alike.
        return (((((Boolean.hashCode(this.tunnelEstablished) * 31 + Boolean.hashCode(this.connecting)) * 31 + Boolean.hashCode(this.routeVerified)) * 31 + Boolean.hashCode(this.verificationPending)) * 31 + Boolean.hashCode(this.error)) * 31 + Boolean.hashCode(this.recovering)) * 31 + Boolean.hashCode(this.connectionConfirmed);
    }

    @Override
    public final String toString() {
        // The text starts with AndroidConnectionPresentation rather than the class name, which
        // matters when searching logs for it.
        return "AndroidConnectionPresentation(tunnelEstablished=" + this.tunnelEstablished + ", connecting=" + this.connecting + ", routeVerified=" + this.routeVerified + ", verificationPending=" + this.verificationPending + ", error=" + this.error + ", recovering=" + this.recovering + ", connectionConfirmed=" + this.connectionConfirmed + ")";
    }
}
