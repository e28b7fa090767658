/*
 * Wraps the device-authorization preview and the device-session list and revoke endpoints around
 * the shared ApiClient and baseUrl. The POST requests go through postJson, which builds a fresh
 * CorrelationContext(7, null, null) for each call, and inputs are checked before any request is
 * made.
 */
package app.api;

import app.android.control.AuthSession;
import app.android.control.CorrelationContext;
import util.AndroidUpdateUtils;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.text.Regex;

public final class DeviceAuthApi {
   /**
    * Regex.matches needs the whole string to match 16 to 64 lowercase hex digits, so uppercase hex
    * or a 15-character id is rejected.
    */
   public static final Regex SESSION_ID_PATTERN = new Regex("[a-f0-9]{16,64}");
   public final ApiClient http;
   public final String baseUrl;

   public DeviceAuthApi(ApiClient http, String baseUrl) {
      this.http = http;
      this.baseUrl = baseUrl;
   }

   public final JSONObject previewDeviceAuthorization(String qrHandle, String userCode) throws JSONException {
      boolean qrHandleMissing = qrHandle == null;
      boolean userCodeMissing = userCode == null;

      // Both null and both set fail the same equality test. A qrHandle with a null userCode sends
      // only {"qr_handle": …}.
      if(qrHandleMissing == userCodeMissing) {
         throw new IllegalArgumentException("Exactly one selector is required");
      } else {
         JSONObject body = new JSONObject();
         if(qrHandle != null) {
            body.put("qr_handle", qrHandle);
         }

         if(userCode != null) {
            body.put("user_code", userCode);
         }

         return this.postJson("/v1/auth/device-authorizations/preview", body);
      }
   }

   public static JSONObject listDeviceSessions(DeviceAuthApi api) {
      // Only the first page: limit 50 and offset 0 are fixed, giving ?limit=50&offset=0.
      String path = "/v1/auth/device-sessions?limit=" + 50 + "&offset=" + 0;
      CorrelationContext correlation = new CorrelationContext(7, null, null);
      return ApiClient.requestWithDefaults$default(api.http, "GET", api.baseUrl, path, (JSONObject)null, correlation, (AuthSession)null, (String)null, 488);
   }

   public final JSONObject revokeDeviceSession(String sessionId) {
      if(!SESSION_ID_PATTERN.matches(sessionId)) {
         throw new IllegalArgumentException("Invalid session ID");
      } else {
         return this.postJson("/v1/auth/device-sessions/" + AndroidUpdateUtils.encodeUriComponent(sessionId) + "/revoke", new JSONObject());
      }
   }

   public final JSONObject cancelSession(String sessionId) {
      // Alias of revokeDeviceSession, with the same id check.
      return revokeDeviceSession(sessionId);
   }

   public final JSONObject postJson(String path, JSONObject body) {
      CorrelationContext correlation = new CorrelationContext(7, null, null);
      return ApiClient.requestWithDefaults$default(this.http, "POST", this.baseUrl, path, body, correlation, (AuthSession)null, (String)null, 480);
   }
}
