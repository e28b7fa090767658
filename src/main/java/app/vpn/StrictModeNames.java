package app.vpn;

import collections.Collections2;

import java.util.Set;

public abstract class StrictModeNames {

    public static final Set VALID_MODES;

    static {
        // Accepted strict mode names. A lookup matches only the exact lowercase string.
        VALID_MODES = Collections2.setOf(new String[]{"bypass_unknown", "strict_block_matched", "block_unknown", "strict_block_unknown", "strict_no_leak"});
    }

}
