package app.welralio.ui;

/** Texts that put a name inside a sentence. */
public final class TextFormats {
    private TextFormats() {
    }

    /** The Russian sentence around name (prefix + name + suffix), or the English one already built. */
    public static String withName(String russianPrefix, String name, String russianSuffix, String englishText) {
        return VpnMessages2.localize(englishText, russianPrefix + name + russianSuffix);
    }
}
