/*
 * Packages one call to WelraLioMainActivity.reportClientStopped as a no-argument Kotlin function
 * reference. It holds the API client, session token, device id, reason and completion callback
 * until invoke runs the call and returns its result.
 */
package app.welralio.ui;

import app.api.GatewayApi;
import app.welralio.android.WelraLioMainActivity;
import app.util2.FilterFunctions;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class DisconnectSessionsFunction extends FunctionReferenceImpl implements Function0 {
    public final GatewayApi api;
    public final String sessionToken;
    public final String deviceId;
    public final String reason;
    public final Function0 onDone;

    public DisconnectSessionsFunction(GatewayApi gatewayApi, String sessionToken, String deviceId, String reason, Function0 onDone) {
        // Passes arity 0 and the owner class, name and signature that FunctionReferenceImpl keeps
        // to describe the referenced function.
        super(0, FilterFunctions.class, "sendDisconnect", "disconnectServerSessionsUntilClear$lambda$832$sendDisconnect(Lapp/welralio/android/api/WelraLioMobileAPI;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lkotlin/jvm/functions/Function0;)Lorg/json/JSONObject;", 0);
        this.api = gatewayApi;
        this.sessionToken = sessionToken;
        this.deviceId = deviceId;
        this.reason = reason;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke() {
        return WelraLioMainActivity.reportClientStopped(this.api, this.sessionToken, this.deviceId, this.reason, this.onDone);
    }
}
