package app.tunnel.vpn;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway-region failover cursor kept in a route's "gateway_region_search": the region the
 * search continues after, the regions found unavailable (with their uptime), and the region the
 * search began in.
 */
public final class RegionSelection {
    public String afterRegionId;
    public final Map<String, Long> unavailableRegionTimes;
    public final String initialRegionId;
    public final int maxRounds;

    public RegionSelection(String afterRegionId, Map unavailableRegionTimes, String initialRegionId, int maxRounds) {
        this.afterRegionId = afterRegionId;
        this.unavailableRegionTimes = new LinkedHashMap<>(unavailableRegionTimes);
        this.initialRegionId = initialRegionId;
        this.maxRounds = maxRounds;
    }

    /** Marks the region the search stands on as unavailable from uptimeMs on. */
    public void recordFailure(Throwable error, long uptimeMs) {
        String region = afterRegionId != null ? afterRegionId : initialRegionId;
        if (region != null) {
            unavailableRegionTimes.put(region, uptimeMs);
        }
    }

    /** Writes the cursor back into the route as its "gateway_region_search" object. */
    public void writeTo(JSONObject route) {
        try {
            JSONObject search = new JSONObject();
            JSONObject times = new JSONObject();
            for (Map.Entry<String, Long> entry : unavailableRegionTimes.entrySet()) {
                times.put(entry.getKey(), entry.getValue().longValue());
            }
            search.put("unavailable_region_times_uptime_ms", times);
            if (afterRegionId != null) {
                search.put("after_region_id", afterRegionId);
            }
            if (initialRegionId != null) {
                search.put("initial_region_id", initialRegionId);
            }
            route.put("gateway_region_search", search);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
