package app.welralio.ui;

import static app.welralio.android.ReplacementServer.shownContaining;
import static app.welralio.android.ReplacementServer.tapOnceContained;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.welralio.android.ReplacementServer;
import device.Phone;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Plans and promotion codes as a user meets them: sign up with e-mail and password through the
 * app's screens (the plan choice creates the account), then on the plan screen (Settings, Renew
 * subscription) a code the replacement server does not know is refused with the app's message, and
 * a valid one opens the promotion's plan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PlansPromoTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void signUpListsPlansRefusesUnknownCodeAndOpensValidOne() throws Exception {
        Phone.launch();
        tapOnceContained("Sign in with email");
        // The public catalogue (no account yet) offers the free plan that signUp activates.
        ReplacementServer.signUp("bill@example.com", "bill");
        assertTrue(replacement.server.state().accounts.size() == 1);
        tapOnceContained("Settings");
        tapOnceContained("Renew subscription");
        shownContaining("Choose your plan");

        // A dialog closed with Cancel opens again.
        tapOnceContained("Enter a promotion code");
        tapOnceContained("Cancel");
        tapOnceContained("Enter a promotion code");
        Phone.type("Enter code", "NOPE-123");
        Phone.tap("Apply");
        List<String> refused = shownContaining(LocalizedStrings.localize("Промокод не действует: срок не начался, закончился или лимит исчерпан. Выберите обычный тариф."));
        assertFalse(refused.toString(), refused.contains("Activate promo plan"));

        tapOnceContained("Enter a promotion code");
        Phone.type("Enter code", "WELCOME3");
        Phone.tap("Apply");
        List<String> promo = shownContaining("Activate promo plan");
        assertTrue(promo.toString(), promo.contains("Plus"));
    }
}
