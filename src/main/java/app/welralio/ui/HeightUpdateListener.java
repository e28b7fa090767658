package app.welralio.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Steps the globe's height animation: the animated height goes to the layout, and the bottom
 * inset moves from its start value to the catalogue height by the same fraction.
 */
public final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RegionMapView view;
    public final int startInset;
    public final int endInset;

    public HeightUpdateListener(RegionMapView view, int startInset, int endInset) {
        this.view = view;
        this.startInset = startInset;
        this.endInset = endInset;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        ViewGroup.LayoutParams params = this.view.getLayoutParams();
        if (params != null) {
            params.height = (Integer) animator.getAnimatedValue();
            this.view.setLayoutParams(params);
        }
        this.view.updateBottomInset(Math.round(this.startInset + (this.endInset - this.startInset) * animator.getAnimatedFraction()));
    }
}
