/*
 * Turns loosely formatted region data into ISO country codes and localized country names. The
 * inputs are ids such as reg_de_1, free-text names and country strings. lookupCountryCode accepts
 * a two-letter code directly, or a country name found in the normalized index built by
 * countryNameIndex. resolveCountryCode chains these lookups over several fields before falling
 * back to the id pattern.
 */
package app.android.control;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import app.welralio.ui.LocalizedStrings;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.builders.MapBuilder;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;
import kotlin.sequences.SequencesKt;

public final class RegionResolver {

    /**
     * The default locale the cached index was built for; null until the first build.
     */
    public static Locale indexLocale;
    public static final RegionResolver INSTANCE = new RegionResolver();
    /**
     * Every two-letter ISO code known to Locale, plus XK. Only codes in this set are accepted as
     * already valid.
     */
    public static final LinkedHashSet countryCodes = (LinkedHashSet) SetsKt.plus(ArraysKt.toSet(Locale.getISOCountries()), "XK");
    /**
     * Matches reg_ or reg- followed by two letters, optionally then a separator and anything, in
     * any letter case. Group 1 holds the two letters; for example, reg-fr-par gives fr.
     */
    public static final Regex regionTagPattern = new Regex("^reg[_-]([a-z]{2})(?:[_-].*)?$", RegexOption.IGNORE_CASE);
    public static final Regex nonAlnumPattern = new Regex("[^\\p{L}\\p{N}]+");
    /**
     * Extra names mapped to codes. They enter the index before the generated display names, so
     * they win on a clash.
     */
    public static final Object nameToCodeMap = MapsKt.mapOf(new Pair[]{new Pair("\u0440\u043e\u0441\u0441\u0438\u044f", "RU"), new Pair("russian federation", "RU"), new Pair("\u0441\u0448\u0430", "US"), new Pair("usa", "US"), new Pair("united states of america", "US"), new Pair("\u0432\u0435\u043b\u0438\u043a\u043e\u0431\u0440\u0438\u0442\u0430\u043d\u0438\u044f", "GB"), new Pair("uk", "GB"), new Pair("great britain", "GB"), new Pair("\u044e\u0436\u043d\u0430\u044f \u043a\u043e\u0440\u0435\u044f", "KR"), new Pair("south korea", "KR"), new Pair("\u0433\u043e\u043b\u043b\u0430\u043d\u0434\u0438\u044f", "NL"), new Pair("holland", "NL"), new Pair("\u0447\u0435\u0448\u0441\u043a\u0430\u044f \u0440\u0435\u0441\u043f\u0443\u0431\u043b\u0438\u043a\u0430", "CZ"), new Pair("\u0447\u0435\u0445\u0438\u044f", "CZ"), new Pair("czech republic", "CZ"), new Pair("\u043e\u0430\u044d", "AE"), new Pair("uae", "AE")});
    public static Object cachedIndex = MapsKt.emptyMap();

    /**
     * Returns null for codes outside countryCodes, so callers must pass upper-case codes. US gets
     * a fixed label chosen by LocalizedStrings.language. Other codes use their display name in
     * LocalizedStrings.currentLocale, and a blank name gives null.
     */
    public static String countryDisplayName(String countryCode) {
        if (!countryCodes.contains(countryCode)) {
            countryCode = null;
        }
        if (countryCode == null) {
            return null;
        }
        if (countryCode.equals("US")) {
            return LocalizedStrings.language.equals("ru") ? "США" : "USA";
        }
        String displayCountry = new Locale.Builder().setRegion(countryCode).build().getDisplayCountry(LocalizedStrings.currentLocale());
        if (!StringsKt.isBlank(displayCountry)) {
            return displayCountry;
        }
        return null;
    }

    public final String displayRegionName(String regionID, String regionCountry, String regionName) {
        Intrinsics.checkNotNullParameter(regionID, "regionID");
        // A regionCountry that trims to null, or that equals regionID, carries no usable country
        // text and falls through to resolveCountryCode.
        String trimmedCountry = trimToNull(regionCountry);
        if (trimmedCountry != null) {
            if (trimmedCountry.equals(regionID)) {
                trimmedCountry = null;
            }
            if (trimmedCountry != null) {
                String countryCode = (String) INSTANCE.countryNameIndex().get(normalizeCountryName(trimmedCountry));
                if (countryCode == null) {
                    // Country text not found in the index, or without a display name, is shown as
                    // given, cut to 80 characters.
                    return StringsKt.take(trimmedCountry, 80);
                }
                String displayName = countryDisplayName(countryCode);
                return displayName == null ? StringsKt.take(trimmedCountry, 80) : displayName;
            }
        }
        // regionCountry is passed in the discriminator position. The order tried is therefore
        // regionName, then regionCountry and its separator prefixes, then the reg tag of regionID.
        // Example: reg_jp_1 with no name or country resolves to JP.
        String resolvedCode = resolveCountryCode(regionID, regionName, regionCountry, null, null);
        if (resolvedCode != null) {
            return countryDisplayName(resolvedCode);
        }
        return null;
    }

    /**
     * Accepts either a two-letter code in any case or a country name. For example, " de " gives
     * DE, and Germany gives DE through the index. Null, blank or the text null gives null.
     */
    public static String lookupCountryCode(String value) {
        String trimmed = trimToNull(value);
        String upperCase = null;
        if (trimmed != null) {
            Locale locale = Locale.ROOT;
            Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
            upperCase = trimmed.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
            if (!countryCodes.contains(upperCase)) {
                upperCase = null;
            }
            if (upperCase == null) {
                return (String) INSTANCE.countryNameIndex().get(normalizeCountryName(trimmed));
            }
        }
        return upperCase;
    }

    /**
     * Trims, passes the text through F2.a_2.m with the ROOT locale, then turns each run of
     * non-letter, non-digit characters into one space and trims again. Index keys and lookups go
     * through this same function, so they normalize alike.
     */
    public static String normalizeCountryName(String name) {
        String trimmed = StringsKt.trim(name).toString();
        Locale locale = Locale.ROOT;
        String lowerCase = F2.a_2.m(locale, "ROOT", trimmed, locale, "toLowerCase(...)");
        String collapsed = nonAlnumPattern.toPattern().matcher(lowerCase).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(collapsed, "replaceAll(...)");
        return StringsKt.trim(collapsed).toString();
    }

    /**
     * The first non-null result wins, in this order: currentRegionID, regionName, regionCountry,
     * the whole regionDiscriminator, its prefixes, then the reg tag in regionID.
     */
    public static String resolveCountryCode(String regionID, String regionName, String regionDiscriminator, String regionCountry, String currentRegionID) {
        Intrinsics.checkNotNullParameter(regionID, "regionID");
        String countryCode = lookupCountryCode(currentRegionID);
        if (countryCode == null) {
            countryCode = lookupCountryCode(regionName);
        }
        if (countryCode == null) {
            countryCode = lookupCountryCode(regionCountry);
        }
        if (countryCode != null) {
            return countryCode;
        }
        String trimmedDiscriminator = trimToNull(regionDiscriminator);
        String prefixCountryCode = null;
        if (trimmedDiscriminator != null) {
            prefixCountryCode = lookupCountryCode(trimmedDiscriminator);
            if (prefixCountryCode == null) {
                // Try the text before each separator, starting from the last one.
                List separators = SequencesKt.toList(new Regex("\\s+[-\u2013\u2014\u00b7|/]\\s+|,\\s*").findAll(trimmedDiscriminator, 0));
                Iterator iterator = CollectionsKt.asReversed(separators).iterator();
                while (true) {
                    ListIterator listIterator = (ListIterator) iterator;
                    if (!listIterator.hasNext()) {
                        break;
                    }
                    String prefix = trimmedDiscriminator.substring(0, ((MatchResult) listIterator.next()).getRange().getFirst());
                    Intrinsics.checkNotNullExpressionValue(prefix, "substring(...)");
                    prefixCountryCode = lookupCountryCode(prefix);
                    if (prefixCountryCode != null) {
                        break;
                    }
                }
            }
        }
        if (prefixCountryCode != null) {
            return prefixCountryCode;
        }
        // Last resort: the two letters of a reg tag, kept only if they form a code in
        // countryCodes.
        MatchResult tagMatch = regionTagPattern.find(StringsKt.trim(regionID).toString(), 0);
        if (tagMatch == null) {
            return null;
        }
        String tagCode = (String) tagMatch.getGroupValues().get(1);
        if (tagCode == null) {
            return null;
        }
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        String upperCase = tagCode.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        if (countryCodes.contains(upperCase)) {
            return upperCase;
        }
        return null;
    }

    /**
     * Null, blank text, and the word null in any letter case all become null. Any other text comes
     * back trimmed.
     */
    public static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = StringsKt.trim(value).toString();
        if (trimmed == null || StringsKt.isBlank(trimmed)) {
            return null;
        }
        if (trimmed.equalsIgnoreCase("null")) {
            return null;
        }
        return trimmed;
    }

    // Country names in English, Russian and the default locale; rebuilt when the default locale changes.
    public final synchronized Map countryNameIndex() {
        // The method is synchronized on the instance, so concurrent callers share one build per
        // locale. A changed default locale triggers a full rebuild of the index.
        Locale locale = Locale.getDefault();
        if (Intrinsics.areEqual(indexLocale, locale)) {
            return (Map) cachedIndex;
        }
        MapBuilder index = new MapBuilder();
        index.putAll((Map) nameToCodeMap);
        for (String countryCode : (LinkedHashSet<String>) countryCodes) {
            Locale countryLocale = new Locale.Builder().setRegion(countryCode).build();
            Iterator it = ArraysKt.asList(new Locale[]{Locale.ENGLISH, Locale.forLanguageTag("ru"), locale}).iterator();
            while (it.hasNext()) {
                String displayCountry = countryLocale.getDisplayCountry((Locale) it.next());
                Intrinsics.checkNotNullExpressionValue(displayCountry, "getDisplayCountry(...)");
                String normalizedName = normalizeCountryName(displayCountry);
                if (StringsKt.isBlank(normalizedName)) {
                    normalizedName = null;
                }
                if (normalizedName != null) {
                    // putIfAbsent keeps the first mapping for each name. Aliases come first, then
                    // English, Russian and default-locale names. Among codes sharing a name, the
                    // first in countryCodes order wins.
                    index.putIfAbsent(normalizedName, countryCode);
                }
            }
        }
        Map builtIndex = index.build();
        cachedIndex = builtIndex;
        indexLocale = locale;
        return builtIndex;
    }
}
