// Stand-in for R8's name of a class into which it merged the app's own camera size choice (no library
// has it): written from its call shape in DispatchTask2.
package N1;

import app.devicelink.ImageSize;

import java.util.List;

public final class b_2 {

    private b_2() {
    }

    /** The offered size with the largest area, or null when none is offered. */
    public static ImageSize f(List sizes) {
        ImageSize best = null;
        for (Object item : sizes) {
            ImageSize size = (ImageSize) item;
            if (best == null || size.area() > best.area()) {
                best = size;
            }
        }
        return best;
    }
}
