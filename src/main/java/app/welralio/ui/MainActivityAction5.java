/*
 * Runs one of several main-activity actions or builds a value on demand, chosen by the caseId
 * fixed at construction. The cases that build something return it: the /v1/auth/me response,
 * GatewayApi, DeviceRegistrar, SessionRoutingVerifier or the icon font. Every other case changes
 * the activity or its SessionState, usually followed by refreshScreen, and returns Unit.
 * state.isFirstLaunch works as a busy flag here. Case 18 sets it while email confirmation runs,
 * and the sign-in, sign-up, resend and confirm cases do nothing while it is true.
 */
package app.welralio.ui;

import android.graphics.Typeface;
import android.os.Handler;

import app.access.OnboardingStore;
import app.android.control.CorrelationContext;
import app.android.control.DeviceRegistrar;
import app.android.control.SessionRoutingVerifier;
import app.android.control.TunnelServiceBaseUrls;
import app.api.ApiClient;
import app.api.AuthApi;
import app.api.GatewayApi;
import app.tunnel.vpn.Dispatcher;
import app.devicelink.DeviceLinkController;
import app.devicelink.UiUpdater;
import ui.ActivityHolder;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.R;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

// Activity callbacks and lazy initializers, selected by caseId.
public final class MainActivityAction5 implements Function0 {
    /**
     * Values 0 to 28 have their own case. Any other value falls to default, which switches to
     * Telegram sign-in.
     */
    public final int caseId;
    public final WelraLioMainActivity activity;

    public MainActivityAction5(WelraLioMainActivity act, int i) {
        this.caseId = i;
        this.activity = act;
    }

    @Override
    public final Object invoke() {
        // Only case 25 uses this, to hold the plan option its search finds.
        Object match = null;
        Unit unit = Unit.INSTANCE;
        final WelraLioMainActivity welraLioMainActivity = this.activity;
        switch (this.caseId) {
            case 0: {
                SessionState state = welraLioMainActivity.state;
                // Clears the busy flag and shows that connecting a plan through Telegram is
                // temporarily unavailable and that the link is saved.
                state.isFirstLaunch = false;
                LocalizedStrings se = LocalizedStrings.instance;
                state.subscriptionPlanName = LocalizedStrings.getString("Подключение тарифа через Telegram временно недоступно. Ссылка сохранена. Попробуйте позже.");
                welraLioMainActivity.refreshScreen();
                break;
            }
            case 1: {
                AuthApi client = welraLioMainActivity.getDependencies().accountClient;
                CorrelationContext context = new CorrelationContext(7, null, null);
                String baseUrl = client.baseUrl;
                // Returns the account client's GET /v1/auth/me result as this invoke's value
                // instead of Unit, with a fresh CorrelationContext.
                return ApiClient.requestWithDefaults(client.client, "GET", baseUrl, "/v1/auth/me", null, context, null, null, 488);
            }
            case 2:
                welraLioMainActivity.reloadAccount();
                break;
            case 3: {
                SessionState state = welraLioMainActivity.state;
                state.screen = Screen.MAIN;
                welraLioMainActivity.refreshScreen();
                welraLioMainActivity.updateNotification();
                break;
            }
            case 4:
                // Each call builds a new GatewayApi from the activity's service base URLs and HTTP
                // client.
                return new GatewayApi((TunnelServiceBaseUrls) welraLioMainActivity.serviceBaseUrls.getValue(),
                        welraLioMainActivity.getHttpClient());
            case 5:
                welraLioMainActivity.openDiagnostics();
                break;
            case 6: {
                String accountId = welraLioMainActivity.currentAccountId();
                // The tour-completed flag is stored per account, so it is skipped when no account
                // id is known. The tour still closes and tourStep returns to 1 either way.
                if (accountId != null) {
                    OnboardingStore store = welraLioMainActivity.getOnboardingStore();
                    store.setFlag(accountId, "tour_completed");
                }
                welraLioMainActivity.tourStep = 1;
                SessionState state = welraLioMainActivity.state;
                state.screen = Screen.MAIN;
                welraLioMainActivity.refreshScreen();
                welraLioMainActivity.showHome();
                welraLioMainActivity.updateHomeHints(true);
                break;
            }
            case 7:
                return new DeviceRegistrar(welraLioMainActivity.getDependencies());
            case 8:
                // Settings' "Renew subscription" (a promo or trial plan): the plans.
                welraLioMainActivity.openPlans();
                break;
            case 9:
                welraLioMainActivity.closeSettings();
                break;
            case 10:
                return new SessionRoutingVerifier(
                        welraLioMainActivity.getDependencies(),
                        new ScreenBuilder(welraLioMainActivity, 2),
                        welraLioMainActivity.vpnController,
                        120);
            case 11:
                welraLioMainActivity.openSettings();
                break;
            case 12: {
                Typeface font = welraLioMainActivity.getResources().getFont(R.font.material_symbols_rounded);
                return font;
            }
            case 13:
                welraLioMainActivity.accessibilityHidden = false;
                break;
            case 14: {
                SessionState state = welraLioMainActivity.state;
                if (!state.isFirstLaunch) {
                    // state.vpnState holds a CredentialKind here. PASSWORD signs in with the
                    // password; any other kind requests a sign-in code.
                    if (state.vpnState == CredentialKind.PASSWORD) {
                        welraLioMainActivity.signInWithPassword();
                    } else {
                        welraLioMainActivity.requestSignInCode();
                    }
                }
                break;
            }
            case 15:
                welraLioMainActivity.showHome();
                break;
            case 16:
                // Sign-up and resend are ignored while another account operation is running.
                if (!welraLioMainActivity.state.isFirstLaunch) {
                    welraLioMainActivity.submitSignUp(false);
                }
                break;
            case 17:
                if (!welraLioMainActivity.state.isFirstLaunch) {
                    welraLioMainActivity.resendVerificationCode();
                }
                break;
            case 18: {
                SessionState state = welraLioMainActivity.state;
                if (!state.isFirstLaunch) {
                    // The code is trimmed before its length is checked. A code under 16
                    // characters, such as "  AB12 " which trims to 4, only shows a prompt to enter
                    // the full code from the email.
                    String code = StringsKt.trim((CharSequence) state.errorSummary).toString();
                    if (code.length() < 16) {
                        LocalizedStrings se66 = LocalizedStrings.instance;
                        state.subscriptionPlanName = LocalizedStrings.getString("Введите полный код подтверждения из письма.");
                        welraLioMainActivity.refreshScreen();
                    } else {
                        // The message is cleared and isFirstLaunch set before the refresh. This
                        // blocks repeat submissions while AccountAction 7 confirms the code on the
                        // executor, and a progress text shows meanwhile.
                        state.subscriptionPlanName = null;
                        state.isFirstLaunch = true;
                        LocalizedStrings se69 = LocalizedStrings.instance;
                        state.captchaToken = LocalizedStrings.getString("Подтверждаем почту…");
                        welraLioMainActivity.refreshScreen();
                        AccountAction action = new AccountAction(7, welraLioMainActivity, code);
                        Dispatcher.execute(welraLioMainActivity.executor, action);
                    }
                }
                break;
            }
            case 19:
                welraLioMainActivity.openSupport();
                break;
            case 20:
                welraLioMainActivity.onBackPressed();
                break;
            case 21:
                welraLioMainActivity.startSignIn(welraLioMainActivity.alwaysShowSignUp);
                break;
            case 22:
                welraLioMainActivity.refreshDevices(true);
                break;
            case 23:
                welraLioMainActivity.refreshDevices(true);
                break;
            case 24: {
                DeviceLinkController link = welraLioMainActivity.getDeviceLinkController();
                // Devices without any camera start linking directly with startLinkAs(false).
                // Otherwise the user picks between scanning a QR code and entering a code, and the
                // UiUpdater of kind 4 handles the choice.
                if (!link.host.context.getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
                    link.startLinkAs(false);
                } else {
                    ActivityHolder holder = link.strings();
                    Messages messages = Messages.instance;
                    String title = Messages.localize("Add a device", "Добавить устройство");
                    String[] options = {
                            Messages.localize("Scan QR code", "Сканировать QR-код"),
                            Messages.enterCode()};
                    UiUpdater onChoice = new UiUpdater(link, 4);
                    ((WelraLioMainActivity) holder.activity).showOptionsDialog(title, options, onChoice);
                }
                break;
            }
            case 25: {
                SessionState state = welraLioMainActivity.state;
                // Leaves the current flow by clearing the busy flag, the message, the entered code
                // text and the captcha token before choosing where to go.
                state.isFirstLaunch = false;
                state.subscriptionPlanName = null;
                state.errorSummary = "";
                state.captchaToken = null;
                String ipv6Mode = state.ipv6Mode;
                Handler mainHandler = welraLioMainActivity.mainHandler;
                // A non-null ipv6Mode names a plan option by optionId or planId. With options
                // o1/p1 and o2/p2, the value "p2" picks o2, sets the tunnel mode to "o2" and posts
                // action 23. With no match, the plan list is shown.
                if (ipv6Mode != null) {
                    state.screen = Screen.PLAN;
                    Iterator iterator = state.servers.iterator();
                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        PlanOption option = (PlanOption) next;
                        if (Intrinsics.areEqual(option.optionId, ipv6Mode) || Intrinsics.areEqual(option.planId, ipv6Mode)) {
                            match = next;
                            break;
                        }
                    }
                    PlanOption selected = (PlanOption) match;
                    if (selected == null) {
                        welraLioMainActivity.refreshScreen();
                        welraLioMainActivity.showPlanList();
                        break;
                    }
                    state.setTunnelMode(selected.optionId);
                    welraLioMainActivity.refreshScreen();
                    // Posting runs the follow-up on a later pass of the main looper, after this
                    // refresh.
                    mainHandler.post(new ActivityActionRunnable2(welraLioMainActivity, 23));
                    break;
                }
                // Without that value, the previous screen is restored. Action 22 is posted only
                // when that screen is PLAN and an offer code is pending.
                state.screen = state.previousScreen;
                welraLioMainActivity.refreshScreen();
                if (state.screen == Screen.PLAN && state.offerCode != null) {
                    mainHandler.post(new ActivityActionRunnable2(welraLioMainActivity, 22));
                }
                break;
            }
            case 26:
                welraLioMainActivity.openPlans();
                break;
            case 27:
                welraLioMainActivity.openPlans();
                break;
            case 28: {
                SessionState state = welraLioMainActivity.state;
                // Resets the sign-in form to the email credential with the password method, then
                // opens the sign-in screen with no message.
                state.subscriptionPlanName = null;
                state.timezone = "";
                state.accountEmail = "";
                state.vpnState = CredentialKind.EMAIL;
                state.vpnConfig = SignInMethod.PASSWORD;
                state.screen = Screen.SIGN_IN;
                welraLioMainActivity.refreshScreen();
                break;
            }
            default: {
                SessionState sessionState = welraLioMainActivity.state;
                // Picks Telegram as the sign-in method and passes false where case 21 passes
                // alwaysShowSignUp.
                sessionState.vpnConfig = SignInMethod.TELEGRAM;
                welraLioMainActivity.startSignIn(false);
                break;
            }
        }
        // Every case that breaks instead of returning yields Unit.
        return unit;
    }
}
