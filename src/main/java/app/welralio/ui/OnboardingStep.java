package app.welralio.ui;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The eight pages of the first-launch guide, in the order it shows them; FirstLaunchGuideView
 * picks each page's text by ordinal.
 */
public enum OnboardingStep {
    GLOBE,
    REGIONS,
    PROTECTION,
    STATUS,
    SETTINGS,
    SUBSCRIPTION,
    APPEARANCE,
    CONNECT;

    public static final List<OnboardingStep> ENTRIES = Collections.unmodifiableList(Arrays.asList(values()));
}
