/*
 * Records a pending external payment while holding EntitlementSupport.syncLock. It first checks
 * that the stored protected auth session is still the production session for this account, then
 * durably writes an optional promotion and the handoff payload. Any throwable in that block
 * becomes a failure result. If the promotion was written but the payment step failed, the
 * promotion is cleared again. After the lock is released, a ResumeContinuation carrying the
 * success flag, snapshot, plan option and code runs for the target account.
 */
package app.welralio.ui;

import app.android.control.AuthSession;
import app.android.control.EntitlementSupport;
import app.android.control.TenantContext;
import app.billing.ResumeContinuation;
import app.connection.ProtectedStateStore;
import app.welralio.android.WelraLioMainActivity;
import app.log.MessagingHelpers;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.Result;
import kotlin.Unit;

public final class PaymentHandoffTask implements Runnable {
   public final WelraLioMainActivity activity;
   public final AuthSession account;
   public final ExternalPaymentHandoffSnapshot region;
   public final JSONObject promotion;
   public final AccountOperationToken target;
   public final PlanOption callback;
   public final String code;

   public PaymentHandoffTask(
      WelraLioMainActivity activity,
      AuthSession account,
      ExternalPaymentHandoffSnapshot region,
      JSONObject promotion,
      AccountOperationToken target,
      PlanOption callback,
      String code
   ) {
      super();
      this.activity = activity;
      this.account = account;
      this.region = region;
      this.promotion = promotion;
      this.target = target;
      this.callback = callback;
      this.code = code;
   }

   @Override
   public final void run() {
      WelraLioMainActivity activity = this.activity;
      AuthSession account = this.account;
      ExternalPaymentHandoffSnapshot region = this.region;
      JSONObject promotion = this.promotion;
      AccountOperationToken target = this.target;
      PlanOption callback = this.callback;
      String code = this.code;
      AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
      activity.getClass();
      boolean succeeded;
      // The session check and both writes happen while the lock is held, so no other code that
      // takes the same lock can run between them.
      synchronized (EntitlementSupport.syncLock) {
         boolean promotionSaved = false;
         Object result;
         try {
            JSONObject session = activity.getPreferencesStore().readProtected("auth_session");
            String environment;
            if (session != null) {
               environment = session.optString("environment");
            } else {
               environment = null;
            }

            // A missing session gives a null environment and stops at the first test, so session
            // is never read when null. A non-prod environment, or a different token, tenant or
            // user, fails the same way.
            if (!Intrinsics.areEqual(environment, "prod")
               || !Intrinsics.areEqual(session.optString("access_token"), account.accessToken)
               || !Intrinsics.areEqual(session.optString("tenant_id"), account.tenant.tenantId)
               || !Intrinsics.areEqual(session.optString("user_id"), account.tenant.userId)) {
               throw new IllegalStateException("Payment handoff account is no longer current");
            }

            if (promotion != null) {
               // The promotion is written before the payment payload. promotionSaved records that
               // this call wrote it, so the rollback below only undoes its own write.
               activity.getPreferencesStore().putDurable("pending_promotion", promotion, false);
               promotionSaved = true;
            }

            ProtectedStateStore store = activity.getPreferencesStore();
            TenantContext tenant = account.tenant;
            store.putDurable(
               "pending_external_payment",
               ResponseParsers.buildHandoffPayload(tenant.tenantId, tenant.userId, region),
               false
            );
            result = Unit.INSTANCE;
         } catch (Throwable error) {
            // Catching Throwable turns any error, including the account check above, into a
            // failure result, which makes succeeded false.
            result = MessagingHelpers.toFailure(error);
         }

         boolean failed = result instanceof Result.Failure;
         succeeded = !failed;

         // A promotion saved for a handoff that could not be stored is cleared again
         if (failed && promotionSaved) {
            String promotionId = null;
            if (promotion != null) {
               promotionId = promotion.optString("promotion_id");
               // A promotion ID that is not plain text is passed as null, so only the code may
               // identify what gets cleared.
               if (promotionId == null || !EntitlementSupport.isPlainText(promotionId)) {
                  promotionId = null;
               }
            }

            String promotionCode;
            if (promotion != null) {
               promotionCode = promotion.optString("code");
            } else {
               promotionCode = null;
            }

            activity.clearPendingPromotion(promotionId, promotionCode);
         }
      }

      // Runs whether or not the writes succeeded; the continuation receives the flag and decides
      // what follows.
      ResumeContinuation continuation = new ResumeContinuation(activity, succeeded, region, callback, code);
      activity.runForAccount(target.id, target.name, continuation);
   }
}
