/*
 * Draws a loading spinner as a faint full circle with a brighter 270-degree arc that turns once
 * every 1200 ms. Each onDraw schedules the next frame itself while the view is visible, and a
 * window that becomes visible again restarts that loop.
 */
package app.welralio.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class SpinnerView extends View {
    public final int color;
    public final Paint paint;
    public final RectF arcBounds;
    public final Rect visibleRect;

    public SpinnerView(WelraLioMainActivity activity, int color) {
        super(activity);
        this.color = color;
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        this.paint = paint;
        this.arcBounds = new RectF();
        this.visibleRect = new Rect();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        // The 3dp inset matches the stroke width, so the stroke, which is centred on the oval's
        // edge, stays inside the view.
        float inset = 3 * getResources().getDisplayMetrics().density;
        float width = getWidth() - inset;
        float height = getHeight() - inset;
        RectF rectF = this.arcBounds;
        rectF.set(inset, inset, width, height);
        Paint paint = this.paint;
        paint.setColor(this.color);
        // Alpha 61 of 255 draws the track at about a quarter opacity; the arc then goes back to
        // full opacity.
        paint.setAlpha(61);
        canvas.drawOval(rectF, paint);
        paint.setAlpha(255);
        boolean areAnimatorsEnabled = ValueAnimator.areAnimatorsEnabled();
        float startAngle = 0.0f;
        if (areAnimatorsEnabled) {
            // The angle follows uptime rather than frame count, so skipped frames do not slow the
            // spin. At 1500 ms, 300 / 1200 gives 90 degrees, and the -90 offset makes the arc
            // start at 0. With animators off, the arc stays still and starts at the top.
            startAngle = (((float) (SystemClock.uptimeMillis() % 1200)) / 1200.0f) * 360;
        }
        canvas.drawArc(rectF, startAngle - 90.0f, 270.0f, false, paint);
        // Keep redrawing only while the view is actually visible on screen
        if (areAnimatorsEnabled && isAttachedToWindow() && getWindowVisibility() == 0) {
            if (isShown() && getLocalVisibleRect(this.visibleRect)) {
                // A 33 ms delay gives about 30 frames per second.
                postInvalidateDelayed(33L);
            }
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // 0 is View.VISIBLE; this redraw restarts the frame loop that stopped while the window was
        // hidden.
        if (visibility == 0) {
            invalidate();
        }
    }
}
