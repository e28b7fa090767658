/*
 * Defers a callback until invoke: actions 0 and 1 behave identically and call the stored
 * one-argument function with the stored integer. Any other action posts a DeferredAction carrying
 * that integer and the stored RegionMapView.
 */
package app.welralio.ui;

import android.view.View;

import app.access.DeferredAction;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class DeferredCallback implements Function0 {
    public final int action;
    public final Object target;
    public final int value;

    public DeferredCallback(Object obj, int i, int i2) {
        this.action = i2;
        this.target = obj;
        this.value = i;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object obj = this.target;
        int i = this.value;
        switch (this.action) {
            case 0:
                ((Function1) obj).invoke(Integer.valueOf(i));
                break;
            case 1:
                ((Function1) obj).invoke(Integer.valueOf(i));
                break;
            default:
                // The target must be a RegionMapView in this branch, or the cast throws
                // ClassCastException. post queues the work on the view's message queue instead of
                // running it now.
                View view = (RegionMapView) obj;
                view.post(new DeferredAction(i, view, 4));
                break;
        }
        return unit;
    }
}
