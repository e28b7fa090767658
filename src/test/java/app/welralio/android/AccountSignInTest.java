package app.welralio.android;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.welralio.ui.LocalizedStrings;
import backend.State;
import device.Phone;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The e-mail account as a user meets it: the empty address is refused by the form's own check; a
 * new address signs up (free plan, e-mail verified) and ends signed in; signed out, the wrong
 * password shows the app's error and the right one signs in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AccountSignInTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void signUpSignOutWrongPasswordThenSignIn() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        tapOnceShown("Continue");
        // The form's own address check, no request.
        assertTrue(shownOnceReady("Continue").contains("\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0430\u0434\u0440\u0435\u0441 \u043f\u043e\u0447\u0442\u044b."));

        ReplacementServer.signUp("ann@example.com", "ann");
        shownOnceReady("Connect");

        tapOnceShown("Settings");
        assertTrue(shownOnceReady("Sign out").contains("ann@example.com"));
        tapOnceShown("Sign out");
        tapOnceShown("Sign in with email");
        ReplacementServer.signIn("ann@example.com", "wrong-pass-1");
        // The app's error for a known address with another password.
        shownOnceReady("\u041f\u0430\u0440\u043e\u043b\u044c \u043d\u0435 \u043f\u043e\u0434\u0445\u043e\u0434\u0438\u0442 \u043a \u044d\u0442\u043e\u043c\u0443 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0443.");

        Phone.type("Password", "Secret-pass-123");
        tapOnceShown("Sign in");
        // Signed in again (the guide was seen at sign-up): home without the sign-in's pending text,
        // and the account's access loaded (its plan in Settings).
        List<String> home = shownOnceReady("Connect");
        assertFalse(home.toString(), home.contains(LocalizedStrings.getString("\u0412\u0445\u043e\u0434\u0438\u043c \u0432 \u0430\u043a\u043a\u0430\u0443\u043d\u0442")));
        tapOnceShown("Settings");
        shownOnceReady("Free");
    }

    /** A sign-up left on its verification screen ("Sign out and start over"): the next one sets up its plan. */
    @Test
    public void signUpAfterStartingOverSetsUpItsPlan() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.chooseFreePlan("bea@example.com", "bea");
        // The screen heeds the link once its mail was sent (the app no longer busy).
        shownOnceReady("I've verified. Continue");
        tapOnceShown("Sign out and start over");
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("cy@example.com", "cy");
        shownOnceReady("Connect");
    }

    /** A plan chosen at a sign-up that was signed out of is not the next account's, even after a restart. */
    @Test
    public void signingOutEndsThePlanChosenAtSignUp() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("ann@example.com", "ann");
        tapOnceShown("Settings");
        tapOnceShown("Sign out");
        tapOnceShown("Sign in with email");
        ReplacementServer.chooseFreePlan("bea@example.com", "bea");
        // The screen heeds the link once its mail was sent (the app no longer busy).
        shownOnceReady("I've verified. Continue");
        tapOnceShown("Sign out and start over");
        tapOnceShown("Sign in with email");
        ReplacementServer.signIn("ann@example.com", "Secret-pass-123");
        shownOnceReady("Connect");
        Phone.restart();
        shownOnceReady("Connect");
        assertFalse(((WelraLioMainActivity) Phone.activity()).hasPendingPlan());
    }

    /** Restarted on the new account's guide, the app goes on with the guide at the page shown. */
    @Test
    public void restartOnTheGuideGoesOnWithIt() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.chooseFreePlan("gus@example.com", "gus");
        tapOnceShown("Confirm without email (dev)");
        tapOnceShown("Next");
        shownOnceReady("Step 2 of 8");
        Phone.restart();
        shownOnceReady("Step 2 of 8");
        tapOnceShown("Skip");
        shownOnceReady("Connect");
    }

    /** Restarted, Settings shows the new account's user name, not the part of its address before '@'. */
    @Test
    public void restartKeepsTheUserName() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("al@example.com", "alice");
        shownOnceReady("Connect");
        Phone.restart();
        tapOnceShown("Settings");
        shownOnceReady("alice");
    }

    /** Restarted once its access token ran out, the session the app refreshes keeps the user name. */
    @Test
    public void refreshedSessionKeepsTheUserName() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("al@example.com", "alice");
        shownOnceReady("Connect");
        State state = replacement.server.state();
        state.clock = java.time.Clock.offset(state.clock, java.time.Duration.ofMinutes(30));
        Phone.restart();
        tapOnceShown("Settings");
        List<String> texts = shownOnceReady("al@example.com");
        assertTrue(texts.toString(), texts.contains("alice"));
    }

    /** Restarted on the e-mail verification, the app sets up the plan chosen once the address is verified, then its guide. */
    @Test
    public void restartOnTheVerificationGoesOnWithThePlanChosen() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.chooseFreePlan("kim@example.com", "kim");
        shownOnceReady("Confirm without email (dev)");
        Phone.restart();
        State state = replacement.server.state();
        synchronized (state) {
            // The user follows the mail's link.
            state.accountByEmail("kim@example.com").emailVerified = true;
        }
        tapOnceShown("I've verified. Continue");
        shownOnceReady("Step 1 of 8");
    }

    /** Signed out of an account with a longer plan, the next account on the phone shows its own plan. */
    @Test
    public void theNextAccountShowsItsOwnPlanNotTheLastOnes() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("rita@example.com", "rita");
        tapOnceShown("Settings");
        tapOnceShown("Renew subscription");
        ReplacementServer.enterCode("WELCOME3");
        tapOnceShown("Activate promo plan");
        tapOnceShown("Settings");
        shownOnceReady("Plus");
        tapOnceShown("Sign out");
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("tom@example.com", "tom");
        tapOnceShown("Settings");
        List<String> settings = shownOnceReady("tom@example.com");
        assertFalse(settings.toString(), settings.contains("Plus"));
        shownOnceReady("Free");
    }

    /**
     * A restart right after a sign-in, before the account's reload answers (the replacement holds
     * it), opens home: the address and its verification were saved with the session.
     */
    @Test
    public void restartBeforeTheAccountReloadsOpensHome() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("eve@example.com", "eve");
        tapOnceShown("Settings");
        tapOnceShown("Sign out");
        tapOnceShown("Sign in with email");
        ReplacementServer.signIn("eve@example.com", "Secret-pass-123");
        WelraLioMainActivity activity = (WelraLioMainActivity) Phone.activity();
        for (int i = 0; i < 500 && activity.state.snapshotCache == null; i++) {
            Thread.sleep(2);
        }
        synchronized (replacement.server.state()) {
            Thread.sleep(200);
            Phone.restart();
        }
        shownOnceReady("Connect");
    }

    /**
     * Once an account is deleted, the next sign-up on the phone is the new address's, and verifies it:
     * its verification screen offers the dev confirmation only once its own mail was sent (the
     * replacement holds the mail's request), not with the deleted account's.
     */
    @Test
    public void signUpAfterDeletingAnAccountVerifiesTheNewAddress() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("max@example.net", "max");
        tapOnceShown("Settings");
        tapOnceShown("Account");
        tapOnceShown("Delete account");
        // The confirmation dialog's button, then the app's notice.
        tapOnceShown("Delete account");
        tapOnceShown("OK");
        tapOnceShown("Sign in with email");
        ReplacementServer.chooseFreePlan("ivy@example.com", "ivy");
        State state = replacement.server.state();
        boolean signedUp = false;
        for (int i = 0; i < 2000 && !signedUp; i++) {
            Thread.sleep(2);
            synchronized (state) {
                signedUp = state.accountByEmail("ivy@example.com") != null;
            }
        }
        synchronized (state) {
            List<String> sending = shownOnceReady("Verify your email");
            assertFalse(sending.toString(), sending.contains("Confirm without email (dev)"));
        }
        tapOnceShown("Confirm without email (dev)");
        tapOnceShown("Skip");
        assertTrue(replacement.server.state().accountByEmail("ivy@example.com").emailVerified);
    }
}
