/*
 * Immutable value holding a generation number, client id, verifier, state and callback, with
 * equality, hashing and a text form built from them. The redirect is not a field: toString prints
 * it as a fixed part of the text and hashCode folds in a constant for it, so two leases compare by
 * their five fields alone.
 */
package app.devicelink;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class Lease {
    public final long generation;
    public final String clientId;
    public final String verifier;
    public final String state;
    public final app.devicelink.ResultCallback2 callback;

    public Lease(long generation, String clientId, String verifier, String state, app.devicelink.ResultCallback2 callback) {
        this.generation = generation;
        this.clientId = clientId;
        this.verifier = verifier;
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final boolean equals(Object other) {
        // Generation is compared first, then the client id with a null-tolerant check, then
        // verifier, state and callback with equals.
        return this == other ? true : other instanceof app.devicelink.Lease?this.generation == ((app.devicelink.Lease)other).generation && Intrinsics.areEqual(this.clientId, ((app.devicelink.Lease)other).clientId) && this.verifier.equals(((app.devicelink.Lease)other).verifier) && this.state.equals(((app.devicelink.Lease)other).state) && this.callback.equals(((app.devicelink.Lease)other).callback) : false;
    }

    @Override
    public final int hashCode() {
        // Fields are combined in the same order equals compares them, so leases that are equal
        // hash alike.
        int result = Long.hashCode(this.generation) * 31;
        // the fixed redirect contributes a constant hash
        int hash = CommonUtils.hashWithString(CommonUtils.hashWithString(((this.clientId.hashCode() + result) * 31 + 287322684) * 31, 31, this.verifier), 31, this.state);
        return this.callback.hashCode() + hash;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Lease(generation=");
        stringBuilder.append(this.generation);
        stringBuilder.append(", clientId=");
        stringBuilder.append(this.clientId);
        stringBuilder.append(", redirect=https://redirect.example/tglogin, verifier=");
        stringBuilder.append(this.verifier);
        stringBuilder.append(", state=");
        stringBuilder.append(this.state);
        stringBuilder.append(", callback=");
        stringBuilder.append(this.callback);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
