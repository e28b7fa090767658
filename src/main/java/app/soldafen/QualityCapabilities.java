/*
 * Declares the path-quality versions and adapter protocols this side lists, derives a contract
 * hash from a fixed label, and decides whether a JSON capability report supports path quality.
 * isAccepted and routingTag only forward to supportsSoldaFen and contractHash.
 */
package app.soldafen;

import kotlin.collections.CollectionsKt;
import app.android.control.HexDigest;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class QualityCapabilities {
    public static final List SUPPORTED_VERSIONS;
    public static final List SUPPORTED_PROTOCOLS;
    // The names the device and connect code read.
    public static final List supportedVersions;
    public static final List KNOWN_CAPABILITIES;

    static {
        // The versions list holds only 1, and the protocols list holds echo_v1 and https_paced_v1;
        // the lowercase names point at these same list objects.
        SUPPORTED_VERSIONS = CollectionsKt.listOf(1);
        SUPPORTED_PROTOCOLS = CollectionsKt.listOf(new String[]{"echo_v1", "https_paced_v1"});
        supportedVersions = SUPPORTED_VERSIONS;
        KNOWN_CAPABILITIES = SUPPORTED_PROTOCOLS;
    }

    public static final String contractHash(boolean soldaFen) {
        // The path-quality suffix is appended only when soldaFen is true, so the two modes
        // always hash to different values.
        return HexDigest.digest("8:android-selective-routing-v1" + (soldaFen ? ":path-quality-v1" : ""));
    }

    public static final String routingTag(boolean soldaFen) {
        return contractHash(soldaFen);
    }

    /** A capability report the server answered counts as accepted when its echo supports path quality. */
    public static final boolean isAccepted(JSONObject response) {
        return supportsSoldaFen(response);
    }

    /**
     * Looks for the capabilities object in three places, and the first one found wins:
     * entry.capabilities, then entry.device.capabilities, then entry itself when it has
     * path_quality_versions directly. A missing versions or protocols array gives false. For
     * example, {"path_quality_versions":[1],"quality_adapter_protocols":["https_paced_v1"]} is
     * false, while adding "echo_v1" to the protocols makes it true.
     */
    public static final boolean supportsSoldaFen(JSONObject entry) {
        JSONObject capabilities = entry.optJSONObject("capabilities");
        if(capabilities == null) {
            JSONObject device = entry.optJSONObject("device");
            capabilities = device == null ? null : device.optJSONObject("capabilities");
            if(capabilities == null) {
                capabilities = entry.has("path_quality_versions") ? entry : null;
                if(capabilities == null) {
                    return false;
                }
            }
        }
        JSONArray versions = capabilities.optJSONArray("path_quality_versions");
        if(versions == null) {
            return false;
        }
        JSONArray protocols = capabilities.optJSONArray("quality_adapter_protocols");
        if(protocols == null) {
            return false;
        }
        // Needs version 1 among the versions and the echo_v1 adapter protocol.
        boolean versionSupported = false;
        int versionCount = versions.length();
        for(int position = 0; position < versionCount; ++position) {
            // optInt yields 0 for entries it cannot read as a number, so such entries never match
            // 1.
            if(versions.optInt(position) == 1) {
                versionSupported = true;
                break;
            }
        }
        if(!versionSupported) {
            return false;
        }
        int protocolCount = protocols.length();
        for(int position = 0; position < protocolCount; ++position) {
            if(Intrinsics.areEqual(protocols.optString(position), "echo_v1")) {
                return true;
            }
        }
        return false;
    }
}
