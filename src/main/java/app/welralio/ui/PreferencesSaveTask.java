/*
 * Saves the user's locale, timezone, default gateway region and profile key to the account. When a
 * device id is given, it then reads that device's preferences and writes back a settings body
 * built from them. Before each network step it checks that the captured operation id and account
 * token are still current; if not, it posts a StaleOperationHandler to the activity instead of a
 * result. All of this runs while holding the activity's accountOperationLock, and the outcome of
 * both saves reaches a PreferencesUpdateCallback posted for the captured account token.
 */
package app.welralio.ui;

import app.android.control.DeviceIdentity;
import app.android.control.CorrelationContext;
import app.api.ApiClient;
import app.api.AuthApi;
import app.api.VpnSessionApi;
import app.welralio.android.WelraLioMainActivity;

import java.util.TimeZone;

import org.json.JSONObject;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import util.AndroidUpdateUtils;
import kotlin.Unit;
import kotlin.ResultKt;

/**
 * Every value is captured at construction, so invoke() sends what was chosen when the save was
 * requested and compares it with the activity's state at run time.
 */
public final class PreferencesSaveTask implements Function0 {
    public final WelraLioMainActivity activity;
    /**
     * Compared with accountOperationCounter; any mismatch means a newer account operation
     * superseded this one.
     */
    public final long operationId;
    public final AccountOperationToken accountToken;
    public final String deviceId;
    public final String locale;
    public final String gatewayRegion;
    public final String profileKey;
    /**
     * Passed to toSettingsJson together with the gateway region.
     */
    public final boolean settingsFlag;

    public PreferencesSaveTask(WelraLioMainActivity activity, long operationId, AccountOperationToken accountToken, String deviceId, String locale, String gatewayRegion, String profileKey, boolean settingsFlag) {
        this.activity = activity;
        this.operationId = operationId;
        this.accountToken = accountToken;
        this.deviceId = deviceId;
        this.locale = locale;
        this.gatewayRegion = gatewayRegion;
        this.profileKey = profileKey;
        this.settingsFlag = settingsFlag;
    }

    @Override
    public final Object invoke() {
        final WelraLioMainActivity welraLioMainActivity = this.activity;
        final long operationId = this.operationId;
        final AccountOperationToken accountOperationToken = this.accountToken;
        final String deviceId = this.deviceId;
        final String locale = this.locale;
        final String gatewayRegion = this.gatewayRegion;
        final Object profileKey = this.profileKey;
        final boolean settingsFlag = this.settingsFlag;
        // The lock is held across both requests, so the staleness checks and network calls cannot
        // interleave with another task that takes the same lock.
        synchronized (welraLioMainActivity.accountOperationLock) {
            // Left early when another account operation started meanwhile.
            stale: {
                if (operationId == welraLioMainActivity.accountOperationCounter.get() && accountOperationToken.equals(welraLioMainActivity.currentAccountToken())) {
                    Object authResult;
                    try {
                        AuthApi authApi = welraLioMainActivity.apiServices().authApi;
                        JSONObject body = new JSONObject().put("locale", locale).put("notification_locale", locale)
                                .put("timezone", TimeZone.getDefault().getID()).put("default_gateway_region", gatewayRegion)
                                .put("default_profile_key", profileKey == null ? JSONObject.NULL : profileKey);
                        CorrelationContext handler = new CorrelationContext(7, null, null);
                        authResult = ApiClient.requestWithDefaults(authApi.client, "PUT", authApi.baseUrl, "/v1/auth/preferences", body, handler, null, null, 480);
                    } catch (Throwable error) {
                        authResult = ResultKt.createFailure(error);
                    }
                    // Only the success or failure of the request is kept; the response body is not
                    // used.
                    final boolean authSaved = !(authResult instanceof Result.Failure);
                    // Stays true when no device id is given, so an account-only save reports both
                    // parts as saved.
                    boolean deviceSaved = true;
                    if (operationId == welraLioMainActivity.accountOperationCounter.get() && accountOperationToken.equals(welraLioMainActivity.currentAccountToken())) {
                        if (deviceId != null) {
                            Object deviceResult;
                            try {
                                AndroidDevicePreferences regionSettings = ParseUtils.parseDevicePreferences(deviceId, VpnSessionApi.getDevicePreferences(welraLioMainActivity.apiServices().deviceApi, deviceId));
                                // Re-checked after the read because the GET takes time; if
                                // superseded, the stale handler is posted and the break skips the
                                // update callback.
                                if (operationId != welraLioMainActivity.accountOperationCounter.get() || !accountOperationToken.equals(welraLioMainActivity.currentAccountToken())) {
                                    welraLioMainActivity.postTask(new StaleOperationHandler(welraLioMainActivity, operationId));
                                    break stale;
                                }
                                DeviceIdentity deviceIdentity = welraLioMainActivity.state.installation;
                                // The device id must still match the installation's registration;
                                // a mismatch throws into the catch below and counts as a failed
                                // device save.
                                if (!deviceId.equals(deviceIdentity != null ? deviceIdentity.deviceID : null)) {
                                    throw new IllegalStateException("Device registration changed");
                                }
                                VpnSessionApi deviceApi = welraLioMainActivity.apiServices().deviceApi;
                                JSONObject body = regionSettings.toSettingsJson(gatewayRegion, settingsFlag);
                                CorrelationContext handler = new CorrelationContext(7, null, null);
                                String path = F2.a_2.u("/v1/devices/", AndroidUpdateUtils.encodePathSegment(deviceId), "/preferences");
                                deviceResult = ApiClient.requestWithDefaults(deviceApi.http, "PUT", deviceApi.baseUrl, path, body, handler, null, null, 448);
                            } catch (Throwable error) {
                                deviceResult = ResultKt.createFailure(error);
                            }
                            deviceSaved = !(deviceResult instanceof Result.Failure);
                        }
                        PreferencesUpdateCallback preferencesUpdateCallback = new PreferencesUpdateCallback(operationId, welraLioMainActivity, authSaved, deviceSaved);
                        // Posted under the captured generation and tenant, so the result goes to
                        // the account that started the save; both flags go with it, for example
                        // auth saved and device failed.
                        welraLioMainActivity.postAccountTask(accountOperationToken.generation, accountOperationToken.tenantID, preferencesUpdateCallback);
                    } else {
                        welraLioMainActivity.postTask(new StaleOperationHandler(welraLioMainActivity, operationId));
                    }
                } else {
                    welraLioMainActivity.postTask(new StaleOperationHandler(welraLioMainActivity, operationId));
                }
            }
        }
        return Unit.INSTANCE;
    }
}
