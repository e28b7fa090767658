/*
 * Loads billing data for the current account and hands it to a VpnTask. invoke checks the session,
 * requests the plan list and the usage allowance through BillingApi, and turns each failed call
 * into null. Depending on refreshOfficialData it then derives either the new-customer offer and
 * its limits, or the limits of the explicitly requested plan. The collected values are passed to
 * runIfCurrentAccount together with the generation and tenant ID captured in the
 * AccountOperationToken.
 */
package app.welralio.ui;

import app.access.AccessStatusKt;
import app.access.FreePlanOffer;
import app.access.PlanLimits;
import app.api.BillingApi;
import app.welralio.android.WelraLioMainActivity;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.ResultKt;

public final class ConnectRefreshTask implements Function0 {
    public final WelraLioMainActivity android;
    public final String plan_id;
    /**
     * When true, no offer is derived and limits come from the plan in the plans list whose plan_id
     * matches; when false, limits come from the parsed offer.
     */
    public final boolean refreshOfficialData;
    public final AccountOperationToken target;
    public final int token;

    public ConnectRefreshTask(final WelraLioMainActivity android, final boolean refreshOfficialData, final String plan_id, final AccountOperationToken target, final int token) {
        this.android = android;
        this.refreshOfficialData = refreshOfficialData;
        this.plan_id = plan_id;
        this.target = target;
        this.token = token;
    }

    @Override
    public final Object invoke() {
        final WelraLioMainActivity android = this.android;
        final AtomicLong next_request_id = WelraLioMainActivity.nextRequestId;
        // An exception from requireValidSession goes to ResultKt.createFailure and is otherwise ignored; the plan
        // and usage requests still run.
        try {
            android.requireValidSession();
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
        Object getPlans;
        try {
            getPlans = BillingApi.getPlans(android.getDependencies().apiClient);
        } catch (Throwable t) {
            getPlans = ResultKt.createFailure(t);
        }
        Object e;
        // A failed plans request leaves jsonObject null, and that null is still passed to
        // showNewCustomerOffer, parseNewCustomerOffer and the VpnTask.
        if (getPlans instanceof Result.Failure) {
            e = null;
        }
        else {
            e = getPlans;
        }
        final JSONObject jsonObject = (JSONObject)e;
        android.showNewCustomerOffer(jsonObject);
        FreePlanOffer offer;
        if (this.refreshOfficialData) {
            offer = null;
        }
        else {
            offer = AccessStatusKt.parseNewCustomerOffer(jsonObject);
            if (offer != null) {
                final String plan_id = this.plan_id;
                // An offer for a different plan than the requested one is discarded. With no
                // plan_id, any parsed offer is kept.
                if (plan_id != null && !offer.planId.equals(plan_id)) {
                    offer = null;
                }
            }
        }
        PlanLimits limits = null;
        if (this.refreshOfficialData) {
            // Limits of the explicitly requested plan from the plans list
            final String plan_id2 = this.plan_id;
            // The plan is matched by its plan_id string. For example, plan_id "pro" selects the
            // first entry whose plan_id equals "pro", and the break ignores any later duplicates.
            // With no match, limits stays null.
            if (plan_id2 != null && !StringsKt.isBlank(plan_id2) && jsonObject != null) {
                final JSONArray optJSONArray = jsonObject.optJSONArray("plans");
                if (optJSONArray != null) {
                    final int length = optJSONArray.length();
                    for (int n = 0; n < length; n++) {
                        final JSONObject optJSONObject = optJSONArray.optJSONObject(n);
                        if (optJSONObject != null && Intrinsics.areEqual(optJSONObject.optString("plan_id"), plan_id2)) {
                            limits = AccessStatusKt.parseDeviceLimits(optJSONObject.optJSONObject("features"), optJSONObject.optJSONObject("limits"));
                            break;
                        }
                    }
                }
            }
        }
        else if (offer != null) {
            limits = AccessStatusKt.parseDeviceLimits(offer.features, offer.limits);
        }
        Object usage;
        try {
            usage = ResponseParsers.parseUsageAllowance(BillingApi.getUsage(android.getDependencies().apiClient));
        } catch (Throwable t) {
            usage = ResultKt.createFailure(t);
        }
        // A failed usage request or parse yields a null snapshot rather than aborting the task.
        final BillingUsageSnapshot usageAllowance = (BillingUsageSnapshot)((usage instanceof Result.Failure) ? null : usage);
        final AccountOperationToken target = this.target;
        // The generation and tenant ID from the token accompany the VpnTask, tying the result to
        // the account that started this refresh.
        android.runIfCurrentAccount(target.generation, target.tenantID, new VpnTask(this.token, android, jsonObject, usageAllowance, limits, this.plan_id, offer, null));
        return Unit.INSTANCE;
    }
}
