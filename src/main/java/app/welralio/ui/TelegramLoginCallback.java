/*
 * Handles the outcomes of a Telegram sign-in attempt and also filters timestamped id entries, with
 * an integer kind choosing the behaviour. Kinds 0 to 2 hold the activity and act only while their
 * request id still matches the activity's attemptCounter, so callbacks from an abandoned attempt
 * are ignored. Kind 0 handles failure to open an app or browser, kind 1 handles login data, and
 * kind 2 reduces an error text to a short reason for the log. Both failure kinds clear the pending
 * authorization and show a message. Any other kind treats the argument as an id-to-time entry and
 * returns whether to drop it.
 */
package app.welralio.ui;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import app.billing.VpnIntents;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.vpn.WelraLioVpnService;
import app.log.MessagingHelpers;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Result.Failure;
import kotlin.Unit;
import receiver.ResultReceiverBridge;
import kotlin.text.StringsKt;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class TelegramLoginCallback implements Function1 {
    public final int kind;
    /**
     * For kinds 0 to 2, the attempt number to match; from the list constructor, a current time in
     * the same units as the entry values, used by the default branch.
     */
    public final long requestId;
    /**
     * The activity for kinds 0 to 2, or a List of known ids from the list constructor.
     */
    public final Object target;

    public TelegramLoginCallback(long requestId, WelraLioMainActivity activity, int kind) {
        this.kind = kind;
        this.requestId = requestId;
        this.target = activity;
    }

    public TelegramLoginCallback(List list, long requestId) {
        this.kind = 3;
        this.target = list;
        this.requestId = requestId;
    }

    @Override
    public final Object invoke(Object itemNumber) {
        Unit unit = Unit.INSTANCE;
        long callbackRequestId = this.requestId;
        Object callbackTarget = this.target;
        boolean drop = false;
        switch (this.kind) {
            case 0: {
                String it = (String) itemNumber;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                // A null argument throws here, before any state changes.
                Intrinsics.checkNotNullParameter(it, "it");
                WelraLioMainActivity activity = (WelraLioMainActivity) callbackTarget;
                if (callbackRequestId == activity.attemptCounter.get()) {
                    activity.state.isFirstLaunch = false;
                    activity.deviceLinked = false;
                    activity.clearPendingAuthorization(true);
                    // The message is passed to VpnMessages2.localize as an English text with an
                    // escaped alternative, then shown by refreshScreen.
                    activity.state.subscriptionPlanName = VpnMessages2.localize("Couldn't open Telegram or a browser. Install one and try again.", "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043a\u0440\u044b\u0442\u044c Telegram \u0438\u043b\u0438 \u0431\u0440\u0430\u0443\u0437\u0435\u0440. \u0423\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0435 \u043e\u0434\u043d\u043e \u0438\u0437 \u044d\u0442\u0438\u0445 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439 \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.");
                    activity.refreshScreen();
                }
                return unit;
            }
            case 1: {
                TelegramLoginData loginData = (TelegramLoginData) itemNumber;
                AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                Intrinsics.checkNotNullParameter(loginData, "loginData");
                WelraLioMainActivity activity = (WelraLioMainActivity) callbackTarget;
                if (callbackRequestId == activity.attemptCounter.get()) {
                    LoginTimeoutTask timeoutTask = activity.dnsServers;
                    Handler handler = activity.mainHandler;
                    // The pending login timeout task is removed from the handler and cleared so it
                    // cannot fire after the login data has arrived.
                    if (timeoutTask != null) {
                        handler.removeCallbacks(timeoutTask);
                    }
                    activity.dnsServers = null;
                    activity.isVpnActive = false;
                    activity.state.isFirstLaunch = false;
                    // With isLoading false, sign-in completes right away; otherwise the gateway is
                    // stopped first and sign-in continues through DeferredAction.
                    if (!activity.isLoading) {
                        activity.completeTelegramSignIn(loginData.token);
                        return unit;
                    }
                    activity.state.isFirstLaunch = true;
                    activity.state.proxySettings = ConnectStage.STOPPING_TELEGRAM_GATEWAY;
                    activity.refreshScreen();
                    // The current attempt number, a new BooleanRef and the token go into one
                    // DeferredAction, which both the result receiver and the posted
                    // UsageCounterTask reference.
                    long startAt = activity.attemptCounter.get();
                    String token = loginData.token;
                    DeferredAction deferredAction = new DeferredAction(new BooleanRef(), startAt, activity, token);
                    ResultReceiverBridge resultReceiverBridge = new ResultReceiverBridge(deferredAction, handler, 3);
                    Object result;
                    try {
                        VpnIntents companion = WelraLioVpnService.Companion;
                        result = activity.startService(VpnIntents.stopIntent(activity, resultReceiverBridge, 4));
                    } catch (Throwable t) {
                        result = MessagingHelpers.toFailure(t);
                    }
                    // the gateway has to stop before sign-in continues; without the service, continue at once
                    if (result instanceof Failure) {
                        activity.stopService(new Intent(activity, WelraLioVpnService.class));
                        handler.post(new UsageCounterTask(deferredAction, 0));
                    } else {
                        // When the stop request was sent, UsageCounterTask kind 1 is posted 2000
                        // ms later; the failure path above posts kind 0 at once after stopService.
                        handler.postDelayed(new UsageCounterTask(deferredAction, 1), 2000L);
                    }
                }
                return unit;
            }
            case 2: {
                String it3 = (String) itemNumber;
                AtomicLong atomicLong3 = WelraLioMainActivity.nextRequestId;
                Intrinsics.checkNotNullParameter(it3, "it");
                WelraLioMainActivity activity = (WelraLioMainActivity) callbackTarget;
                if (callbackRequestId == activity.attemptCounter.get()) {
                    String reason;
                    // For example, "HTTP 401 Unauthorized" keeps "401" and gives the reason
                    // "token_http_401", while "HTTP error" leaves an empty status, so the reason
                    // is "token_http_unknown".
                    if (StringsKt.startsWith(it3, "HTTP ", false)) {
                        // keep only the leading status digits
                        String status = StringsKt.substringAfter(it3, "HTTP ", it3);
                        int length = status.length();
                        for (int i = 0; i < length; i++) {
                            if (!Character.isDigit(status.charAt(i))) {
                                status = status.substring(0, i);
                                break;
                            }
                        }
                        String code = null;
                        if (!StringsKt.isBlank(status)) {
                            code = status;
                        }
                        reason = "token_http_".concat(code == null ? "unknown" : code);
                    } else {
                        // Other messages are mapped by substring, with the first match winning,
                        // and anything unmatched becomes "provider_or_network_error".
                        reason = StringsKt.contains(it3, "No authorization code", false) ? "callback_code_missing" : StringsKt.contains(it3, "No active login session", false) ? "pkce_session_missing" : StringsKt.contains(it3, "No id_token", false) ? "token_id_missing" : "provider_or_network_error";
                    }
                    Log.w("examplevpn-telegram-auth", "callback_failed reason=" + reason);
                    // Resets the same sign-in state as kind 0, and also clears isVpnActive.
                    activity.isVpnActive = false;
                    activity.state.isFirstLaunch = false;
                    activity.deviceLinked = false;
                    activity.clearPendingAuthorization(true);
                    activity.state.subscriptionPlanName = VpnMessages2.localize("Telegram sign-in wasn't completed. Try again.", "\u0412\u0445\u043e\u0434 \u0447\u0435\u0440\u0435\u0437 Telegram \u043d\u0435 \u0437\u0430\u0432\u0435\u0440\u0448\u0451\u043d. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.");
                    activity.refreshScreen();
                }
                return unit;
            }
            default: {
                Map.Entry entry = (Map.Entry) itemNumber;
                String deviceId = (String) entry.getKey();
                Long first = (Long) entry.getValue();
                // drops entries for unknown ids, with a time in the future or older than a minute
                if (!((List) callbackTarget).contains(deviceId) || first.longValue() < 0L || first.longValue() > callbackRequestId || callbackRequestId - first.longValue() >= 60000L) {
                    drop = true;
                }
                return Boolean.valueOf(drop);
            }
        }
    }
}
