package app.welralio.ui;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.view.accessibility.AccessibilityNodeInfo;
import app.welralio.android.ReplacementServer;
import app.welralio.android.WelraLioMainActivity;
import device.Phone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The screens' small helpers as the app uses them: a dialog leaves the open dialogs once dismissed
 * (ActivityDismissListener), a choice row reads as a button with its selected state
 * (SelectedButtonDelegate), and per-app usage needs the usage-stats app-op (UsageStatsChecker).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ScreenHelpersTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void dialogsChoiceRowsAndUsageAccess() throws Exception {
        Phone.launch();
        shownOnceReady("Sign in with email");
        WelraLioMainActivity activity = (WelraLioMainActivity) Phone.activity();

        activity.showMessageDialog("Hello");
        assertEquals(1, activity.openDialogs.size());
        tapOnceShown(VpnMessages2.okLabel());
        assertTrue(activity.openDialogs.isEmpty());

        AccessibilityNodeInfo chosen = activity.buildSelectableRow(null, "Auto", null, true, true, false, null).createAccessibilityNodeInfo();
        assertEquals("android.widget.Button", chosen.getClassName());
        assertTrue(chosen.isSelected());
        assertFalse(activity.buildSelectableRow(null, "Other", null, false, true, false, null).createAccessibilityNodeInfo().isSelected());

        org.robolectric.shadows.ShadowAppOpsManager appOps = Shadows.shadowOf(activity.getSystemService(AppOpsManager.class));
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(activity.hasUsageStatsAccess());
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(activity.hasUsageStatsAccess());
    }
}
