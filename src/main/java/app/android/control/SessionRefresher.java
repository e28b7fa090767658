/*
 * Refreshes an expired authentication session, allowing only one refresh at a time across the
 * process through the static refreshLock. The caller supplies three callbacks: currentSession
 * reads the stored session, requestRefresh trades a refresh token and continuation key for a new
 * session, and shouldCommit decides whether to accept the result. Reads and the final commit check
 * run inside EntitlementSupport.lock. This lets the stored session be compared with the one the
 * refresh started from before a result is returned. A null result means there is no usable
 * refreshed session.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;
import app.log.MessagingHelpers;
import kotlin.collections.ArraysKt;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public abstract class SessionRefresher {
   public static final ReentrantLock refreshLock = new ReentrantLock();

   /**
    * Returns the refreshed session or a newer session that is still valid. Returns null when there
    * is no session, the identity changed, the refresh token is unusable, or the commit was
    * refused. Every throwable, including checked ones, leaves unchanged through rethrow.
    */
   public static final AuthSession refreshSession(AuthSession expired, Function0 currentSession, Function2 requestRefresh, Function2 shouldCommit) {
      try {
         ReentrantLock lock;
         boolean locked;
         try {
            lock = refreshLock;
            ThreadLocal<?> operation = OperationBudget.currentOperation;
            locked = lock.tryLock(EntitlementSupport.currentTimeoutMillis(), TimeUnit.MILLISECONDS);
         } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interrupt into an I/O cancellation.
            Thread.currentThread().interrupt();
            InterruptedIOException cancelled = new InterruptedIOException("Android session refresh wait was cancelled");
            cancelled.initCause((Throwable)e);
            throw cancelled;
         }

         // The wait is bounded by the current timeout, so a stalled refresh in another thread
         // shows up here as a timeout.
         if (!locked) {
            throw new SocketTimeoutException("Android session refresh wait deadline exceeded");
         }

         try {
            EntitlementSupport.currentTimeoutMillis();
            AuthSession current;
            synchronized (EntitlementSupport.lock) {
               current = (AuthSession)currentSession.invoke();
            }

            if (current == null) {
               return null;
            }

            Object identityCheck;
            try {
               EntitlementSupport.requireSameIdentity(expired, current);
               identityCheck = current;
            } catch (Throwable e) {
               identityCheck = MessagingHelpers.toFailure(e);
            }

            if (identityCheck instanceof Result.Failure) {
               return null;
            }

            // A session that was already replaced and is still valid needs no refresh.
            if (!current.accessToken.equals(expired.accessToken) && !current.isExpired()) {
               return current;
            }

            String refreshToken = current.refreshToken;
            if (refreshToken == null || !EntitlementSupport.isPlainText(refreshToken)) {
               return null;
            }

            char[] hexDigits = HexDigest.HEX_DIGITS;
            // The key is the SHA-256 hex of a fixed label, the tenant, the user, the access token
            // and the refresh token. The retry below therefore sends the same key as the first
            // attempt.
            String continuation = new JSONArray(ArraysKt.asList(new String[]{"8tunnel-refresh-continuation-v1", current.tenant.tenantId, current.tenant.userId, current.accessToken, refreshToken})).toString();
            continuation = HexDigest.sha256Hex(continuation);

            AuthSession refreshed;
            try {
               // Lets the IOException thrown by the callback be caught here.
               if (false) {
                  throw (IOException)null;
               }

               refreshed = (AuthSession)requestRefresh.invoke(refreshToken, continuation);
            } catch (IOException e) {
               // One retry is made only when the thread isn't interrupted and the stored session
               // is unchanged; a second IOException propagates.
               if (Thread.currentThread().isInterrupted()) {
                  throw e;
               }

               boolean stillCurrent;
               synchronized (EntitlementSupport.lock) {
                  stillCurrent = isSameSession(current, (AuthSession)currentSession.invoke());
               }

               if (!stillCurrent) {
                  return null;
               }

               refreshed = (AuthSession)requestRefresh.invoke(refreshToken, continuation);
            }

            // A response for another identity, or one without a plain-text refresh token, fails
            // instead of being returned.
            EntitlementSupport.requireSameIdentity(current, refreshed);
            String renewedToken = refreshed.refreshToken;
            if (renewedToken == null || !EntitlementSupport.isPlainText(renewedToken)) {
               throw new IllegalArgumentException("Auth refresh response is missing renewable session authority");
            }

            synchronized (EntitlementSupport.lock) {
               if (isSameSession(current, (AuthSession)currentSession.invoke()) && ((Boolean)shouldCommit.invoke(current, refreshed)).booleanValue()) {
                  return refreshed;
               }
            }

            return null;
         } finally {
            refreshLock.unlock();
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * False when current is null; the refresh token comparison also handles null on either side.
    */
   public static final boolean isSameSession(AuthSession original, AuthSession current) {
      if (current != null && current.accessToken.equals(original.accessToken) && Intrinsics.areEqual(current.refreshToken, original.refreshToken) && current.tenant.tenantId.equals(original.tenant.tenantId) && current.tenant.userId.equals(original.tenant.userId)) {
         return true;
      } else {
         return false;
      }
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
