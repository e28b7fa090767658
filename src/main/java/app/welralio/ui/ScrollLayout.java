/*
 * A ScrollView that caps its height to the space left between the activity's top padding and
 * bottom inset, and never lets it exceed the overlay's maxHeight.
 */
package app.welralio.ui;

import android.view.View;
import android.widget.ScrollView;

import app.welralio.android.WelraLioMainActivity;

public final class ScrollLayout extends ScrollView {
    public final WelraLioMainActivity activity;
    public final TutorialOverlay layout;

    public ScrollLayout(WelraLioMainActivity context, TutorialOverlay layout) {
        super(context);
        this.activity = context;
        this.layout = layout;
    }

    @Override
    public final void onMeasure(int i, int i2) {
        int size = View.MeasureSpec.getSize(i2);
        // Example: size 2000, top 200, bottom 100, padding 24 gives 2000−200−100−48 = 1652, then
        // the minimum with maxHeight. Below 1 clamps to 1, and AT_MOST lets content be shorter.
        int available = size - this.activity.contentTopPadding - this.activity.bottomInset - this.layout.padding * 2;
        super.onMeasure(i, View.MeasureSpec.makeMeasureSpec(Math.min(available < 1 ? 1 : available, this.layout.maxHeight), View.MeasureSpec.AT_MOST));
    }
}
