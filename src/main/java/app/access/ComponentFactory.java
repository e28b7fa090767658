package app.access;

/**
 * Lambda bodies merged into one class; kind selects the body. Kind 0 is the purchase manager's
 * purchases-updated listener, which the app never drives (it launches no purchase); kind 14 is
 * WorkManager's own task that api/TaskRunner case 11 would run and that nothing builds.
 */
public final class ComponentFactory implements Runnable {
    public final Object target;
    public final int kind;

    public ComponentFactory(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
    }
}
