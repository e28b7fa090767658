package work;

import org.json.JSONObject;

/** JSON helper of the app that R8 merged into this class. */
public final class OnboardingState {

    /** The long under key, or null when the key is missing or holds null. */
    public static Long optLongOrNull(String key, JSONObject json) {
        return json.isNull(key) ? null : Long.valueOf(json.optLong(key));
    }
}
