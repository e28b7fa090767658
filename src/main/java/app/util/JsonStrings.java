package app.util;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * optString of a JSON object, with the null check Kotlin puts on a platform value (message names
 * the call).
 */
public final class JsonStrings {

    private JsonStrings() {
    }

    public static String optString(String key, String message, JSONObject object) {
        String value = object.optString(key);
        Intrinsics.checkNotNullExpressionValue(value, message);
        return value;
    }

    public static String optStringOrEmpty(String key, String message, JSONObject object) {
        return optString(key, message, object);
    }
}
