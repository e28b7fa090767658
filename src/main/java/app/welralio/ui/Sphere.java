/*
 * Immutable value holding a radius and a center point, with equals, hashCode and toString based on
 * all three numbers.
 */
package app.welralio.ui;

public final class Sphere {
    public final double centerX;
    public final double centerY;
    public final double radius;

    /**
     * The radius comes first in the constructor, while the fields list the center first.
     */
    public Sphere(double radius, double centerX, double centerY) {
        this.radius = radius;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Sphere)) {
            return false;
        }
        Sphere sphere = (Sphere) other;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
        // Double.hashCode, so equal spheres hash alike.
        return Double.compare(this.radius, sphere.radius) == 0 && Double.compare(this.centerX, sphere.centerX) == 0 && Double.compare(this.centerY, sphere.centerY) == 0;
    }

    @Override
    public final int hashCode() {
        return (((Double.hashCode(this.radius) * 31) + Double.hashCode(this.centerX)) * 31) + Double.hashCode(this.centerY);
    }

    @Override
    public final String toString() {
        return "Sphere(r=" + this.radius + ", cx=" + this.centerX + ", cy=" + this.centerY + ")";
    }
}
