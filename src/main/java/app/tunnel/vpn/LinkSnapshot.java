package app.tunnel.vpn;

import java.util.List;

/** What a network's LinkProperties say about DNS and routes, to tell a change that needs a reconnect. */
public final class LinkSnapshot {
    public final String interfaceName;
    public final String privateDnsServerName;
    public final boolean privateDnsActive;
    public final List<String> dnsServers;
    public final List<String> routes;

    public LinkSnapshot(String interfaceName, String privateDnsServerName, boolean privateDnsActive,
            List<String> dnsServers, List<String> routes) {
        this.interfaceName = interfaceName;
        this.privateDnsServerName = privateDnsServerName;
        this.privateDnsActive = privateDnsActive;
        this.dnsServers = dnsServers;
        this.routes = routes;
    }
}
