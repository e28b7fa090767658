/*
 * Empty final class with no fields or methods.
 */
package app.welralio.ui;

public final class PlaceholderHolder {
}
