/*
 * Full-screen onboarding overlay that dims everything except an optional rounded hole and shows a
 * scrollable tooltip card near the top. onDraw fills the view with an even-odd path so the hole
 * stays clear, then outlines it. This class only reads hasHole, holeRect and cornerRadius, and
 * keeps a PopupPositionListener registered as a pre-draw listener while attached. Touches outside
 * the card are swallowed, except a press inside the hole on the connect step. When the activity
 * has a tutorial fade pending, the overlay starts invisible and fadeIn reveals it.
 */
package app.welralio.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.access.OnboardingStep;
import app.api.TaskRunner;
import app.welralio.android.WelraLioMainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class TutorialOverlay extends FrameLayout {
   public float cornerRadius;
   public boolean hasHole;
   public final WelraLioMainActivity activity;
   public final OnboardingStep step;
   public final List targets;
   public final Paint dimPaint;
   public final Paint strokePaint;
   public final Path holePath;
   public final RectF holeRect;
   public final int[] overlayLocation;
   public final int[] targetLocation;
   public final int padding;
   public int maxHeight;
   public final ScrollLayout scrollView;
   public final PopupPositionListener preDrawListener;
   public boolean pendingFadeIn;

   public TutorialOverlay(WelraLioMainActivity activity, OnboardingStep step, List targets, LinearLayout content, int availableWidth) {
      super(activity);
      Intrinsics.checkNotNullParameter(step, "step");
      this.activity = activity;
      this.step = step;
      this.targets = targets;
      Paint dim = new Paint(1);
      // Opaque black given alpha 184 of 255, about 72 percent, for the dimmed area.
      dim.setColor(ContrastColors.setAlphaComponent(-16777216, 184));
      this.dimPaint = dim;
      Paint stroke = new Paint(1);
      stroke.setStyle(Paint.Style.STROKE);
      AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
      stroke.setStrokeWidth(activity.dpToPx(2));
      // White at alpha 217, about 85 percent, for the hole outline.
      stroke.setColor(ContrastColors.setAlphaComponent(-1, 217));
      this.strokePaint = stroke;
      this.holePath = new Path();
      this.holeRect = new RectF();
      this.overlayLocation = new int[2];
      this.targetLocation = new int[2];
      this.padding = activity.dpToPx(12);
      this.maxHeight = Integer.MAX_VALUE;
      ScrollLayout scroll = new ScrollLayout(activity, this);
      scroll.setVerticalScrollBarEnabled(true);
      scroll.addView(content, new FrameLayout.LayoutParams(-1, -2));
      this.scrollView = scroll;
      this.preDrawListener = new PopupPositionListener(this);
      this.setWillNotDraw(false);
      // The card is the available width less 20 dp per side, but never under 220 dp. Example at
      // density 2: 400 px available gives 320 px, raised to 440 px.
      int width = availableWidth - activity.dpToPx(20) * 2;
      int minWidth = activity.dpToPx(220);
      int tooltipWidth = width < minWidth ? minWidth : width;
      // Gravity 49 is top plus horizontal centre.
      this.addView(this.scrollView, new FrameLayout.LayoutParams(tooltipWidth, -2, 49));
      boolean animatorsEnabled = ValueAnimator.areAnimatorsEnabled();
      // With a pending fade, the whole overlay stays transparent until fadeIn runs, and the
      // card-only fade below is skipped.
      if (activity.tutorialFadePending && animatorsEnabled) {
         this.setAlpha(0.0F);
         this.pendingFadeIn = true;
         return;
      }

      // Otherwise, when this step differs from the activity's current step, only the card fades in
      // over 180 ms.
      if (activity.currentOnboardingStep != step && animatorsEnabled) {
         this.scrollView.setAlpha(0.0F);
         this.scrollView.animate().alpha(1.0F).setDuration(180L).start();
      }
   }

   /**
    * Runs at most once per overlay. Unless forced, it waits until the card has a measured height
    * and, when there are targets, until the hole is placed. Example: targets present but hasHole
    * false means it returns. Clearing the activity flag stops later overlays from starting hidden.
    */
   public final void fadeIn(boolean force) {
      if (!this.pendingFadeIn
         || !force && (this.scrollView.getHeight() == 0 || !this.targets.isEmpty() && !this.hasHole)) {
         return;
      }

      this.pendingFadeIn = false;
      this.activity.tutorialFadePending = false;
      this.animate().alpha(1.0F).setStartDelay(120L).setDuration(260L).start();
   }

   @Override
   public final boolean dispatchTouchEvent(MotionEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
      // Action 0 is a press down. Only presses outside the card's current bounds are checked
      // against the hole.
      if (event.getActionMasked() == 0
         && !(event.getX() >= this.scrollView.getX()
            && event.getX() < this.scrollView.getX() + (float)this.scrollView.getWidth()
            && event.getY() >= this.scrollView.getY()
            && event.getY() < this.scrollView.getY() + (float)this.scrollView.getHeight())) {
         float x = event.getX();
         float y = event.getY();
         boolean insideHole;
         if (this.hasHole) {
            insideHole = this.holeRect.contains(x, y);
         } else {
            insideHole = false;
         }

         OnboardingStep step = this.step;
         Intrinsics.checkNotNullParameter(step, "step");
         // On the connect step, touches inside the highlighted hole go to the views below
         if (step == OnboardingStep.CONNECT && insideHole) {
            // Returning false leaves the gesture unhandled here, so it reaches the views beneath
            // the hole.
            return false;
         }
      }

      // Every other event goes to the children, and onTouchEvent then consumes what they leave.
      return super.dispatchTouchEvent(event);
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Added here and removed in onDetachedFromWindow, so the listener is registered only while
      // attached.
      this.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
      if (this.pendingFadeIn) {
         this.postDelayed(new TaskRunner(this, 21), 600L);
      }
   }

   @Override
   public final void onDetachedFromWindow() {
      this.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
      super.onDetachedFromWindow();
   }

   @Override
   public final void onDraw(Canvas canvas) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      Path path = this.holePath;
      path.reset();
      // With even-odd filling, the inner rounded rectangle cancels the outer one, leaving the hole
      // undimmed.
      path.setFillType(Path.FillType.EVEN_ODD);
      path.addRect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), Path.Direction.CW);
      if (this.hasHole) {
         float radius = this.cornerRadius;
         path.addRoundRect(this.holeRect, radius, radius, Path.Direction.CW);
      }

      canvas.drawPath(path, this.dimPaint);
      if (this.hasHole) {
         float radius = this.cornerRadius;
         canvas.drawRoundRect(this.holeRect, radius, radius, this.strokePaint);
      }
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
      // Consuming every event that reaches the overlay keeps touches on the dimmed area from
      // reaching views below.
      return true;
   }
}
