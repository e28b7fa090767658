/*
 * Performs one VPN session call for the service and posts the outcome to the service's handler. It
 * builds a VpnSessionManager from the application context, then either runs a credential refresh
 * under a retry budget or sends a heartbeat. A throwable from either path is turned into a failure
 * value instead of escaping. The post to the handler then happens in every case.
 */
package app.billing;

import android.content.Context;

import app.android.control.EntitlementSupport;
import app.android.control.OperationBudget;
import app.welralio.android.vpn.WelraLioVpnService;
import app.log.MessagingHelpers;
import app.tunnel.vpn.VpnSessionManager;

import org.json.JSONObject;
import kotlin.Unit;

public final class ConnectRunnable implements Runnable {
    public final WelraLioVpnService service;
    public final boolean withRetry;
    public final String token;
    public final JSONObject params;
    public final int flags;
    public final int callbackId;

    public ConnectRunnable(WelraLioVpnService service, boolean withRetry, String token, JSONObject params, int flags, int callbackId) {
        this.service = service;
        this.withRetry = withRetry;
        this.token = token;
        this.params = params;
        this.flags = flags;
        this.callbackId = callbackId;
    }

    @Override
    public final void run() {
        // Holds the call's result, or a failure wrapper when it threw.
        Object failure;
        try {
            Context appContext = this.service.getApplicationContext();
            // A fresh manager is built on each run, so no manager state carries over from one run
            // to the next.
            VpnSessionManager mgr = new VpnSessionManager(appContext);
            if (this.withRetry) {
                // The retry path runs under an OperationBudget of (3, 5000L) and ignores flags.
                // Its result is replaced by Unit.INSTANCE when it returns normally.
                EntitlementSupport.runWithContext(new OperationBudget(3, 5000L), new CredentialRefreshTask(mgr, this.token, this.params));
                failure = Unit.INSTANCE;
            } else {
                // The heartbeat's return value is forwarded unchanged as the outcome.
                failure = mgr.sendHeartbeat(this.token, this.flags, this.params);
            }
        } catch (Throwable error) {
            // Catching Throwable keeps run from ending early, so the post below still happens
            // after any failure.
            failure = MessagingHelpers.toFailure(error);
        }

        // The original token, flags, params, retry choice and callbackId travel with the outcome
        // so the handler side can tell which request it belongs to.
        this.service.handler.post(new SessionOutcomeTask(this.service, this.callbackId, this.token, this.withRetry, failure, this.flags, this.params));
    }
}
