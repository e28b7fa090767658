/*
 * Builds requests for the VPN session endpoints (active-session lookup, connect bundles,
 * disconnect, usage), device preferences and a group-promotion claim, and sends each through
 * ApiClient.requestWithDefaults$default with the shared client and baseUrl. The client is stored
 * twice, as http and client, both holding the same reference. The $default helpers read a bit mask
 * that swaps chosen arguments for defaults before calling the full method, and several static
 * helpers build a fresh CorrelationContext(7, null, null) per call. Mutating requests other than
 * usage reporting tag their context with an operation name through withOperation.
 */
package app.api;

import app.android.control.AuthSession;
import app.android.control.CorrelationContext;
import util.AndroidUpdateUtils;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.text.StringsKt;

public final class VpnSessionApi {
   public final ApiClient http;
   public final String baseUrl;
   // The name request callers read the client under.
   public final ApiClient client;

   // Both variants initialise the same fields.
   public VpnSessionApi(ApiClient http, String baseUrl, int variant) {
      this.client = http;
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

   public static JSONObject getDevicePreferences(VpnSessionApi api, String deviceID) {
      CorrelationContext correlation = new CorrelationContext(7, null, null);
      // deviceID is URI-encoded into the path segment.
      String path = "/v1/devices/" + AndroidUpdateUtils.encodeUriComponent(deviceID) + "/preferences";
      return ApiClient.requestWithDefaults$default(api.http, "GET", api.baseUrl, path, (JSONObject)null, correlation, (AuthSession)null, (String)null, 456);
   }

   public final JSONObject listActiveSessions(String deviceID, CorrelationContext correlation, AuthSession session, String accessToken, boolean includeConnectionOperation) {
      // With includeConnectionOperation true, &include_connection_operation=true follows the
      // encoded device_id; with false, nothing is added.
      String path = "/v1/vpn-sessions/active?device_id=" + AndroidUpdateUtils.encodeQueryValue(deviceID) + (includeConnectionOperation?"&include_connection_operation=true":"");
      return ApiClient.requestWithDefaults$default(this.http, "GET", this.baseUrl, path, (JSONObject)null, correlation, session, accessToken, 264);
   }

   public static JSONObject listActiveSessions$default(VpnSessionApi api, String deviceID, CorrelationContext correlation, AuthSession session, String accessToken, int defaultsMask) {
      // Set bits of defaultsMask replace the matching arguments with their defaults.
      if((defaultsMask & 2) != 0) {
         correlation = new CorrelationContext(7, null, null);
      }

      if((defaultsMask & 4) != 0) {
         session = null;
      }

      if((defaultsMask & 8) != 0) {
         accessToken = null;
      }

      return api.listActiveSessions(deviceID, correlation, session, accessToken, false);
   }

   public final JSONObject connectBundle(JSONObject request, CorrelationContext correlation) throws JSONException, java.io.IOException {
      // Round-trips the request through its JSON text, so adding app_version changes a copy and
      // the caller's object stays as it was.
      JSONObject body = new JSONObject(request.toString());
      String appVersion = this.http.appVersion;
      // A blank app version is not sent, which leaves any app_version already in the request; a
      // non-blank one overwrites it.
      if(StringsKt.isBlank(appVersion)) {
         appVersion = null;
      }

      if(appVersion != null) {
         body.put("app_version", appVersion);
      }

      return ApiClient.requestWithDefaults$default(this.http, "POST", this.baseUrl, "/v1/vpn-sessions/connect-bundles", body, correlation.withOperation("connection_bundle"), (AuthSession)null, (String)null, 448);
   }

   public static JSONObject fetchSessionStatus(VpnSessionApi api, String sessionID) {
      return getDevicePreferences(api, sessionID);
   }

   public static JSONObject getVpnSession(VpnSessionApi api, String sessionID) {
      CorrelationContext correlation = new CorrelationContext(7, null, null);
      // sessionID is URI-encoded as the last path segment.
      String path = "/v1/vpn-sessions/".concat(AndroidUpdateUtils.encodeUriComponent(sessionID));
      return ApiClient.requestWithDefaults$default(api.http, "GET", api.baseUrl, path, (JSONObject)null, correlation, (AuthSession)null, (String)null, 456);
   }

   public final JSONObject disconnect(String sessionID, JSONObject body, CorrelationContext correlation, AuthSession session, String accessToken) {
      String path = "/v1/vpn-sessions/" + AndroidUpdateUtils.encodeUriComponent(sessionID) + "/disconnect";
      // The disconnect operation name is applied to whatever context the caller passes.
      return ApiClient.requestWithDefaults$default(this.http, "POST", this.baseUrl, path, body, correlation.withOperation("disconnect"), session, accessToken, 256);
   }

   public static JSONObject disconnectDefault(VpnSessionApi api, String sessionID, JSONObject body, AuthSession session, String accessToken) {
      // Builds a fresh default context for each call.
      return api.disconnect(sessionID, body, new CorrelationContext(7, null, null), session, accessToken);
   }

   // The names callers use for the same requests.
   public static JSONObject end(VpnSessionApi api, String sessionID, JSONObject body, AuthSession session, String accessToken) {
      return disconnectDefault(api, sessionID, body, session, accessToken);
   }

   public static JSONObject endSession(VpnSessionApi api, String sessionID, JSONObject body, AuthSession session, String accessToken) {
      return disconnectDefault(api, sessionID, body, session, accessToken);
   }

   public static JSONObject reportEvent(VpnSessionApi api, String sessionID, JSONObject body, AuthSession session, String accessToken) {
      return disconnectDefault(api, sessionID, body, session, accessToken);
   }

   public final JSONObject currentSession(String deviceID, CorrelationContext correlation, AuthSession session, String accessToken, boolean includeConnectionOperation) {
      // Alias of listActiveSessions with the same arguments.
      return listActiveSessions(deviceID, correlation, session, accessToken, includeConnectionOperation);
   }

   public static JSONObject listActiveSessionsFor$default(VpnSessionApi api, String deviceID, CorrelationContext correlation, AuthSession session, String accessToken, int defaultsMask) {
      return listActiveSessions$default(api, deviceID, correlation, session, accessToken, defaultsMask);
   }

   public static JSONObject fetchSession(VpnSessionApi api, String deviceID, CorrelationContext correlation, AuthSession session, String accessToken, int defaultsMask) {
      return listActiveSessions$default(api, deviceID, correlation, session, accessToken, defaultsMask);
   }

   public final JSONObject reportUsage(String sessionID, JSONObject body, CorrelationContext correlation) {
      String path = "/v1/vpn-sessions/" + AndroidUpdateUtils.encodeUriComponent(sessionID) + "/usage";
      // The caller's context is used as given, with no operation name added.
      return ApiClient.requestWithDefaults$default(this.http, "POST", this.baseUrl, path, body, correlation, (AuthSession)null, (String)null, 448);
   }

   public static void claimGroupPromotion(VpnSessionApi api, String grant) throws JSONException {
      CorrelationContext correlation = new CorrelationContext(7, null, null);
      JSONObject body = new JSONObject();
      body.put("grant", grant);
      // The response is discarded; the body holds only the grant value.
      ApiClient.requestWithDefaults$default(api.http, "POST", api.baseUrl, "/v1/group-promo/grants/claim", body, correlation.withOperation("telegram_group_promotion_claim"), (AuthSession)null, (String)null, 448);
   }
}
