/*
 * Immutable value that pairs a token string with the instant it was issued. equals and hashCode
 * both use the two fields, and toString returns only the class name, so the token never appears in
 * the text.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

import java.time.Instant;

public final class DeviceLinkProof {

   public final String token;
   public final Instant issuedAt;

   public DeviceLinkProof(String token, Instant issuedAt) {
      this.token = token;
      this.issuedAt = issuedAt;
   }

   @Override
   final public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof DeviceLinkProof)) return false;

      DeviceLinkProof proof = (DeviceLinkProof) other;
      if (!Intrinsics.areEqual(this.token, proof.token)) {
         return false;
      } else {
         return Intrinsics.areEqual(this.issuedAt, proof.issuedAt);
      }
   }

   @Override
   final public int hashCode() {
      // Both fields must be non-null here. The hash is the token's hash times 31 plus issuedAt's
      // hash, so proofs that are equal always hash alike.
      return this.issuedAt.hashCode() + this.token.hashCode() * 31;
   }

   @Override
   final public String toString() {
      return "DeviceLinkProof";
   }
}
