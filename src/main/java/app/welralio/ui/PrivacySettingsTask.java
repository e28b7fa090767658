/*
 * Copies a PrivacySettings snapshot into the main activity's fields, then redraws the privacy
 * settings screen if it is showing. Kind 0 goes to applyPrivacySettings and any other value to
 * applyPrivacySettingsDefault; both make the same assignments.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PrivacySettingsTask implements Function0 {
    public final int kind;
    public final WelraLioMainActivity activity;
    public final PrivacySettings settingsData;

    public PrivacySettingsTask(WelraLioMainActivity activity, PrivacySettings settingsData, int i) {
        this.kind = i;
        this.activity = activity;
        this.settingsData = settingsData;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return applyPrivacySettings();
            default:
                return applyPrivacySettingsDefault();
        }
    }

    private Object applyPrivacySettingsDefault() {
        WelraLioMainActivity activity = this.activity;
        activity.checkRequested = false;
        PrivacySettings data = this.settingsData;
        // Source and target names differ: telemetryLevel goes into dnsMode, supportSharing into
        // connectMode, productMetrics into isDnsEnabled, and routeDiagnostics into isAutoSelect.
        activity.dnsMode = data.telemetryLevel;
        activity.connectMode = data.supportSharing;
        activity.isDnsEnabled = data.productMetrics;
        activity.isAutoSelect = data.routeDiagnostics;
        activity.checksAllowed = true;
        // refreshScreen runs last, after every field is set, so a redraw reads the new values. On
        // other screens only the fields change.
        if (activity.state.screen == Screen.SETTINGS_PRIVACY) {
            activity.refreshScreen();
        }
        return Unit.INSTANCE;
    }

    private Object applyPrivacySettings() {
        WelraLioMainActivity activity = this.activity;
        activity.checkRequested = false;
        PrivacySettings data = this.settingsData;
        activity.dnsMode = data.telemetryLevel;
        activity.connectMode = data.supportSharing;
        activity.isDnsEnabled = data.productMetrics;
        activity.isAutoSelect = data.routeDiagnostics;
        activity.checksAllowed = true;
        if (activity.state.screen == Screen.SETTINGS_PRIVACY) {
            activity.refreshScreen();
        }
        return Unit.INSTANCE;
    }
}
