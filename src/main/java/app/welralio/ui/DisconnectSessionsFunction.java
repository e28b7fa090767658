package app.welralio.ui;

import app.api.GatewayApi;
import app.welralio.android.WelraLioMainActivity;
import app.functions.ThrowingSupplier;
import app.util2.FilterFunctions;
import app.util2.FunctionReference;

/**
 * Function reference around reportClientStopped. Each get() makes a fresh call with the captured
 * arguments.
 */
public final class DisconnectSessionsFunction extends FunctionReference implements ThrowingSupplier {
    public final GatewayApi api;
    public final String sessionToken;
    public final String deviceId;
    public final String reason;
    public final ThrowingSupplier onDone;

    public DisconnectSessionsFunction(GatewayApi gatewayApi, String sessionToken, String deviceId, String reason, ThrowingSupplier onDone) {
        // The name and descriptor strings only describe the reference; get() does not use them.
        super(0, FilterFunctions.class, "sendDisconnect", "disconnectServerSessionsUntilClear$lambda$832$sendDisconnect(Lapp/welralio/android/api/WelraLioMobileAPI;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lkotlin/jvm/functions/Function0;)Lorg/json/JSONObject;", 0);
        this.api = gatewayApi;
        this.sessionToken = sessionToken;
        this.deviceId = deviceId;
        this.reason = reason;
        this.onDone = onDone;
    }

    @Override
    public final Object get() {
        return WelraLioMainActivity.reportClientStopped(this.api, this.sessionToken, this.deviceId, this.reason, this.onDone);
    }
}
