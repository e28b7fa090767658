package app.network;

import app.android.control.PhysicalNetworkFunction;
import app.welralio.ui.TelegramUtils;
import kotlin.jvm.functions.Function1;

/** Calls of the app's network functions in their Kotlin default-argument form. */
public final class NetworkFunctions {

    /**
     * Whether Telegram's OpenID configuration can be read over the connections that function opens
     * (TelegramUtils.isOpenIdConfigReachable); mask names the arguments left to their defaults (4:
     * the failure log).
     */
    public static Object invokeDefault(PhysicalNetworkFunction function, Object argument, int mask) {
        return TelegramUtils.isOpenIdConfigReachable(function, (Function1) argument, mask);
    }
}
