/*
 * Immutable value of seven doubles (art, base, width, scale, x, yArt, yMap) with field-by-field
 * equality, a hash built the same way and a readable text form; CameraState holds one as its
 * optional frame.
 */
package app.welralio.ui;

public final class FrameGeometry {
    public final double art;
    public final double base;
    public final double width;
    public final double scale;
    public final double x;
    public final double yArt;
    public final double yMap;

    public FrameGeometry(double art, double base, double width, double scale, double x, double yArt, double yMap) {
        this.art = art;
        this.base = base;
        this.width = width;
        this.scale = scale;
        this.x = x;
        this.yArt = yArt;
        this.yMap = yMap;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof FrameGeometry)) {
                return false;
            }
            FrameGeometry frameGeometry = (FrameGeometry) obj;
            // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==,
            // which keeps equals consistent with the Double.hashCode values used below.
            return Double.compare(this.art, frameGeometry.art) == 0 && Double.compare(this.base, frameGeometry.base) == 0 && Double.compare(this.width, frameGeometry.width) == 0 && Double.compare(this.scale, frameGeometry.scale) == 0 && Double.compare(this.x, frameGeometry.x) == 0 && Double.compare(this.yArt, frameGeometry.yArt) == 0 && Double.compare(this.yMap, frameGeometry.yMap) == 0;
        }
        return true;
    }

    public final int hashCode() {
        // A 31-multiplier chain in declaration order: each step adds the next field's hash and
        // multiplies, and the last field is added without a trailing multiply. Int overflow simply
        // wraps.
        int result = Double.hashCode(this.art) * 31;
        result = (Double.hashCode(this.base) + result) * 31;
        result = (Double.hashCode(this.width) + result) * 31;
        result = (Double.hashCode(this.scale) + result) * 31;
        result = (Double.hashCode(this.x) + result) * 31;
        result = (Double.hashCode(this.yArt) + result) * 31;
        return Double.hashCode(this.yMap) + result;
    }

    public final String toString() {
        return "Frame(art=" + this.art + ", base=" + this.base + ", width=" + this.width + ", scale=" + this.scale + ", x=" + this.x + ", yArt=" + this.yArt + ", yMap=" + this.yMap + ")";
    }
}
