package app.welralio.ui;

public final class UsageCounterTask implements Runnable {
    public final int mode;
    public final DeferredAction target;

    public UsageCounterTask(DeferredAction target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DeferredAction action = this.target;
        // Both branches call invoke(), so every mode value runs the same action.
        switch (this.mode) {
            case 0:
                action.invoke();
                return;
            default:
                action.invoke();
                return;
        }
    }
}
