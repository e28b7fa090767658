/*
 * Runs one of three controller jobs as a Runnable, chosen by kind. Kind 0 refreshes the state
 * machine through UiUpdater kind 0. Kind 1 requests a fresh link session only while the controller
 * is resumed and its host is ready. Any other kind resyncs the scanner and may show the open
 * request, unless the controller was destroyed.
 */
package app.devicelink;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final DeviceLinkController owner;

    public DeferredTask(DeviceLinkController deviceLinkController, int i) {
        this.kind = i;
        this.owner = deviceLinkController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                DeviceLinkController deviceLinkController = this.owner;
                DeviceLinkController.refreshFromSource(deviceLinkController, new UiUpdater(deviceLinkController, 0));
                break;
            case 1:
                DeviceLinkController deviceLinkController2 = this.owner;
                if (deviceLinkController2.resumed && deviceLinkController2.host.isReady()) {
                    deviceLinkController2.requestLinkSession(true);
                }
                break;
            default:
                DeviceLinkController deviceLinkController3 = this.owner;
                if (!deviceLinkController3.destroyed) {
                    deviceLinkController3.syncScanner();
                    deviceLinkController3.maybeShowOpenRequest();
                }
                break;
        }
    }
}
