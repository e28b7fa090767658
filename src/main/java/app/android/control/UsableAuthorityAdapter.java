/*
 * Function1 predicate that returns the boxed result of EntitlementSupport.isPlainText for a
 * string. FailedGatewayTracker keeps only the ids for which it returns true. A null argument
 * throws.
 */
package app.android.control;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class UsableAuthorityAdapter extends FunctionReferenceImpl implements Function1 {
    /**
     * The metadata names isUsableAuthorityValue, but the behavior is whatever invoke calls.
     */
    public static final UsableAuthorityAdapter INSTANCE = new UsableAuthorityAdapter(1, EntitlementSupport.class, "isUsableAuthorityValue", "isUsableAuthorityValue(Ljava/lang/String;)Z", 1);

    @Override
    public final Object invoke(Object value) {
        String text = (String) value;
        Intrinsics.checkNotNullParameter(text, "p0");
        return Boolean.valueOf(EntitlementSupport.isPlainText(text));
    }

    public UsableAuthorityAdapter(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
