// Stand-in for the phone's network stack, VPN system and storage (a device, not rebuilt; host part of the
// start command and the tests), as Robolectric shadows: name lookups on a network go to this machine's
// resolver, a VPN interface that the app establishes after the user's consent is a descriptor of a file in
// the app's cache (no packets flow through it), and the app's cache directory has a path as short as a
// phone's (/data/user/0/PACKAGE/cache), so that the Unix-socket paths the app makes in it fit.
package device;

import android.content.pm.PackageManager;
import android.net.Network;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.net.UnknownHostException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetwork;

public final class PhoneNetwork {

    private PhoneNetwork() {
    }

    /** Context.getCacheDir: a short directory of this machine's temporary files, one a run. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Storage extends ShadowContextImpl {
        private static File cache;

        @Implementation
        protected File getCacheDir() throws IOException {
            synchronized (Storage.class) {
                if (cache == null) {
                    cache = new File(Files.createTempDirectory("wl").toFile(), "cache");
                    cache.mkdirs();
                }
                return cache;
            }
        }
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
