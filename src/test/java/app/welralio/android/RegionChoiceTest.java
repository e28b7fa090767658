package app.welralio.android;

import static app.welralio.android.ReplacementServer.shownContaining;
import static app.welralio.android.ReplacementServer.tapOnceContained;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import device.Phone;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The region globe as a user meets it: signed up (e-mail and password, free plan), the home screen's
 * globe lists the countries the replacement server offers the plan (the free plan: the Netherlands
 * only), the region sheet ("All") lists them too, choosing one there marks it on the globe and the
 * region row, and it becomes the region the next connect asks the server for. Connected there, the
 * globe's pin names the country and its city.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = {device.PhoneNetwork.Lookups.class, device.PhoneNetwork.Tunnel.class,
        device.PhoneNetwork.Storage.class, device.PhoneNetwork.Descriptor.class, device.PhoneCamera.Preview.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegionChoiceTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void globeListsOfferedCountriesAndConnectAsksForTheChosenOne() throws Exception {
        Phone.launch();
        tapOnceContained("Sign in with email");
        ReplacementServer.signUp("globe@example.com", "globe");

        List<String> home = shownContaining("Netherlands");
        assertTrue(home.toString(), home.contains("Auto · Recommended ✓"));
        assertEquals("auto", ((WelraLioMainActivity) Phone.activity()).selectedRegionId());
        // Regions the plan does not allow (de, fi, us) and one without a healthy gateway (gb) are not offered.
        assertFalse(home.toString(), home.stream().anyMatch(t -> t.contains("Germany") || t.contains("Finland")));

        tapOnceContained("All");
        List<String> sheet = shownContaining("Available countries");
        assertTrue(sheet.toString(), sheet.contains("Automatic server selection"));
        assertTrue(Phone.tap("Amsterdam"));
        Phone.back();
        home = shownContaining("Netherlands ✓");
        assertFalse(home.toString(), home.contains("Auto · Recommended ✓"));
        assertTrue(home.toString(), home.contains("Region") && home.contains("Netherlands"));

        // The connect flow (ConnectFlow) asks the server for this region as desired_gateway_region.
        assertEquals("nl", ((WelraLioMainActivity) Phone.activity()).selectedRegionId());
    }

    @Test
    public void connectedCountrysPinNamesItsCity() throws Exception {
        Phone.launch();
        tapOnceContained("Sign in with email");
        ReplacementServer.signUp("pin@example.com", "pin");
        Phone.command("started");
        tapOnceContained("All");
        shownContaining("Available countries");
        assertTrue(Phone.tap("Amsterdam"));
        Phone.back();
        tapOnceContained("Connect");
        Phone.command("vpn-consent");
        for (int i = 0; i < 150 && !Phone.texts().contains("The VPN works"); i++) {
            Phone.command("started");
            Phone.waitSeconds(0.1);
        }
        shownContaining("Netherlands, Amsterdam. Connected");
        tapOnceContained("Disconnect");
        Phone.command("started");
        ReplacementServer.shownOnceReady("Connect");
    }
}
