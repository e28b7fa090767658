/*
 * Immutable value for one verification check: a type and status plus an optional evidence source,
 * observation time, expiry time and reason code, all kept as strings. The constructor accepts any
 * values without checks. equals compares all six fields, hashCode folds them together with the
 * 31-multiplier scheme, and toString lists them in declaration order.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

import app.util.CommonUtils;

public final class VerificationRequirement {
   public final String checkType;
   public final String status;
   public final String evidenceSource;
   public final String observedAt;
   public final String expiresAt;
   public final String reasonCode;

   public VerificationRequirement(String checkType, String status, String evidenceSource, String observedAt, String expiresAt, String reasonCode) {
      super();
      this.checkType = checkType;
      this.status = status;
      this.evidenceSource = evidenceSource;
      this.observedAt = observedAt;
      this.expiresAt = expiresAt;
      this.reasonCode = reasonCode;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other instanceof VerificationRequirement) {
         VerificationRequirement requirement = (VerificationRequirement)other;
         if (!Intrinsics.areEqual(this.checkType, requirement.checkType)) {
            return false;
         } else if (!Intrinsics.areEqual(this.status, requirement.status)) {
            return false;
         } else if (!Intrinsics.areEqual(this.evidenceSource, requirement.evidenceSource)) {
            return false;
         } else if (!Intrinsics.areEqual(this.observedAt, requirement.observedAt)) {
            return false;
         } else if (!Intrinsics.areEqual(this.expiresAt, requirement.expiresAt)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.reasonCode, requirement.reasonCode);
         }
      } else {
         return false;
      }
   }

   /**
    * checkType.hashCode() is called directly, so hashing needs a non-null checkType. The four
    * optional fields count as 0 when null, and each step multiplies the running hash by 31 before
    * adding the next field.
    */
   public int hashCode() {
      int hash = (((CommonUtils.hashWithString(this.checkType.hashCode() * 31, 31, this.status) + (this.evidenceSource == null ? 0 : this.evidenceSource.hashCode())) * 31 + (this.observedAt == null ? 0 : this.observedAt.hashCode())) * 31 + (this.expiresAt == null ? 0 : this.expiresAt.hashCode())) * 31;
      String reasonCode = this.reasonCode;
      int reasonHash;
      if (reasonCode == null) {
         reasonHash = 0;
      } else {
         reasonHash = reasonCode.hashCode();
      }

      return hash + reasonHash;
   }

   /**
    * The output names every field, for example "VerificationRequirement(checkType=...,
    * reasonCode=...)".
    */
   public String toString() {
      StringBuilder builder = new StringBuilder("VerificationRequirement(checkType=");
      builder.append(this.checkType);
      builder.append(", status=");
      builder.append(this.status);
      builder.append(", evidenceSource=");
      builder.append(this.evidenceSource);
      builder.append(", observedAt=");
      builder.append(this.observedAt);
      builder.append(", expiresAt=");
      builder.append(this.expiresAt);
      builder.append(", reasonCode=");
      return CommonUtils.appendTwo(builder, this.reasonCode, ")");
   }
}
