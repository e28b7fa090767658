/*
 * Declares an empty abstract class with no members or behaviour.
 */
package app.welralio.ui;

public abstract class SwitchMapHolder {
}
