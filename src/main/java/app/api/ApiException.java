/*
 * Turns a failed API response into an exception by parsing its message as a JSON error body, then
 * works out reason, code, machine reason, schema version and retryable once in the constructor.
 * Each value is looked for first in the nested "error" object and then in the top-level body, so a
 * nested value wins. A message that is not JSON leaves every derived field null instead of
 * throwing.
 */
package app.api;

import org.json.JSONObject;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public final class ApiException extends RuntimeException {
   public final int statusCode;
   public final String requestPath;
   public final Integer retryAfter;
   public final JSONObject body;
   public final JSONObject error;
   public final String reason;
   public final String code;
   public final String machineReason;
   public final Integer schemaVersion;
   /**
    * Three-state: null when neither error nor body has a "retryable" key, otherwise that key's
    * boolean.
    */
   public final Boolean retryable;
   // The names callers read the code and the path under.
   public final String errorCode;
   public final String path;
   // status = statusCode, retryAfterSeconds = retryAfter; the access code is the machine reason
   // under its schema version.
   public final int status;
   public final Integer retryAfterSeconds;
   public final String accessCode;
   public final Integer accessCodeVersion;

   public ApiException(int statusCode, String message, String requestPath, Integer retryAfter) {
      super(message);
      this.statusCode = statusCode;
      this.requestPath = requestPath;
      this.retryAfter = retryAfter;

      // The message may carry the JSON error body of the response.
      JSONObject parsedBody;
      try {
         // Any throw, such as a JSONException for a plain-text message, is swallowed and leaves
         // body null.
         parsedBody = this.parseBody(message);
      } catch (Throwable parseError) {
         parsedBody = null;
      }

      this.body = parsedBody;
      // error must be set before resolveReason runs, because that method reads both error and
      // body.
      if(this.body != null) {
         this.error = this.body.optJSONObject("error");
      } else {
         this.error = null;
      }

      String resolvedReason;
      try {
         resolvedReason = this.resolveReason();
      } catch (Throwable resolveError) {
         resolvedReason = null;
      }

      this.reason = resolvedReason;

      // Billing error codes take precedence over the generic reason.
      String resolvedCode = resolvedReason;
      // When StringsKt.startsWith accepts error.code together with "billing.", that code overrides the
      // resolved reason. Otherwise code equals reason.
      if(this.error != null) {
         String errorCode = this.error.optString("code");
         if(errorCode != null) {
            // Matching is case-sensitive. Example: error {"reason":"quota","code":"billing.limit"}
            // gives reason "quota" but code "billing.limit"; error {"code":"auth.expired"} gives
            // "auth.expired" for both.
            if(!StringsKt.startsWith(errorCode, "billing.", false)) {
               errorCode = null;
            }

            if(errorCode != null) {
               resolvedCode = errorCode;
            }
         }
      }

      this.code = resolvedCode;
      this.errorCode = resolvedCode;
      this.path = requestPath;

      String resolvedMachineReason = null;
      if(this.error != null) {
         String errorMachineReason = this.error.optString("machine_reason");
         // A blank nested machine_reason falls through to the top-level one; blank or missing in
         // both leaves it null.
         if(errorMachineReason != null && !StringsKt.isBlank(errorMachineReason)) {
            resolvedMachineReason = errorMachineReason;
         }
      }

      if(resolvedMachineReason == null && this.body != null) {
         String bodyMachineReason = this.body.optString("machine_reason");
         if(bodyMachineReason != null && !StringsKt.isBlank(bodyMachineReason)) {
            resolvedMachineReason = bodyMachineReason;
         }
      }

      this.machineReason = resolvedMachineReason;

      Integer resolvedSchemaVersion = null;
      if(this.error != null) {
         // optInt yields 0 for a missing or non-numeric value, so only positive versions count; a
         // nested 0 or -1 falls back to the body's value.
         int version = this.error.optInt("schema_version", 0);
         if(version > 0) {
            resolvedSchemaVersion = version;
         }
      }

      if(resolvedSchemaVersion == null && this.body != null) {
         int version = this.body.optInt("schema_version", 0);
         if(version > 0) {
            resolvedSchemaVersion = version;
         }
      }

      this.schemaVersion = resolvedSchemaVersion;

      Boolean resolvedRetryable = null;
      // The nested key wins even when it holds false: error {"retryable":false} with body
      // {"retryable":true} gives false.
      if(this.error != null && this.error.has("retryable")) {
         resolvedRetryable = this.error.optBoolean("retryable");
      } else if(this.body != null && this.body.has("retryable")) {
         resolvedRetryable = this.body.optBoolean("retryable");
      }

      this.retryable = resolvedRetryable;
      this.status = statusCode;
      this.retryAfterSeconds = retryAfter;
      // The access code fields copy the machine reason and schema version, not reason or code.
      this.accessCode = resolvedMachineReason;
      this.accessCodeVersion = resolvedSchemaVersion;
   }

   public final boolean isRefreshTokenInvalid() {
      if(this.statusCode == 401) {
         // True only for status 401 on exactly "/v1/auth/refresh" with one of the two listed
         // reasons, and retryable null or false. Example: error {"reason":"refresh_invalid"} gives
         // true; adding "retryable":true gives false.
         if(!Boolean.TRUE.equals(this.retryable) && "/v1/auth/refresh".equals(this.requestPath)
               && ArraysKt.toSet(new String[]{"AUTH_REFRESH_TOKEN_INVALID", "refresh_invalid"}).contains(this.reason)) {
            return true;
         }
      }

      return false;
   }

   private JSONObject parseBody(String message) throws Exception {
      return new JSONObject(message);
   }

   // First non-blank of error.reason, error.code, body.reason and body.code.
   private String resolveReason() {
      // Missing keys come back from optString as empty strings, which count as blank and are
      // skipped.
      if(this.error != null) {
         String errorReason = this.error.optString("reason");
         if(errorReason != null && !StringsKt.isBlank(errorReason)) {
            return errorReason;
         }

         String errorCode = this.error.optString("code");
         if(errorCode != null && !StringsKt.isBlank(errorCode)) {
            return errorCode;
         }
      }

      if(this.body != null) {
         String bodyReason = this.body.optString("reason");
         if(bodyReason != null && !StringsKt.isBlank(bodyReason)) {
            return bodyReason;
         }

         String bodyCode = this.body.optString("code");
         if(bodyCode != null && !StringsKt.isBlank(bodyCode)) {
            return bodyCode;
         }
      }

      return null;
   }
}
