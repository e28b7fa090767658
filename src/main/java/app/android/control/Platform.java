/*
 * Lists the platforms the control code targets. Only Android is defined.
 */
package app.android.control;

public enum Platform {
    ANDROID;
}
