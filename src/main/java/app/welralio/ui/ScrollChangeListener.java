/*
 * Asks the given RegionMapView to schedule a frame on every scroll change reported by the view
 * tree it is registered with.
 */
package app.welralio.ui;

import android.view.ViewTreeObserver;

public final class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener
{
    public final RegionMapView scrollView;

    public ScrollChangeListener(final RegionMapView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void onScrollChanged() {
        this.scrollView.scheduleFrame();
    }
}
