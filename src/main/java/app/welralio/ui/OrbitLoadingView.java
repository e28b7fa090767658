/*
 * Draws a loading screen that cross-fades from a centred symbol bitmap to a stacked block of
 * wordmark, circular progress ring and wrapped status text. layoutElements computes every
 * rectangle and the text layout from the view size, and runs again on size changes, configuration
 * changes and status changes; onDraw only reads those cached values. revealProgress, a 0 to 1
 * fraction, drives the cross-fade: the bitmap's alpha falls as the wordmark's rises, and the ring
 * and text are drawn through a layer at the same alpha. setProgress keeps the arc sweep and the
 * accessibility descriptions in step. The delayed FadeInTask, both animators and the callbacks are
 * all dropped on detach.
 */
package app.welralio.ui;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import app.api.DispatchTask;
import app.api.TaskRunner;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.R;
import app.util.CommonUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import androidx.core.content.res.ResourcesCompat;

public final class OrbitLoadingView extends View {
   public static final int DEFAULT_MODE;
   /**
    * Flag value 3 combines anti-aliasing and bitmap filtering, so the symbol stays smooth when
    * drawBitmap stretches it into bitmapBounds.
    */
   public final Paint bitmapPaint = new Paint(3);
   public final Paint trackPaint;
   public final Paint progressPaint;
   public final RectF ringBounds;
   public final RectF bitmapBounds;
   public final RectF wordmarkBounds;
   public final Drawable wordmark;
   public final TextPaint textPaint;
   public final Bitmap symbol;
   /**
    * Cache of the symbol resized to symbolSize. It is null until the first layout, and onDraw then
    * falls back to the full-size symbol.
    */
   public Bitmap scaledSymbol;
   public Function0 firstFrameCallback;
   public DispatchTask pendingCallback;
   /**
    * Posted 400 ms after attach while no reveal has started, and removed again on detach.
    */
   public final FadeInTask delayedStart;
   public StaticLayout textLayout;
   /**
    * Y position of the top of the status text, placed one gap below the ring by layoutElements.
    */
   public float textTop;
   /**
    * At 0 only the symbol bitmap shows; at 1 only the wordmark, ring and text show; values in
    * between blend the two.
    */
   public float revealProgress;
   public ValueAnimator revealAnimator;
   public ValueAnimator fadeAnimator;
   /**
    * Fraction of the ring that is filled. It is multiplied by 100 for the spoken percentage and by
    * 360 for the arc sweep.
    */
   public float progress;
   /**
    * Once set, it stops onDraw from posting another FadeInTask after later frames; nothing in this
    * class resets it.
    */
   public boolean drawScheduled;
   public String label;

   static {
      DEFAULT_MODE = 0;
   }

   public OrbitLoadingView(WelraLioMainActivity activity) {
      super(activity);
      Paint track = new Paint(1);
      boolean paletteEnabled = Palette.paletteEnabled;
      track.setColor(Palette.paletteEnabled ? Palette.outlineVariantText() : Color.parseColor("#3D3955"));
      Paint.Style style = Paint.Style.STROKE;
      track.setStyle(style);
      this.trackPaint = track;
      Paint arc = new Paint(1);
      arc.setColor(Palette.secondaryText());
      arc.setStyle(style);
      arc.setStrokeCap(Paint.Cap.ROUND);
      this.progressPaint = arc;
      this.ringBounds = new RectF();
      this.bitmapBounds = new RectF();
      this.wordmarkBounds = new RectF();
      // A missing drawable throws at once rather than failing later in onDraw.
      Drawable drawable = activity.getDrawable(Palette.paletteEnabled ? R.drawable.orbit_wordmark_light : R.drawable.orbit_wordmark);
      if (drawable == null) {
         throw new IllegalArgumentException("Required value was null.");
      }

      // Mutating gives this view its own drawable state, so the setAlpha and setBounds calls in
      // onDraw do not change other users of the same resource.
      Drawable mutated = drawable.mutate();
      Intrinsics.checkNotNullExpressionValue(mutated, "mutate(...)");
      this.wordmark = mutated;
      Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.orbit_symbol_bitmap);
      Intrinsics.checkNotNullExpressionValue(bitmap, "decodeResource(...)");
      this.symbol = bitmap;
      Localizer localizer = Localizer.INSTANCE;
      this.label = Localizer.translate("\u0417\u0430\u043f\u0443\u0441\u043a\u0430\u0435\u043c 8tunnel");
      TextPaint paint = new TextPaint(1);
      paint.setColor(Palette.subtleText());
      // Unit 2 is scaled pixels, so the 14-point text follows the user's font-size setting.
      paint.setTextSize(TypedValue.applyDimension(2, 14.0F, this.getResources().getDisplayMetrics()));
      Object fontCache = r.e_2.a_3;
      paint.setTypeface(activity.isRestricted() ? null
         : ResourcesCompat.getFont(activity, R.font.orbit_inter_400, new TypedValue(), 0, null));
      this.textPaint = paint;
      this.delayedStart = new FadeInTask(this, 0);
      this.setBackgroundColor(Palette.onSurfaceVariantDark());
      this.setImportantForAccessibility(1);
      // Sets the content description to 0 percent before any real progress arrives.
      this.setProgress(this.progress);
   }

   private final float getDensity() {
      return this.getResources().getDisplayMetrics().density;
   }

   /**
    * Does not clamp the value. Example: 0.427 becomes (int)42.7 = 42, giving "Loading: 42%" in
    * English or the localized resource string otherwise. The announced text is the label, a
    * period, then that percentage.
    */
   public final void setProgress(float value) {
      this.progress = value;
      Localizer localizer = Localizer.INSTANCE;
      String text;
      if (LocalizedStrings.language.equals("en")) {
         text = CommonUtils.concatWithInt((int)(value * 100), "Loading: ", "%");
      } else {
         text = this.getContext().getString(R.string.loading_progress, Integer.valueOf((int)(value * 100)));
         Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
      }

      this.setContentDescription(this.label + ". " + text);
      // setStateDescription exists only from API 30, so older devices get just the content
      // description.
      if (Build.VERSION.SDK_INT >= 30) {
         this.setStateDescription(this.getContentDescription());
      }

      this.invalidate();
   }

   /**
    * Sizes of zero are ignored, because onSizeChanged and onConfigurationChanged can call this
    * before the view is measured. Example at density 2: symbolBox 384 px, 30 percent margins of
    * 115 px each, symbolSize 154 px, drawn at min(231, shorter side).
    */
   public final void layoutElements(int width, int height) {
      if (width > 0 && height > 0) {
         TextPaint paint = this.textPaint;
         paint.setTextSize(TypedValue.applyDimension(2, 14.0F, this.getResources().getDisplayMetrics()));
         int symbolBox = (int)(this.getDensity() * 192.0F + 0.5F);
         int symbolSize = symbolBox - (int)(symbolBox * 0.3F) * 2;
         float bitmapSize = Math.min(symbolSize * 1.5F, Math.min(width, height));
         int textWidth = 1;
         // createScaledBitmap rejects a size of zero, so the size is kept at least 1 px.
         if (symbolSize < 1) {
            symbolSize = 1;
         }

         Bitmap scaled = this.scaledSymbol;
         // The bitmap is rescaled only when the target size changes, for example after a density
         // change, and not on every layout.
         if (scaled == null || scaled.getWidth() != symbolSize) {
            this.scaledSymbol = Bitmap.createScaledBitmap(this.symbol, symbolSize, symbolSize, true);
         }

         float viewWidth = width;
         float bitmapLeft = (viewWidth - bitmapSize) / 2.0F;
         float viewHeight = height;
         float bitmapTop = (viewHeight - bitmapSize) / 2.0F;
         // Leaves a 24 dp margin on each side, never less than 1 px of text width.
         int availableWidth = (int)(viewWidth - 48 * this.getDensity());
         if (availableWidth >= 1) {
            textWidth = availableWidth;
         }

         // Views at least 480 dp tall cap the text at 360 dp wide. Shorter views use the whole
         // available width. Example at density 2: a 1000 px tall view is not below 960, so the
         // width is capped at 720 px.
         int layoutWidth = !(viewHeight < 480 * this.getDensity()) ? Math.min(textWidth, (int)(360 * this.getDensity())) : textWidth;
         String text = this.label;
         this.textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, layoutWidth)
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .setIncludePad(false)
            .build();
         this.bitmapBounds.set(bitmapLeft, bitmapTop, bitmapLeft + bitmapSize, bitmapSize + bitmapTop);
         float wordmarkWidth = Math.min(this.getDensity() * 160.0F, viewWidth - this.getDensity() * 48.0F);
         Drawable mark = this.wordmark;
         // Keeps the wordmark's aspect ratio. Example: a 400x100 intrinsic size at 320 px wide
         // gives 80 px high.
         float wordmarkHeight = mark.getIntrinsicHeight() * wordmarkWidth / mark.getIntrinsicWidth();
         float ringSize = this.getDensity() * 25.0F;
         float gap = this.getDensity() * 25.0F;
         Layout layout = this.textLayout;
         // The wordmark, ring and status text are centred vertically as one block
         float wordmarkTop = (viewHeight - (2 * gap + (wordmarkHeight + ringSize) + (layout != null ? layout.getHeight() : 0))) / 2.0F;
         // Example: height 1600, gaps of 50, wordmark 80, ring 50 and text 40 make a 270 px block,
         // so the wordmark starts at (1600 - 270) / 2 = 665.
         this.wordmarkBounds.set((viewWidth - wordmarkWidth) / 2.0F, wordmarkTop, (wordmarkWidth + viewWidth) / 2.0F, wordmarkHeight + wordmarkTop);
         float ringTop = this.wordmarkBounds.bottom + gap;
         this.ringBounds.set((viewWidth - ringSize) / 2.0F, ringTop, (viewWidth + ringSize) / 2.0F, ringSize + ringTop);
         // Stroke widths are set here, not in the constructor, because they depend on the current
         // density.
         this.trackPaint.setStrokeWidth(this.getDensity() * 2.0F);
         this.progressPaint.setStrokeWidth(this.getDensity() * 2.0F);
         this.textTop = this.ringBounds.bottom + gap;
      }
   }

   public final Function0 getOnFirstFrameDrawn() {
      return this.firstFrameCallback;
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The reveal is scheduled only while it has not begun, so attaching again after the reveal
      // does not restart it.
      if (this.revealProgress == 0.0F) {
         this.postDelayed(this.delayedStart, 400L);
      }
   }

   @Override
   public final void onConfigurationChanged(Configuration newConfig) {
      Intrinsics.checkNotNullParameter(newConfig, "newConfig");
      super.onConfigurationChanged(newConfig);
      // A configuration change such as a font-scale change may not resize the view, so the text
      // size and layout are recomputed here.
      this.layoutElements(this.getWidth(), this.getHeight());
      this.invalidate();
   }

   @Override
   public final void onDetachedFromWindow() {
      // Pending work is cancelled and the callbacks are dropped, so nothing runs against a view
      // that has been removed.
      this.removeCallbacks(this.delayedStart);
      ValueAnimator animator = this.revealAnimator;
      if (animator != null) {
         animator.cancel();
      }

      this.revealAnimator = null;
      animator = this.fadeAnimator;
      if (animator != null) {
         animator.cancel();
      }

      this.fadeAnimator = null;
      this.pendingCallback = null;
      this.firstFrameCallback = null;
      super.onDetachedFromWindow();
   }

   @Override
   public final void onDraw(Canvas canvas) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      super.onDraw(canvas);
      if (this.getWidth() > 0 && this.getHeight() > 0) {
         RectF bounds = this.bitmapBounds;
         // Bounds stay empty until the first layout with a real size, so neither the bitmap nor
         // the wordmark is drawn before that.
         if (!bounds.isEmpty()) {
            Paint paint = this.bitmapPaint;
            // Example: a reveal of 0.25 gives the bitmap alpha (int)(0.75 * 255) = 191 and the
            // wordmark alpha (int)63.75 = 63.
            float fade = 1.0F - this.revealProgress;
            float full = 255;
            paint.setAlpha((int)(fade * full));
            if (paint.getAlpha() > 0) {
               Bitmap scaled = this.scaledSymbol;
               canvas.drawBitmap(scaled == null ? this.symbol : scaled, null, bounds, paint);
            }

            int alpha = (int)(this.revealProgress * full);
            Drawable mark = this.wordmark;
            mark.setAlpha(alpha);
            RectF markBounds = this.wordmarkBounds;
            mark.setBounds((int)markBounds.left, (int)markBounds.top, (int)markBounds.right, (int)markBounds.bottom);
            if (mark.getAlpha() > 0) {
               mark.draw(canvas);
            }
         }

         float reveal = this.revealProgress;
         if (reveal > 0.0F) {
            Integer saveCount;
            // An offscreen layer is used only during a partial reveal; at full reveal the ring and
            // text are drawn directly.
            if (reveal < 1.0F) {
               saveCount = canvas.saveLayerAlpha(0.0F, 0.0F, this.getWidth(), this.getHeight(), (int)(this.revealProgress * 255));
            } else {
               saveCount = null;
            }

            RectF ring = this.ringBounds;
            if (!ring.isEmpty()) {
               canvas.drawOval(ring, this.trackPaint);
               float progress = this.progress;
               // The sweep starts at the top (-90 degrees) and runs clockwise. Example: 0.5 gives
               // 180 degrees. Zero or negative progress shows only the track.
               if (!(progress <= 0.0F)) {
                  canvas.drawArc(ring, -90.0F, progress * 360.0F, false, this.progressPaint);
               }
            }

            Layout layout = this.textLayout;
            if (layout != null) {
               canvas.save();
               // Centres the layout horizontally, since its width can be narrower than the view.
               canvas.translate((this.getWidth() - layout.getWidth()) / 2.0F, this.textTop);
               layout.draw(canvas);
               canvas.restore();
            }

            if (saveCount != null) {
               canvas.restoreToCount(saveCount.intValue());
            }
         }

         if (!this.drawScheduled) {
            this.drawScheduled = true;
            this.post(new FadeInTask(this, 1));
         }

         // The field is cleared before posting, so each callback is posted after one frame only
         // and not again on later frames.
         DispatchTask callback = this.pendingCallback;
         if (callback != null) {
            this.pendingCallback = null;
            this.post(new TaskRunner(callback, 18));
         }
      }
   }

   @Override
   public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      this.layoutElements(width, height);
   }

   public final void setOnFirstFrameDrawn(Function0 callback) {
      this.firstFrameCallback = callback;
   }

   /**
    * An unchanged status does nothing. Layout runs only when the view already has a size;
    * setProgress rebuilds the accessibility text with the new label.
    */
   public final void setStatus(String value) {
      Intrinsics.checkNotNullParameter(value, "value");
      if (!Intrinsics.areEqual(this.label, value)) {
         this.label = value;
         if (this.getWidth() > 0 && this.getHeight() > 0) {
            this.layoutElements(this.getWidth(), this.getHeight());
         }

         this.setProgress(this.progress);
         this.invalidate();
      }
   }
}
