/*
 * Returns, for the main activity, the result of one of two calls picked by variant, each made with
 * the given CorrelationContext. Variant 0 registers this installation through the DeviceRegistrar,
 * passing the install ID, an optional device name and the OS version. Any other variant fetches
 * the entitlement through controlApi and returns it parsed by EntitlementSupport.parseEntitlement.
 */
package app.welralio.ui;

import android.os.Build;

import app.android.control.CorrelationContext;
import app.android.control.DeviceIdentity;
import app.android.control.DeviceRegistrar;
import app.android.control.EntitlementSupport;
import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class ReportPayloadSupplier implements Function0 {
    public final int variant;
    public final WelraLioMainActivity activity;
    public final CorrelationContext request;

    public ReportPayloadSupplier(WelraLioMainActivity welraLioMainActivity, CorrelationContext correlationContext, int variant) {
        this.variant = variant;
        this.activity = welraLioMainActivity;
        this.request = correlationContext;
    }

    @Override
    public final Object invoke() {
        int i = this.variant;
        CorrelationContext correlationContext = this.request;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        switch (i) {
            case 0:
                // The registrar is taken from proxyLoader.getValue() each time invoke runs.
                DeviceRegistrar deviceRegistrar = (DeviceRegistrar) welraLioMainActivity.proxyLoader.getValue();
                String orCreateInstallId = welraLioMainActivity.getOrCreateInstallId();
                DeviceIdentity deviceIdentity = welraLioMainActivity.state.installation;
                String deviceId;
                // str becomes the device name passed to register: null when the device already has
                // a plain-text ID, otherwise a name built from the build properties.
                String str;
                // An already registered device keeps its name on the server.
                if (deviceIdentity != null && (deviceId = deviceIdentity.deviceID) != null && EntitlementSupport.isPlainText(deviceId)) {
                    str = null;
                } else {
                    // A device without a plain-text ID is named from manufacturer and model, e.g.
                    // "Google" and "Pixel 7" give "Google Pixel 7". If StringsKt.isBlank holds for that
                    // name, a localized generic label is used instead.
                    String deviceName = StringsKt.trim(Build.MANUFACTURER + " " + Build.MODEL).toString();
                    if (StringsKt.isBlank(deviceName)) {
                        LocalizedStrings localizedStrings = LocalizedStrings.instance;
                        deviceName = LocalizedStrings.getString("Android-устройство");
                    }
                    str = deviceName;
                }
                // When RELEASE is null, the SDK level is sent as text instead; for example, API
                // level 34 gives "34".
                String release = Build.VERSION.RELEASE;
                return deviceRegistrar.register(orCreateInstallId, str, release == null ? String.valueOf(Build.VERSION.SDK_INT) : release, correlationContext);
            // Every variant other than 0 lands here, not only 1.
            default:
                AtomicLong atomicLong = WelraLioMainActivity.SEQUENCE;
                return EntitlementSupport.parseEntitlement(welraLioMainActivity.getDependencies().controlApi.fetchEntitlement(correlationContext));
        }
    }
}
