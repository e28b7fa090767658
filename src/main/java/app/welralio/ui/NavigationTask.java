/*
 * Deferred navigation action run as a Kotlin Function0. kind selects one of three moves, and each
 * checks the screen captured at construction before changing the activity's screen and redrawing.
 * Every branch returns Unit.
 */
package app.welralio.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

public final class NavigationTask implements Function0 {
    // 0: back to main, 1: leave usage, other: open settings
    public final int kind;
    public final Screen fromScreen;
    public final WelraLioMainActivity activity;

    public NavigationTask(Screen screen, WelraLioMainActivity welraLioMainActivity, int kind) {
        this.kind = kind;
        this.fromScreen = screen;
        this.activity = welraLioMainActivity;
    }

    @Override // Function0
    public final Object invoke() {
        Screen mainScreen = Screen.MAIN;
        Screen settingsScreen = Screen.SETTINGS;
        Unit obj = Unit.INSTANCE;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        Screen current = this.fromScreen;
        switch (this.kind) {
            case 0:
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                // Kind 0 does nothing on MAIN or CONNECTING. From any other screen it writes MAIN
                // straight into state and redraws.
                if (current != mainScreen && current != Screen.CONNECTING) {
                    welraLioMainActivity.state.screen = mainScreen;
                    welraLioMainActivity.refreshScreen();
                }
                return obj;
            case 1:
                AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                // Kind 1 does nothing on USAGE. Otherwise it calls setScreen, keeping SETTINGS if
                // that was the origin and choosing MAIN in every other case.
                if (current != Screen.USAGE) {
                    welraLioMainActivity.setScreen(current == settingsScreen ? current : mainScreen);
                }
                return obj;
            default:
                AtomicLong atomicLong3 = WelraLioMainActivity.nextRequestId;
                // Any other kind opens SETTINGS unless it is already showing, then refreshes both
                // the screen and the settings content.
                if (current != settingsScreen) {
                    welraLioMainActivity.state.screen = settingsScreen;
                    welraLioMainActivity.refreshScreen();
                    welraLioMainActivity.refreshSettings();
                }
                return obj;
        }
    }
}
