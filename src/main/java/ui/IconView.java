/*
 * Paints one icon chosen by the `kind` string, at the view's size. At each draw it first asks
 * `IconLoader` for a `Drawable` for that kind, keeping the result until `kind` changes, and
 * stretches it over the whole view. If the loader returns null, the icon is drawn by hand on a
 * 24-unit grid scaled to the view's shorter side. A few kinds are drawn instead as one character
 * of the activity's icon typeface, and both eye kinds share a single outline routine. The paint,
 * paths, matrix and rectangle are scratch objects reused from draw to draw, so each branch sets
 * the paint style and resets the path before using them.
 */
package ui;

import app.welralio.ui.IconLoader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Objects;

import app.welralio.android.WelraLioMainActivity;

/**
 * A plain `View` built in code with a fixed color and weight; only `kind` can change after
 * construction, and only `onDraw` reads it.
 */
public final class IconView extends View {
    /**
     * Only used to get the `materialIcons` typeface for the kinds drawn as a font character.
     */
    public final WelraLioMainActivity activity;
    /**
     * Passed to the loader and also set as the paint color, so the loaded drawable and the
     * hand-drawn shapes share one color.
     */
    public final int color;
    /**
     * Only passed to `IconLoader.loadGlyph`; the hand-drawn shapes and the font character ignore
     * it.
     */
    public final boolean bold;
    /**
     * Public and mutable, and compared with `cachedKind` at each draw. Writing it does not by
     * itself repaint the view, so a caller must also ask for a redraw. It must be non-null when
     * drawn, because its `hashCode` is taken for the switch.
     */
    public String kind;
    /**
     * Holds whatever the loader returned for `cachedKind`. Null means the hand-drawn shapes are
     * used, and the loader is not asked again until `kind` changes.
     */
    public Drawable cachedIcon;
    /**
     * Starts as null, so the first draw with a non-null `kind` always calls the loader.
     */
    public String cachedKind;
    /**
     * Flag 1 is `Paint.ANTI_ALIAS_FLAG`. The one paint serves every branch and keeps its style,
     * width, cap, join, typeface and alignment between draws, which is why each branch sets the
     * style it needs.
     */
    public final Paint paint = new Paint(1);
    /**
     * Scratch contour, reset before each use. Some branches fill it with grid units and transform
     * it into `scaledPath`; others put pixel coordinates in it and draw it directly. `reset()`
     * clears the contours but leaves the fill type unchanged.
     */
    public final Path path = new Path();
    /**
     * Receives `path` scaled by `matrix`, and is overwritten on each transform.
     */
    public final Path scaledPath = new Path();
    /**
     * Scaled about the origin, so grid point (0,0) lands on the view's top-left corner.
     */
    public final Matrix matrix = new Matrix();
    /**
     * Scratch bounds for rounded rectangles, the globe's oval and the lock's arc. It holds pixels
     * everywhere except in the lock branch, where it holds grid units before the path is
     * transformed.
     */
    public final RectF rect = new RectF();

    /**
     * Takes the activity and the context separately: the context goes to `View`, and the activity
     * is only used later for the typeface.
     */
    public IconView(WelraLioMainActivity activity, Context context, String kind, int color, boolean bold) {
        super(context);
        this.activity = activity;
        this.kind = kind;
        this.color = color;
        this.bold = bold;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Reloads only when `kind` differs from the kind last loaded, so an unchanged icon costs
        // no loader call on redraws.
        if (!Objects.equals(this.cachedKind, this.kind)) {
            this.cachedKind = this.kind;
            Object iconLoader = IconLoader.INSTANCE;
            Context context = getContext();
            // Color and bold go to the loader, so one kind drawn with another color or weight
            // needs its own view.
            this.cachedIcon = IconLoader.loadGlyph(context, this.kind, this.color, this.bold);
        }
        Drawable drawable = this.cachedIcon;
        if (drawable != null) {
            // The loaded drawable gets the full width and height, whereas the hand-drawn fallback
            // uses only a square the size of the shorter side.
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
            return;
        }
        // Icons are laid out on a 24x24 grid
        float sx = ((float) Math.min(getWidth(), getHeight())) / 24.0f;
        // With sx = min(w, h) / 24, a 48x36 view gives sx = 1.5. The shapes then fill a 36x36
        // square at the top-left, because no offset is added; only the font character is centred
        // on the full view.
        this.paint.setColor(this.color);
        // Round caps and joins are set here on every fallback draw, which undoes the square cap
        // the gear branch leaves on the shared paint.
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        String str = this.kind;
        // A `break drawEye` leaves this labelled block and skips the font code, landing on the eye
        // outline. A plain `break` only leaves the switch and falls into the font-character code.
        drawEye:
        {
            // The switch tests the hash and then `equals`. A string whose hash matches a case but
            // whose text differs returns with nothing drawn, and an unknown kind hits `default`
            // and draws nothing.
            switch (str.hashCode()) {
                case -1820761141:
                    if (str.equals("external")) {
                        // Branches that transform a grid-unit path still multiply the stroke width
                        // by sx, because the paint width is in pixels and the matrix only moves
                        // points.
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.8f * sx);
                        this.path.reset();
                        // The path is an arrow from (11,13) to the corner (20,4) with its two head
                        // strokes, plus an open box from (18,14) around to (10,6) that leaves a
                        // gap at the top right.
                        this.path.moveTo(14.0f, 4.0f);
                        this.path.lineTo(20.0f, 4.0f);
                        this.path.lineTo(20.0f, 10.0f);
                        this.path.moveTo(20.0f, 4.0f);
                        this.path.lineTo(11.0f, 13.0f);
                        this.path.moveTo(18.0f, 14.0f);
                        this.path.lineTo(18.0f, 19.0f);
                        this.path.lineTo(5.0f, 19.0f);
                        this.path.lineTo(5.0f, 6.0f);
                        this.path.lineTo(10.0f, 6.0f);
                        this.matrix.setScale(sx, sx);
                        this.path.transform(this.matrix, this.scaledPath);
                        canvas.drawPath(this.scaledPath, this.paint);
                        return;
                    }
                    return;
                case -1367751899:
                    if (str.equals("camera")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.8f * sx);
                        // `par` = 4·sx serves as the body's corner offset, its corner radius and
                        // the lens radius. `padX` = 20·sx is the far corner, so the body spans
                        // grid 4 to 20.
                        float par = 4.0f * sx;
                        float padX = 20.0f * sx;
                        this.rect.set(par, par, padX, padX);
                        canvas.drawRoundRect(this.rect, par, par, this.paint);
                        canvas.drawCircle(12.0f * sx, 12.0f * sx, par, this.paint);
                        this.paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(17.0f * sx, 7.0f * sx, 1.2f * sx, this.paint);
                        return;
                    }
                    return;
                case -1360467711:
                    if (str.equals("telegram")) {
                        // The coordinates are multiplied by sx as they are added, so this filled
                        // path is drawn without the matrix.
                        this.paint.setStyle(Paint.Style.FILL);
                        this.path.reset();
                        this.path.moveTo(21.9f * sx, 4.3f * sx);
                        this.path.lineTo(2.9f * sx, 11.6f * sx);
                        this.path.cubicTo(1.9f * sx, 12.0f * sx, 1.9f * sx, 13.3f * sx, 3.0f * sx, 13.6f * sx);
                        this.path.lineTo(7.7f * sx, 15.0f * sx);
                        this.path.lineTo(9.5f * sx, 20.5f * sx);
                        this.path.cubicTo(9.7f * sx, 21.2f * sx, 10.6f * sx, 21.4f * sx, 11.1f * sx, 20.8f * sx);
                        this.path.lineTo(13.5f * sx, 18.3f * sx);
                        this.path.lineTo(18.3f * sx, 21.8f * sx);
                        this.path.cubicTo(18.9f * sx, 22.2f * sx, 19.7f * sx, 21.9f * sx, 19.9f * sx, 21.2f * sx);
                        this.path.lineTo(23.4f * sx, 5.6f * sx);
                        this.path.cubicTo(23.6f * sx, 4.6f * sx, 22.8f * sx, 3.9f * sx, 21.9f * sx, 4.3f * sx);
                        this.path.close();
                        canvas.drawPath(this.path, this.paint);
                        return;
                    }
                    return;
                case -1288588930:
                    // Shares the eye routine; the routine itself checks for "eyeOff" again to add
                    // the slash.
                    if (str.equals("eyeOff")) {
                        break drawEye;
                    } else {
                        return;
                    }
                case -1097329270:
                    if (str.equals("logout")) {
                        // The path is an open bracket on the left from (9,3) down to (9,21), plus
                        // an arrow pointing right from (8,12) to (19,12).
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.6f * sx);
                        this.path.reset();
                        this.path.moveTo(9.0f, 3.0f);
                        this.path.lineTo(3.0f, 3.0f);
                        this.path.lineTo(3.0f, 21.0f);
                        this.path.lineTo(9.0f, 21.0f);
                        this.path.moveTo(15.0f, 8.0f);
                        this.path.lineTo(19.0f, 12.0f);
                        this.path.lineTo(15.0f, 16.0f);
                        this.path.moveTo(19.0f, 12.0f);
                        this.path.lineTo(8.0f, 12.0f);
                        this.matrix.setScale(sx, sx);
                        this.path.transform(this.matrix, this.scaledPath);
                        canvas.drawPath(this.scaledPath, this.paint);
                        return;
                    }
                    return;
                case -991716523:
                    if (str.equals("person")) {
                        // Leaves the switch for the font-character code below.
                        break;
                    } else {
                        return;
                    }
                case -906336856:
                    if (str.equals("search")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.9f * sx);
                        // The lens has centre (10.5, 10.5) and radius 6.5. Its edge along the
                        // diagonal is at about 10.5 + 6.5/√2 ≈ 15.1, so the handle from 15.5 to 21
                        // starts just outside the ring.
                        float cx = 10.5f * sx;
                        canvas.drawCircle(cx, cx, 6.5f * sx, this.paint);
                        float cx2 = 15.5f * sx;
                        float cx3 = 21.0f * sx;
                        canvas.drawLine(cx2, cx2, cx3, cx3, this.paint);
                        return;
                    }
                    return;
                case -903340183:
                    if (str.equals("shield")) {
                        // The outline runs from the top point (12,3) down both sides to 12, and
                        // two cubics meet at the bottom point (12,21); `close()` joins the left
                        // side back to the top.
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.8f * sx);
                        this.path.reset();
                        this.path.moveTo(12.0f, 3.0f);
                        this.path.lineTo(19.0f, 6.0f);
                        this.path.lineTo(19.0f, 12.0f);
                        this.path.cubicTo(19.0f, 16.4f, 16.0f, 19.4f, 12.0f, 21.0f);
                        this.path.cubicTo(8.0f, 19.4f, 5.0f, 16.4f, 5.0f, 12.0f);
                        this.path.lineTo(5.0f, 6.0f);
                        this.path.close();
                        this.matrix.setScale(sx, sx);
                        this.path.transform(this.matrix, this.scaledPath);
                        canvas.drawPath(this.scaledPath, this.paint);
                        return;
                    }
                    return;
                case -838595071:
                    // The path is a vertical shaft from 21 up to 5, with a head through (6,11),
                    // (12,5) and (18,11).
                    if (str.equals("upload")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.8f * sx);
                        this.path.reset();
                        this.path.moveTo(12.0f, 21.0f);
                        this.path.lineTo(12.0f, 5.0f);
                        this.path.moveTo(6.0f, 11.0f);
                        this.path.lineTo(12.0f, 5.0f);
                        this.path.lineTo(18.0f, 11.0f);
                        this.matrix.setScale(sx, sx);
                        this.path.transform(this.matrix, this.scaledPath);
                        canvas.drawPath(this.scaledPath, this.paint);
                        return;
                    }
                    return;
                case -195590303:
                    if (str.equals("gamepad")) {
                        // The body runs as two lobes joined by a straight bottom edge at y 18. It
                        // is drawn first, then a cross at (7,13) and two filled buttons at (16,12)
                        // and (18.5,14.5).
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.7f * sx);
                        this.path.reset();
                        this.path.moveTo(7.0f * sx, 8.0f * sx);
                        this.path.cubicTo(4.0f * sx, 8.0f * sx, 3.0f * sx, 11.0f * sx, 3.0f * sx, 17.0f * sx);
                        this.path.cubicTo(3.0f * sx, 20.0f * sx, 6.0f * sx, 21.0f * sx, 8.0f * sx, 18.0f * sx);
                        this.path.lineTo(16.0f * sx, 18.0f * sx);
                        this.path.cubicTo(18.0f * sx, 21.0f * sx, 21.0f * sx, 20.0f * sx, 21.0f * sx, 17.0f * sx);
                        this.path.cubicTo(21.0f * sx, 11.0f * sx, 20.0f * sx, 8.0f * sx, 17.0f * sx, 8.0f * sx);
                        this.path.close();
                        canvas.drawPath(this.path, this.paint);
                        float cx4 = 7.0f * sx;
                        canvas.drawLine(cx4, 11.0f * sx, 7.0f * sx, 15.0f * sx, this.paint);
                        float cx5 = 5.0f * sx;
                        float cx6 = 13.0f * sx;
                        canvas.drawLine(cx5, cx6, 9.0f * sx, cx6, this.paint);
                        this.paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(16.0f * sx, 12.0f * sx, 1.2f * sx, this.paint);
                        canvas.drawCircle(18.5f * sx, 14.5f * sx, 1.2f * sx, this.paint);
                        return;
                    }
                    return;
                case 99640:
                    if (str.equals("doc")) {
                        // The outline goes round the page and back through the folded corner at
                        // (14,3)–(14,7)–(18,7), then adds two text lines at y 12 and 16.
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.7f * sx);
                        this.path.reset();
                        this.path.moveTo(14.0f, 3.0f);
                        this.path.lineTo(6.0f, 3.0f);
                        this.path.lineTo(6.0f, 21.0f);
                        this.path.lineTo(18.0f, 21.0f);
                        this.path.lineTo(18.0f, 7.0f);
                        this.path.lineTo(14.0f, 3.0f);
                        this.path.lineTo(14.0f, 7.0f);
                        this.path.lineTo(18.0f, 7.0f);
                        this.path.moveTo(9.0f, 12.0f);
                        this.path.lineTo(15.0f, 12.0f);
                        this.path.moveTo(9.0f, 16.0f);
                        this.path.lineTo(15.0f, 16.0f);
                        this.matrix.setScale(sx, sx);
                        this.path.transform(this.matrix, this.scaledPath);
                        canvas.drawPath(this.scaledPath, this.paint);
                        return;
                    }
                    return;
                case 100913:
                    // Breaks to the shared eye outline without the slash.
                    if (str.equals("eye")) {
                        break drawEye;
                    } else {
                        return;
                    }
                case 114252:
                    if (str.equals("sun")) {
                        // The ring is centred at 12·sx. Each straight ray runs from 2 to 4.5 or
                        // from 19.5 to 22 along one axis, and each diagonal from 4.6 to 6.4 or
                        // from 17.6 to 19.4. The rays use a thinner 1.6 width.
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.8f * sx);
                        float cx7 = 12.0f * sx;
                        canvas.drawCircle(cx7, cx7, 4.4f * sx, this.paint);
                        this.paint.setStrokeWidth(1.6f * sx);
                        float cx8 = 2.0f * sx;
                        float cx9 = 4.5f * sx;
                        canvas.drawLine(cx7, cx8, cx7, cx9, this.paint);
                        float cx10 = 19.5f * sx;
                        float cx11 = 22.0f * sx;
                        canvas.drawLine(cx7, cx10, cx7, cx11, this.paint);
                        canvas.drawLine(cx8, cx7, cx9, cx7, this.paint);
                        canvas.drawLine(cx10, cx7, cx11, cx7, this.paint);
                        float cx12 = 4.6f * sx;
                        float cx13 = 6.4f * sx;
                        canvas.drawLine(cx12, cx12, cx13, cx13, this.paint);
                        float cx14 = 17.6f * sx;
                        float cx15 = 19.4f * sx;
                        canvas.drawLine(cx14, cx14, cx15, cx15, this.paint);
                        canvas.drawLine(cx12, cx15, cx13, cx14, this.paint);
                        canvas.drawLine(cx14, cx13, cx15, cx12, this.paint);
                        return;
                    }
                    return;
                case 3015911:
                    if (str.equals("back")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        // Mirrors "arrow": the shaft runs from 19 to 5 with the head at x = 5.
                        this.paint.setStrokeWidth(2.0f * sx);
                        this.path.reset();
                        this.path.moveTo(19.0f, 12.0f);
                        this.path.lineTo(5.0f, 12.0f);
                        this.path.moveTo(11.0f, 6.0f);
                        this.path.lineTo(5.0f, 12.0f);
                        this.path.lineTo(11.0f, 18.0f);
                        this.matrix.setScale(sx, sx);
                        this.path.transform(this.matrix, this.scaledPath);
                        canvas.drawPath(this.scaledPath, this.paint);
                        return;
                    }
                    return;
                case 3020035:
                    if (str.equals("bell")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.8f * sx);
                        this.paint.setStrokeCap(Paint.Cap.ROUND);
                        this.paint.setStrokeJoin(Paint.Join.ROUND);
                        this.path.reset();
                        // Four cubics trace the dome from (5,17) over the top at (12,4) to
                        // (19,17), then a line closes the rim. The clapper is a separate line at y
                        // 20.
                        this.path.moveTo(5.0f * sx, 17.0f * sx);
                        this.path.cubicTo(7.0f * sx, 15.0f * sx, 7.0f * sx, 12.0f * sx, 7.0f * sx, 9.5f * sx);
                        this.path.cubicTo(7.0f * sx, 6.4f * sx, 9.1f * sx, 4.0f * sx, 12.0f * sx, 4.0f * sx);
                        this.path.cubicTo(14.9f * sx, 4.0f * sx, 17.0f * sx, 6.4f * sx, 17.0f * sx, 9.5f * sx);
                        this.path.cubicTo(17.0f * sx, 12.0f * sx, 17.0f * sx, 15.0f * sx, 19.0f * sx, 17.0f * sx);
                        this.path.lineTo(5.0f * sx, 17.0f * sx);
                        canvas.drawPath(this.path, this.paint);
                        canvas.drawLine(9.5f * sx, 20.0f * sx, 14.5f * sx, 20.0f * sx, this.paint);
                        return;
                    }
                    return;
                case 3029653:
                    if (str.equals("bolt")) {
                        // Six points outline the lightning zigzag, from (14.5,2.5) down to
                        // (9.5,21.5) and back, and `close()` seals the shape for filling.
                        this.paint.setStyle(Paint.Style.FILL);
                        this.path.reset();
                        this.path.moveTo(14.5f * sx, 2.5f * sx);
                        this.path.lineTo(5.5f * sx, 13.5f * sx);
                        this.path.lineTo(11.0f * sx, 13.5f * sx);
                        this.path.lineTo(9.5f * sx, 21.5f * sx);
                        this.path.lineTo(18.5f * sx, 10.5f * sx);
                        this.path.lineTo(13.0f * sx, 10.5f * sx);
                        this.path.close();
                        canvas.drawPath(this.path, this.paint);
                        return;
                    }
                    return;
                case 3046160:
                    if (str.equals("card")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.8f * sx);
                        this.paint.setStrokeJoin(Paint.Join.ROUND);
                        // Outline at 2.5–21.5 by 5–19, a stripe at y 9 and a short bar at y 15.
                        canvas.drawRect(2.5f * sx, 5.0f * sx, 21.5f * sx, 19.0f * sx, this.paint);
                        float cx16 = 9.0f * sx;
                        canvas.drawLine(3.0f * sx, cx16, 21.0f * sx, cx16, this.paint);
                        float cx17 = 15.0f * sx;
                        canvas.drawLine(6.0f * sx, cx17, 11.0f * sx, cx17, this.paint);
                        return;
                    }
                    return;
                case 3052376:
                    if (str.equals("chat")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.8f * sx);
                        // The bubble circle is centred at (12,11), and the tail runs from (7,16.5)
                        // to (5.5,21) and back to (10,18.1). `cx18` is the shared left end of the
                        // two text lines, which end at x 15.5 and x 13.
                        canvas.drawCircle(12.0f * sx, 11.0f * sx, 7.4f * sx, this.paint);
                        this.path.reset();
                        this.path.moveTo(7.0f * sx, 16.5f * sx);
                        this.path.lineTo(5.5f * sx, 21.0f * sx);
                        this.path.lineTo(10.0f * sx, 18.1f * sx);
                        canvas.drawPath(this.path, this.paint);
                        float cx18 = 8.5f * sx;
                        float cx19 = 9.0f * sx;
                        canvas.drawLine(cx18, cx19, 15.5f * sx, cx19, this.paint);
                        float cx20 = 13.0f * sx;
                        canvas.drawLine(cx18, cx20, cx20, cx20, this.paint);
                        return;
                    }
                    return;
                case 3168655:
                    if (str.equals("gear")) {
                        // The square cap set here stays on the shared paint after this branch and
                        // is put back to round at the start of the next fallback draw.
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.8f * sx);
                        this.paint.setStrokeCap(Paint.Cap.SQUARE);
                        this.paint.setStrokeJoin(Paint.Join.ROUND);
                        this.path.reset();
                        // 32 points around the centre; two of every four sit on the outer radius (teeth)
                        int index = 0;
                        while (true) {
                            if (index >= 32) {
                                this.path.close();
                                canvas.drawPath(this.path, this.paint);
                                canvas.drawCircle(12.0f * sx, 12.0f * sx, 3.0f * sx, this.paint);
                                break;
                            } else {
                                // Angles step by 2π/32 from −π/2, so point 0 is straight up. For
                                // index 0, cos = 0 and sin = −1 with radius 10, giving (12, 2)·sx.
                                double angle = (((double) index) * 3.141592653589793d * 2.0d) / 32.0d + -1.5707963267948966d;
                                // Indexes 0 and 1 are outer and 2 and 3 are inner, so the 32
                                // points give 8 teeth. Index 2 sits at radius 8 and angle −π/2 +
                                // π/8.
                                float radius = (index % 4 == 0 || index % 4 == 1) ? 10.0f : 8.0f;
                                float cx21 = ((float) Math.cos(angle) * radius + 12.0f) * sx;
                                float cy = ((float) Math.sin(angle) * radius + 12.0f) * sx;
                                // The first point starts the contour; the rest connect to it, and
                                // `close()` after the last one joins index 31 back to index 0.
                                if (index == 0) {
                                    this.path.moveTo(cx21, cy);
                                } else {
                                    this.path.lineTo(cx21, cy);
                                }
                                index++;
                            }
                        }
                    }
                    // Reached after the gear is drawn and also when a string shares the gear's
                    // hash without being "gear".
                    return;
                case 3181382:
                    if (str.equals("grid")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.8f * sx);
                        // Four cells 6.5 units wide with a 3-unit gap: near runs from 4 to 10.5
                        // and far from 13.5 to 20. The corner radius sx equals one grid unit.
                        float near = 4.0f * sx;
                        float nearEnd = 10.5f * sx;
                        this.rect.set(near, near, nearEnd, nearEnd);
                        canvas.drawRoundRect(this.rect, sx, sx, this.paint);
                        float far = 13.5f * sx;
                        float farEnd = 20.0f * sx;
                        this.rect.set(far, near, farEnd, nearEnd);
                        canvas.drawRoundRect(this.rect, sx, sx, this.paint);
                        this.rect.set(near, far, nearEnd, farEnd);
                        canvas.drawRoundRect(this.rect, sx, sx, this.paint);
                        this.rect.set(far, far, farEnd, farEnd);
                        canvas.drawRoundRect(this.rect, sx, sx, this.paint);
                        return;
                    }
                    return;
                case 3198785:
                    if (str.equals("help")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.7f * sx);
                        canvas.drawCircle(12.0f * sx, 12.0f * sx, 9.0f * sx, this.paint);
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.7f * sx);
                        this.path.reset();
                        // The question-mark curve is built in grid units from (9.3,9) to the
                        // stem's end at (12,14.1), then scaled. The filled dot at (12,17.1) sits
                        // under it.
                        this.path.moveTo(9.3f, 9.0f);
                        this.path.cubicTo(9.3f, 7.3f, 10.6f, 6.4f, 12.1f, 6.4f);
                        this.path.cubicTo(13.7f, 6.4f, 14.9f, 7.4f, 14.9f, 9.0f);
                        this.path.cubicTo(14.9f, 10.7f, 13.2f, 11.1f, 12.4f, 12.1f);
                        this.path.cubicTo(12.1f, 12.5f, 12.0f, 13.0f, 12.0f, 14.1f);
                        this.matrix.setScale(sx, sx);
                        this.path.transform(this.matrix, this.scaledPath);
                        canvas.drawPath(this.scaledPath, this.paint);
                        this.paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(12.0f * sx, 17.1f * sx, 1.05f * sx, this.paint);
                        return;
                    }
                    return;
                case 3208415:
                    if (str.equals("home")) {
                        break;
                    } else {
                        return;
                    }
                case 3237038:
                    if (str.equals("info")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.8f * sx);
                        canvas.drawCircle(12.0f * sx, 12.0f * sx, 9.0f * sx, this.paint);
                        this.paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(12.0f * sx, 7.0f * sx, 1.2f * sx, this.paint);
                        // The filled bar spans grid 11–13 by 10–18 with a one-unit corner radius,
                        // under the dot at (12,7).
                        this.rect.set(11.0f * sx, 10.0f * sx, 13.0f * sx, 18.0f * sx);
                        canvas.drawRoundRect(this.rect, 1.0f * sx, 1.0f * sx, this.paint);
                        return;
                    }
                    return;
                case 3327275:
                    if (str.equals("lock")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.9f * sx);
                        // The body is a pixel rectangle from 5 to 19 by 10 to 20. The shackle
                        // below is a separate grid-unit path.
                        canvas.drawRect(5.0f * sx, 10.0f * sx, 19.0f * sx, 20.0f * sx, this.paint);
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.9f * sx);
                        this.path.reset();
                        this.path.moveTo(8.0f, 10.0f);
                        this.path.lineTo(8.0f, 7.0f);
                        this.rect.set(8.0f, 3.0f, 16.0f, 11.0f);
                        // The rectangle (8,3,16,11) is a circle of radius 4 centred at (12,7).
                        // Starting at 180° and sweeping 180° traces its top half from (8,7) to
                        // (16,7). With forceMoveTo false, the arc joins the earlier line that ends
                        // at (8,7).
                        this.path.arcTo(this.rect, 180.0f, 180.0f, false);
                        this.path.lineTo(16.0f, 10.0f);
                        this.matrix.setScale(sx, sx);
                        this.path.transform(this.matrix, this.scaledPath);
                        canvas.drawPath(this.scaledPath, this.paint);
                        return;
                    }
                    return;
                case 3343799:
                    if (str.equals("mail")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.8f * sx);
                        // The envelope is a pixel rectangle. The flap from (4,7) down to (12,13)
                        // and up to (20,7) is built in grid units and scaled.
                        canvas.drawRect(3.0f * sx, 5.0f * sx, 21.0f * sx, 19.0f * sx, this.paint);
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.8f * sx);
                        this.path.reset();
                        this.path.moveTo(4.0f, 7.0f);
                        this.path.lineTo(12.0f, 13.0f);
                        this.path.lineTo(20.0f, 7.0f);
                        this.matrix.setScale(sx, sx);
                        this.path.transform(this.matrix, this.scaledPath);
                        canvas.drawPath(this.scaledPath, this.paint);
                        return;
                    }
                    return;
                case 3357441:
                    if (str.equals("moon")) {
                        this.paint.setStyle(Paint.Style.FILL);
                        this.path.reset();
                        // Under EVEN_ODD, where the two circles overlap counts as outside, so only
                        // the part of the first circle not covered by the second is filled,
                        // leaving a crescent.
                        this.path.setFillType(Path.FillType.EVEN_ODD);
                        float cx22 = 12.0f * sx;
                        // The circle of radius 7.4 at (12,12) minus the circle of radius 6 at
                        // (15.4,9) leaves the lit part on the lower left.
                        this.path.addCircle(cx22, cx22, 7.4f * sx, Path.Direction.CW);
                        this.path.addCircle(15.4f * sx, 9.0f * sx, 6.0f * sx, Path.Direction.CW);
                        canvas.drawPath(this.path, this.paint);
                        return;
                    }
                    return;
                case 3443508:
                    if (str.equals("play")) {
                        this.paint.setStyle(Paint.Style.FILL);
                        this.path.reset();
                        // A filled triangle pointing right, with its tip at (19,12).
                        this.path.moveTo(8.0f * sx, 5.5f * sx);
                        this.path.lineTo(19.0f * sx, 12.0f * sx);
                        this.path.lineTo(8.0f * sx, 18.5f * sx);
                        this.path.close();
                        canvas.drawPath(this.path, this.paint);
                        return;
                    }
                    return;
                case 93090825:
                    if (str.equals("arrow")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(2.0f * sx);
                        this.path.reset();
                        // The shaft runs from 5 to 19 at y 12, with the head at x 19.
                        this.path.moveTo(5.0f, 12.0f);
                        this.path.lineTo(19.0f, 12.0f);
                        this.path.moveTo(13.0f, 6.0f);
                        this.path.lineTo(19.0f, 12.0f);
                        this.path.lineTo(13.0f, 18.0f);
                        this.matrix.setScale(sx, sx);
                        this.path.transform(this.matrix, this.scaledPath);
                        canvas.drawPath(this.scaledPath, this.paint);
                        return;
                    }
                    return;
                case 94623710:
                    if (str.equals("chart")) {
                        // Leaves the switch, but the font switch below has no "chart" case, so it
                        // gets the default character.
                        break;
                    } else {
                        return;
                    }
                case 94627080:
                    if (str.equals("check")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        // The thickest stroke in the set, 2.5 units, for the two-segment tick
                        // through (5,12), (10,17) and (20,6).
                        this.paint.setStrokeWidth(2.5f * sx);
                        this.path.reset();
                        this.path.moveTo(5.0f, 12.0f);
                        this.path.lineTo(10.0f, 17.0f);
                        this.path.lineTo(20.0f, 6.0f);
                        this.matrix.setScale(sx, sx);
                        this.path.transform(this.matrix, this.scaledPath);
                        canvas.drawPath(this.scaledPath, this.paint);
                        return;
                    }
                    return;
                case 94756344:
                    if (str.equals("close")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.6f * sx);
                        this.path.reset();
                        // Two separate diagonals, each started with `moveTo`, so they cross
                        // without joining.
                        this.path.moveTo(5.0f, 5.0f);
                        this.path.lineTo(19.0f, 19.0f);
                        this.path.moveTo(19.0f, 5.0f);
                        this.path.lineTo(5.0f, 19.0f);
                        this.matrix.setScale(sx, sx);
                        this.path.transform(this.matrix, this.scaledPath);
                        canvas.drawPath(this.scaledPath, this.paint);
                        return;
                    }
                    return;
                case 98449901:
                    if (str.equals("globe")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.7f * sx);
                        // The rim has a 1.7 width, while the equator and the meridian oval
                        // spanning 8.6–15.4 by 3–21 use a thinner 1.3.
                        float cx23 = 12.0f * sx;
                        canvas.drawCircle(cx23, cx23, 9.0f * sx, this.paint);
                        this.paint.setStrokeWidth(1.3f * sx);
                        float cx24 = 3.0f * sx;
                        float cx25 = 21.0f * sx;
                        canvas.drawLine(cx24, cx23, cx25, cx23, this.paint);
                        this.rect.set(8.6f * sx, cx24, 15.4f * sx, cx25);
                        canvas.drawOval(this.rect, this.paint);
                        return;
                    }
                    return;
                case 106858757:
                    if (str.equals("power")) {
                        // Leaves the switch for the font-character code.
                        break;
                    } else {
                        return;
                    }
                case 107027353:
                    if (str.equals("pulse")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.9f * sx);
                        this.path.reset();
                        // A flat line at y 12 broken by one spike up to 5.4 and one down to 18.6.
                        this.path.moveTo(3.0f, 12.0f);
                        this.path.lineTo(7.4f, 12.0f);
                        this.path.lineTo(10.2f, 5.4f);
                        this.path.lineTo(13.8f, 18.6f);
                        this.path.lineTo(16.6f, 12.0f);
                        this.path.lineTo(21.0f, 12.0f);
                        this.matrix.setScale(sx, sx);
                        this.path.transform(this.matrix, this.scaledPath);
                        canvas.drawPath(this.scaledPath, this.paint);
                        return;
                    }
                    return;
                case 110621496:
                    if (str.equals("trash")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.7f * sx);
                        this.paint.setStrokeCap(Paint.Cap.ROUND);
                        this.paint.setStrokeJoin(Paint.Join.ROUND);
                        // The lid line, the handle, the body rectangle and two inner ribs are
                        // drawn straight in pixels without a path.
                        canvas.drawLine(4.0f * sx, 7.0f * sx, 20.0f * sx, 7.0f * sx, this.paint);
                        canvas.drawLine(9.0f * sx, 4.0f * sx, 15.0f * sx, 4.0f * sx, this.paint);
                        canvas.drawRect(6.0f * sx, 7.0f * sx, 18.0f * sx, 21.0f * sx, this.paint);
                        canvas.drawLine(10.0f * sx, 11.0f * sx, 10.0f * sx, 17.0f * sx, this.paint);
                        canvas.drawLine(14.0f * sx, 11.0f * sx, 14.0f * sx, 17.0f * sx, this.paint);
                        return;
                    }
                    return;
                case 742886971:
                    if (str.equals("chevron")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(2.0f * sx);
                        this.path.reset();
                        // The open angle's tip is at (16,12), pointing right.
                        this.path.moveTo(9.0f, 5.0f);
                        this.path.lineTo(16.0f, 12.0f);
                        this.path.lineTo(9.0f, 19.0f);
                        this.matrix.setScale(sx, sx);
                        this.path.transform(this.matrix, this.scaledPath);
                        canvas.drawPath(this.scaledPath, this.paint);
                        return;
                    }
                    return;
                case 1085444827:
                    if (str.equals("refresh")) {
                        // Leaves the switch for the font-character code.
                        break;
                    } else {
                        return;
                    }
                case 1427818632:
                    if (str.equals("download")) {
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(1.8f * sx);
                        this.path.reset();
                        // Mirrors "upload": the shaft runs from 3 down to 19 with the head at the
                        // bottom.
                        this.path.moveTo(12.0f, 3.0f);
                        this.path.lineTo(12.0f, 19.0f);
                        this.path.moveTo(6.0f, 13.0f);
                        this.path.lineTo(12.0f, 19.0f);
                        this.path.lineTo(18.0f, 13.0f);
                        this.matrix.setScale(sx, sx);
                        this.path.transform(this.matrix, this.scaledPath);
                        canvas.drawPath(this.scaledPath, this.paint);
                        return;
                    }
                    return;
                default:
                    return;
            }
            // Kinds drawn as a glyph of the icon font
            String textKind = this.kind;
            String glyph;
            // Only reached after the first switch has matched "person", "home", "chart", "power"
            // or "refresh", so the text checks here pass for all but "chart", which has no case.
            switch (textKind.hashCode()) {
                case -991716523:
                    if (textKind.equals("person")) {
                        glyph = "\ue7fd";
                        break;
                    }
                    glyph = "\ue26b";
                    break;
                case 3208415:
                    if (textKind.equals("home")) {
                        glyph = "\ue88a";
                        break;
                    }
                    glyph = "\ue26b";
                    break;
                case 106858757:
                    if (textKind.equals("power")) {
                        glyph = "\ue8ac";
                        break;
                    }
                    glyph = "\ue26b";
                    break;
                case 1085444827:
                    if (textKind.equals("refresh")) {
                        glyph = "\ue5d5";
                        break;
                    }
                    glyph = "\ue26b";
                    break;
                // "chart" arrives here and gets this fallback character.
                default:
                    glyph = "\ue26b";
                    break;
            }
            this.paint.setStyle(Paint.Style.FILL);
            // The typeface and centre alignment set below stay on the shared paint after this
            // draw; the shape branches don't reset them, since fill and stroke drawing ignore
            // them.
            this.paint.setTypeface((Typeface) this.activity.materialIcons.getValue());
            // 24·sx makes the font's em match the 24-unit grid. At sx = 2 the text size is 48 px.
            this.paint.setTextSize(24.0f * sx);
            this.paint.setTextAlign(Paint.Align.CENTER);
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down to centre the glyph vertically. For a height of 48, an ascent of −40 and a
            // descent of 10, y = 24 + 15 = 39.
            canvas.drawText(glyph, ((float) getWidth()) / 2.0f, (((float) getHeight()) / 2.0f) - ((this.paint.ascent() + this.paint.descent()) / 2.0f), this.paint);
            return;
        }
        // "eye" and "eyeOff": outline of an eye with its pupil
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(1.7f * sx);
        this.path.reset();
        // The almond is two cubics from the corner (2,12) to (22,12), bowing up through control
        // points at y 5 and back down through control points at y 19.
        this.path.moveTo(2.0f * sx, 12.0f * sx);
        this.path.cubicTo(5.5f * sx, 5.0f * sx, 18.5f * sx, 5.0f * sx, 22.0f * sx, 12.0f * sx);
        this.path.cubicTo(18.5f * sx, 19.0f * sx, 5.5f * sx, 19.0f * sx, 2.0f * sx, 12.0f * sx);
        canvas.drawPath(this.path, this.paint);
        // The pupil is an unfilled ring of radius 2.6, because the style is still STROKE.
        canvas.drawCircle(12.0f * sx, 12.0f * sx, 2.6f * sx, this.paint);
        // For "eyeOff", a slash from (4,20) to (20,4) is added across the whole eye.
        if (Objects.equals(this.kind, "eyeOff")) {
            canvas.drawLine(4.0f * sx, 20.0f * sx, 20.0f * sx, 4.0f * sx, this.paint);
        }
    }
}
