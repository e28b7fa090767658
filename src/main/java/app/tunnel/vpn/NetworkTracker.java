package app.tunnel.vpn;

import java.util.LinkedHashMap;
import java.util.Map;

/** The networks the VPN service has seen (handle to an id in order of arrival) and the tracked one. */
public final class NetworkTracker {
    public Long networkHandle;
    public LinkSnapshot lastSnapshot;
    private final Map<Long, Long> ids = new LinkedHashMap<>();
    private long nextId = 1L;

    public synchronized Long put(long handle) {
        Long id = ids.get(handle);
        if (id == null) {
            id = nextId++;
            ids.put(handle, id);
        }
        return id;
    }

    public synchronized Long getNetworkId(long handle) {
        return ids.get(handle);
    }

    public synchronized Long find(long handle) {
        return ids.get(handle);
    }
}
