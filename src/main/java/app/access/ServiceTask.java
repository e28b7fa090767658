package app.access;

import app.welralio.android.vpn.WelraLioVpnService;

/**
 * Main-thread step of the VPN service after a Telegram bootstrap attempt was revoked on the server
 * (DispatchTask2 5). Kind 1 ends the bootstrap's start if its generation is still the current one,
 * as the bootstrap timeout does (StopServiceTask): the state is reset once under the lock, then the
 * service leaves the foreground and stops.
 */
public final class ServiceTask implements Runnable {
    public final WelraLioVpnService service;
    public final int generation;
    public final int kind;

    public ServiceTask(WelraLioVpnService service, int generation, int kind) {
        this.service = service;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind != 1) {
            throw new IllegalStateException("ServiceTask kind " + this.kind + " has no body");
        }
        WelraLioVpnService service = this.service;
        boolean stop = false;
        synchronized (service.lock) {
            if (service.running && this.generation == service.startGeneration) {
                service.startGeneration++;
                service.resetState();
                stop = true;
            }
        }
        if (stop) {
            service.stopForeground(1);
            service.stopSelf();
        }
    }
}
