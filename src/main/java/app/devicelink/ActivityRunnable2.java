package app.devicelink;

/** Identity-provider sign-in result: it failed. */
public final class ActivityRunnable2 implements ActivityActionTask {
    public static final ActivityRunnable2 INSTANCE = new ActivityRunnable2();

    private ActivityRunnable2() {
    }
}
