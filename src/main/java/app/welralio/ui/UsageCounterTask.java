package app.welralio.ui;

public final class UsageCounterTask implements Runnable {
    public final int mode;
    public final PendingAction target;

    public UsageCounterTask(PendingAction target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PendingAction action = this.target;
        // Both branches call execute(), so every mode value runs the same action.
        switch (this.mode) {
            case 0:
                action.execute();
                return;
            default:
                action.execute();
                return;
        }
    }
}
