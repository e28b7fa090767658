/*
 * Fills a vertical `LinearLayout` card that is passed to `invoke`, and returns `Unit`. With `kind`
 * 0 it builds a promotion card: an optional last-day banner, an icon row, a message chosen from
 * the trial's remaining days or end date, and a Subscribe button. With any other kind it builds a
 * plan summary: a title with a shield icon, an optional trial status line, an "Included" list
 * derived from `PlanLimits`, a device-usage line, and a closing trial note. `trialActive` switches
 * the trial-specific parts on and also changes where the plan limits come from. The method only
 * adds child views and never removes existing ones, so each call appends a full card's content.
 */
package app.welralio.ui;

import ui.IconView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.access.AccessStatusKt;
import app.access.ExpiryState;
import app.access.LocalizedLabels;
import app.access.PlanLimits;
import app.android.control.ActionAdapter;
import app.android.control.DeviceIdentity;
import app.android.control.EntitlementSnapshot;
import app.welralio.android.WelraLioMainActivity;
import app.text.Strings;
import app.util.CommonUtils;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.collections.builders.ListBuilder;
import kotlin.jvm.functions.Function1;

import java.util.Collection;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicLong;

public final class TrialCardBuilder implements Function1 {
    public final int kind;
    public final WelraLioMainActivity activity;
    /**
     * Shows the last-day banner in kind 0. In the other kind it selects the trial title, the
     * status line, `buildSubscriptionInfo` as the limits source, and the closing note.
     */
    public final boolean trialActive;

    public TrialCardBuilder(WelraLioMainActivity welraLioMainActivity, boolean z, int i) {
        this.kind = i;
        this.activity = welraLioMainActivity;
        this.trialActive = z;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        boolean z = this.trialActive;
        switch (i) {
            case 0:
                // The argument must be a `LinearLayout`; any other object makes this cast throw.
                LinearLayout settingsCard = (LinearLayout) obj;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                int dpToPx = welraLioMainActivity.dpToPx(16);
                int dpToPx2 = welraLioMainActivity.dpToPx(15);
                int dpToPx3 = welraLioMainActivity.dpToPx(16);
                int dpToPx4 = welraLioMainActivity.dpToPx(15);
                settingsCard.setPadding(dpToPx, dpToPx2, dpToPx3, dpToPx4);
                // The banner depends only on the flag, not on how many days remain.
                if (z) {
                    TextView createLabel = welraLioMainActivity.createLabel(VpnMessages2.localize("LAST DAY OF THE TRIAL", "ПОСЛЕДНИЙ ДЕНЬ ПРОБНОГО ПЕРИОДА"), 11.5f, Palette.warningText());
                    createLabel.setTypeface(welraLioMainActivity.getAccentTypeface());
                    createLabel.setLetterSpacing(0.027f);
                    // -1 and -2 are `MATCH_PARENT` width and `WRAP_CONTENT` height; the same pair
                    // recurs below.
                    LinearLayout.LayoutParams bottomMarginParams = new LinearLayout.LayoutParams(-1, -2);
                    bottomMarginParams.bottomMargin = welraLioMainActivity.dpToPx(8);
                    settingsCard.addView(createLabel, bottomMarginParams);
                }
                LinearLayout createLinearLayout = LayoutHelper.createLinearLayout(0, 48, welraLioMainActivity);
                FrameLayout frameLayout = new FrameLayout(welraLioMainActivity);
                frameLayout.setBackground(WelraLioMainActivity.roundedBackground(welraLioMainActivity, Palette.primaryText(), welraLioMainActivity.dpToPx(8), 12));
                // 2 is `IMPORTANT_FOR_ACCESSIBILITY_NO`, so screen readers skip the decorative
                // icon tile.
                frameLayout.setImportantForAccessibility(2);
                IconView iconView = new IconView(welraLioMainActivity, welraLioMainActivity, "bolt", -1, false);
                // Gravity 17 is `CENTER`, placing the 18 dp icon in the middle of the 36 dp tile.
                frameLayout.addView(iconView, new FrameLayout.LayoutParams(welraLioMainActivity.dpToPx(18), welraLioMainActivity.dpToPx(18), 17));
                ViewGroup.MarginLayoutParams endMarginParams = new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(36), welraLioMainActivity.dpToPx(36));
                endMarginParams.setMarginEnd(welraLioMainActivity.dpToPx(12));
                createLinearLayout.addView(frameLayout, endMarginParams);
                ViewGroup createOrientedLayout = LayoutHelper.createOrientedLayout(welraLioMainActivity, 1);
                TextView createLabel2 = welraLioMainActivity.createLabel(VpnMessages2.localize("Explore paid plans", "Выберите платный тариф"), 15.0f, Palette.backgroundText());
                createLabel2.setTypeface(welraLioMainActivity.getTypeface());
                createOrientedLayout.addView(createLabel2);
                TextView createLabel3 = welraLioMainActivity.createLabel(VpnMessages2.localize("Via the website or Telegram bot", "Через сайт или Telegram-бота"), 13.0f, Palette.subtleText());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                layoutParams.topMargin = welraLioMainActivity.dpToPx(2);
                createOrientedLayout.addView(createLabel3, layoutParams);
                // Zero width with weight 1 lets the text column take all the width left beside the
                // tile.
                createLinearLayout.addView(createOrientedLayout, new LinearLayout.LayoutParams(0, -2, 1.0f));
                LayoutHelper.addView(-1, -2, settingsCard, createLinearLayout);
                String formatDateDefault = TelegramUtils.formatDateDefault(welraLioMainActivity.accountToken);
                // Remaining days are looked up only for trial accounts; otherwise the value stays
                // null.
                Integer daysUntilExpiry = welraLioMainActivity.isTrialAccount() ? welraLioMainActivity.daysUntilExpiry() : null;
                boolean isTrialAccount = welraLioMainActivity.isTrialAccount();
                String localize;
                if (!isTrialAccount) {
                    localize = VpnMessages2.localize("Connect more devices to one account.", "Подключайте больше устройств к одному аккаунту.");
                } else {
                    // Days map to a state: null gives `CALM`, at most 1 (including 0 or negative)
                    // gives `LAST_DAY`, at most 3 gives `ENDING_SOON`, and anything higher gives
                    // `CALM`. For example, 2 days gives `ENDING_SOON` and 5 gives `CALM`.
                    ExpiryState expiryState = daysUntilExpiry == null ? ExpiryState.CALM : daysUntilExpiry.intValue() <= 1 ? ExpiryState.LAST_DAY : daysUntilExpiry.intValue() <= 3 ? ExpiryState.ENDING_SOON : ExpiryState.CALM;
                    if (expiryState == ExpiryState.LAST_DAY) {
                        localize = VpnMessages2.localize("Your trial ends today. Choose a plan to keep using the VPN.", "Сегодня последний день пробного периода. Выберите тариф, чтобы продолжить пользоваться VPN.");
                    } else {
                        // The same mapping is recomputed; at this point the state cannot be
                        // `LAST_DAY`.
                        ExpiryState expiryState2 = daysUntilExpiry == null ? ExpiryState.CALM : daysUntilExpiry.intValue() <= 1 ? ExpiryState.LAST_DAY : daysUntilExpiry.intValue() <= 3 ? ExpiryState.ENDING_SOON : ExpiryState.CALM;
                        // For `CALM` the text names the end date when one can be formatted, and
                        // otherwise falls back to the generic devices message.
                        if (expiryState2 != ExpiryState.ENDING_SOON || daysUntilExpiry == null) {
                            if (formatDateDefault != null) {
                                String endsOnText = Strings.concat("The trial ends on ", formatDateDefault, ". Choose a plan to continue without a break.");
                                // `localizeJoined` receives the Russian prefix, date and suffix
                                // together with the finished English sentence.
                                localize = LayoutHelper.localizeJoined("Пробный период заканчивается ", formatDateDefault, ". Выберите тариф, чтобы продолжить без перерыва.", endsOnText);
                            } else {
                                localize = VpnMessages2.localize("Connect more devices to one account.", "Подключайте больше устройств к одному аккаунту.");
                            }
                        } else {
                            int intValue = daysUntilExpiry.intValue();
                            // English pluralises inline (1 gives "1 day", 3 gives "3 days");
                            // Russian goes through `formatCountWithNoun` with three noun forms.
                            String endsInText = Strings.concat("The trial ends in ", intValue == 1 ? "1 day" : intValue + " days", ". Choose a plan to continue without a break.");
                            String daysText = VpnMessages2.formatCountWithNoun(intValue, "день", "дня", "дней");
                            localize = LayoutHelper.localizeJoined("Пробный период заканчивается через ", daysText, ". Выберите тариф, чтобы продолжить без перерыва.", endsInText);
                        }
                    }
                }
                TextView createLabel4 = welraLioMainActivity.createLabel(localize, 13.0f, Palette.subtleText());
                LinearLayout.LayoutParams lineSpacedParams = LayoutHelper.lineSpacedParams(createLabel4, welraLioMainActivity.dpToPx(2), 1.0f, -1, -2);
                lineSpacedParams.topMargin = welraLioMainActivity.dpToPx(10);
                settingsCard.addView(createLabel4, lineSpacedParams);
                View buildOptionRow = WelraLioMainActivity.buildOptionRow(welraLioMainActivity, VpnMessages2.localize("Subscribe", "Подписаться"), Palette.primaryText(), -1, null, new ActivityActions(welraLioMainActivity, 14), 8);
                // The button accepts taps only when `isReadyToConnect` reports true at build time.
                buildOptionRow.setEnabled(welraLioMainActivity.isReadyToConnect());
                buildOptionRow.setTag("customer.payment.choose");
                // Height uses `dpToPxHeight`, unlike the widths and margins, which use `dpToPx`.
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, welraLioMainActivity.dpToPxHeight(48));
                buttonParams.topMargin = welraLioMainActivity.dpToPx(14);
                settingsCard.addView(buildOptionRow, buttonParams);
                return Unit.INSTANCE;
            default:
                LinearLayout settingsCard2 = (LinearLayout) obj;
                AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                // Summary card: uniform 22 dp padding instead of the 16/15 dp used by the
                // promotion card.
                int dpToPx5 = welraLioMainActivity.dpToPx(22);
                int dpToPx6 = welraLioMainActivity.dpToPx(22);
                int dpToPx7 = welraLioMainActivity.dpToPx(22);
                int dpToPx8 = welraLioMainActivity.dpToPx(22);
                settingsCard2.setPadding(dpToPx5, dpToPx6, dpToPx7, dpToPx8);
                // "Your trial" needs both the flag and a trial account; otherwise the current
                // plan's name is shown.
                String localize2 = (z && welraLioMainActivity.isTrialAccount()) ? VpnMessages2.localize("Your trial", "Пробный период") : VpnMessages2.planName(welraLioMainActivity.currentPlanName());
                LinearLayout createLinearLayout2 = LayoutHelper.createLinearLayout(0, 16, welraLioMainActivity);
                TextView createLabel5 = welraLioMainActivity.createLabel(localize2, 20.0f, Palette.backgroundText());
                createLabel5.setTypeface(welraLioMainActivity.getRegularTypeface());
                // The weighted title pushes the 24 dp shield icon to the end of the row.
                createLinearLayout2.addView(createLabel5, new LinearLayout.LayoutParams(0, -2, 1.0f));
                IconView iconView2 = new IconView(welraLioMainActivity, welraLioMainActivity, "shield", Palette.surfaceInverse(), false);
                ViewGroup.MarginLayoutParams startMarginParams = new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(24), welraLioMainActivity.dpToPx(24));
                startMarginParams.setMarginStart(welraLioMainActivity.dpToPx(12));
                createLinearLayout2.addView(iconView2, startMarginParams);
                LayoutHelper.addView(-1, -2, settingsCard2, createLinearLayout2);
                String formatDateDefault2 = TelegramUtils.formatDateDefault(welraLioMainActivity.accountToken);
                // Unlike kind 0, remaining days are read regardless of account type.
                Integer daysUntilExpiry2 = welraLioMainActivity.daysUntilExpiry();
                if (z) {
                    String trialStatus;
                    // The detailed line needs a trial account, a formatted date and a day count.
                    // Without all three, the flag alone still shows "Free · no end date".
                    if (welraLioMainActivity.isTrialAccount() && formatDateDefault2 != null && daysUntilExpiry2 != null) {
                        int daysLeft = daysUntilExpiry2.intValue();
                        // At most 1 day shows "last day"; 4 days shows "4 days left", followed by
                        // the end date.
                        trialStatus = VpnMessages2.localize("Trial · " + (daysLeft <= 1 ? "last day" : daysLeft + " days left") + " · until " + formatDateDefault2,
                                "Пробный период · " + (daysLeft <= 1 ? "последний день" : Strings.surround(daysLeft, "осталось ", " дн.")) + " · до " + formatDateDefault2);
                    } else {
                        trialStatus = VpnMessages2.localize("Free · no end date", "Бесплатно · без срока действия");
                    }
                    TextView createLabel6 = welraLioMainActivity.createLabel(trialStatus, 14.72f, Palette.subtleText());
                    createLabel6.setTypeface(welraLioMainActivity.getAccentTypeface());
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams2.topMargin = welraLioMainActivity.dpToPx(7);
                    settingsCard2.addView(createLabel6, layoutParams2);
                }
                SessionState sessionState = welraLioMainActivity.state;
                PlanLimits planLimits;
                // With the flag set, the limits come from `buildSubscriptionInfo`; otherwise they
                // are built from the entitlement snapshot, and there are none when no snapshot
                // exists.
                if (z) {
                    planLimits = welraLioMainActivity.buildSubscriptionInfo();
                } else {
                    EntitlementSnapshot entitlement = sessionState.subscriptionState;
                    if (entitlement == null) {
                        planLimits = null;
                    } else {
                        int deviceLimit = entitlement.deviceLimit;
                        // A non-positive limit means no device limit is shown
                        Integer shownLimit = deviceLimit > 0 ? Integer.valueOf(deviceLimit) : null;
                        int locationCount = entitlement.allowedProfiles.size();
                        // The location count is the number of allowed profiles; the second
                        // argument is always null on this path.
                        planLimits = new PlanLimits(shownLimit, null, entitlement.customProfilesEnabled, entitlement.maxCustomProfiles, locationCount);
                    }
                }
                Collection buildDeviceLimitLines;
                if (planLimits != null) {
                    // Wraps `VpnMessages2.planDeviceLimit(int)` as the function used to word the
                    // device-limit line.
                    ActionAdapter deviceLimitFormatter = new ActionAdapter(1, VpnMessages2.instance, VpnMessages2.class, "planDeviceLimit", "planDeviceLimit(I)Ljava/lang/String;", 0, 8);
                    // Labels are Russian only when the language is exactly "ru"; any other
                    // language gets English.
                    buildDeviceLimitLines = AccessStatusKt.buildDeviceLimitLines(planLimits, deviceLimitFormatter, LocalizedStrings.language.equals("ru") ? LocalizedLabels.RUSSIAN : LocalizedLabels.ENGLISH);
                } else {
                    buildDeviceLimitLines = null;
                }
                // Null is turned into an empty list so that one `isEmpty` check decides whether
                // the section is drawn.
                if (buildDeviceLimitLines == null) {
                    buildDeviceLimitLines = EmptyList.INSTANCE;
                }
                // The divider and "Included" title appear only with at least one line; each line
                // becomes a row with a 16 dp check icon.
                if (!buildDeviceLimitLines.isEmpty()) {
                    FrameLayout createDividerLayout = welraLioMainActivity.createDividerLayout();
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, welraLioMainActivity.dpToPx(1));
                    layoutParams3.topMargin = welraLioMainActivity.dpToPx(14);
                    settingsCard2.addView(createDividerLayout, layoutParams3);
                    TextView createSectionTitle = welraLioMainActivity.createSectionTitle(VpnMessages2.localize("Included", "Что входит"));
                    LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams4.topMargin = welraLioMainActivity.dpToPx(14);
                    settingsCard2.addView(createSectionTitle, layoutParams4);
                    for (String str : (Collection<String>) buildDeviceLimitLines) {
                        LinearLayout createLinearLayout3 = LayoutHelper.createLinearLayout(0, 16, welraLioMainActivity);
                        IconView iconView3 = new IconView(welraLioMainActivity, welraLioMainActivity, "check", Palette.successText(), false);
                        ViewGroup.MarginLayoutParams checkParams = new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(16), welraLioMainActivity.dpToPx(16));
                        checkParams.setMarginEnd(welraLioMainActivity.dpToPx(10));
                        createLinearLayout3.addView(iconView3, checkParams);
                        createLinearLayout3.addView(welraLioMainActivity.createLabel(str, 15.0f, Palette.backgroundText()), new LinearLayout.LayoutParams(0, -2, 1.0f));
                        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams5.topMargin = welraLioMainActivity.dpToPx(10);
                        settingsCard2.addView(createLinearLayout3, layoutParams5);
                    }
                }
                // This list collects the lines shown after the second divider; here only the
                // device-usage line can be added to it.
                ListBuilder<String> keyboardHint = CommonUtils.keyboardHint();
                DeviceIdentity deviceIdentity = sessionState.installation;
                Integer num;
                // The maximum device count prefers the installation's value and falls back to the
                // plan's device limit when the installation or its maximum is missing.
                if (deviceIdentity == null || (num = deviceIdentity.maxDevices) == null) {
                    num = planLimits != null ? planLimits.deviceLimit : null;
                }
                Integer num2 = deviceIdentity != null ? deviceIdentity.activeDeviceCount : null;
                // The line appears only with a positive maximum and a known active count. The
                // active count is capped, so 7 active devices against a maximum of 5 pass (5, 5)
                // to `devicesOfText`.
                if (num != null && num.intValue() > 0 && num2 != null) {
                    keyboardHint.add(VpnMessages2.devicesOfText(num2.intValue() > num.intValue() ? num.intValue() : num2.intValue(), num.intValue()));
                }
                // The lines are read from a read-only copy; each one becomes a subtle 14.72 sp
                // label.
                ListBuilder<String> readOnlyCopy = CommonUtils.readOnlyCopy(keyboardHint);
                if (!readOnlyCopy.isEmpty()) {
                    FrameLayout createDividerLayout2 = welraLioMainActivity.createDividerLayout();
                    LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, welraLioMainActivity.dpToPx(1));
                    layoutParams6.topMargin = welraLioMainActivity.dpToPx(14);
                    settingsCard2.addView(createDividerLayout2, layoutParams6);
                    ListIterator<String> listIterator = readOnlyCopy.listIterator(0);
                    while (listIterator.hasNext()) {
                        String str2 = listIterator.next();
                        TextView createLabel7 = welraLioMainActivity.createLabel(str2, 14.72f, Palette.subtleText());
                        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams7.topMargin = welraLioMainActivity.dpToPx(14);
                        settingsCard2.addView(createLabel7, layoutParams7);
                    }
                }
                // The closing note needs the flag, a trial account and a formatted end date;
                // without the date it is skipped entirely.
                if (z && welraLioMainActivity.isTrialAccount() && formatDateDefault2 != null) {
                    TextView createLabel8 = welraLioMainActivity.createLabel(LayoutHelper.localizeJoined("После ", formatDateDefault2, " выберите тариф, чтобы продолжить пользоваться Nimbus.", Strings.concat("After ", formatDateDefault2, " choose a plan to keep using Nimbus.")), 12.5f, Palette.mutedText());
                    LinearLayout.LayoutParams lineSpacedParams2 = LayoutHelper.lineSpacedParams(createLabel8, welraLioMainActivity.dpToPx(2), 1.0f, -1, -2);
                    lineSpacedParams2.topMargin = welraLioMainActivity.dpToPx(14);
                    settingsCard2.addView(createLabel8, lineSpacedParams2);
                }
                return Unit.INSTANCE;
        }
    }
}
