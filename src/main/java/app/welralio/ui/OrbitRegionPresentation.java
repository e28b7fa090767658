/*
 * Immutable display model for one selectable region: an id, an optional country code, a title and
 * city, and enabled and available flags. The copy helper builds a variant that keeps the source's
 * id and both flags while taking the new country code and city, with the title chosen by a bit
 * mask. Equality and hashing cover all six fields.
 */
package app.welralio.ui;

import app.util.CommonUtils;

import kotlin.jvm.internal.Intrinsics;

public final class OrbitRegionPresentation {
    public final String id;
    public final String countryCode;
    public final String title;
    public final String city;
    public final boolean enabled;
    public final boolean available;

    public OrbitRegionPresentation(String id, String countryCode, String title, String city, boolean enabled, boolean available) {
        // id, title and city must be non-null; countryCode is the only nullable field.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(city, "city");
        this.id = id;
        this.countryCode = countryCode;
        this.title = title;
        this.city = city;
        this.enabled = enabled;
        this.available = available;
    }

    // Bit 4 of the mask keeps the source title.
    public static OrbitRegionPresentation copy(OrbitRegionPresentation source, String countryCode, String title, String city, int mask) {
        // Example: mask 4 or 5 keeps source.title and ignores the title argument; mask 0 or 2 uses
        // the argument, which must then be non-null or the check below throws. No other bit of the
        // mask is read.
        String resolvedTitle = (mask & 4) != 0 ? source.title : title;
        String id = source.id;
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(resolvedTitle, "title");
        Intrinsics.checkNotNullParameter(city, "city");
        // city and countryCode come from the arguments whatever the mask; enabled and available
        // always come from the source.
        return new OrbitRegionPresentation(id, countryCode, resolvedTitle, city, source.enabled, source.available);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OrbitRegionPresentation)) {
            return false;
        }
        OrbitRegionPresentation that = (OrbitRegionPresentation) other;
        String id = that.id;
        if (!Intrinsics.areEqual(this.id, id)) {
            return false;
        }
        if (!Intrinsics.areEqual(countryCode, that.countryCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(title, that.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(city, that.city)) {
            return false;
        }
        if (enabled != that.enabled) {
            return false;
        }
        if (available != that.available) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = id.hashCode() * 31;
        String countryCode = this.countryCode;
        // A null countryCode adds 0; title, city and enabled go through the CommonUtils helpers
        // with multiplier 31.
        int hash1 = CommonUtils.hashWithBoolean(CommonUtils.hashWithString(CommonUtils.hashWithString((hash + (countryCode == null ? 0 : countryCode.hashCode())) * 31, 31, title), 31, city), 31, enabled);
        // available is added last without a multiply, closing the fold.
        return Boolean.hashCode(available) + hash1;
    }

    @Override
    public final String toString() {
        return "OrbitRegionPresentation(id=" + id + ", countryCode=" + countryCode + ", title=" + title + ", city=" + city + ", enabled=" + enabled + ", available=" + available + ")";
    }
}
