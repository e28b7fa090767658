package app.welralio.ui;

import android.app.AppOpsManager;

public abstract class UsageStatsChecker {
    /**
     * Returns the AppOpsManager mode of the usage-stats app op for the given uid and package,
     * without throwing.
     */
    public static int access$checkUsageStats(AppOpsManager appOpsManager, int uid, String packageName) {
        return appOpsManager.unsafeCheckOpNoThrow("android:get_usage_stats", uid, packageName);
    }
}
