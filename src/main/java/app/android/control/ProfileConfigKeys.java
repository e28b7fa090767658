/*
 * Fixed list of config keys for the preferred gateway region and the custom apps profile, version,
 * purpose and package selections.
 */
package app.android.control;

import java.util.List;
import kotlin.collections.ArraysKt;

public abstract class ProfileConfigKeys {
    public static final List keys = ArraysKt.asList(new String[]{"preferred_gateway_region_id", "custom_apps_profile_id", "custom_apps_profile_version", "custom_apps_profile_purpose", "custom_apps_synced_packages", "custom_selected_packages"});
}
