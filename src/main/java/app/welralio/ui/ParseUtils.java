package app.welralio.ui;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

/**
 * Parsing of the server's values.
 */
public final class ParseUtils {
    private ParseUtils() {
    }

    /** An ISO date-time with an offset, or else a plain instant; null when it is neither (or null). */
    public static Instant parseTimestamp(String text) {
        if (text == null) {
            return null;
        }
        try {
            return OffsetDateTime.parse(text).toInstant();
        } catch (DateTimeParseException e) {
            try {
                return Instant.parse(text);
            } catch (DateTimeParseException e2) {
                return null;
            }
        }
    }

    /**
     * A device's preferences (GET /v1/devices/{id}/preferences): the default region, strict mode,
     * fallback and notification settings. An answer for another device is refused.
     */
    public static AndroidDevicePreferences parseDevicePreferences(String deviceId, org.json.JSONObject response) {
        org.json.JSONObject preferences = response.optJSONObject("preferences");
        if (preferences == null) {
            preferences = response;
        }
        String answeredFor = preferences.optString("device_id", deviceId);
        if (!answeredFor.equals(deviceId)) {
            throw new IllegalStateException("Device preferences of another device");
        }
        org.json.JSONObject notifications = preferences.optJSONObject("notification_settings");
        return new AndroidDevicePreferences(preferences.optString("default_gateway_region"),
                preferences.optString("strict_mode_default", "continue_direct"), preferences.optString("fallback_preference"),
                notifications != null ? notifications : new org.json.JSONObject());
    }
}
