/*
 * Turns an icon name into a tinted drawable from the app's own resources by building resource
 * names and looking them up with getIdentifier, and turns a country code into a flag drawable the
 * same way. Glyph lookup tries the mobile_glyph_ family first, preferring the filled variant when
 * asked. Only when that family has no match does it fall back to the orbit_ family, using four
 * navigation names or the orbit alias map. Both alias maps are built once and only read.
 */
package app.welralio.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.util.CommonUtils;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class IconLoader {
    /** The object's handle that IconView reads; all members are static. */
    public static final Object INSTANCE = IconLoader.class;

    /**
     * Renames for the mobile_glyph_ family; a name not in the map is used unchanged. For example,
     * "sync" becomes mobile_glyph_refresh, while "home" stays mobile_glyph_home.
     */
    public static final Object iconAliases = MapsKt.mapOf(new Pair[]{new Pair("account_person", "person"), new Pair("devices", "device"), new Pair("phone", "device"), new Pair("eyeOff", "eye_off"), new Pair("activity", "pulse"), new Pair("monitor_heart", "pulse"), new Pair("pan_tool", "hand"), new Pair("sync", "refresh")});
    /**
     * Renames for the orbit_ic_ fallback. It is consulted only when no mobile_glyph_ resource
     * exists and the name is not one of the four orbit_nav_ names.
     */
    public static final Object orbitIconAliases = MapsKt.mapOf(new Pair[]{new Pair("account_person", "person"), new Pair("back", "arrow_back"), new Pair("chevron", "chevron_right"), new Pair("arrow", "arrow_forward"), new Pair("power", "power_settings_new"), new Pair("gear", "settings"), new Pair("bell", "notifications"), new Pair("globe", "language"), new Pair("chart", "bar_chart"), new Pair("eye", "visibility"), new Pair("eyeOff", "visibility_off"), new Pair("upload", "arrow_upward"), new Pair("download", "arrow_downward"), new Pair("telegram", "send"), new Pair("copy", "content_copy"), new Pair("external", "open_in_new"), new Pair("trash", "delete"), new Pair("clock", "schedule"), new Pair("phone", "mobile_2"), new Pair("device", "devices"), new Pair("qr", "qr_code_scanner"), new Pair("card", "credit_card"), new Pair("logout", "logout"), new Pair("key", "vpn_key"), new Pair("gift", "featured_seasonal_and_gifts"), new Pair("grid", "apps"), new Pair("pulse", "show_chart"), new Pair("doc", "description"), new Pair("devices", "mobile_2"), new Pair("activity", "show_chart"), new Pair("location", "pin_drop"), new Pair("warning", "warning")});

    public static final Drawable loadGlyph(Context context, String kind, int tint, boolean filled) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(kind, "kind");
        String glyphAlias = (String) ((Map) iconAliases).get(kind);
        // Example: kind "phone" with filled true tries mobile_glyph_device_filled first, then
        // mobile_glyph_device.
        String resName = "mobile_glyph_".concat(glyphAlias == null ? kind : glyphAlias);
        // getIdentifier returns 0 for a missing resource, so 0 here means "not tried or not found"
        // and triggers the plain-name lookup.
        int resId = filled
            ? context.getResources().getIdentifier(CommonUtils.concat(resName, "_filled"), "drawable", context.getPackageName())
            : 0;
        if (resId == 0) {
            resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        }
        if (resId != 0) {
            Drawable drawable = context.getDrawable(resId);
            if (drawable != null) {
                // mutate() gives this drawable its own state, so setTint does not change other
                // drawables loaded from the same resource.
                Drawable tinted = drawable.mutate();
                if (tinted != null) {
                    tinted.setTint(tint);
                    return tinted;
                }
            }
        } else {
            // The orbit family is tried only when no mobile_glyph_ id was found; a found id whose
            // drawable comes back null ends in null below.
            String alias = null;
            // Switching on hashCode and then calling equals matches exactly "person", "shield",
            // "home" and "chart"; any other name leaves alias null.
            switch (kind.hashCode()) {
                case -991716523:
                    if (kind.equals("person")) alias = "account_circle";
                    break;
                case -903340183:
                    if (kind.equals("shield")) alias = "shield";
                    break;
                case 3208415:
                    if (kind.equals("home")) alias = "home";
                    break;
                case 94623710:
                    if (kind.equals("chart")) alias = "bar_chart";
                    break;
            }

            String orbitAlias = (String) ((Map) orbitIconAliases).get(kind);
            // Navigation names become orbit_nav_<name>, plus "_filled" when requested; for
            // example, "chart" with filled gives orbit_nav_bar_chart_filled. Other names use
            // orbit_ic_ with the orbit alias, ignoring filled; for example, "trash" gives
            // orbit_ic_delete.
            String orbitResName = alias != null
                ? CommonUtils.concatThree(
                    "orbit_nav_",
                    alias,
                    !filled ? "" : "_filled"
                )
                : "orbit_ic_".concat(
                    orbitAlias != null ? orbitAlias : kind
                );

            resId = context.getResources().getIdentifier(orbitResName, "drawable", context.getPackageName());
            if (resId != 0) {
                Drawable drawable = context.getDrawable(resId);
                if (drawable != null) {
                    Drawable tinted = drawable.mutate();
                    if (tinted != null) {
                        tinted.setTint(tint);
                        return tinted;
                    }
                }
            }
        }
        // Reached when neither family resolves, or when the resolved drawable or its mutated copy
        // is null.
        return null;
    }

    public static final Drawable loadFlag(Context context, String countryCode) {
        // A null code short-circuits before any lowercasing or resource lookup.
        if (countryCode == null) {
            return null;
        } else {
            Locale locale = Locale.ROOT;
            // Lowercasing with Locale.ROOT keeps the result independent of the device language.
            String lowerCode = CommonUtils.toLowerCaseChecked(locale, "ROOT", countryCode, locale, "toLowerCase(...)");
            Pattern pattern = Pattern.compile("[a-z]{2}");
            Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
            String code = lowerCode;
            // Only exactly two letters a–z pass after lowercasing. For example, "DE" becomes "de"
            // and passes, while "deu" or "d1" return null.
            if (!pattern.matcher(code).matches()) {
                code = null;
            }

            if (!(code != null)) {
                return null;
            } else {
                String resName = "orbit_flag_".concat(code);
                int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                // Unlike glyphs, flags are returned as loaded, without mutate or tint; a missing
                // resource gives null.
                return resId != 0 ? context.getDrawable(resId) : null;
            }
        }
    }
}
