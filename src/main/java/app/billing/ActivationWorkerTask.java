/*
 * Runs one queued service command for the VPN service, tagged with the connection generation that
 * was current when it was queued. The generation sits in sessionStore only while
 * handleServiceCommand runs. A throw is swallowed. If its generation is still current, the attempt
 * is cancelled, a failure is reported and the service stops for this start ID.
 */
package app.billing;

import android.content.Intent;
import android.util.Log;

import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.ui.LocalizedStrings;
import app.log.MessagingHelpers;

import org.json.JSONObject;

import kotlin.Result.Failure;

public final class ActivationWorkerTask implements Runnable {
    public final WelraLioVpnService service;
    public final int generation;
    public final Intent intent;
    public final int flags;
    public final int startId;

    public ActivationWorkerTask(WelraLioVpnService service, int generation, Intent intent, int flags, int startId) {
        this.service = service;
        this.generation = generation;
        this.intent = intent;
        this.flags = flags;
        this.startId = startId;
    }

    @Override
    public final void run() {
        WelraLioVpnService s = service;
        int gen = generation;
        Intent intent = this.intent;
        int flags = this.flags;
        int startId = this.startId;

        // Stored before the command so code it calls can read the generation. The finally block
        // removes it whether the command returns or throws.
        s.sessionStore.set(gen);
        try {
            s.handleServiceCommand(flags, startId, intent);
        } catch (Throwable t) {
            // A different current generation means another attempt has taken over, so this failure
            // is dropped without touching the service.
            if (gen == s.currentGeneration) {
                s.cancelGeneration(gen);
                Object parsed;
                try {
                    parsed = VpnIntents.readTunnelConfig(intent);
                } catch (Throwable e) {
                    parsed = MessagingHelpers.toFailure(e);
                }
                // Reading the config may throw or return null, and either way no failure event is
                // recorded.
                JSONObject config = (JSONObject) (parsed instanceof Failure ? null : parsed);
                if (config != null) {
                    s.recordFailureEvent("android_activation_worker_failed", config);
                }
                Log.e("WelraLioVpnService", "Internet-agent worker failed: " + t.getClass().getSimpleName());
                WelraLioVpnService.publishStatus(s, "failed", LocalizedStrings.instance.getString("Не удалось запустить VPN с нужными настройками"), null, null, "android_activation_worker_failed", 12);
                // stopSelf with a start ID stops the service only if no later start request has
                // arrived.
                s.stopSelf(startId);
            }
        } finally {
            s.sessionStore.remove();
        }
    }
}
