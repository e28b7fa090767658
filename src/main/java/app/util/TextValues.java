package app.util;

/**
 * Text helpers: trimToNull gives the trimmed text, or null for null and blank text.
 */
public final class TextValues {

    private TextValues() {
    }

    public static String trimToNull(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
