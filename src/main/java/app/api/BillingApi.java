/*
 * Builds the paths, query strings and JSON bodies for billing, credential-readiness,
 * gateway-region and credential-revocation requests, and passes each to
 * ApiClient.requestWithDefaults$default with the shared http client and baseUrl. Most methods
 * without a CorrelationContext parameter build a fresh CorrelationContext(7, null, null) per call,
 * while verifyGooglePlayPurchase and getAccessAward pass null. Several mutating requests tag their
 * context with an operation name through withOperation. Identifiers placed in paths are
 * URI-encoded, checked against a character pattern, or both, and a failed check throws
 * IllegalArgumentException before any request. Each method returns whatever JSONObject the client
 * returns, and the alias methods forward to a single implementation.
 */
package app.api;

import app.android.control.AuthSession;
import app.android.control.CorrelationContext;
import util.AndroidUpdateUtils;
import app.welralio.ui.LayoutHelper;
import app.util.CommonUtils;

import java.util.regex.Pattern;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public final class BillingApi {
   public final ApiClient http;
   public final String baseUrl;

   // Both variants initialise the same fields.
   public BillingApi(ApiClient http, String baseUrl, int variant) {
      switch (variant) {
         case 1:
            this.http = http;
            this.baseUrl = baseUrl;
            return;
         default:
            this.http = http;
            this.baseUrl = baseUrl;
            return;
      }
   }

   public static JSONObject getPlans(BillingApi api) {
      // The plan list is fixed to the personal tenant type and the public audience; no parameters
      // are taken.
      CorrelationContext correlation = new CorrelationContext(7, null, null);
      return ApiClient.requestWithDefaults$default(api.http, "GET", api.baseUrl, "/v1/billing/plans?tenant_type=personal&audience=public", (JSONObject)null, correlation, (AuthSession)null, (String)null, 488);
   }

   public static JSONObject getUsage(BillingApi api) {
      CorrelationContext correlation = new CorrelationContext(7, null, null);
      return ApiClient.requestWithDefaults$default(api.http, "GET", api.baseUrl, "/v1/billing/usage/current", (JSONObject)null, correlation, (AuthSession)null, (String)null, 456);
   }

   public final JSONObject getCurrentEntitlements(CorrelationContext correlation) {
      return ApiClient.requestWithDefaults$default(this.http, "GET", this.baseUrl, "/v1/billing/entitlements/current", (JSONObject)null, correlation, (AuthSession)null, (String)null, 488);
   }

   public static JSONObject getCurrentEntitlementsDefault(BillingApi api) {
      return api.getCurrentEntitlements(new CorrelationContext(7, null, null));
   }

   public final JSONObject createCheckout(String planPriceID, CorrelationContext correlation) throws JSONException {
      JSONObject body = new JSONObject();
      body.put("plan_price_id", planPriceID);
      body.put("quantity", 1);
      // withOperation is applied only when the context has no idempotencyKey, so a context that
      // already has one is sent as given. The quantity is always 1.
      if(correlation.idempotencyKey == null) {
         correlation = correlation.withOperation("billing_checkout");
      }

      return ApiClient.requestWithDefaults$default(this.http, "POST", this.baseUrl, "/v1/billing/checkout-sessions", body, correlation, (AuthSession)null, (String)null, 448);
   }

   public final JSONObject runtimeReadiness(String id, int runtimeConfigVersion, CorrelationContext correlation) {
      return getRuntimeReadiness(id, runtimeConfigVersion, correlation);
   }

   public final JSONObject getRuntimeReadiness(String id, int runtimeConfigVersion, CorrelationContext correlation) {
      // runtimeConfigVersion is appended as its decimal text, so 3 ends the path with
      // runtime_config_version=3.
      String path = "/v1/credentials/" + AndroidUpdateUtils.encodeUriComponent(id) + "/runtime-readiness?runtime_config_version=" + runtimeConfigVersion;
      return ApiClient.requestWithDefaults$default(this.http, "GET", this.baseUrl, path, (JSONObject)null, correlation, (AuthSession)null, (String)null, 456);
   }

   /**
    * profileId and routeMode are left out when they are null or when StringsKt.isBlank returns true for
    * them. profile_ref_type, platform=android and udp_required are always sent. Parameters keep
    * the order profile_id, profile_ref_type, platform, route_mode, udp_required.
    */
   public static JSONObject getGatewayRegions(BillingApi api, String profileId, String profileRefType, String routeMode, boolean udpRequired, CorrelationContext correlation) {
      String profileParam;
      // A blank profileId such as "  " is treated like null, so its parameter is omitted rather
      // than sent empty.
      if(profileId != null) {
         if(StringsKt.isBlank(profileId)) {
            profileId = null;
         }

         if(profileId != null) {
            profileParam = "profile_id=".concat(AndroidUpdateUtils.encodeQueryValue(profileId));
         } else {
            profileParam = null;
         }
      } else {
         profileParam = null;
      }

      String refTypeParam = "profile_ref_type=".concat(AndroidUpdateUtils.encodeQueryValue(profileRefType));
      String platformParam = "platform=".concat(AndroidUpdateUtils.encodeQueryValue("android"));
      String routeParam;
      if(routeMode != null) {
         if(StringsKt.isBlank(routeMode)) {
            routeMode = null;
         }

         if(routeMode != null) {
            routeParam = "route_mode=".concat(AndroidUpdateUtils.encodeQueryValue(routeMode));
         } else {
            routeParam = null;
         }
      } else {
         routeParam = null;
      }

      String udpParam = "udp_required=" + udpRequired;
      // Missing parameters are dropped before joining with "&".
      String path = CommonUtils.concat("/v1/gateway-regions?", CollectionsKt.joinToString(ArraysKt.filterNotNullTo(new String[]{profileParam, refTypeParam, platformParam, routeParam, udpParam, null}, new ArrayList<>()), "&", "", "", -1, "...", null));
      return ApiClient.requestWithDefaults$default(api.http, "GET", api.baseUrl, path, (JSONObject)null, correlation, (AuthSession)null, (String)null, 456);
   }

   public final JSONObject startTrial(String planID, CorrelationContext correlation) throws JSONException {
      JSONObject body = new JSONObject();
      body.put("plan_id", planID);
      // Unlike createCheckout, the trial operation name is applied whatever idempotencyKey the
      // context already holds.
      return ApiClient.requestWithDefaults$default(this.http, "POST", this.baseUrl, "/v1/billing/trials", body, correlation.withOperation("billing_trial"), (AuthSession)null, (String)null, 448);
   }

   public final JSONObject redeemPromotion(String code, String planPriceID, boolean replaceCurrentSubscription, CorrelationContext correlation) throws JSONException {
      // Same rule as createCheckout: the operation name is added only when no idempotencyKey is
      // set.
      if(correlation.idempotencyKey == null) {
         correlation = correlation.withOperation("billing_promotion_redeem");
      }

      JSONObject body = LayoutHelper.jsonOfPair("code", code, "plan_price_id", planPriceID);
      body.put("replace_current_subscription", replaceCurrentSubscription);
      return ApiClient.requestWithDefaults$default(this.http, "POST", this.baseUrl, "/v1/billing/promotions/redeem", body, correlation, (AuthSession)null, (String)null, 448);
   }

   public static JSONObject previewPromotion(BillingApi api, String code) throws JSONException {
      CorrelationContext correlation = new CorrelationContext(7, null, null);
      JSONObject body = new JSONObject();
      body.put("code", code);
      // Preview sends only the code and adds no operation name, unlike redeemPromotion.
      return ApiClient.requestWithDefaults$default(api.http, "POST", api.baseUrl, "/v1/billing/promotions/preview", body, correlation, (AuthSession)null, (String)null, 448);
   }

   public final JSONObject verifyGooglePlayPurchase(String purchaseToken) {
      // Passes a null CorrelationContext instead of building a default one; the client decides how
      // null is handled.
      return ApiClient.requestWithDefaults$default(this.http, "POST", this.baseUrl, "/v1/billing/google-play/purchases", LayoutHelper.jsonOf("purchase_token", purchaseToken), (CorrelationContext)null, (AuthSession)null, (String)null, 496);
   }

   public final JSONObject getAccessAward(String id) {
      // The id must start with a letter or digit and be 1 to 120 characters from letters, digits,
      // '_', '.', ':' and '-'. For example, "aw_1" passes, while "_aw" and "" fail. The id is then
      // concatenated without encoding, so only these characters reach the path.
      Pattern idPattern = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9_.:-]{0,119}$");
      if(!idPattern.matcher(id).matches()) {
         throw new IllegalArgumentException("Failed requirement.");
      }

      String path = "/v1/billing/access-awards/".concat(id);
      return ApiClient.requestWithDefaults$default(this.http, "GET", this.baseUrl, path, (JSONObject)null, (CorrelationContext)null, (AuthSession)null, (String)null, 504);
   }

   /** getSubscription under the name the access check uses. */
   public static JSONObject fetchAccountStatus(BillingApi api) {
      return getSubscription(api);
   }

   public static JSONObject getSubscription(BillingApi api) {
      CorrelationContext correlation = new CorrelationContext(7, null, null);
      return ApiClient.requestWithDefaults$default(api.http, "GET", api.baseUrl, "/v1/billing/subscription", (JSONObject)null, correlation, (AuthSession)null, (String)null, 456);
   }

   public static JSONObject cancelSubscription(BillingApi api, String subscriptionId) throws JSONException {
      CorrelationContext correlation = new CorrelationContext(7, null, null);
      // subscriptionId is URI-encoded between the subscriptions segment and the action segment;
      // resume and reactivate build their paths the same way.
      String path = "/v1/billing/subscriptions/" + AndroidUpdateUtils.encodeUriComponent(subscriptionId) + "/cancel";
      // Cancellation always asks for period end and sends a fixed reason string.
      JSONObject body = (new JSONObject()).put("at_period_end", true).put("reason", "android_customer_cancel");
      return ApiClient.requestWithDefaults$default(api.http, "POST", api.baseUrl, path, body, correlation.withOperation("billing_subscription_cancel"), (AuthSession)null, (String)null, 448);
   }

   public static JSONObject resumeSubscription(BillingApi api, String subscriptionId) {
      CorrelationContext correlation = new CorrelationContext(7, null, null);
      String path = "/v1/billing/subscriptions/" + AndroidUpdateUtils.encodeUriComponent(subscriptionId) + "/resume";
      JSONObject body = LayoutHelper.jsonOf("reason", "android_customer_resume");
      return ApiClient.requestWithDefaults$default(api.http, "POST", api.baseUrl, path, body, correlation.withOperation("billing_subscription_resume"), (AuthSession)null, (String)null, 448);
   }

   public static JSONObject reactivateSubscription(BillingApi api, String subscriptionId) {
      CorrelationContext correlation = new CorrelationContext(7, null, null);
      String path = "/v1/billing/subscriptions/" + AndroidUpdateUtils.encodeUriComponent(subscriptionId) + "/reactivate";
      JSONObject body = LayoutHelper.jsonOf("reason", "android_customer_reactivate");
      return ApiClient.requestWithDefaults$default(api.http, "POST", api.baseUrl, path, body, correlation.withOperation("billing_subscription_reactivate"), (AuthSession)null, (String)null, 448);
   }

   public static JSONObject listInvoices(BillingApi api, int offset, int defaultsMask) {
      CorrelationContext correlation = new CorrelationContext(7, null, null);
      // Bit 2 of defaultsMask selects the default offset.
      if((defaultsMask & 2) != 0) {
         offset = 0;
      }

      // Accepted offsets run from 0 to 100000 inclusive, so -1 or 100001 throws before any
      // request.
      if(offset < 0 || offset >= 100001) {
         throw new IllegalArgumentException("Invalid invoice offset");
      }

      // Offset 0 uses the bare path, with no limit or offset parameters. Any other offset goes
      // through CommonUtils.concatWithInt with the limit=50&offset= prefix.
      String path = offset == 0 ? "/v1/billing/invoices" : CommonUtils.concatWithInt(offset, "/v1/billing/invoices?limit=50&offset=", "");
      return ApiClient.requestWithDefaults$default(api.http, "GET", api.baseUrl, path, (JSONObject)null, correlation, (AuthSession)null, (String)null, 456);
   }

   public static JSONObject createPaymentMethodSetup(BillingApi api) throws JSONException {
      CorrelationContext correlation = new CorrelationContext(7, null, null);
      JSONObject body = (new JSONObject()).put("metadata", (new JSONObject()).put("source", "android_settings"));
      // The body is always {"metadata":{"source":"android_settings"}}, and the setup operation
      // name is always applied.
      return ApiClient.requestWithDefaults$default(api.http, "POST", api.baseUrl, "/v1/billing/payment-method-setup-sessions", body, correlation.withOperation("billing_payment_method_setup"), (AuthSession)null, (String)null, 448);
   }

   public static void revokeCredential(BillingApi api, String id, String reason, CorrelationContext correlation, AuthSession session, String accessToken, int defaultsMask) {
      // Set bits of defaultsMask replace the matching arguments with their defaults.
      CorrelationContext context = (defaultsMask & 4) != 0 ? new CorrelationContext(7, null, null) : correlation;
      // Only bits 4, 8 and 0x10 are read; id and reason are never defaulted. Example: mask 0x18
      // keeps the given correlation but drops session and token.
      AuthSession authSession = (defaultsMask & 8) != 0 ? null : session;
      String token = (defaultsMask & 0x10) != 0 ? null : accessToken;
      String path = "/v1/credentials/".concat(AndroidUpdateUtils.encodeUriComponent(id));
      // The response is discarded, and the operation name is applied to whichever context was
      // chosen.
      ApiClient.requestWithDefaults$default(api.http, "DELETE", api.baseUrl, path, LayoutHelper.jsonOf("reason_code", reason), context.withOperation("credential_revoke"), authSession, token, 256);
   }

   /** revokeCredential under the name its callers use. */
   public static void revokeCredential$default(BillingApi api, String id, String reason, CorrelationContext correlation, AuthSession session, String accessToken, int defaultsMask) {
      revokeCredential(api, id, reason, correlation, session, accessToken, defaultsMask);
   }

   public static void updatePaymentMethod(BillingApi api, String id, Boolean isDefault, String status) throws JSONException {
      CorrelationContext correlation = new CorrelationContext(7, null, null);
      // The whole id must be 1 to 180 characters from letters, digits, '.', '_', ':' and '-'; it
      // is still URI-encoded when the path is built.
      Pattern idPattern = Pattern.compile("[A-Za-z0-9._:-]{1,180}");
      if(!idPattern.matcher(id).matches()) {
         throw new IllegalArgumentException("Invalid payment method ID");
      } else {
         JSONObject body = new JSONObject();
         // Only non-null fields are sent, so passing both as null sends an empty JSON object;
         // status is not checked against any set of values.
         if(isDefault != null) {
            body.put("is_default", isDefault.booleanValue());
         }

         if(status != null) {
            body.put("status", status);
         }

         ApiClient.requestWithDefaults$default(api.http, "PATCH", api.baseUrl, "/v1/billing/payment-methods/".concat(AndroidUpdateUtils.encodeUriComponent(id)), body, correlation, (AuthSession)null, (String)null, 448);
      }
   }

   /** getCurrentEntitlementsDefault under the name its callers use. */
   public static JSONObject fetchEntitlements(BillingApi api) {
      return getCurrentEntitlementsDefault(api);
   }

   /** getCurrentEntitlements under the names its callers use. */
   public final JSONObject fetchEntitlement(CorrelationContext correlation) {
      return getCurrentEntitlements(correlation);
   }

   /**
    * Static form of the same request, using a fresh default context.
    */
   public static JSONObject fetchEntitlement(BillingApi api) {
      return getCurrentEntitlementsDefault(api);
   }

   /** createCheckout under the name its callers use. */
   public final JSONObject startCheckout(String planPriceID, CorrelationContext correlation) throws JSONException {
      return createCheckout(planPriceID, correlation);
   }

   /** createPaymentMethodSetup under the name its callers use. */
   public static JSONObject fetchPaymentSetup(BillingApi api) throws JSONException {
      return createPaymentMethodSetup(api);
   }

   /** getAccessAward under the name its callers use. */
   public final JSONObject getAward(String id) {
      return getAccessAward(id);
   }
}
