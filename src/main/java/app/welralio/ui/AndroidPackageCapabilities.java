/*
 * Works out which app-routing choices Android package selection offers, and which option id to
 * show as selected. The state is an optional all-traffic profile, a flag that allows arbitrary app
 * choice, and a list of service profiles. collectPackages joins the packages that ProfileRegistry
 * lists for each service profile. The selection checks combine that set with the caller's selected
 * packages. equals, hashCode and toString use only the three primary fields.
 */
package app.welralio.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;

public final class AndroidPackageCapabilities {
    public final ProfileOption allTrafficProfile;
    public final boolean arbitraryAppSelectionEnabled;
    public final ArrayList serviceProfiles;
    // The names other callers use for the same three values.
    public final ProfileOption a;
    public final boolean enabled;
    public final ArrayList options;

    public AndroidPackageCapabilities(final ProfileOption allTrafficProfile, final boolean arbitraryAppSelectionEnabled, final ArrayList serviceProfiles) {
        this.allTrafficProfile = allTrafficProfile;
        this.arbitraryAppSelectionEnabled = arbitraryAppSelectionEnabled;
        this.serviceProfiles = serviceProfiles;
        this.a = allTrafficProfile;
        this.enabled = arbitraryAppSelectionEnabled;
        this.options = serviceProfiles;
    }

    public final boolean isReady() {
        return isConfigured();
    }

    /**
     * True only for the id "custom_apps" when nothing is selected yet and a custom choice is
     * possible. That holds when arbitrary apps are allowed or the service profiles add at least
     * one package. Any other id, or a non-empty selection, gives false.
     */
    public final boolean isCustomAppsAvailable(final String s, final Set set) {
        Intrinsics.checkNotNullParameter(s, "id");
        Intrinsics.checkNotNullParameter(set, "selectedPackages");
        return s.equals("custom_apps") && set.isEmpty() && (this.arbitraryAppSelectionEnabled || !this.collectPackages().isEmpty());
    }

    /**
     * Adds each service profile's packages in list order, then removes duplicates by turning the
     * list into a set. With no service profiles the set is empty, so only
     * arbitraryAppSelectionEnabled can then make custom apps available.
     */
    public final Set collectPackages() {
        final ArrayList list = new ArrayList();
        final Iterator iterator = this.serviceProfiles.iterator();
        while (iterator.hasNext()) {
            final String id = ((ProfileOption) iterator.next()).id;
            final LinkedHashMap profiles = ProfileRegistry.PROFILES;
            CollectionsKt.addAll(list, ProfileRegistry.getProfilePackages(id));
        }
        return CollectionsKt.toSet(list);
    }

    public final boolean isConfigured() {
        return this.allTrafficProfile != null || this.arbitraryAppSelectionEnabled || !this.serviceProfiles.isEmpty();
    }

    /**
     * Checks the service profiles first, then the all-traffic profile. "custom_apps" counts as
     * selected only when the selection resolves to a non-null label, so an empty selection never
     * selects it.
     */
    public final boolean isSelected(final String s, final Set set) {
        Intrinsics.checkNotNullParameter(s, "id");
        Intrinsics.checkNotNullParameter(set, "selectedPackages");
        final Iterator iterator = this.serviceProfiles.iterator();
        while (iterator.hasNext()) {
            if (Intrinsics.areEqual(((ProfileOption) iterator.next()).id, s)) {
                return true;
            }
        }
        final ProfileOption allTrafficProfile = this.allTrafficProfile;
        return Intrinsics.areEqual((allTrafficProfile != null) ? allTrafficProfile.id : null, s)
                || (s.equals("custom_apps") && this.resolveSelectionLabel(set) != null);
    }

    /**
     * Returns "android_app_selection" when every selected package belongs to some service profile.
     * If one does not, it returns "custom" when arbitrary selection is allowed, else null; an
     * empty selection also gives null. Example: profile packages {a, b}; {a} gives
     * "android_app_selection", and {a, c} gives "custom" or null depending on the flag.
     */
    public final String resolveSelectionLabel(final Set set) {
        Intrinsics.checkNotNullParameter(set, "selectedPackages");
        if (set.isEmpty()) {
            return null;
        }
        final Set collectPackages = this.collectPackages();
        if (!set.isEmpty()) {
            final Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                if (!collectPackages.contains((String) iterator.next())) {
                    if (this.arbitraryAppSelectionEnabled) {
                        return "custom";
                    }
                    return null;
                }
            }
        }
        return "android_app_selection";
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AndroidPackageCapabilities)) {
            return false;
        }
        final AndroidPackageCapabilities androidPackageCapabilities = (AndroidPackageCapabilities) o;
        return Intrinsics.areEqual(this.allTrafficProfile, androidPackageCapabilities.allTrafficProfile) && this.arbitraryAppSelectionEnabled == androidPackageCapabilities.arbitraryAppSelectionEnabled && this.serviceProfiles.equals(androidPackageCapabilities.serviceProfiles);
    }

    /**
     * When b is set, this returns the all-traffic id, or "" if there is none. Otherwise it tries
     * s, then s2. It returns the first candidate that is selected, then the first for which custom
     * apps are available. After that it falls back to the all-traffic id, then the first service
     * profile's id, or "" if that id is null.
     */
    public final String resolveDisplayPackage(final String s, final String s2, final Set set, final boolean b) {
        Intrinsics.checkNotNullParameter(set, "selectedPackages");
        final ProfileOption allTrafficProfile = this.allTrafficProfile;
        if (b) {
            String id;
            if (allTrafficProfile != null) {
                id = allTrafficProfile.id;
            }
            else {
                id = null;
            }
            if (id == null) {
                id = "";
            }
            return id;
        }
        // Blank candidates are dropped before matching.
        final ArrayList candidates = ArraysKt.filterNotNullTo(new String[]{
                s == null || StringsKt.isBlank(s) ? null : s,
                s2 == null || StringsKt.isBlank(s2) ? null : s2}, new ArrayList<>());
        // Being selected wins over being available, and s beats s2 at each stage. Example: if s is
        // "custom_apps" with an empty selection and s2 is a selected service id, s2 is returned.
        for (final Object candidate : candidates) {
            if (this.isSelected((String) candidate, set)) {
                return (String) candidate;
            }
        }
        for (final Object candidate : candidates) {
            if (this.isCustomAppsAvailable((String) candidate, set)) {
                return (String) candidate;
            }
        }
        if (allTrafficProfile != null) {
            final String id = allTrafficProfile.id;
            if (id != null) {
                return id;
            }
        }
        final ProfileOption first = (ProfileOption) CollectionsKt.first(this.serviceProfiles);
        String id2 = null;
        if (first != null) {
            id2 = first.id;
        }
        if (id2 == null) {
            return "";
        }
        return id2;
    }

    @Override
    public final int hashCode() {
        final ProfileOption allTrafficProfile = this.allTrafficProfile;
        int n = 0;
        if (allTrafficProfile != null) {
            n = allTrafficProfile.hashCode();
        }
        return this.serviceProfiles.hashCode() + CommonUtils.combineHash(n * 31, 31, this.arbitraryAppSelectionEnabled);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("AndroidPackageCapabilities(allTrafficProfile=");
        sb.append(this.allTrafficProfile);
        sb.append(", arbitraryAppSelectionEnabled=");
        sb.append(this.arbitraryAppSelectionEnabled);
        sb.append(", serviceProfiles=");
        sb.append(this.serviceProfiles);
        sb.append(")");
        return sb.toString();
    }
}
