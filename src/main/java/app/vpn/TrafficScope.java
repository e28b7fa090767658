/*
 * Traffic scopes, each with a fixed wireName string. Like RouteMode, it shares one
 * HelperDispatcher, built with 6, as both parser and Companion.
 */
package app.vpn;

import heartbeat.HelperDispatcher;

public enum TrafficScope {

    SELECTED_SERVICE(
            "selected_service"
    ),
    CUSTOM_APPLICATION(
            "custom_application"
    ),
    ALL_DEVICE(
            "all_device"
    );

    public final String wireName;

    public static final HelperDispatcher parser;

    private TrafficScope(String wireName)

    {
        this.wireName = wireName;
    }

    static {
        // This runs before the Companion initializer below, so Companion receives the dispatcher
        // and not null.
        HelperDispatcher helperDispatcher = new HelperDispatcher(6);

        parser = helperDispatcher;
    }

    /** The Kotlin companion of the enum: its parser. */
    public static final HelperDispatcher Companion = parser;
}
