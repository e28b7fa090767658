/*
 * Immutable value holding one credential: an id, its secret material, a metadata hash and an
 * expiry in epoch milliseconds. Equality and hashing cover all four fields, so instances with
 * equal fields behave alike as map keys or set members.
 */
package app.connection;

import kotlin.jvm.internal.Intrinsics;

public final class StoredCredential {
    public final String credentialID;
    public final String secretMaterial;
    public final String metadataHash;
    public final long expiresAtEpochMs;

    /**
     * The expiry comes first among the parameters but last among the fields.
     */
    public StoredCredential(long expiresAtEpochMs, String credentialID, String secretMaterial, String metadataHash) {
        this.credentialID = credentialID;
        this.secretMaterial = secretMaterial;
        this.metadataHash = metadataHash;
        this.expiresAtEpochMs = expiresAtEpochMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StoredCredential)) {
            return false;
        }
        StoredCredential storedCredential = (StoredCredential) other;
        return Intrinsics.areEqual(this.credentialID, storedCredential.credentialID) && Intrinsics.areEqual(this.secretMaterial, storedCredential.secretMaterial) && Intrinsics.areEqual(this.metadataHash, storedCredential.metadataHash) && this.expiresAtEpochMs == storedCredential.expiresAtEpochMs;
    }

    @Override
    public final int hashCode() {
        // Requires a non-null credentialID, which is dereferenced directly here, whereas equals
        // compares nulls without error.
        return Long.hashCode(this.expiresAtEpochMs) + F2.a_2.d(F2.a_2.d(this.credentialID.hashCode() * 31, 31, this.secretMaterial), 31, this.metadataHash);
    }

    @Override
    public final String toString() {
        String str = this.credentialID;
        String str2 = this.secretMaterial;
        String str3 = this.metadataHash;
        return "StoredCredential(credentialID=" + str + ", secretMaterial=" + str2 + ", metadataHash=" + str3 + ", expiresAtEpochMs=" + this.expiresAtEpochMs + ")";
    }
}
