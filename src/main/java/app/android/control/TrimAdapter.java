/*
 * Function1 that returns its string argument trimmed. FailedGatewayTracker maps failure ids
 * through its shared INSTANCE. A null argument throws from the not-null check.
 */
package app.android.control;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TrimAdapter extends FunctionReferenceImpl implements Function1 {
    /**
     * The constructor arguments only describe the referenced StringsKt.trim; invoke does the
     * actual work.
     */
    public static final TrimAdapter INSTANCE = new TrimAdapter(1, StringsKt.class, "trim", "trim(Ljava/lang/String;)Ljava/lang/String;", 1);

    @Override
    public final Object invoke(Object value) {
        String text = (String) value;
        Intrinsics.checkNotNullParameter(text, "p0");
        return StringsKt.trim(text).toString();
    }

    public TrimAdapter(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
