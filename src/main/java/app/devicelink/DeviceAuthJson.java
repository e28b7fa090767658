/*
 * Static helpers that read and validate fields of device-authorization JSON replies and build
 * result objects from them. The require methods throw ResponseFormatException with the field name
 * as message, while optStringField and parseInstant return null instead. parseSession and
 * parseSessions swallow failures of nested or listed entries, so one bad entry does not fail the
 * whole reply. Each string check builds on optStringField, so a field that is missing, JSON null,
 * not a string or empty is handled the same way.
 */
package app.devicelink;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import app.log.MessagingHelpers;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.Result;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class DeviceAuthJson {
    /**
     * The patterns are used with Regex.matches, which must match the whole input, so a session id
     * of 15 hex characters or one with uppercase letters fails.
     */
    public static final Regex sessionIdPattern = new Regex("[a-f0-9]{16,64}");
    public static final Regex clientIdPattern = new Regex("[0-9]+-[a-z0-9]+\\.apps\\.googleusercontent\\.com");
    public static final Regex verifierPattern = new Regex("[A-Za-z0-9._~-]{16,256}");

    public static DeviceLinkDecision parseDecision(JSONObject response) {
        // The decision must be approved or denied, and state, a grant receipt that passes the
        // token rules and a parsable expiry are all required.
        checkProtocolVersion(response);
        String decision = requireString("decision", response);
        if (!decision.equals("approved") && !decision.equals("denied")) {
            throw new ResponseFormatException("decision");
        }
        return new DeviceLinkDecision(
            decision,
            requireString("state", response),
            requireToken("grant_receipt", response),
            requireInstant("expires_at", response));
    }

    // Accepts timestamps with an offset first, then plain instants.
    public static Instant parseInstant(String text) {
        Object result;
        try {
            result = OffsetDateTime.parse(text).toInstant();
        } catch (Throwable th) {
            result = MessagingHelpers.toFailure(th);
        }
        // A failed parse is captured as a Result.Failure and turned into null, so the plain
        // Instant.parse form is tried next; if both fail the method returns null rather than
        // throwing.
        Instant parsed = (Instant) (result instanceof Result.Failure ? null : result);
        if (parsed != null) {
            return parsed;
        }
        Object fallback;
        try {
            fallback = Instant.parse(text);
        } catch (Throwable th) {
            fallback = MessagingHelpers.toFailure(th);
        }
        Instant fallbackParsed = (Instant) (fallback instanceof Result.Failure ? null : fallback);
        return fallbackParsed;
    }

    public static String optStringField(String key, JSONObject response) {
        // A number such as 5 yields null rather than "5", since only string values are kept, and
        // an empty string counts as absent; whitespace-only strings pass here and are left to
        // requireString.
        if (!response.has(key) || response.isNull(key)) {
            return null;
        }
        Object rawValue = response.opt(key);
        String value = rawValue instanceof String ? (String) rawValue : null;
        if (value == null || value.length() <= 0) {
            return null;
        }
        return value;
    }

    public static void checkProtocolVersion(JSONObject response) {
        Object protocolVersion = response.opt("protocol_version");
        // The version must be the integer 1; a string "1" or a decimal 1.0 fails the instanceof
        // check.
        if (!(protocolVersion instanceof Integer) || !Intrinsics.areEqual(protocolVersion, 1)) {
            throw new ResponseFormatException("protocol version");
        }
    }

    public static boolean requireBoolean(String key, JSONObject response) {
        Object rawValue = response.opt(key);
        // Only a JSON boolean counts, so the string "true" or a missing key throws.
        Boolean value = rawValue instanceof Boolean ? (Boolean) rawValue : null;
        if (value == null) {
            throw new ResponseFormatException(key);
        }
        return value.booleanValue();
    }

    public static Instant requireInstant(String key, JSONObject response) {
        String text = optStringField(key, response);
        Instant instant;
        // A missing value and an unparsable one give the same error.
        if (text == null || (instant = parseInstant(text)) == null) {
            throw new ResponseFormatException(key);
        }
        return instant;
    }

    public static String requireString(String key, JSONObject response) {
        String value = optStringField(key, response);
        if (value != null) {
            // A value for which StringsKt.isBlank returns true is rejected like a missing one.
            if (StringsKt.isBlank(value)) {
                value = null;
            }
            if (value != null) {
                return value;
            }
        }
        throw new ResponseFormatException(key);
    }

    // A token is 16 to 512 characters long and contains no whitespace.
    public static String requireToken(String key, JSONObject response) {
        String token = requireString(key, response);
        String valid = null;
        // valid stays null if the length is out of range or the loop stops at a whitespace
        // character, so a 15-character token or one containing a space throws.
        if (16 <= token.length() && token.length() < 513) {
            int index = 0;
            while (true) {
                if (index >= token.length()) {
                    valid = token;
                    break;
                }
                char ch = token.charAt(index);
                if (MessagingHelpers.isWhitespaceOrSpace(ch)) {
                    break;
                }
                index++;
            }
        }
        if (valid != null) {
            return valid;
        }
        throw new ResponseFormatException(key);
    }

    public static DeviceLinkRevocation parseSessionStatus(JSONObject response) {
        // active_flows and auth_session_id are required, but the session id is not checked against
        // sessionIdPattern here.
        String activeFlows = requireString("active_flows", response);
        String authSessionID = requireString("auth_session_id", response);
        // Any active_flows value other than terminated is reported as unconfirmed, and a missing
        // cleanup field defaults to pending.
        return new DeviceLinkRevocation(
            authSessionID,
            requireBoolean("auth_revoked", response),
            requireBoolean("admission_revoked", response),
            activeFlows.equals("terminated") ? "terminated" : "unconfirmed",
            optStringField("cleanup", response) != null ? optStringField("cleanup", response) : "pending");
    }

    public static DeviceLinkSession parseSession(JSONObject response) {
        String authSessionID = requireString("auth_session_id", response);
        // Unlike parseSessionStatus, this rejects a session id that does not match the pattern.
        if (!sessionIdPattern.matches(authSessionID)) {
            throw new ResponseFormatException("session");
        }
        // Missing sign-in method, client label, platform and form factor get defaults, and an
        // empty device name after truncation to 80 characters becomes null.
        String signInMethod = optStringField("sign_in_method", response) != null ? optStringField("sign_in_method", response) : "phone_qr";
        String clientLabel = TextTruncator.truncate(120, optStringField("client_label", response));
        if (clientLabel.length() == 0) {
            clientLabel = "vpnclient";
        }
        String platform = optStringField("platform", response) != null ? optStringField("platform", response) : "";
        String formFactor = optStringField("form_factor", response) != null ? optStringField("form_factor", response) : "";
        String deviceName = TextTruncator.truncate(80, optStringField("untrusted_device_name", response));
        if (!(deviceName.length() > 0)) {
            deviceName = null;
        }
        // phase is the only other required field; the created and acknowledged times are kept as
        // raw strings.
        String phase = requireString("phase", response);
        String deviceID = optStringField("device_id", response);
        String deviceStatus = optStringField("device_authorization_status", response);
        String deviceReason = optStringField("device_authorization_reason", response);
        String createdAt = optStringField("created_at", response);
        String acknowledgedAt = optStringField("acknowledged_at", response);
        JSONObject revocationJson = response.optJSONObject("revocation");
        DeviceLinkRevocation revocation = null;
        // A revocation block that fails to parse is dropped to null instead of failing the
        // session.
        if (revocationJson != null) {
            Object result;
            try {
                result = parseSessionStatus(revocationJson);
            } catch (Throwable th) {
                result = MessagingHelpers.toFailure(th);
            }
            revocation = (DeviceLinkRevocation) (result instanceof Result.Failure ? null : result);
        }
        return new DeviceLinkSession(authSessionID, signInMethod, clientLabel, platform, formFactor, deviceName, phase, deviceID, deviceStatus, deviceReason, createdAt, acknowledgedAt, revocation);
    }

    public static ArrayList parseSessions(JSONObject response) {
        JSONArray sessionsJson = response.optJSONArray("sessions");
        if (sessionsJson == null) {
            throw new ResponseFormatException("sessions");
        }
        Set seenSessionIds = new LinkedHashSet();
        ArrayList sessions = new ArrayList();
        // At most 200 entries are read; non-object entries and sessions that fail parseSession are
        // skipped.
        int count = Math.min(sessionsJson.length(), 200);
        for (int i = 0; i < count; i++) {
            JSONObject sessionJson = sessionsJson.optJSONObject(i);
            if (sessionJson != null) {
                Object result;
                try {
                    result = parseSession(sessionJson);
                } catch (Throwable th) {
                    result = MessagingHelpers.toFailure(th);
                }
                if (result instanceof Result.Failure) {
                    result = null;
                }
                DeviceLinkSession deviceLinkSession = (DeviceLinkSession) result;
                // LinkedHashSet.add returns false for an id already seen, so only the first
                // session with each id is kept and reply order is preserved.
                if (deviceLinkSession != null && seenSessionIds.add(deviceLinkSession.authSessionId)) {
                    sessions.add(deviceLinkSession);
                }
            }
        }
        return sessions;
    }
}
