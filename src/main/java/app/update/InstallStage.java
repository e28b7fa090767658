package app.update;

/**
 * Lists the stages an update install can report, from opened to failed.
 */
public enum InstallStage {
    OPENED,

    WAITING_FOR_VPN,

    INSTALL_IN_PROGRESS,

    NEEDS_INSTALL_PERMISSION,

    NOT_READY,

    FAILED;
}
