/*
 * Holds an access token with an optional refresh token, expiry and tenant, and reports expiry by
 * comparing the stored epoch milliseconds with the wall clock.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;

public final class AuthSession {
  public final String accessToken;
  public final String refreshToken;
  /**
   * Null means the session never expires and is not refreshable.
   */
  public final Long expiresAtEpochMs;
  public final TenantContext tenant;

  /** @param expiresAtEpochMs expiry in epoch milliseconds, or null */
  public AuthSession(String accessToken, String refreshToken, Long expiresAtEpochMs, TenantContext tenant) {
    this.accessToken = accessToken;
    this.refreshToken = refreshToken;
    this.expiresAtEpochMs = expiresAtEpochMs;
    this.tenant = tenant;
  }

  /**
   * An expiry equal to the current time already counts as expired; for example, an expiry of 1000
   * checked at 1000 ms is expired.
   */
  public final boolean isExpired() { return expiresAtEpochMs != null && expiresAtEpochMs <= System.currentTimeMillis(); }

  /** A session with an expiry is renewed through its refresh token, so it must carry one. */
  public final boolean isRefreshable() { return expiresAtEpochMs != null; }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof AuthSession)) return false;
    var that = (AuthSession) other;
    if (!Intrinsics.areEqual(this.accessToken, that.accessToken)) return false;
    if (!Intrinsics.areEqual(this.refreshToken, that.refreshToken)) return false;
    if (!Intrinsics.areEqual(this.expiresAtEpochMs, that.expiresAtEpochMs)) return false;
    if (!Intrinsics.areEqual(this.tenant, that.tenant)) return false;
    return true;
  }

  /**
   * accessToken and tenant are hashed without a null guard, so they are expected non-null;
   * refreshToken and expiry add 0 when null.
   */
  @Override
  public final int hashCode() {
    int result = accessToken.hashCode();
    result = 31 * result + ((refreshToken == null) ? 0 : refreshToken.hashCode());
    result = 31 * result + ((expiresAtEpochMs == null) ? 0 : expiresAtEpochMs.hashCode());
    result = 31 * result + tenant.hashCode();
    return result;
  }

  @Override
  public final String toString() {
    return "AuthSession(accessToken=" + this.accessToken + ", refreshToken=" + this.refreshToken + ", expiresAtEpochMs=" + this.expiresAtEpochMs + ", tenant=" + this.tenant + ")";
  }
}
