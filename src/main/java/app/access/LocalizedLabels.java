/*
 * Immutable bundle of nine display strings for plan and profile labels, with two ready-made
 * instances, RUSSIAN and ENGLISH, built through the positional constructor. Both count formats
 * carry a {n} token that nothing here replaces. Equality compares all nine strings; hashCode and
 * toString also include a fixed "-" entry between the unlimited and included labels that is not a
 * stored field, so it never affects equality.
 */
package app.access;

import app.util.CommonUtils;

public final class LocalizedLabels {
    /**
     * Arguments are positional and follow the constructor order; in both presets the third and
     * sixth arguments hold the same text, yet they fill separate fields.
     */
    public static final LocalizedLabels RUSSIAN = new LocalizedLabels("Устройства", "Свои настройки", "Готовые настройки VPN", "Безлимит", "Входят", "Готовые настройки VPN", "Свои списки приложений", "Готовых настроек: {n}", "Своих настроек: {n}");
    public static final LocalizedLabels ENGLISH = new LocalizedLabels("Devices", "Custom settings", "VPN presets", "Unlimited", "Included", "VPN presets", "Your own app lists", "VPN presets: {n}", "Custom settings: {n}");
    /**
     * In ENGLISH this is "VPN presets: {n}"; the {n} token stays literal within this class.
     */
    public final String labelBuiltInCountFormat;
    public final String labelBuiltInProfiles;
    public final String labelBuiltInProfilesAll;
    public final String labelCustomCountFormat;
    public final String labelCustomProfiles;
    public final String labelCustomProfilesIncluded;
    public final String labelDevices;
    public final String labelIncluded;
    public final String labelUnlimited;

    /**
     * Labels are stored without null checks; equals and hashCode dereference every field, so all
     * nine must be non-null.
     */
    public LocalizedLabels(String labelDevices, String labelCustomProfiles, String labelBuiltInProfiles, String labelUnlimited, String labelIncluded, String labelBuiltInProfilesAll, String labelCustomProfilesIncluded, String labelBuiltInCountFormat, String labelCustomCountFormat) {
        this.labelDevices = labelDevices;
        this.labelCustomProfiles = labelCustomProfiles;
        this.labelBuiltInProfiles = labelBuiltInProfiles;
        this.labelUnlimited = labelUnlimited;
        this.labelIncluded = labelIncluded;
        this.labelBuiltInProfilesAll = labelBuiltInProfilesAll;
        this.labelCustomProfilesIncluded = labelCustomProfilesIncluded;
        this.labelBuiltInCountFormat = labelBuiltInCountFormat;
        this.labelCustomCountFormat = labelCustomCountFormat;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof LocalizedLabels) {
                LocalizedLabels localizedLabels = (LocalizedLabels) obj;
                // Fields are compared in constructor order, stopping at the first mismatch; the
                // same reference returns true earlier without any field checks.
                if (this.labelDevices.equals(localizedLabels.labelDevices) && this.labelCustomProfiles.equals(localizedLabels.labelCustomProfiles) && this.labelBuiltInProfiles.equals(localizedLabels.labelBuiltInProfiles) && this.labelUnlimited.equals(localizedLabels.labelUnlimited) && this.labelIncluded.equals(localizedLabels.labelIncluded) && this.labelBuiltInProfilesAll.equals(localizedLabels.labelBuiltInProfilesAll) && this.labelCustomProfilesIncluded.equals(localizedLabels.labelCustomProfilesIncluded) && this.labelBuiltInCountFormat.equals(localizedLabels.labelBuiltInCountFormat) && this.labelCustomCountFormat.equals(localizedLabels.labelCustomCountFormat)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // 45 is the hash of the constant "-" placeholder
        return this.labelCustomCountFormat.hashCode() + CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString((((this.labelUnlimited.hashCode() + CommonUtils.hashWithString(CommonUtils.hashWithString(this.labelDevices.hashCode() * 31, 31, this.labelCustomProfiles), 31, this.labelBuiltInProfiles)) * 31) + 45) * 31, 31, this.labelIncluded), 31, this.labelBuiltInProfilesAll), 31, this.labelCustomProfilesIncluded), 31, this.labelBuiltInCountFormat);
    }

    @Override
    public final String toString() {
        // Output starts with "Copy(" and uses short keys such as devices= and customCount=, not
        // the field names; appendAndToString receives the last value and the closing parenthesis.
        return CommonUtils.appendAndToString(new StringBuilder("Copy(devices=").append(this.labelDevices).append(", customProfiles=").append(this.labelCustomProfiles).append(", builtInProfiles=").append(this.labelBuiltInProfiles).append(", unlimited=").append(this.labelUnlimited).append(", none=-, included=").append(this.labelIncluded).append(", builtInProfilesAll=").append(this.labelBuiltInProfilesAll).append(", customProfilesIncluded=").append(this.labelCustomProfilesIncluded).append(", builtInCount=").append(this.labelBuiltInCountFormat).append(", customCount="), this.labelCustomCountFormat, ")");
    }
}
