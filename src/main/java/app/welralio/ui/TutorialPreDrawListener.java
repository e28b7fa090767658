package app.welralio.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Before each frame: puts the overlay's hole around its targets (with padding) and places the
 * tooltip below the hole, or above it when there is more room there, within the overlay.
 */
public final class TutorialPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final TutorialOverlay overlay;

    public TutorialPreDrawListener(TutorialOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public boolean onPreDraw() {
        TutorialOverlay overlay = this.overlay;
        overlay.getLocationOnScreen(overlay.overlayLocation);
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        boolean found = false;
        for (Object item : overlay.targets) {
            View target = (View) item;
            if (!target.isShown() || target.getWidth() == 0 || target.getHeight() == 0) {
                continue;
            }
            target.getLocationOnScreen(overlay.targetLocation);
            float x = overlay.targetLocation[0] - overlay.overlayLocation[0];
            float y = overlay.targetLocation[1] - overlay.overlayLocation[1];
            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, x + target.getWidth());
            bottom = Math.max(bottom, y + target.getHeight());
            found = true;
        }
        int padding = overlay.padding;
        int height = overlay.getHeight();
        int gap = padding;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.scrollView.getLayoutParams();
        int oldTop = params.topMargin;
        int oldMax = overlay.maxHeight;
        if (found) {
            overlay.holeRect.set(left - padding, top - padding, right + padding, bottom + padding);
            overlay.cornerRadius = padding * 2;
            overlay.hasHole = true;
            int spaceBelow = height - (int) overlay.holeRect.bottom - gap * 2;
            int spaceAbove = (int) overlay.holeRect.top - gap * 2;
            if (spaceBelow >= spaceAbove) {
                params.topMargin = (int) overlay.holeRect.bottom + gap;
                overlay.maxHeight = Math.max(0, spaceBelow);
            } else {
                int tooltip = Math.min(overlay.scrollView.getHeight(), Math.max(0, spaceAbove));
                params.topMargin = Math.max(gap, (int) overlay.holeRect.top - gap - tooltip);
                overlay.maxHeight = Math.max(0, spaceAbove);
            }
        } else {
            overlay.hasHole = false;
            int tooltip = overlay.scrollView.getHeight();
            params.topMargin = Math.max(gap, (height - tooltip) / 2);
            overlay.maxHeight = Math.max(0, height - gap * 2);
        }
        overlay.invalidate();
        overlay.fadeIn(false);
        if (params.topMargin != oldTop || overlay.maxHeight != oldMax) {
            overlay.scrollView.setLayoutParams(params);
            return false;
        }
        return true;
    }
}
