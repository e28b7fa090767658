/*
 * Receives broadcasts for WelraLioMainActivity and turns them into calls on that activity and on
 * its SessionState. The receiverKind given at construction picks one of three roles. Kind 0
 * handles push, update-download and access-refresh actions. Kind 1 redraws the screen on a
 * time-zone change. Any other kind consumes VPN service STATUS broadcasts and reconciles the
 * session state with the reported status, the receipt JSON and the authority JSON, then saves and
 * redraws. Every branch mutates the activity's fields directly; this class takes a lock only to
 * read VpnIntents.authorityActive, and any throwable from a handler is rethrown unchanged through
 * sneakyThrow.
 */
package app.welralio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import app.android.control.AndroidConnectWorkflowResult;
import app.android.control.ConnectTimer;
import app.android.control.ConnectionEvent;
import app.android.control.EntitlementSupport;
import app.android.control.HexDigest;
import app.android.control.SubscriptionStatusParser;
import app.billing.VpnIntents;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import app.compat.IntentExtras;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.vpn.WelraLioVpnService;
import app.log.MessagingHelpers;
import app.result.ResultSupport;
import kotlin.text.StringsKt;
import app.vpn.AndroidRouteManifest;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * One class serves three registrations that differ only in receiverKind; each instance acts solely
 * on the actions its kind's branch tests for and returns quietly for anything else, including a
 * null intent.
 */
public final class TunnelBroadcastReceiver extends BroadcastReceiver {
    /**
     * Role selector fixed at construction: 0 routes to handleAction, 1 to the time-zone check, and
     * every other value, not just 2, to the VPN status handling in onReceive.
     */
    public final int receiverKind;
    /**
     * Target of every branch; the receiver keeps a strong reference to this activity and reads or
     * writes its fields without any synchronization of its own.
     */
    public final WelraLioMainActivity activity;

    /**
     * The activity comes first and the kind second, the reverse of the field order; for example,
     * new TunnelBroadcastReceiver(activity, 1) builds the time-zone receiver.
     */
    public TunnelBroadcastReceiver(WelraLioMainActivity welraLioMainActivity, int i) {
        super();
        this.receiverKind = i;
        this.activity = welraLioMainActivity;
    }

    /**
     * Dispatches kind-0 actions by switching on the action's hashCode and then confirming with
     * equals, so an unrelated action whose hash happens to collide falls through to a plain
     * return. A null intent or a null action does nothing.
     */
    private final void handleAction(Context context, Intent intent) {
        String action;
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }
        if (action != null) {
            // Each case label is the String.hashCode of the action literal tested inside it; the
            // equals check is what actually decides, so the numbers only narrow the choice.
            int hashCode = action.hashCode();
            WelraLioMainActivity welraLioMainActivity = this.activity;
            switch (hashCode) {
                case 159526326:
                    // The install-confirmation broadcast carries the activity to launch as a
                    // nested Intent under the standard EXTRA_INTENT key; nothing is launched if
                    // that extra is absent.
                    if (action.equals("app.welralio.android.push.DIRECT_INSTALL_CONFIRMATION")) {
                        Intent confirmationIntent;
                        // On API 33 and above the nested intent is read through
                        // IntentExtras.getTargetIntent; older releases use the untyped
                        // getParcelableExtra, which is deprecated from 33 onward.
                        if (Build.VERSION.SDK_INT >= 33) {
                            confirmationIntent = (Intent) IntentExtras.getTargetIntent(intent);
                        } else {
                            confirmationIntent = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
                        }
                        // The confirmation screen is started only while the activity is resumed
                        // and VpnIntents reports authorityActive; in every other case the intent
                        // is dropped rather than queued for later.
                        if (confirmationIntent != null && welraLioMainActivity.resumed) {
                            boolean authorityActive;
                            // The flag is copied out inside a synchronized block on
                            // VpnIntents.alternateInstance and acted on after the lock is
                            // released, so startActivity never runs while that monitor is held.
                            synchronized (VpnIntents.alternateInstance) {
                                authorityActive = VpnIntents.authorityActive;
                            }
                            if (authorityActive) {
                                // Any throwable from startActivity, such as no activity resolving
                                // the intent, is wrapped by toFailure and discarded, so a bad
                                // confirmation intent cannot crash the receiver.
                                try {
                                    welraLioMainActivity.startActivity(confirmationIntent);
                                    return;
                                } catch (Throwable e) {
                                    MessagingHelpers.toFailure(e);
                                    return;
                                }
                            }
                        }
                        return;
                    }
                    return;
                case 1475384632:
                    if (action.equals("app.welralio.android.push.BROADCAST_RECEIVED")) {
                        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                        welraLioMainActivity.resumeUpdates();
                        return;
                    }
                    return;
                case 2002955241:
                    // The install step runs only when all four conditions hold: the broadcast is
                    // marked completed, the activity is awaiting a result, and broadcast_id equals
                    // activeUpdateId. For example, with activeUpdateId "u1", a completed broadcast
                    // for "u1" clears activeUpdateId, sets installUpdateId to "u1" and installs,
                    // while a broadcast for "u2" only resumes updates.
                    if (action.equals("app.welralio.android.push.APK_UPDATE_DOWNLOAD_STATE_CHANGED")) {
                        String stringExtra = intent.getStringExtra("broadcast_id");
                        boolean booleanExtra = intent.getBooleanExtra("completed", false);
                        boolean z = welraLioMainActivity.awaitingResult;
                        String str = welraLioMainActivity.activeUpdateId;
                        if (booleanExtra && z && stringExtra != null && stringExtra.equals(str)) {
                            // Clearing activeUpdateId before installing means a repeated
                            // completion broadcast for the same id finds null here, fails the
                            // equals test and cannot trigger a second install.
                            welraLioMainActivity.activeUpdateId = null;
                            welraLioMainActivity.installUpdateId = stringExtra;
                            welraLioMainActivity.installDownloadedUpdate();
                        }
                        // resumeUpdates runs for every download-state broadcast, whether or not it
                        // led to an install.
                        welraLioMainActivity.resumeUpdates();
                        return;
                    }
                    return;
                case 1352537740:
                    // An access-refresh request only starts the activity's pending task; no state
                    // is read or changed here first.
                    if (action.equals("app.welralio.android.action.ACCESS_REFRESH_REQUESTED")) {
                        AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                        welraLioMainActivity.startPendingTask();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The whole dispatch sits in one try block so that checked exceptions from org.json, such as a
     * JSONException from re-parsing an authority copy, leave onReceive unchanged through
     * sneakyThrow instead of being wrapped.
     */
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        try {
            WelraLioMainActivity welraLioMainActivity = this.activity;
            // receiverKind decides the branch; cases 0 and 1 are exact, and the default branch
            // covers every other value.
            switch (this.receiverKind) {
                case 0:
                    handleAction(context, intent);
                    return;
                case 1:
                    // Intrinsics.areEqual is null-safe, so a null intent or a null action is
                    // simply not equal and the branch returns without redrawing.
                    if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.TIMEZONE_CHANGED")) {
                        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                        welraLioMainActivity.refreshScreen();
                    }
                    return;
                default:
                    // Only the VPN STATUS action is handled; any other action delivered to this
                    // kind returns without touching state.
                    if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "app.welralio.android.vpn.STATUS")) {
                        // This check runs before the startup and acceptsRuntimeStatus gate, so a
                        // bootstrap-ended notice is handled even while startup runs.
                        // The extra carries the SHA-256 hex of the attempt id, not the id itself.
                        // The notice is ignored when no attempt is recorded or when the digest
                        // belongs to a different attempt, so a late notice from an older attempt
                        // cannot end the current one.
                        if (Intrinsics.areEqual(intent.getStringExtra("runtime_status"), "telegram_bootstrap_ended")) {
                            String stringExtra2 = intent.getStringExtra("telegram_attempt_digest");
                            SessionState sessionState = welraLioMainActivity.state;
                            String str = sessionState.telegramAttemptId;
                            if (str == null || !Intrinsics.areEqual(stringExtra2, HexDigest.sha256Hex(str))) {
                                return;
                            }
                            // Even with a matching digest, the bootstrap is ended only while the
                            // activity is loading or holds a pending start result, and only when
                            // the connect stage is not one of STOPPING_TELEGRAM_GATEWAY,
                            // CREATING_SESSION or CHECKING_ACCESS. For example, a matching notice
                            // that arrives during CHECKING_ACCESS is ignored.
                            if (welraLioMainActivity.isLoading || welraLioMainActivity.pendingStartResult != null) {
                                ConnectStage connectStage2 = sessionState.connectStage;
                                if (!ArraysKt.toSet(new ConnectStage[]{ConnectStage.STOPPING_TELEGRAM_GATEWAY, ConnectStage.CREATING_SESSION, ConnectStage.CHECKING_ACCESS}).contains(connectStage2)) {
                                    welraLioMainActivity.endTelegramBootstrap();
                                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                                    // The prompt to sign in through Telegram again is written into
                                    // subscriptionPlanName and then shown by the following
                                    // refreshScreen call.
                                    sessionState.subscriptionPlanName = LocalizedStrings.getString("Временное подключение завершено. Повторите вход через Telegram.");
                                    welraLioMainActivity.refreshScreen();
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        boolean startupPending = welraLioMainActivity.startupPending;
                        // While startup runs, status is processed only when acceptsRuntimeStatus is
                        // set. The first status accepted in that state removes the TimeoutTask
                        // held in vpnConfig from mainHandler and clears it, so that timeout cannot
                        // fire after a status has arrived. It then records the
                        // RUNTIME_STATUS_RESOLVED milestone.
                        if (!startupPending || welraLioMainActivity.acceptsRuntimeStatus) {
                            if (startupPending) {
                                ActivityActionRunnable2 timeoutTask = welraLioMainActivity.vpnConfig;
                                if (timeoutTask != null) {
                                    welraLioMainActivity.mainHandler.removeCallbacks(timeoutTask);
                                }
                                welraLioMainActivity.vpnConfig = null;
                                welraLioMainActivity.onStartupMilestone(RuntimeStatusEvent.RUNTIME_STATUS_RESOLVED);
                            }
                            // A missing runtime_status becomes "" rather than null. That empty
                            // string matches no case label and falls to the default branch, which
                            // only redraws; it also differs from "starting", so it clears
                            // backoffUntil.
                            String stringExtra3 = intent.getStringExtra("runtime_status");
                            if (stringExtra3 == null) {
                                stringExtra3 = "";
                            }
                            // The message defaults to "" so that the later isBlank checks can swap
                            // in each branch's built-in text whenever the service sent none.
                            String stringExtra4 = intent.getStringExtra("runtime_status_message");
                            if (stringExtra4 == null) {
                                stringExtra4 = "";
                            }
                            // The reason code and session id stay nullable: null has its own
                            // meaning below, either as a default reason or as a session id to fall
                            // back from.
                            String stringExtra5 = intent.getStringExtra("runtime_status_reason_code");
                            String stringExtra6 = intent.getStringExtra("runtime_vpn_session_id");
                            String stringExtra7 = intent.getStringExtra("runtime_receipt");
                            String stringExtra8 = intent.getStringExtra("runtime_authority");
                            // When persistent_connection_enabled is absent, the default is the
                            // current isCompleted, so writing it back further down leaves the
                            // value unchanged.
                            boolean booleanExtra4 = intent.getBooleanExtra("persistent_connection_enabled", welraLioMainActivity.state.isCompleted);
                            boolean booleanExtra5 = intent.getBooleanExtra("system_always_on", false);
                            boolean booleanExtra6 = intent.getBooleanExtra("system_lockdown", false);
                            // A break out of this labeled block skips the remaining status
                            // handling, but control still reaches the disconnected/failed check
                            // after the block.
                            statusHandling:
                            {
                                // A "telegram_bootstrap" status skips every state update in this
                                // block; the only code that still runs is the check after the
                                // block, which does not match it.
                                if (!stringExtra3.equals("telegram_bootstrap")) {
                                    // While loading and waiting for the Telegram gateway, a
                                    // "disconnected" status ends the bootstrap with the
                                    // sign-in-again prompt instead of running the normal
                                    // disconnect teardown below.
                                    if (welraLioMainActivity.isLoading && welraLioMainActivity.state.connectStage == ConnectStage.WAITING_TELEGRAM_GATEWAY && stringExtra3.equals("disconnected")) {
                                        welraLioMainActivity.endTelegramBootstrap();
                                        SessionState sessionState2 = welraLioMainActivity.state;
                                        LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
                                        sessionState2.subscriptionPlanName = LocalizedStrings.getString("Временное подключение завершено. Повторите вход через Telegram.");
                                        welraLioMainActivity.refreshScreen();
                                        break statusHandling;
                                    }
                                    // While connecting2 is set, the service's
                                    // persistent-connection value is ignored and the locally held
                                    // isCompleted is kept.
                                    if (!welraLioMainActivity.connecting2) {
                                        welraLioMainActivity.state.isCompleted = booleanExtra4;
                                    }
                                    welraLioMainActivity.state.systemAlwaysOn = booleanExtra5;
                                    // Lockdown is recorded only on API 29 and above; on older
                                    // releases systemLockdown keeps whatever value it already had,
                                    // whereas systemAlwaysOn is overwritten on every release.
                                    if (Build.VERSION.SDK_INT >= 29) {
                                        welraLioMainActivity.state.systemLockdown = booleanExtra6;
                                    }
                                    Object failure;
                                    // A missing runtime_authority becomes "", and new
                                    // JSONObject("") throws. Both that and malformed JSON end up
                                    // as a Result.Failure, so jSONObject9 is null and the branches
                                    // below fall back to configJson.
                                    try {
                                        failure = new JSONObject(stringExtra8 == null ? "" : stringExtra8);
                                    } catch (Throwable th) {
                                        failure = MessagingHelpers.toFailure(th);
                                    }
                                    JSONObject jSONObject9 = (JSONObject) (failure instanceof Result.Failure ? null : failure);
                                    // "starting" is dropped while the uptime clock is below
                                    // backoffUntil and no connect flow is active. For example,
                                    // with backoffUntil 10000 and uptime 8000 the status is
                                    // ignored, while at 12000 it is processed. Any status other
                                    // than "starting" resets the backoff to 0.
                                    if (stringExtra3.equals("starting")) {
                                        if (!welraLioMainActivity.isConnectFlowActive() && SystemClock.uptimeMillis() < welraLioMainActivity.backoffUntil) {
                                            break statusHandling;
                                        }
                                    } else {
                                        welraLioMainActivity.backoffUntil = 0L;
                                    }
                                    // The status string is matched by hash and then by equals; a
                                    // string that shares a hash with a case label but differs in
                                    // text only redraws.
                                    switch (stringExtra3.hashCode()) {
                                        case -1381388741: {
                                            if (!stringExtra3.equals("disconnected")) {
                                                welraLioMainActivity.refreshScreen();
                                                break;
                                            }
                                            // A disconnect is ignored when both it and the local
                                            // state name a non-blank session and the two differ.
                                            // For example, a local "s1" against an extra "s2"
                                            // breaks out unchanged. When either id is null or
                                            // blank, the disconnect is taken to apply to the
                                            // current session.
                                            if (stringExtra6 != null && !StringsKt.isBlank(stringExtra6)) {
                                                String e = welraLioMainActivity.state.currentSessionId();
                                                if (e != null && !StringsKt.isBlank(e) && !Intrinsics.areEqual(stringExtra6, welraLioMainActivity.state.currentSessionId())) {
                                                    // This break leaves only the switch, so the
                                                    // post-block check still posts the follow-up action
                                                    // for this ignored disconnect.
                                                    break;
                                                }
                                            }
                                            // From here on the disconnect is accepted: the billing
                                            // wait is dropped and the runtime watchdog is reset
                                            // before the state is inspected.
                                            welraLioMainActivity.billingPending = false;
                                            WelraLioMainActivity.resetRuntimeWatchdog(welraLioMainActivity);
                                            SessionState sessionState3 = welraLioMainActivity.state;
                                            // This path covers a disconnect that arrives when
                                            // nothing is allowed, verified, running, or held as a
                                            // session or credential, and the evidence is already
                                            // DISCONNECTED. No teardown runs; at most pending work
                                            // is cancelled.
                                            if (!sessionState3.isConnectAllowed && !sessionState3.connectionVerified && !sessionState3.isRunning && sessionState3.currentSessionId() == null) {
                                                SessionState sessionState4 = welraLioMainActivity.state;
                                                if (sessionState4.credentialId == null && sessionState4.evidenceState == TunnelState.DISCONNECTED) {
                                                    // An active connect flow owns the state in this idle
                                                    // case, so the disconnect is left entirely to that
                                                    // flow.
                                                    if (welraLioMainActivity.isConnectFlowActive()) {
                                                        break;
                                                    }
                                                    // cancelPendingConnect reports whether anything was
                                                    // cancelled. The screen is redrawn only if it was,
                                                    // or if a pending region change existed and was
                                                    // cancelled; with neither pending, nothing happens.
                                                    boolean c5 = welraLioMainActivity.cancelPendingConnect();
                                                    if (welraLioMainActivity.state.pendingRegionId != null) {
                                                        welraLioMainActivity.cancelPendingRegionChange();
                                                    } else if (!c5) {
                                                        break;
                                                    }
                                                    welraLioMainActivity.refreshScreen();
                                                    break;
                                                }
                                            }
                                            // When a connect flow is active and analyticsTracker
                                            // is marked active, the disconnect is treated as part
                                            // of that flow and only triggers a redraw, with no
                                            // teardown.
                                            if (welraLioMainActivity.isConnectFlowActive() && welraLioMainActivity.analyticsTracker.active.get()) {
                                                welraLioMainActivity.refreshScreen();
                                                break;
                                            }
                                            welraLioMainActivity.cancelPendingConnect();
                                            welraLioMainActivity.cancelPendingRegionChange();
                                            welraLioMainActivity.saveSessionState();
                                            // The session id and credential id are captured after
                                            // the save but before resetTransientState and the
                                            // other resets, so releaseSession receives the values
                                            // held before the teardown.
                                            String e2 = welraLioMainActivity.state.currentSessionId();
                                            SessionState sessionState5 = welraLioMainActivity.state;
                                            String str3 = sessionState5.credentialId;
                                            sessionState5.resetTransientState();
                                            welraLioMainActivity.state.setTunnelUp(false);
                                            welraLioMainActivity.state.setInterfaceRetained(false);
                                            welraLioMainActivity.resetVerification();
                                            welraLioMainActivity.state.setTunnelState(TunnelState.DISCONNECTED);
                                            SessionState sessionState40 = welraLioMainActivity.state;
                                            sessionState40.connectedSince = null;
                                            sessionState40.markUpdated();
                                            welraLioMainActivity.state.networkGeneration = null;
                                            welraLioMainActivity.configJson = null;
                                            // When no reason extra is present, the reason defaults
                                            // to "android_tunnel_runtime_stopped"; a blank reason
                                            // is passed through as it is, unlike in the failed
                                            // branch.
                                            welraLioMainActivity.releaseSession(stringExtra5 == null ? "android_tunnel_runtime_stopped" : stringExtra5, e2, str3);
                                            // The generic turned-off message is set only when no
                                            // credential is left after the release (releaseSession
                                            // drops the released one).
                                            if (welraLioMainActivity.state.credentialId == null) {
                                                SessionState sessionState6 = welraLioMainActivity.state;
                                                LocalizedStrings localizedStrings3 = LocalizedStrings.instance;
                                                sessionState6.setStatusMessage(LocalizedStrings.getString("8tunnel выключен и не управляет соединением."));
                                            }
                                            welraLioMainActivity.refreshScreen();
                                            break;
                                        }
                                        case -1281977283: {
                                            if (!stringExtra3.equals("failed")) {
                                                welraLioMainActivity.refreshScreen();
                                                break;
                                            }
                                            Set set = SubscriptionStatusParser.activeStatuses;
                                            String e3 = welraLioMainActivity.state.currentSessionId();
                                            // A failure that names a session different from the
                                            // current one is ignored when both ids are present; if
                                            // either is null, the failure is taken to apply.
                                            if (stringExtra6 != null && e3 != null && !stringExtra6.equals(e3)) {
                                                break;
                                            }
                                            String e7 = welraLioMainActivity.state.currentSessionId();
                                            boolean flowBusy = welraLioMainActivity.isConnectFlowActive() && welraLioMainActivity.analyticsTracker.active.get();
                                            // A failure that carries a session id while no local
                                            // session exists yet is also ignored if a connect flow
                                            // is active and analyticsTracker is active.
                                            if (stringExtra6 != null && e7 == null && flowBusy) {
                                                break;
                                            }
                                            welraLioMainActivity.recordConnectionEvent(ConnectionEvent.CONNECTION_FAILED);
                                            WelraLioMainActivity.resetRuntimeWatchdog(welraLioMainActivity);
                                            // The session to release falls back to the current
                                            // local session when the broadcast named none.
                                            if (stringExtra6 == null) {
                                                stringExtra6 = welraLioMainActivity.state.currentSessionId();
                                            }
                                            String str5 = welraLioMainActivity.state.credentialId;
                                            // The result of cancelling a pending region change is
                                            // kept so that region selection is resynced after the
                                            // release only when something was actually cancelled.
                                            boolean c62 = welraLioMainActivity.cancelPendingRegionChange();
                                            welraLioMainActivity.state.resetTransientState();
                                            welraLioMainActivity.state.setTunnelUp(false);
                                            welraLioMainActivity.state.setInterfaceRetained(false);
                                            welraLioMainActivity.resetVerification();
                                            welraLioMainActivity.state.setTunnelState(TunnelState.FAILED);
                                            welraLioMainActivity.state.markUpdated();
                                            welraLioMainActivity.state.setFailed(true);
                                            SessionState sessionState7 = welraLioMainActivity.state;
                                            // The service's message is used when it is non-blank;
                                            // otherwise the built-in "VPN did not start" text is
                                            // shown.
                                            if (StringsKt.isBlank(stringExtra4)) {
                                                LocalizedStrings localizedStrings4 = LocalizedStrings.instance;
                                                stringExtra4 = LocalizedStrings.getString("VPN не запустился. Соединение закрыто");
                                            }
                                            sessionState7.setStatusMessage(stringExtra4);
                                            // The reason code is normalized so that null or blank
                                            // becomes "android_tunnel_activation_failed". For
                                            // example, " " and null both map to that default,
                                            // while "x" stays "x". The same value then feeds
                                            // recordFailure, reportFailureReason and
                                            // releaseSession.
                                            if (stringExtra5 != null) {
                                                if (StringsKt.isBlank(stringExtra5)) {
                                                    stringExtra5 = null;
                                                }
                                                if (stringExtra5 == null) {
                                                    stringExtra5 = "android_tunnel_activation_failed";
                                                }
                                            } else {
                                                stringExtra5 = "android_tunnel_activation_failed";
                                            }
                                            welraLioMainActivity.recordFailure(stringExtra5, welraLioMainActivity.state.diagnosticsSnapshot());
                                            welraLioMainActivity.reportFailureReason(stringExtra5);
                                            welraLioMainActivity.releaseSession(stringExtra5, stringExtra6, str5);
                                            if (c62) {
                                                welraLioMainActivity.syncRegionSelection();
                                            }
                                            welraLioMainActivity.saveSessionState();
                                            welraLioMainActivity.refreshScreen();
                                            break;
                                        }
                                        case -695637587: {
                                            if (!stringExtra3.equals("fail_closed")) {
                                                welraLioMainActivity.refreshScreen();
                                                break;
                                            }
                                            WelraLioMainActivity.resetRuntimeWatchdog(welraLioMainActivity);
                                            // The authority from the broadcast is applied when one
                                            // parsed; otherwise the previously stored configJson
                                            // is used. Nothing is applied when both are null.
                                            JSONObject jSONObject10 = jSONObject9 == null ? welraLioMainActivity.configJson : jSONObject9;
                                            if (jSONObject10 != null) {
                                                welraLioMainActivity.applyRuntimeAuthority(jSONObject10);
                                            }
                                            String e4 = welraLioMainActivity.state.currentSessionId();
                                            Object failure2;
                                            try {
                                                // Like the authority, the receipt becomes null when
                                                // it is missing or malformed, which makes the
                                                // retained-interface test below fail.
                                                failure2 = new JSONObject(stringExtra7 == null ? "" : stringExtra7);
                                            } catch (Throwable th2) {
                                                failure2 = MessagingHelpers.toFailure(th2);
                                            }
                                            JSONObject jSONObject11 = (JSONObject) (ResultSupport.isFailure(failure2) ? null : failure2);
                                            if (jSONObject9 == null) {
                                                jSONObject9 = welraLioMainActivity.configJson;
                                            }
                                            String optString;
                                            // The expected route manifest hash is taken from
                                            // route_manifest_hash in the authority, or in
                                            // configJson as a fallback, when that value is
                                            // non-blank. Otherwise it is computed from the connect
                                            // workflow's routeManifest, and when neither is
                                            // available it is null.
                                            manifestHash:
                                            {
                                                if (jSONObject9 != null) {
                                                    // org.json's optString returns "" for a missing key
                                                    // rather than null, so the isBlank test is what
                                                    // treats an absent hash as missing.
                                                    optString = jSONObject9.optString("route_manifest_hash");
                                                    if (optString != null) {
                                                        if (StringsKt.isBlank(optString)) {
                                                            optString = null;
                                                        }
                                                        if (optString != null) {
                                                            break manifestHash;
                                                        }
                                                    }
                                                }
                                                AndroidConnectWorkflowResult androidConnectWorkflowResult = welraLioMainActivity.state.connectWorkflowResult;
                                                AndroidRouteManifest routeManifest;
                                                if (androidConnectWorkflowResult != null && (routeManifest = androidConnectWorkflowResult.routeManifest) != null) {
                                                    optString = MessagingHelpers.computeManifestHash(routeManifest);
                                                } else {
                                                    optString = null;
                                                }
                                            }
                                            // The retained, traffic-blocking interface is accepted
                                            // only when every check passes: the local session is
                                            // non-blank and equals the broadcast's; the receipt
                                            // reports runtime_state "fail_closed";
                                            // runtime_process_alive is false, where a missing key
                                            // counts as true and so fails; vpn_interface_retained
                                            // is true; and a non-blank expected hash equals the
                                            // receipt's route_manifest_hash.
                                            if (e4 != null && !StringsKt.isBlank(e4) && Intrinsics.areEqual(stringExtra6, e4)
                                                    && Intrinsics.areEqual(jSONObject11 != null ? jSONObject11.optString("runtime_state") : null, "fail_closed")
                                                    && !jSONObject11.optBoolean("runtime_process_alive", true)
                                                    && jSONObject11.optBoolean("vpn_interface_retained", false)
                                                    && optString != null && !StringsKt.isBlank(optString)
                                                    && Intrinsics.areEqual(jSONObject11.optString("route_manifest_hash"), optString)) {
                                                welraLioMainActivity.state.setInterfaceRetained(true);
                                                SessionState sessionState8 = welraLioMainActivity.state;
                                                LocalizedStrings localizedStrings5 = LocalizedStrings.instance;
                                                sessionState8.setStatusMessage(LocalizedStrings.getString("VPN остановлен. Прямое соединение для выбранного трафика заблокировано."));
                                            } else {
                                                // On any mismatch the tunnel is stopped, the
                                                // interface is marked not retained, and an authority
                                                // mismatch is reported together with the
                                                // could-not-confirm-blocking message.
                                                WelraLioMainActivity.stopTunnel(welraLioMainActivity, stringExtra6, false, 6);
                                                welraLioMainActivity.state.setInterfaceRetained(false);
                                                SessionState sessionState9 = welraLioMainActivity.state;
                                                LocalizedStrings localizedStrings6 = LocalizedStrings.instance;
                                                sessionState9.setStatusMessage(LocalizedStrings.getString("Не удалось подтвердить блокировку без VPN. Соединение закрыто"));
                                                WelraLioMainActivity.reportAuthorityMismatch(welraLioMainActivity, "android_tunnel_fail_closed_authority_mismatch");
                                            }
                                            // Both outcomes then finish the same way: the tunnel
                                            // is marked down and FAILED with the failed flag set,
                                            // and the reason defaults to
                                            // "android_tunnel_fail_closed" when none was sent.
                                            welraLioMainActivity.state.resetTransientState();
                                            welraLioMainActivity.state.setTunnelUp(false);
                                            welraLioMainActivity.resetVerification();
                                            welraLioMainActivity.state.setTunnelState(TunnelState.FAILED);
                                            welraLioMainActivity.state.markUpdated();
                                            welraLioMainActivity.state.setFailed(true);
                                            welraLioMainActivity.recordFailure(stringExtra5 == null ? "android_tunnel_fail_closed" : stringExtra5, welraLioMainActivity.state.diagnosticsSnapshot());
                                            welraLioMainActivity.reportFailureReason(stringExtra5 == null ? "android_tunnel_fail_closed" : stringExtra5);
                                            welraLioMainActivity.saveSessionState();
                                            welraLioMainActivity.refreshScreen();
                                            break;
                                        }
                                        case -47623671: {
                                            if (!stringExtra3.equals("reasserting")) {
                                                welraLioMainActivity.refreshScreen();
                                                break;
                                            }
                                            String e5 = welraLioMainActivity.state.currentSessionId();
                                            // The receipt check below runs when a local session
                                            // exists, when the broadcast names no usable session,
                                            // or when billing is pending. Only the remaining case,
                                            // with no local session but a named session and no
                                            // billing wait, asks the service for a fresh status
                                            // instead.
                                            if ((e5 != null && !StringsKt.isBlank(e5)) || stringExtra6 == null || StringsKt.isBlank(stringExtra6) || welraLioMainActivity.billingPending) {
                                                // A reassert that names a session different from a
                                                // non-blank local one is ignored without any state
                                                // change.
                                                if (stringExtra6 != null && !StringsKt.isBlank(stringExtra6) && e5 != null && !StringsKt.isBlank(e5) && !Intrinsics.areEqual(stringExtra6, e5)) {
                                                    break;
                                                }
                                                Object failure3;
                                                try {
                                                    failure3 = new JSONObject(stringExtra7 == null ? "" : stringExtra7);
                                                } catch (Throwable th3) {
                                                    failure3 = MessagingHelpers.toFailure(th3);
                                                }
                                                JSONObject jSONObject13 = (JSONObject) (ResultSupport.isFailure(failure3) ? null : failure3);
                                                // A reassert is accepted only when the two session
                                                // ids are non-blank and equal, the receipt's
                                                // vpn_session_id matches, runtime_process_alive is
                                                // true (a missing key counts as false), and
                                                // receiptMatchesAuthority holds against the
                                                // broadcast authority or configJson.
                                                if (stringExtra6 != null && !StringsKt.isBlank(stringExtra6) && e5 != null && !StringsKt.isBlank(e5)
                                                        && Intrinsics.areEqual(stringExtra6, e5) && jSONObject13 != null
                                                        && Intrinsics.areEqual(jSONObject13.optString("vpn_session_id"), e5)
                                                        && jSONObject13.optBoolean("runtime_process_alive", false)
                                                        && WelraLioMainActivity.receiptMatchesAuthority(jSONObject13, jSONObject9 == null ? welraLioMainActivity.configJson : jSONObject9)) {
                                                    WelraLioMainActivity.resetRuntimeWatchdog(welraLioMainActivity);
                                                    JSONObject jSONObject12 = jSONObject9 == null ? welraLioMainActivity.configJson : jSONObject9;
                                                    if (jSONObject12 != null) {
                                                        welraLioMainActivity.applyRuntimeAuthority(jSONObject12);
                                                    }
                                                    welraLioMainActivity.state.resetTransientState();
                                                    SessionState sessionState10 = welraLioMainActivity.state;
                                                    // runtimeConfirmed and the tunnel-up flag are raised
                                                    // only after resetTransientState has run, so the
                                                    // reset happens before these flags are set.
                                                    sessionState10.runtimeConfirmed = true;
                                                    sessionState10.setTunnelUp(true);
                                                    welraLioMainActivity.state.setInterfaceRetained(false);
                                                    SessionState sessionState11 = welraLioMainActivity.state;
                                                    JSONObject jSONObject14 = jSONObject9 == null ? welraLioMainActivity.configJson : jSONObject9;
                                                    Long connectedSince;
                                                    // connectedSince prefers connected_since_epoch_ms
                                                    // from the authority when it is above 0, then the
                                                    // existing state value, then the current time. For
                                                    // example, a value of 0 with an existing 5000 keeps
                                                    // 5000, and with no existing value the current
                                                    // wall-clock time is used.
                                                    since:
                                                    {
                                                        if (jSONObject14 != null) {
                                                            long optLong = jSONObject14.optLong("connected_since_epoch_ms", 0L);
                                                            connectedSince = optLong;
                                                            if (optLong <= 0L) {
                                                                connectedSince = null;
                                                            }
                                                            if (connectedSince != null) {
                                                                break since;
                                                            }
                                                        }
                                                        connectedSince = welraLioMainActivity.state.connectedSince;
                                                        if (connectedSince == null) {
                                                            connectedSince = System.currentTimeMillis();
                                                        }
                                                    }
                                                    sessionState11.connectedSince = connectedSince;
                                                    welraLioMainActivity.clearRecoveryState();
                                                    welraLioMainActivity.applyRuntimeReceipt(jSONObject13);
                                                    welraLioMainActivity.state.markUpdated();
                                                    SessionState sessionState12 = welraLioMainActivity.state;
                                                    int optInt = jSONObject13.optInt("network_generation", 0);
                                                    // A network_generation that is missing, 0 or
                                                    // negative is stored as null rather than as a
                                                    // number.
                                                    sessionState12.networkGeneration = optInt > 0 ? Integer.valueOf(optInt) : null;
                                                    welraLioMainActivity.state.setTunnelState(TunnelState.VERIFYING_EXTERNAL);
                                                    welraLioMainActivity.state.setFailed(false);
                                                    SessionState sessionState13 = welraLioMainActivity.state;
                                                    LocalizedStrings localizedStrings7 = LocalizedStrings.instance;
                                                    sessionState13.setStatusMessage(LocalizedStrings.getString("Сеть сменилась. Проверяем работу VPN заново"));
                                                    if (jSONObject9 != null) {
                                                        // configJson is replaced with a copy made by
                                                        // serializing and re-parsing, so it does not share
                                                        // an object with jSONObject9; a JSONException here
                                                        // leaves onReceive through sneakyThrow.
                                                        welraLioMainActivity.configJson = new JSONObject(jSONObject9.toString());
                                                    }
                                                    welraLioMainActivity.saveSessionState();
                                                    welraLioMainActivity.onConnectionEstablished();
                                                    welraLioMainActivity.refreshScreen();
                                                    // e5 is non-null at this point because the
                                                    // acceptance test required it to equal a non-blank
                                                    // broadcast id.
                                                    welraLioMainActivity.startConnection(e5, jSONObject13, jSONObject9 == null ? welraLioMainActivity.configJson : jSONObject9, true);
                                                    break;
                                                }
                                                // A rejected reassert marks the tunnel FAILED,
                                                // records and reports the mismatch reason, stops the
                                                // tunnel, and reports the authority mismatch.
                                                welraLioMainActivity.state.resetTransientState();
                                                welraLioMainActivity.state.setTunnelUp(false);
                                                welraLioMainActivity.resetVerification();
                                                welraLioMainActivity.state.setTunnelState(TunnelState.FAILED);
                                                welraLioMainActivity.state.setFailed(true);
                                                SessionState sessionState41 = welraLioMainActivity.state;
                                                LocalizedStrings localizedStrings15 = LocalizedStrings.instance;
                                                sessionState41.setStatusMessage(LocalizedStrings.getString("После смены сети параметры VPN не прошли проверку"));
                                                welraLioMainActivity.recordFailure("android_tunnel_reassert_authority_mismatch", welraLioMainActivity.state.diagnosticsSnapshot());
                                                welraLioMainActivity.reportFailureReason("android_tunnel_reassert_authority_mismatch");
                                                WelraLioMainActivity.stopTunnel(welraLioMainActivity, stringExtra6, false, 6);
                                                WelraLioMainActivity.reportAuthorityMismatch(welraLioMainActivity, "android_tunnel_reassert_authority_mismatch");
                                                welraLioMainActivity.refreshScreen();
                                                break;
                                            }
                                            // The status query asks the service to rebroadcast its
                                            // state. A throwable from startService, such as the
                                            // IllegalStateException that Android raises for
                                            // background service starts on newer releases, is
                                            // caught and discarded.
                                            try {
                                                VpnIntents vpnIntents = WelraLioVpnService.Companion;
                                                welraLioMainActivity.startService(VpnIntents.buildQueryStatusIntent(welraLioMainActivity));
                                                break;
                                            } catch (Throwable th4) {
                                                MessagingHelpers.toFailure(th4);
                                                break;
                                            }
                                        }
                                        case 678438250: {
                                            if (!stringExtra3.equals("rolled_back")) {
                                                welraLioMainActivity.refreshScreen();
                                                break;
                                            }
                                            WelraLioMainActivity.resetRuntimeWatchdog(welraLioMainActivity);
                                            // The runtime counts as unconfirmed until the receipt
                                            // check below succeeds.
                                            welraLioMainActivity.state.runtimeConfirmed = false;
                                            welraLioMainActivity.clearReconnectState();
                                            JSONObject jSONObject15 = jSONObject9 == null ? welraLioMainActivity.configJson : jSONObject9;
                                            if (jSONObject15 != null) {
                                                welraLioMainActivity.applyRuntimeAuthority(jSONObject15);
                                            }
                                            SessionState sessionState14 = welraLioMainActivity.state;
                                            // The session id is taken from the broadcast, or from
                                            // the current session when the broadcast named none,
                                            // and stored in userId before the receipt is checked.
                                            sessionState14.userId = stringExtra6 == null ? sessionState14.currentSessionId() : stringExtra6;
                                            if (jSONObject9 != null) {
                                                SessionState sessionState15 = welraLioMainActivity.state;
                                                String optString2 = jSONObject9.optString("credential_id");
                                                // Credential and gateway ids are copied from the
                                                // authority only when EntitlementSupport.hasIdValue
                                                // accepts them; otherwise they are set to null.
                                                sessionState15.credentialId = !EntitlementSupport.hasIdValue(optString2) ? null : optString2;
                                                SessionState sessionState16 = welraLioMainActivity.state;
                                                String optString3 = jSONObject9.optString("gateway_id");
                                                sessionState16.gatewayId = !EntitlementSupport.hasIdValue(optString3) ? null : optString3;
                                                SessionState sessionState42 = welraLioMainActivity.state;
                                                String optString4 = jSONObject9.optString("gateway_display_name");
                                                Intrinsics.checkNotNull(optString4);
                                                if ((StringsKt.isBlank(optString4) ? null : optString4) == null) {
                                                    welraLioMainActivity.state.getClass();
                                                }
                                                sessionState42.getClass();
                                            }
                                            Object failure4;
                                            try {
                                                failure4 = new JSONObject(stringExtra7 == null ? "" : stringExtra7);
                                            } catch (Throwable th5) {
                                                failure4 = MessagingHelpers.toFailure(th5);
                                            }
                                            JSONObject jSONObject16 = (JSONObject) (ResultSupport.isFailure(failure4) ? null : failure4);
                                            // A rollback is accepted only when the receipt parsed
                                            // and receiptMatchesAuthority holds against the
                                            // broadcast authority or configJson; otherwise the
                                            // branch falls through to the failure path.
                                            if (jSONObject16 != null && WelraLioMainActivity.receiptMatchesAuthority(jSONObject16, jSONObject9 == null ? welraLioMainActivity.configJson : jSONObject9)) {
                                                welraLioMainActivity.state.resetTransientState();
                                                welraLioMainActivity.state.setTunnelUp(true);
                                                welraLioMainActivity.state.setInterfaceRetained(false);
                                                welraLioMainActivity.clearRecoveryState();
                                                welraLioMainActivity.applyRuntimeReceipt(jSONObject16);
                                                // An accepted rollback is shown as active but
                                                // unverified, which means verification is started
                                                // again below.
                                                welraLioMainActivity.state.setTunnelState(TunnelState.TUNNEL_ACTIVE_UNVERIFIED);
                                                SessionState sessionState18 = welraLioMainActivity.state;
                                                sessionState18.runtimeConfirmed = true;
                                                sessionState18.markUpdated();
                                                SessionState sessionState19 = welraLioMainActivity.state;
                                                int optInt2 = jSONObject16.optInt("network_generation", 0);
                                                sessionState19.networkGeneration = optInt2 <= 0 ? null : Integer.valueOf(optInt2);
                                                SessionState sessionState20 = welraLioMainActivity.state;
                                                JSONObject jSONObject17 = jSONObject9 == null ? welraLioMainActivity.configJson : jSONObject9;
                                                Long connectedSince;
                                                // This follows the same connectedSince order as the
                                                // reassert branch: the authority value above 0
                                                // first, then the stored value, then the current
                                                // time.
                                                since:
                                                {
                                                    if (jSONObject17 != null) {
                                                        long optLong2 = jSONObject17.optLong("connected_since_epoch_ms", 0L);
                                                        connectedSince = optLong2;
                                                        if (optLong2 <= 0L) {
                                                            connectedSince = null;
                                                        }
                                                        if (connectedSince != null) {
                                                            break since;
                                                        }
                                                    }
                                                    connectedSince = welraLioMainActivity.state.connectedSince;
                                                    if (connectedSince == null) {
                                                        connectedSince = System.currentTimeMillis();
                                                    }
                                                }
                                                sessionState20.connectedSince = connectedSince;
                                                welraLioMainActivity.state.setFailed(false);
                                                SessionState sessionState21 = welraLioMainActivity.state;
                                                // The service's message is shown when it is
                                                // non-blank; otherwise the built-in
                                                // connection-restored text is used.
                                                if (StringsKt.isBlank(stringExtra4)) {
                                                    LocalizedStrings localizedStrings9 = LocalizedStrings.instance;
                                                    stringExtra4 = LocalizedStrings.getString("Соединение восстановлено. Проверяем работу VPN заново");
                                                }
                                                sessionState21.setStatusMessage(stringExtra4);
                                                if (jSONObject9 != null) {
                                                    welraLioMainActivity.configJson = new JSONObject(jSONObject9.toString());
                                                }
                                                welraLioMainActivity.saveSessionState();
                                                welraLioMainActivity.onConnectionEstablished();
                                                // Reconnection work starts only when a current
                                                // session id exists; without one the branch just
                                                // redraws.
                                                String e6 = welraLioMainActivity.state.currentSessionId();
                                                if (e6 != null) {
                                                    welraLioMainActivity.refreshScreen();
                                                    welraLioMainActivity.startConnection(e6, jSONObject16, jSONObject9 == null ? welraLioMainActivity.configJson : jSONObject9, true);
                                                    break;
                                                }
                                                welraLioMainActivity.refreshScreen();
                                                break;
                                            }
                                            // A rollback whose receipt does not match ends FAILED,
                                            // with the tunnel stopped and
                                            // "android_tunnel_rollback_authority_mismatch"
                                            // recorded, reported and sent as the authority
                                            // mismatch.
                                            welraLioMainActivity.state.resetTransientState();
                                            welraLioMainActivity.state.setTunnelUp(false);
                                            welraLioMainActivity.resetVerification();
                                            welraLioMainActivity.state.setTunnelState(TunnelState.FAILED);
                                            welraLioMainActivity.state.setFailed(true);
                                            SessionState sessionState17 = welraLioMainActivity.state;
                                            LocalizedStrings localizedStrings8 = LocalizedStrings.instance;
                                            sessionState17.setStatusMessage(LocalizedStrings.getString("Восстановленное соединение не прошло проверку. VPN отключён"));
                                            welraLioMainActivity.recordFailure("android_tunnel_rollback_authority_mismatch", welraLioMainActivity.state.diagnosticsSnapshot());
                                            welraLioMainActivity.reportFailureReason("android_tunnel_rollback_authority_mismatch");
                                            WelraLioMainActivity.stopTunnel(welraLioMainActivity, stringExtra6, false, 6);
                                            WelraLioMainActivity.reportAuthorityMismatch(welraLioMainActivity, "android_tunnel_rollback_authority_mismatch");
                                            welraLioMainActivity.refreshScreen();
                                            break;
                                        }
                                        case 851230718: {
                                            if (!stringExtra3.equals("recovering")) {
                                                welraLioMainActivity.refreshScreen();
                                                break;
                                            }
                                            Object failure5;
                                            try {
                                                failure5 = new JSONObject(stringExtra7 == null ? "" : stringExtra7);
                                            } catch (Throwable th6) {
                                                failure5 = MessagingHelpers.toFailure(th6);
                                            }
                                            // A missing or malformed receipt leaves this null,
                                            // which makes the interface count as not retained and
                                            // the state plain RECOVERING.
                                            JSONObject jSONObject19 = (JSONObject) (ResultSupport.isFailure(failure5) ? null : failure5);
                                            WelraLioMainActivity.resetRuntimeWatchdog(welraLioMainActivity);
                                            welraLioMainActivity.state.resetTransientState();
                                            SessionState sessionState22 = welraLioMainActivity.state;
                                            sessionState22.runtimeConfirmed = false;
                                            sessionState22.setTunnelUp(false);
                                            welraLioMainActivity.state.setInterfaceRetained(jSONObject19 != null && jSONObject19.optBoolean("vpn_interface_retained", false));
                                            // A recovery_phase of "cooldown" selects
                                            // RECOVERY_COOLDOWN and any other value selects
                                            // RECOVERING. For example, "probing" or a missing
                                            // receipt both give RECOVERING.
                                            welraLioMainActivity.state.setTunnelState(Intrinsics.areEqual(jSONObject19 != null ? jSONObject19.optString("recovery_phase") : null, "cooldown") ? TunnelState.RECOVERY_COOLDOWN : TunnelState.RECOVERING);
                                            welraLioMainActivity.state.markUpdated();
                                            // Recovery clears the failed flag; it counts as an
                                            // in-progress state, not as a failure.
                                            welraLioMainActivity.state.setFailed(false);
                                            SessionState sessionState23 = welraLioMainActivity.state;
                                            if (StringsKt.isBlank(stringExtra4)) {
                                                LocalizedStrings localizedStrings10 = LocalizedStrings.instance;
                                                stringExtra4 = LocalizedStrings.getString("Подбираем другой доступный сервер");
                                            }
                                            sessionState23.setStatusMessage(stringExtra4);
                                            welraLioMainActivity.saveSessionState();
                                            welraLioMainActivity.refreshScreen();
                                            break;
                                        }
                                        case 1167842106: {
                                            if (!stringExtra3.equals("active_unverified")) {
                                                welraLioMainActivity.refreshScreen();
                                                break;
                                            }
                                            // With a billing wait, no connect flow and no userId,
                                            // the tunnel is stopped at once with stopTunnel(...,
                                            // true, 2) and nothing else in this branch runs.
                                            if (welraLioMainActivity.billingPending && !welraLioMainActivity.isConnectFlowActive() && welraLioMainActivity.state.userId == null) {
                                                WelraLioMainActivity.stopTunnel(welraLioMainActivity, stringExtra6, true, 2);
                                                break;
                                            }
                                            // The start timeout is cancelled before the receipt
                                            // and authority checks, so it is cancelled on both the
                                            // accepting and the rejecting path.
                                            welraLioMainActivity.cancelStartTimeout();
                                            String receiptText = stringExtra7 == null ? "" : stringExtra7;
                                            Object failure6;
                                            try {
                                                failure6 = new JSONObject(receiptText);
                                            } catch (Throwable th7) {
                                                failure6 = MessagingHelpers.toFailure(th7);
                                            }
                                            JSONObject jSONObject4 = (JSONObject) (failure6 instanceof Result.Failure ? null : failure6);
                                            // The expected session id comes from the authority's
                                            // vpn_session_id and becomes "" when no authority
                                            // parsed, which the well-formedness check then
                                            // rejects.
                                            String sessionId;
                                            if (jSONObject9 != null) {
                                                sessionId = jSONObject9.optString("vpn_session_id");
                                            } else {
                                                sessionId = null;
                                            }
                                            if (sessionId == null) {
                                                sessionId = "";
                                            }
                                            // The receipt gate needs four things: a well-formed
                                            // broadcast session id equal to the authority's, a
                                            // receipt naming that same session, runtime_state
                                            // "active_unverified", and runtime_process_alive true,
                                            // where a missing key counts as false.
                                            if (stringExtra6 != null && EntitlementSupport.isWellFormedId(stringExtra6)
                                                    && EntitlementSupport.isWellFormedId(sessionId) && stringExtra6.equals(sessionId)
                                                    && jSONObject4 != null
                                                    && Intrinsics.areEqual(jSONObject4.optString("vpn_session_id"), sessionId)
                                                    && Intrinsics.areEqual(jSONObject4.optString("runtime_state"), "active_unverified")
                                                    && jSONObject4.optBoolean("runtime_process_alive", false)) {
                                                // The routing contract from the profile manifest is
                                                // optional; when absent, the four routing fields
                                                // below are not compared.
                                                AndroidConnectWorkflowResult androidConnectWorkflowResult2 = welraLioMainActivity.state.connectWorkflowResult;
                                                JSONObject jSONObject3;
                                                if (androidConnectWorkflowResult2 != null) {
                                                    jSONObject3 = androidConnectWorkflowResult2.profileManifest.optJSONObject("routing_contract");
                                                } else {
                                                    jSONObject3 = null;
                                                }
                                                // The authority passes this chain only when every
                                                // check holds: a well-formed preferred_region_id
                                                // other than reg_auto; a region selection that is
                                                // consistent with the failover flag; well-formed
                                                // credential, gateway and selection ids; and
                                                // placement_epoch and runtime_config_version both at
                                                // least 1. For example, a missing placement_epoch
                                                // reads as 0 and fails.
                                                boolean authorityValid;
                                                if (jSONObject9 != null) {
                                                    String optString6 = jSONObject9.optString("preferred_region_id");
                                                    // When selection_preference_id is absent, it
                                                    // defaults to preferred_region_id before the
                                                    // consistency check.
                                                    String optString7 = jSONObject9.optString("selection_preference_id", optString6);
                                                    String optString8 = jSONObject9.optString("region_id");
                                                    Intrinsics.checkNotNull(optString6);
                                                    if (EntitlementSupport.isWellFormedId(optString6) && !optString6.equals("reg_auto")) {
                                                        Intrinsics.checkNotNull(optString7);
                                                        Intrinsics.checkNotNull(optString8);
                                                        if (EntitlementSupport.isRegionSelectionConsistent(optString6, optString7, optString8, jSONObject9.optBoolean("failover_active", false))) {
                                                            String optString9 = jSONObject9.optString("credential_id");
                                                            Intrinsics.checkNotNullExpressionValue(optString9, "optString(...)");
                                                            if (EntitlementSupport.isWellFormedId(optString9)) {
                                                                String optString10 = jSONObject9.optString("gateway_id");
                                                                Intrinsics.checkNotNullExpressionValue(optString10, "optString(...)");
                                                                if (EntitlementSupport.isWellFormedId(optString10) && jSONObject9.optInt("placement_epoch", 0) >= 1 && jSONObject9.optInt("runtime_config_version", 0) >= 1) {
                                                                    String optString11 = jSONObject9.optString("selection_id");
                                                                    Intrinsics.checkNotNullExpressionValue(optString11, "optString(...)");
                                                                    // With a routing contract present, profile_ref_type,
                                                                    // profile_ref, route_mode and traffic_scope must
                                                                    // each equal the contract's value exactly, where a
                                                                    // key missing on both sides compares as "" to "".
                                                                    authorityValid = EntitlementSupport.isWellFormedId(optString11) && (jSONObject3 == null
                                                                            || Intrinsics.areEqual(jSONObject9.optString("profile_ref_type"), jSONObject3.optString("profile_ref_type"))
                                                                            && Intrinsics.areEqual(jSONObject9.optString("profile_ref"), jSONObject3.optString("profile_ref"))
                                                                            && Intrinsics.areEqual(jSONObject9.optString("route_mode"), jSONObject3.optString("route_mode"))
                                                                            && Intrinsics.areEqual(jSONObject9.optString("traffic_scope"), jSONObject3.optString("traffic_scope")));
                                                                } else {
                                                                    authorityValid = false;
                                                                }
                                                            } else {
                                                                authorityValid = false;
                                                            }
                                                        } else {
                                                            authorityValid = false;
                                                        }
                                                    } else {
                                                        authorityValid = false;
                                                    }
                                                } else {
                                                    authorityValid = false;
                                                }
                                                if (authorityValid && WelraLioMainActivity.receiptMatchesAuthority(jSONObject4, jSONObject9)) {
                                                    if (jSONObject9 == null) {
                                                        throw new IllegalArgumentException("Required value was null.");
                                                    }
                                                    welraLioMainActivity.applyRuntimeAuthority(jSONObject9);
                                                    SessionState sessionState24 = welraLioMainActivity.state;
                                                    // A pending region choice is reconciled against the
                                                    // confirmed preferred_region_id. If the two match,
                                                    // the pending region becomes the current region and
                                                    // is saved and synced. If the service still reports
                                                    // the old current region and no connect flow is
                                                    // running, the pending choice is discarded. In both
                                                    // cases the override is cleared when no manual
                                                    // region is set.
                                                    String str8 = sessionState24.pendingRegionId;
                                                    if (str8 != null) {
                                                        String optString12 = jSONObject9.optString("preferred_region_id");
                                                        if (Intrinsics.areEqual(optString12, str8)) {
                                                            String str9 = sessionState24.pendingSelectionPreferenceId;
                                                            sessionState24.regionId = str8;
                                                            sessionState24.selectionPreferenceId = str9;
                                                            sessionState24.pendingRegionId = null;
                                                            sessionState24.pendingSelectionPreferenceId = null;
                                                            if (sessionState24.manualRegion == null) {
                                                                welraLioMainActivity.clearRegionOverride();
                                                            }
                                                            welraLioMainActivity.savePreferredRegion(false);
                                                            welraLioMainActivity.syncRegionSelection();
                                                        } else if (Intrinsics.areEqual(optString12, sessionState24.regionId) && !welraLioMainActivity.isConnectFlowActive()) {
                                                            sessionState24.pendingRegionId = null;
                                                            sessionState24.pendingSelectionPreferenceId = null;
                                                            if (sessionState24.manualRegion == null) {
                                                                welraLioMainActivity.clearRegionOverride();
                                                            }
                                                            welraLioMainActivity.savePreferredRegion(false);
                                                        }
                                                    }
                                                    // sameSession requires that this exact session was
                                                    // already verified, that the stored network
                                                    // generation equals the receipt's (missing counts as
                                                    // 0), and that the receipt matches the previously
                                                    // stored configJson. That last check has to run
                                                    // before configJson is overwritten just below.
                                                    SessionState sessionState25 = welraLioMainActivity.state;
                                                    String str10 = sessionState25.userId;
                                                    boolean sameSession;
                                                    if (sessionState25.connectionVerified && Intrinsics.areEqual(str10, sessionId)) {
                                                        Integer num = welraLioMainActivity.state.networkGeneration;
                                                        int optInt3 = jSONObject4.optInt("network_generation", 0);
                                                        if (num != null && num.intValue() == optInt3) {
                                                            JSONObject jSONObject21 = welraLioMainActivity.configJson;
                                                            sameSession = jSONObject21 != null && WelraLioMainActivity.receiptMatchesAuthority(jSONObject4, jSONObject21);
                                                        } else {
                                                            sameSession = false;
                                                        }
                                                    } else {
                                                        sameSession = false;
                                                    }
                                                    // needsRestore is true for any new session, and for
                                                    // the same session only when connectedSince is still
                                                    // unknown.
                                                    boolean needsRestore = !(sameSession && welraLioMainActivity.state.connectedSince != null);
                                                    welraLioMainActivity.configJson = new JSONObject(jSONObject9.toString());
                                                    // buildStatusMessage may return null; the message
                                                    // chosen further down depends on that.
                                                    String statusMessage = welraLioMainActivity.buildStatusMessage(jSONObject9);
                                                    SessionState sessionState26 = welraLioMainActivity.state;
                                                    sessionState26.userId = sessionId;
                                                    String optString13 = jSONObject9.optString("credential_id");
                                                    sessionState26.credentialId = !EntitlementSupport.hasIdValue(optString13) ? null : optString13;
                                                    SessionState sessionState27 = welraLioMainActivity.state;
                                                    String optString14 = jSONObject9.optString("gateway_id");
                                                    sessionState27.gatewayId = !EntitlementSupport.hasIdValue(optString14) ? null : optString14;
                                                    SessionState sessionState43 = welraLioMainActivity.state;
                                                    String optString15 = jSONObject9.optString("gateway_display_name");
                                                    Intrinsics.checkNotNull(optString15);
                                                    if ((StringsKt.isBlank(optString15) ? null : optString15) == null) {
                                                        welraLioMainActivity.state.getClass();
                                                    }
                                                    sessionState43.getClass();
                                                    welraLioMainActivity.applyRuntimeReceipt(jSONObject4);
                                                    SessionState sessionState28 = welraLioMainActivity.state;
                                                    sessionState28.runtimeConfirmed = true;
                                                    // The authority's connected_since_epoch_ms is used
                                                    // when it is above 0. Otherwise the old value is
                                                    // kept only if the previous userId, captured before
                                                    // the overwrite above, equals this session; if not,
                                                    // the current time is used. For example, a switch
                                                    // from session "a" to "b" with no authority time
                                                    // restarts the clock.
                                                    long optLong3 = jSONObject9.optLong("connected_since_epoch_ms", 0L);
                                                    Long connectedSince = optLong3;
                                                    if (optLong3 <= 0L) {
                                                        connectedSince = null;
                                                    }
                                                    if (connectedSince == null) {
                                                        connectedSince = welraLioMainActivity.state.connectedSince;
                                                        if (!Intrinsics.areEqual(str10, sessionId)) {
                                                            connectedSince = null;
                                                        }
                                                        if (connectedSince == null) {
                                                            connectedSince = System.currentTimeMillis();
                                                        }
                                                    }
                                                    sessionState28.connectedSince = connectedSince;
                                                    // For the same session the existing tunnel state is
                                                    // kept, with no reset. A resumable pending
                                                    // verification is resumed when connecting is
                                                    // allowed; otherwise a fresh verification starts.
                                                    if (sameSession) {
                                                        if (statusMessage != null) {
                                                            welraLioMainActivity.state.setStatusMessage(statusMessage);
                                                        }
                                                        if (needsRestore) {
                                                            welraLioMainActivity.onConnectionEstablished();
                                                            welraLioMainActivity.onTunnelRestored();
                                                        }
                                                        SessionState sessionState44 = welraLioMainActivity.state;
                                                        PendingVerification pendingVerification = sessionState44.verification;
                                                        if (sessionState44.isConnectAllowed && pendingVerification != null && pendingVerification.resumable) {
                                                            welraLioMainActivity.resumeVerification(pendingVerification, sessionId);
                                                            break;
                                                        }
                                                        WelraLioMainActivity.startVerification(welraLioMainActivity, sessionId, jSONObject4, jSONObject9);
                                                        break;
                                                    }
                                                    // A new or changed session resets the watchdog, logs
                                                    // the runtime-status stage on the connect timer, and
                                                    // rebuilds the state as an active but unverified
                                                    // tunnel.
                                                    WelraLioMainActivity.resetRuntimeWatchdog(welraLioMainActivity);
                                                    ConnectTimer connectTimer = welraLioMainActivity.connectTimer;
                                                    if (connectTimer != null) {
                                                        connectTimer.logStage(ConnectionEvent.RUNTIME_STATUS_RECEIVED);
                                                    }
                                                    welraLioMainActivity.state.resetTransientState();
                                                    welraLioMainActivity.state.setTunnelUp(true);
                                                    welraLioMainActivity.state.setInterfaceRetained(false);
                                                    welraLioMainActivity.clearRecoveryState();
                                                    welraLioMainActivity.state.setTunnelState(TunnelState.TUNNEL_ACTIVE_UNVERIFIED);
                                                    welraLioMainActivity.state.markUpdated();
                                                    SessionState sessionState29 = welraLioMainActivity.state;
                                                    int optInt4 = jSONObject4.optInt("network_generation", 0);
                                                    sessionState29.networkGeneration = optInt4 <= 0 ? null : Integer.valueOf(optInt4);
                                                    welraLioMainActivity.state.getClass();
                                                    welraLioMainActivity.state.setFailed(false);
                                                    welraLioMainActivity.clearStartError();
                                                    SessionState sessionState30 = welraLioMainActivity.state;
                                                    // The status message is chosen in this order: the
                                                    // text from buildStatusMessage, then a non-blank
                                                    // message from the service, then the built-in
                                                    // waiting-for-confirmation text.
                                                    if (statusMessage == null) {
                                                        if (StringsKt.isBlank(stringExtra4)) {
                                                            stringExtra4 = null;
                                                        }
                                                        if (stringExtra4 == null) {
                                                            LocalizedStrings localizedStrings11 = LocalizedStrings.instance;
                                                            statusMessage = LocalizedStrings.getString("VPN запущен. Ждём подтверждения его работы");
                                                        } else {
                                                            statusMessage = stringExtra4;
                                                        }
                                                    }
                                                    sessionState30.setStatusMessage(statusMessage);
                                                    welraLioMainActivity.saveSessionState();
                                                    // tryImmediateVerification reports whether it began
                                                    // verifying; onConnectionEstablished and the redraw
                                                    // run either way, and startVerification runs only as
                                                    // the fallback when it did not.
                                                    boolean verificationStarted = welraLioMainActivity.tryImmediateVerification(sessionId, jSONObject4, jSONObject9);
                                                    welraLioMainActivity.onConnectionEstablished();
                                                    welraLioMainActivity.refreshScreen();
                                                    if (verificationStarted) {
                                                        break;
                                                    }
                                                    WelraLioMainActivity.startVerification(welraLioMainActivity, sessionId, jSONObject4, jSONObject9);
                                                    break;
                                                }
                                            }
                                            // Reached when either the receipt gate or the
                                            // authority checks fail. The connection is recorded as
                                            // failed, the tunnel is stopped, the authority
                                            // mismatch is reported, and the state is saved as
                                            // FAILED.
                                            welraLioMainActivity.recordConnectionEvent(ConnectionEvent.CONNECTION_FAILED);
                                            welraLioMainActivity.state.resetTransientState();
                                            welraLioMainActivity.state.setTunnelUp(false);
                                            welraLioMainActivity.resetVerification();
                                            welraLioMainActivity.state.setTunnelState(TunnelState.FAILED);
                                            welraLioMainActivity.state.setFailed(true);
                                            SessionState sessionState34 = welraLioMainActivity.state;
                                            LocalizedStrings localizedStrings12 = LocalizedStrings.instance;
                                            sessionState34.setStatusMessage(LocalizedStrings.getString("Не удалось подтвердить параметры этого VPN-подключения"));
                                            welraLioMainActivity.recordFailure("android_tunnel_runtime_authority_mismatch", welraLioMainActivity.state.diagnosticsSnapshot());
                                            welraLioMainActivity.reportFailureReason("android_tunnel_runtime_authority_mismatch");
                                            WelraLioMainActivity.stopTunnel(welraLioMainActivity, stringExtra6, false, 6);
                                            WelraLioMainActivity.reportAuthorityMismatch(welraLioMainActivity, "android_tunnel_runtime_authority_mismatch");
                                            welraLioMainActivity.saveSessionState();
                                            welraLioMainActivity.refreshScreen();
                                            break;
                                        }
                                        case 1316806720:
                                            if (stringExtra3.equals("starting")) {
                                                boolean z;
                                                // z records that a tunnel is already running and
                                                // verified or marked running; in that case a new
                                                // "starting" status keeps the verification state
                                                // instead of resetting it.
                                                if (welraLioMainActivity.isTunnelRunning()) {
                                                    SessionState sessionState35 = welraLioMainActivity.state;
                                                    z = sessionState35.connectionVerified || sessionState35.isRunning;
                                                } else {
                                                    z = false;
                                                }
                                                welraLioMainActivity.clearStartError();
                                                welraLioMainActivity.setStarting(true);
                                                // isConnectAllowed is cleared on every "starting"
                                                // status, including when the existing verification
                                                // state is kept.
                                                welraLioMainActivity.connectionState2 = null;
                                                SessionState sessionState36 = welraLioMainActivity.state;
                                                sessionState36.isConnectAllowed = false;
                                                if (!z) {
                                                    sessionState36.connectionVerified = false;
                                                    sessionState36.isRunning = false;
                                                    welraLioMainActivity.resetVerification();
                                                    SessionState sessionState37 = welraLioMainActivity.state;
                                                    // The evidence state stays RECOVERING when it
                                                    // already was RECOVERING, or when the authority
                                                    // reports failover_attempt_in_cycle above 0;
                                                    // otherwise it becomes STARTING. For example, a
                                                    // value of 2 gives RECOVERING, while 0 or no
                                                    // authority gives STARTING.
                                                    sessionState37.evidenceState = sessionState37.evidenceState != TunnelState.RECOVERING && (jSONObject9 == null
                                                            || jSONObject9.optInt("failover_attempt_in_cycle", 0) <= 0) ? TunnelState.STARTING : TunnelState.RECOVERING;
                                                    welraLioMainActivity.state.verification = null;
                                                }
                                                if (!z) {
                                                    // Consent is marked granted only on a fresh start,
                                                    // where z is false.
                                                    welraLioMainActivity.consentGranted = true;
                                                }
                                                welraLioMainActivity.state.getClass();
                                                SessionState sessionState38 = welraLioMainActivity.state;
                                                String string;
                                                // The reason code "android_service_health_checking"
                                                // selects the checking-connection text; any other
                                                // reason, or none, shows the starting-VPN text.
                                                if (Intrinsics.areEqual(stringExtra5, "android_service_health_checking")) {
                                                    LocalizedStrings localizedStrings13 = LocalizedStrings.instance;
                                                    string = LocalizedStrings.getString("Проверяем соединение");
                                                } else {
                                                    LocalizedStrings localizedStrings14 = LocalizedStrings.instance;
                                                    string = LocalizedStrings.getString("Запускаем VPN");
                                                }
                                                sessionState38.setStatusMessage(string);
                                            }
                                            // The redraw also runs when the hash matched but the
                                            // text was not "starting".
                                            welraLioMainActivity.refreshScreen();
                                            break;
                                        // Any status without its own case, including "", only
                                        // redraws without changing state.
                                        default:
                                            welraLioMainActivity.refreshScreen();
                                            break;
                                    }
                                }
                            }
                            // This check reads the raw extra again after the block, so it also
                            // fires for a disconnect or failure that was ignored above as
                            // belonging to another session; a null status is not in the set. The
                            // follow-up ActivityActionRunnable with kind 13 is posted to
                            // mainHandler and so runs only after onReceive returns.
                            if (CollectionsKt.contains(ArraysKt.toSet(new String[]{"disconnected", "failed"}), intent.getStringExtra("runtime_status"))) {
                                WelraLioMainActivity welraLioMainActivity2 = this.activity;
                                welraLioMainActivity2.mainHandler.post(new ActivityActionRunnable(welraLioMainActivity2, 13));
                            }
                        }
                    }
                    return;
            }
        } catch (Throwable undeclared) {
            // Whatever was thrown, checked or not, leaves onReceive unchanged; the throw keyword
            // only satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions (JSON parsing) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic type erasure turns this cast into a no-op, so the original throwable is thrown
        // as it is; the RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
