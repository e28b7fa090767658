/*
 * Route modes, each paired with a fixed wireName string. One HelperDispatcher, built with 5, is
 * shared as both parser and Companion.
 */
package app.vpn;

import heartbeat.HelperDispatcher;

public enum RouteMode {

    EXACT_APP(
            "android_exact_app"
    ),
    BROWSER_CAPTURE(
            "android_app_plus_domain_capture"
    ),
    CUSTOM_DOMAIN_CAPTURE(
            "custom_domain_capture"
    ),
    FULL_DEVICE(
            "android_full_device"
    );

    public final String wireName;
    public static final HelperDispatcher parser;

    private RouteMode(String wireName)
    {
        this.wireName = wireName;
    }

    static {
        // Static fields are set in textual order, so parser is assigned before Companion reads it.
        HelperDispatcher helperDispatcher = new HelperDispatcher(5);
        parser = helperDispatcher;
    }

    /** The Kotlin companion of the enum: its parser. */
    public static final HelperDispatcher Companion = parser;
}
