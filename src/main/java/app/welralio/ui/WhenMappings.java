package app.welralio.ui;

import app.update.DownloadState;

/**
 * Kotlin's switch table of the notifications screen's download button: the case index of each
 * DownloadState (0 for none: "Download update"; 1 "Install update"; 2 "Retry download"; 3 to 5
 * already downloading).
 */
public final class WhenMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[DownloadState.values().length];

    static {
        $EnumSwitchMapping$0[DownloadState.SUCCESSFUL.ordinal()] = 1;
        $EnumSwitchMapping$0[DownloadState.FAILED.ordinal()] = 2;
        $EnumSwitchMapping$0[DownloadState.PENDING.ordinal()] = 3;
        $EnumSwitchMapping$0[DownloadState.RUNNING.ordinal()] = 4;
        $EnumSwitchMapping$0[DownloadState.PAUSED.ordinal()] = 5;
    }

    private WhenMappings() {
    }
}
