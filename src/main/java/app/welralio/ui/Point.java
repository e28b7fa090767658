/*
 * Immutable value holding two coordinates and a visibility flag; equality and hashing use all
 * three fields.
 */
package app.welralio.ui;

public final class Point {
    
    public final double x;
    
    public final double y;
    public final boolean visible;
    
    public Point(double x, double y, boolean visible) {
        this.x = x;
        this.y = y;
        this.visible = visible;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Point)) return false;
        Point that = ((Point)o);
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
        // which keeps equals consistent with hashCode; for example, Point(0.0, 1.0, true) and
        // Point(-0.0, 1.0, true) are not equal.
        return (java.lang.Double.compare(this.x, that.x) == 0) && (java.lang.Double.compare(this.y, that.y) == 0) && this.visible == that.visible;
    }
    @Override
    public int hashCode() {
        return (java.lang.Double.hashCode(this.x) * 31 + java.lang.Double.hashCode(this.y)) * 31 + Boolean.hashCode(this.visible);
    }
    @Override
    public String toString() {
        return "Point(x="+this.x+", y="+this.y+", visible="+this.visible+")";
    }
}
