/*
 * Turns an account-status JSON response into an AccessTermination that explains why VPN access
 * ends, or into null when access continues. parseStatus first checks the "status" field against
 * activeStatuses. It then requires an "enforcement" object holding two real booleans and reads an
 * EntitlementSnapshot through EntitlementSupport. Only when new sessions or credential issue is
 * disallowed does it choose one of the four codes in accessErrorCodes, using the status and the
 * lowercased reason code. parse is the same call under another name.
 */
package app.android.control;

import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

import app.welralio.ui.LocalizedStrings;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

public abstract class SubscriptionStatusParser {
    /**
     * Statuses the parser acts on. Any other value yields null, and so does a missing key, since
     * optString then gives an empty string, which is not in the set.
     */
    public static final Set activeStatuses = ArraysKt.toSet(new String[]{"active", "limited", "expired", "suspended", "blocked"});
    /**
     * The four error codes that parseStatus can put into an AccessTermination.
     */
    public static final Set accessErrorCodes = ArraysKt.toSet(new String[]{"android_subscription_access_expired", "android_subscription_access_suspended", "android_subscription_access_unavailable", "android_subscription_access_revoked"});

    /** parseStatus under the name the account refresh calls. */
    public static AccessTermination parse(JSONObject response) {
        return parseStatus(response);
    }

    public static AccessTermination parseStatus(JSONObject response) {
        String errorCode;
        String message;
        Intrinsics.checkNotNullParameter(response, "response");
        String status = response.optString("status");
        if (!activeStatuses.contains(status)) {
            status = null;
        }
        if (status == null) {
            return null;
        }
        JSONObject enforcement = response.optJSONObject("enforcement");
        // Both flags must be JSON booleans. An absent flag or a string such as "true" skips
        // termination and falls through to return null.
        if (enforcement != null && (enforcement.opt("new_sessions_allowed") instanceof Boolean) && (enforcement.opt("credential_issue_allowed") instanceof Boolean)) {
            EntitlementSnapshot entitlement = EntitlementSupport.parseEntitlement(response);
            // Access stays intact only when both new sessions and credential issue are allowed.
            // Either one being false leads to a termination.
            if (entitlement.newSessionsAllowed && entitlement.credentialIssueAllowed) {
                return null;
            }
            String str = entitlement.reasonCode;
            // A null reason becomes empty so the lowercased comparisons below still run without
            // failing.
            if (str == null) {
                str = "";
            }
            // Locale.ROOT keeps the case folding the same on every device locale. For example,
            // "SUBSCRIPTION_SUSPENDED" matches "subscription_suspended" in any locale.
            String lowerCase = str.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            // Precedence is expired, then suspended, then unavailable, then revoked. Status
            // "blocked" with reason "subscription_expired" gives the expired code. Status
            // "limited" with an unknown reason gives revoked.
            if (status.equals("expired") || lowerCase.equals("subscription_expired")) {
                errorCode = "android_subscription_access_expired";
                message = LocalizedStrings.string("\u0422\u0430\u0440\u0438\u0444 \u0437\u0430\u043a\u043e\u043d\u0447\u0438\u043b\u0441\u044f. VPN \u043e\u0442\u043a\u043b\u044e\u0447\u0451\u043d, \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0440\u0430\u0431\u043e\u0442\u0430\u0435\u0442 \u043d\u0430\u043f\u0440\u044f\u043c\u0443\u044e");
            } else if (!status.equals("suspended") && !lowerCase.equals("subscription_suspended")) {
                if (lowerCase.equals("no_subscription") || status.equals("blocked")) {
                    errorCode = "android_subscription_access_unavailable";
                    message = LocalizedStrings.string("\u041d\u0435\u0442 \u0434\u0435\u0439\u0441\u0442\u0432\u0443\u044e\u0449\u0435\u0433\u043e \u0442\u0430\u0440\u0438\u0444\u0430. VPN \u043e\u0442\u043a\u043b\u044e\u0447\u0451\u043d, \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0440\u0430\u0431\u043e\u0442\u0430\u0435\u0442 \u043d\u0430\u043f\u0440\u044f\u043c\u0443\u044e");
                } else {
                    errorCode = "android_subscription_access_revoked";
                    message = LocalizedStrings.string("\u0414\u043e\u0441\u0442\u0443\u043f \u043a VPN \u043e\u0442\u043e\u0437\u0432\u0430\u043d. \u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0440\u0430\u0431\u043e\u0442\u0430\u0435\u0442 \u043d\u0430\u043f\u0440\u044f\u043c\u0443\u044e");
                }
            } else {
                errorCode = "android_subscription_access_suspended";
                message = LocalizedStrings.string("\u0414\u043e\u0441\u0442\u0443\u043f \u043f\u0440\u0438\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d. VPN \u043e\u0442\u043a\u043b\u044e\u0447\u0451\u043d, \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0440\u0430\u0431\u043e\u0442\u0430\u0435\u0442 \u043d\u0430\u043f\u0440\u044f\u043c\u0443\u044e");
            }
            // The snapshot's entitlementVersion travels with the chosen code and its localized
            // message.
            return new AccessTermination(entitlement.entitlementVersion, errorCode, message);
        }
        return null;
    }
}
