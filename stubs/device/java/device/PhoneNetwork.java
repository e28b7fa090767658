// Stand-in for the phone's network stack and VPN system (a device, not rebuilt; host part of the start
// command and the tests), as Robolectric shadows: name lookups on a network go to this machine's resolver,
// and a VPN interface that the app establishes after the user's consent is a descriptor of a file in the
// app's cache (no packets flow through it).
package device;

import android.content.pm.PackageManager;
import android.net.Network;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetwork;

public final class PhoneNetwork {

    private PhoneNetwork() {
    }

    /** Network.getAllByName: the lookup the system does on that network (here: this machine's resolver). */
    @Implements(Network.class)
    public static class Lookups extends ShadowNetwork {
        @Implementation
        protected InetAddress[] getAllByName(String host) throws UnknownHostException {
            return InetAddress.getAllByName(host);
        }
    }

    /**
     * VpnService.Builder: the addresses, routes and DNS servers the system takes (numeric ones, as it
     * checks them), the apps it takes (installed ones), and establish: the system's VPN interface, given only to an app the user consented to.
     */
    @Implements(VpnService.Builder.class)
    public static class Tunnel {
        @RealObject
        private VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) throws UnknownHostException {
            numeric(address);
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) throws UnknownHostException {
            numeric(address);
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) throws UnknownHostException {
            numeric(address);
            return builder;
        }

        @Implementation
        protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
            RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
            RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
            return builder;
        }

        private static void numeric(String address) throws UnknownHostException {
            if (!address.matches("[0-9a-fA-F:.]+")) {
                throw new IllegalArgumentException("Bad address");
            }
            InetAddress.getByName(address);
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
                return null;
            }
            File tun = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tun0");
            tun.createNewFile();
            return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }
}
