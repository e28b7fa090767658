/*
 * A custom View with two drawing modes, chosen by which constructor is used. The two-activity
 * constructor sets mode 0, a bar chart of traffic history that reads the activity's
 * animationValues, txHistory and pageIndex on every draw. The Context constructor sets mode 1, a
 * fixed artwork drawable scaled to cover the view and faded at the top and bottom. onDraw switches
 * on mode, and source holds either the activity or the drawable, so the cast in each branch relies
 * on that pairing.
 */
package app.welralio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.R;

public final class BackgroundView extends View {
    public final int mode;
    public final Paint paint;
    public final Object source;

    /**
     * The first activity becomes the data source read in onDraw, and the second becomes the view's
     * context.
     */
    public BackgroundView(WelraLioMainActivity welraLioMainActivity, WelraLioMainActivity welraLioMainActivity2) {
        super(welraLioMainActivity2);

        this.mode = 0;
        this.source = welraLioMainActivity;
        // Paint(1) sets ANTI_ALIAS_FLAG, so the rounded bars get smooth edges.
        this.paint = new Paint(1);
    }

    public BackgroundView(Context context) {
        super(context);

        this.mode = 1;
        Drawable d = context.getDrawable(R.drawable.orbit_horizon);
        // getDrawable can return null. Failing here means the Drawable cast in onDraw never meets
        // null.
        if (d == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        this.source = d;
        this.paint = new Paint();
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services skip this decorative
        // view.
        setImportantForAccessibility(2);
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        switch (this.mode) {
            case 0:
                // 34 bars sampled from the history, starting at the activity's pageIndex.
                WelraLioMainActivity activity = (WelraLioMainActivity) this.source;
                float bar = activity.dpToPx(2);
                float barWidth = activity.dpToPx(1);
                // There are 33 gaps of size bar between the 34 bars. Example: a 700 px width with
                // a 4 px gap gives (700 - 132) / 34 ≈ 16.7 px per bar, and the width never drops
                // below one dp.
                float availableWidth = (getWidth() - 33 * bar) / 34;
                if (availableWidth < barWidth) {
                    availableWidth = barWidth;
                }
                float drawHeight = getHeight();
                if (drawHeight < 1.0f) {
                    drawHeight = 1.0f;
                }

                // The local named pageIndex holds the array length. txHistory is read with the
                // same indices, so it must be at least as long as animationValues.
                int pageIndex = activity.animationValues.length;
                // Because maxTotal starts at 1, an all-zero history still divides by 1, and every
                // bar falls back to the two-dp minimum height.
                float maxTotal = 1.0f;
                for (int i = 0; i < pageIndex; i++) {
                    maxTotal = Math.max(maxTotal, activity.animationValues[i] + activity.txHistory[i]);
                }
                for (int i2 = 0; i2 < 34; i2++) {
                    // The loop samples 34 evenly spaced positions in the ring, starting at
                    // activity.pageIndex and wrapping with modulo. Example: with length 60 and
                    // pageIndex 50, bar 10 reads (50 + 600 / 34) % 60 = (50 + 17) % 60 = 7.
                    int index = ((activity.pageIndex + ((i2 * activity.animationValues.length) / 34)) % activity.animationValues.length);
                    float total = activity.animationValues[index] + activity.txHistory[index];
                    float barHeight = Math.max(activity.dpToPx(2), (total / maxTotal) * drawHeight);
                    float left = (bar + availableWidth) * i2;
                    // Every fifth bar (0, 5, 10 and so on) takes the accent colour and the rest
                    // take the tertiary text colour, all at alpha 140.
                    this.paint.setColor(ContrastColors.withAlpha(i2 % 5 == 0 ? Palette.pick(Palette.primaryLightAlt, "#573583") : Palette.tertiaryText(), 140));
                    canvas.drawRoundRect(left, drawHeight - barHeight, left + availableWidth, drawHeight, activity.dpToPx(1), activity.dpToPx(1), this.paint);
                }
                return;
            default:
                // Artwork scaled to cover the view, faded out towards top and bottom.
                canvas.save();
                canvas.clipRect(0, 0, getWidth(), getHeight());

                // The image is scaled to cover a 1536 by 1024 base, and the larger ratio wins so
                // both sides are filled. Example: a 1080 by 1920 view gives max(0.70, 1.875) =
                // 1.875, an image of 2880 by 1920, and left = -900.
                float f6 = Math.max(getWidth() / 1536.0f, getHeight() / 1024.0f);
                float f7 = 1536 * f6;
                float f8 = 1024 * f6;
                float left2 = (getWidth() - f7) / 2;
                float top = (getHeight() - f8) * 0.5f;
                ((Drawable) this.source).setBounds((int) left2, (int) top, (int) (left2 + f7), (int) (top + f8));
                if (Palette.paletteEnabled) {
                    // When the palette flag is set, the art goes into a layer composited with
                    // SCREEN blending. The xfermode is cleared afterwards so the gradient pass
                    // below blends normally.
                    this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                    int iSaveLayer = canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(), this.paint);
                    ((Drawable) this.source).draw(canvas);
                    canvas.restoreToCount(iSaveLayer);
                    this.paint.setXfermode(null);
                } else {
                    ((Drawable) this.source).draw(canvas);
                }

                // Masking with 16777215 (0xFFFFFF) drops the alpha byte. The fade is therefore
                // opaque at both edges and transparent between 15% and 72% of the height.
                this.paint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, getHeight(),
                        new int[]{Palette.onSurfaceVariantDark(), Palette.onSurfaceVariantDark() & 16777215, 16777215 & Palette.onSurfaceVariantDark(), Palette.onSurfaceVariantDark()},
                        new float[]{0.0f, 0.15f, 0.72f, 1.0f},
                        Shader.TileMode.CLAMP));
                canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), this.paint);
                // This restore pairs with the save before clipRect and removes the clip.
                canvas.restore();
                return;
        }
    }
}
