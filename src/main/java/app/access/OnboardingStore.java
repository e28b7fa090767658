/*
 * Records onboarding flags as booleans in a private SharedPreferences file, keyed by a section and
 * a name with "." between them. markSeen is the only writer; the other methods are aliases
 * forwarding to it or to buildKey.
 */
package app.access;

import android.content.Context;
import android.content.SharedPreferences;
import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class OnboardingStore {
    public final SharedPreferences prefs;
    public final SharedPreferences preferences;

    public OnboardingStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; using the application context avoids holding a
        // shorter-lived context, and both fields point to this one instance.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("welralio_freemium_onboarding", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;
        this.preferences = sharedPreferences;
    }

    public final void markSeen(String section, String name) {
        String key = buildKey(section, name);
        SharedPreferences sharedPreferences = this.prefs;
        // Skips the write when the flag is already true, so repeat calls cost no edit; apply()
        // persists asynchronously.
        if (sharedPreferences.getBoolean(key, false)) {
            return;
        }
        sharedPreferences.edit().putBoolean(key, true).apply();
    }

    public static String buildKey(String section, String name) {
        return CommonUtils.concat(section, ".", name);
    }

    // Other names callers use for the members above.
    public final void markCompleted(String section, String name) {
        markSeen(section, name);
    }

    public final void setFlag(String section, String name) {
        markSeen(section, name);
    }

    public static String accountKey(String section, String name) {
        return buildKey(section, name);
    }
}
