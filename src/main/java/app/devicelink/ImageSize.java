/*
 * Immutable width and height pair with value equality; toString labels it Size.
 */
package app.devicelink;

public final class ImageSize {
    public final int width;

    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final long area() {
        // Widening to long before multiplying keeps large sizes exact: 50000 x 50000 gives
        // 2500000000, which is past Integer.MAX_VALUE.
        return (long) this.width * this.height;
    }
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ImageSize)) return false;
        ImageSize that = (ImageSize) other;
        if (this.width != that.width) return false;
        return this.height == that.height;
    }

    @Override
    public final int hashCode() {
        // Mixes both dimensions with the usual multiplier of 31, consistent with equals.
        int result = Integer.hashCode(this.width);
        result = result * 31 + Integer.hashCode(this.height);
        return result;
    }

    @Override
    public final String toString() {
        return "Size(width=" + this.width + ", " + "height=" + this.height + ")";
    }
}
