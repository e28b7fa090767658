/*
 * Value holder for a blocked-access message: a title and body, plus two flags for whether a plan
 * action and a promotion action are shown. All fields are final. equals, hashCode and toString all
 * cover the same four fields, so two instances with equal contents compare equal and hash alike.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

public final class AccessBlockPresentation {
    public final String body;
    public final boolean showPlanAction;
    public final boolean showPromotionAction;
    public final String title;

    public AccessBlockPresentation(String title, String body, boolean showPlanAction, boolean showPromotionAction) {
        // Only title and body are checked. A null for either throws here, so both stay non-null
        // for the object's whole life.
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(body, "body");
        this.title = title;
        this.body = body;
        this.showPlanAction = showPlanAction;
        this.showPromotionAction = showPromotionAction;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccessBlockPresentation)) {
            return false;
        }
        AccessBlockPresentation accessBlockPresentation = (AccessBlockPresentation) obj;
        return Intrinsics.areEqual(this.title, accessBlockPresentation.title) && Intrinsics.areEqual(this.body, accessBlockPresentation.body) && this.showPlanAction == accessBlockPresentation.showPlanAction && this.showPromotionAction == accessBlockPresentation.showPromotionAction;
    }

    public int hashCode() {
        return Boolean.hashCode(this.showPromotionAction) + F2.a_2.e(F2.a_2.d(this.title.hashCode() * 31, 31, this.body), 31, this.showPlanAction);
    }

    public String toString() {
        return "AccessBlockPresentation(title=" + this.title + ", body=" + this.body + ", showPlanAction=" + this.showPlanAction + ", showPromotionAction=" + this.showPromotionAction + ")";
    }
}
