/*
 * Immutable value pairing a country with an optional city, compared and hashed on both fields so
 * equal pairs behave as one entry in sets and map keys.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

public final class OrbitRegionGeography {
    public final String country;
    public final String city;

    public OrbitRegionGeography(String country, String city) {
        this.country = country;
        this.city = city;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OrbitRegionGeography)) {
            return false;
        }
        OrbitRegionGeography orbitRegionGeography = (OrbitRegionGeography) other;
        return Intrinsics.areEqual(this.country, orbitRegionGeography.country) && Intrinsics.areEqual(this.city, orbitRegionGeography.city);
    }

    @Override
    public final int hashCode() {
        // country is dereferenced directly, so it must be non-null before hashing, while a null
        // city adds 0; a country hashing to h with no city gives h*31.
        int countryHash = this.country.hashCode() * 31;
        String city = this.city;
        return countryHash + (city == null ? 0 : city.hashCode());
    }

    @Override
    public final String toString() {
        return F2.a_2.l(new StringBuilder("OrbitRegionGeography(country=").append(this.country).append(", city="), this.city, ")");
    }
}
