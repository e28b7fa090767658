/*
 * Bound function reference on a WelraLioMainActivity: it takes a list, an AccountOperationToken
 * and a Boolean, wraps them with the constant 1 in a SubscriptionTask, and hands that task to the
 * activity's runAccountOperation with the token's generation and tenantID.
 */
package app.welralio.ui;

import app.billing.SubscriptionTask;
import app.welralio.android.WelraLioMainActivity;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ListUpdateTask extends FunctionReferenceImpl implements Function3 {
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        List list = (List) obj;
        AccountOperationToken accountOperationToken = (AccountOperationToken) obj2;
        // The casts are unchecked: a wrongly typed argument throws ClassCastException, and a null
        // flag or token throws NullPointerException before any task is created.
        boolean booleanValue = ((Boolean) obj3).booleanValue();
        WelraLioMainActivity welraLioMainActivity = (WelraLioMainActivity) this.receiver;
        SubscriptionTask subscriptionTask = new SubscriptionTask(welraLioMainActivity, list, booleanValue, accountOperationToken, 1);
        welraLioMainActivity.runAccountOperation(accountOperationToken.generation, accountOperationToken.tenantID, subscriptionTask);
        return Unit.INSTANCE;
    }

    /**
     * Forwards its three arguments unchanged to invoke.
     */
    public final Object save(Object list, Object token, Object flag) {
        return invoke(list, token, flag);
    }

    /**
     * The bound receiver passed as obj becomes this.receiver, which invoke casts to the activity.
     */
    public ListUpdateTask(int i, Object obj, Class cls, String str, String str2, int i2) {
        super(i, obj, cls, str, str2, i2);
    }
}
