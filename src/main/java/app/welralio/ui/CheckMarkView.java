/*
 * Draws a square checkbox face: when checked, a filled rounded rectangle with a round-capped tick
 * stroked on top; when unchecked, only a thin rounded outline in the fill color. The activity
 * supplies the dp-to-pixel conversion. The single Paint and Path are reused on every draw, so each
 * branch sets every paint property it needs and the path is reset before it is rebuilt.
 */
package app.welralio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class CheckMarkView extends View {
    public final WelraLioMainActivity activity;
    public final Paint paint;
    public final Path path;
    public boolean checked;
    /**
     * Both colors are read from Palette when the view is built, so a later palette change does not
     * recolor this view unless these fields are reassigned.
     */
    public int fillColor = Palette.backgroundText();
    public int strokeColor = Palette.paletteEnabled ? Palette.white : Palette.black;

    public CheckMarkView(WelraLioMainActivity activity, Context context, boolean checked) {
        super(context);
        this.activity = activity;
        this.checked = checked;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded corners and the tick.
        paint = new Paint(1);
        path = new Path();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float width = getWidth();
        float height = getHeight();

        WelraLioMainActivity activity = this.activity;
        float radius = activity.dpToPx(4);

        Paint paint = this.paint;

        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawRoundRect(0.0f, 0.0f, width, height, radius, radius, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(activity.dpToPx(2));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(strokeColor);

            Path path = this.path;
            path.reset();
            // The tick points are fractions of the view size, so the mark scales with it; in a
            // 100x100 view the stroke runs from (24,52) to (44,72) to (78,30).
            path.moveTo(width * 0.24f, height * 0.52f);
            path.lineTo(width * 0.44f, height * 0.72f);
            path.lineTo(width * 0.78f, height * 0.30f);
            canvas.drawPath(path, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(activity.dpToPx(1));
            paint.setColor(fillColor);

            // The outline is inset by half of its 1dp stroke width because a stroke is centered on
            // the rectangle edge; without the inset, half of the line would be clipped at the view
            // bounds.
            float stroke = WelraLioMainActivity.dpToPxFloat(activity, 0.5f);
            canvas.drawRoundRect(stroke, stroke, width - stroke, height - stroke, radius, radius, paint);
        }
    }
}
