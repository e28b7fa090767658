/*
 * Empty interface with no members; it can only mark implementing types.
 */
package app.welralio.ui;

public interface Marker2 {
}
