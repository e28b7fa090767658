package app.util;

import app.android.control.EntitlementSupport;

/** The intent builders' name for the EntitlementSupport text checks; each member hands on. */
public final class PlainTextSanitizer {
    private PlainTextSanitizer() {
    }

    public static boolean isValidToken(String value) {
        return EntitlementSupport.isPlainText(value);
    }

    public static boolean isValidId(String value) {
        return EntitlementSupport.isValidId(value);
    }
}
