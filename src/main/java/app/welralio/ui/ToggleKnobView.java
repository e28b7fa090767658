/*
 * Custom view that draws a pill-shaped toggle track and a round knob for a checked and enabled
 * state fixed at construction. onDraw fills the track with a colour picked from both flags. It
 * adds an inset outline when the toggle is enabled and unchecked, or checked and disabled. It then
 * draws the knob at the right end when checked and at the left end otherwise.
 */
package app.welralio.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicLong;

public final class ToggleKnobView extends View {
    public final WelraLioMainActivity activity;
    public final boolean checked;
    public final boolean enabled;
    public final Paint paint;

    public ToggleKnobView(WelraLioMainActivity activity, WelraLioMainActivity context, boolean checked, boolean enabled) {
        super(context);
        this.activity = activity;
        this.checked = checked;
        this.enabled = enabled;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, so edges are smoothed.
        this.paint = new Paint(1);
    }

    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float width = getWidth();
        float height = getHeight();
        // Half the height gives fully rounded ends and is also the knob centre's distance from the
        // nearer end.
        float radius = height / 2.0f;
        Paint paint = this.paint;
        Paint.Style fill = Paint.Style.FILL;
        paint.setStyle(fill);
        boolean isChecked = this.checked;
        boolean enabled = this.enabled;
        paint.setColor(enabled ? isChecked ? Palette.tertiaryContainerText() : Palette.onSurfaceText() : isChecked ? Palette.primaryText() : Palette.outlineText());
        canvas.drawRoundRect(0.0f, 0.0f, width, height, radius, radius, paint);
        WelraLioMainActivity activity = this.activity;
        if (enabled && !isChecked) {
            // The outline is inset by half its stroke width, 1 dp for a 2 dp stroke, so the whole
            // stroke stays inside the view bounds.
            paint.setStyle(Paint.Style.STROKE);
            AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
            paint.setStrokeWidth(activity.dpToPx(2));
            paint.setColor(Palette.subtleText());
            canvas.drawRoundRect(WelraLioMainActivity.dpToPxFloat(activity, 1.0f), WelraLioMainActivity.dpToPxFloat(activity, 1.0f),
                    width - WelraLioMainActivity.dpToPxFloat(activity, 1.0f), height - WelraLioMainActivity.dpToPxFloat(activity, 1.0f), radius, radius, paint);
            // Style goes back to FILL so the knob drawn below is filled; the other branch does the
            // same with a 0.5 dp inset for its 1 dp stroke.
            paint.setStyle(fill);
        } else if (isChecked && !enabled) {
            paint.setStyle(Paint.Style.STROKE);
            AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
            paint.setStrokeWidth(activity.dpToPx(1));
            paint.setColor(Palette.borderColor());
            canvas.drawRoundRect(WelraLioMainActivity.dpToPxFloat(activity, 0.5f), WelraLioMainActivity.dpToPxFloat(activity, 0.5f),
                    width - WelraLioMainActivity.dpToPxFloat(activity, 0.5f), height - WelraLioMainActivity.dpToPxFloat(activity, 0.5f), radius, radius, paint);
            paint.setStyle(fill);
        }
        // -1 is opaque white as an ARGB int, used for the knob when unchecked and disabled.
        paint.setColor(enabled ? isChecked ? Palette.onSurfaceVariantDark() : Palette.subtleText() : isChecked ? Palette.white : -1);
        // Knob radius is 10 dp when checked and enabled, 12 dp when checked and disabled, and 8 dp
        // when unchecked in either state.
        int knobDp = isChecked && enabled ? 10 : isChecked ? 12 : 8;
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        // Example: a checked view 60 px wide and 30 px tall puts the knob centre at (45, 15).
        canvas.drawCircle(isChecked ? width - radius : radius, radius, activity.dpToPx(knobDp), paint);
    }
}
