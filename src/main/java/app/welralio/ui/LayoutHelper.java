/*
 * Static helpers that build LinearLayouts, attach views with fixed LayoutParams, assemble small
 * JSONObjects, read trimmed JSON strings and join three strings before localizing them. Several
 * methods only forward to one implementation: formatMessage, jsonOfPair, addViewSized or
 * readEncodedField. A change to one of those targets therefore changes every alias that calls it.
 */
package app.welralio.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class LayoutHelper {
    /**
     * Attaches view to container at the given size, then returns a new divider layout from the
     * activity. This method does not attach the returned frame anywhere.
     */
    public static FrameLayout addFrameView(int width, int height, LinearLayout container, LinearLayout view, WelraLioMainActivity activity) {
        container.addView(view, new LinearLayout.LayoutParams(width, height));
        return activity.createDividerLayout();
    }

    /**
     * Sets the line spacing on textView but only returns fresh params; the caller must apply them
     * to the view.
     */
    public static LinearLayout.LayoutParams lineSpacedParams(TextView textView, float spacingExtra, float spacingMult, int width, int height) {
        textView.setLineSpacing(spacingExtra, spacingMult);
        return new LinearLayout.LayoutParams(width, height);
    }

    public static LinearLayout createLinearLayout(int orientation, int gravity, WelraLioMainActivity activity) {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(orientation);
        linearLayout.setGravity(gravity);
        return linearLayout;
    }

    public static LinearLayout createOrientedLayout(WelraLioMainActivity activity, int orientation) {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(orientation);
        return linearLayout;
    }

    /**
     * The three parts are joined with no separator, in order, and passed as localize's second
     * argument, with fallback passed first.
     */
    public static String formatMessage(String first, String second, String third, String fallback) {
        return VpnMessages2.localize(fallback, new StringBuilder(first).append(second).append(third).toString());
    }

    /**
     * optString returns an empty string for a missing key, so the value is never null before
     * Intrinsics.checkNotNullExpressionValue and StringsKt.trim.
     */
    public static String readEncodedField(String key, String logKey, JSONObject json) {
        String optString = json.optString(key);
        // logKey is the label used in the null-check report, not the key read from the JSON.
        Intrinsics.checkNotNullExpressionValue(optString, logKey);
        // Leading and trailing whitespace is removed, so "  abc " yields "abc" and a
        // whitespace-only value yields an empty string.
        return StringsKt.trim(optString).toString();
    }

    public static String optStringChecked(String key, String logKey, JSONObject json) {
        return readEncodedField(key, logKey, json);
    }

    public static JSONObject jsonOf(String key, String value) {
        try {
            // put declares the checked JSONException; rethrow lets it escape unchanged without a
            // throws clause here.
            return new JSONObject().put(key, value);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static String wrapLocalized(String first, String second, String third, String fallback) {
        return formatMessage(first, second, third, fallback);
    }

    public static String localizeJoined(String first, String second, String third, String fallback) {
        return formatMessage(first, second, third, fallback);
    }

    public static String joinLocalized(String first, String second, String third, String fallback) {
        return formatMessage(first, second, third, fallback);
    }

    public static JSONObject jsonOfPairs(String key1, String value1, String key2, String value2) {
        return jsonOfPair(key1, value1, key2, value2);
    }

    public static JSONObject jsonObjectOf(String key1, String value1, String key2, String value2) {
        return jsonOfPair(key1, value1, key2, value2);
    }

    public static JSONObject jsonOfPair(String key1, String value1, String key2, String value2) {
        try {
            // Keys are applied in order, so a repeated key keeps the second value: jsonOfPair("a",
            // "1", "a", "2") gives {"a":"2"}.
            return new JSONObject().put(key1, value1).put(key2, value2);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void addView(int width, int height, LinearLayout container, LinearLayout view) {
        container.addView(view, new LinearLayout.LayoutParams(width, height));
    }

    public static void addViewSized(int width, int height, LinearLayout container, View view) {
        container.addView(view, new LinearLayout.LayoutParams(width, height));
    }

    public static void addViewWithSize(int width, int height, LinearLayout container, View view) {
        addViewSized(width, height, container, view);
    }

    public static void addWithSize(int width, int height, LinearLayout container, View view) {
        addViewSized(width, height, container, view);
    }

    /**
     * The four parts are appended in order with no separators.
     */
    public static void appendAll(StringBuilder builder, String el1, String el2, String el3, String el4) {
        builder.append(el1);
        builder.append(el2);
        builder.append(el3);
        builder.append(el4);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as is. The
        // declared RuntimeException is never returned; it only lets callers write throw
        // rethrow(t).
        throw (T) thrown;
    }
}
