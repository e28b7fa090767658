package app.welralio.ui;

/** The permissions the permission screen asks for, one button each. */
public enum ToggleState {
    VPN,
    NOTIFICATIONS,
    CAMERA
}
