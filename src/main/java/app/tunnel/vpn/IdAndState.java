/*
 * Pairs a string identifier with an int state as a value object. Equality and hashing cover both
 * fields, and toString prints the state through CommonUtils.workStateName.
 */
package app.tunnel.vpn;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.internal.play_billing.Q_2;

public final class IdAndState {

    public String identifier;

    public int state;

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof IdAndState) && Intrinsics.areEqual(this.identifier, ((IdAndState) obj).identifier) && this.state == ((IdAndState) obj).state;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Unlike equals, which compares identifiers with a null-tolerant check, this throws
        // NullPointerException when identifier is null.
        return Q_2.p(this.state) + (this.identifier.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "IdAndState(id=" + this.identifier + ", state=" + CommonUtils.workStateName(this.state) + ")";
    }
}
