/*
 * Turns one stored JSON object back into a SoldaFenRecord, or gives null when the object does not
 * fit. Required fields are read strictly and optional ones leniently, through two private helpers
 * that map absent or JSON-null keys to null.
 */
package app.records;

import app.log.MessagingHelpers;
import app.soldafen.SoldaFenRecord;

import org.json.JSONObject;

/**
 * Reads back a SoldaFenRecord stored by SoldaFenHistoryStore (the form SoldaFenRecord.toJson
 * writes). An entry of another schema or method version, or one missing a required field, gives
 * null and is dropped.
 */
public final class RangeFactory {
    private RangeFactory() {
    }

    /**
     * The version gate runs first: a missing schema_version reads as 0 and a missing
     * method_version as an empty string, so both fail it.
     */
    public static SoldaFenRecord parseRecord(JSONObject json) {
        if (json.optInt("schema_version") != 1 || !"echo_v1-pilot1".equals(json.optString("method_version"))) {
            return null;
        }
        try {
            // getString and getLong throw for a missing or mistyped required field, and the catch
            // turns that into null. Counts read with optInt or optLong default to 0, and
            // endpoint_limited defaults to false.
            return new SoldaFenRecord(json.getString("observation_id"), json.getLong("measured_at_ms"), optString(json, "test_kind"),
                    json.getString("status"), json.getString("reason"), optString(json, "band"), optString(json, "network_type"),
                    optString(json, "gateway_id"), optString(json, "region_name"), json.getString("outer_transport"),
                    optString(json, "address_family"), optString(json, "endpoint_id"), optString(json, "comparison_group"),
                    optString(json, "endpoint_set_digest"), json.getString("quality_policy_hash"), optString(json, "routing_contract_hash"),
                    json.optInt("sent_count"), json.optInt("received_on_time"), json.optInt("loss_count"), json.optInt("max_missing_run"),
                    json.optInt("duplicate_count"), json.optInt("out_of_order_count"), json.optInt("post_deadline_count"),
                    optDouble(json, "rtt_p50_ms"), optDouble(json, "rtt_p95_ms"), optDouble(json, "variation_p95_ms"),
                    optDouble(json, "late_300ms_ratio"), MessagingHelpers.transferStatsFromJson(json.optJSONObject("download")),
                    MessagingHelpers.transferStatsFromJson(json.optJSONObject("upload")), optDouble(json, "loaded_down_delta_ms"),
                    optDouble(json, "loaded_up_delta_ms"), json.optLong("duration_ms"), json.optLong("application_bytes"),
                    json.optBoolean("endpoint_limited"));
        } catch (Exception invalid) {
            return null;
        }
    }

    /**
     * Checking has and isNull first keeps an absent key or a JSON null from coming back as a
     * string.
     */
    private static String optString(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optString(key) : null;
    }

    /**
     * A present value that is not a number yields NaN from optDouble, not null.
     */
    private static Double optDouble(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? Double.valueOf(json.optDouble(key)) : null;
    }
}
