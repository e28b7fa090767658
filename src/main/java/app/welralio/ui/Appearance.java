package app.welralio.ui;

import java.util.List;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** The app's colour scheme: the phone's, light or dark; the order is that of the choice dialog. */
public enum Appearance {
    SYSTEM("system", "System", "Как в системе"),
    LIGHT("light", "Light", "Светлое"),
    DARK("dark", "Dark", "Тёмное");

    public static final EnumEntries<Appearance> entries = EnumEntriesKt.enumEntries(values());
    public static final List<Appearance> ENTRIES = entries;

    /** Stored in the settings and used in view tags. */
    public final String id;
    private final String englishLabel;
    private final String russianLabel;

    Appearance(String id, String englishLabel, String russianLabel) {
        this.id = id;
        this.englishLabel = englishLabel;
        this.russianLabel = russianLabel;
    }

    public String label() {
        return VpnMessages2.localize(englishLabel, russianLabel);
    }
}
