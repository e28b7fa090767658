package browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/** Finds the browser that the Telegram sign-in opens as a Custom Tab. */
public final class BrowserResolver {
    private BrowserResolver() {
    }

    /**
     * The package of a browser that offers the Custom Tabs service: the default browser when it
     * does, else the first such browser; null when none does.
     */
    public static String findCustomTabsPackage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo defaultHandler = packageManager.resolveActivity(view, 0);
        String defaultPackage = defaultHandler != null && defaultHandler.activityInfo != null ? defaultHandler.activityInfo.packageName : null;
        List<ResolveInfo> browsers = packageManager.queryIntentActivities(view, PackageManager.MATCH_ALL);
        String first = null;
        for (ResolveInfo browser : browsers) {
            String packageName = browser.activityInfo.packageName;
            Intent service = new Intent("android.support.customtabs.action.CustomTabsService").setPackage(packageName);
            if (packageManager.resolveService(service, 0) == null) {
                continue;
            }
            if (packageName.equals(defaultPackage)) {
                return packageName;
            }
            if (first == null) {
                first = packageName;
            }
        }
        return first;
    }
}
