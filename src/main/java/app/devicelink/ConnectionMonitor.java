package app.devicelink;

/**
 * The code entry's submit action: hands the typed code (the controller's pendingCode) to the link
 * flow, which checks it and asks the server for the request.
 */
public final class ConnectionMonitor implements Runnable {
    public final DeviceLinkController controller;

    public ConnectionMonitor(DeviceLinkController controller) {
        this.controller = controller;
    }

    public final void submit() {
        DeviceLinkController.refreshFromSource(controller, new ActionFunction(2, controller.pendingCode));
    }

    @Override
    public final void run() {
        submit();
    }
}
