/*
 * Maps an integer kind, fixed at construction, to one freshly computed value per invoke call. The
 * values include uptime and nanosecond-based millisecond clocks, a random "and-" id, a main-thread
 * Handler, localized texts, API-level-dependent typefaces, an endpoint map and a health-URL
 * prewarm. Several kinds build lookup maps: between message strings, and from English or Russian
 * country names to ISO region codes. Side-effect-only kinds return Unit.INSTANCE, so callers must
 * cast the Object result according to the kind they chose.
 */
package app.android.control;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.access.MappingFunction;
import app.api.ControlPlanePrewarm;
import app.compat.insets.FontHelper;
import app.welralio.ui.LocalizedStrings;
import app.welralio.ui.PlaceholderHolder;
import app.welralio.ui.RegionMapView;
import app.welralio.ui.VpnMessages;
import app.welralio.ui.VpnMessages2;
import app.log.MessagingHelpers;
import app.soldafen.SoldaFenClient2;
import app.soldafen.SharedPools;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.collections.builders.MapBuilder;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/**
 * Value factories selected by {@link #kind}: clocks, handlers, typefaces, localized
 * strings, endpoint maps and country-name lookups.
 */
public final class ProviderSwitch implements Function0<Object> {
    /**
     * Selects the branch in invoke; 0 through 28 have explicit cases, and every other value,
     * including negatives, takes the default branch.
     */
    public final int kind;

    public ProviderSwitch(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        Map<String, String> map;
        int mapCapacity;
        switch (this.kind) {
            case 0:
                // Milliseconds since boot, counting deep sleep, boxed as a Long; it is monotonic,
                // so differences between two calls measure elapsed time even if the wall clock
                // changes.
                return SystemClock.elapsedRealtime();
            case 1:
                // A new value on every call, for example "and-" followed by a 36-character UUID
                // string.
                return "and-" + UUID.randomUUID();
            case 2:
                // Work posted to this Handler runs on the main looper's thread.
                return new Handler(Looper.getMainLooper());
            case 3:
                return new SoldaFenClient2(new MappingFunction(16));
            case 4:
                // Integer division turns nanoseconds into milliseconds, for example 5,250,000,000
                // ns becomes 5250; nanoTime has an arbitrary origin, so only differences are
                // meaningful.
                return Long.valueOf(System.nanoTime() / 1000000);
            case 5:
                VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                // Both an English and a Russian text are passed, and localize decides which one is
                // returned.
                return VpnMessages2.localize("No internet. Waiting for the network…", "Нет интернета. Ждём сеть…");
            case 6:
                LocalizedStrings localizedStrings = LocalizedStrings.instance;
                // The Russian phrase itself is the lookup key passed to getString.
                return LocalizedStrings.getString("Ищем доступный сервер");
            case 7:
            case 22:
                return Unit.INSTANCE;
            case 8:
                // Cancels whatever acquire returns, with the reason "cancelled", before reporting
                // Unit.
                SharedPools.acquire().cancel("cancelled");
                return Unit.INSTANCE;
            case 9:
                // From API 28 a numeric weight is used; older versions fall back to a named
                // family, where style 1 is Typeface.BOLD and 0 is Typeface.NORMAL.
                // checkNotNullExpressionValue throws if create returned null.
                if (Build.VERSION.SDK_INT >= 28) {
                    Typeface companion = Typeface.SANS_SERIF;
                    Typeface create = FontHelper.createSansSerif(700);
                    Intrinsics.checkNotNullExpressionValue(create, "create(...)");
                    return create;
                }
                Typeface create2 = Typeface.create("sans-serif-medium", 1);
                Intrinsics.checkNotNullExpressionValue(create2, "create(...)");
                return create2;
            case 10:
                // Same choice as kind 9: weight 700, or bold sans-serif-medium below API 28.
                if (Build.VERSION.SDK_INT >= 28) {
                    Typeface companion2 = Typeface.SANS_SERIF;
                    Typeface create3 = FontHelper.createSansSerif(700);
                    Intrinsics.checkNotNullExpressionValue(create3, "create(...)");
                    return create3;
                }
                Typeface create4 = Typeface.create("sans-serif-medium", 1);
                Intrinsics.checkNotNullExpressionValue(create4, "create(...)");
                return create4;
            case 11:
                // Weight 600 on API 28 and above, otherwise sans-serif-medium at normal style.
                if (Build.VERSION.SDK_INT >= 28) {
                    Typeface companion3 = Typeface.SANS_SERIF;
                    Typeface create5 = FontHelper.createSansSerif(600);
                    Intrinsics.checkNotNullExpressionValue(create5, "create(...)");
                    return create5;
                }
                Typeface create6 = Typeface.create("sans-serif-medium", 0);
                Intrinsics.checkNotNullExpressionValue(create6, "create(...)");
                return create6;
            case 12:
                // Weight 400 on API 28 and above, otherwise plain sans-serif at normal style.
                if (Build.VERSION.SDK_INT >= 28) {
                    Typeface companion4 = Typeface.SANS_SERIF;
                    Typeface create7 = FontHelper.createSansSerif(400);
                    Intrinsics.checkNotNullExpressionValue(create7, "create(...)");
                    return create7;
                }
                Typeface create8 = Typeface.create("sans-serif", 0);
                Intrinsics.checkNotNullExpressionValue(create8, "create(...)");
                return create8;
            case 13:
                return new PlaceholderHolder();
            case 14:
                // Weight 500 on API 28 and above, but below API 28 it falls back to plain
                // sans-serif rather than the medium family.
                if (Build.VERSION.SDK_INT >= 28) {
                    Typeface companion5 = Typeface.SANS_SERIF;
                    Typeface create9 = FontHelper.createSansSerif(500);
                    Intrinsics.checkNotNullExpressionValue(create9, "create(...)");
                    return create9;
                }
                Typeface create10 = Typeface.create("sans-serif", 0);
                Intrinsics.checkNotNullExpressionValue(create10, "create(...)");
                return create10;
            case 15:
                if (Build.VERSION.SDK_INT >= 28) {
                    Typeface companion6 = Typeface.SANS_SERIF;
                    Typeface create11 = FontHelper.createSansSerif(600);
                    Intrinsics.checkNotNullExpressionValue(create11, "create(...)");
                    return create11;
                }
                Typeface create12 = Typeface.create("sans-serif-medium", 0);
                Intrinsics.checkNotNullExpressionValue(create12, "create(...)");
                return create12;
            case 16:
                if (Build.VERSION.SDK_INT >= 28) {
                    Typeface companion7 = Typeface.SANS_SERIF;
                    Typeface create13 = FontHelper.createSansSerif(700);
                    Intrinsics.checkNotNullExpressionValue(create13, "create(...)");
                    return create13;
                }
                Typeface create14 = Typeface.create("sans-serif-medium", 1);
                Intrinsics.checkNotNullExpressionValue(create14, "create(...)");
                return create14;
            case 17:
                // Monospace at normal style here and bold for kind 18, with no API branch and no
                // null check.
                return Typeface.create("monospace", 0);
            case 18:
                return Typeface.create("monospace", 1);
            case 19:
                // The caller receives null for this kind.
                return null;
            case 20:
                int i = TunnelServiceBaseUrls.DEFAULT_SCOPE;
                // Builds a map of eight keys. Only the control-plane entry goes through
                // serviceOrigin, and the other seven use the literal origin; endpointsFromEnv
                // turns that map into the returned value.
                return EntitlementSupport.endpointsFromEnv(MapsKt.mapOf(new Pair<>("WELRALIO_CONTROL_PLANE_BASE_URL", EntitlementSupport.serviceOrigin("https://control.example")), new Pair<>("AUTH_BASE_URL", "https://control.example"), new Pair<>("BILLING_BASE_URL", "https://control.example"), new Pair<>("PROFILE_RULE_BASE_URL", "https://control.example"), new Pair<>("DEVICE_SESSION_BASE_URL", "https://control.example"), new Pair<>("GATEWAY_CONTROL_BASE_URL", "https://control.example"), new Pair<>("DIAGNOSTICS_BASE_URL", "https://control.example"), new Pair<>("NOTIFICATIONS_BASE_URL", "https://control.example")));
            case 21:
                try {
                    ControlPlanePrewarm.prewarm(new URL(StringsKt.trimEnd(EntitlementSupport.serviceOrigin("https://control.example"), '/') + "/health"));
                } catch (Throwable th) {
                    MessagingHelpers.toFailure(th);
                }
                return Unit.INSTANCE;
            case 23:
                // Returns the current value of the shared static map directly, so callers see the
                // same object on each call.
                return LocalizedStrings.uiStrings;
            case 24:
                return LocalizedStrings.buildCountryEntries(true);
            case 25:
                return LocalizedStrings.buildCountryEntries(false);
            case 26:
                Iterable entries = VpnMessages.getStrings().entrySet();
                // collectionSizeOrDefault gives the size of a collection, or 10 otherwise;
                // mapCapacity adds headroom for the load factor, for example 30 entries give
                // 30/0.75+1 = 41. The result is then raised to at least 16.
                mapCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10));
                if (mapCapacity < 16) {
                    mapCapacity = 16;
                }
                // Insertion order follows the source map; if two keys normalize to the same text,
                // the later entry overwrites the earlier one.
                map = new LinkedHashMap<>(mapCapacity);
                for (Map.Entry entry : (Iterable<Map.Entry>) entries) {
                    map.put(LocalizedStrings.normalizeDashes((String) entry.getKey()), LocalizedStrings.normalizeDashes((String) entry.getValue()));
                }
                return map;
            case 27:
                Iterable entries2 = VpnMessages.getStrings().entrySet();
                mapCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries2, 10));
                if (mapCapacity < 16) {
                    mapCapacity = 16;
                }
                map = new LinkedHashMap<>(mapCapacity);
                for (Map.Entry entry2 : (Iterable<Map.Entry>) entries2) {
                    // Inverts the table so that normalized values become keys; when several keys
                    // share a value, the last one iterated wins.
                    map.put(LocalizedStrings.normalizeDashes((String) entry2.getValue()), LocalizedStrings.normalizeDashes((String) entry2.getKey()));
                }
                Object obj = LocalizedStrings.uiStrings;
                // Throws if uiStrings is null before the merge.
                Intrinsics.checkNotNullParameter(obj, "map");
                Map<String, String> linkedHashMap = new LinkedHashMap<>(map);
                // uiStrings is added after the inverted entries, so its entries replace inverted
                // ones with the same key.
                linkedHashMap.putAll((Map) obj);
                return linkedHashMap;
            case 28:
                // Builds a read-only index from lowercase country names, in English and Russian,
                // to two-letter region codes.
                MapBuilder<String, String> mapBuilder = new MapBuilder<>();
                String[] isoCountries = Locale.getISOCountries();
                Intrinsics.checkNotNullParameter(isoCountries, "array");
                int i4 = 0;
                while (i4 < isoCountries.length) {
                    int i5 = i4 + 1;
                    String regionCode;
                    try {
                        regionCode = isoCountries[i4];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        throw new NoSuchElementException(e.getMessage());
                    }
                    // A locale with only a region set, so getDisplayCountry yields the country
                    // name: region "DE" in English gives "Germany", stored as "germany" mapping to
                    // "DE".
                    Locale locale = new Locale.Builder().setRegion(regionCode).build();
                    for (Locale displayLocale : (List<Locale>) ArraysKt.asList(new Locale[]{Locale.ENGLISH, Locale.forLanguageTag("ru")})) {
                        String displayCountry = locale.getDisplayCountry(displayLocale);
                        Intrinsics.checkNotNullExpressionValue(displayCountry, "getDisplayCountry(...)");
                        Locale locale2 = Locale.ROOT;
                        Intrinsics.checkNotNullExpressionValue(locale2, "ROOT");
                        // Lowercasing with Locale.ROOT avoids language-specific case rules, such
                        // as the Turkish dotless i, that the device locale could apply.
                        String lowerCase = displayCountry.toLowerCase(locale2);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                        // If two regions share a display name in some language, the region
                        // iterated later overwrites the earlier mapping.
                        mapBuilder.put(lowerCase, regionCode);
                    }
                    i4 = i5;
                }
                // Aliases are added after the loop, so they override any identical key produced
                // from the display names.
                mapBuilder.put("сша", "US");
                mapBuilder.put("usa", "US");
                return mapBuilder.build();
            default:
                // Any unlisted kind reads RegionMapView.geoLookup and returns Unit.
                Object geoLookup = RegionMapView.geoLookup;
                return Unit.INSTANCE;
        }
    }
}
