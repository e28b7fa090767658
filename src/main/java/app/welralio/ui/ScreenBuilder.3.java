package app.welralio.ui;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.access.AccessStatusKt;
import app.access.LocalizedLabels;
import app.access.PlanLimits;
import app.welralio.android.WelraLioMainActivity;
import app.android.control.DeviceIdentity;
import app.android.control.ActionAdapter;
import java.util.Collection;
import java.util.List;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;

public final class ScreenBuilder implements Function1 {
    public final WelraLioMainActivity activity;

    /**
     * Fills the given vertical LinearLayout with the welcome title, intro section, plan card,
     * promo link and continue button, in that order, and returns Unit to satisfy Function1.
     */
    private final Object buildWelcomeScreen(Object caller) {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        LinearLayout caller2 = (LinearLayout)caller;
        // The bottom padding adds the system bottom inset to 24dp so the last button is not hidden
        // behind the navigation bar.
        caller2.setPadding(
                welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()), welraLioMainActivity.dpToPx(8),
                welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()), welraLioMainActivity.dpToPx(24) + welraLioMainActivity.bottomInset);
        String welcomeText;
        if (LocalizedStrings.language.equals("en")) {
            welcomeText = "Welcome";
        } else {
            welcomeText = "Добро пожаловать";
        }
        TextView welcomeTitle = this.activity.createLabel(welcomeText, ((float)32), Palette.backgroundText());
        TextView textView = welcomeTitle;
        textView.setTypeface(this.activity.getBoldTypeface());
        textView.setLetterSpacing(-0.045f);
        // In these layout params, -1 means MATCH_PARENT and -2 means WRAP_CONTENT.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.bottomMargin = this.activity.dpToPx(24);
        caller2.addView(textView, layoutParams);
        String string = LocalizedStrings.language.equals("en") ? "VPN for selected services" : "VPN для выбранных сервисов";
        String text = LocalizedStrings.language.equals("en") ? "Choose services and a country, then tap Connect on the home screen." : "Выберите сервисы и страну. Затем нажмите «Подключить» на главном экране.";
        LinearLayout buildPlanSection = this.activity.buildPlanSection(string, text, "shield");
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.bottomMargin = this.activity.dpToPx(16);
        caller2.addView(buildPlanSection, layoutParams2);
        LinearLayout welcomeTariffCard = new LinearLayout(this.activity);
        welcomeTariffCard.setOrientation(1);
        welcomeTariffCard.setBackground(this.activity.buildRoundedBackground(Palette.getOnSurfaceText(), this.activity.dpToPx(20), 0, 0));
        welcomeTariffCard.setPadding(this.activity.dpToPx(22), this.activity.dpToPx(22), this.activity.dpToPx(22), this.activity.dpToPx(22));
        boolean isTrial = this.activity.isTrialActive();
        Integer trialDaysLeft = this.activity.getTrialDaysLeft();
        String formatDateDefault = TelegramUtils.formatDateDefault(this.activity.accountToken);
        String planBadgeLabel;
        // The day-count banner needs both an active trial and a known day count; a trial with
        // unknown days falls back to the "YOUR PLAN" text. The badge itself is added only during a
        // trial.
        if (isTrial && trialDaysLeft != null) {
            planBadgeLabel = VpnMessages.freePeriodBanner(trialDaysLeft);
        }
        else {
            planBadgeLabel = VpnMessages.localize("YOUR PLAN", "ВАШ ТАРИФ");
        }
        LinearLayout linearLayout$default = LayoutHelper.createLinearLayout(0, 16, this.activity);
        String text2 = isTrial ? VpnMessages.localize("Your trial", "Пробный период") : VpnMessages.planName(this.activity.getActivePlan());
        TextView label = this.activity.createLabel(text2, ((float)20), Palette.backgroundText());
        TextView textView3 = label;
        textView3.setTypeface(this.activity.getRegularTypeface());
        // A zero width with weight 1 lets the plan name take the leftover row width, which keeps
        // the shield icon pinned at the row's end.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, -2, 1f);
        linearLayout$default.addView(textView3, layoutParams3);
        IconView planShieldIcon = new IconView(this.activity, this.activity, "shield", Palette.surfaceInverse(), false);
        ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(this.activity.dpToPx(24), this.activity.dpToPx(24));
        marginLayoutParams.setMarginStart(this.activity.dpToPx(12));
        linearLayout$default.addView(planShieldIcon, marginLayoutParams);
        LayoutHelper.addView(-1, -2, welcomeTariffCard, linearLayout$default);
        if (isTrial) {
            TextView textView2 = this.activity.createLabel(planBadgeLabel, ((float)12), Palette.subtleText());
            TextView planBadgeText = textView2;
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams4.topMargin = this.activity.dpToPx(8);
            welcomeTariffCard.addView(planBadgeText, layoutParams4);
        }
        String planDateLabel;
        // The dated label needs the trial flag, the day count and a formatted date; if any is
        // missing, trial or not, the card shows the "no end date" text.
        if (isTrial && trialDaysLeft != null && formatDateDefault != null) {
            int days = trialDaysLeft;
            // English uses "1 day" only for exactly one and "N days" otherwise, as in "Free · 3
            // days · until <date>"; Russian picks among three word forms through pluralizeRu.
            planDateLabel = VpnMessages.localize("Free · " + (days == 1 ? "1 day" : days + " days") + " · until " + formatDateDefault,
                    "Бесплатно · " + VpnMessages.pluralizeRu(days, "день", "дня", "дней") + " · до " + formatDateDefault);
        }
        else {
            planDateLabel = VpnMessages.localize("Free · no end date", "Бесплатно · без срока действия");
        }
        TextView label2 = this.activity.createLabel(planDateLabel, ((float)14.72f), Palette.subtleText());
        TextView planDateText = label2;
        planDateText.setTypeface(this.activity.getMediumTypeface());
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams5.topMargin = this.activity.dpToPx(8);
        welcomeTariffCard.addView(planDateText, layoutParams5);
        if (isTrial) {
            TextView textView4 = this.activity.createLabel(VpnMessages.localize("Your account is ready. Your trial is free.", "Аккаунт готов. Во время пробного периода платить не нужно."), ((float)14), Palette.subtleText());
            TextView planNoChargeText = textView4;
            LinearLayout.LayoutParams layoutParams6 = LayoutHelper.lineSpacedParams(planNoChargeText, this.activity.dpToPx(3), 1f, -1, -2);
            layoutParams6.topMargin = this.activity.dpToPx(10);
            welcomeTariffCard.addView(planNoChargeText, layoutParams6);
        }
        PlanLimits buildSubscriptionInfo = this.activity.buildSubscriptionInfo();
        Collection includedLines;
        if (buildSubscriptionInfo != null) {
            includedLines = AccessStatusKt.buildDeviceLimitLines(buildSubscriptionInfo,
                    new ActionAdapter(1, VpnMessages.INSTANCE, VpnMessages.class, "planDeviceLimit", "planDeviceLimit(I)Ljava/lang/String;", 0, 8),
                    LocalizedStrings.language.equals("ru") ? LocalizedLabels.RUSSIAN : LocalizedLabels.ENGLISH);
        } else {
            includedLines = null;
        }
        // This empty list serves two roles: it is the fallback for the included lines and the
        // default trial notes, which stay empty unless the trial is active.
        List trialNotes = EmptyList.INSTANCE;
        // When there is no subscription info, the empty fallback makes the "Included" block,
        // divider and all, get skipped below.
        if (includedLines == null) {
            includedLines = trialNotes;
        }
        // Divider and "Included" heading appear only when there is at least one line to list.
        if (!includedLines.isEmpty()) {
            FrameLayout dividerView = this.activity.createDividerLayout();
            LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, this.activity.dpToPx(1));
            layoutParams7.topMargin = this.activity.dpToPx(14);
            welcomeTariffCard.addView(dividerView, layoutParams7);
            TextView textView5 = this.activity.createSectionTitle(VpnMessages.localize("Included", "Что входит"));
            LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams8.topMargin = this.activity.dpToPx(14);
            welcomeTariffCard.addView(textView5, layoutParams8);
            // Each included line becomes a row with a check icon and the text, spaced 10dp apart.
            for (String boundaryFeatureText : (Collection<String>) includedLines) {
                LinearLayout includedLimitRow = LayoutHelper.createLinearLayout(0, 16, this.activity);
                IconView includedCheckIcon = new IconView(this.activity, this.activity, "check", Palette.successText(), false);
                ViewGroup.MarginLayoutParams marginLayoutParams2 = new LinearLayout.LayoutParams(this.activity.dpToPx(16), this.activity.dpToPx(16));
                marginLayoutParams2.setMarginEnd(this.activity.dpToPx(10));
                includedLimitRow.addView(includedCheckIcon, marginLayoutParams2);
                TextView label3 = this.activity.createLabel(boundaryFeatureText, ((float)15), Palette.backgroundText());
                TextView textView6 = label3;
                includedLimitRow.addView(textView6, new LinearLayout.LayoutParams(0, -2, 1f));
                LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams9.topMargin = this.activity.dpToPx(10);
                welcomeTariffCard.addView(includedLimitRow, layoutParams9);
            }
        }
        DeviceIdentity deviceIdentity = this.activity.state.deviceIdentity;
        Integer maxDevices = (deviceIdentity != null) ? deviceIdentity.maxDevices : null;
        Integer activeDeviceCount = (deviceIdentity != null) ? deviceIdentity.activeDeviceCount : null;
        // The device row needs a positive limit and a known count; a missing identity, a zero
        // limit or an unknown count leaves the row and its divider out.
        if (maxDevices != null && maxDevices > 0 && activeDeviceCount != null) {
            FrameLayout dividerView2 = this.activity.createDividerLayout();
            LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(-1, this.activity.dpToPx(1));
            layoutParams10.topMargin = this.activity.dpToPx(14);
            welcomeTariffCard.addView(dividerView2, layoutParams10);
            int i = activeDeviceCount;
            // The shown count is clamped to the limit, so five active devices against a limit of 3
            // read as "3 of 3" and never exceed the maximum.
            if (i > maxDevices) {
                i = maxDevices;
            }
            String deviceLimitText = VpnMessages.devicesOfText(i, maxDevices);
            TextView label4 = this.activity.createLabel(deviceLimitText, ((float)14.72f), Palette.subtleText());
            TextView deviceCountText = label4;
            LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams11.topMargin = this.activity.dpToPx(14);
            welcomeTariffCard.addView(deviceCountText, layoutParams11);
        }
        // Trial notes are only listed while the trial is active; otherwise the list stays empty.
        if (isTrial) {
            String[] stringArray = new String[3];
            stringArray[0] = VpnMessages.localize("No card needed. No automatic charge. We'll remind you before it ends.", "Карта не нужна. Автосписания нет. Напомним об окончании.");
            stringArray[1] = VpnMessages.localize("When the trial ends, the VPN will disconnect. Your account, devices, and settings will stay saved.", "После пробного периода VPN отключится. Аккаунт, устройства и настройки сохранятся.");
            stringArray[2] = VpnMessages.localize("You can buy a plan in the app during your trial or later. Paid access starts after the trial.", "Можно купить тариф в приложении во время пробного периода или позже. Платный период начнётся после пробного.");
            trialNotes = u2.h_2.N(stringArray);
        }
        int index = 0;
        for (Object item : trialNotes) {
            int nextIndex = index + 1;
            // This guards against the running index wrapping past Integer.MAX_VALUE; with the
            // fixed three notes it cannot trigger.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            String noteText = (String)item;
            TextView label5 = this.activity.createLabel(noteText, ((float)12.5f), Palette.mutedText());
            TextView textView7 = label5;
            LinearLayout.LayoutParams layoutParams12 = LayoutHelper.lineSpacedParams(textView7, this.activity.dpToPx(2), 1f, -1, -2);
            // The first note gets a 20dp gap to set the notes apart from the rows above; later
            // notes sit 8dp apart.
            layoutParams12.topMargin = this.activity.dpToPx(index == 0 ? 20 : 8);
            welcomeTariffCard.addView(textView7, layoutParams12);
            index = nextIndex;
        }
        // The card is attached only after all of its rows are appended, so it joins the screen
        // complete.
        LayoutHelper.addView(-1, -2, caller2, welcomeTariffCard);
        LinearLayout promoRow = this.activity.createLinkButton(VpnMessages.localize("Enter a promotion code", "Ввести промокод"), new MainActivityAction5(this.activity, 5));
        LinearLayout promoCodeButton = promoRow;
        LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(-1, this.activity.scaledDp(48));
        layoutParams13.topMargin = this.activity.dpToPx(20);
        caller2.addView(promoCodeButton, layoutParams13);
        String openAppText = LocalizedStrings.language.equals("en") ? "Open the app" : "Открыть приложение";
        LinearLayout continueButton = WelraLioMainActivity.buildOptionRow(this.activity, openAppText, Palette.primaryText(), -1, null, new MainActivityAction5(this.activity, 6), 24);
        LinearLayout linearLayout = continueButton;
        LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(-1, this.activity.scaledDp(48));
        layoutParams14.topMargin = this.activity.dpToPx(20);
        caller2.addView(linearLayout, layoutParams14);
        return Unit.INSTANCE;
    }
}
