/*
 * Clips a view to a rounded rectangle that covers its whole current width and height, with a 20 dp
 * corner radius converted by the activity's dpToPx. The outline is rebuilt from the view's current
 * size each time the framework asks.
 */
package app.welralio.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.internal.Intrinsics;

public final class OrbitMapOutlineProvider extends ViewOutlineProvider {
    public final WelraLioMainActivity activity;

    public OrbitMapOutlineProvider(WelraLioMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(outline, "outline");
        AtomicLong counter = WelraLioMainActivity.sharedCounter;
        // The radius is 20 dp converted to pixels, so it scales with screen density.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), this.activity.dpToPx(20));
    }
}
