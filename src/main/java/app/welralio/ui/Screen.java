package app.welralio.ui;

/**
 * The screens of the main activity; SessionState.screen names the one shown.
 * The order is the first commit's: DeviceLinkController.handlePendingDeepLink opens a link on
 * ordinal 8 (the home screen) and on ordinals 10 to 19, and postpones it on every other screen.
 */
public enum Screen {
    SPLASH,
    WELCOME,
    WALKTHROUGH,
    SIGN_IN,
    SIGN_UP,
    SAVED_ACCOUNT,
    PLAN,
    EMAIL_VERIFICATION,
    MAIN,
    CONNECTING,
    USAGE,
    NOTIFICATIONS,
    SETTINGS,
    SETTINGS_ACCOUNT,
    SETTINGS_SUBSCRIPTION,
    SETTINGS_DEVICES,
    SETTINGS_DEVICE_LINK,
    SETTINGS_CONNECTION,
    SETTINGS_PRIVACY,
    SETTINGS_ABOUT,
    PATH_QUALITY
}
