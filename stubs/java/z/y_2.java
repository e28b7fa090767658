// Stand-in for an R8 API outline (no library has it): the API 28 call made on a title TextView.
package z;

import android.widget.TextView;

public final class y_2 {

    private y_2() {
    }

    /** View.setAccessibilityHeading(true), the API 28 call the callers guard by SDK 28. */
    public static void d(TextView view) {
        view.setAccessibilityHeading(true);
    }
}
