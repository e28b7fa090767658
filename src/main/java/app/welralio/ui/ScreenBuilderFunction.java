/*
 * Kotlin Function1 that builds one of three pieces of the activity's UI, chosen by mode, which
 * each constructor fixes: 0 for the access-block card, 1 for the device sheet, 2 for a stacked
 * screen. What source, extra and flag hold depends on the mode, and invoke casts them back
 * accordingly. Modes 0 and 2 add views to the LinearLayout passed in and return Unit; mode 1 takes
 * a selection callback and returns a new layout. Because the casts are unchecked, an input of the
 * wrong type throws ClassCastException.
 */
package app.welralio.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.android.control.AccessBlockReason;
import app.android.control.ActionAdapter;
import app.welralio.android.WelraLioMainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.collections.ArraysKt;

public final class ScreenBuilderFunction implements Function1 {
    /**
     * The constructors set 0, 1 or 2; invoke sends any value other than 0 and 1 to the
     * stacked-screen branch.
     */
    public final int mode;
    public final WelraLioMainActivity activity;
    public final Object source;
    public final Object extra;
    public final boolean flag;

    /**
     * Mode 1: source is the device shown, flag marks it as the current device, and extra holds the
     * option labels in display order.
     */
    public ScreenBuilderFunction(WelraLioMainActivity activity, RegisteredDeviceRecord source, boolean flag, String[] extra) {
        this.mode = 1;
        this.activity = activity;
        this.source = source;
        this.flag = flag;
        this.extra = extra;
    }

    /**
     * Mode 2: source is the header title, extra the body layout, and flag decides whether the body
     * fills the remaining height.
     */
    public ScreenBuilderFunction(WelraLioMainActivity activity, String source, LinearLayout extra, boolean flag) {
        this.mode = 2;
        this.activity = activity;
        this.source = source;
        this.extra = extra;
        this.flag = flag;
    }

    /**
     * Mode 0: flag enables the payment path, source supplies the title, body and promotion-action
     * switch, and extra is the block reason.
     */
    public ScreenBuilderFunction(WelraLioMainActivity activity, boolean flag, AccessBlockPresentation source, AccessBlockReason extra) {
        this.mode = 0;
        this.activity = activity;
        this.flag = flag;
        this.source = source;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object input) {
        Unit unit = Unit.INSTANCE;
        Object extra = this.extra;
        boolean flag = this.flag;
        Object source = this.source;
        switch (mode) {
            case 0:
                {
                    LinearLayout layout = (LinearLayout) input;
                    AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(layout, "$this$settingsCard");
                    WelraLioMainActivity activity;
                    // A horizontal row (orientation 0) holding a thin coloured strip and the
                    // content column.
                    LinearLayout row = new LinearLayout(activity = this.activity);
                    row.setOrientation(0);
                    View divider = new View(activity);
                    divider.setBackgroundColor(Palette.warningText());
                    // The strip is 3dp wide and matches the row's height (-1).
                    row.addView(divider, new LinearLayout.LayoutParams(activity.dpToPx(3), -1));
                    LinearLayout content = new LinearLayout(activity);
                    content.setOrientation(1);
                    content.setPadding(activity.dpToPx(15), activity.dpToPx(15), activity.dpToPx(15), activity.dpToPx(15));
                    AccessBlockPresentation block = (AccessBlockPresentation) source;
                    String title;
                    // Example: with flag set and payment not allowed, the title becomes the
                    // localized "Pay for a plan" and block.title is not shown.
                    if (flag && !activity.isPaymentAllowed()) {
                        VpnMessages2 messages = VpnMessages2.instance;
                        title = VpnMessages2.localize("Pay for a plan", "Оплатить тариф");
                    } else {
                        title = block.title;
                    }
                    TextView titleView = activity.createLabel(title, 15.0F, Palette.backgroundText());
                    titleView.setTypeface(activity.getTypeface());
                    content.addView(titleView);
                    int mutedColor = Palette.mutedText();
                    TextView bodyView = activity.createLabel(block.body, 12.5F, mutedColor);
                    LinearLayout.LayoutParams params = LayoutHelper.lineSpacedParams(bodyView, activity.dpToPx(2), 1.0F, -1, -2);
                    params.topMargin = activity.dpToPx(6);
                    content.addView(bodyView, params);
                    // accountToken serves as the expiry value that is passed to resolveStatusText
                    // below.
                    String expiry = activity.accountToken;
                    if (expiry != null) {
                        // The expiry notice is only shown for expired access.
                        AccessBlockReason reason = AccessBlockReason.EXPIRED;
                        if ((AccessBlockReason) extra != reason) { expiry = null;}
                        if (expiry != null) {
                            String dateText;
                            String message;
                            String prefix;
                            // The trial wording is used when either billingStore or accountState
                            // equals "trial"; otherwise the general access wording applies.
                            if (!Intrinsics.areEqual(activity.billingStore, "trial") && !Intrinsics.areEqual(activity.accountState, "trial")) {
                                VpnMessages2 messages = VpnMessages2.instance;
                                dateText = WelraLioMainActivity.resolveStatusText(expiry);
                                Intrinsics.checkNotNullParameter(dateText, "date");
                                message = "Access was available through " + dateText + ".";
                                prefix = "Доступ действовал до ";
                            } else {
                                VpnMessages2 messages = VpnMessages2.instance;
                                dateText = WelraLioMainActivity.resolveStatusText(expiry);
                                Intrinsics.checkNotNullParameter(dateText, "date");
                                message = "The trial was available through " + dateText + ".";
                                prefix = "Пробный период действовал до ";
                            }
                            // Both the Russian prefix with the date and the English sentence are
                            // handed to formatMessage together.
                            TextView noticeView = activity.createLabel(LayoutHelper.formatMessage(prefix, dateText, ".", message), 11.5F, Palette.warningText());
                            LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(-1, -2);
                            noticeParams.topMargin = activity.dpToPx(8);
                            content.addView(noticeView, noticeParams);
                        }
                    }
                    if (flag) {
                        // The payment section's action is an ActionAdapter given the name and JVM
                        // signature of openCustomerPayment, so that method's name and parameters
                        // are tied to these strings.
                        LinearLayout paymentSection = activity.buildPaymentSection(new ActionAdapter(1, activity, WelraLioMainActivity.class, "openCustomerPayment", "openCustomerPayment(Lapp/welralio/android/CustomerPaymentDestination;)V", 0, 7));
                        LinearLayout.LayoutParams paymentParams = new LinearLayout.LayoutParams(-1, -2);
                        paymentParams.topMargin = activity.dpToPx(4);
                        content.addView(paymentSection, paymentParams);
                    }
                    if (block.showPromotionAction) {
                        VpnMessages2 messages = VpnMessages2.instance;
                        LinearLayout promoRow = activity.createActionButton(VpnMessages2.localize("Enter another promotion code", "Ввести другой промокод"), new ActivityActions(activity, 5));
                        LinearLayout.LayoutParams promoParams = new LinearLayout.LayoutParams(-1, activity.scaledHeight(48));
                        promoParams.topMargin = activity.dpToPx(10);
                        content.addView(promoRow, promoParams);
                    }
                    // Worked cases: flag false shows this row and no payment section; flag true
                    // with payment not allowed shows both; flag true with payment allowed shows
                    // the payment section only.
                    if (!flag || !activity.isPaymentAllowed()) {
                        LinearLayout actionRow;
                        // While state.isUpdating is set, a status label with no action takes the
                        // place of the Check payment button.
                        if (activity.state.isUpdating) {
                            VpnMessages2 messages = VpnMessages2.instance;
                            String checkingText = VpnMessages2.localize("Checking plan status…", "Проверяем статус тарифа…");
                            actionRow = LayoutHelper.createLinearLayout(0, 16, activity);
                            actionRow.setBackground(activity.buildRoundedBackground(Palette.onSurfaceText(), activity.dpToPx(999), Palette.outlineVariantText(), activity.dpToPx(1)));
                            actionRow.setPadding(activity.dpToPx(16), activity.dpToPx(8), activity.dpToPx(16), activity.dpToPx(8));
                            actionRow.setMinimumHeight(activity.dpToPx(48));
                            TextView statusView = activity.createLabel(checkingText, 14.0F, Palette.mutedText());
                            statusView.setTypeface(activity.getBoldTypeface2());
                            statusView.setGravity(17);
                            statusView.setMaxLines(2);
                            // Text shrinks from 14sp down to 11sp in 1sp steps (unit 2 is sp) to
                            // fit within two lines.
                            statusView.setAutoSizeTextTypeUniformWithConfiguration(11, 14, 1, 2);
                            actionRow.addView(statusView, new LinearLayout.LayoutParams(0, -2, 1.0F));
                            statusView.postOnAnimation(new InvalidateRunnable(statusView, 6));
                        } else {
                            VpnMessages2 messages = VpnMessages2.instance;
                            actionRow = activity.createActionButton(VpnMessages2.localize("Check payment", "Проверить оплату"), new ActivityActions(activity, 6));
                        }
                        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(-1, activity.scaledHeight(48));
                        actionParams.topMargin = activity.dpToPx(10);
                        content.addView(actionRow, actionParams);
                    }
                    // Zero base width with weight 1 lets the content column take the width left
                    // after the strip.
                    row.addView(content, new LinearLayout.LayoutParams(0, -2, 1.0F));
                    // The finished row is attached with match-parent width (-1) and wrap-content
                    // height (-2).
                    LayoutHelper.addView(-1, -2, layout, row);
                    return unit;
                }
            case 1:
                {
                    Function1 select = (Function1) input;
                    AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(select, "select");
                    WelraLioMainActivity activity;
                    LinearLayout layout = new LinearLayout(activity = this.activity);
                    layout.setOrientation(1);
                    layout.setPadding(activity.dpToPx(24), 0, activity.dpToPx(24), activity.dpToPx(12));
                    RegisteredDeviceRecord device = (RegisteredDeviceRecord) source;
                    String name = device.name;
                    String platform = device.platform;
                    String label;
                    if (flag) {
                        VpnMessages2 messages = VpnMessages2.instance;
                        label = VpnMessages2.localize("This device", "Это устройство");
                    } else {
                        label = WelraLioMainActivity.deviceTypeLabel(platform);
                    }
                    // Platforms "android" and "ios" get the "mobile_2" icon; any other platform,
                    // including an empty one, gets "computer".
                    Set platforms = ArraysKt.toSet(new String[]{"android", "ios"});
                    // Example: "iOS" lowercases to "ios" and matches; Locale.ROOT keeps the result
                    // independent of the device language. platform must be non-null here.
                    String normalized = platform.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(normalized, "toLowerCase(...)");
                    layout.addView(activity.buildPlanSection(name, label, platforms.contains(normalized) ? "mobile_2" : "computer"));
                    String[] options = (String[]) extra;
                    int index = 0;
                    // index counts positions from 0 and is given, with select, to each row's
                    // DeferredCallback.
                    for (String option : options) {
                        int next = index + 1;
                        // The first option is highlighted.
                        LinearLayout optionRow = WelraLioMainActivity.buildOptionRow(activity, option, 0, index == 0 ? Palette.tertiaryContainerText() : Palette.backgroundText(), null, new DeferredCallback(select, index, 0), 24);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, activity.scaledHeight(48));
                        params.topMargin = activity.dpToPx(12);
                        layout.addView(optionRow, params);
                        index = next;
                    }
                    // Returned rather than attached; the caller decides where the sheet goes.
                    return layout;
                }
            default:
                {
                    ViewGroup group = (LinearLayout) input;
                    Intrinsics.checkNotNullParameter(group, "$this$stackScreen");
                    AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                    // The header is added before the body so it stays on top.
                    group.addView(this.activity.buildScreenHeader((String) source));
                    // With flag, height 0 and weight 1 make the body take the space left under the
                    // header; without it the body wraps its content.
                    LinearLayout.LayoutParams params = flag ? new LinearLayout.LayoutParams(-1, 0, 1.0F) : new LinearLayout.LayoutParams(-1, -2);
                    group.addView((LinearLayout) extra, params);
                    return unit;
                }
        }
    }
}
