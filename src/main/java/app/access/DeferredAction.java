/*
 * Runs one of five deferred steps chosen by kind, using the captured target and the int in
 * scrollY. Depending on kind, that int is a completion flag, a service start id, a scroll offset
 * or a frame token. The default case compares its token with the map's current frame counter, so a
 * run whose token no longer matches does nothing.
 */
package app.access;

import android.widget.ImageView;

import app.billing.VpnIntents;
import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.ui.FirstLaunchGuideView;
import app.welralio.ui.OrbitMapPreview;
import app.welralio.ui.PermissionsScreen;
import app.welralio.ui.RegionMapView;
import app.welralio.ui.TunnelState2;

/**
 * Posted unit of work selected by {@link #kind}; {@link #target} and {@link #scrollY} hold the
 * captured object and int value.
 */
public final class DeferredAction implements Runnable {

    public final int kind;
    public final int scrollY;
    public final Object target;

    /**
     * The two constructors differ only in argument order. Both store the same three fields.
     */
    public DeferredAction(int scrollY, Object target, int kind) {
        this.kind = kind;
        this.scrollY = scrollY;
        this.target = target;
    }

    public DeferredAction(Object target, int scrollY, int kind) {
        this.kind = kind;
        this.target = target;
        this.scrollY = scrollY;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Completes the manager's pending request with the stored int as its flag, passing
                // false as the last argument.
                PurchaseManager account = (PurchaseManager) target;
                int successFlag = scrollY;
                PurchaseManager.completePending(successFlag, account, false);
                return;
            }
            case 1: {
                VpnIntents intents = WelraLioVpnService.Companion;
                WelraLioVpnService service = (WelraLioVpnService) target;
                int startId = scrollY;
                // stopSelf with a start id stops the service only if that id is still its most
                // recent start request.
                service.stopSelf(startId);
                return;
            }
            case 2: {
                // Scrolls vertically to the stored offset. Running this later lets it take effect
                // after layout.
                PermissionsScreen screen = (PermissionsScreen) target;
                int scrollY = this.scrollY;
                screen.scrollView.scrollTo(0, scrollY);
                return;
            }
            case 3: {
                FirstLaunchGuideView guide = (FirstLaunchGuideView) target;
                int scrollY = this.scrollY;
                guide.contentScroll.scrollTo(0, scrollY);
                return;
            }
            default: {
                RegionMapView map = (RegionMapView) target;
                int token = scrollY;
                // Acts only if the token still equals the map's frame counter and the view is
                // attached. A stale or detached post leaves the map untouched.
                if (token == map.getFrameCounter() && map.isAttachedToWindow()) {
                    map.captureFrame();
                    map.setReady(true);
                    map.setFrameQueued(false);
                    map.updateAccessibility();
                    map.layoutMarkers();
                    // Value 4 is INVISIBLE, so the texture view keeps its layout space while
                    // hidden.
                    map.getTextureView().setVisibility(4);
                    TunnelState2 state = map.getMemory();
                    OrbitMapPreview profile = state.profile;
                    if (profile != null) {
                        OrbitMapPreview profile3 =
                                profile.lightAppearance == map.getUseGradient() ? profile : null;
                        if (profile3 != null) {
                            ImageView imageView = map.getSnapshotView();
                            imageView.setImageBitmap(profile3.bitmap);
                            imageView.setVisibility(0);
                        }
                    }
                    // Resets the received-byte count and removes any pending frame runnable before
                    // redrawing the globe and showing the fallback notice.
                    state.bytesReceived = 0L;
                    map.removeCallbacks(map.getFrameRunnable());
                    map.getGlobeView().invalidate();
                    RegionMapView.fallbackNoticeOf(map).setVisibility(0);
                }
                return;
            }
        }
    }
}
