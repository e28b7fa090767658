/*
 * Pre-draw hook that places a tutorial popup around a highlight hole cut over target views. Each
 * pass measures the union of visible target bounds relative to the overlay and pads it into the
 * hole. It caps the popup scroll view's height to the room left between the window insets, then
 * picks a vertical offset below the hole, above it, or centred. Overlay state is updated and
 * redrawn only when the hole or offset changes, the overlay fades in on every pass, and returning
 * true lets drawing continue.
 */
package app.welralio.ui;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;

import app.access.OnboardingStep;
import app.welralio.android.WelraLioMainActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.ranges.RangesKt;

public final class PopupPositionListener implements ViewTreeObserver.OnPreDrawListener {
    public final TutorialOverlay view;

    public PopupPositionListener(TutorialOverlay tutorialOverlay) {
        this.view = tutorialOverlay;
    }

    public final boolean onPreDraw() {
        TutorialOverlay tutorialOverlay = this.view;
        // A zero-sized overlay skips all measuring but still fades in below.
        if (tutorialOverlay.getWidth() != 0 && tutorialOverlay.getHeight() != 0) {
            int[] overlayLocation = tutorialOverlay.overlayLocation;
            tutorialOverlay.getLocationInWindow(overlayLocation);
            // The bounds start inverted, with left and top at the largest float and right and
            // bottom at its negative, so the first counted target sets all four.
            float right = -3.4028235E38f;
            boolean hasTarget = false;
            float left = Float.MAX_VALUE;
            float top = Float.MAX_VALUE;
            float bottom = -3.4028235E38f;
            // Union of the bounds of all visible targets, relative to the overlay
            for (View target : (List<View>) tutorialOverlay.targets) {
                // Detached or zero-sized targets are ignored; if none qualify, hasTarget stays
                // false and the hole collapses to an all-zero rect.
                if (target.isAttachedToWindow() && target.getWidth() != 0 && target.getHeight() != 0) {
                    int[] location = tutorialOverlay.targetLocation;
                    target.getLocationInWindow(location);
                    float x = location[0] - overlayLocation[0];
                    float y = location[1] - overlayLocation[1];
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    float targetWidth = target.getWidth();
                    // Width and height are multiplied by the view's scale, so a target scaled to
                    // 0.5 adds only half its size beyond its position.
                    right = Math.max(right, target.getScaleX() * targetWidth + x);
                    float targetHeight = target.getHeight();
                    bottom = Math.max(bottom, target.getScaleY() * targetHeight + y);
                    hasTarget = true;
                }
            }
            AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
            WelraLioMainActivity welraLioMainActivity = tutorialOverlay.activity;
            // The hole extends 4 dp beyond the targets on every side.
            float margin = welraLioMainActivity.dpToPx(4);
            float holeBottom = 0.0f;
            float holeLeft;
            if (hasTarget) {
                holeLeft = left - margin;
            } else {
                holeLeft = 0.0f;
            }
            float holeTop;
            if (hasTarget) {
                holeTop = top - margin;
            } else {
                holeTop = 0.0f;
            }
            float holeRight;
            if (hasTarget) {
                holeRight = right + margin;
            } else {
                holeRight = 0.0f;
            }
            if (hasTarget) {
                holeBottom = bottom + margin;
            }
            int topInset = welraLioMainActivity.topInset;
            int padding = tutorialOverlay.padding;
            int minY = topInset + padding;
            int maxY = tutorialOverlay.getHeight() - welraLioMainActivity.bottomInset - padding;
            int available = maxY - minY;
            // Clamped to at least 1 so the min and coerceIn calls below keep a valid range when
            // insets and padding exceed the overlay height.
            if (available < 1) {
                available = 1;
            }
            float paddingF = padding;
            float aboveHole = holeTop - paddingF;
            // space is the larger of the padded gap above the hole and the padded gap below it.
            int space = (int) Math.max(aboveHole - minY, maxY - holeBottom - paddingF);
            OnboardingStep step = tutorialOverlay.step;
            // On the CONNECTION_TOOLS step, a hole that leaves less than min(220 dp, half the
            // available height) is dropped and the popup is centred instead. Example: available
            // 1000 px, space 400 px and 220 dp at 660 px give a limit of 500, so 400 < 500 drops
            // the hole.
            if (step == OnboardingStep.CONNECTION_TOOLS && hasTarget && space < Math.min(welraLioMainActivity.dpToPx(220), available / 2)) {
                hasTarget = false;
            }
            if (hasTarget) {
                // With a hole, the popup height cap is the free space clamped between min(96 dp,
                // available) and available.
                available = RangesKt.coerceIn(space, Math.min(welraLioMainActivity.dpToPx(96), available), available);
            }
            int maxHeight = tutorialOverlay.maxHeight;
            View scrollView = tutorialOverlay.scrollView;
            // requestLayout runs only when the cap changes, so steady frames do not trigger a new
            // layout.
            if (maxHeight != available) {
                tutorialOverlay.maxHeight = available;
                scrollView.requestLayout();
            }
            // The height is read from the last layout pass, so a cap changed above takes effect on
            // a later frame.
            float popupHeight = scrollView.getHeight();
            float translation = welraLioMainActivity.topInset + padding;
            float limit = tutorialOverlay.getHeight() - welraLioMainActivity.bottomInset - padding;
            if (!hasTarget) {
                // Centred between the inset limits, but never placed above the top limit.
                float centered = (limit + translation - popupHeight) / 2.0f;
                if (!(centered < translation)) {
                    translation = centered;
                }
            } else {
                // Prefer below the hole, then above it, then as low as fits
                float below = paddingF + holeBottom;
                // Example: limit 2000, holeBottom 1200, padding 40 and a popup 600 tall give below
                // = 1240, and 1840 <= 2000, so the popup sits under the hole.
                if (below + popupHeight <= limit) {
                    translation = below;
                } else {
                    float above = aboveHole - popupHeight;
                    if (above >= translation) {
                        translation = above;
                    } else {
                        // If neither side fits, the popup goes as low as it fits, but never above
                        // the top limit.
                        float clamped = limit - popupHeight;
                        if (!(clamped < translation)) {
                            translation = clamped;
                        }
                    }
                }
            }
            boolean hasHole = tutorialOverlay.hasHole;
            RectF holeRect = tutorialOverlay.holeRect;
            // Compared with the last applied values so invalidate runs only when something moved.
            if (hasTarget != hasHole || holeRect.left != holeLeft || holeRect.top != holeTop || holeRect.right != holeRight
                    || holeRect.bottom != holeBottom || scrollView.getTranslationY() != translation) {
                tutorialOverlay.hasHole = hasTarget;
                holeRect.set(holeLeft, holeTop, holeRight, holeBottom);
                // The corner radius is 12 dp on the CONNECT step and 14 dp otherwise.
                tutorialOverlay.cornerRadius = welraLioMainActivity.dpToPx(step == OnboardingStep.CONNECT ? 12 : 14);
                scrollView.setTranslationY(translation);
                tutorialOverlay.invalidate();
            }
        }
        tutorialOverlay.fadeIn(false);
        return true;
    }
}
