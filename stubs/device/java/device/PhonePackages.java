// Host part of the start command (a stand-in for the phone's package manager, not app code): reads the
// signer of a downloaded APK, which Robolectric's archive parser cannot (it parses the package but
// fails once asked for its signing certificates); and an install session's commit waits for the
// installer's answer (Robolectric's ends it at once with no status), which "installer" gives.
package device;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * getPackageArchiveInfo with GET_SIGNING_CERTIFICATES: the package as Robolectric parses it, with
 * the signer of its JAR (v1) signature as the JDK verifies it; every entry must be signed by it,
 * else the archive is refused (null), as the phone refuses it.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class PhonePackages extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String path, int flags) {
        PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNING_CERTIFICATES);
        if (info == null || (flags & PackageManager.GET_SIGNING_CERTIFICATES) == 0) {
            return info;
        }
        Set<Certificate> signers = new LinkedHashSet<>();
        try (JarFile apk = new JarFile(path, true)) {
            byte[] buffer = new byte[8192];
            for (Enumeration<JarEntry> entries = apk.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = apk.getInputStream(entry)) {
                    while (in.read(buffer) >= 0) {
                        // Reading to the end checks the entry against its signed digest.
                    }
                }
                CodeSigner[] entrySigners = entry.getCodeSigners();
                if (entrySigners == null || entrySigners.length == 0) {
                    return null;
                }
                for (CodeSigner signer : entrySigners) {
                    signers.add(signer.getSignerCertPath().getCertificates().get(0));
                }
            }
            List<Signature> signatures = new java.util.ArrayList<>();
            for (Certificate certificate : signers) {
                signatures.add(new Signature(certificate.getEncoded()));
            }
            if (signatures.isEmpty()) {
                return null;
            }
            info.signingInfo = new SigningInfo();
            org.robolectric.shadows.ShadowSigningInfo shadow = org.robolectric.shadow.api.Shadow.extract(info.signingInfo);
            shadow.setSignatures(signatures.toArray(new Signature[0]));
            return info;
        } catch (IOException | SecurityException | java.security.cert.CertificateEncodingException e) {
            return null;
        }
    }

    /** A committed install session waits, as on a phone, until the installer answers ("installer" command). */
    @Implements(value = android.content.pm.PackageInstaller.Session.class, isInAndroidSdk = false)
    public static class Installer extends org.robolectric.shadows.ShadowPackageInstaller.ShadowSession {
        /** The status receiver of the latest committed session. */
        static volatile android.content.IntentSender committed;

        @Implementation
        @Override
        protected void commit(android.content.IntentSender statusReceiver) {
            committed = statusReceiver;
        }
    }
}
