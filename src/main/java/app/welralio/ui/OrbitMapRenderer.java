/*
 * Renders a full-screen OpenGL ES 2.0 quad into a SurfaceTexture on its own HandlerThread, with a
 * fragment shader read from a raw resource sampling two textures decoded from drawables. initGl
 * builds the EGL display, context and window surface, makes them current on the calling thread,
 * then compiles the program, looks up uniforms and uploads the textures; releaseGl undoes all of
 * that. Render requests are coalesced: requestRender posts updateTask at most once until takeFrame
 * consumes a matching pending Presentation and clears renderQueued. setSize and updateBufferSize
 * keep the dp size and the capped buffer size in step with the view.
 */
package app.welralio.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.HandlerThread;

import app.welralio.android.R;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class OrbitMapRenderer {

   public final SurfaceTexture surfaceTexture;

   public final OrbitMapTask callback;

   public final DeferredCallback owner;

   public final HandlerThread renderThread;

   public final Handler renderHandler;

   public final RenderTask updateTask;

   /**
    * True while an updateTask post is outstanding, so repeated requestRender calls queue only one
    * post.
    */
   public final AtomicBoolean renderQueued;

   /**
    * Holds the pending Presentation for takeFrame, which removes it by compare-and-set so only one
    * caller receives it.
    */
   public final AtomicReference frameRef;

   public final int[] sizeBuffer;

   public Viewport viewport;

   /**
    * Width in density-independent pixels, e.g. 1080 px at density 2.75 gives about 392.7.
    */
   public double widthDp;

   public double heightDp;

   public boolean paused;

   /**
    * Set by setSize so takeFrame asks for another render even when the delivered frame equals
    * frameState.
    */
   public volatile boolean dirty;

   /**
    * Once true, requestRender posts nothing and takeFrame schedules no follow-up render.
    */
   public volatile boolean released;

   public final Resources resources;

   public EGLDisplay display;

   public EGLContext context;

   public EGLSurface surface;

   public EGLConfig eglConfig;

   /**
    * Derived in updateBufferSize; the longest side is at most 1080.
    */
   public int bufferWidth;

   public int bufferHeight;

   public volatile CameraFrame frameState;

   public CameraState cachedView;

   public int program;

   public int earthTexture;

   public int europeTexture;

   /**
    * Uniform locations stay -1, GL's value for "no uniform", until initGl looks them up.
    */
   public int sizeLocation;

   public int sphereLocation;

   public int viewLocation;

   public int detailLocation;

   public int planetStyleLocation;

   public int scratchU;

   public int scratchV;

   /**
    * Read from Palette once here; later palette changes do not reach this renderer.
    */
   public final boolean lightAppearance;

   /**
    * Four clip-space corners drawn as a two-float-per-vertex strip covering the whole viewport.
    */
   public final FloatBuffer vertexBuffer;

   public OrbitMapRenderer(
      Resources resources,
      SurfaceTexture surfaceTexture,
      int width,
      int height,
      OrbitMapTask callback,
      DeferredCallback owner
   ) {
      super();
      this.resources = resources;
      this.surfaceTexture = surfaceTexture;
      this.callback = callback;
      this.owner = owner;
      HandlerThread handlerThread = new HandlerThread("8tunnel-orbit-map", 0);
      handlerThread.start();
      this.renderThread = handlerThread;
      this.renderHandler = new Handler(handlerThread.getLooper());
      this.renderQueued = new AtomicBoolean(false);
      this.display = EGL14.EGL_NO_DISPLAY;
      this.context = EGL14.EGL_NO_CONTEXT;
      this.surface = EGL14.EGL_NO_SURFACE;
      this.sizeLocation = -1;
      this.sphereLocation = -1;
      this.viewLocation = -1;
      this.detailLocation = -1;
      this.planetStyleLocation = -1;
      this.lightAppearance = Palette.paletteEnabled;
      CameraState initialState = new CameraState(0.0, 0.0, 0.0, 0.0, null, 0.0, 255);
      this.frameState = new CameraFrame(initialState, width, height);
      this.frameRef = new AtomicReference(null);
      this.viewport = new Viewport(width, height);
      double density = resources.getDisplayMetrics().density;
      this.widthDp = (double) width / density;
      this.heightDp = (double) height / density;
      this.sizeBuffer = new int[2];
      this.updateTask = new RenderTask(this, 0);
      // 32 bytes hold eight floats of four bytes each; native byte order is what GL reads from a
      // direct buffer.
      ByteBuffer buffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
      FloatBuffer floatBuffer = buffer.asFloatBuffer();
      floatBuffer.put(new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F});
      // Rewinds so glVertexAttribPointer reads from the first vertex, not from after the put.
      floatBuffer.position(0);
      this.vertexBuffer = floatBuffer;
      // The first work queued on the render thread, carrying the initial pixel size.
      this.renderHandler.post(new SurfaceUpdateTask(this, width, height));
   }

   /**
    * Needs a current GL context; on a failed compile the shader is deleted before throwing, so
    * callers only ever get a compiled handle.
    */
   public static int compileShader(int type, String source) {
      int shader = GLES20.glCreateShader(type);
      GLES20.glShaderSource(shader, source);
      GLES20.glCompileShader(shader);
      int[] compileStatus = new int[1];
      GLES20.glGetShaderiv(shader, 35713, compileStatus, 0);
      if (compileStatus[0] == 0) {
         GLES20.glDeleteShader(shader);
         throw new IllegalStateException("Earth shader compilation failed");
      }
      return shader;
   }

   /**
    * Returns a frame only when the pending Presentation's timestamp equals timeNs exactly;
    * otherwise returns null and leaves it in place. The loop retries the compare-and-set while the
    * same object is still stored, and gives up with null if another thread swapped it.
    */
   public final CameraFrame takeFrame(long timeNs) {
      Presentation pending = (Presentation) this.frameRef.get();
      if (pending != null && pending.timestamp == timeNs) {
         AtomicReference reference = this.frameRef;
         do {
            if (reference.compareAndSet(pending, null)) {
               CameraFrame frame = pending.frame;
               // Clearing the flag lets the next requestRender post again.
               this.renderQueued.set(false);
               // Asks for another render when the state has moved past the delivered frame or a
               // resize marked it dirty.
               if (!this.released && !this.paused && (!Intrinsics.areEqual(this.frameState, frame) || this.dirty)) {
                  this.requestRender();
               }
               return frame;
            }
         } while (reference.get() == pending);
      }
      return null;
   }

   public final void requestRender() {
      if (!this.released && this.renderQueued.compareAndSet(false, true)) {
         // post fails once the looper is quitting; resetting the flag keeps later calls from being
         // blocked forever.
         if (!this.renderHandler.post(this.updateTask)) {
            this.renderQueued.set(false);
         }
      }
   }

   /**
    * Steps run in order display, config, context, window surface, make current, then shaders and
    * textures; any failure throws IllegalStateException and leaves the handles created so far for
    * releaseGl to free.
    */
   public final void initGl() {
      if (Intrinsics.areEqual(this.display = EGL14.eglGetDisplay(0), EGL14.EGL_NO_DISPLAY)
         || !EGL14.eglInitialize(this.display, null, 0, null, 0)) {
         throw new IllegalStateException("Check failed.");
      }
      EGLConfig[] eglConfigs = new EGLConfig[1];
      int[] numConfigs = new int[1];
      int[] configAttribs = new int[]{12352, 4, 12339, 4, 12324, 8, 12323, 8, 12322, 8, 12321, 8, 12344};
      if (!EGL14.eglChooseConfig(this.display, configAttribs, 0, eglConfigs, 0, 1, numConfigs, 0)
         || numConfigs[0] <= 0) {
         throw new IllegalStateException("Check failed.");
      }
      EGLConfig config = eglConfigs[0];
      if (config == null) {
         throw new IllegalStateException("Required value was null.");
      }
      this.eglConfig = config;
      // No share context is passed, so this context shares no objects with any other.
      this.context =
         EGL14.eglCreateContext(this.display, config, EGL14.EGL_NO_CONTEXT, new int[]{12440, 2, 12344}, 0);
      if (Intrinsics.areEqual(this.context, EGL14.EGL_NO_CONTEXT)) {
         throw new IllegalStateException("Check failed.");
      }
      this.surface =
         EGL14.eglCreateWindowSurface(
            this.display, this.eglConfig, this.surfaceTexture, new int[]{12344}, 0
         );
      if (Intrinsics.areEqual(this.surface, EGL14.EGL_NO_SURFACE)
         || !EGL14.eglMakeCurrent(this.display, this.surface, this.surface, this.context)) {
         throw new IllegalStateException("Check failed.");
      }

      // Maps position -1..1 to uv 0..1, e.g. corner (-1,-1) gives uv (0,0) and (1,1) gives (1,1).
      int vertexShader = compileShader(
         35633,
         "attribute vec2 position; varying vec2 uv; void main(){uv=(position+1.0)*0.5;gl_Position=vec4(position,0.0,1.0);}"
      );
      Resources resources = this.resources;
      InputStream stream = resources.openRawResource(R.raw.orbit_map_fragment);
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
      String fragmentSource;
      try {
         fragmentSource = TextStreamsKt.readText(reader);
      } catch (Throwable e) {
         // The reader is closed on both the failure path here and the success path below.
         CloseableKt.closeFinally(reader, e);
         throw e;
      }
      CloseableKt.closeFinally(reader, null);
      int fragmentShader = compileShader(35632, fragmentSource);

      try {
         this.program = GLES20.glCreateProgram();
         GLES20.glAttachShader(this.program, vertexShader);
         GLES20.glAttachShader(this.program, fragmentShader);
         GLES20.glLinkProgram(this.program);
         int[] linkStatus = new int[1];
         GLES20.glGetProgramiv(this.program, 35714, linkStatus, 0);
         if (linkStatus[0] == 0) {
            throw new IllegalStateException("Earth shader link failed");
         }
      } finally {
         // Runs even when linking fails; attached shaders stay alive with the program, so deleting
         // them here only drops the extra handles.
         GLES20.glDeleteShader(vertexShader);
         GLES20.glDeleteShader(fragmentShader);
      }

      GLES20.glUseProgram(this.program);
      this.sizeLocation = GLES20.glGetUniformLocation(this.program, "size");
      this.sphereLocation = GLES20.glGetUniformLocation(this.program, "sphere");
      this.viewLocation = GLES20.glGetUniformLocation(this.program, "view");
      this.detailLocation = GLES20.glGetUniformLocation(this.program, "detail");
      this.planetStyleLocation =
         GLES20.glGetUniformLocation(this.program, "planetStyle");
      int lightAppearanceLocation =
         GLES20.glGetUniformLocation(this.program, "lightAppearance");
      // Uniforms are written to the program in use, which is why glUseProgram comes first.
      GLES20.glUniform1f(lightAppearanceLocation, this.lightAppearance ? 1.0F : 0.0F);
      int positionLocation = GLES20.glGetAttribLocation(this.program, "position");
      GLES20.glEnableVertexAttribArray(positionLocation);
      GLES20.glVertexAttribPointer(positionLocation, 2, 5126, false, 0, this.vertexBuffer);
      int[] textureIds = new int[2];
      GLES20.glGenTextures(2, textureIds, 0);
      int[] maxSize = new int[1];
      GLES20.glGetIntegerv(3379, maxSize, 0);
      if (maxSize[0] <= 0) {
         throw new IllegalStateException("Earth texture limit unavailable");
      }
      this.earthTexture = textureIds[0];
      this.europeTexture = textureIds[1];

      // The index picks the texture unit, the textureIds slot and the sampler name, so the two
      // lists must stay in the same order.
      Iterator iterator = ArraysKt.asList(new Integer[]{R.drawable.orbit_earth, R.drawable.orbit_europe}).iterator();
      int index = 0;
      while (iterator.hasNext()) {
         Object item = iterator.next();
         int nextIndex = index + 1;
         if (index < 0) {
            CollectionsKt.throwIndexOverflow();
            throw null;
         }

         int resId = ((Number) item).intValue();
         // Selects a texture unit by index; the sampler uniform set to the same index below points
         // the shader at it.
         GLES20.glActiveTexture(33984 + index);
         GLES20.glBindTexture(3553, textureIds[index]);
         GLES20.glTexParameteri(3553, 10241, 9729);
         GLES20.glTexParameteri(3553, 10240, 9729);
         GLES20.glTexParameteri(3553, 10242, 33071);
         GLES20.glTexParameteri(3553, 10243, 33071);
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         options.inSampleSize = 1;
         // Bounds-only decode fills outWidth and outHeight without allocating pixels.
         BitmapFactory.decodeResource(resources, resId, options);
         int srcWidth = options.outWidth;
         int srcHeight = options.outHeight;
         int sizeLimit = Math.min(2048, maxSize[0]);
         if (sizeLimit < 1) {
            sizeLimit = 1;
         }

         // Smallest power-of-two sample size whose scaled image fits the size limit
         int sampleSize = 1;
         while (true) {
            int largestSide = Math.max(srcWidth, srcHeight);
            long divisor = sampleSize;
            // Ceiling division of the longest side, e.g. 5400 px with a limit of 2048: 5400, then
            // 2700, then 1350 fits, so sampleSize is 4. If the bounds decode failed the sides are
            // negative, the loop stops at 1 and the full decode below returns null and throws.
            if ((largestSide + divisor - 1L) / divisor <= sizeLimit) {
               break;
            }
            sampleSize *= 2;
         }

         options.inSampleSize = sampleSize;
         // Turning off density scaling keeps the decoded size at what the sample-size loop
         // computed.
         options.inScaled = false;
         options.inJustDecodeBounds = false;
         Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
         if (bitmap == null) {
            throw new IllegalStateException("Required value was null.");
         }

         try {
            GLUtils.texImage2D(3553, 0, bitmap, 0);
            // Mipmaps for non-power-of-two textures only when the driver supports them
            if ((bitmap.getWidth() & bitmap.getWidth() - 1) != 0
               || (bitmap.getHeight() & bitmap.getHeight() - 1) != 0) {
               String extensions = GLES20.glGetString(7939);
               if (extensions == null) {
                  extensions = "";
               }
               // The extension string is split on spaces and matched as a whole token.
               if (StringsKt.split(extensions, new char[]{' '}, false, 0).contains("GL_OES_texture_npot")) {
                  GLES20.glGenerateMipmap(3553);
                  GLES20.glTexParameteri(3553, 10241, 9987);
               }
            } else {
               GLES20.glGenerateMipmap(3553);
               GLES20.glTexParameteri(3553, 10241, 9987);
            }

            // Checks every GL error since the last check; the finally recycles the bitmap either
            // way, since texImage2D has already copied its pixels.
            if (GLES20.glGetError() != 0) {
               throw new IllegalStateException("Earth texture upload failed");
            }
         } finally {
            bitmap.recycle();
         }

         GLES20.glUniform1i(
            GLES20.glGetUniformLocation(
               this.program,
               (String) ArraysKt.asList(new String[]{"earth", "europe"}).get(index)
            ),
            index
         );
         index = nextIndex;
      }

      // These values never change, so they are set once during setup.
      GLES20.glUniform1f(GLES20.glGetUniformLocation(this.program, "hasDetail"), 1.0F);
      GLES20.glUniform3f(
         GLES20.glGetUniformLocation(this.program, "oceanColor"),
         0.047058824F,
         0.07058824F,
         0.1254902F
      );
      GLES20.glUniform3f(
         GLES20.glGetUniformLocation(this.program, "landColor"),
         0.13725491F,
         0.17254902F,
         0.2509804F
      );
      GLES20.glUniform3f(
         GLES20.glGetUniformLocation(this.program, "lightsColor"),
         0.2901961F,
         0.3254902F,
         0.42352942F
      );
   }

   /**
    * Handles a partly finished initGl: each handle is compared with its empty value, GL objects
    * are deleted only while a context exists, and after the resets below a second call does
    * nothing.
    */
   public final void releaseGl() {
      if (!Intrinsics.areEqual(this.display, EGL14.EGL_NO_DISPLAY)) {
         if (!Intrinsics.areEqual(this.context, EGL14.EGL_NO_CONTEXT)) {
            if (this.program != 0) {
               GLES20.glDeleteProgram(this.program);
            }

            if (this.earthTexture != 0) {
               GLES20.glDeleteTextures(1, new int[]{this.earthTexture}, 0);
            }

            if (this.europeTexture != 0) {
               GLES20.glDeleteTextures(1, new int[]{this.europeTexture}, 0);
            }
         }

         // Unbinds the context and surface from this thread before they are destroyed.
         EGL14.eglMakeCurrent(
            this.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT
         );
         if (!Intrinsics.areEqual(this.surface, EGL14.EGL_NO_SURFACE)) {
            EGL14.eglDestroySurface(this.display, this.surface);
         }

         if (!Intrinsics.areEqual(this.context, EGL14.EGL_NO_CONTEXT)) {
            EGL14.eglDestroyContext(this.display, this.context);
         }

         EGL14.eglReleaseThread();
         EGL14.eglTerminate(this.display);
      }

      // Resetting to the empty values lets a later initGl start from scratch.
      this.display = EGL14.EGL_NO_DISPLAY;
      this.context = EGL14.EGL_NO_CONTEXT;
      this.surface = EGL14.EGL_NO_SURFACE;
      this.program = 0;
      this.earthTexture = 0;
      this.europeTexture = 0;
   }

   /**
    * Non-positive sizes are ignored; otherwise it resizes the buffer, marks the renderer dirty,
    * recomputes the dp size and drops cachedView so it is rebuilt.
    */
   public final void setSize(int width, int height) {
      if (width <= 0 || height <= 0) {
         return;
      }

      this.updateBufferSize(width, height);
      this.dirty = true;
      float density = this.resources.getDisplayMetrics().density;
      this.widthDp = (double) width / density;
      this.heightDp = (double) height / density;
      this.cachedView = null;
   }

   public final void updateBufferSize(int width, int height) {
      if (width <= 0 || height <= 0) {
         return;
      }

      Pair<Integer, Integer> size;
      if (width > 0 && height > 0) {
         // Longest side capped at 1080 pixels
         double scale = Math.min(1.0, 1080.0 / Math.max(width, height));
         Integer scaledWidth = Math.max(1, MathKt.roundToInt(width * scale));
         // The floor of one keeps very thin views drawable, e.g. 2000×1 gives 1080×1 instead of
         // 1080×0.
         Integer scaledHeight = Math.max(1, MathKt.roundToInt(height * scale));
         size = new Pair<>(scaledWidth, scaledHeight);
      } else {
         Integer zeroWidth = 0;
         Integer zeroHeight = 0;
         size = new Pair<>(zeroWidth, zeroHeight);
      }

      this.bufferWidth = ((Number) size.getFirst()).intValue();
      this.bufferHeight = ((Number) size.getSecond()).intValue();
      this.surfaceTexture.setDefaultBufferSize(this.bufferWidth, this.bufferHeight);
   }
}
