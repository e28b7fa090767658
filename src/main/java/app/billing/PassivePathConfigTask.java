/*
 * Fetches the privacy settings through the gateway client's privacy API and reads them in one of
 * two ways, chosen by the constructor. Mode 0 yields the parsed telemetry settings or null, and
 * lets fetch errors escape. Mode 1 yields a Boolean and turns any fetch or parse failure into
 * false.
 */
package app.billing;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import app.api.AuthApi;
import app.api.GatewayApi;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.ui.PrivacySettings;
import app.welralio.ui.ResponseParsers;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;

public final class PassivePathConfigTask implements Function0 {
    // 0 loads the passive path settings, 1 reports whether collection is active.
    public final int mode;
    public final GatewayApi authController;

    public PassivePathConfigTask(GatewayApi sessionApiClient) {
        this.mode = 0;
        this.authController = sessionApiClient;
    }

    public PassivePathConfigTask(WelraLioMainActivity activity, GatewayApi sessionApiClient) {
        this.mode = 1;
        this.authController = sessionApiClient;
    }

    @Override
    public final Object invoke() {
        Object none = null;
        GatewayApi client = this.authController;
        switch (this.mode) {
            case 0: {
                JSONObject settings = AuthApi.fetchPrivacySettings(client.privacyApi);
                // Only a JSON boolean true enables parsing; a missing key or the string "true"
                // gives null.
                return Intrinsics.areEqual(settings.opt("passive_path_collection_enabled"), Boolean.TRUE) ? ResponseParsers.parseTelemetrySettings(settings) : none;
            }
            default: {
                AtomicLong sequence = WelraLioMainActivity.nextSequenceNumber;
                Object parsed;
                try {
                    parsed = ResponseParsers.parseTelemetrySettings(AuthApi.fetchPrivacySettings(client.privacyApi));
                } catch (Throwable e) {
                    parsed = ResultKt.createFailure(e);
                }
                PrivacySettings privacySettings = (PrivacySettings) (!(parsed instanceof Result.Failure) ? parsed : none);
                // True only when parsing succeeded, telemetryLevel is not "off" and
                // routeDiagnostics is set.
                return privacySettings != null && !privacySettings.telemetryLevel.equals("off") && privacySettings.routeDiagnostics;
            }
        }
    }
}
