package app.welralio.ui;

/**
 * The screens of the main activity; SessionState.screen names the one shown.
 */
public enum Screen {
    SPLASH,
    WELCOME,
    WALKTHROUGH,
    SIGN_IN,
    SIGN_UP,
    MAIN,
    CONNECTING,
    PLAN,
    USAGE,
    NOTIFICATIONS,
    PATH_QUALITY,
    SAVED_ACCOUNT,
    SETTINGS,
    SETTINGS_ACCOUNT,
    SETTINGS_SUBSCRIPTION,
    SETTINGS_DEVICES,
    SETTINGS_DEVICE_LINK,
    SETTINGS_CONNECTION,
    SETTINGS_PRIVACY,
    SETTINGS_ABOUT,
    EMAIL_VERIFICATION
}
