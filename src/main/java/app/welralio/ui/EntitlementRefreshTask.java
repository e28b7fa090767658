/*
 * Function0 that calls the billing API for one account operation and then schedules a UI follow-up
 * through runForOperation, passing the token's tenant ID and generation. Kind 0 changes a
 * subscription's state and hands the parsed entitlement to a RenewalTask. Kind 1 updates a payment
 * method and, on success, runs PaymentMethodTask kind 2, which shows a message and requests a
 * refresh. An Exception from the API call is turned into an ActivityActionTask3 with code 6 or 9.
 * invoke always returns Unit.
 */
package app.welralio.ui;

import app.api.BillingApi;
import app.android.control.EntitlementSnapshot;
import app.android.control.EntitlementSupport;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public final class EntitlementRefreshTask implements Function0 {
    // 0 changes the subscription, 1 updates a payment method.
    public final int kind;
    /**
     * For kind 0 this chooses reactivation. For kind 1 it makes the update send TRUE instead of
     * null as its first value.
     */
    public final boolean firstOption;
    public final WelraLioMainActivity activity;
    public final String targetId;
    /**
     * For kind 0 this chooses resumption when firstOption is false. For kind 1 it sends "inactive"
     * and selects the removal message in the follow-up.
     */
    public final boolean secondOption;
    /**
     * Its tenant ID and generation go with every follow-up passed to runForOperation.
     */
    public final AccountOperationToken token;

    public EntitlementRefreshTask(WelraLioMainActivity welraLioMainActivity, String targetId, boolean firstOption, boolean secondOption, AccountOperationToken accountOperationToken) {
        this.kind = 1;
        this.activity = welraLioMainActivity;
        this.targetId = targetId;
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.token = accountOperationToken;
    }

    @Override // Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        String targetId = this.targetId;
        boolean firstOption = this.firstOption;
        boolean secondOption = this.secondOption;
        AccountOperationToken accountOperationToken = this.token;
        switch (this.kind) {
            case 0:
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                String tenantId = accountOperationToken.tenantID;
                long generation = accountOperationToken.generation;
                EntitlementSnapshot entitlement = null;
                try {
                    // firstOption takes precedence: true with anything reactivates, false with
                    // true resumes, false with false cancels. Only the response's "entitlement"
                    // object is read.
                    JSONObject optJSONObject = (firstOption ? BillingApi.reactivateSubscription(welraLioMainActivity.getDependencies().client, targetId)
                            : secondOption ? BillingApi.resumeSubscription(welraLioMainActivity.getDependencies().client, targetId)
                            : BillingApi.cancelSubscription(welraLioMainActivity.getDependencies().client, targetId)).optJSONObject("entitlement");
                    // A missing entitlement leaves null, and RenewalTask is still scheduled with
                    // it.
                    if (optJSONObject != null) {
                        welraLioMainActivity.getClass();
                        entitlement = EntitlementSupport.parseEntitlement(optJSONObject);
                    }
                    RenewalTask renewalTask = new RenewalTask(welraLioMainActivity, entitlement, firstOption, secondOption);
                    welraLioMainActivity.getClass();
                    welraLioMainActivity.runForOperation(generation, tenantId, renewalTask);
                } catch (Exception e) {
                    ActivityActionTask3 activityActionTask3 = new ActivityActionTask3(welraLioMainActivity, 6);
                    welraLioMainActivity.getClass();
                    welraLioMainActivity.runForOperation(generation, tenantId, activityActionTask3);
                }
                break;
            default:
                String tenantId2 = accountOperationToken.tenantID;
                long generation2 = accountOperationToken.generation;
                AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                try {
                    // Each option sends either its value or null. For example, firstOption false
                    // with secondOption true sends null and "inactive".
                    BillingApi.updatePaymentMethod(welraLioMainActivity.getDependencies().client, targetId, firstOption ? Boolean.TRUE : null, secondOption ? "inactive" : null);
                    welraLioMainActivity.runForOperation(generation2, tenantId2, new PaymentMethodTask(welraLioMainActivity, secondOption, 2));
                } catch (Exception e) {
                    // Code 9 selects the failure follow-up for payment method updates.
                    ActivityActionTask3 activityActionTask32 = new ActivityActionTask3(welraLioMainActivity, 9);
                    welraLioMainActivity.getClass();
                    welraLioMainActivity.runForOperation(generation2, tenantId2, activityActionTask32);
                }
                break;
        }
        return unit;
    }

    /**
     * The boolean-first parameter order tells this kind-0 constructor apart from the kind-1 one.
     */
    public EntitlementRefreshTask(boolean firstOption, WelraLioMainActivity welraLioMainActivity, String targetId, boolean secondOption, AccountOperationToken accountOperationToken) {
        this.kind = 0;
        this.firstOption = firstOption;
        this.activity = welraLioMainActivity;
        this.targetId = targetId;
        this.secondOption = secondOption;
        this.token = accountOperationToken;
    }
}
