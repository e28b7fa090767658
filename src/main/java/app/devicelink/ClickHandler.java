/*
 * Implements one View.OnClickListener whose action is picked by kind, with owner and target as
 * captured context that each branch casts as it needs. The branches show the new device's reported
 * name in a dialog, run an action unless the activity is busy, forward a plan option id, or give
 * haptic feedback before a callback. Others paste clipboard text into a field or handle taps on
 * regions and clusters of a RegionMapView. No state is kept between clicks.
 */
package app.devicelink;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import app.welralio.android.WelraLioMainActivity;
import app.welralio.ui.MainActivityAction5;
import app.welralio.ui.MapCluster;
import app.welralio.ui.OrbitRegionPresentation;
import app.welralio.ui.Place;
import app.welralio.ui.PlanOption;
import app.welralio.ui.RegionMapView;
import app.welralio.ui.TitledAlertDialogBuilder;
import app.welralio.ui.VpnMessages2;
import ui.ActivityHolder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ClickHandler implements View.OnClickListener {
    /**
     * 6 and any value without its own case take the cluster-tap branch.
     */
    public final int kind;
    public final Object owner;
    public final Object target;

    public ClickHandler(int i, Object obj, Object obj2) {
        this.kind = i;
        this.owner = obj;
        this.target = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Object obj = this.target;
        Object obj2 = this.owner;
        switch (this.kind) {
            case 0: {
                DeviceLinkController deviceLinkController = (DeviceLinkController) obj2;
                ActivityHolder strings = deviceLinkController.strings();
                ActivityHolder strings2 = deviceLinkController.strings();
                // The dialog shows DeviceLinkReview.deviceName as its message, with a single OK
                // button that only dismisses it; the texts come from VpnMessages2.localized.
                TitledAlertDialogBuilder builder = ((WelraLioMainActivity) strings2.activity).dialogBuilder();
                builder.setTitle(VpnMessages2.localized("Name reported by the new device",
                        "\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u0441 \u043d\u043e\u0432\u043e\u0433\u043e \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430"));
                AlertDialog dialog = builder.setMessage(((DeviceLinkReview) obj).deviceName)
                        .setPositiveButton(VpnMessages2.localized("OK", "\u041e\u041a"), null).create();
                ((WelraLioMainActivity) strings.activity).showDialog(dialog);
                return;
            }
            case 1:
                // Clicks are dropped while the activity state is busy.
                if (!((WelraLioMainActivity) obj2).state.isBusy) {
                    ((MainActivityAction5) obj).invoke();
                }
                return;
            case 2: {
                PlanOption planOption = (PlanOption) obj;
                ((Function1) obj2).invoke(planOption.optionId);
                return;
            }
            case 3:
                // Uses a different haptic constant on API 30 and above, then runs the callback.
                v.performHapticFeedback(Build.VERSION.SDK_INT >= 30 ? 16 : 3);
                ((Function0) obj).invoke();
                return;
            case 4: {
                Context mainActivityProvider2 = (WelraLioMainActivity) obj2;
                Object systemService = mainActivityProvider2.getSystemService("clipboard");
                ClipboardManager clipboardManager = systemService instanceof ClipboardManager ? (ClipboardManager) systemService : null;
                ClipData primaryClip = clipboardManager != null ? clipboardManager.getPrimaryClip() : null;
                // Only the first clip item is used; a missing clipboard service, clip or item each
                // lead to an empty string.
                ClipData.Item item = primaryClip != null ? primaryClip.getItemAt(0) : null;
                CharSequence text = item != null ? item.coerceToText(mainActivityProvider2) : null;
                String obj3 = text != null ? text.toString() : null;
                if (obj3 == null) {
                    obj3 = "";
                }
                // Blank clipboard text leaves the field unchanged; otherwise the field's error is
                // cleared, its text replaced and the cursor placed at the end.
                if (StringsKt.isBlank(obj3)) {
                    return;
                }
                EditText editText = (EditText) obj;
                editText.setError(null);
                editText.setText(obj3);
                editText.setSelection(editText.getText().length());
                return;
            }
            case 5: {
                RegionMapView this$0 = (RegionMapView) obj2;
                // Taps are ignored while the map is being interacted with, while the view isn't
                // interactive, or for a disabled region.
                if (!this$0.getMapView().interacting && this$0.getInteractive()) {
                    OrbitRegionPresentation region = (OrbitRegionPresentation) obj;
                    if (region.enabled) {
                        boolean a = Intrinsics.areEqual(region.id, "auto");
                        Place place = this$0.getSelectedPlace();
                        // For the auto region while auto is selected: with status shown and a
                        // place selected the mode becomes region, with status hidden it becomes
                        // globe, and with status shown but no place the mode is kept. Tapping the
                        // already selected region while a place exists switches to region mode.
                        if (a && this$0.getAutoSelected()) {
                            boolean z = this$0.getShowStatus();
                            if (z && place != null) {
                                if (place != null) {
                                    this$0.setMode("region");
                                }
                            } else if (!z) {
                                this$0.setMode("globe");
                            }
                        } else if (Intrinsics.areEqual(region.id, this$0.getSelectedRegionID()) && place != null) {
                            this$0.setMode("region");
                        }
                        // Runs for every enabled region tap, whether or not the mode changed.
                        this$0.getScaleTransform().invoke(region.id);
                    }
                }
                return;
            }
            default: {
                RegionMapView this$02 = (RegionMapView) obj2;
                // Cluster taps are ignored while a sheet covers the map, during interaction, or
                // when the view isn't interactive.
                if (this$02.getCoveredBySheet() || this$02.getMapView().interacting || !this$02.getInteractive()) {
                    return;
                }
                MapCluster cluster = (MapCluster) obj;
                // Applies a gesture at the cluster's coordinates, then passes the cluster's ids to
                // the label transform.
                this$02.applyGesture(0.0d, 0.0d, 1.0d, cluster.x, cluster.y);
                this$02.getLabelTransform().invoke(cluster.ids);
                return;
            }
        }
    }
}
