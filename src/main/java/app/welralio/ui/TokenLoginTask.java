/*
 * Finishes a Telegram sign-in from an ID token on a background thread. With linkOnly it links
 * Telegram to the given account. Otherwise it completes login, applies the returned account info,
 * redeems any pending promo code, applies entitlement, caches state and schedules follow-up work
 * through runForAccount. After each server call it checks attemptId against attemptCounter and
 * stops silently if a newer attempt has started. Before applying account info it also checks
 * generation and tenant under EntitlementSupport.syncLock. API errors are logged with a summary of
 * the token and passed to LoginResultTask. Other exceptions go to ActivityActions kind 2.
 */
package app.welralio.ui;

import android.util.Log;

import app.access.BackgroundTask;
import app.api.ApiException;
import app.api.AuthApi;
import app.api.BillingApi;
import app.api.VpnSessionApi;
import app.welralio.android.WelraLioMainActivity;
import app.android.control.AuthSession;
import app.android.control.EntitlementSnapshot;
import app.android.control.EntitlementSupport;

import java.nio.charset.Charset;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.ResultKt;

public final class TokenLoginTask implements Function0 {
    public final long attemptId;
    public final WelraLioMainActivity activity;
    public final boolean linkOnly;
    public final String authState;
    public final String idToken;
    /**
     * Used only on the linkOnly path. It must be non-null there.
     */
    public final AccountOperationToken linkAccount;
    public final String expectedNonce;
    /**
     * generation and tenantID identify the session the login began in. They are compared under the
     * lock, and they are the fallback target for runForAccount on failure.
     */
    public final long generation;
    public final String tenantID;

    public TokenLoginTask(long attemptId, WelraLioMainActivity activity, boolean linkOnly, String authState, String idToken, AccountOperationToken linkAccount, String expectedNonce, long generation, String tenantID) {
        this.attemptId = attemptId;
        this.activity = activity;
        this.linkOnly = linkOnly;
        this.authState = authState;
        this.idToken = idToken;
        this.linkAccount = linkAccount;
        this.expectedNonce = expectedNonce;
        this.generation = generation;
        this.tenantID = tenantID;
    }

    @Override
    public final Object invoke() {
        long attemptId = this.attemptId;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        boolean linkOnly = this.linkOnly;
        String authState = this.authState;
        String idToken = this.idToken;
        AccountOperationToken linkAccount = this.linkAccount;
        String expectedNonce = this.expectedNonce;
        long generation = this.generation;
        String tenantID = this.tenantID;
        // A task from a superseded attempt returns before touching the server.
        if (attemptId != welraLioMainActivity.attemptCounter.get()) {
            return Unit.INSTANCE;
        }
        AccountOperationToken account = null;
        try {
            if (linkOnly) {
                AuthApi.linkTelegram(welraLioMainActivity.getDependencies().authClient, authState, idToken, welraLioMainActivity.uiState.authContext);
                if (attemptId != welraLioMainActivity.attemptCounter.get()) {
                    return Unit.INSTANCE;
                }
                // On every path that reaches a current result, success or failure,
                // startVpnIfPending is called after the server call returns.
                welraLioMainActivity.startVpnIfPending();
                // This check runs after the link call has already succeeded. A null linkAccount
                // therefore ends in the generic catch, which schedules ActivityActions kind 2.
                if (linkAccount == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                welraLioMainActivity.runForAccount(linkAccount.generation, linkAccount.tenantID, new ActivityActions(welraLioMainActivity, 0));
                return Unit.INSTANCE;
            }
            JSONObject accountInfo = AuthApi.completeTelegram(welraLioMainActivity.getDependencies().authClient, authState, idToken, welraLioMainActivity.uiState.authContext);
            if (attemptId != welraLioMainActivity.attemptCounter.get()) {
                return Unit.INSTANCE;
            }
            welraLioMainActivity.startVpnIfPending();
            boolean isRecentAccount = WelraLioMainActivity.isRecentTelegramAccount(accountInfo);
            // Holding syncLock makes the generation and tenant checks, applyAccountInfo and the
            // read of the account one step against other code that takes the same lock.
            synchronized (EntitlementSupport.syncLock) {
                if (generation != welraLioMainActivity.circleRipple.get()) {
                    return Unit.INSTANCE;
                }
                AuthSession authSession = welraLioMainActivity.uiState.snapshotCache;
                // With no cached session the current tenant is null, so the check passes only if
                // tenantID is null too.
                String currentTenant = authSession != null ? authSession.tenant.id : null;
                if (!Intrinsics.areEqual(tenantID, currentTenant)) {
                    return Unit.INSTANCE;
                }
                welraLioMainActivity.applyAccountInfo(accountInfo, isRecentAccount, false);
                account = welraLioMainActivity.currentAccount();
            }
            // A null account goes to the generic catch. There account is still null, so the
            // failure is routed with the task's own generation and tenantID.
            if (account == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            SessionState uiState = welraLioMainActivity.uiState;
            uiState.loginCompleted = true;
            // A pending promo code is held in the lastAppVersion field. When it is null the whole
            // promo block is skipped.
            String promoCode = uiState.lastAppVersion;
            // Stays empty unless the promo block fetches the subscription. It is handed to
            // BackgroundTask 15 at the end either way.
            Ref.ObjectRef subscriptionRef = new Ref.ObjectRef();
            EntitlementSnapshot entitlement = null;
            boolean promoApplied = false;
            if (promoCode != null) {
                Object promoResult = Unit.INSTANCE;
                // Any throw in this block is captured in promoResult, so a promo failure never
                // aborts the login.
                try {
                    VpnSessionApi.claimGroupPromotion(welraLioMainActivity.getDependencies().sessionClient, promoCode);
                    JSONObject subscription = BillingApi.getSubscription(welraLioMainActivity.getDependencies().billingClient);
                    subscriptionRef.element = subscription;
                    entitlement = welraLioMainActivity.parseEntitlement(subscription);
                    // If this clear throws after parsing, entitlement stays non-null but
                    // promoResult still records a failure.
                    welraLioMainActivity.clearPendingGroupPromotion(promoCode);
                } catch (Throwable th) {
                    promoResult = ResultKt.createFailure(th);
                }
                // On success the stored code and the activation flag are cleared and promoApplied
                // is set.
                if (!(promoResult instanceof Result.Failure)) {
                    welraLioMainActivity.uiState.lastAppVersion = null;
                    welraLioMainActivity.promoActivationPending = false;
                    promoApplied = true;
                }
                Throwable promoFailure = t2.f_2.a(promoResult);
                if (promoFailure != null) {
                    // Only an ApiException whose status isRetryableStatus rejects drops the stored
                    // code. For retryable statuses and non-API failures it stays in
                    // lastAppVersion.
                    if ((promoFailure instanceof ApiException) && !TokenValidator.isRetryableStatus(((ApiException) promoFailure).statusCode)) {
                        welraLioMainActivity.clearPendingGroupPromotion(promoCode);
                        welraLioMainActivity.uiState.lastAppVersion = null;
                    }
                    SessionState failureState = welraLioMainActivity.uiState;
                    String message;
                    if (promoFailure instanceof ApiException) {
                        int statusCode = ((ApiException) promoFailure).statusCode;
                        // Message choice: 403 means the link belongs to another Telegram account,
                        // 404, 410 and 422 mean the link expired or was replaced, and any other
                        // status or non-API error gives the generic retry message. For example,
                        // 410 gives the expired-link text.
                        if (statusCode == 403) {
                            message = LocalizedStrings.translate("Эта ссылка привязана к другому Telegram-аккаунту.");
                        } else if (statusCode == 404 || statusCode == 410 || statusCode == 422) {
                            message = LocalizedStrings.translate("Ссылка истекла или была заменена. Получите новую в Telegram-боте.");
                        } else {
                            message = LocalizedStrings.translate("Не удалось подтвердить доступ по промокоду. Попробуйте снова.");
                        }
                    } else {
                        message = LocalizedStrings.translate("Не удалось подтвердить доступ по промокоду. Попробуйте снова.");
                    }
                    failureState.networkName = message;
                }
            }
            // ActivityActions kind 1 is scheduled for the account whatever the promo outcome was.
            welraLioMainActivity.runForAccount(account.generation, account.tenantID, new ActivityActions(welraLioMainActivity, 1));
            boolean entitlementApplied;
            // An entitlement from the promo block is applied directly. Otherwise defaultSession is
            // called, and only its not throwing counts as applied.
            if (entitlement != null) {
                entitlementApplied = welraLioMainActivity.applyEntitlement(entitlement);
            } else {
                Object session;
                try {
                    session = WelraLioMainActivity.defaultSession(welraLioMainActivity);
                } catch (Throwable th) {
                    session = ResultKt.createFailure(th);
                }
                entitlementApplied = !(session instanceof Result.Failure);
            }
            try {
                // A failure here is swallowed and does not stop the remaining steps.
                welraLioMainActivity.refreshAccountState();
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            SessionState resultState = welraLioMainActivity.uiState;
            boolean hasPendingPrompt = resultState.offerCode != null;
            boolean subscriptionActive = resultState.isAutoUpdate;
            // && binds tighter than ||. For example: no offerCode, a recent account and no promo
            // applied gives true. A pending offerCode alone gives true. A non-recent account with
            // no offerCode gives false.
            resultState.isRefreshing = hasPendingPrompt || isRecentAccount && (!promoApplied || !entitlementApplied || !subscriptionActive);
            Object cacheResult;
            try {
                // A cache failure is only logged, by exception class name. The login still
                // proceeds.
                welraLioMainActivity.cachePostLoginState();
                cacheResult = Unit.INSTANCE;
            } catch (Throwable th) {
                cacheResult = ResultKt.createFailure(th);
            }
            Throwable cacheFailure = t2.f_2.a(cacheResult);
            if (cacheFailure != null) {
                Log.w("8tunnel-telegram-auth", "post_login_cache_unavailable reason=".concat(cacheFailure.getClass().getSimpleName()));
            }
            welraLioMainActivity.runForAccount(account.generation, account.tenantID, new BackgroundTask(15, welraLioMainActivity, subscriptionRef));
            return Unit.INSTANCE;
        } catch (ApiException e) {
            if (attemptId != welraLioMainActivity.attemptCounter.get()) {
                return Unit.INSTANCE;
            }
            welraLioMainActivity.startVpnIfPending();
            int statusCode = e.statusCode;
            String errorCode = WelraLioMainActivity.extractErrorCode(e);
            // Summarise the ID token's header and claims for the log without its contents.
            Object tokenMetadata;
            try {
                // A token must split into exactly three dot-separated parts, e.g. "a.b.c". Any
                // other count throws, and the log then shows token_metadata=unparseable.
                List parts = StringsKt.split(idToken, new char[]{'.'}, false, 0);
                if (parts.size() != 3) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                Base64.Decoder urlDecoder = Base64.getUrlDecoder();
                byte[] headerBytes = urlDecoder.decode((String) parts.get(0));
                Charset charset = Charsets.UTF_8;
                JSONObject header = new JSONObject(new String(headerBytes, charset));
                byte[] claimsBytes = urlDecoder.decode((String) parts.get(1));
                JSONObject claims = new JSONObject(new String(claimsBytes, charset));
                String algorithm = header.optString("alg");
                // alg and kid are logged only if they fit these patterns, up to 20 and 80
                // characters. Otherwise they are logged as "unknown". A missing alg gives "",
                // which fails the pattern and also becomes "unknown".
                Pattern algorithmPattern = Pattern.compile("[A-Za-z0-9_-]{1,20}");
                if (!algorithmPattern.matcher(algorithm).matches()) {
                    algorithm = null;
                }
                String keyId = "unknown";
                if (algorithm == null) {
                    algorithm = "unknown";
                }
                String kid = header.optString("kid");
                Pattern keyIdPattern = Pattern.compile("[A-Za-z0-9._-]{1,80}");
                if (!keyIdPattern.matcher(kid).matches()) {
                    kid = null;
                }
                if (kid != null) {
                    keyId = kid;
                }
                // aud may be a string or an array. An array passes if any entry equals CLIENT_ID,
                // and any other type fails.
                Object audience = claims.opt("aud");
                boolean audienceOk;
                if (audience instanceof String) {
                    audienceOk = Intrinsics.areEqual(audience, app.welralio.android.TelegramConfig.CLIENT_ID);
                } else if (audience instanceof JSONArray) {
                    JSONArray audiences = (JSONArray) audience;
                    int length = audiences.length();
                    audienceOk = false;
                    for (int index = 0; index < length; index++) {
                        if (Intrinsics.areEqual(audiences.optString(index), app.welralio.android.TelegramConfig.CLIENT_ID)) {
                            audienceOk = true;
                            break;
                        }
                    }
                } else {
                    audienceOk = false;
                }
                Object id = claims.opt("id");
                // Integer or Long gives "integer", another Number such as a Double gives "number",
                // a String gives "string", and anything else, absence included, gives "missing".
                String idType = !(id instanceof Integer) && !(id instanceof Long)
                        ? id instanceof Number ? "number" : id instanceof String ? "string" : "missing"
                        : "integer";
                String nonce = claims.optString("nonce");
                if (!EntitlementSupport.isValidNonce(nonce)) {
                    nonce = null;
                }
                // An invalid or absent nonce gives "absent". A valid one gives "unexpected" with
                // no expected nonce, "match" if equal and "mismatch" otherwise.
                String nonceState = nonce == null ? "absent"
                        : expectedNonce == null ? "unexpected" : nonce.equals(expectedNonce) ? "match" : "mismatch";
                // exp defaults to 0, so a missing expiry logs expiry_ok=false.
                long expiry = claims.optLong("exp", 0L);
                tokenMetadata = "token_alg=" + algorithm + " token_kid=" + keyId + " issuer_ok="
                        + Intrinsics.areEqual(claims.optString("iss"), "https://oauth.telegram.org") + " audience_ok="
                        + audienceOk + " expiry_ok=" + (expiry > Instant.now().getEpochSecond()) + " id_type=" + idType
                        + " nonce=" + nonceState;
            } catch (Throwable th) {
                tokenMetadata = ResultKt.createFailure(th);
            }
            Log.w("8tunnel-telegram-auth", "account_completion_failed status=" + statusCode + " code=" + errorCode + " " + (tokenMetadata instanceof Result.Failure ? "token_metadata=unparseable" : tokenMetadata));
            // The routing falls back to the task's generation and tenantID when the failure came
            // before an account was read.
            welraLioMainActivity.runForAccount(account != null ? account.generation : generation, account != null ? account.tenantID : tenantID, new LoginResultTask(welraLioMainActivity, e, 1));
            return Unit.INSTANCE;
        } catch (Exception e) {
            if (attemptId != welraLioMainActivity.attemptCounter.get()) {
                return Unit.INSTANCE;
            }
            welraLioMainActivity.startVpnIfPending();
            // Exceptions that are not API errors get the same routing, with ActivityActions kind 2
            // in place of LoginResultTask.
            welraLioMainActivity.runForAccount(account != null ? account.generation : generation, account != null ? account.tenantID : tenantID, new ActivityActions(welraLioMainActivity, 2));
            return Unit.INSTANCE;
        }
    }
}
