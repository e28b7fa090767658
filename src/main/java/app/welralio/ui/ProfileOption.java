/*
 * Immutable display model for a selectable profile. It holds an id, a type, a title, a subtitle, a
 * route chip label with its tone, a status, a route mode, a traffic scope and an
 * assignment-eligibility flag. equals and toString cover all ten fields, and hashCode folds them
 * in the same order with multiplier 31.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class ProfileOption {
    public final boolean assignmentEligible;
    public final Tone chipTone;
    public final String id;
    public final String profileType;
    public final String routeChip;
    public final String routeMode;
    public final String status;
    public final String subtitle;
    public final String title;
    public final String trafficScope;

    /**
     * Only id, title, subtitle and routeChip are null-checked. The other strings may be null, but
     * chipTone must be non-null because hashCode calls its hashCode.
     */
    public ProfileOption(String id, String profileType, String title, String subtitle, String routeChip, Tone chipTone, String status, String routeMode, String trafficScope, boolean assignmentEligible) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(subtitle, "subtitle");
        Intrinsics.checkNotNullParameter(routeChip, "routeChip");
        this.id = id;
        this.profileType = profileType;
        this.title = title;
        this.subtitle = subtitle;
        this.routeChip = routeChip;
        this.chipTone = chipTone;
        this.status = status;
        this.routeMode = routeMode;
        this.trafficScope = trafficScope;
        this.assignmentEligible = assignmentEligible;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProfileOption)) {
            return false;
        }
        ProfileOption profileOption = (ProfileOption) other;
        // chipTone is compared with ==, so two options match only when they hold the same Tone
        // instance. The strings use null-tolerant Intrinsics.areEqual.
        return Intrinsics.areEqual(this.id, profileOption.id) && Intrinsics.areEqual(this.profileType, profileOption.profileType) && Intrinsics.areEqual(this.title, profileOption.title) && Intrinsics.areEqual(this.subtitle, profileOption.subtitle) && Intrinsics.areEqual(this.routeChip, profileOption.routeChip) && this.chipTone == profileOption.chipTone && Intrinsics.areEqual(this.status, profileOption.status) && Intrinsics.areEqual(this.routeMode, profileOption.routeMode) && Intrinsics.areEqual(this.trafficScope, profileOption.trafficScope) && this.assignmentEligible == profileOption.assignmentEligible;
    }

    @Override
    public final int hashCode() {
        // Starts from the id hash, which is safe because id is non-null, and folds in profileType,
        // title, subtitle and routeChip. textHash is the running total after routeChip.
        int textHash = CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(this.id.hashCode() * 31, 31, this.profileType), 31, this.title), 31, this.subtitle), 31, this.routeChip);
        // Continues the chain with chipTone and then the three nullable strings, and adds the
        // boolean hash last. Boolean.hashCode gives 1231 for true and 1237 for false.
        return Boolean.hashCode(this.assignmentEligible) + CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString((this.chipTone.hashCode() + textHash) * 31, 31, this.status), 31, this.routeMode), 31, this.trafficScope);
    }

    @Override
    public final String toString() {
        return "ProfileOption(id=" + this.id + ", profileType=" + this.profileType + ", title=" + this.title + ", subtitle=" + this.subtitle + ", routeChip=" + this.routeChip + ", chipTone=" + this.chipTone + ", status=" + this.status + ", routeMode=" + this.routeMode + ", trafficScope=" + this.trafficScope + ", assignmentEligible=" + this.assignmentEligible + ")";
    }
}
