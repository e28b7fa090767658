/*
 * Immutable width and height pair with value equality.
 */
package app.welralio.ui;

public final class Viewport {
    public final int width;
    public final int height;

    public Viewport(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Viewport)) {
            return false;
        }
        Viewport viewport = (Viewport) obj;
        return this.width == viewport.width && this.height == viewport.height;
    }

    public final int hashCode() {
        // Computes 31 times the width plus the height, so Viewport(1, 0) and Viewport(0, 31) share
        // a hash but are still unequal.
        return Integer.hashCode(this.height) + (Integer.hashCode(this.width) * 31);
    }

    public final String toString() {
        return "Viewport(width=" + this.width + ", height=" + this.height + ")";
    }
}
