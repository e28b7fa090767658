package app.welralio.ui;

/**
 * Startup milestones the activity logs (onStartupMilestone): the first frame drawn, the saved
 * state read back, and the first runtime STATUS of the VPN service answered.
 */
public enum RuntimeStatusEvent {
    FIRST_FRAME_DRAWN,
    PERSISTED_STATE_RESTORED,
    RUNTIME_STATUS_RESOLVED
}
