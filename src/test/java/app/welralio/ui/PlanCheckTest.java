package app.welralio.ui;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.welralio.android.ReplacementServer;
import app.welralio.android.WelraLioMainActivity;
import device.Phone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plan check (checkPlanStatus, which the guide's end and a refused connect ask for): the plans
 * and usage (ConnectRefreshTask) give the plan snapshot, with a paid plan recommended over the free one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PlanCheckTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void planCheckLoadsPlansAndUsage() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("finn@example.com", "finn");
        shownOnceReady("Connect");
        WelraLioMainActivity activity = (WelraLioMainActivity) Phone.activity();
        assertNull(activity.accountSnapshot);
        // As the guide's end and a refused connect ask for it.
        activity.checkPlanStatus();
        for (int i = 0; i < 100 && activity.accountSnapshot == null; i++) {
            Phone.waitSeconds(0.1);
        }
        FreemiumOffer snapshot = activity.accountSnapshot;
        assertNotNull(snapshot);
        assertEquals("Plus", snapshot.recommendedPlan.publicName);
        assertNotNull(snapshot.usage);
    }
}
