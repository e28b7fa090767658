/*
 * Runs one SettingsApplier for the VPN service inside EntitlementSupport.runWithContext with an
 * OperationBudget, chosen by mode. Mode 0 uses budget value 5000 with applier variant 1. Any other
 * mode uses 1000 with variant 0.
 */
package app.billing;

import app.android.control.EntitlementSupport;
import app.android.control.OperationBudget;
import app.welralio.android.vpn.WelraLioVpnService;

import org.json.JSONObject;
import kotlin.ResultKt;

public final class RetryTask implements Runnable {
    public final int mode;
    public final WelraLioVpnService service;
    public final JSONObject request;

    public RetryTask(WelraLioVpnService service, JSONObject request, int mode) {
        this.mode = mode;
        this.service = service;
        this.request = request;
    }

    @Override
    public final void run() {
        JSONObject request = this.request;
        WelraLioVpnService service = this.service;
        // SessionOutcomeTask queues this task with mode 0.
        switch (this.mode) {
            case 0:
                VpnIntents companion = WelraLioVpnService.Companion;
                // Failures are caught and dropped, so the executor thread never sees an exception
                // from this task.
                try {
                    EntitlementSupport.runWithContext(new OperationBudget(3, 5000L), new SettingsApplier(service, request, 1));
                } catch (Throwable throwable) {
                    ResultKt.createFailure(throwable);
                }
                return;
            default:
                VpnIntents companion2 = WelraLioVpnService.Companion;
                try {
                    EntitlementSupport.runWithContext(new OperationBudget(3, 1000L), new SettingsApplier(service, request, 0));
                } catch (Throwable throwable) {
                    ResultKt.createFailure(throwable);
                }
                return;
        }
    }
}
