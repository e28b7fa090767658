/*
 * isValidApk only compares the archive's package name with the running app's, while matchesRelease
 * also requires the exact release version code, a code above the installed version, and exactly
 * one signer whose SHA-256 hex digest equals the expected value. Every failure along the way
 * returns false rather than throwing.
 */
package verification;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import java.io.File;
import java.security.MessageDigest;

/**
 * Checks a downloaded APK before it is installed: it parses as a package of this app, and it is
 * the release's version, newer than the installed one, signed by the release's signer.
 */
public final class RangeFactory {
    private RangeFactory() {
    }

    public static boolean isValidApk(Context context, File file) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        return info != null && context.getPackageName().equals(info.packageName);
    }

    public static boolean matchesRelease(Context context, File file, long versionCode, String signerSha256) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNING_CERTIFICATES);
        if (info == null || info.getLongVersionCode() != versionCode || info.signingInfo == null) {
            return false;
        }
        try {
            PackageInfo installed = manager.getPackageInfo(context.getPackageName(), 0);
            // For example, with 1014025 installed, a release of 1014026 passes, and a release of
            // 1014025 or lower is refused.
            if (versionCode <= installed.getLongVersionCode()) {
                return false;
            }
            Signature[] signers = info.signingInfo.getApkContentsSigners();
            if (signers == null || signers.length != 1) {
                return false;
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signers[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so -1 gives ff and 10 gives 0a.
                hex.append(String.format("%02x", b));
            }
            // Colons are dropped from the expected value and case is ignored, so AB:CD matches
            // abcd.
            return hex.toString().equalsIgnoreCase(signerSha256.replace(":", ""));
        } catch (Exception e) {
            return false;
        }
    }
}
