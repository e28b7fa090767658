// Stand-in for R8 API outlines (no library has them): the API 28 calls that the callers guard by SDK 28.
package app.compat.insets;

import android.graphics.Typeface;
import android.widget.TextView;

public final class FontHelper {

    private FontHelper() {
    }

    /** Typeface.create(Typeface.SANS_SERIF, weight, false), the API 28 weight form. */
    public static Typeface createSansSerif(int weight) {
        return Typeface.create(Typeface.SANS_SERIF, weight, false);
    }

    /** View.setAccessibilityHeading(true) on a bold heading. */
    public static void applyHeading(TextView view) {
        view.setAccessibilityHeading(true);
    }

    /** View.setAccessibilityHeading(true) on a title. */
    public static void applyTitleStyle(TextView view) {
        view.setAccessibilityHeading(true);
    }

    /** View.setAccessibilityHeading(true) on a dialog title. */
    public static void applyTextDefaults(TextView view) {
        view.setAccessibilityHeading(true);
    }
}
