// Stand-in for the phone's network stack, VPN system and storage (a device, not rebuilt; host part of the
// start command and the tests), as Robolectric shadows: name lookups on a network go to this machine's
// resolver; Telegram, reached over a network, is its stand-in: its data centres (149.154.160.0/20)
// answer the opening handshake of their protocol (a req_pq_multi gets a resPQ with its nonce), and
// oauth.telegram.org is the replacement server's stand-in of it (the service-origin setting); a VPN interface that the app establishes after the user's consent is a descriptor of a file in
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

        /** Network.getSocketFactory: sockets of this network (the machine's only one). */
        @Implementation
        protected javax.net.SocketFactory getSocketFactory() {
            return new javax.net.SocketFactory() {
                @Override
                public java.net.Socket createSocket() {
                    return new TelegramAwareSocket();
                }

                @Override
                public java.net.Socket createSocket(String host, int port) throws IOException {
                    return javax.net.SocketFactory.getDefault().createSocket(host, port);
                }

                @Override
                public java.net.Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
                    return javax.net.SocketFactory.getDefault().createSocket(host, port, local, localPort);
                }

                @Override
                public java.net.Socket createSocket(InetAddress host, int port) throws IOException {
                    return javax.net.SocketFactory.getDefault().createSocket(host, port);
                }

                @Override
                public java.net.Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException {
                    return javax.net.SocketFactory.getDefault().createSocket(host, port, local, localPort);
                }
            };
        }

        /** Network.openConnection: over this network; Telegram's OAuth host is its stand-in at the service origin. */
        @Implementation
        protected java.net.URLConnection openConnection(java.net.URL url) throws IOException {
            String origin = System.getProperty("welralio.service_origin");
            if (origin != null && "oauth.telegram.org".equals(url.getHost())) {
                return new java.net.URL(origin + url.getFile()).openConnection();
            }
            return url.openConnection();
        }
    }

    /**
     * An unconnected socket; connected to a Telegram data centre it is that data centre's stand-in,
     * which answers the protocol's opening handshake (abridged framing: a 0xef byte, then each
     * packet's length in 4-byte words): for req_pq_multi a resPQ carrying the request's nonce.
     */
    static final class TelegramAwareSocket extends java.net.Socket {
        private java.io.ByteArrayOutputStream sent;
        private java.io.PipedInputStream replies;
        private java.io.PipedOutputStream replyOut;

        @Override
        public void connect(java.net.SocketAddress endpoint, int timeout) throws IOException {
            if (endpoint instanceof java.net.InetSocketAddress address && address.getAddress() != null
                    && address.getAddress().getAddress().length == 4 && (address.getAddress().getAddress()[0] & 0xff) == 149
                    && (address.getAddress().getAddress()[1] & 0xff) == 154 && (address.getAddress().getAddress()[2] & 0xf0) == 160) {
                if (Phone.telegramUnreachable) {
                    throw new java.net.NoRouteToHostException("No route to host");
                }
                sent = new java.io.ByteArrayOutputStream();
                replies = new java.io.PipedInputStream(1024);
                replyOut = new java.io.PipedOutputStream(replies);
                return;
            }
            super.connect(endpoint, timeout);
        }

        @Override
        public java.io.InputStream getInputStream() throws IOException {
            return sent != null ? replies : super.getInputStream();
        }

        @Override
        public java.io.OutputStream getOutputStream() throws IOException {
            if (sent == null) {
                return super.getOutputStream();
            }
            return new java.io.OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[] {(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    sent.write(b, off, len);
                    byte[] all = sent.toByteArray();
                    // 0xef, the length byte (10 words), then auth_key_id 0, msg_id, length 20,
                    // req_pq_multi (0xbe7e8ef1) and the 16-byte nonce.
                    if (all.length >= 42 && (all[0] & 0xff) == 0xef) {
                        java.nio.ByteBuffer request = java.nio.ByteBuffer.wrap(all, 2, 40).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                        request.position(2 + 20);
                        if (request.getInt() != 0xbe7e8ef1) {
                            return;
                        }
                        byte[] nonce = new byte[16];
                        request.get(nonce);
                        byte[] serverNonce = new byte[16];
                        new java.security.SecureRandom().nextBytes(serverNonce);
                        // resPQ: auth_key_id 0, an odd (server) msg_id, the body length, the
                        // constructor, the nonce, the server nonce, then pq as a TL string.
                        java.nio.ByteBuffer reply = java.nio.ByteBuffer.allocate(64).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                                .putLong(0L).putLong((System.currentTimeMillis() / 1000 << 32) | 1L).putInt(44).putInt(0x05162463)
                                .put(nonce).put(serverNonce).put((byte) 7).put(new byte[] {0x17, (byte) 0xed, 0x48, (byte) 0x94, 0x1a, 0x08, (byte) 0xf9});
                        replyOut.write(16);
                        replyOut.write(reply.array());
                        replyOut.flush();
                        sent.reset();
                    }
                }
            };
        }

        @Override
        public boolean isConnected() {
            return sent != null || super.isConnected();
        }

        @Override
        public synchronized void close() throws IOException {
            if (replyOut != null) {
                replyOut.close();
            }
            super.close();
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

    /**
     * ParcelFileDescriptor.getFd: the descriptor's number, as the system gives it. Robolectric's
     * shadow reads FileDescriptor's private field by reflection, which this JVM refuses (java.io is
     * not open), and has no file behind a dup(FileDescriptor); the number is read as HttpPatch reads
     * a field.
     */
    @Implements(ParcelFileDescriptor.class)
    public static class Descriptor extends org.robolectric.shadows.ShadowParcelFileDescriptor {
        @Implementation
        @SuppressWarnings("removal")
        protected int getFd() {
            try {
                java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
                return unsafe.getInt(getFileDescriptor(), unsafe.objectFieldOffset(java.io.FileDescriptor.class.getDeclaredField("fd")));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
