// Host part of the start command (a stand-in for a phone, not app code): runs the app under Robolectric
// as a phone does (the Application, then the launcher activity through the manifest's launcher intent)
// and carries out typed commands on what is on screen.
package device;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    public static PrintStream out = System.out;
    private static ActivityController<? extends Activity> controller;

    /** Starts the launcher activity that the manifest names, as the home screen does. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    public static Activity activity() {
        return controller.get();
    }

    /** Lets the main looper run what is due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and background threads run for that many seconds of clock time. */
    public static void waitSeconds(double seconds) throws InterruptedException {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (System.nanoTime() < end);
    }

    /** The windows now shown, bottom first: the activity's, then dialogs and pop-ups. */
    static List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                shown.add(root);
            }
        }
        return shown;
    }

    /** The texts and content descriptions now on screen, dialogs included, one an entry. */
    public static List<String> texts() {
        idle();
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            collect(root, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView text && text.getText() != null && text.getText().length() > 0) {
            texts.add(text.getText().toString());
        } else if (view instanceof EditText field && field.getHint() != null) {
            texts.add(field.getHint().toString());
        }
        if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
            texts.add(view.getContentDescription().toString());
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The shown view whose text or description is that text (the top window first), else null. */
    public static View find(String wanted) {
        List<View> roots = windows();
        for (boolean exact : new boolean[] {true, false}) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View hit = find(roots.get(i), wanted, exact);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static View find(View view, String wanted, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        for (CharSequence label : labels(view)) {
            if (label != null && (exact ? label.toString().equals(wanted) : label.toString().contains(wanted))) {
                return view;
            }
        }
        if (view instanceof ViewGroup group) {
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View hit = find(group.getChildAt(i), wanted, exact);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static CharSequence[] labels(View view) {
        CharSequence text = view instanceof TextView t ? t.getText() : null;
        CharSequence hint = view instanceof TextView t ? t.getHint() : null;
        return new CharSequence[] {text, hint, view.getContentDescription()};
    }

    /** Clicks the shown view with that text or description, or its nearest clickable parent. */
    public static boolean tap(String wanted) {
        View view = find(wanted);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View parent ? parent : null;
        }
        if (view == null) {
            return false;
        }
        view.performClick();
        idle();
        return true;
    }

    /** Types into the field whose hint or text is that label. */
    public static boolean type(String field, String text) {
        View view = find(field);
        if (!(view instanceof EditText edit)) {
            return false;
        }
        edit.requestFocus();
        edit.setText(text);
        idle();
        return true;
    }

    /** The back key: to the top window, as a phone delivers it. */
    public static void back() {
        List<View> roots = windows();
        View top = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        if (top != null && top != activity().getWindow().getDecorView()) {
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else {
            activity().onBackPressed();
        }
        idle();
    }

    /** Delivers an intent to the running activity, as a notification or a link does. */
    public static void intent(String action, List<String> extras) {
        Intent intent = new Intent(action).setPackage(activity().getPackageName());
        for (String extra : extras) {
            int eq = extra.indexOf('=');
            intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }
        controller.newIntent(intent);
        idle();
    }

    /** A PNG of the screen: each shown window drawn over the ones below it. */
    public static void shot(String file) throws IOException {
        idle();
        View base = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : windows()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            if (root != base) {
                canvas.drawColor(0x66000000);
                canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, (bitmap.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /** Carries out one command line and prints what it gives. */
    public static void command(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 2);
        String verb = words[0];
        String rest = words.length > 1 ? words[1] : "";
        switch (verb) {
            case "texts" -> texts().forEach(out::println);
            case "tap" -> out.println(tap(rest) ? "tapped " + rest : "no view shows " + rest);
            case "type" -> {
                int eq = rest.indexOf('=');
                out.println(eq > 0 && type(rest.substring(0, eq), rest.substring(eq + 1))
                        ? "typed into " + rest.substring(0, eq) : "no field " + rest);
            }
            case "back" -> {
                back();
                out.println("back");
            }
            case "wait" -> {
                waitSeconds(Double.parseDouble(rest));
                out.println("waited " + rest + " s");
            }
            case "shot" -> {
                shot(rest);
                out.println("wrote " + rest);
            }
            case "intent" -> {
                List<String> parts = new ArrayList<>(List.of(rest.split("\\s+")));
                intent(parts.remove(0), parts);
                out.println("delivered " + rest);
            }
            case "" -> { }
            default -> out.println("unknown command: " + verb);
        }
    }

    /** Starts the app, then reads commands from standard input until its end. */
    @Test
    public void run() throws Exception {
        launch();
        out.println("started " + activity().getClass().getName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            out.println("> " + line);
            try {
                command(line);
            } catch (Exception | LinkageError e) {
                out.println("failed: " + e);
            }
            out.flush();
        }
    }
}
