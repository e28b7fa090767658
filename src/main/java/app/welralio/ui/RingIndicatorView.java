/*
 * Draws a thin ring centred in the view, plus a solid centre dot when filled is set, using the
 * current color. The first activity supplies dp-to-pixel conversion and the second is the view's
 * context.
 */
package app.welralio.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class RingIndicatorView extends View {
    public int color;
    public final boolean filled;
    public final Paint paint;
    public final WelraLioMainActivity activity;

    public RingIndicatorView(WelraLioMainActivity activity, WelraLioMainActivity context, boolean filled) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.activity = activity;
        this.filled = filled;
        this.color = Palette.backgroundText();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float width = getWidth() / 2.0f;
        float height = getHeight() / 2.0f;
        float min = Math.min(getWidth(), getHeight()) / 2.0f;
        Paint paint = this.paint;
        paint.setStyle(Paint.Style.STROKE);
        WelraLioMainActivity welraLioMainActivity = this.activity;
        paint.setStrokeWidth(welraLioMainActivity.dpToPx(1));
        paint.setColor(this.color);
        // The ring's radius is half the shorter side minus 1dp, so the ring stays inside a
        // non-square view. A 48 by 40 px view gets centre (24, 20) and radius 20 px minus 1dp.
        canvas.drawCircle(width, height, min - welraLioMainActivity.dpToPx(1), paint);
        if (this.filled) {
            paint.setStyle(Paint.Style.FILL);
            // The dot's radius is half of that half-side, which is 10 px in the example above.
            canvas.drawCircle(width, height, min * 0.5f, paint);
        }
    }
}
