/*
 * Gives the device-link screens a narrow view of WelraLioMainActivity: the current account token,
 * the device auth API, screen checks, accessibility announcements, and posting or cancelling
 * callbacks. A caller takes a token from getToken, does its work, and then passes the result to
 * dispatch with that same token, so postIfCurrent receives the generation and account id the work
 * began under. The second group of methods forwards to the first under other names.
 */
package app.welralio.ui;

import app.api.DeviceAuthApi;
import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityAccess {
    public final WelraLioMainActivity activity;
    /** The activity as the Context the device-link views are built with. */
    public final WelraLioMainActivity context;

    public ActivityAccess(WelraLioMainActivity welraLioMainActivity) {
        this.activity = welraLioMainActivity;
        this.context = welraLioMainActivity;
    }

    /**
     * Returns whatever currentAccount reports at the moment of the call; callers should capture it
     * before starting work so dispatch can later be tagged with it.
     */
    public final AccountOperationToken getToken() {
        return activity.currentAccount();
    }

    public final void announce(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        activity.getWindow().getDecorView().announceForAccessibility(text);
    }

    /**
     * Forwards the token's generation and account id to postIfCurrent together with the callback.
     */
    public final void dispatch(AccountOperationToken accountOperationToken, Function0 callback) {
        Intrinsics.checkNotNullParameter(accountOperationToken, "token");
        WelraLioMainActivity welraLioMainActivity = activity;
        String accountId = accountOperationToken.accountId;
        welraLioMainActivity.postIfCurrent(accountOperationToken.generation, accountId, callback);
    }

    public final boolean isDevicesSettings() {
        return activity.state.screen == Screen.SETTINGS_DEVICES;
    }

    public final boolean isDeviceLinkSettings() {
        return activity.state.screen == Screen.SETTINGS_DEVICE_LINK;
    }

    public final DeviceAuthApi getSessionInfo() {
        return activity.getDependencies().deviceAuthApi;
    }

    /**
     * Handler.removeCallbacks only removes posts of this same Runnable instance from mainHandler;
     * an equal but different instance is not removed.
     */
    public final void cancelPending(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "action");
        activity.mainHandler.removeCallbacks(runnable);
    }

    /**
     * With clearScreen true, currentScreen3 is set to null before refreshScreen; with false, the
     * screen is only refreshed.
     */
    public final void resetView(boolean clearScreen) {
        WelraLioMainActivity welraLioMainActivity = activity;
        if (clearScreen) welraLioMainActivity.currentScreen3 = null;
        welraLioMainActivity.refreshScreen();
    }

    // The same members under the names the device-link classes call them by.
    public final DeviceAuthApi api() {
        return getSessionInfo();
    }

    public final DeviceAuthApi authApi() {
        return getSessionInfo();
    }

    public final DeviceAuthApi authToken() {
        return getSessionInfo();
    }

    public final AccountOperationToken currentToken() {
        return getToken();
    }

    public final void removeCallbacks(Runnable runnable) {
        cancelPending(runnable);
    }

    public final void rerender(boolean clearScreen) {
        resetView(clearScreen);
    }

    /**
     * Reports true only on the devices settings screen, not on the device-link settings screen.
     */
    public final boolean isReady() {
        return isDevicesSettings();
    }

    /**
     * An overload by parameter type, unrelated to the final no-argument Object.notify().
     */
    public final void notify(String text) {
        announce(text);
    }
}
