package app.welralio.ui;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.access.AwardParser;
import app.welralio.android.ReplacementServer;
import app.welralio.android.WelraLioMainActivity;
import backend.BillingHandlers;
import device.Phone;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Plans and billing as a user meets them, each job from a new account on the free plan (signed
 * up through the app's screens) that opens the plan screen again from Settings: the trial, an
 * external checkout paid on the provider's page (with its invoice), renewal turned off and on, a
 * card added on the provider's setup page, and a free-time award found from its inbox notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class BillingJobsTest {
    private static final String EMAIL = "bill@example.com";

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void trialOfferedToSignedInAccountStartsAndShowsTrialAccess() throws Exception {
        openPlansOnFreePlan();
        tapOnceShown("Start a 7-day free trial");
        tapOnceShown("Settings");
        tapOnceShown("Subscription");
        // Access now runs to the trial's end, on the trial's plan, and the screen says when the trial ends.
        List<String> shown = shownOnceReady("Plus: until " + dayIn(7));
        assertTrue(shown.toString(), shown.contains("Your trial ends on " + dayIn(7)) && shown.contains("Your trial"));
        Map<String, Object> held = BillingHandlers.subscriptionOf(replacement.server.state(), EMAIL);
        assertEquals("trial", held.get("provider"));
        assertEquals("trialing", held.get("status"));
    }

    @Test
    public void discountCheckoutPaidOnTheWebShowsPlanCardAndInvoice() throws Exception {
        checkoutPaidOnTheWeb();
        tapOnceShown("Subscription");
        List<String> shown = shownOnceReady("visa •••• 4242");
        assertTrue(shown.toString(), shown.contains("1 invoice") && shown.contains("Your plan “Plus”"));
        assertEquals("external", BillingHandlers.subscriptionOf(replacement.server.state(), EMAIL).get("provider"));
        Phone.tap("1 invoice");
        List<String> invoices = shownOnceReady("Invoices");
        assertTrue(invoices.toString(), invoices.stream().anyMatch(text -> text.contains("3.99") && text.contains("paid")));
    }

    @Test
    public void renewalTurnedOffAndOnAgain() throws Exception {
        checkoutPaidOnTheWeb();
        tapOnceShown("Subscription");
        tapOnceShown("Turn off renewal");
        shownOnceReady("Turn on renewal");
        assertEquals("canceled_period_active", BillingHandlers.subscriptionOf(replacement.server.state(), EMAIL).get("status"));
        Phone.tap("OK");
        tapOnceShown("Turn on renewal");
        shownOnceReady("Turn off renewal");
        assertEquals("active", BillingHandlers.subscriptionOf(replacement.server.state(), EMAIL).get("status"));
    }

    /**
     * A plan paid on the web reaches the app when the access status worker (or a push) asks it to
     * refresh its access (ACCESS_REFRESH_REQUESTED): the app finds the handed-off payment done and
     * goes to the main screen, and Settings goes from the free plan to the paid one.
     */
    @Test
    public void accessRefreshRequestShowsPlanPaidOnTheWeb() throws Exception {
        checkoutPaidOnTheWeb();
        assertTrue(shownOnceReady("Settings").contains("Free"));
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("app.welralio.android.action.ACCESS_REFRESH_REQUESTED").setPackage("app.welralio.android"));
        shownOnceReady("Connect");
        tapOnceShown("Settings");
        shownOnceReady("Plus");
    }

    @Test
    public void paymentMethodAddedOnProviderPageIsListed() throws Exception {
        openPlansOnFreePlan();
        tapOnceShown("To the main screen");
        tapOnceShown("Settings");
        tapOnceShown("Subscription");
        // Until the subscription screen's billing load has brought the methods, a tap only refreshes it.
        for (int i = 0; i < 150 && !((WelraLioMainActivity) Phone.activity()).connectRequested2; i++) {
            Phone.waitSeconds(0.1);
        }
        tapOnceShown("Payment methods");
        tapOnceShown("Add payment method");
        // The app hands the provider's card setup page to the browser.
        Intent browser = null;
        for (int i = 0; i < 50 && browser == null; i++) {
            Phone.waitSeconds(0.1);
            browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no browser opened", browser);
        assertTrue(browser.getDataString(), browser.getDataString().contains("/provider/setup-sessions/"));
        payOnProviderPage(false);
        tapOnceShown("Back");
        tapOnceShown("Subscription");
        shownOnceReady("visa •••• 4242");
    }

    /** "Manage subscriptions" hands the service's subscriptions page to the browser and connects nothing. */
    @Test
    public void manageSubscriptionsOpensSubscriptionsPageInBrowser() throws Exception {
        openPlansOnFreePlan();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Activities started before the tap are not the browser's.
        }
        tapOnceShown("Manage subscriptions");
        Phone.waitSeconds(1);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no browser opened", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(replacement.server.baseUrl() + "/subscriptions", browser.getDataString());
        assertTrue(replacement.server.state().vpn.sessions.isEmpty());
    }

    /**
     * A free-time code is redeemed through the promo plan screen: the server records the award
     * (and tells the account in its inbox, with the award's link), and the app shows the award's
     * plan. The inbox (loaded once a connect has registered the device) opens the award from the
     * notice, and from there the award history lists it.
     */
    @Test
    public void freeTimeCodeRecordsAwardListedInAwardHistory() throws Exception {
        openPlansOnFreePlan();
        ReplacementServer.enterCode("EXTRA30");
        tapOnceShown("Activate promo plan");
        tapOnceShown("Settings");
        shownOnceReady("Plus");
        List<Map<String, Object>> awards = BillingHandlers.awardsOf(replacement.server.state(), EMAIL);
        assertEquals(1, awards.size());
        assertEquals(30L, awards.get(0).get("amount"));
        assertEquals("active", awards.get(0).get("status"));

        Phone.back();
        tapOnceShown("Connect");
        Phone.command("vpn-consent");
        Phone.waitSeconds(2);
        tapOnceShown("Notifications");
        tapOnceShown(LocalizedStrings.getString("Подробнее"));
        tapOnceShown(LocalizedStrings.getString("Вся история"));
        // The history's entry for the award (a gift): its span of free time.
        String span = AwardParser.formatTimestamp((String) awards.get(0).get("starts_at")) + " → "
                + AwardParser.formatTimestamp((String) awards.get(0).get("ends_at"));
        List<String> history = shownOnceReady(LocalizedStrings.getString("Подарок"));
        assertTrue(history.toString(), history.stream().anyMatch(text -> text.endsWith(span)));
    }

    /** On a promo plan, Settings' own "Renew subscription" button opens the plans, which manage the current plan. */
    @Test
    public void renewButtonOnPromoPlanOpensPlansManagingCurrentPlan() throws Exception {
        openPlansOnFreePlan();
        ReplacementServer.enterCode("WELCOME3");
        tapOnceShown("Activate promo plan");
        tapOnceShown("Settings");
        shownOnceReady("Plus");
        tapOnceShown("Renew subscription");
        List<String> shown = shownOnceReady("CURRENT PLAN");
        assertTrue(shown.toString(), !shown.contains("Activate the free plan") && !shown.contains("Choose your plan"));
    }

    /** Opening the plan screen is no restore: Google Play's purchases are not checked, so no "nothing to restore" dialog. */
    @Test
    public void openingPlansShowsNoRestoreDialog() throws Exception {
        openPlansOnFreePlan();
        Phone.waitSeconds(2);
        List<String> shown = Phone.texts();
        assertFalse(shown.toString(), shown.contains("There's no subscription to restore in this Google Play account."));
    }

    /** Signs up on the free plan, then opens the plan screen from Settings ("Renew subscription"). */
    private static void openPlansOnFreePlan() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        ReplacementServer.signUp(EMAIL, "bill");
        tapOnceShown("Settings");
        tapOnceShown("Renew subscription");
        shownOnceReady("Choose your plan");
    }

    /**
     * A discount code's plan is paid outside the app: the app opens the provider's checkout page,
     * the user pays it there and goes to Settings without leaving the app (the app has not been
     * told of the payment).
     */
    private void checkoutPaidOnTheWeb() throws Exception {
        checkoutOpenedWithCode();
        payOnProviderPage(true);
        tapOnceShown("To the main screen");
        tapOnceShown("Settings");
    }

    private void checkoutOpenedWithCode() throws Exception {
        openPlansOnFreePlan();
        ReplacementServer.enterCode("SAVE20");
        tapOnceShown("Activate promo plan");
        shownOnceReady("Finish paying, then return to the app. We'll refresh your subscription.");
    }

    /** Back from the provider's page, the app finds the plan paid: the code is used, and no longer pending. */
    @Test
    public void returnFromPaidCheckoutClearsUsedCode() throws Exception {
        checkoutOpenedWithCode();
        Phone.background();
        payOnProviderPage(true);
        Phone.foreground();
        tapOnceShown("Settings");
        shownOnceReady("Plus");
        tapOnceShown("Renew subscription");
        shownOnceReady("Enter a promotion code");
        Phone.waitSeconds(2);
        List<String> shown = Phone.texts();
        assertTrue(shown.toString(), !shown.contains("Activate promo plan") && shown.stream().noneMatch(text -> text.contains("already")));
        assertNull(((WelraLioMainActivity) Phone.activity()).getPreferencesStore().readProtected("pending_promotion"));
    }

    /**
     * The checkout paid while the app stays open, the promo plan is activated again: the subscription is already
     * active, which counts as success, and the app finds the paid plan.
     */
    @Test
    public void checkoutAgainAfterPaymentFindsPaidPlan() throws Exception {
        checkoutOpenedWithCode();
        payOnProviderPage(true);
        tapOnceShown("Activate promo plan");
        tapOnceShown("Settings");
        shownOnceReady("Plus");
    }

    /** A code whose plan would replace the paid one: the plan screen shows the current plan that it manages. */
    @Test
    public void replacingCodeOnPaidPlanShowsCurrentPlan() throws Exception {
        replacingCodeEnteredOnPaidPlan();
        assertTrue(shownOnceReady("Activate promo plan").contains("CURRENT PLAN"));
    }

    /** "Activate promo plan" asks first; confirmed, the code's plan takes the paid plan's place. */
    @Test
    public void replacingCodeOnPaidPlanRedeemedOnceConfirmed() throws Exception {
        replacingCodeEnteredOnPaidPlan();
        tapOnceShown("Activate promo plan");
        Phone.tap("Activate promo plan");
        shownOnceReady("Your promo plan, Plus, is active.");
        assertEquals("promotion", BillingHandlers.subscriptionOf(replacement.server.state(), EMAIL).get("provider"));
    }

    /** SAVE20 paid on the provider's page (the app told of it on return), then WELCOME3 entered on the plan screen. */
    private void replacingCodeEnteredOnPaidPlan() throws Exception {
        checkoutOpenedWithCode();
        Phone.background();
        payOnProviderPage(true);
        Phone.foreground();
        tapOnceShown("Settings");
        shownOnceReady("Plus");
        tapOnceShown("Renew subscription");
        ReplacementServer.enterCode("WELCOME3");
    }

    /** The user, on the provider's web page, pays the open checkout (or enters a card in the open card setup). */
    private void payOnProviderPage(boolean checkout) throws Exception {
        String page = BillingHandlers.openSessionPage(replacement.server.state(), replacement.server.baseUrl(), EMAIL, checkout);
        assertNotNull("no open provider session", page);
        HttpURLConnection pay = (HttpURLConnection) new URL(page).openConnection();
        pay.setRequestMethod("POST");
        pay.setDoOutput(true);
        pay.setRequestProperty("Content-Type", "application/json");
        try (OutputStream body = pay.getOutputStream()) {
            body.write("{\"brand\":\"visa\",\"last4\":\"4242\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, pay.getResponseCode());
    }

    private static String dayIn(int days) {
        return TelegramUtils.formatDateDefault(java.time.Instant.now().plus(java.time.Duration.ofDays(days)).toString());
    }
}
