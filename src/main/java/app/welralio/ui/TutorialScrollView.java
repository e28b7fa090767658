package app.welralio.ui;

import android.widget.ScrollView;
import app.welralio.android.WelraLioMainActivity;

/** The tutorial tooltip's scroller: never taller than the overlay's maxHeight. */
public final class TutorialScrollView extends ScrollView {
    public final TutorialOverlay overlay;

    public TutorialScrollView(WelraLioMainActivity activity, TutorialOverlay overlay) {
        super(activity);
        this.overlay = overlay;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int limit = this.overlay.maxHeight;
        if (limit != Integer.MAX_VALUE) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, limit), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
