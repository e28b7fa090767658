/*
 * Carries the correlation, request and idempotency ids sent with API calls and derives new
 * contexts from an existing one. withNewIds keeps only the correlation ID, while withOperation
 * keeps the correlation and request IDs and derives the key from the current key, or the
 * correlation ID when there is none. Every derived context is built through copyWith, which always
 * keeps the correlation ID. Generated ids are a prefix followed by a random UUID.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;

public final class CorrelationContext {
  public final String correlationID;
  public final String requestID;
  public final String idempotencyKey;
  // The same ids under the names the connect workflow reads.
  public final String correlationId;
  public final String attemptKey;

  /**
   * correlationID and requestID must be non-null; idempotencyKey may be null, and the alias fields
   * hold the same references.
   */
  public CorrelationContext(String correlationID, String requestID, String idempotencyKey) {
    Intrinsics.checkNotNullParameter(correlationID, "correlationID");
    Intrinsics.checkNotNullParameter(requestID, "requestID");
    this.correlationID = correlationID;
    this.requestID = requestID;
    this.idempotencyKey = idempotencyKey;
    this.correlationId = correlationID;
    this.attemptKey = idempotencyKey;
  }

  /** Always generates a fresh {@code req_} request ID; bit 1 of {@code mask} generates a {@code corr_} correlation ID and bit 4 drops the idempotency key. */
  public CorrelationContext(int mask, String correlationID, String idempotencyKey) {
    this((mask & 1) != 0 ? "corr_" + CorrelationContext.newLowerUuid() : correlationID, "req_" + CorrelationContext.newLowerUuid(), (mask & 4) != 0 ? null : idempotencyKey);
  }

  /**
   * Lowercasing uses Locale.ROOT so the result does not depend on the device locale.
   */
  private static String newLowerUuid() {
    var uuid = java.util.UUID.randomUUID().toString();
    Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
    var lower = uuid.toLowerCase(java.util.Locale.ROOT);
    Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
    return lower;
  }

  public final CorrelationContext withNewIds() {
    // Mask 1 leaves bit 2 clear, so the fresh req_ id replaces the request ID, and the key becomes
    // a fresh op_ id.
    return CorrelationContext.copyWith(this, "req_" + java.util.UUID.randomUUID(), "op_" + java.util.UUID.randomUUID(), 1);
  }

  public final CorrelationContext withOperation(String operation) {
    // Falling back to the correlation ID means a derived key exists even when this context has no
    // idempotency key.
    String base = (idempotencyKey != null) ? idempotencyKey : correlationID;
    // Mask 3 sets bit 2, so the null request ID passed here is swapped for the current one before
    // the null check.
    return CorrelationContext.copyWith(this, null, app.util.CommonUtils.concat3(base, "_", operation), 3);
  }

  public final CorrelationContext forStage(String stage) { return withOperation(stage); }

  /** The context of the next attempt of one flow: same correlation ID, new request ID and key. */
  public final CorrelationContext next() { return withNewIds(); }

  /** Keeps the correlation ID; bit 2 of {@code mask} keeps the request ID. */
  public static CorrelationContext copyWith(CorrelationContext self, String requestID, String idempotencyKey, int mask) {
    String correlationID = self.correlationID;
    if ((mask & 2) != 0) requestID = self.requestID;
    // When bit 2 is clear, the caller must supply a non-null requestID or this check throws.
    Intrinsics.checkNotNullParameter(correlationID, "correlationID");
    Intrinsics.checkNotNullParameter(requestID, "requestID");
    return new CorrelationContext(correlationID, requestID, idempotencyKey);
  }

  /**
   * Only the three primary ids are compared; the alias fields are copies of them.
   */
  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof CorrelationContext)) return false;
    CorrelationContext other = (CorrelationContext) o;
    if (!Intrinsics.areEqual(correlationID, other.correlationID)) return false;
    if (!Intrinsics.areEqual(requestID, other.requestID)) return false;
    if (!Intrinsics.areEqual(idempotencyKey, other.idempotencyKey)) return false;
    return true;
  }

  @Override
  public final int hashCode() {
    int result = correlationID.hashCode();
    result = 31 * result + requestID.hashCode();
    result = 31 * result + ((idempotencyKey == null) ? 0 : idempotencyKey.hashCode());
    return result;
  }

  @Override
  public final String toString() {
    return "CorrelationContext(correlationID=" + this.correlationID + ", requestID=" + this.requestID + ", idempotencyKey=" + this.idempotencyKey + ")";
  }
}
