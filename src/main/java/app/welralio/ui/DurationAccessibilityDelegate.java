/*
 * Accessibility delegate that presents its host view to accessibility services as a button,
 * enabled unless the disabled flag is set, and gives it one combined spoken description. The
 * description joins up to three fixed texts with an optional duration. That duration is read from
 * the activity's countdownView each time the node info is built, so it follows the countdown shown
 * at that moment.
 */
package app.welralio.ui;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public final class DurationAccessibilityDelegate extends View.AccessibilityDelegate {
    /**
     * Read only for its countdownView, and only when showDuration is true.
     */
    public final WelraLioMainActivity activity;
    public final boolean disabled;
    public final String primaryText;
    public final String secondaryText;
    public final boolean showDuration;
    public final String tertiaryText;

    public DurationAccessibilityDelegate(boolean disabled, boolean showDuration, WelraLioMainActivity welraLioMainActivity, String primaryText, String secondaryText, String tertiaryText) {
        super();
        this.disabled = disabled;
        this.showDuration = showDuration;
        this.activity = welraLioMainActivity;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        CharSequence durationText;
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(info, "info");
        // The super call fills in the default node info first, so the class name, enabled state
        // and description set below replace those defaults.
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName("android.widget.Button");
        info.setEnabled(!this.disabled);
        String str = null;
        if (this.showDuration) {
            TextView textView = this.activity.countdownView;
            String durationValue = "";
            // The duration part is added only when countdownView exists and StringsKt.isBlank does not hold
            // for its text. The label is localized, e.g. "Duration: 05:12".
            if (!(textView == null || (durationText = textView.getText()) == null || (durationValue = durationText.toString()) == null || StringsKt.isBlank(durationValue))) {
                VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                str = F2.a_2.k(VpnMessages2.localize("Duration", "Длительность"), ": ", durationValue);
            }
        }
        // Entries for which StringsKt.isBlank holds are left out. The rest go through the CollectionsKt helpers
        // into the content description, with ". " passed as the separator.
        ArrayList list = ArraysKt.filterNotNullTo(new String[]{this.primaryText, this.secondaryText, this.tertiaryText, str}, new ArrayList<>());
        ArrayList nonBlank = new ArrayList<>();
        int size = list.size();
        int index = 0;
        while (index < size) {
            Object item = list.get(index);
            index++;
            if (!StringsKt.isBlank((String) item)) {
                nonBlank.add(item);
            }
        }
        // filterNotNullTo drops null entries such as an absent duration. toMutableSet then removes
        // repeats while keeping first-seen order, and the limit of -1 turns truncation off. For
        // example, the texts "Connect", "Connect", null and "Duration: 05:12" give "Connect.
        // Duration: 05:12".
        info.setContentDescription(CollectionsKt.joinToString(CollectionsKt.toList(CollectionsKt.toMutableSet(nonBlank)), ". ", "", "", -1, "...", null));
    }
}
