/*
 * Holds the Base64 ciphertext and Base64 IV returned by CredentialVault.encryptSecret; equality
 * and the hash use both strings.
 */
package app.connection;

import kotlin.jvm.internal.Intrinsics;

public final class EncryptedSecret {
    public final String ciphertext;
    public final String iv;

    public EncryptedSecret(String ciphertext, String iv) {
        this.ciphertext = ciphertext;
        this.iv = iv;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EncryptedSecret)) {
            return false;
        }
        EncryptedSecret encryptedSecret = (EncryptedSecret) obj;
        return !Intrinsics.areEqual(this.ciphertext, encryptedSecret.ciphertext) ? false : Intrinsics.areEqual(this.iv, encryptedSecret.iv);
    }

    public int hashCode() {
        // Computed as iv.hashCode() + ciphertext.hashCode() * 31.
        return this.iv.hashCode() + (this.ciphertext.hashCode() * 31);
    }

    public String toString() {
        return "EncryptedSecret(ciphertext=" + this.ciphertext + ", iv=" + this.iv + ')';
    }
}
