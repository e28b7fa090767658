package app.welralio.ui;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The app's language ("en" or "ru") and its texts. Texts are written in Russian and looked up
 * in English through the catalogue when the language is English; {0}, {1}, ... take the
 * arguments. A text the catalogue lacks is shown as written.
 */
public final class LocalizedStrings {
    public static final LocalizedStrings instance = new LocalizedStrings();
    public static final LocalizedStrings INSTANCE = instance;

    /** Set at start from the app_language preference and by the language switch. */
    public static String language = normalizeLanguage(null);

    /** English texts keyed by their Russian ones that are not in the VpnMessages2 catalogue. */
    public static final Map<String, String> uiStrings = Collections.emptyMap();

    /** Russian text to English, both with dashes normalized; made on first use. */
    private static final Lazy englishByRussian = LazyKt.lazy(LocalizedStrings::buildEnglishByRussian);

    private static Map<String, String> buildEnglishByRussian() {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : VpnMessages2.getStrings().entrySet()) {
            map.put(normalizeDashes(entry.getKey()), normalizeDashes(entry.getValue()));
        }
        return map;
    }

    private static final kotlin.text.Regex PLACEHOLDER = new kotlin.text.Regex("\\{(\\d+)\\}");

    public static String translate(String russianText, Object... args) {
        String text = russianText;
        if (!language.equals("ru") && russianText != null) {
            String english = ((Map<String, String>) englishByRussian.getValue()).get(normalizeDashes(russianText));
            if (english != null) {
                text = english;
            }
        }
        if (text == null || args.length == 0) {
            return text;
        }
        // {0}, {1}, ... take the arguments; another number stays as written (MatchReplacer).
        Map<Integer, String> values = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            values.put(i, String.valueOf(args[i]));
        }
        return PLACEHOLDER.replace(text, new MatchReplacer(values, 1));
    }

    /** A label sent by the server (a device-link client label) in the current language. */
    public String labelFor(String label) {
        return translate(label);
    }

    /** A notification text kept from before a language change, in the current language. */
    public String resolve(Object text) {
        return translate((String) text);
    }

    public static String getString(String russianText, Object... args) {
        return translate(russianText, args);
    }

    public static String get(String russianText, Object... args) {
        return translate(russianText, args);
    }

    public static String string(String russianText, Object... args) {
        return translate(russianText, args);
    }

    public static String format(String russianText, Object... args) {
        return translate(russianText, args);
    }

    public static String localize(String russianText, Object... args) {
        return translate(russianText, args);
    }

    public static String pick(String englishText, String russianText) {
        return VpnMessages2.localize(englishText, russianText);
    }

    public static String tryAgain() {
        return VpnMessages2.tryAgain();
    }

    public static String servicePrompt(String service, boolean enabled) {
        return VpnMessages2.servicePrompt(service, enabled);
    }

    public static String vpnUsageLabel(int count) {
        return VpnMessages2.vpnUsageSummary(count);
    }

    public static Locale currentLocale() {
        return Locale.forLanguageTag(language);
    }

    /** "ru" for any Russian code; "en" for any other; the device's language when none is set. */
    public static String normalizeLanguage(String code) {
        if (code == null || code.trim().isEmpty()) {
            code = Locale.getDefault().getLanguage();
        }
        return code.trim().toLowerCase(Locale.ROOT).startsWith("ru") ? "ru" : "en";
    }

    /** En and em dashes, the minus sign and the non-breaking hyphen become "-". */
    public static String normalizeDashes(String text) {
        return text.replace('\u2013', '-').replace('\u2014', '-').replace('\u2212', '-').replace('\u2011', '-');
    }

    /** The country's name in the given language, or the code when it has none. */
    public static String localizeCountry(String countryCode, String languageCode) {
        if (countryCode == null) {
            return "";
        }
        try {
            String name = new Locale.Builder().setRegion(countryCode.toUpperCase(Locale.ROOT)).build()
                    .getDisplayCountry(Locale.forLanguageTag(normalizeLanguage(languageCode)));
            return name.isEmpty() ? countryCode : name;
        } catch (java.util.IllformedLocaleException e) {
            return countryCode;
        }
    }

    /** Every ISO country's name in English (or Russian), keyed by its code. */
    public static Map<String, String> buildCountryEntries(boolean english) {
        Map<String, String> names = new LinkedHashMap<>();
        for (String code : Locale.getISOCountries()) {
            names.put(code, localizeCountry(code, english ? "en" : "ru"));
        }
        return names;
    }
}
