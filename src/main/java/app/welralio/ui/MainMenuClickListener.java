/*
 * Handles clicks from the main menu, with the action code chosen at construction deciding which
 * activity operation a click runs. The actions reconnect or set a flag, request VPN permission,
 * navigate to the main screen, open an external destination, the plans, the about dialog or the
 * help, show a Google sign-in confirmation, and by default return to sign-in. Several actions
 * check activity state first and do nothing when the check fails.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.view.View;

import app.access.ScreenRoute;
import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int action;
    public final WelraLioMainActivity activity;

    public MainMenuClickListener(WelraLioMainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                WelraLioMainActivity welraLioMainActivity = activity;
                // When disconnected it schedules a reconnect; when already connected it only sets
                // isZeroConfig to true.
                if (!welraLioMainActivity.isConnected) {
                    welraLioMainActivity.scheduleReconnect();
                } else {
                    welraLioMainActivity.isZeroConfig = true;
                }
                break;
            }
            case 1:
                activity.requestVpnPermission(4404);
                break;
            case 2:
                activity.setScreen(Screen.MAIN);
                break;
            case 3:
                activity.openDestination("https://examplevpn.example");
                break;
            // Actions 4 and 5 both open the plans.
            case 4:
                activity.openPlans();
                break;
            case 5:
                activity.openPlans();
                break;
            case 6: {
                WelraLioMainActivity welraLioMainActivity = activity;
                // Runs only when this is not the first launch, the state is not synced, the
                // account is ready and onboarding is complete; in every other case the click is
                // ignored.
                if (!welraLioMainActivity.state.isFirstLaunch && !welraLioMainActivity.state.isSynced && welraLioMainActivity.isAccountReady() && welraLioMainActivity.isOnboardingComplete()) {
                    welraLioMainActivity.settingsTab = ScreenRoute.HOME;
                    if (welraLioMainActivity.hasPaymentPending) {
                        welraLioMainActivity.resetToSubscriptionSettings();
                    } else {
                        // Without a pending payment, the overlay is cleared and MAIN is set
                        // directly on the state, and then refreshScreen redraws it.
                        SessionState sessionState = welraLioMainActivity.state;
                        sessionState.overlay = null;
                        sessionState.screen = Screen.MAIN;
                        welraLioMainActivity.refreshScreen();
                    }
                }
                break;
            }
            case 7:
                WelraLioMainActivity.showAbout(this.activity);
                break;
            case 8:
                this.activity.openHelp();
                break;
            case 9: {
                WelraLioMainActivity welraLioMainActivity = activity;
                // The dialog appears only outside the first launch and while the account is not
                // ready.
                if (!welraLioMainActivity.state.isFirstLaunch && !welraLioMainActivity.isAccountReady()) {
                    TitledAlertDialogBuilder dialogBuilder = welraLioMainActivity.createDialogBuilder();
                    // Each string is passed to VpnMessages2.localize as an English and Russian
                    // pair; the neutral and positive buttons use DialogClickListener codes 6 and
                    // 7, and the null negative listener simply closes the dialog.
                    dialogBuilder.setTitle(VpnMessages2.localize("Sign in with Google", "Войти через Google")).setMessage(VpnMessages2.localize("We'll create an ExampleVPN account the first time you sign in. By continuing, you accept our terms of service.", "При первом входе мы создадим аккаунт ExampleVPN. Продолжая, вы принимаете условия использования.")).setNeutralButton(VpnMessages2.localize("Terms of service", "Условия использования"), new DialogClickListener(welraLioMainActivity, 6)).setNegativeButton(VpnMessages2.cancel(), null).setPositiveButton(VpnMessages2.localize("Sign in with Google", "Войти через Google"), new DialogClickListener(welraLioMainActivity, 7));
                    AlertDialog dialog = dialogBuilder.create();
                    Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
                    // Shown through the activity's showDialog rather than by calling show on the
                    // dialog.
                    welraLioMainActivity.showDialog(dialog);
                    break;
                }
                break;
            }
            // Any other action value, including a negative one, returns to sign-in unless this is
            // the first launch.
            default:
                if (!activity.state.isFirstLaunch) {
                    activity.resetToSignIn();
                    break;
                }
                break;
        }
    }
}
