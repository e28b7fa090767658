package app.tunnel.vpn;

import app.welralio.ui.TunnelState2;

/**
 * The sample map of the first-launch guide: the globe state it draws and the demo region picked on
 * it. The guide's map and its region dialog share one instance, so a pick shows on the next page
 * build.
 */
public final class SettingsStore {
    public final TunnelState2 state = new TunnelState2();
    public String selectedId = "";
}
