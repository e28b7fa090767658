/*
 * Holds one offer's plan id, public name and three JSON objects, and defines equality, hashing and
 * a printable form over all five.
 */
package app.access;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

import org.json.JSONObject;

/**
 * Value holder for a plan offer. equals compares every field through Intrinsics.areEqual.
 */
public final class FreePlanOffer {
    public final JSONObject enforcementDefaults;
    public final JSONObject features;
    public final JSONObject limits;
    public final String planId;
    public final String publicName;

    public FreePlanOffer(String str, String str2, JSONObject jSONObject, JSONObject jSONObject2, JSONObject jSONObject3) {
        // Only publicName is checked here; the other four arguments are stored as given, null
        // included.
        Intrinsics.checkNotNullParameter(str2, "publicName");
        this.planId = str;
        this.publicName = str2;
        this.features = jSONObject;
        this.limits = jSONObject2;
        this.enforcementDefaults = jSONObject3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FreePlanOffer)) {
            return false;
        }
        FreePlanOffer freePlanOffer = (FreePlanOffer) obj;
        if (!Intrinsics.areEqual(this.planId, freePlanOffer.planId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.publicName, freePlanOffer.publicName)) {
            return false;
        }
        // org.json's JSONObject does not override equals, so the three JSON fields match only when
        // they are the same instance, not merely the same content.
        if (!Intrinsics.areEqual(this.features, freePlanOffer.features)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.limits, freePlanOffer.limits)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.enforcementDefaults, freePlanOffer.enforcementDefaults)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Calls hashCode directly on planId and the three JSON fields, so hashing needs all of
        // them non-null; publicName goes through CommonUtils.hashWithString with the factor 31.
        return this.enforcementDefaults.hashCode() + ((this.limits.hashCode() + ((this.features.hashCode() + CommonUtils.hashWithString(this.planId.hashCode() * 31, 31, this.publicName)) * 31)) * 31);
    }

    public final String toString() {
        return "FreePlanOffer(planID=" + this.planId + ", publicName=" + this.publicName + ", features=" + this.features + ", limits=" + this.limits + ", enforcementDefaults=" + this.enforcementDefaults + ")";
    }
}
