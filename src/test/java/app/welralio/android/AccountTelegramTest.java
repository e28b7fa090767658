package app.welralio.android;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkManager;
import app.access.AccessStatusKt;
import backend.AccountHandlers;
import backend.State;
import device.Phone;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Telegram sign-in as a user meets it, and switching between two accounts: an e-mail account signs
 * up and out; "Continue with Telegram" opens Telegram's authorization: cancelled there, the app
 * shows its message; the next time the user confirms, the return link's code is exchanged and the
 * new Telegram account ends signed in (its account screen shows Telegram linked); signed out, the
 * e-mail account signs in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = device.PhoneNetwork.Lookups.class)
public class AccountTelegramTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void telegramSignInThenSwitchBackToTheEmailAccount() throws Exception {
        AccessStatusKt.refreshScheduled = false; // a new process: its "scheduled once" flag is not yet set
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("ann@example.com", "ann");
        shownOnceReady("Connect");
        tapOnceShown("Settings");
        tapOnceShown("Sign out");

        // Cancelled on Telegram's page: the return has no code, the attempt ends with the app's message.
        tapOnceShown("Continue with Telegram");
        onTelegramPage(false);
        shownOnceReady("Telegram sign-in wasn't completed. Try again.");
        tapOnceShown("Continue with Telegram");
        onTelegramPage(true);
        tapOnceShown("To the main screen");
        shownOnceReady("Connect");
        // The sign-in's last step (TokenLoginTask -> BackgroundTask 15) schedules the periodic access refresh.
        assertEquals(1, WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("access_status_periodic_v1").get().size());
        State state = replacement.server.state();
        synchronized (state) {
            assertEquals(2, state.accounts.size());
            assertTrue(state.accounts.values().stream()
                    .anyMatch(account -> AccountHandlers.TELEGRAM_TEST_SUBJECT.equals(account.identities.get("telegram"))));
        }
        tapOnceShown("Settings");
        tapOnceShown("Account");
        assertTrue(shownOnceReady("Linked · Unlink").contains("Telegram"));
        Phone.back();
        tapOnceShown("Sign out");

        tapOnceShown("Sign in with email");
        ReplacementServer.signIn("ann@example.com", "Secret-pass-123");
        shownOnceReady("Connect");
        tapOnceShown("Settings");
        List<String> settings = shownOnceReady("Sign out");
        assertTrue(settings.toString(), settings.contains("ann@example.com"));
    }

    /**
     * A new Telegram account has its identity verified by Telegram: its trial starts from the plan
     * screen with no e-mail step, and it ends on the home screen, after a restart too.
     */
    @Test
    public void newTelegramAccountStartsTheTrialWithoutAnEmailStep() throws Exception {
        Phone.launch();
        tapOnceShown("Continue with Telegram");
        onTelegramPage(true);
        tapOnceShown("Start a 7-day free trial");
        tapOnceShown("Skip");
        tapOnceShown("Settings");
        tapOnceShown("Subscription");
        shownOnceReady("Your trial");
        Phone.restart();
        List<String> home = shownOnceReady("Connect");
        assertTrue(home.toString(), home.contains("Settings"));
    }

    /** Restarted while the user is on Telegram's page, the app completes the sign-in once they confirm there. */
    @Test
    public void restartWhileOnTelegramsPageThenConfirmSignsIn() throws Exception {
        Phone.launch();
        tapOnceShown("Continue with Telegram");
        restartOnTelegramsPage();
        onTelegramPage(true);
        tapOnceShown("Start a 7-day free trial");
    }

    /** Linking Telegram from the account screen, restarted while on Telegram's page: confirmed there, the account ends linked. */
    @Test
    public void restartWhileLinkingTelegramThenConfirmLinks() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp("lin@example.com", "lin");
        tapOnceShown("Settings");
        tapOnceShown("Account");
        ReplacementServer.tapOnceContained("Link");
        restartOnTelegramsPage();
        onTelegramPage(true);
        tapOnceShown("Settings");
        tapOnceShown("Account");
        shownOnceReady("Linked · Unlink");
    }

    /** Telegram's page opened (the browser started), then the app's process ends. */
    private static void restartOnTelegramsPage() throws Exception {
        for (int i = 0; i < 100 && org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Phone.waitSeconds(0.1);
        }
        Phone.restart();
    }

    /** Once the app has checked that Telegram is reachable and opened its authorization page, the user confirms or cancels there. */
    private void onTelegramPage(boolean confirm) throws InterruptedException {
        State state = replacement.server.state();
        String done = confirm ? Phone.telegramConfirm(state) : Phone.telegramCancel(state);
        for (int i = 0; i < 100 && done.startsWith("no "); i++) {
            Phone.waitSeconds(0.1);
            done = confirm ? Phone.telegramConfirm(state) : Phone.telegramCancel(state);
        }
        assertTrue(done + Phone.texts(), done.contains(" in Telegram"));
    }
}
