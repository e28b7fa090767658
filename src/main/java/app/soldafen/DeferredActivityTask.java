/*
 * Runs work that was queued until a background result arrived, but only while the run or sign-in
 * attempt that queued it is still the latest. For kind 0 it asks the request whether uploading is
 * allowed and then sends the JSON quality results through the request's API. For kind 1 it takes
 * the server's bootstrap JSON, or a Result.Failure, shortens the authorization expiry, stores a
 * new PendingTelegramBootstrap on the activity and asks for VPN permission. Any failure in kind 1
 * clears the pending authorization and shows a localized error.
 */
package app.soldafen;

import app.welralio.android.WelraLioMainActivity;
import app.welralio.ui.BootstrapPoller;
import app.welralio.ui.ConnectStage;
import app.welralio.ui.PendingTelegramBootstrap;
import app.welralio.ui.SessionState;
import app.welralio.ui.TelegramAuthorizationLaunch;
import app.welralio.ui.VpnMessages2;
import app.log.MessagingHelpers;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * One Runnable with two behaviours, chosen by kind, which only the constructors set. Kind 0
 * uploads results for a SoldaFenClient2 run. Kind 1 continues a pending Telegram sign-in on the
 * main activity. owner, subject and payload are cast differently for each kind.
 */
public final class DeferredActivityTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object subject;
    /**
     * Generation captured when the task was built; kind 0 compares it with the client's
     * runSequence, kind 1 with the activity's attemptCounter.
     */
    public final long sequence;
    /**
     * Kind 0: the JSON results to upload. Kind 1: the server reply as a JSONObject, or a
     * Result.Failure when the request failed.
     */
    public final Object payload;

    @Override // java.lang.Runnable
    public final void run() {
        Object allowed;
        switch (this.kind) {
            case 0:
                Object client = this.owner;
                SoldaFenStartRequest soldaFenStartRequest = (SoldaFenStartRequest) this.subject;
                JSONObject jSONObject = (JSONObject) this.payload;
                AtomicLong atomicLong = ((SoldaFenClient2) client).runSequence;
                long expected = this.sequence;
                // A newer start or a cancel has moved the shared counter past this run's sequence,
                // so its results are dropped.
                if (atomicLong.get() != expected) {
                    return;
                }
                // A throw from the check is wrapped as a Result.Failure instead of escaping the
                // executor thread.
                try {
                    allowed = soldaFenStartRequest.outcomeUploadAllowed.invoke();
                } catch (Throwable error) {
                    allowed = MessagingHelpers.toFailure(error);
                }
                // A failed check counts as false, so an error never lets the upload go ahead.
                Object bool = Boolean.FALSE;
                if (!(allowed instanceof Result.Failure)) {
                    bool = allowed;
                }
                // The counter is read again because the check above can take time; a cancel that
                // happened during it still stops the upload.
                if (!((Boolean) bool).booleanValue() || atomicLong.get() != expected) {
                    return;
                }
                try {
                    soldaFenStartRequest.api.uploadQualityResults(jSONObject);
                    return;
                } catch (Throwable error) {
                    // Upload errors are wrapped and discarded, so a failed upload ends the task
                    // without any report.
                    MessagingHelpers.toFailure(error);
                    return;
                }
            default:
                WelraLioMainActivity welraLioMainActivity = (WelraLioMainActivity) this.owner;
                // Skips the continuation if another sign-in attempt started or the pending
                // bootstrap was replaced or cleared; the bootstrap is compared by identity, not
                // equals.
                if (this.sequence != welraLioMainActivity.attemptCounter.get() || welraLioMainActivity.pendingStartResult != ((PendingTelegramBootstrap) this.subject)) {
                    return;
                }
                PendingTelegramBootstrap pendingTelegramBootstrap = (PendingTelegramBootstrap) this.subject;
                // A Result.Failure payload becomes null and takes the error branch at the end.
                JSONObject jSONObject2 = (JSONObject) (this.payload instanceof Result.Failure ? null : this.payload);
                SessionState sessionState = welraLioMainActivity.state;
                if (jSONObject2 != null) {
                    Object outcome;
                    try {
                        // Uses the earlier of the local authorization expiry and the server's
                        // expires_at; a missing key or an unparsable instant throws and ends in
                        // the failure branch.
                        long min = Math.min(pendingTelegramBootstrap.authorization.expiresAtEpochMs, Instant.parse(jSONObject2.getString("expires_at")).toEpochMilli());
                        // Requires more than 30 seconds of validity left. Example: now = 1,000,000
                        // and min = 1,025,000 gives 1,025,000 <= 1,030,000, so the check fails.
                        if (min <= System.currentTimeMillis() + 30000) {
                            throw new IllegalStateException("Check failed.");
                        }
                        TelegramAuthorizationLaunch telegramAuthorizationLaunch = pendingTelegramBootstrap.authorization;
                        TelegramAuthorizationLaunch launch = TelegramAuthorizationLaunch.withExpiresAtEpochMs(telegramAuthorizationLaunch, min);
                        String browserPackage = pendingTelegramBootstrap.browserPackage;
                        BootstrapPoller poller = pendingTelegramBootstrap.search;
                        String installationID = pendingTelegramBootstrap.installationID;
                        Intrinsics.checkNotNullParameter(installationID, "installationID");
                        // Replaces the pending bootstrap with one carrying the shortened expiry
                        // and the server reply; a later task built with the old object then fails
                        // the identity check above.
                        welraLioMainActivity.pendingStartResult = new PendingTelegramBootstrap(launch, browserPackage, jSONObject2, poller, installationID);
                        sessionState.proxySettings = ConnectStage.WAITING_TELEGRAM_VPN_PERMISSION;
                        welraLioMainActivity.requestVpnPermission(4407);
                        outcome = Unit.INSTANCE;
                    } catch (Throwable error) {
                        outcome = MessagingHelpers.toFailure(error);
                    }
                    // Any throw in the block, including the 30-second check, resets the
                    // first-launch and linked flags, drops the pending authorization and shows the
                    // localized error.
                    if (outcome instanceof Result.Failure) {
                        sessionState.isFirstLaunch = false;
                        welraLioMainActivity.deviceLinked = false;
                        welraLioMainActivity.clearPendingAuthorization(true);
                        VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                        sessionState.subscriptionPlanName = VpnMessages2.localize("Couldn't connect to Telegram for sign-in. Try again or use email.", "Не удалось подключиться к Telegram для входа. Попробуйте снова или войдите по почте.");
                        welraLioMainActivity.refreshScreen();
                        return;
                    }
                    return;
                }
                // No usable server reply: the same reset and error message as a failed attempt.
                sessionState.isFirstLaunch = false;
                welraLioMainActivity.deviceLinked = false;
                welraLioMainActivity.clearPendingAuthorization(true);
                VpnMessages2 vpnMessages22 = VpnMessages2.instance;
                sessionState.subscriptionPlanName = VpnMessages2.localize("Couldn't connect to Telegram for sign-in. Try again or use email.", "Не удалось подключиться к Telegram для входа. Попробуйте снова или войдите по почте.");
                welraLioMainActivity.refreshScreen();
                return;
        }
    }

    /**
     * Kind 1: owner is the activity, subject the pending bootstrap, payload the server result or a
     * failure.
     */
    public DeferredActivityTask(long sequence, WelraLioMainActivity welraLioMainActivity, PendingTelegramBootstrap pendingTelegramBootstrap, Object payload) {
        this.kind = 1;
        this.sequence = sequence;
        this.owner = welraLioMainActivity;
        this.subject = pendingTelegramBootstrap;
        this.payload = payload;
    }

    /**
     * Kind 0: owner is the client, subject the start request, payload the results to upload.
     */
    public DeferredActivityTask(SoldaFenClient2 soldaFenClient2, long sequence, SoldaFenStartRequest soldaFenStartRequest, JSONObject jSONObject) {
        this.kind = 0;
        this.owner = soldaFenClient2;
        this.sequence = sequence;
        this.subject = soldaFenStartRequest;
        this.payload = jSONObject;
    }
}
