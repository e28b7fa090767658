package app.network;

import app.android.control.PhysicalNetworkFunction;

/** Calls of the app's network functions in their Kotlin default-argument form. */
public final class NetworkFunctions {

    /** Calls function with argument; mask names the arguments left to their defaults. */
    public static Object invokeDefault(PhysicalNetworkFunction function, Object argument, int mask) {
        return function.invoke(argument);
    }
}
