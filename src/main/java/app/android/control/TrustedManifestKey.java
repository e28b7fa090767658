/*
 * A verification key built by TrustedManifestVerifier.parseKeys: its ID, its normalized algorithm
 * name, its raw public key bytes and an optional expiry. verify looks keys up by keyId, rejects
 * expired ones and passes the material to the Ed25519 check.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;
import app.welralio.ui.LayoutHelper;
import java.time.Instant;
import java.util.Arrays;

public final class TrustedManifestKey {

    public final String keyId;

    public final String algorithm;

    /**
     * Holds 32 raw bytes for ED25519 keys as parsed, and null for HS256 keys.
     */
    public final byte[] publicKeyMaterial;

    /**
     * Null means the key never expires. Otherwise verify rejects the key once this instant is no
     * longer after the current time.
     */
    public final Instant expiresAt;

    public TrustedManifestKey(String keyId, String algorithm, byte[] publicKeyMaterial, Instant expiresAt) {
        this.keyId = keyId;
        this.algorithm = algorithm;
        this.publicKeyMaterial = publicKeyMaterial;
        this.expiresAt = expiresAt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TrustedManifestKey)) {
            return false;
        }
        TrustedManifestKey that = (TrustedManifestKey) other;
        String otherKeyId = that.keyId;
        if (!Intrinsics.areEqual(this.keyId, otherKeyId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.algorithm, that.algorithm)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.publicKeyMaterial, that.publicKeyMaterial)) {
            return false;
        }
        return Intrinsics.areEqual(this.expiresAt, that.expiresAt);
    }

    @Override
    public final int hashCode() {
        int hash = CommonUtils.hashWithString(this.keyId.hashCode() * 31, 31, this.algorithm);
        byte[] material = this.publicKeyMaterial;
        int materialHash;
        if (material == null) {
            materialHash = 0;
        } else {
            materialHash = Arrays.hashCode(material);
        }
        // A null material or a null expiry adds 0, so an HS256 key without an expiry hashes from
        // its ID and algorithm alone.
        int result = (hash + materialHash) * 31;
        Instant expires = this.expiresAt;
        int expiresHash;
        if (expires == null) {
            expiresHash = 0;
        } else {
            expiresHash = expires.hashCode();
        }
        return result + expiresHash;
    }

    @Override
    public final String toString() {
        String id = this.keyId;
        String algorithmName = this.algorithm;
        // The key bytes are printed element by element, for example [1, 2, 3], or as null for
        // HS256 keys.
        String material = Arrays.toString(this.publicKeyMaterial);
        Instant expires = this.expiresAt;
        StringBuilder builder = new StringBuilder("TrustedManifestKey(keyID=");
        builder.append(id);
        builder.append(", algorithm=");
        LayoutHelper.appendAll(builder, algorithmName, ", publicKeyMaterial=", material, ", expiresAt=");
        builder.append(expires);
        builder.append(")");
        return builder.toString();
    }
}
