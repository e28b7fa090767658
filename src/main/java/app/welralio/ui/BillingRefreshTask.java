/*
 * Refreshes billing data off the main thread and hands the results to the activity. It can fetch
 * the subscription and post it at once if it parses. It then fetches the billing account, the
 * payment methods and an invoice page, catching each failure on its own as a Result failure. All
 * results and the startMs and endMs window go to SubscriptionRefreshTask, posted through
 * activity.postResult with the session's generation and tenant ID.
 */
package app.welralio.ui;

import app.access.AccessStatusKt;
import app.api.ApiClient;
import app.api.BillingApi;
import app.welralio.android.WelraLioMainActivity;
import app.android.control.CorrelationContext;
import app.log.MessagingHelpers;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class BillingRefreshTask implements Function0 {
    public final boolean skipFetch;
    public final WelraLioMainActivity activity;
    public final AccountOperationToken session;
    public final long startMs;
    public final long endMs;

    public BillingRefreshTask(boolean skipFetch, WelraLioMainActivity activity, AccountOperationToken session, long startMs, long endMs) {
        this.skipFetch = skipFetch;
        this.activity = activity;
        this.session = session;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    @Override
    public final Object invoke() {
        AtomicLong atomicLong = WelraLioMainActivity.REQUEST_COUNTER;
        t2.f_2 subscription;
        // With skipFetch set, subscription stays null and no early subscription result is posted.
        if (this.skipFetch) {
            subscription = null;
        } else {
            Object result;
            try {
                JSONObject jSONObject = BillingApi.getSubscription(this.activity.getDependencies().billingApi);
                result = jSONObject;
                // A response that parseAccessTimeline returns null for is turned into a failure by
                // throwing, so it is never posted as a valid subscription.
                if (AccessStatusKt.parseAccessTimeline(jSONObject) == null) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            } catch (Throwable th) {
                result = MessagingHelpers.toFailure(th);
            }
            subscription = new t2.f_2(result);
        }
        AccountOperationToken accountOperationToken = this.session;
        String str = accountOperationToken.tenantID;
        // The same generation and tenantID from session go with both postResult calls below.
        long j = accountOperationToken.generation;
        if (subscription != null) {
            Object value = subscription.e;
            // Only a successful subscription is posted early, as ActivityResultAction mode 0; a
            // failed one still reaches SubscriptionRefreshTask below.
            JSONObject jSONObject3 = (JSONObject) (value instanceof Result.Failure ? null : value);
            if (jSONObject3 != null) {
                this.activity.postResult(j, str, new ActivityResultAction(this.activity, jSONObject3, 0));
            }
        }
        Object account;
        try {
            BillingApi billingApi = this.activity.getDependencies().billingApi;
            CorrelationContext correlationContext = new CorrelationContext(7, null, null);
            // The account is fetched with a direct GET on /v1/billing/account; if
            // validateBillingContact throws, the caught throwable replaces the stored response.
            JSONObject jSONObject2 = ApiClient.requestWithDefaults$default(billingApi.http, "GET", billingApi.baseUrl, "/v1/billing/account", null, correlationContext, null, null, 456);
            account = jSONObject2;
            ResponseParsers.validateBillingContact(jSONObject2);
        } catch (Throwable th2) {
            account = MessagingHelpers.toFailure(th2);
        }
        Serializable serializable;
        try {
            BillingApi billingApi2 = this.activity.getDependencies().billingApi;
            CorrelationContext correlationContext2 = new CorrelationContext(7, null, null);
            serializable = ResponseParsers.parsePaymentMethods(ApiClient.requestWithDefaults$default(billingApi2.http, "GET", billingApi2.baseUrl, "/v1/billing/payment-methods", null, correlationContext2, null, null, 456));
        } catch (Throwable th3) {
            serializable = MessagingHelpers.toFailure(th3);
        }
        Object invoices;
        try {
            // listInvoices is called with 0 and 3 and the page is parsed with 0; a throw in either
            // call stores the failure instead.
            invoices = ResponseParsers.parseInvoicePage(BillingApi.listInvoices(this.activity.getDependencies().billingApi, 0, 3), 0);
        } catch (Throwable th4) {
            invoices = MessagingHelpers.toFailure(th4);
        }
        // None of the three later fetches stops another. Each slot holds its value or a failure,
        // and the subscription slot may be null.
        SubscriptionRefreshTask subscriptionRefreshTask = new SubscriptionRefreshTask(this.activity, subscription, account, serializable, invoices, this.startMs, this.endMs);
        this.activity.postResult(j, str, subscriptionRefreshTask);
        return Unit.INSTANCE;
    }
}
