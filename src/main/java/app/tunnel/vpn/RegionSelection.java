package app.tunnel.vpn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;

import app.android.control.EntitlementSupport;
import app.android.control.GatewaySelection;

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

    /**
     * Picks the next region from a gateway-regions response: a usable region (concrete id, status
     * "active", healthy nodes) not found unavailable, the initial region first while the search
     * has not moved past it, else the one after afterRegionId in list order. When every usable
     * region was found unavailable, the next round retries them with the failures forgotten
     * (retryExcludedGateways). The cursor moves to the region picked.
     */
    public GatewaySelection selectGateway(JSONObject regionsResponse, long uptimeMs) {
        List<String> usable = new ArrayList<>();
        JSONArray regions = regionsResponse.optJSONArray("regions");
        for (int i = 0; regions != null && i < regions.length(); i++) {
            JSONObject region = regions.optJSONObject(i);
            String regionId = region != null ? region.optString("region_id") : null;
            if (regionId != null && EntitlementSupport.isConcreteRegion(regionId) && "active".equals(region.optString("status"))
                    && region.optInt("healthy_node_count", 0) > 0 && !usable.contains(regionId)) {
                usable.add(regionId);
            }
        }
        for (int round = 1; round <= maxRounds; round++) {
            boolean retryExcluded = round > 1;
            if (retryExcluded) {
                unavailableRegionTimes.clear();
            }
            List<String> candidates = new ArrayList<>();
            for (String regionId : usable) {
                if (!unavailableRegionTimes.containsKey(regionId)) {
                    candidates.add(regionId);
                }
            }
            if (candidates.isEmpty()) {
                continue;
            }
            String picked;
            if (initialRegionId != null && candidates.contains(initialRegionId) && (afterRegionId == null || afterRegionId.equals(initialRegionId))) {
                picked = initialRegionId;
            } else {
                int after = afterRegionId != null ? usable.indexOf(afterRegionId) : -1;
                picked = candidates.get(0);
                for (String regionId : candidates) {
                    if (usable.indexOf(regionId) > after) {
                        picked = regionId;
                        break;
                    }
                }
            }
            afterRegionId = picked;
            return new GatewaySelection(picked, retryExcluded);
        }
        throw new IllegalStateException("No gateway region is available");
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
