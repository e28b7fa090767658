/*
 * Function1 that takes a search query and filters one list in the activity, with kind choosing
 * services, regions or apps. It extends FunctionReferenceImpl, so each constructor passes arity 1,
 * the owner class and a name and signature describing the referenced filter function. The
 * two-layout constructor serves kinds 0 and 1, and the ObjectRef constructor always sets kind 2.
 */
package app.welralio.ui;

import android.widget.LinearLayout;

import kotlin.Unit;
import app.welralio.android.WelraLioMainActivity;
import app.util2.FilterFunctions;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class FilterHandler extends FunctionReferenceImpl implements Function1 {
    // 0 filters services, 1 filters regions, 2 filters apps.
    public final int kind;
    public final LinearLayout layout;
    /**
     * A LinearLayout for kinds 0 and 1 and an ObjectRef for kind 2; invoke casts it according to
     * kind.
     */
    public final Object target;

    public FilterHandler(ObjectRef objectRef, LinearLayout linearLayout) {
        super(1, FilterFunctions.class, "filterApps", "selectedAppsProfileSheet$lambda$1588$filterApps(Lkotlin/jvm/internal/Ref$ObjectRef;Landroid/view/View;Ljava/lang/String;)V", 0);
        this.kind = 2;
        this.target = objectRef;
        this.layout = linearLayout;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                String query = (String) obj;
                // Each branch rejects a null query before it filters anything.
                Intrinsics.checkNotNullParameter(query, "p0");
                WelraLioMainActivity.filterServices(this.layout, (LinearLayout) this.target, query);
                return Unit.INSTANCE;
            case 1:
                String query2 = (String) obj;
                Intrinsics.checkNotNullParameter(query2, "p0");
                WelraLioMainActivity.filterRegions(this.layout, (LinearLayout) this.target, query2);
                return Unit.INSTANCE;
            default:
                String query3 = (String) obj;
                Intrinsics.checkNotNullParameter(query3, "p0");
                // The argument order differs here: the ObjectRef comes first and the layout
                // second.
                WelraLioMainActivity.filterApps((ObjectRef) this.target, this.layout, query3);
                return Unit.INSTANCE;
        }
    }

    public FilterHandler(LinearLayout linearLayout, LinearLayout linearLayout2, int kind) {
        // Any kind other than 1 is described as filterServices, so the reference metadata matches
        // kind 0.
        super(1, FilterFunctions.class, kind != 1 ? "filterServices" : "filterRegions", kind != 1 ? "protectionProfilesSheet$lambda$1565$lambda$1559$filterServices(Landroid/widget/LinearLayout;Landroid/view/View;Ljava/lang/String;)V" : "regionSheet$lambda$1513$lambda$1512$filterRegions(Landroid/widget/LinearLayout;Landroid/view/View;Ljava/lang/String;)V", 0);
        this.kind = kind;
        switch (kind) {
            case 1:
                this.layout = linearLayout;
                this.target = linearLayout2;
                return;
            default:
                this.layout = linearLayout;
                this.target = linearLayout2;
                return;
        }
    }
}
