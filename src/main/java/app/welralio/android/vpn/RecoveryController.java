package app.welralio.android.vpn;

/** Tells whether the service is in a gateway recovery. */
public final class RecoveryController {
    private final WelraLioVpnService service;

    RecoveryController(WelraLioVpnService service) {
        this.service = service;
    }

    public boolean isRecovering() {
        return service.recoveryInProgress || service.recovering;
    }
}
