/*
 * Applies one of two app-selection changes to the activity's SessionState, then redraws through
 * WelraLioMainActivity.updateDoneButton with the stored text view, list state and layout. Mode 0
 * puts the package of every entry in state.routes into the selection and sets publicKey to
 * "custom_apps". Any other mode empties the selection. Both modes clear activationCode before the
 * update call.
 */
package app.welralio.ui;

import android.widget.FrameLayout;
import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;

import java.util.LinkedHashSet;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;

public final class CustomAppsTask implements Function0 {
    public final int mode;
    public final WelraLioMainActivity activity;
    public final TextView view;
    public final Ref.ObjectRef appListState;
    public final FrameLayout layout;

    public CustomAppsTask(WelraLioMainActivity vpnActivity, TextView textView, Ref.ObjectRef objectRef, FrameLayout frameLayout, int mode) {
        this.mode = mode;
        this.activity = vpnActivity;
        this.view = textView;
        this.appListState = objectRef;
        this.layout = frameLayout;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                SessionState sessionState = welraLioMainActivity.state;
                Iterable iterable = sessionState.routes;
                // A LinkedHashSet keeps the routes' order and drops repeated package names, so
                // entries for a, b, a give {a, b}.
                LinkedHashSet linkedHashSet = new LinkedHashSet();
                for (InstalledAppEntry entry : (Iterable<InstalledAppEntry>) iterable) {
                    linkedHashSet.add(entry.packageName);
                }
                // Mode 0 assigns a new set object to selectedAppIds, while the other mode clears
                // the existing set in place, so code that still holds the old reference sees
                // different results in the two modes.
                sessionState.selectedAppIds = linkedHashSet;
                sessionState.getClass();
                sessionState.publicKey = "custom_apps";
                sessionState.activationCode = null;
                // The update runs last so that it reads the finished state.
                WelraLioMainActivity.updateDoneButton(this.view, welraLioMainActivity, this.appListState, this.layout, true);
                return Unit.INSTANCE;
            }
            default: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                SessionState sessionState = welraLioMainActivity.state;
                sessionState.selectedAppIds.clear();
                sessionState.activationCode = null;
                WelraLioMainActivity.updateDoneButton(this.view, welraLioMainActivity, this.appListState, this.layout, true);
                return Unit.INSTANCE;
            }
        }
    }
}
