/*
 * Runs one of several account and billing steps, chosen by an integer kind and packed into a
 * single Function0 so it can be handed to executors, to postOnMain or to runForAccount. A Google
 * Play restore uses three kinds. Kind 1 claims a per-purchase key in the activity's activeKeys
 * set. Kind 3 verifies each claimed purchase with the billing API on the executor and releases its
 * key. The default kind then applies the last verified result. Plan activation runs in kind 4,
 * which posts kind 5 on success or kind 6 on an API error; kind 0 reacts to a network callback,
 * kind 2 reports a failed promotion link, and kind 7 opens a device dialog, with most kinds
 * changing the main activity's SessionState directly before saving or refreshing.
 */
package app.billing;

import android.net.Network;

import app.access.AccessSegmentSnapshot;
import app.access.AccessTimelineSnapshot;
import app.access.ActionTask;
import app.access.SubscriptionLifecycleNotice;
import app.access.SubscriptionNoticeKind;
import app.api.ApiException;
import app.api.AuthApi;
import app.api.BillingApi;
import app.android.control.CorrelationContext;
import app.android.control.EntitlementSnapshot;
import app.android.control.EntitlementSupport;
import app.android.control.HexDigest;
import app.devicelink.DeviceLinkSession;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.ui.AccountOperationToken;
import app.welralio.ui.ActivityActionRunnable;
import app.welralio.ui.ActivityActions;
import app.welralio.ui.CredentialKind;
import app.welralio.ui.DeviceActionHandler;
import app.welralio.ui.InvalidStateException;
import app.welralio.ui.LayoutHelper;
import app.welralio.ui.LocalizedStrings;
import app.welralio.ui.MainActivityAction3;
import app.welralio.ui.PaymentUtils;
import app.welralio.ui.PlanOption;
import app.welralio.ui.RegisteredDeviceRecord;
import app.welralio.ui.RegistrationState;
import app.welralio.ui.Screen;
import app.welralio.ui.ScreenBuilderFunction;
import app.welralio.ui.SessionState;
import app.welralio.ui.TelegramUtils;
import app.welralio.ui.VpnMessages2;
import app.tunnel.vpn.Dispatcher;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.collections.EmptyList;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/**
 * Each instance carries three untyped slots whose meaning depends on kind, plus one boolean flag;
 * invoke casts the slots to the types that kind expects, so pairing a kind with the wrong slot
 * order throws ClassCastException at run time.
 */
public final class SubscriptionTask implements Function0 {
    /**
     * Selects the branch in invoke: 0 through 7 have their own cases, and any other value,
     * including the 8 that kind 3 builds, runs the default branch.
     */
    public final int kind;
    /**
     * Usually the main activity; kind 0 expects a NetworkWatcher, kind 3 the list of purchases
     * still to verify, and kind 7 a DeviceLinkSession that may be null.
     */
    public final Object target;
    /**
     * Second slot: a Network for kind 0, the purchase list for kind 1, a string compared with
     * lastAppVersion for kind 2, the activity for kinds 3 and 7, a PlanOption for kind 4, an
     * EntitlementSnapshot for kind 5, an ApiException for kind 6 and a Ref.ObjectRef holding the
     * verified JSON for the default kind.
     */
    public final Object payload;
    /**
     * Third slot: the VPN service for kind 0, the AccountOperationToken for kinds 1 and 3, the
     * ApiException for kind 2, the promotion code for kind 4, the result JSON for kind 5, the
     * PlanOption for kind 6, the RegisteredDeviceRecord for kind 7 and a Ref.ObjectRef holding
     * message text for the default kind.
     */
    public final Object extra;
    /**
     * Its meaning differs by kind. It gates the handle check in kind 0 and marks a trial
     * activation in kinds 4 to 6. It drops the disconnect option in kind 7. In the restore kinds
     * (1, 3 and default) it marks a quiet run in which no result dialog is shown.
     */
    public final boolean trialMode;

    /**
     * Stores the slots in declaration order; kind 1 uses this order to build kind 3 and kind 4
     * uses it to build kind 5.
     */
    public SubscriptionTask(Object target, Object payload, Object extra, boolean trialMode, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.trialMode = trialMode;
    }

    /**
     * Same fields with the flag before the third slot; kind 4 uses this order to build kind 6 with
     * the plan as the third slot.
     */
    public SubscriptionTask(Object target, Object payload, boolean trialMode, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.trialMode = trialMode;
        this.extra = extra;
    }

    /**
     * Flag-first overload taking Serializable slots; kind 3 uses it to pass its two Ref.ObjectRef
     * holders to the default kind.
     */
    public SubscriptionTask(boolean trialMode, WelraLioMainActivity activity, Serializable payload, Serializable extra, int kind) {
        this.kind = kind;
        this.trialMode = trialMode;
        this.target = activity;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Dispatches on kind and returns Unit.INSTANCE from every branch; the flag is read once into a
     * local so the whole branch sees one value. Kind 3 never runs into kind 4 because its loop
     * leaves only through return or a rethrown Throwable.
     */
    @Override
    public Object invoke() {
        int i = this.kind;
        boolean trialMode = this.trialMode;
        switch (i) {
            case 0: {
                // The watcher's stored handle may be null, in which case no network matches and
                // nothing happens.
                Long watchedHandle = ((NetworkWatcher) this.target).networkHandle;
                Network network = (Network) this.payload;
                long networkHandle = network.getNetworkHandle();
                // Only a callback for the exact network the watcher recorded, and only while the
                // flag is set, calls handleNetworkChange on the VPN service. For example, a stored
                // handle of 100 and a callback handle of 101 does nothing.
                if (watchedHandle != null && watchedHandle.longValue() == networkHandle && trialMode) {
                    VpnIntents vpnIntents = WelraLioVpnService.Companion;
                    ((WelraLioVpnService) this.extra).handleNetworkChange();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                WelraLioMainActivity activity = (WelraLioMainActivity) this.target;
                ArrayList candidates = new ArrayList();
                List purchases = (List) this.payload;
                Iterator iterator = purchases.iterator();
                while (iterator.hasNext()) {
                    Object element = iterator.next();
                    J0.f_2 purchase = (J0.f_2) element;
                    if (purchase.c.optInt("purchaseState", 1) != 4 || purchase.c.optInt("purchaseState", 1) == 4) {
                        candidates.add(element);
                    }
                }
                // At most the first 20 candidates are considered per run; with 25 purchases the
                // last 5 wait for a later restore.
                Iterator limited = CollectionsKt.take(candidates, 20).iterator();
                ArrayList pending = new ArrayList();
                AccountOperationToken token = (AccountOperationToken) this.extra;
                while (limited.hasNext()) {
                    Object element = limited.next();
                    J0.f_2 purchase = (J0.f_2) element;
                    char[] hexDigits = HexDigest.HEX_DIGITS;
                    // The claim key is the SHA-256 hex of the token's string form, a colon and the
                    // value purchase.a() returns; kind 3 rebuilds the same key to release it, so
                    // both places must keep this format exactly.
                    String logId = HexDigest.sha256Hex(token + ":" + purchase.a());
                    // Purchases that are already being verified are skipped.
                    if (activity.activeKeys.add(logId)) {
                        // activeKeys is a concurrent key set whose add returns false when another
                        // run already holds the key, so two overlapping runs for the same token do
                        // not both verify one purchase.
                        pending.add(element);
                    }
                }
                // With nothing new to verify, a non-quiet run resets isSynced and explains why. An
                // empty input list means no purchase exists, while a non-empty one means every
                // candidate is already claimed by another run.
                if (pending.isEmpty()) {
                    if (!trialMode) {
                        activity.state.isSynced = false;
                        String str;
                        if (purchases.isEmpty()) {
                            VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                            str = VpnMessages2.localize("There's no subscription to restore in this Google Play account.", "В этом аккаунте Google Play нет подписки для восстановления.");
                        } else {
                            VpnMessages2 vpnMessages22 = VpnMessages2.instance;
                            str = VpnMessages2.localize("Checking Google Play purchases…", "Проверяем покупки в Google Play…");
                        }
                        activity.showMessageDialog(str);
                        activity.refreshScreen();
                    }
                } else {
                    // Verification calls the network, so it moves to the activity's executor; the
                    // claimed keys pass to kind 3, which removes each one after its attempt.
                    SubscriptionTask subscriptionTask = new SubscriptionTask(pending, activity, token, trialMode, 3);
                    Dispatcher.execute(activity.executor, subscriptionTask);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                WelraLioMainActivity activity = (WelraLioMainActivity) this.target;
                // lastAppVersion is cleared only when the flag is set and it equals the payload
                // string; a different stored value is left untouched.
                if (trialMode && Intrinsics.areEqual(activity.state.lastAppVersion, (String) this.payload)) {
                    activity.state.lastAppVersion = null;
                }
                activity.state.isFirstLaunch = false;
                // Maps the HTTP status to a message. 401 asks to sign in with the right Telegram
                // account, and 403 says the link belongs to another account. 404, 410 and 422
                // share the expired-link text, and 409 says the promotion access ended. Any other
                // code, such as 500, gets the generic retry text.
                int statusCode = ((ApiException) this.extra).statusCode;
                String str;
                if (statusCode == 401) {
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    str = LocalizedStrings.getString("Войдите через тот Telegram, которым проверяли участие в «Штабе».");
                } else if (statusCode == 422) {
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    str = LocalizedStrings.getString("Ссылка истекла или была заменена. Вернитесь в Telegram-бот и получите новую.");
                } else if (statusCode == 403) {
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    str = LocalizedStrings.getString("Ссылка выдана другому Telegram-аккаунту. Войдите через аккаунт, который проверял бот.");
                } else if (statusCode == 404) {
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    str = LocalizedStrings.getString("Ссылка истекла или была заменена. Вернитесь в Telegram-бот и получите новую.");
                } else if (statusCode == 409) {
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    str = LocalizedStrings.getString("Доступ по акции закончился. Проверьте участие в группе через Telegram-бота.");
                } else if (statusCode == 410) {
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    str = LocalizedStrings.getString("Ссылка истекла или была заменена. Вернитесь в Telegram-бот и получите новую.");
                } else {
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    str = LocalizedStrings.getString("Не удалось подтвердить доступ по акции. Проверьте интернет и попробуйте снова.");
                }
                activity.state.subscriptionPlanName = null;
                activity.showMessageDialog(str);
                activity.refreshScreen();
                return Unit.INSTANCE;
            }
            case 3: {
                AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                // verifiedRef ends with the last verified response in list order and messageRef
                // with the last message written; both go to the default kind, which ignores the
                // message whenever a response was verified.
                Ref.ObjectRef verifiedRef = new Ref.ObjectRef();
                Ref.ObjectRef messageRef = new Ref.ObjectRef();
                WelraLioMainActivity activity = (WelraLioMainActivity) this.payload;
                AccountOperationToken token = (AccountOperationToken) this.extra;
                Iterator iterator = ((ArrayList) this.target).iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        // After the last purchase, the results go to the default kind through
                        // runForAccount with the token's generation and tenant id, rather than
                        // being applied here.
                        SubscriptionTask subscriptionTask2 = new SubscriptionTask(trialMode, activity, verifiedRef, messageRef, 8);
                        activity.runForAccount(token.generation, token.tenantID, subscriptionTask2);
                        return Unit.INSTANCE;
                    }
                    J0.f_2 purchase = (J0.f_2) iterator.next();
                    try {
                        try {
                            BillingApi api = activity.getDependencies().api;
                            // The value from purchase.a() is sent as the Google Play purchase
                            // token, the same value used in the claim key.
                            String purchaseToken = purchase.a();
                            JSONObject verification = api.verifyGooglePlayPurchase(purchaseToken);
                            String status = verification.optString("status");
                            // A verified status stores the response, and a pending status
                            // overwrites any message with the still-confirming text. Any other
                            // status writes the no-access text only if no message is set yet.
                            if (Intrinsics.areEqual(status, "verified")) {
                                verifiedRef.element = verification;
                                JSONObject redemption = verification.optJSONObject("promotion_redemption");
                                String rawPromotionId;
                                String promotionId;
                                // A missing redemption, or an id that is empty after StringsKt.trim,
                                // yields null, so no pending promotion is cleared.
                                if (redemption == null || (rawPromotionId = redemption.optString("promotion_id")) == null
                                        || (promotionId = StringsKt.trim(rawPromotionId).toString()) == null || promotionId.length() <= 0) {
                                    promotionId = null;
                                }
                                // Clears the pending promotion by id with a null code; the default
                                // kind applies the same trimming rule to the same field.
                                if (promotionId != null) {
                                    activity.clearPendingPromotion(promotionId, null);
                                }
                            } else if (Intrinsics.areEqual(status, "pending")) {
                                VpnMessages2 vpnMessages23 = VpnMessages2.instance;
                                messageRef.element = VpnMessages2.localize("Google Play is still confirming your payment. Don't purchase the subscription again.", "Google Play ещё подтверждает оплату. Не покупайте подписку повторно.");
                            } else if (messageRef.element == null) {
                                VpnMessages2 vpnMessages24 = VpnMessages2.instance;
                                messageRef.element = VpnMessages2.localize("This purchase doesn't currently provide access. Refresh your subscription details.", "Эта покупка не даёт доступа сейчас. Обновите сведения о подписке.");
                            }
                        } catch (Exception e) {
                            // Any Exception becomes a message instead of stopping the loop, so one
                            // failing purchase does not block the rest. Only the account-mismatch
                            // code gets its own text, and the message replaces whatever earlier
                            // purchases wrote.
                            ApiException apiException = e instanceof ApiException ? (ApiException) e : null;
                            String message;
                            if (Intrinsics.areEqual(apiException != null ? apiException.code : null, "billing.google_play_account_mismatch")) {
                                VpnMessages2 vpnMessages25 = VpnMessages2.instance;
                                message = VpnMessages2.localize("This purchase belongs to another Orbitly account. Sign in to the account you used to buy it.", "Эта покупка относится к другому аккаунту Orbitly. Войдите в тот аккаунт, с которого вы её оформили.");
                            } else {
                                VpnMessages2 vpnMessages26 = VpnMessages2.instance;
                                message = VpnMessages2.localize("We haven't confirmed the purchase yet. Tap Restore subscription. You don't need to pay again.", "Мы ещё не подтвердили покупку. Нажмите «Восстановить подписку». Повторно платить не нужно.");
                            }
                            messageRef.element = message;
                        }
                    } catch (Throwable th) {
                        // Throwables that are not Exceptions still release the claim before they
                        // propagate, so the key does not stay in activeKeys and the purchase can
                        // be claimed again later.
                        ConcurrentHashMap.KeySetView keySetView2 = activity.activeKeys;
                        char[] hexDigits = HexDigest.HEX_DIGITS;
                        keySetView2.remove(HexDigest.sha256Hex(token + ":" + purchase.a()));
                        throw th;
                    }
                    // Releases the claim on the normal path after each purchase, including
                    // purchases whose verification failed with an Exception.
                    ConcurrentHashMap.KeySetView keySetView = activity.activeKeys;
                    char[] hexDigits = HexDigest.HEX_DIGITS;
                    keySetView.remove(HexDigest.sha256Hex(token + ":" + purchase.a()));
                }
            }
            case 4: {
                // Runs off the main thread and reports each outcome with postOnMain; every
                // Exception is caught at the end of this branch, so none leaves it.
                WelraLioMainActivity activity = (WelraLioMainActivity) target;
                PlanOption plan = (PlanOption) payload;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                try {
                    // An account that is not ready is created first from SessionState values. The
                    // trimmed device model name is sent as both model and device name, and the
                    // correlation key is android_signup_ followed by the login method.
                    boolean accountReady = activity.isAccountReady();
                    SessionState state = activity.state;
                    if (!accountReady) {
                        String trimmedLowercase = WelraLioMainActivity.toTrimmedLowercase(state.countryCode);
                        AuthApi authApi = activity.getDependencies().auth;
                        String timezone = state.timezone;
                        String modelName = StringsKt.trim(state.deviceModelName).toString();
                        String language = state.language;
                        String deviceName = StringsKt.trim(state.deviceModelName).toString();
                        String loginMethod = state.loginMethod;
                        WelraLioMainActivity.applySession(activity, AuthApi.signUp(authApi, trimmedLowercase, timezone, modelName, language, deviceName, new CorrelationContext(3, null, "android_signup_" + loginMethod)), true, 4);
                    }
                    // The chosen option id is kept in ipv6Mode and saved before any network call.
                    // It is set back to null after success and on the already-registered and trial
                    // failure paths of kind 6.
                    state.ipv6Mode = plan.getOptionId();
                    activity.savePendingState();
                    if (state.isDeleted) {
                        String benefitType = plan.promotionBenefitType;
                        String promotionId = plan.promotionID;
                        if (!trialMode) {
                            Regex usernamePattern = PaymentUtils.usernamePattern;
                            // Paid plans go through the Google Play purchase flow.
                            if (plan.amountMinor > 0) {
                                // Promotion details are saved before the purchase starts: the
                                // promotion id goes to ipAddress and the option id to authToken.
                                // The default kind later matches a redeemed promotion id against
                                // ipAddress.
                                if (plan.isPromotion()) {
                                    state.ipAddress = promotionId;
                                    state.promotionBenefitType = benefitType;
                                    state.authToken = plan.getOptionId();
                                    state.isConnected = false;
                                    activity.savePendingState();
                                }
                                // The purchase itself is started on the main thread by
                                // MainActivityAction3, and this branch returns without touching
                                // the entitlement.
                                activity.postOnMain(new MainActivityAction3(activity, plan, 2));
                                return Unit.INSTANCE;
                            }
                        }
                        // The third slot carries the promotion code; only promotion plans use it,
                        // and there it must be non-null or IllegalStateException is thrown.
                        String promoCode = (String) this.extra;
                        String planId = plan.planId;
                        JSONObject result;
                        boolean alreadyActive;
                        try {
                            if (trialMode) {
                                BillingApi billingApi = activity.getDependencies().billingApi();
                                // A correlation key is a prefix, the login method and the first 12
                                // hex characters of a SHA-256. With login method email, the trial
                                // key is android_trial_email_ followed by 12 characters of the
                                // plan id hash, so repeated attempts for one plan send one key.
                                result = billingApi.startTrial(planId, new CorrelationContext(3, null, "android_trial_" + state.loginMethod + "_" + StringsKt.take(HexDigest.sha256Hex(planId), 12)));
                            } else if (!plan.isFreePlan) {
                                if (plan.isPromotion()) {
                                    if (promoCode == null) {
                                        throw new IllegalStateException("Promotion code disappeared before redemption");
                                    }
                                    state.ipAddress = promotionId;
                                    state.promotionBenefitType = benefitType;
                                    state.authToken = plan.getOptionId();
                                    state.isConnected = false;
                                    activity.savePendingState();
                                    BillingApi promotionApi = activity.getDependencies().billingApi();
                                    String optionId = plan.getOptionId();
                                    String loginMethod2 = state.loginMethod;
                                    char[] hexDigits = HexDigest.HEX_DIGITS;
                                    // The promotion key hashes the promotion id, a colon and the
                                    // option id, so each promotion and option pair gets its own
                                    // key.
                                    result = promotionApi.redeemPromotion(promoCode, optionId, false, new CorrelationContext(3, null, "android_promo_" + loginMethod2 + "_" + StringsKt.take(HexDigest.sha256Hex(promotionId + ":" + plan.getOptionId()), 12)));
                                } else {
                                    BillingApi checkoutApi = activity.getDependencies().billingApi();
                                    String optionId = plan.getOptionId();
                                    String loginMethod2 = state.loginMethod;
                                    char[] hexDigits = HexDigest.HEX_DIGITS;
                                    result = checkoutApi.startCheckout(optionId, new CorrelationContext(3, null, "android_checkout_" + loginMethod2 + "_" + StringsKt.take(HexDigest.sha256Hex(plan.getOptionId()), 12)));
                                }
                            } else {
                                // A free plan is confirmed by reading the current subscription.
                                // Unless its entitlement allows both new sessions and credential
                                // issue, InvalidStateException leads to ActivityActions 28.
                                result = BillingApi.getSubscription(activity.getDependencies().billingApi());
                                EntitlementSnapshot entitlementSnapshot = activity.readEntitlement(result);
                                if (!entitlementSnapshot.newSessionsAllowed || !entitlementSnapshot.credentialIssueAllowed) {
                                    throw new InvalidStateException("free_plan_not_confirmed");
                                }
                            }
                            alreadyActive = false;
                        } catch (ApiException apiException) {
                            // An already active subscription counts as success; the current entitlement is used instead.
                            if (!trialMode && apiException.statusCode == 409
                                    && CollectionsKt.contains(ArraysKt.toSet(new String[]{"billing.active_subscription_exists",
                                    "billing.subscription_already_active",
                                    "active_subscription_exists",
                                    "subscription_already_active"}), apiException.code)) {
                                // The replacement result holds only an entitlement with no
                                // activation_kind, so the flow goes straight to applying that
                                // entitlement.
                                result = new JSONObject().put("entitlement", BillingApi.fetchEntitlements(activity.getDependencies().billingApi()));
                                alreadyActive = true;
                            } else {
                                throw apiException;
                            }
                        }
                        // A trial is accepted only when the response shows a trialing subscription
                        // from the trial provider for the same plan id. The period end is also
                        // checked with StringsKt.isBlank. A failure throws IllegalStateException, which
                        // ends in the generic handler.
                        if (trialMode && !alreadyActive) {
                            // For example, a response with status trialing, provider trial and the
                            // same plan_id still fails when current_period_end is empty or only
                            // whitespace.
                            JSONObject subscriptionJson = result.optJSONObject("subscription");
                            if (subscriptionJson == null || !Intrinsics.areEqual(subscriptionJson.optString("status"), "trialing") || !Intrinsics.areEqual(subscriptionJson.optString("provider"), "trial") || !Intrinsics.areEqual(subscriptionJson.optString("plan_id"), planId)) {
                                throw new IllegalStateException("trial_activation_not_confirmed");
                            }
                            String text = subscriptionJson.optString("current_period_end");
                            if (StringsKt.isBlank(text)) {
                                throw new IllegalStateException("trial_activation_not_confirmed");
                            }
                        }
                        // A checkout activation ends this branch with ActivityActions 27 and
                        // applies no entitlement here.
                        if (Intrinsics.areEqual(result.optString("activation_kind"), "checkout")) {
                            activity.postOnMain(new ActivityActions(activity, 27));
                            return Unit.INSTANCE;
                        }
                        // A result without an inline entitlement triggers a second request for the
                        // current entitlements.
                        JSONObject entitlementJson = result.optJSONObject("entitlement");
                        if (entitlementJson == null) {
                            entitlementJson = BillingApi.fetchEntitlements(activity.getDependencies().billingApi());
                        }
                        EntitlementSnapshot entitlementSnapshot = EntitlementSupport.parseEntitlement(entitlementJson);
                        // Applied here off the main thread; kind 5 applies the same snapshot again
                        // and checks its return value there.
                        activity.applyEntitlement(entitlementSnapshot);
                        state.ipv6Mode = null;
                        state.isAutoConnect = false;
                        if (trialMode) {
                            state.isPasswordSet = false;
                            state.isUpgrading = true;
                        }
                        // A completed promotion clears every stored promotion field and the
                        // pending promotion with its code, so the default kind's ipAddress match
                        // no longer finds it.
                        if (plan.isPromotion()) {
                            state.offerCode = null;
                            state.isTrial = false;
                            state.ipAddress = null;
                            state.promotionBenefitType = null;
                            state.authToken = null;
                            state.dnsServer = null;
                            state.logFileName = null;
                            state.versionCode = null;
                            state.isConnected = false;
                            state.isVerified = false;
                            activity.clearPendingPromotion(promotionId, promoCode);
                        }
                        state.isRefreshing = false;
                        activity.clearErrorState();
                        activity.savePendingState();
                        // Success is finished on the main thread by kind 5 with the parsed
                        // snapshot and the full result.
                        activity.postOnMain(new SubscriptionTask(activity, entitlementSnapshot, result, trialMode, 5));
                    } else {
                        activity.postOnMain(new ActivityActions(activity, 26));
                    }
                } catch (ApiException apiException) {
                    // API errors go to kind 6 with the plan for its messages, including 409 codes
                    // outside the active-subscription set that the inner try rethrows.
                    activity.postOnMain(new SubscriptionTask(activity, apiException, trialMode, plan, 6));
                } catch (InvalidStateException invalidStateException) {
                    // InvalidStateException maps to ActivityActions 28. IllegalStateException from
                    // a missing promotion code falls to the generic handler and ActivityActions
                    // 29.
                    activity.postOnMain(new ActivityActions(activity, 28));
                } catch (Exception e) {
                    activity.postOnMain(new ActivityActions(activity, 29));
                }
                return Unit.INSTANCE;
            }
            case 5: {
                WelraLioMainActivity activity = (WelraLioMainActivity) target;
                SessionState sessionState = activity.state;
                // Runs on the main thread after kind 4 succeeds. It resets isSynced, connecting,
                // isSplitTunnel and isFirstLaunch first, so they are cleared even when the
                // entitlement is rejected below.
                sessionState.isSynced = false;
                activity.connecting = false;
                activity.isSplitTunnel = false;
                sessionState.isFirstLaunch = false;
                // Subscription details are applied only when applyEntitlement and then
                // applySubscriptionStatus both accept. If either returns false they are skipped,
                // but the flow still moves to the main screen below.
                boolean entl = activity.applyEntitlement((EntitlementSnapshot) payload);
                SessionState state = activity.state;
                if (entl) {
                    JSONObject sub = (JSONObject) this.extra;
                    if (activity.applySubscriptionStatus(sub, false)) {
                        JSONObject subJson = sub.optJSONObject("subscription");
                        EntitlementSnapshot sub2 = state.subscriptionState;
                        activity.applySubscriptionInfo(sub2 != null ? sub2.planName : null, subJson);
                        // For a trial, a start notice is built only when the cached timeline's
                        // current segment has kind trial, using its id, plan name, start and end.
                        // A missing cache or segment leaves themeConfig unchanged.
                        if (trialMode) {
                            AccessTimelineSnapshot cache = state.sessionCache;
                            if (cache != null) {
                                AccessSegmentSnapshot trialSeg = cache.current;
                                if (trialSeg != null) {
                                    if (!Intrinsics.areEqual(trialSeg.kind, "trial")) {
                                        trialSeg = null;
                                    }
                                    if (trialSeg != null) {
                                        SubscriptionNoticeKind noticeKind = SubscriptionNoticeKind.TRIAL_STARTED;
                                        Instant created = trialSeg.startsAt;
                                        Instant at = trialSeg.endsAt;
                                        String id = trialSeg.segmentId;
                                        String planName = trialSeg.planName;
                                        state.themeConfig = new SubscriptionLifecycleNotice(noticeKind, id, planName, created, at);
                                    }
                                }
                            }
                        }
                    }
                }
                // These fields are cleared and onboarding is completed on every path through this
                // kind, so the screen becomes MAIN whatever the entitlement checks returned.
                state.networkName = null;
                state.timezone = "";
                state.accountEmail = "";
                activity.rescheduleExpiryCheck();
                activity.completeOnboarding();
                state.screen = Screen.MAIN;
                activity.refreshScreen();
                return Unit.INSTANCE;
            }
            case 6: {
                WelraLioMainActivity activity = (WelraLioMainActivity) target;
                SessionState state = activity.state;
                // Resets the same progress flags as kind 5 before choosing a message.
                state.isSynced = false;
                activity.connecting = false;
                activity.isSplitTunnel = false;
                state.isFirstLaunch = false;
                ApiException exception = (ApiException) payload;
                // An already-registered error abandons the sign-up. The pending registration is
                // dropped and the screen switches to password sign-in, with the trimmed,
                // lowercased country code stored as sessionToken.
                boolean alreadyRegistered = WelraLioMainActivity.isAlreadyRegisteredError(exception);
                if (alreadyRegistered) {
                    state.ipv6Mode = null;
                    state.isAutoConnect = false;
                    activity.getPreferencesStore().remove("pending_registration");
                    state.connectionStatus = RegistrationState.ALREADY_REGISTERED;
                    String nombre = StringsKt.trim(state.countryCode).toString().toLowerCase(Locale.ROOT);
                    state.sessionToken = nombre;
                    state.selectedRegion = "";
                    state.networkName = null;
                    state.vpnState = CredentialKind.PASSWORD;
                    state.timezone = "";
                    state.accountEmail = "";
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    state.subscriptionPlanName = LocalizedStrings.getString("Аккаунт был создан ранее. Введите пароль, чтобы войти.");
                    state.screen = Screen.SIGN_IN;
                } else {
                    String billingError;
                    int statusCode = exception.statusCode;
                    // Any 4xx during a trial falls back to plan selection. isUpgrading is true
                    // only for the two trial_already_used codes, and it picks the already-used
                    // text. For example, 400 with code trial_already_used shows that text, while
                    // 403 with another code shows the unavailable text.
                    if (trialMode && 400 <= statusCode && statusCode < 500) {
                        state.ipv6Mode = null;
                        state.isAutoConnect = false;
                        state.isPasswordSet = false;
                        state.isUpgrading = ArraysKt.toSet(new String[]{"billing.trial_already_used", "trial_already_used"}).contains(exception.code);
                        activity.getPreferencesStore().remove("pending_registration");
                        PlanOption planOption = null;
                        // The first plan that is not trial-only is selected; with no such plan, or
                        // a null option id, the current tunnelMode is selected again.
                        Iterator it = state.availablePlans.iterator();
                        while (it.hasNext()) {
                            Object element = it.next();
                            if (!((PlanOption) element).isTrialOnly) {
                                planOption = (PlanOption) element;
                                break;
                            }
                        }
                        String optionId;
                        if (planOption == null || (optionId = planOption.optionId) == null) {
                            optionId = state.tunnelMode;
                        }
                        state.selectPlan(optionId);
                        if (state.isUpgrading) {
                            VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                            billingError = VpnMessages2.localize("Your trial has already been used. Choose a plan to continue.", "Пробный период уже использован. Выберите тариф, чтобы продолжить.");
                        } else {
                            VpnMessages2 vpnMessages22 = VpnMessages2.instance;
                            billingError = VpnMessages2.localize("The trial isn't available right now. Choose a plan to continue.", "Пробный период сейчас недоступен. Выберите тариф, чтобы продолжить.");
                        }
                        state.networkName = billingError;
                    } else {
                        PlanOption plan = (PlanOption) this.extra;
                        String title = plan.title;
                        // A specific message from billingErrorMessage for this exception and plan
                        // title takes precedence over every fallback below.
                        if (activity.billingErrorMessage(exception, title) != null) {
                            state.networkName = activity.billingErrorMessage(exception, title);
                        } else if (plan.isPromotion && 400 <= statusCode && statusCode < 500) {
                            // Reached for a 4xx on a promotion plan without a specific message;
                            // the offer is treated as gone. Promotion state, the stored
                            // pending_promotion entry, the plan list and tunnelMode are cleared,
                            // and then ActivityActionRunnable 2 is posted to the handler.
                            state.offerCode = null;
                            state.isTrial = false;
                            state.ipAddress = null;
                            state.promotionBenefitType = null;
                            state.authToken = null;
                            state.dnsServer = null;
                            state.logFileName = null;
                            state.versionCode = null;
                            state.isConnected = false;
                            state.isVerified = false;
                            activity.getPreferencesStore().remove("pending_promotion");
                            state.availablePlans = EmptyList.INSTANCE;
                            state.tunnelMode = "";
                            LocalizedStrings localizedStrings = LocalizedStrings.instance;
                            state.networkName = LocalizedStrings.getString("Предложение по промокоду закончилось. Выберите обычный тариф.");
                            activity.mainHandler.post(new ActivityActionRunnable(activity, 2));
                        } else {
                            // Otherwise, 5xx codes get the try-later text, and any other code,
                            // such as 400 on a normal plan, gets the choose-another-plan text.
                            if (500 <= statusCode && statusCode < 600) {
                                LocalizedStrings localizedStrings3 = LocalizedStrings.instance;
                                billingError = LocalizedStrings.getString("Сейчас не получается подключить подписку. Попробуйте позже.");
                            } else {
                                LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
                                billingError = LocalizedStrings.getString("Не удалось подключить подписку. Выберите другой тариф или попробуйте снова.");
                            }
                            state.networkName = billingError;
                        }
                    }
                }
                activity.refreshScreen();
                return Unit.INSTANCE;
            }
            case 7: {
                DeviceLinkSession session = (DeviceLinkSession) this.target;
                WelraLioMainActivity activity = (WelraLioMainActivity) payload;
                RegisteredDeviceRecord device = (RegisteredDeviceRecord) this.extra;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                // Without a link session, the content dialog offers rename, plus disconnect unless
                // the flag is set. With a session, the action dialog adds revoke, so a set flag
                // gives rename and revoke and a clear flag gives all three.
                if (session == null) {
                    String[] options;
                    if (trialMode) {
                        VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                        options = new String[]{VpnMessages2.renameDevice()};
                    } else {
                        VpnMessages2 vpnMessages22 = VpnMessages2.instance;
                        options = new String[]{VpnMessages2.renameDevice(), VpnMessages2.localize("Disconnect device", "Отключить устройство")};
                    }
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    // The dialog title follows LocalizedStrings.language, using English only when
                    // it is exactly en.
                    activity.showContentDialog(LocalizedStrings.language.equals("en") ? "Device" : "Устройство", new ScreenBuilderFunction(activity, device, trialMode, options), new DeviceActionHandler(activity, device, 0));
                } else {
                    String[] arrayOfString;
                    if (trialMode) {
                        VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                        arrayOfString = new String[]{VpnMessages2.renameDevice(), VpnMessages2.localize("Revoke access", "Отозвать доступ")};
                    } else {
                        VpnMessages2 vpnMessages22 = VpnMessages2.instance;
                        arrayOfString = new String[]{VpnMessages2.renameDevice(), VpnMessages2.localize("Disconnect device", "Отключить устройство"), VpnMessages2.localize("Revoke access", "Отозвать доступ")};
                    }
                    activity.showActionDialog(device.name, arrayOfString, new ActionTask(arrayOfString, activity, device, session, 5));
                }
                return Unit.INSTANCE;
            }
            default: {
                // Runs through runForAccount after kind 3; a set flag marks a quiet restore in
                // which isSynced is left alone and no result dialog appears.
                WelraLioMainActivity activity = (WelraLioMainActivity) target;
                if (!trialMode) {
                    activity.state.isSynced = false;
                } else {
                    AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                }
                // Non-null when at least one purchase verified in kind 3; then the collected
                // message is not used.
                JSONObject result = (JSONObject) ((Ref.ObjectRef) payload).element;
                if (result != null) {
                    JSONObject entitlementJson = result.optJSONObject("entitlement");
                    EntitlementSnapshot entitlementSnapshot;
                    if (entitlementJson != null) {
                        entitlementSnapshot = EntitlementSupport.parseEntitlement(entitlementJson);
                    } else {
                        entitlementSnapshot = null;
                    }

                    // The result is used only when it carries an entitlement and both
                    // applyEntitlement and applySubscriptionStatus accept. Otherwise, only the
                    // screen refresh at the end runs.
                    if (entitlementSnapshot != null && activity.applyEntitlement(entitlementSnapshot) && activity.applySubscriptionStatus(result, false)) {
                        WelraLioMainActivity.handleSessionUpdate(activity, result.optJSONObject("subscription"));
                        JSONObject redemption = result.optJSONObject("promotion_redemption");
                        String rawPromotionId;
                        String redPromotionId;
                        // Same trimming rule as kind 3: a missing or blank promotion id gives
                        // null.
                        if (redemption == null || (rawPromotionId = redemption.optString("promotion_id")) == null
                                || (redPromotionId = StringsKt.trim(rawPromotionId).toString()) == null || redPromotionId.length() <= 0) {
                            redPromotionId = null;
                        }

                        SessionState state = activity.state;
                        // Promotion state is cleared only when the redeemed id equals the id kind
                        // 4 saved in ipAddress, so a different saved promotion is kept.
                        if (redPromotionId != null && Intrinsics.areEqual(state.ipAddress, redPromotionId)) {
                            state.offerCode = null;
                            state.isTrial = false;
                            state.ipAddress = null;
                            state.promotionBenefitType = null;
                            state.authToken = null;
                            state.dnsServer = null;
                            state.logFileName = null;
                            state.versionCode = null;
                            state.isConnected = false;
                            state.isVerified = false;
                        }

                        boolean onboardingFinished = activity.isOnboardingComplete();
                        boolean planChosen = state.offerCode != null;
                        // finishPurchase is false for a quiet run after onboarding, and whenever
                        // offerCode is still set. For example, a clear flag with offerCode null
                        // gives true, and a set flag with onboarding finished gives false. A set
                        // flag with onboarding unfinished and offerCode null gives true.
                        boolean finishPurchase = !(trialMode && onboardingFinished) && !planChosen;
                        if (finishPurchase) {
                            state.ipv6Mode = null;
                            state.isAutoConnect = false;
                            state.isRefreshing = false;
                            state.isEnabled = false;
                            state.networkName = null;
                            activity.completeOnboarding();
                        }

                        activity.savePendingState();
                        // When finishing on the plan screen, hasPaymentPending picks the
                        // subscription settings screen or the main screen, and is reset so a later
                        // purchase starts without it.
                        if (finishPurchase && state.screen == Screen.PLAN) {
                            state.screen = activity.hasPaymentPending ? Screen.SETTINGS_SUBSCRIPTION : Screen.MAIN;
                            activity.hasPaymentPending = false;
                        }

                        WelraLioMainActivity.maybeStartCheck(activity, 3);

                        // The paid-start date is mentioned only when formatDateDefault returns a
                        // date for accountToken, Telegram is linked and the cached timeline has
                        // future segments.
                        String paidStart = TelegramUtils.formatDateDefault(activity.accountToken);
                        String trialPaidStart = null;
                        if (paidStart != null && activity.isTelegramLinked()) {
                            AccessTimelineSnapshot cache = state.sessionCache;
                            if (cache != null && !cache.future.isEmpty()) {
                                trialPaidStart = paidStart;
                            }
                        }
                        if (!trialMode) {
                            String successMessage;
                            if (trialPaidStart != null) {
                                VpnMessages2 over3 = VpnMessages2.instance;
                                // The formatted text falls back to the plain confirmation when
                                // LayoutHelper.formatMessage returns null.
                                successMessage = LayoutHelper.formatMessage("Подписка Google Play подтверждена. Сейчас идёт пробный период. Платный начнётся ", trialPaidStart, ".", F2.a_2.u("Your Google Play subscription is confirmed. Your trial continues, and paid access starts ", trialPaidStart, "."));
                                if (successMessage == null) {
                                    VpnMessages2 over4 = VpnMessages2.instance;
                                    successMessage = VpnMessages2.localize("Google Play subscription confirmed.", "Подписка Google Play подтверждена.");
                                }
                            } else {
                                VpnMessages2 over3 = VpnMessages2.instance;
                                successMessage = VpnMessages2.localize("Google Play subscription confirmed.", "Подписка Google Play подтверждена.");
                            }
                            activity.showMessageDialog(successMessage);
                        }
                    }
                } else if (!trialMode) {
                    // With no verified purchase, a non-quiet run stores the last message from kind
                    // 3 in networkName, possibly null, and shows a dialog only when it is present.
                    SessionState sessionState = activity.state;
                    String networkName = (String) ((Ref.ObjectRef) this.extra).element;
                    sessionState.networkName = networkName;
                    if (networkName != null) {
                        activity.showMessageDialog(networkName);
                    }
                }
                activity.refreshScreen();
                return Unit.INSTANCE;
            }
        }
    }
}
