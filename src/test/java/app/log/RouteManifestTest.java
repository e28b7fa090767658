/*
 * Feeds manifestFromJson a minimal CUSTOM manifest in which only cidrs varies. It checks that
 * valid entries come back in order and that malformed ones throw IllegalArgumentException.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteManifestTest {

    /** A custom profile's network rules as the server signs them: address/prefix, IPv4 or IPv6, the prefix within the family's width. */
    @Test
    public void cidrRulesAreReadAsAddressAndPrefix() throws Exception {
        List<String> cidrs = List.of("10.0.0.0/8", "192.168.1.0/24", "2001:db8::/32");
        // List.copyOf and list equality make order matter, so the parsed rules must keep the input
        // order.
        assertEquals(cidrs, List.copyOf(MessagingHelpers.manifestFromJson(customManifest(cidrs)).cidrs));
        // Prefix 33 exceeds IPv4's 32, three octets are too few, 256 exceeds an octet, and the
        // last entry has no prefix.
        for (String invalid : List.of("10.0.0.0/33", "10.0.0/8", "10.0.0.256/8", "10.0.0.0")) {
            // The entry is passed as the assertion message, so a failure names it.
            assertThrows(invalid, IllegalArgumentException.class, () -> MessagingHelpers.manifestFromJson(customManifest(List.of(invalid))));
        }
    }

    private static JSONObject customManifest(List<String> cidrs) throws Exception {
        return new JSONObject().put("schema_version", 1).put("profile_kind", "CUSTOM").put("route_mode", "custom_domain_capture")
                .put("traffic_scope", "custom_application").put("custom_capture_packages", new JSONArray().put("org.example.notes"))
                .put("cidrs", new JSONArray(cidrs));
    }
}
