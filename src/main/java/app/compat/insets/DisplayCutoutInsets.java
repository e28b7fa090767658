/*
 * Wraps a platform WindowInsets so the display cutout can be read as a DisplayCutoutCompat or
 * consumed, with the remaining behavior coming from InsetsBase.
 */
package app.compat.insets;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

public class DisplayCutoutInsets extends InsetsBase {
    public DisplayCutoutInsets(InsetsCompat compat, WindowInsets insets) {
        super(compat, insets);
    }

    @Override
    public InsetsCompat consumeDisplayCutout() {
        // Passes null as the compat argument and wraps the platform insets returned with the
        // cutout consumed.
        return InsetsCompat.wrapInsets(null, insets.consumeDisplayCutout());
    }

    @Override
    public DisplayCutoutCompat getDisplayCutout() {
        DisplayCutout displayCutout = insets.getDisplayCutout();
        if (displayCutout == null) {
            return null;
        }
        return new DisplayCutoutCompat(displayCutout);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DisplayCutoutInsets)) return false;
        DisplayCutoutInsets that = (DisplayCutoutInsets) o;
        return Objects.equals(insets, that.insets)
               && Objects.equals(displayCutoutCompat, that.displayCutoutCompat);
    }

    @Override
    public int hashCode() {
        // Hashes only the wrapped insets, which equals also requires to match, so equal objects
        // always share a hash.
        return insets.hashCode();
    }
}
