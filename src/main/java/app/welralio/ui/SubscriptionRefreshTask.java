/*
 * Applies the results of a subscription refresh to the main activity in one call, then redraws the
 * subscription screen if it is shown and may start an account refresh. Each of the billing,
 * payment-method and plan results is either a value or a kotlin Result.Failure, and each failure
 * is skipped on its own. Billing and payment data are applied only while their request id or
 * version still match the activity's connectedSince and lastPingAt, so answers to superseded
 * requests are dropped. paymentMethods is assigned before the fallback search reads it back from
 * the activity.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;
import app.util.CommonUtils;

import kotlin.text.StringsKt;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import t2.f_2;
import kotlin.collections.ArraysKt;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.ArrayList;

import org.json.JSONObject;

public final class SubscriptionRefreshTask implements Function0 {
    public final long requestId;
    public final WelraLioMainActivity activity;
    public final f_2 subscriptionResult;
    public final Object billingResult;
    public final Serializable paymentsResult;
    public final Object planResult;
    public final long requestVersion;

    public SubscriptionRefreshTask(WelraLioMainActivity activity, f_2 subscriptionResult, Object billingResult, Serializable paymentsResult, Object planResult, long requestId, long requestVersion) {
        this.activity = activity;
        this.subscriptionResult = subscriptionResult;
        this.billingResult = billingResult;
        this.paymentsResult = paymentsResult;
        this.planResult = planResult;
        this.requestId = requestId;
        this.requestVersion = requestVersion;
    }

    @Override
    public final Object invoke() {
        // Cleared first, whatever the results turn out to be.
        this.activity.catalogLoaded = false;
        // subscriptionResult is used as given, while the other three are wrapped fresh.
        // filterNotNullTo can therefore drop only a null subscriptionResult.
        List parts = ArraysKt.filterNotNullTo(new f_2[]{this.subscriptionResult, new f_2(this.billingResult), new f_2(this.paymentsResult), new f_2(this.planResult)}, new ArrayList<>());
        if (!parts.isEmpty()) {
            for (Object it : parts) {
                // The first failing part sets the localized partial-refresh warning and stops the
                // loop; if every part succeeded, subtitle is left as it was.
                if ((((f_2) it).e instanceof Result.Failure)) {
                    this.activity.subtitle = LocalizedStrings.getString("Часть данных не удалось обновить. Проверьте подключение и повторите попытку.");
                    break;
                }
            }
        }
        // A Failure becomes null; any other value is cast, so it must be a JSONObject or a
        // ClassCastException is thrown.
        JSONObject res = (JSONObject) (this.billingResult instanceof Result.Failure ? null : this.billingResult);
        JSONObject obj = res;
        if (obj != null) {
            WelraLioMainActivity activity = this.activity;
            // Staleness guard: billing data is kept only when requestId equals
            // activity.connectedSince.
            if (!(this.requestId != activity.connectedSince)) {
                res = obj;
            } else {
                res = null;
            }
            JSONObject subscription = res;
            if (subscription != null) {
                // optString returns an empty string for a missing key, so value is null here only
                // when contact itself is null.
                JSONObject contact = subscription.optJSONObject("contact");
                String value;
                if (contact != null) {
                    value = contact.optString("billing_email");
                } else {
                    value = null;
                }
                if (value != null) {
                    value.toString();
                    value = value != null ? StringsKt.trim(value).toString() : null;
                    if (value != null && value.length() > 0) {
                        value.equalsIgnoreCase("null");
                    }
                }
                if (contact != null) {
                    value = contact.optString("billing_name");
                } else {
                    value = null;
                }
                if (value != null) {
                    value.toString();
                    value = value != null ? StringsKt.trim(value).toString() : null;
                    if (value != null && value.length() > 0) {
                        value.equalsIgnoreCase("null");
                    }
                }
                // Without an "address" object, contact is dropped and replaced by an empty
                // JSONObject.
                if ((contact == null ? null : contact.optJSONObject("address")) == null) {
                    contact = null;
                }
                if (contact == null) {
                    contact = new JSONObject();
                }
            }
        }
        // The same unwrap as above; a non-failure paymentsResult must be a List whose items are
        // JSONObjects.
        List methods = (List) (this.paymentsResult instanceof Result.Failure ? null : this.paymentsResult);
        if (methods != null) {
            WelraLioMainActivity activity = this.activity;
            // Payment methods use a separate guard keyed on lastPingAt rather than connectedSince.
            if (this.requestVersion != activity.lastPingAt) {
                methods = null;
            }
            if (methods != null) {
                this.activity.connectRequested2 = true;
                this.activity.paymentMethods = methods;
                JSONObject preferred = null;
                // Preferred method: the first entry with is_default true and status "active";
                // failing that, the first active entry. With no active entry, the label becomes
                // null.
                Iterator it2 = methods.iterator();
                while (it2.hasNext()) {
                    JSONObject item = (JSONObject) it2.next();
                    if (item.optBoolean("is_default", false) && Intrinsics.areEqual(item.optString("status"), "active")) {
                        preferred = item;
                        break;
                    }
                }
                if (preferred == null) {
                    Iterator it3 = this.activity.paymentMethods.iterator();
                    while (it3.hasNext()) {
                        JSONObject item = (JSONObject) it3.next();
                        if (Intrinsics.areEqual(item.optString("status"), "active")) {
                            preferred = item;
                            break;
                        }
                    }
                }
                String paymentLabel;
                if (preferred != null) {
                    // The label falls back from brand to method_type to the generic localized text
                    // whenever nullIfBlank returns null. For example, a brand that maps to null,
                    // method_type "card" and last4 "1234" give "card •••• 1234".
                    paymentLabel = TelegramUtils.nullIfBlank(preferred.optString("brand"));
                    if (paymentLabel == null) {
                        paymentLabel = TelegramUtils.nullIfBlank(preferred.optString("method_type"));
                        if (paymentLabel == null) {
                            paymentLabel = VpnMessages2.paymentMethod();
                        }
                    }
                    String last4 = TelegramUtils.nullIfBlank(preferred.optString("last4"));
                    if (last4 != null) {
                        paymentLabel = CommonUtils.concat3(paymentLabel, " •••• ", last4);
                    }
                } else {
                    paymentLabel = null;
                }
                this.activity.paymentMethodLabel = paymentLabel;
            }
        }
        // The plan result has no staleness check: any non-failure page sets isLoggedIn, is stored
        // as dnsSettings, and supplies its invoices as appAdapter.
        AndroidInvoicePage plan = (AndroidInvoicePage) (this.planResult instanceof Result.Failure ? null : this.planResult);
        if (plan != null) {
            WelraLioMainActivity activity = this.activity;
            activity.isLoggedIn = true;
            activity.dnsSettings = plan;
            activity.appAdapter = (List) plan.invoices;
        }
        if (this.activity.state.screen == Screen.SETTINGS_SUBSCRIPTION) {
            this.activity.refreshScreen();
        }
        // Cleared before refreshAccount(false) runs, so a later run of this task does not trigger
        // it again.
        if (this.activity.isXrayEnabled) {
            this.activity.isXrayEnabled = false;
            this.activity.refreshAccount(false);
        }
        return Unit.INSTANCE;
    }
}
