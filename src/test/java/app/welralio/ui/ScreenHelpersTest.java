package app.welralio.ui;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.graphics.Insets;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.view.accessibility.AccessibilityNodeInfo;
import app.welralio.android.ReplacementServer;
import app.welralio.android.WelraLioMainActivity;
import device.Phone;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The screens' small helpers as the app uses them: a dialog leaves the open dialogs once dismissed
 * (ActivityDismissListener), a choice row reads as a button with its selected state
 * (SelectedButtonDelegate), per-app usage needs the usage-stats app-op (UsageStatsChecker), an
 * option list hands on the tapped position (SelectClickListener), the window's insets pad the
 * screens and the keyboard lifts them (WindowInsetsListener), and texts take their arguments
 * (MatchReplacer).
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

        // An option list hands the tapped position on, unless it is disabled.
        List<Object> picked = new ArrayList<>();
        Function1<Object, Unit> pick = position -> {
            picked.add(position);
            return Unit.INSTANCE;
        };
        WelraLioMainActivity.buildOptionList(activity, List.of("Minimal", "Detailed"), 1, true, pick).getChildAt(0).performClick();
        WelraLioMainActivity.buildOptionList(activity, List.of("Minimal", "Detailed"), 1, false, pick).getChildAt(0).performClick();
        assertEquals(List.of(0), picked);

        // The system bars pad the screens; the keyboard lifts the content above it.
        FrameLayout content = activity.findViewById(android.R.id.content);
        content.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 60, 0, 40))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 40))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 700)).build());
        assertEquals(60, activity.contentTopPadding);
        assertEquals(40, activity.bottomInset);
        assertEquals(660, content.getPaddingBottom());

        // A text's {0}, {1}, ... take the arguments; a number without one stays.
        assertEquals("a, {2}", LocalizedStrings.getString("{0}, {2}", "a"));
    }
}
