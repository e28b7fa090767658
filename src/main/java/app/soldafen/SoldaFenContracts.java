/*
 * Builds a SoldaFenContract from the manifest's path_quality object in one pass: permitted test
 * names first, then each endpoint with its addresses and protocols, then the policy, endpoint-set
 * and registry fields. Every field is required, and the first missing or mistyped one aborts the
 * whole parse.
 */
package app.soldafen;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the path-quality contract from a VPN profile manifest ("path_quality": policy, endpoint set
 * and registry). The registry lifetime arrives relative (registry_expires_in_ms) and is fixed
 * against now. A missing or malformed contract throws IllegalArgumentException, which leaves path
 * quality off for the transport.
 */
public final class SoldaFenContracts {
    private SoldaFenContracts() {
    }

    public static SoldaFenContract parse(JSONObject manifest, long now) {
        try {
            JSONObject quality = manifest.getJSONObject("path_quality");
            ArrayList<String> permittedTests = new ArrayList<>();
            JSONArray tests = quality.getJSONArray("permitted_tests");
            for (int i = 0; i < tests.length(); i++) {
                permittedTests.add(tests.getString(i));
            }
            ArrayList<SoldaFenEndpoint> endpoints = new ArrayList<>();
            JSONArray list = quality.getJSONArray("endpoints");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                ArrayList<String> addresses = new ArrayList<>();
                JSONArray addressArray = item.getJSONArray("public_addresses");
                for (int j = 0; j < addressArray.length(); j++) {
                    addresses.add(addressArray.getString(j));
                }
                // A set keeps the first occurrence of each protocol in manifest order, so
                // ["udp","tcp","udp"] gives [udp, tcp]. Addresses, by contrast, stay a list that
                // keeps duplicates.
                LinkedHashSet<String> protocols = new LinkedHashSet<>();
                JSONArray protocolArray = item.getJSONArray("protocols");
                for (int j = 0; j < protocolArray.length(); j++) {
                    protocols.add(protocolArray.getString(j));
                }
                endpoints.add(new SoldaFenEndpoint(item.getString("endpoint_id"), item.getString("comparison_group"),
                        item.getString("https_origin"), item.getString("tls_name"), addresses, item.getInt("udp_port"), protocols));
            }
            // The expiry is absolute: with now = 1,000,000 and registry_expires_in_ms = 60,000,
            // the contract expires at 1,060,000.
            return new SoldaFenContract(quality.getString("policy_id"), quality.getInt("policy_revision"),
                    quality.getString("endpoint_set_id"), quality.getString("endpoint_set_digest"), permittedTests,
                    quality.getString("quality_policy_hash"), quality.getInt("registry_revision"),
                    now + quality.getLong("registry_expires_in_ms"), endpoints);
        } catch (JSONException | NullPointerException failure) {
            // A NullPointerException, such as one from a null manifest, is wrapped the same way as
            // a JSON error. Callers therefore handle a single exception type, with the cause
            // attached.
            throw new IllegalArgumentException("invalid path quality contract", failure);
        }
    }
}
