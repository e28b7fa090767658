/*
 * Full-size filler view that paints only the palette's background color.
 */
package app.welralio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public final class CoverView extends View {
    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawColor(Palette.background());
    }

    public final void setCoveredByOpaqueSheet(boolean covered) {
        // 4 is View.INVISIBLE, which hides the view but keeps its layout space, and 0 is
        // View.VISIBLE.
        setVisibility(covered ? 4 : 0);
    }

    public CoverView(Context context) {
        super(context);
    }
}
