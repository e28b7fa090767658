/*
 * A custom View that draws in one of two modes, fixed by the constructor that built it. Mode 0
 * plots two sample arrays read from the main activity as a filled line and a dashed line over
 * dashed guide lines. Mode 1 draws the outline of the selected place over a RegionMapView, fading
 * it in as the camera zooms. The callback and data fields change meaning with the mode, and onDraw
 * casts them to match. Parsed country outlines are cached on RegionMapView.Companion, so the raw
 * resource is read only while that cache is empty.
 */
package app.welralio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.KeyEvent;
import android.view.View;

import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.collections.EmptyList;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

public final class OrbitMapView extends View {
    /**
     * 0 selects the chart branch of onDraw; any other value selects the map outline branch.
     */
    public final int mode;
    public final Paint paint;
    public final Path path;
    /**
     * Holds the WelraLioMainActivity in mode 0 and the RegionMapView in mode 1; onDraw casts it to
     * the type its mode expects.
     */
    public final KeyEvent.Callback callback;
    /**
     * A reusable fill Path in mode 0, or the parsed outlines JSONObject keyed by place code in
     * mode 1.
     */
    public final Object data;

    /**
     * Chart-mode constructor; Paint flag 1 is ANTI_ALIAS_FLAG, and data gets its own Path so the
     * filled area can be built without disturbing the line path.
     */
    public OrbitMapView(WelraLioMainActivity welraLioMainActivity, Context context) {
        super(context);
        this.mode = 0;
        this.paint = new Paint(1);
        Intrinsics.checkNotNullParameter(context, "context");
        this.path = new Path();
        this.callback = welraLioMainActivity;
        this.data = new Path();
    }

    /**
     * Map-mode constructor: it takes its context from the activity and needs the outlines JSON
     * before any drawing.
     */
    public OrbitMapView(WelraLioMainActivity welraLioMainActivity, RegionMapView regionMapView) {
        super(welraLioMainActivity);
        this.mode = 1;
        this.paint = new Paint(1);
        this.path = new Path();
        this.callback = regionMapView;
        try {
            // The country outlines are parsed once and shared between instances.
            JSONObject outlines = RegionMapView.Companion.getPlacesJson();
            if (outlines == null) {
                // The raw resource is decoded as UTF-8 and read whole into one string before
                // parsing.
                InputStream openRawResource = welraLioMainActivity.getResources().openRawResource(R.raw.orbit_country_outlines);
                Intrinsics.checkNotNullExpressionValue(openRawResource, "openRawResource(...)");
                Charset charset = Charsets.UTF_8;
                BufferedReader reader = new BufferedReader(new InputStreamReader(openRawResource, charset), 8192);
                String text;
                try {
                    text = TextStreamsKt.readText(reader);
                } catch (Throwable e) {
                    // closeFinally closes the reader and attaches any close failure to the
                    // original error before it is rethrown, so the stream is released on both
                    // paths.
                    CloseableKt.closeFinally(reader, e);
                    throw e;
                }
                reader.close();
                outlines = new JSONObject(text);
                // Storing the parsed object in the companion lets later instances skip reading and
                // parsing the resource again.
                RegionMapView.Companion.setPlacesJson(outlines);
            }
            this.data = outlines;
            // Value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, keeping this drawn overlay out of
            // accessibility navigation.
            setImportantForAccessibility(2);
        } catch (Throwable throwable) {
            // Read or JSON parse failures propagate unchanged out of the constructor.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Builds one series into the shared path and draws it; both calls from onDraw pass the same
     * maxValue so the two series share one vertical scale. For example, width 400 and count 5 give
     * step 100, and with pageIndex 3 the points read values[3], values[4], values[0], values[1],
     * values[2]. A value equal to maxValue lands 9dp below the top (12dp minus 3dp), and a value
     * of 0 sits 3dp above the bottom. With count 0 the loop does not run and nothing is plotted.
     */
    public static final void drawSeries(OrbitMapView orbitMapView, float width, int count, WelraLioMainActivity welraLioMainActivity, float height, Ref.FloatRef maxValue, Canvas canvas, float[] values, int color, boolean filled) {
        Path seriesPath = orbitMapView.path;
        seriesPath.reset();
        // Horizontal spacing between samples.
        float step = width / (float)(count - 1 < 1 ? 1 : count - 1);
        int index = 0;
        while (index < count) {
            // Samples are read starting at the activity's current index and wrap around.
            float value = values[(welraLioMainActivity.pageIndex + index) % count];
            float x = (float)index * step;
            float bottom = height - welraLioMainActivity.dpToPx(3);
            float y = bottom - (height - welraLioMainActivity.dpToPx(12)) * (value / maxValue.element);
            if (index == 0) {
                seriesPath.moveTo(x, y);
            } else {
                seriesPath.lineTo(x, y);
            }
            ++index;
        }
        Paint paint = orbitMapView.paint;
        if (filled) {
            // The fill copies the line and closes it down through the bottom-right and bottom-left
            // corners, giving an area under the curve.
            Path fillPath = (Path)orbitMapView.data;
            fillPath.set(seriesPath);
            fillPath.lineTo(width, height);
            fillPath.lineTo(0.0f, height);
            fillPath.close();
            paint.setStyle(Paint.Style.FILL);
            // The fill uses the series colour at alpha 20 so the stroke drawn afterwards stays
            // dominant.
            paint.setColor(ContrastColors.withAlpha(color, 20));
            canvas.drawPath(fillPath, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(welraLioMainActivity.dpToPx(2));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        // The filled series gets a solid stroke and the other a 5dp-on, 4dp-off dash.
        DashPathEffect effect;
        if (filled) {
            effect = null;
        }
        else {
            effect = new DashPathEffect(new float[]{welraLioMainActivity.dpToPx(5), welraLioMainActivity.dpToPx(4)}, 0.0f);
        }
        paint.setPathEffect(effect);
        canvas.drawPath(seriesPath, paint);
        // The paint is shared across every draw, so the effect is cleared to keep later strokes
        // from inheriting the dash.
        paint.setPathEffect(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onDraw(Canvas canvas) {
        try {
            switch (this.mode) {
                case 0: {
                    Intrinsics.checkNotNullParameter(canvas, "canvas");
                    float width = this.getWidth();
                    float height = this.getHeight();
                    Paint paint = this.paint;
                    paint.setStyle(Paint.Style.FILL);
                    // Paints the whole view as a background before the guides and series.
                    paint.setColor(Palette.onSurfaceText());
                    canvas.drawRect(0.0f, 0.0f, width, height, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    WelraLioMainActivity welraLioMainActivity = (WelraLioMainActivity) this.callback;
                    paint.setStrokeWidth(welraLioMainActivity.dpToPx(1));
                    paint.setColor(Palette.outlineVariantText());
                    float[] array = new float[]{welraLioMainActivity.dpToPx(2), welraLioMainActivity.dpToPx(4)};
                    paint.setPathEffect(new DashPathEffect(array, 0.0f));
                    // Dashed guide lines at fixed fractions of the height.
                    for (Number fraction : (List<Number>) ArraysKt.asList(new Number[]{0.12f, 0.46f, 0.8f})) {
                        float y = fraction.floatValue() * height;
                        canvas.drawLine(0.0f, y, width, y, paint);
                    }
                    paint.setPathEffect(null);
                    float[] animationValues = welraLioMainActivity.animationValues;
                    int count = animationValues.length;
                    // Starting at 1 keeps the divisor in drawSeries positive and stops small
                    // values from being stretched to full height.
                    Ref.FloatRef maxValue = new Ref.FloatRef();
                    maxValue.element = 1.0f;
                    // The loop length comes from animationValues, so txHistory must be at least as
                    // long; the maximum covers both arrays.
                    for (int index = 0; index < count; index++) {
                        float value = animationValues[index];
                        if (value > maxValue.element) {
                            maxValue.element = value;
                        }
                        float txValue = welraLioMainActivity.txHistory[index];
                        if (txValue > maxValue.element) {
                            maxValue.element = txValue;
                        }
                    }
                    // The filled series is drawn first so the dashed series overlays it.
                    drawSeries(this, width, count, welraLioMainActivity, height, maxValue, canvas, welraLioMainActivity.animationValues, Palette.tertiaryContainerText(), true);
                    drawSeries(this, width, count, welraLioMainActivity, height, maxValue, canvas, welraLioMainActivity.txHistory, Color.parseColor("#A7CCD9"), false);
                    return;
                }
                default: {
                    Intrinsics.checkNotNullParameter(canvas, "canvas");
                    RegionMapView regionMapView = (RegionMapView) this.callback;
                    // Nothing is drawn until the map reports it is ready.
                    if (regionMapView.getReady()) {
                        CameraFrame focusFrame = regionMapView.getLastFrame();
                        TunnelState2 mapState = regionMapView.getMemory();
                        // The last camera frame, when present, supplies the camera and visible
                        // span; otherwise the map state's bounds and the view's degree spans are
                        // used.
                        CameraState viewportScale = focusFrame != null ? focusFrame.camera : mapState.inBounds;
                        float unitSize = regionMapView.getDensity();
                        // For example, a frame 540px wide with density 2.0 gives spanX 270; spans
                        // below 1.0 are raised to 1.0 so the scale below stays finite.
                        double spanX = focusFrame != null ? (double) focusFrame.width / unitSize : regionMapView.viewWidthDegrees();
                        if (spanX < 1.0) {
                            spanX = 1.0;
                        }
                        CameraFrame currentFrame = regionMapView.getLastFrame();
                        double spanY = currentFrame != null ? (double) currentFrame.height / unitSize : regionMapView.viewHeightDegrees();
                        if (spanY < 1.0) {
                            spanY = 1.0;
                        }
                        canvas.save();
                        canvas.clipRect(0.0f, 0.0f, (float) this.getWidth(), (float) this.getHeight());
                        // After this scale, unitSize * spanX canvas units cover the view's width,
                        // so projected points multiplied by unitSize land in view coordinates.
                        canvas.scale((float) (this.getWidth() / (unitSize * spanX)), (float) (this.getHeight() / (unitSize * spanY)));
                        Sphere viewSizes = ResponseParsers.computeViewSizes(spanX, spanY, viewportScale);
                        // Outlines fade in as the camera zooms in.
                        float fade = (float) ResponseParsers.smootherStep((viewportScale.zoom - 0.45) / 0.55);
                        // The overlay is skipped while fade is zero or a sheet covers the map.
                        if (fade > 0.0f && !regionMapView.getCoveredBySheet()) {
                            // In "regions" mode the list stays empty; otherwise it holds at most
                            // the one selected place.
                            boolean regions = mapState.region.equals("regions");
                            List list = EmptyList.INSTANCE;
                            if (!regions) {
                                Place place = regionMapView.getSelectedPlace();
                                if (place != null) {
                                    list = CollectionsKt.listOf(place);
                                }
                            }
                            for (Place place : (List<Place>) list) {
                                // Shapes are looked up by place code; a place with no entry draws
                                // nothing.
                                JSONArray shapes = ((JSONObject) this.data).optJSONArray(place.code);
                                if (shapes == null) {
                                    continue;
                                }
                                int shapeCount = shapes.length();
                                for (int shapeIndex = 0; shapeIndex < shapeCount; shapeIndex++) {
                                    Path outline = this.path;
                                    // One Path is reused for every ring and reset before each.
                                    outline.reset();
                                    JSONArray ring = shapes.getJSONArray(shapeIndex);
                                    int pointCount = ring.length();
                                    boolean closed = true;
                                    boolean started = false;
                                    for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                                        JSONArray coordinate = ring.getJSONArray(pointIndex);
                                        // Element 1 of each coordinate is passed first and element
                                        // 0 second.
                                        Point point = ResponseParsers.projectPoint(coordinate.getDouble(1), coordinate.getDouble(0), viewportScale);
                                        // A hidden point breaks the ring: the next visible point
                                        // starts a new subpath with moveTo, and the ring is no
                                        // longer treated as closed.
                                        if (!point.visible) {
                                            closed = false;
                                            started = false;
                                        } else {
                                            double scale = viewSizes.radius;
                                            double unit = unitSize;
                                            float x = (float) ((point.x * scale + viewSizes.centerX) * unit);
                                            // Y is subtracted from centerY because projected y
                                            // grows upward while canvas y grows downward.
                                            float y = (float) ((viewSizes.centerY - point.y * scale) * unit);
                                            if (!started) {
                                                outline.moveTo(x, y);
                                                started = true;
                                            } else {
                                                outline.lineTo(x, y);
                                            }
                                        }
                                    }
                                    // Only a ring whose points were all visible is closed and
                                    // filled; a broken ring is still stroked.
                                    if (closed) {
                                        outline.close();
                                    }
                                    Paint paint = this.paint;
                                    paint.setShader(null);
                                    paint.setColor(regionMapView.getOfflineColor());
                                    paint.setStyle(Paint.Style.FILL);
                                    // The fill alpha starts from 31 and the stroke alpha from 178,
                                    // each scaled by fade.
                                    paint.setAlpha(a.a_2.E(31 * fade));
                                    if (closed) {
                                        canvas.drawPath(outline, paint);
                                    }
                                    paint.setStyle(Paint.Style.STROKE);
                                    // The width is in scaled canvas units, so it scales along with
                                    // the outline.
                                    paint.setStrokeWidth(unitSize * 1.15f);
                                    paint.setAlpha(a.a_2.E(178 * fade));
                                    canvas.drawPath(outline, paint);
                                }
                            }
                        }
                        // Matches the save above, removing the clip and scale before any later
                        // drawing.
                        canvas.restore();
                    }
                    return;
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type is never produced; it lets callers write throw so the
        // compiler treats the branch as ending.
        throw (T) thrown;
    }
}
