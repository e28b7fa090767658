/*
 * Adds a translate entry point that hands Russian text and its arguments to
 * LocalizedStrings.translate, beside the inherited VpnMessages2 members.
 */
package app.welralio.ui;

/** VpnMessages2 under the name some callers use. */
public final class Localizer extends VpnMessages2 {
    public static final Localizer INSTANCE = new Localizer();
    public static final Localizer instance = INSTANCE;

    public static String translate(String russianText, Object... args) {
        return LocalizedStrings.translate(russianText, args);
    }
}
