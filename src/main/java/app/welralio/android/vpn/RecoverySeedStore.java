package app.welralio.android.vpn;

import app.connection.PersistentConnectionManager;
import app.vpn.VpnAllowedApplicationPlan;

import org.json.JSONObject;

/** The persistent-connection store as recovery uses it: strict when the user asked for a persistent connection. */
public final class RecoverySeedStore {
    private final PersistentConnectionManager manager;

    RecoverySeedStore(PersistentConnectionManager manager) {
        this.manager = manager;
    }

    public boolean requiresStrictMode() {
        return manager.isIntentActive();
    }

    public boolean persistSeed(VpnAllowedApplicationPlan plan, JSONObject config) {
        return manager.storeIntent(plan, config);
    }
}
