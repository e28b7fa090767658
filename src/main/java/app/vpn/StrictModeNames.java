/*
 * Holds the five accepted strict-mode names in one read-only set, built once at class load.
 */
package app.vpn;

import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class StrictModeNames {

    public static final Set VALID_MODES;

    static {
        VALID_MODES = SetsKt.setOf(new String[]{"bypass_unknown", "strict_block_matched", "block_unknown", "strict_block_unknown", "strict_no_leak"});
    }

}
