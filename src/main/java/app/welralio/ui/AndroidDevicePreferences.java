/*
 * Holds a device's gateway region, strict-mode value, fallback preference and notification
 * settings as an immutable value, and turns them into a settings JSON object. toSettingsJson
 * builds that JSON from its own region and strict arguments plus the stored fallback and
 * notifications. equals, hashCode and toString each cover all four fields, and equals compares
 * them in a fixed order.
 */
package app.welralio.ui;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidDevicePreferences {
    public final String region;
    public final String strictMode;
    public final String fallback;
    /**
     * Construction accepts null here, but toSettingsJson and hashCode call methods on it, so both
     * need it non-null.
     */
    public final JSONObject notifications;

    public AndroidDevicePreferences(String region, String strictMode, String fallback, JSONObject notifications) {
        Intrinsics.checkNotNullParameter(region, "region");
        Intrinsics.checkNotNullParameter(strictMode, "strictMode");
        Intrinsics.checkNotNullParameter(fallback, "fallback");
        this.region = region;
        this.strictMode = strictMode;
        this.fallback = fallback;
        this.notifications = notifications;
    }

    /**
     * The region and strict arguments are written in place of the region and strictMode fields, so
     * the output can differ from the stored values; true gives "strict" and false gives
     * "continue_direct".
     */
    public final JSONObject toSettingsJson(String region, boolean strict) throws JSONException {
        JSONObject jsonOf = LayoutHelper.jsonOf("default_gateway_region", region);
        String str = strict ? "strict" : "continue_direct";
        JSONObject withFallback = jsonOf.put("strict_mode_default", str).put("fallback_preference", this.fallback);
        // Round-tripping through toString and the JSONObject constructor puts a separate copy of
        // the notification settings into the result, so later edits to the returned JSON leave
        // this.notifications unchanged.
        String notificationsText = this.notifications.toString();
        JSONObject put = withFallback.put("notification_settings", new JSONObject(notificationsText));
        Intrinsics.checkNotNullExpressionValue(put, "put(...)");
        return put;
    }

    @Override
    public final boolean equals(Object other) {
        boolean regionAndModeEqual;
        boolean fallbackEqual;
        boolean allEqual;
        if (this == other) {
            return true;
        }
        boolean sameType = other instanceof AndroidDevicePreferences;
        String str = this.region;
        if (sameType) {
            AndroidDevicePreferences androidDevicePreferences = (AndroidDevicePreferences) other;
            // Fields are compared in the order region, strictMode, fallback, notifications, and
            // the first mismatch decides the result.
            if (Intrinsics.areEqual(str, androidDevicePreferences.region)) {
                regionAndModeEqual = Intrinsics.areEqual(this.strictMode, androidDevicePreferences.strictMode);
            } else {
                regionAndModeEqual = false;
            }
            if (regionAndModeEqual) {
                fallbackEqual = Intrinsics.areEqual(this.fallback, androidDevicePreferences.fallback);
            } else {
                fallbackEqual = false;
            }
            if (fallbackEqual) {
                allEqual = Intrinsics.areEqual(this.notifications, androidDevicePreferences.notifications);
            } else {
                allEqual = false;
            }
            return allEqual;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // hashCode draws on the same four fields that equals compares.
        return this.notifications.hashCode() + F2.a_2.d(F2.a_2.d(this.region.hashCode() * 31, 31, this.strictMode), 31, this.fallback);
    }

    @Override
    public final String toString() {
        return "AndroidDevicePreferences(region=" + this.region + ", strictMode=" + this.strictMode + ", fallback=" + this.fallback + ", notifications=" + this.notifications + ")";
    }
}
