// Stand-in for a class that R8 merged from several libraries' static helpers. Each member says which
// library function it hands the call on to.
package a;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecKt;

import kotlin.comparisons.ComparisonsKt;
import kotlin.math.MathKt;

public final class a_2 {

    private a_2() {
    }

    /** kotlin-stdlib ComparisonsKt.compareValues. */
    public static <T extends Comparable<?>> int h(T first, T second) {
        return ComparisonsKt.compareValues(first, second);
    }

    /** kotlin-stdlib MathKt.roundToInt(float). */
    public static int E(float value) {
        return MathKt.roundToInt(value);
    }

    /** work-runtime WorkSpecKt.generationalId. */
    public static WorkGenerationalId u(WorkSpec workSpec) {
        return WorkSpecKt.generationalId(workSpec);
    }

    /**
     * firebase-messaging's ProxyNotificationPreferences.getPreference, private there: the messaging
     * preferences file of the application context (the context itself when it has none).
     */
    public static SharedPreferences w(Context context) {
        Context appContext = context.getApplicationContext();
        return (appContext != null ? appContext : context).getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }
}
