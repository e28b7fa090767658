/*
 * Packs three deferred steps for one account connection into a single Function0, chosen by the
 * kind that each constructor sets. Kind 0 loads paid plans and the subscription, then hands a
 * follow-up task to the activity. Kind 1 reports whether the attempt is still current. Kind 2
 * throws if it is not. Every kind works from the same captured account token and state version, so
 * an attempt counts as stale once the activity has switched account or moved connectionAttempt on.
 */
package app.welralio.ui;

import app.api.BillingApi;
import app.closeables.IllegalEnumException;
import app.welralio.android.WelraLioMainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ConnectionTask2 implements Function0 {
    public final int kind;
    public final int expectedStateVersion;
    public final WelraLioMainActivity activity;
    public final AccountOperationToken connectionKey;

    /**
     * Argument order (version, activity, token) selects kind 2, the guard that throws.
     */
    public ConnectionTask2(int expectedStateVersion, WelraLioMainActivity activity, AccountOperationToken connectionKey) {
        this.kind = 2;
        this.expectedStateVersion = expectedStateVersion;
        this.activity = activity;
        this.connectionKey = connectionKey;
    }

    /**
     * Argument order (token, activity, version) selects kind 1, the boolean check.
     */
    public ConnectionTask2(AccountOperationToken connectionKey, WelraLioMainActivity activity, int expectedStateVersion) {
        this.kind = 1;
        this.connectionKey = connectionKey;
        this.activity = activity;
        this.expectedStateVersion = expectedStateVersion;
    }

    /**
     * Argument order (activity, token, version) selects kind 0, the loading step.
     */
    public ConnectionTask2(WelraLioMainActivity activity, AccountOperationToken connectionKey, int expectedStateVersion) {
        this.kind = 0;
        this.activity = activity;
        this.connectionKey = connectionKey;
        this.expectedStateVersion = expectedStateVersion;
    }

    @Override
    public final Object invoke() {
        WelraLioMainActivity activity;
        AccountOperationToken connectionKey;
        int expectedStateVersion;
        switch (this.kind) {
            case 0:
                activity = this.activity;
                connectionKey = this.connectionKey;
                // Tenant ID and generation are read before the try, so the success path and the
                // failure path both route their task to the same account.
                String tenantId = connectionKey.tenantID;
                long generation = connectionKey.generation;
                expectedStateVersion = this.expectedStateVersion;

                try {
                    // An exception thrown anywhere in this block, including by the subscription
                    // request, goes to the catch below and becomes the fallback task.
                    List options = activity.hasPaymentPending();
                    Intrinsics.checkNotNullParameter(options, "options");
                    ArrayList paidOptions = new ArrayList();

                    // keep only options that are neither trial-only nor free
                    for (Object element : options) {
                        PlanOption option = (PlanOption) element;
                        if (!option.isTrialOnly && !option.isFreePlan) {
                            paidOptions.add(element);
                        }
                    }

                    JSONObject subscription = BillingApi.getSubscription(activity.getDependencies().session);
                    JSONObject subscriptionDetails = subscription.optJSONObject("subscription");
                    // ConnectFlow receives both the merged plan list and the inner "subscription"
                    // object; optJSONObject yields null when that key is absent or is not an
                    // object.
                    List plans = WelraLioMainActivity.mergePaidPlans(paidOptions, subscription);
                    ConnectFlow task = new ConnectFlow(
                            expectedStateVersion, activity, subscription, plans, subscriptionDetails, 1);

                    activity.runForAccount(generation, tenantId, task);

                } catch (Exception e) {
                    // Failure path: the routing to the account is kept, but ModeCheckTask receives
                    // only the expected version and the activity, not loaded data.
                    ModeCheckTask fallbackTask = new ModeCheckTask(
                            expectedStateVersion, 2, activity);
                    activity.runForAccount(generation, tenantId, fallbackTask);
                }
                break;

            case 1:
                connectionKey = this.connectionKey;
                activity = this.activity;
                expectedStateVersion = this.expectedStateVersion;

                // True only when the token still equals currentAccount() and connectionAttempt is
                // unchanged. For example, captured version 3 with connectionAttempt now 4 gives
                // false even for the same account. This kind returns a Boolean, not Unit.
                return (Intrinsics.areEqual(connectionKey, activity.currentAccount()) && expectedStateVersion == activity.connectionAttempt) ? true : false;

            default:
                expectedStateVersion = this.expectedStateVersion;
                activity = this.activity;
                connectionKey = this.connectionKey;
                // The same test as kind 1, inverted: a mismatch in either the counter or the
                // account throws IllegalEnumException, which reaches whoever invoked this task.
                if (expectedStateVersion != activity.connectionAttempt || !Intrinsics.areEqual(connectionKey, activity.currentAccount())) {
                    throw new IllegalEnumException("Connection attempt superseded");
                }
        }

        // Kind 0, and kind 2 when its check passes, both end here with Unit.
        return Unit.INSTANCE;
    }
}
