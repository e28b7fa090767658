package install;

import android.content.Context;

/**
 * Whether this app may hand an APK to the package installer: the user must allow installs from
 * this app (REQUEST_INSTALL_PACKAGES).
 */
public final class InstallGate {
    private InstallGate() {
    }

    public static boolean allowsInstall(Context context) {
        return context.getPackageManager().canRequestPackageInstalls();
    }
}
