/*
 * Fills a settings card LinearLayout with a device-usage summary for the counts captured at
 * construction: an uppercase caption, a row showing the current count beside the limit, a progress
 * bar and a status line. Text comes from English literals when LocalizedStrings.language is
 * exactly "en" and from the escaped alternatives otherwise. All sizes pass through
 * activity.dpToPx, and each label's minimum height is derived from its text size in scaled pixels.
 */
package app.welralio.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import app.strings.StringConcat;

import java.util.Locale;

public final class DevicesCardBuilder implements Function1 {
    public final int currentDeviceCount;
    public final int maxDeviceCount;
    public final WelraLioMainActivity activity;

    public DevicesCardBuilder(int currentDeviceCount, int maxDeviceCount, WelraLioMainActivity activity) {
        this.activity = activity;
        this.currentDeviceCount = currentDeviceCount;
        this.maxDeviceCount = maxDeviceCount;
    }

    @Override
    public final Object invoke(Object obj) {
        WelraLioMainActivity activity = this.activity;
        int currentDeviceCount = this.currentDeviceCount;
        int maxDeviceCount = this.maxDeviceCount;
        LinearLayout linearLayout = (LinearLayout) obj;
        Intrinsics.checkNotNullParameter(linearLayout, "$this$settingsCard");
        int dpToPx = activity.dpToPx(22);
        int dpToPx2 = activity.dpToPx(22);
        int dpToPx3 = activity.dpToPx(22);
        linearLayout.setPadding(dpToPx, dpToPx2, dpToPx3, activity.dpToPx(22));
        String devicesOnPlan = LocalizedStrings.language.equals("en") ? "Devices on your plan"
                : "\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430 \u0432 \u0442\u0430\u0440\u0438\u0444\u0435";
        // Locale.ROOT keeps the uppercase mapping independent of the device locale.
        String devicesOnPlanUpper = devicesOnPlan.toUpperCase(Locale.ROOT);
        TextView createLabel = activity.createLabel(devicesOnPlanUpper, 12.0f, Palette.subtleText());
        createLabel.setTypeface(activity.getTypeface());
        createLabel.setLetterSpacing(0.07f);
        // The minimum height is twice the 12 sp text size, so 24 sp, converted with scaledDensity
        // and truncated to int.
        createLabel.setMinimumHeight((int) (24.0f * createLabel.getResources().getDisplayMetrics().scaledDensity));
        // Gravity 16 is Android's CENTER_VERTICAL, which centres the text within that minimum
        // height.
        createLabel.setGravity(16);
        linearLayout.addView(createLabel);
        LinearLayout linearLayout2 = new LinearLayout(activity);
        // Gravity 80 is BOTTOM, so the large count and the smaller limit label share a common
        // bottom edge.
        linearLayout2.setGravity(80);
        TextView c2 = activity.createLabel(String.valueOf(currentDeviceCount), 34.56f, Palette.backgroundText());
        c2.setTypeface(activity.getDisplayTypeface());
        c2.setFontVariationSettings("'wght' 550");
        c2.setLetterSpacing(-0.035f);
        // 51.84 is 1.5 times the 34.56 sp count size.
        c2.setMinimumHeight((int) (51.84f * c2.getResources().getDisplayMetrics().scaledDensity));
        c2.setGravity(16);
        linearLayout2.addView(c2);
        // Both variants are built here, and the language check below picks one of them.
        String limitTextRu = StringConcat.concat(maxDeviceCount, "\u0438\u0437 ");
        String limitTextEn = StringConcat.concat(maxDeviceCount, "of ");
        TextView createLabel2 = activity.createLabel(LocalizedStrings.language.equals("en") ? limitTextEn : limitTextRu, 17.6f, Palette.subtleText());
        createLabel2.setTypeface(activity.getDisplayTypeface());
        createLabel2.setFontVariationSettings("'wght' 550");
        createLabel2.setLetterSpacing(-0.0687f);
        // -2 is WRAP_CONTENT, and the 5 dp start margin separates the limit label from the count.
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.setMarginStart(activity.dpToPx(5));
        linearLayout2.addView(createLabel2, layoutParams);
        // -1 is MATCH_PARENT, so the row spans the full width of the card.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.topMargin = activity.dpToPx(5);
        linearLayout.addView(linearLayout2, layoutParams2);
        LinearLayout createProgressBar = activity.createProgressBar(currentDeviceCount, maxDeviceCount, Palette.subtleText());
        // The bar spans the full width, is 5 dp tall and sits 10 dp below the count row.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, activity.dpToPx(5));
        layoutParams3.topMargin = activity.dpToPx(10);
        linearLayout.addView(createProgressBar, layoutParams3);
        // The limit text applies at or above the maximum: 3 of 3 and 4 of 3 both show it, while 2
        // of 3 says a device can be added.
        String availabilityText = currentDeviceCount >= maxDeviceCount
                ? LocalizedStrings.language.equals("en") ? "Device limit reached"
                : "\u041b\u0438\u043c\u0438\u0442 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432 \u0434\u043e\u0441\u0442\u0438\u0433\u043d\u0443\u0442"
                : LocalizedStrings.language.equals("en") ? "You can add a device"
                : "\u041c\u043e\u0436\u043d\u043e \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e";
        TextView createLabel3 = activity.createLabel(availabilityText, 14.72f, Palette.subtleText());
        createLabel3.setLineSpacing(0.0f, 1.45f);
        // 21.344 is 14.72 times the 1.45 line-spacing multiplier, which is the height of one
        // spaced line.
        createLabel3.setMinimumHeight((int) (createLabel3.getResources().getDisplayMetrics().scaledDensity * 21.344f));
        createLabel3.setGravity(16);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams4.topMargin = activity.dpToPx(10);
        layoutParams4.bottomMargin = activity.dpToPx(5);
        linearLayout.addView(createLabel3, layoutParams4);
        return Unit.INSTANCE;
    }
}
