/*
 * Defines the constant NONE as 0 and, when the class loads, builds a list of site, documentation,
 * support, status, legal, channel and store links.
 */
package app.welralio.ui;

import kotlin.collections.CollectionsKt;

public abstract class SupportLinks {
    public static final int NONE;

    static {
        NONE = 0;
        // The built list is not kept
        CollectionsKt.listOf(new String[]{"https://vpn.example", "https://vpn.example/docs/", "https://vpn.example/podderzhka/", "https://vpn.example/status", "https://vpn.example/legal/politika-konfidentsialnosti/", "https://vpn.example/legal/polzovatelskoe-soglashenie/", "https://vpn.example/legal/", "https://t.me/ExampleVpnChannel", "https://play.google.com/store/apps/details?id=com.example.vpn"});
    }
}
