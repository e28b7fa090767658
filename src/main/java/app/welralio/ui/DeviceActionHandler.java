/*
 * A Kotlin one-argument callback bound to an activity and one RegisteredDeviceRecord, where the
 * mode chosen at construction decides what the argument means. Mode 0 reads it as an Integer
 * choice, sending 0 to the rename dialog and any other value to the disconnect confirmation. Every
 * other mode reads it as a JSONObject response, drops the device from the shared SessionState
 * list, redraws and reports. Both paths return Unit.
 */
package app.welralio.ui;

import app.android.control.EntitlementSupport;
import app.welralio.android.WelraLioMainActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class DeviceActionHandler implements Function1 {
    public final int mode;
    public final WelraLioMainActivity activity;
    public final RegisteredDeviceRecord device;

    public DeviceActionHandler(WelraLioMainActivity welraLioMainActivity, RegisteredDeviceRecord deviceInfo, int mode) {
        this.mode = mode;
        this.activity = welraLioMainActivity;
        this.device = deviceInfo;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        RegisteredDeviceRecord deviceInfo = this.device;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        switch (this.mode) {
            case 0:
                // A null argument fails on unboxing, and a non-Integer fails on the cast.
                if (((Integer) obj).intValue() == 0) {
                    welraLioMainActivity.showRenameDialog(deviceInfo);
                } else {
                    welraLioMainActivity.confirmDeviceDisconnect(deviceInfo, null);
                }
                return unit;
            default:
                JSONObject response = (JSONObject) obj;
                Intrinsics.checkNotNullParameter(response, "it");
                // Bumped by one for every handled response, even when no record matches the id.
                welraLioMainActivity.deviceListRevision += 1L;
                SessionState sessionState = welraLioMainActivity.state;
                // Builds a new list without any record whose id equals this device's id, where two
                // null ids also match via areEqual, then swaps it in instead of editing the old
                // list.
                ArrayList remaining = new ArrayList();
                for (Object item : sessionState.registeredDevices) {
                    if (!Intrinsics.areEqual(((RegisteredDeviceRecord) item).id, deviceInfo.id)) {
                        remaining.add(item);
                    }
                }
                sessionState.registeredDevices = remaining;
                welraLioMainActivity.refreshScreen();
                welraLioMainActivity.showMessageDialog(VpnMessages2.localize("The device was disconnected.", "Устройство отключено."));
                // A background sync starts only when buildDeviceLimitMessage returns a non-null
                // message for the installation.
                if (EntitlementSupport.buildDeviceLimitMessage(sessionState.installation) != null) {
                    welraLioMainActivity.startBackgroundSync();
                }
                return unit;
        }
    }
}
