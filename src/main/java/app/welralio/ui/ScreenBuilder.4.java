package app.welralio.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.access.AccessSegmentSnapshot;
import app.access.AccessTimelineSnapshot;
import app.welralio.android.WelraLioMainActivity;
import app.log.MessagingHelpers;
import app.util.CommonUtils;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Kotlin function object bound to one activity. buildPlansScreen reads all its state and view
 * helpers from that activity.
 */
public final class ScreenBuilder implements Function1 {
    public final WelraLioMainActivity activity;

    // Builds the plans screen: the header, the promo plan section, the plan list, the trial box
    // and the action buttons, or a progress card while a plan or a promo code is being set up.
    private final Object buildPlansScreen(Object container) {
        WelraLioMainActivity activity = this.activity;
        ViewGroup screen = (LinearLayout) container;
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        // The container must be a non-null LinearLayout. The cast on the line above already fails
        // for any other type.
        Intrinsics.checkNotNullParameter(screen, "$this$stackScreen");

        LinearLayout linearLayout3 = new LinearLayout(activity);
        // z marks a narrow layout: content width in dp below 360 times the font scale. For
        // example, at fontScale 1.3 the limit is 468 dp, so a 411 dp wide screen counts as narrow.
        // When narrow, there is no flexible spacer, and the main-screen label takes the remaining
        // width instead.
        boolean z = activity.computeContentWidthDp() < linearLayout3.getResources().getConfiguration().fontScale * 360.0f;
        linearLayout3.setOrientation(0);
        linearLayout3.setGravity(16);
        linearLayout3.setPadding(activity.dpToPx(16), activity.dpToPx(8), activity.dpToPx(16), activity.dpToPx(4));
        VpnMessages2 vpnMessages2 = VpnMessages2.INSTANCE;
        linearLayout3.addView(activity.makeIconButton("back", VpnMessages2.backLabel(), new ActivityActions(activity, 12)), new LinearLayout.LayoutParams(activity.dpToPx(48), activity.dpToPx(48)));
        // The weighted spacer pushes the header items after the back button to the far end. Narrow
        // layouts give that weight to the main-screen label instead.
        if (!z) {
            linearLayout3.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1.0f));
        }
        // The sign-out button and the main-screen label have opposite onboarding conditions, so
        // the header never shows both.
        if (activity.isAccountReady() && !activity.isOnboardingComplete()) {
            linearLayout3.addView(activity.createTextButton(VpnMessages2.localized("Sign out", "\u0412\u044b\u0439\u0442\u0438"), new ActivityActions(activity, 13)));
        }
        boolean zIsAccountReady = activity.isAccountReady();
        boolean zIsOnboardingComplete = activity.isOnboardingComplete();
        if (zIsAccountReady && zIsOnboardingComplete) {
            SessionState headerState = activity.state;
            // Going to the main screen is blocked on first launch and while synced. The label
            // stays visible but disabled at 45% opacity.
            boolean mainScreenEnabled = !headerState.firstLaunch && !headerState.synced;
            TextView mainScreenLabel = activity.createLabel(VpnMessages2.localized("To the main screen",
                    "\u041d\u0430 \u0433\u043b\u0430\u0432\u043d\u044b\u0439 \u044d\u043a\u0440\u0430\u043d"), 14.0f, Palette.secondaryText());
            mainScreenLabel.setTypeface(activity.getTypeface());
            // On narrow layouts the label is end-aligned and vertically centred inside its
            // weighted width. Otherwise it is centred in its own 48 dp tall box.
            mainScreenLabel.setGravity(z ? 8388629 : 17);
            mainScreenLabel.setMinHeight(activity.dpToPx(48));
            mainScreenLabel.setPadding(activity.dpToPx(12), z ? activity.dpToPx(8) : 0, activity.dpToPx(8), z ? activity.dpToPx(8) : 0);
            mainScreenLabel.setContentDescription(VpnMessages2.localized("To the main screen",
                    "\u041d\u0430 \u0433\u043b\u0430\u0432\u043d\u044b\u0439 \u044d\u043a\u0440\u0430\u043d"));
            WelraLioMainActivity.applyRippleTouch(mainScreenLabel);
            mainScreenLabel.setBackground(WelraLioMainActivity.createRippleBackground(null, ContrastColors.withAlpha(Palette.tertiaryText(), 36)));
            mainScreenLabel.setClickable(true);
            mainScreenLabel.setFocusable(true);
            mainScreenLabel.setEnabled(mainScreenEnabled);
            if (!mainScreenEnabled) {
                mainScreenLabel.setAlpha(0.45f);
            }
            mainScreenLabel.setOnClickListener(new MainMenuClickListener(activity, 6));
            linearLayout3.addView(mainScreenLabel, z ? new LinearLayout.LayoutParams(0, -2, 1.0f) : new LinearLayout.LayoutParams(-2, activity.dpToPx(48)));
        }
        screen.addView(linearLayout3);

        SessionState sessionState0 = activity.state;
        String offerCode = sessionState0.offerCode;
        // z2 marks a pending promo code check. It needs a non-blank offer code, plans still
        // loading, and no message in networkName.
        boolean z2 = offerCode != null && !StringsKt.isBlank(offerCode) && sessionState0.showOnboarding && sessionState0.networkName == null;

        // Progress text priority is connecting, then isSplitTunnel, then the promo code check.
        // Null means nothing is being set up, so the plan screen is built instead.
        String strConcat = activity.connecting ? VpnMessages2.localized("Setting up your free plan\u2026",
                "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0430\u0435\u043c \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u0439 \u0442\u0430\u0440\u0438\u0444\u2026")
                : activity.isSplitTunnel ? VpnMessages2.localized("Setting up your free trial\u2026",
                "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0430\u0435\u043c \u043f\u0440\u043e\u0431\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434\u2026")
                : z2 ? VpnMessages2.localized("Checking the promotion code\u2026",
                "\u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u043c \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u2026")
                : null;
        // The progress card is shown only when a progress message exists and state.networkName is
        // null. It is also skipped when a payment is pending, unless the promo code check (z2) is
        // running. Any message in networkName therefore always leads to the full plan screen,
        // where it appears as a banner.
        if (strConcat == null || activity.state.networkName != null || (!z2 && activity.paymentPending)) {
            SessionState filterState = activity.state;
            String offerCode1 = filterState.offerCode;
            List applyFilter = filterState.servers;
            Intrinsics.checkNotNullParameter(applyFilter, "plans");
            Tone warning = Tone.WARNING;
            // The dedicated promo screen needs a non-blank, unverified offer code, and either
            // plans not loading (showOnboarding false) or synced already set. Otherwise, or if the
            // check below fails, building falls through to the general plan screen.
            if (offerCode1 != null && !StringsKt.isBlank(offerCode1) && !filterState.verified && (!filterState.showOnboarding || filterState.synced)) {
                // An empty eligible list skips the promo screen even when an offer code is
                // present.
                ArrayList arrayListApplyFilter = ResponseParsers.filterEligiblePlans(applyFilter);
                if (!arrayListApplyFilter.isEmpty()) {
                    // Only a promo code whose plans are all free and have no store product gets its own screen.
                    boolean z3 = true;
                    if (!arrayListApplyFilter.isEmpty()) {
                        for (Object item : arrayListApplyFilter) {
                            PlanOption planOption2 = (PlanOption) item;
                            if (planOption2.price != 0 || planOption2.productId != null) {
                                z3 = false;
                                break;
                            }
                        }
                    }
                    if (z3) {
                        LinearLayout linearLayoutCreateOrientedLayout = LayoutHelper.createOrientedLayout(activity, 1);
                        // Bottom padding adds activity.bottomInset to 30 dp, so the last button
                        // stays above the inset area.
                        linearLayoutCreateOrientedLayout.setPadding(activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(4), activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(30) + activity.bottomInset);
                        SessionState promoState = activity.state;
                        ArrayList eligiblePlans = ResponseParsers.filterEligiblePlans(promoState.servers);
                        // The resolved selection is written back into state on every build, so the
                        // plan cards and the preview lookup below see the same value.
                        String tunnelMode = ResponseParsers.findPlanName(promoState.tunnelMode, promoState.servers);
                        promoState.tunnelMode = tunnelMode;
                        // A null preview plan leaves the activate button disabled through z4.
                        PlanOption previewPlan = null;
                        for (Object item : eligiblePlans) {
                            if (Intrinsics.areEqual(((PlanOption) item).optionId, tunnelMode)) {
                                previewPlan = (PlanOption) item;
                                break;
                            }
                        }
                        TextView textViewCreateLabel = activity.createLabel(VpnMessages2.localized("Your promo plan",
                                "\u0422\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443"),
                                26.0f, Palette.backgroundText());
                        textViewCreateLabel.setTypeface(activity.getBoldTypeface());
                        linearLayoutCreateOrientedLayout.addView(textViewCreateLabel);
                        TextView textViewCreateLabel2 = activity.createLabel(VpnMessages2.localized("Your promo code is valid. Activate the plan to start using the VPN.",
                                "\u041f\u0440\u043e\u043c\u043e\u043a\u043e\u0434 \u043f\u043e\u0434\u0445\u043e\u0434\u0438\u0442. \u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u0435 \u0442\u0430\u0440\u0438\u0444, \u0447\u0442\u043e\u0431\u044b \u043d\u0430\u0447\u0430\u0442\u044c \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c\u0441\u044f VPN."),
                                14.0f, Palette.mutedText());
                        LinearLayout.LayoutParams layoutParamsMatchWrap = new LinearLayout.LayoutParams(-1, -2);
                        layoutParamsMatchWrap.topMargin = activity.dpToPx(6);
                        linearLayoutCreateOrientedLayout.addView(textViewCreateLabel2, layoutParamsMatchWrap);
                        // Standard indexed iteration. The negative-index check can only trip after
                        // int overflow, and the first card gets a 20 dp top margin while the rest
                        // get 10 dp.
                        int i = 0;
                        for (Object obj : ResponseParsers.groupPlansByKey(eligiblePlans)) {
                            int i2 = i + 1;
                            if (i < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            FrameLayout frameLayoutBuildPlanCard = activity.buildPlanCard(new SettingsCards(activity, 24), tunnelMode, (PlanOptionGroup) obj);
                            LinearLayout.LayoutParams layoutParamsMatchWrap2 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParamsMatchWrap2.topMargin = activity.dpToPx(i == 0 ? 20 : 10);
                            linearLayoutCreateOrientedLayout.addView(frameLayoutBuildPlanCard, layoutParamsMatchWrap2);
                            i = i2;
                        }
                        // A connected session gets a warning that the promo plan replaces the
                        // current one only after confirmation.
                        if (promoState.connected) {
                            LinearLayout linearLayoutBuildBanner = activity.buildBanner(warning,
                                    VpnMessages2.localized("The promo plan will replace your current plan only after confirmation.",
                                    "\u0422\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443 \u0437\u0430\u043c\u0435\u043d\u0438\u0442 \u0442\u0435\u043a\u0443\u0449\u0438\u0439 \u0442\u043e\u043b\u044c\u043a\u043e \u043f\u043e\u0441\u043b\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u044f."));
                            LinearLayout.LayoutParams layoutParamsMatchWrap3 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParamsMatchWrap3.topMargin = activity.dpToPx(12);
                            linearLayoutCreateOrientedLayout.addView(linearLayoutBuildBanner, layoutParamsMatchWrap3);
                        }
                        String networkName = promoState.networkName;
                        // state.networkName holds a message here, shown as a DANGER banner on the
                        // promo screen.
                        if (networkName != null) {
                            LinearLayout linearLayoutBuildBanner2 = activity.buildBanner(Tone.DANGER, networkName);
                            LinearLayout.LayoutParams layoutParamsMatchWrap4 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParamsMatchWrap4.topMargin = activity.dpToPx(16);
                            linearLayoutCreateOrientedLayout.addView(linearLayoutBuildBanner2, layoutParamsMatchWrap4);
                        }
                        linearLayoutCreateOrientedLayout.addView(activity.createSpacerView());
                        // Activation is possible only with a matching preview plan and while not
                        // synced, not loading and not on first launch. Once synced, the label
                        // switches to the in-progress text.
                        boolean z4 = previewPlan != null && !promoState.synced && !promoState.showOnboarding && !promoState.firstLaunch;
                        View viewBuildOptionRow = WelraLioMainActivity.buildOptionRow(activity,
                                promoState.synced
                                ? VpnMessages2.localized("Activating promo plan\u2026",
                                "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0430\u0435\u043c \u0442\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443\u2026")
                                : VpnMessages2.localized("Activate promo plan",
                                "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0442\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443"),
                                z4 ? Palette.primaryText() : Palette.surfaceVariantText(), z4 ? -1 : Palette.mutedText(), null, new MainActivityAction3(previewPlan, activity), 24);
                        viewBuildOptionRow.setEnabled(z4);
                        LinearLayout.LayoutParams layoutParamsFillHeight = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
                        layoutParamsFillHeight.topMargin = activity.dpToPx(24);
                        linearLayoutCreateOrientedLayout.addView(viewBuildOptionRow, layoutParamsFillHeight);
                        // Zero height with weight 1 makes the content take all height left below
                        // the header.
                        screen.addView(linearLayoutCreateOrientedLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                        // Returning here means none of the general plan screen below is built.
                        return Unit.INSTANCE;
                    }
                }
            }
            boolean zPaymentPending = activity.paymentPending;
            SessionState planState = activity.state;
            // z7 gates every action button on the general screen. Actions are disabled while plans
            // load, on first launch, and while synced.
            boolean z7 = !planState.showOnboarding && !planState.firstLaunch && !planState.synced;
            LinearLayout linearLayoutCreateOrientedLayout2 = LayoutHelper.createOrientedLayout(activity, 1);
            linearLayoutCreateOrientedLayout2.setPadding(activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(4), activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(30) + activity.bottomInset);
            TextView textViewCreateLabel3 = activity.createLabel(zPaymentPending ? VpnMessages2.manageSubscription()
                    : VpnMessages2.localized("Choose your plan",
                    "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0442\u0430\u0440\u0438\u0444"), 26.0f, Palette.backgroundText());
            textViewCreateLabel3.setTypeface(activity.getBoldTypeface());
            linearLayoutCreateOrientedLayout2.addView(textViewCreateLabel3);
            TextView textViewCreateLabel4 = activity.createLabel(zPaymentPending
                    ? VpnMessages2.localized("Manage your plan, payments, and renewal on the Lumora website.",
                    "\u0422\u0430\u0440\u0438\u0444, \u043e\u043f\u043b\u0430\u0442\u0443 \u0438 \u043f\u0440\u043e\u0434\u043b\u0435\u043d\u0438\u0435 \u043c\u043e\u0436\u043d\u043e \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u043d\u0430 \u0441\u0430\u0439\u0442\u0435 Lumora.")
                    : VpnMessages2.localized("You can change plans or turn off renewal.",
                    "\u0422\u0430\u0440\u0438\u0444 \u043c\u043e\u0436\u043d\u043e \u0441\u043c\u0435\u043d\u0438\u0442\u044c, \u0430 \u0430\u0432\u0442\u043e\u043f\u0440\u043e\u0434\u043b\u0435\u043d\u0438\u0435 \u043e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u044c."),
                    14.0f, Palette.mutedText());
            LinearLayout.LayoutParams layoutParamsMatchWrap5 = new LinearLayout.LayoutParams(-1, -2);
            layoutParamsMatchWrap5.topMargin = activity.dpToPx(6);
            linearLayoutCreateOrientedLayout2.addView(textViewCreateLabel4, layoutParamsMatchWrap5);
            LinearLayout createTextButton2 = activity.createTextButton(VpnMessages2.localized("Enter a promotion code",
                    "\u0412\u0432\u0435\u0441\u0442\u0438 \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434"),
                    new MainActivityAction(activity, 22));
            LinearLayout.LayoutParams layoutParamsFillHeight2 = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
            layoutParamsFillHeight2.topMargin = activity.dpToPx(16);
            linearLayoutCreateOrientedLayout2.addView(createTextButton2, layoutParamsFillHeight2);

            Tone success = Tone.SUCCESS;
            Tone info = Tone.INFO;
            // The current plan section appears only while a payment is pending and a promo code is
            // known.
            if (zPaymentPending && activity.promoCode != null) {
                TextView textViewCreateSectionHeader = activity.createSectionHeader(VpnMessages2.localized("CURRENT PLAN",
                        "\u0422\u0415\u041a\u0423\u0429\u0418\u0419 \u0422\u0410\u0420\u0418\u0424"));
                LinearLayout.LayoutParams layoutParamsMatchWrap6 = new LinearLayout.LayoutParams(-1, -2);
                layoutParamsMatchWrap6.topMargin = activity.dpToPx(20);
                linearLayoutCreateOrientedLayout2.addView(textViewCreateSectionHeader, layoutParamsMatchWrap6);
                // An active promo shows a VIOLET banner plus a warning that switching plans ends
                // it. Otherwise the tone is INFO.
                Tone currentPlanTone = activity.hasActivePromo() ? Tone.VIOLET : info;
                String currentPlanText;
                if (activity.hasActivePromo()) {
                    String currentPlanName = activity.currentPlanName();
                    currentPlanText = VpnMessages2.localized("Active promo plan: ".concat(currentPlanName),
                            "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0451\u043d \u0442\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443: "
                            .concat(currentPlanName));
                } else {
                    String currentPlanName = activity.currentPlanName();
                    currentPlanText = VpnMessages2.localized("Current plan: ".concat(currentPlanName),
                            "\u0422\u0435\u043a\u0443\u0449\u0438\u0439 \u0442\u0430\u0440\u0438\u0444: ".concat(currentPlanName));
                }
                LinearLayout linearLayoutBuildBanner3 = activity.buildBanner(currentPlanTone, currentPlanText);
                LinearLayout.LayoutParams layoutParamsMatchWrap7 = new LinearLayout.LayoutParams(-1, -2);
                layoutParamsMatchWrap7.topMargin = activity.dpToPx(8);
                linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner3, layoutParamsMatchWrap7);
                if (activity.hasActivePromo()) {
                    LinearLayout linearLayoutBuildBanner4 = activity.buildBanner(warning,
                            VpnMessages2.localized("Switching to a regular plan ends this promo plan. You can't restore it in the app. Contact Quillfield Partners to get it again.",
                            "\u041f\u0440\u0438 \u043f\u0435\u0440\u0435\u0445\u043e\u0434\u0435 \u043d\u0430 \u043e\u0431\u044b\u0447\u043d\u044b\u0439 \u0442\u0430\u0440\u0438\u0444 \u0432\u044b \u043f\u043e\u0442\u0435\u0440\u044f\u0435\u0442\u0435 \u044d\u0442\u043e\u0442 \u043f\u0440\u043e\u043c\u043e\u0442\u0430\u0440\u0438\u0444. \u0412\u0435\u0440\u043d\u0443\u0442\u044c \u0435\u0433\u043e \u0432 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0438 \u043d\u0435\u043b\u044c\u0437\u044f. \u0414\u043b\u044f \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e\u0433\u043e \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u043e\u0431\u0440\u0430\u0442\u0438\u0442\u0435\u0441\u044c \u0432 Quillfield Partners."));
                    LinearLayout.LayoutParams layoutParamsMatchWrap8 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParamsMatchWrap8.topMargin = activity.dpToPx(10);
                    linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner4, layoutParamsMatchWrap8);
                } else {
                    String str5 = activity.billingStore;
                    // Lower-casing with Locale.ROOT makes the match ignore case independently of
                    // the device locale, so "FREE_PLAN" matches too.
                    if (Intrinsics.areEqual(str5 != null ? str5.toLowerCase(Locale.ROOT) : null, "free_plan")) {
                        LinearLayout linearLayoutBuildBanner5 = activity.buildBanner(success,
                                VpnMessages2.localized("You're on the free plan. A paid plan lets you connect more devices and customize your VPN settings.",
                                "\u0412\u044b \u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0435\u0441\u044c \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u043c \u0442\u0430\u0440\u0438\u0444\u043e\u043c. \u041d\u0430 \u043f\u043b\u0430\u0442\u043d\u043e\u043c \u043c\u043e\u0436\u043d\u043e \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0431\u043e\u043b\u044c\u0448\u0435 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432 \u0438 \u043d\u0430\u0441\u0442\u0440\u043e\u0438\u0442\u044c VPN \u043f\u043e\u0434 \u0441\u0435\u0431\u044f."));
                        LinearLayout.LayoutParams layoutParamsMatchWrap9 = new LinearLayout.LayoutParams(-1, -2);
                        layoutParamsMatchWrap9.topMargin = activity.dpToPx(10);
                        linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner5, layoutParamsMatchWrap9);
                    } else if (activity.hasPendingPlan() && !activity.hasPaidOrPromotionPlan()) {
                        // No trial-end banner is added when the date cannot be formatted.
                        String strFormatDateDefault = TelegramUtils.formatDateDefault(activity.accountToken);
                        if (strFormatDateDefault != null) {
                            LinearLayout linearLayoutBuildBanner6 = activity.buildBanner(success, WelraLioMainActivity.trialEndMessage(strFormatDateDefault));
                            LinearLayout.LayoutParams layoutParamsMatchWrap10 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParamsMatchWrap10.topMargin = activity.dpToPx(10);
                            linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner6, layoutParamsMatchWrap10);
                        }
                    }
                }
            }
            String networkName2 = activity.state.networkName;
            if (networkName2 != null) {
                // The tone is chosen by comparing the message text with freshly localized strings,
                // so it only matches if the message was built by the same localized call, in the
                // same language, with identical wording. Five known notices get INFO, the two
                // payment-check messages get WARNING, and any other text gets DANGER. Rewording
                // one of these strings here or where it is produced silently changes its colour.
                Tone tone3 = !networkName2.equals(VpnMessages2.localized("Finish paying, then return to the app. We'll refresh your subscription.",
                        "\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u0435 \u043e\u043f\u043b\u0430\u0442\u0443 \u0438 \u0432\u0435\u0440\u043d\u0438\u0442\u0435\u0441\u044c \u0432 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435. \u041c\u044b \u043e\u0431\u043d\u043e\u0432\u0438\u043c \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0443."))
                        && !networkName2.equals(VpnMessages2.localized("The free plan isn't available right now. Choose a plan to continue.",
                        "\u0411\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u0439 \u0442\u0430\u0440\u0438\u0444 \u0441\u0435\u0439\u0447\u0430\u0441 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d. \u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0442\u0430\u0440\u0438\u0444, \u0447\u0442\u043e\u0431\u044b \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c."))
                        && !networkName2.equals(VpnMessages2.localized("The trial isn't available right now. Choose a plan to continue.",
                        "\u041f\u0440\u043e\u0431\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434 \u0441\u0435\u0439\u0447\u0430\u0441 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d. \u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0442\u0430\u0440\u0438\u0444, \u0447\u0442\u043e\u0431\u044b \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c."))
                        && !networkName2.equals(VpnMessages2.localized("Your trial has already been used. Choose a plan to continue.",
                        "\u041f\u0440\u043e\u0431\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434 \u0443\u0436\u0435 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d. \u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0442\u0430\u0440\u0438\u0444, \u0447\u0442\u043e\u0431\u044b \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c."))
                        && !networkName2.equals(VpnMessages2.localized("Google Play prices didn't load. Your free plan and current access are unchanged. Try again.",
                        "\u0426\u0435\u043d\u044b Google Play \u043d\u0435 \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u043b\u0438\u0441\u044c. \u0411\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u0439 \u0442\u0430\u0440\u0438\u0444 \u0438 \u0442\u0435\u043a\u0443\u0449\u0438\u0439 \u0434\u043e\u0441\u0442\u0443\u043f \u0441\u043e\u0445\u0440\u0430\u043d\u044f\u044e\u0442\u0441\u044f. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430."))
                        && !Intrinsics.areEqual(networkName2,
                        VpnMessages2.localized("Purchases through Google Play aren't available yet. Your free plan and current access are unchanged.",
                        "\u041f\u043e\u043a\u0443\u043f\u043a\u0430 \u0447\u0435\u0440\u0435\u0437 Google Play \u043f\u043e\u043a\u0430 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430. \u0411\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u0439 \u0442\u0430\u0440\u0438\u0444 \u0438 \u0442\u0435\u043a\u0443\u0449\u0438\u0439 \u0434\u043e\u0441\u0442\u0443\u043f \u0441\u043e\u0445\u0440\u0430\u043d\u044f\u044e\u0442\u0441\u044f."))
                        ? (Intrinsics.areEqual(networkName2,
                        VpnMessages2.localized("Payment hasn't been confirmed yet. Finish paying in Telegram or on our website, then return to the app.",
                        "\u041e\u043f\u043b\u0430\u0442\u0430 \u0435\u0449\u0451 \u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0430. \u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u0435 \u0435\u0451 \u0432 Telegram \u0438\u043b\u0438 \u043d\u0430 \u0441\u0430\u0439\u0442\u0435, \u0437\u0430\u0442\u0435\u043c \u0432\u0435\u0440\u043d\u0438\u0442\u0435\u0441\u044c \u0432 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435."))
                        || Intrinsics.areEqual(networkName2,
                        VpnMessages2.localized("Couldn't check your payment. Your current access is unchanged. Refresh the status again.",
                        "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u043e\u043f\u043b\u0430\u0442\u0443. \u0422\u0435\u043a\u0443\u0449\u0438\u0439 \u0434\u043e\u0441\u0442\u0443\u043f \u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d. \u041e\u0431\u043d\u043e\u0432\u0438\u0442\u0435 \u0441\u0442\u0430\u0442\u0443\u0441 \u0435\u0449\u0451 \u0440\u0430\u0437.")))
                        ? warning : Tone.DANGER : info;
                LinearLayout linearLayoutBuildBanner7 = activity.buildBanner(tone3, networkName2);
                LinearLayout.LayoutParams layoutParamsMatchWrap11 = new LinearLayout.LayoutParams(-1, -2);
                WelraLioMainActivity.applyTopMargin(layoutParamsMatchWrap11, activity.dpToPx(16));
                linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner7, layoutParamsMatchWrap11);
            }
            // showOnboarding means plans are still loading, so a loading banner is shown above
            // whatever list is built.
            if (activity.state.showOnboarding) {
                LinearLayout linearLayoutBuildBanner8 = activity.buildBanner(info,
                        VpnMessages2.localized("Loading available plans\u2026",
                        "\u0417\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u043c \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0435 \u0442\u0430\u0440\u0438\u0444\u044b\u2026"));
                LinearLayout.LayoutParams layoutParamsMatchWrap12 = new LinearLayout.LayoutParams(-1, -2);
                WelraLioMainActivity.applyTopMargin(layoutParamsMatchWrap12, activity.dpToPx(16));
                linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner8, layoutParamsMatchWrap12);
            }
            // The trial box appears only when no payment is pending. It also needs the plan
            // matching themeName to offer a signup trial, a positive reconnectAttempts, and
            // passwordSet. The same three-part rule is repeated for z6 below, so both places must
            // change together.
            PlanOption planOption4 = null;
            if (!zPaymentPending) {
                Iterator it3 = activity.state.availablePlans().iterator();
                while (it3.hasNext()) {
                    PlanOption candidate = (PlanOption) it3.next();
                    if (Intrinsics.areEqual(candidate.planId, activity.state.themeName) && candidate.signupTrial) {
                        planOption4 = candidate;
                        break;
                    }
                }
                if (planOption4 != null) {
                    SessionState trialState = activity.state;
                    if (trialState.reconnectAttempts <= 0 || !trialState.passwordSet) {
                        planOption4 = null;
                    }
                }
            }
            if (planOption4 != null) {
                int reconnectAttempts = activity.state.reconnectAttempts;
                LinearLayout linearLayoutCreateOrientedLayout3 = LayoutHelper.createOrientedLayout(activity, 1);
                linearLayoutCreateOrientedLayout3.setBackground(WelraLioMainActivity.createRoundedBackground(activity, Palette.pick(Palette.surfaceVariant, "#DBD4E9"), activity.dpToPx(20), 12));
                linearLayoutCreateOrientedLayout3.setPadding(activity.dpToPx(18), activity.dpToPx(18), activity.dpToPx(18), activity.dpToPx(16));
                TextView textViewCreateLabel5 = activity.createLabel(VpnMessages2.trialBadge(reconnectAttempts), 12.0f, Palette.tertiaryText());
                textViewCreateLabel5.setLetterSpacing(0.027f);
                textViewCreateLabel5.setPadding(activity.dpToPx(10), activity.dpToPx(3), activity.dpToPx(10), activity.dpToPx(3));
                textViewCreateLabel5.setBackground(WelraLioMainActivity.createRoundedBackground(activity, Palette.pick(Palette.primaryContainerDark, "#DBD4E9"), activity.dpToPx(24), 12));
                linearLayoutCreateOrientedLayout3.addView(textViewCreateLabel5, new LinearLayout.LayoutParams(-2, -2));
                TextView textViewCreateLabel6 = activity.createLabel(VpnMessages2.localized("Start with a free trial",
                        "\u041d\u0430\u0447\u043d\u0438\u0442\u0435 \u0441 \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u043e\u0433\u043e \u043f\u0440\u043e\u0431\u043d\u043e\u0433\u043e \u043f\u0435\u0440\u0438\u043e\u0434\u0430"),
                        15.0f, Palette.backgroundText());
                textViewCreateLabel6.setTypeface(activity.getTypeface());
                LinearLayout.LayoutParams layoutParamsMatchWrap13 = new LinearLayout.LayoutParams(-1, -2);
                layoutParamsMatchWrap13.topMargin = activity.dpToPx(12);
                linearLayoutCreateOrientedLayout3.addView(textViewCreateLabel6, layoutParamsMatchWrap13);
                // English uses the singular only for exactly 1 ("1 day", "7 days"). The other
                // language picks among three word forms by count.
                TextView textViewCreateLabel7 = activity.createLabel(VpnMessages2.localized(CommonUtils.concat("Free \u00b7 ", reconnectAttempts == 1 ? "1 day" : reconnectAttempts + " days"),
                        "\u0411\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u043e \u00b7 "
                        + VpnMessages2.plural(reconnectAttempts, "\u0434\u0435\u043d\u044c", "\u0434\u043d\u044f", "\u0434\u043d\u0435\u0439")),
                        13.0f, Palette.subtleText());
                LinearLayout.LayoutParams layoutParamsMatchWrap14 = new LinearLayout.LayoutParams(-1, -2);
                layoutParamsMatchWrap14.topMargin = activity.dpToPx(4);
                linearLayoutCreateOrientedLayout3.addView(textViewCreateLabel7, layoutParamsMatchWrap14);
                TextView textViewCreateLabel8 = activity.createLabel(VpnMessages2.localized("Your trial starts automatically. You don't need to choose a plan or pay.",
                        "\u041f\u0440\u043e\u0431\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434 \u0432\u043a\u043b\u044e\u0447\u0451\u043d \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438. \u0412\u044b\u0431\u0438\u0440\u0430\u0442\u044c \u0442\u0430\u0440\u0438\u0444 \u0438 \u043f\u043b\u0430\u0442\u0438\u0442\u044c \u043d\u0435 \u043d\u0443\u0436\u043d\u043e."),
                        12.5f, Palette.mutedText());
                LinearLayout.LayoutParams layoutParamsMatchWrap15 = new LinearLayout.LayoutParams(-1, -2);
                layoutParamsMatchWrap15.topMargin = activity.dpToPx(10);
                linearLayoutCreateOrientedLayout3.addView(textViewCreateLabel8, layoutParamsMatchWrap15);
                // Each plan feature becomes a row with a 14 dp check icon and text filling the
                // rest of the width.
                for (String feature : (List<String>) planOption4.features) {
                    ViewGroup linearLayoutCreateLinearLayout2 = LayoutHelper.createLinearLayout(0, 16, activity);
                    IconView iconView = new IconView(activity, activity, "check", Palette.successText(), false);
                    ViewGroup.MarginLayoutParams layoutParams2 = new LinearLayout.LayoutParams(activity.dpToPx(14), activity.dpToPx(14));
                    layoutParams2.setMarginEnd(activity.dpToPx(8));
                    linearLayoutCreateLinearLayout2.addView(iconView, layoutParams2);
                    linearLayoutCreateLinearLayout2.addView(activity.createLabel(feature, 13.0f, Palette.subtleText()), new LinearLayout.LayoutParams(0, -2, 1.0f));
                    LinearLayout.LayoutParams layoutParamsMatchWrap16 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParamsMatchWrap16.topMargin = activity.dpToPx(7);
                    linearLayoutCreateOrientedLayout3.addView(linearLayoutCreateLinearLayout2, layoutParamsMatchWrap16);
                }
                TextView textViewCreateLabel9 = activity.createLabel(VpnMessages2.localized("No card needed and no automatic charge. We'll remind you before the trial ends. You can buy a plan now; paid access starts after your trial.",
                        "\u041a\u0430\u0440\u0442\u0430 \u043d\u0435 \u043d\u0443\u0436\u043d\u0430, \u0430\u0432\u0442\u043e\u0441\u043f\u0438\u0441\u0430\u043d\u0438\u044f \u043d\u0435\u0442. \u041d\u0430\u043f\u043e\u043c\u043d\u0438\u043c \u043e\u0431 \u043e\u043a\u043e\u043d\u0447\u0430\u043d\u0438\u0438. \u041c\u043e\u0436\u043d\u043e \u043a\u0443\u043f\u0438\u0442\u044c \u0442\u0430\u0440\u0438\u0444 \u0437\u0430\u0440\u0430\u043d\u0435\u0435: \u043f\u043b\u0430\u0442\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434 \u043d\u0430\u0447\u043d\u0451\u0442\u0441\u044f \u043f\u043e\u0441\u043b\u0435 \u043f\u0440\u043e\u0431\u043d\u043e\u0433\u043e."),
                        12.0f, Palette.mutedText());
                LinearLayout.LayoutParams layoutParamsMatchWrap17 = new LinearLayout.LayoutParams(-1, -2);
                layoutParamsMatchWrap17.topMargin = activity.dpToPx(14);
                linearLayoutCreateOrientedLayout3.addView(textViewCreateLabel9, layoutParamsMatchWrap17);
                LinearLayout.LayoutParams layoutParamsMatchWrap18 = new LinearLayout.LayoutParams(-1, -2);
                WelraLioMainActivity.applyTopMargin(layoutParamsMatchWrap18, activity.dpToPx(20));
                linearLayoutCreateOrientedLayout2.addView(linearLayoutCreateOrientedLayout3, layoutParamsMatchWrap18);
            }
            SessionState promoListState = activity.state;
            List accumulator;
            // Without an offer code, no plan cards are listed at all. With one, only promotion
            // plans are.
            if (promoListState.offerCode == null) {
                accumulator = EmptyList.INSTANCE;
            } else {
                ArrayList promotions = new ArrayList<>();
                for (Object obj2 : promoListState.availablePlans()) {
                    if (((PlanOption) obj2).isPromotion()) {
                        promotions.add(obj2);
                    }
                }
                accumulator = promotions;
            }
            if (!accumulator.isEmpty()) {
                // The selection is moved to a plan that exists among the promotions. It is written
                // only when non-blank and actually different, so repeated builds do not keep
                // setting it.
                String tunnelMode2 = ResponseParsers.findPlanName(activity.state.tunnelMode, accumulator);
                if (!StringsKt.isBlank(tunnelMode2) && !Intrinsics.areEqual(tunnelMode2, activity.state.tunnelMode)) {
                    activity.state.setTunnelMode(tunnelMode2);
                }
            }
            ArrayList arrayList = new ArrayList<>();
            // Trial-only plans never get a card.
            for (Object planOption5 : accumulator) {
                if (!((PlanOption) planOption5).trialOnly) {
                    arrayList.add(planOption5);
                }
            }
            // Same indexed pattern as the promo screen: the first card gets 20 dp top margin, the
            // rest 10 dp.
            int i3 = 0;
            for (Object obj3 : ResponseParsers.groupPlansByKey(arrayList)) {
                int i4 = i3 + 1;
                if (i3 < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                String tunnelMode3 = activity.state.tunnelMode;
                FrameLayout frameLayoutBuildPlanCard2 = activity.buildPlanCard(new SettingsCards(activity, 2), tunnelMode3, (PlanOptionGroup) obj3);
                LinearLayout.LayoutParams layoutParamsMatchWrap19 = new LinearLayout.LayoutParams(-1, -2);
                WelraLioMainActivity.applyTopMargin(layoutParamsMatchWrap19, activity.dpToPx(i3 == 0 ? 20 : 10));
                linearLayoutCreateOrientedLayout2.addView(frameLayoutBuildPlanCard2, layoutParamsMatchWrap19);
                i3 = i4;
            }
            // Only the first promotion plan's validity date is reported, even if several
            // promotions are listed.
            PlanOption planOption6 = null;
            for (Object candidate : activity.state.availablePlans()) {
                if (((PlanOption) candidate).isPromotion()) {
                    planOption6 = (PlanOption) candidate;
                    break;
                }
            }
            if (planOption6 != null) {
                String promotionValidUntil = planOption6.promotionValidUntil;
                if (promotionValidUntil != null) {
                    // The deadline may be an offset date-time or a plain instant; failures leave it unknown.
                    Object epochMillis;
                    try {
                        Object parsedOffset;
                        try {
                            parsedOffset = OffsetDateTime.parse(promotionValidUntil).toInstant();
                        } catch (Throwable th) {
                            parsedOffset = MessagingHelpers.toFailure(th);
                        }
                        Instant instant = (Instant) (parsedOffset instanceof Result.Failure ? null : parsedOffset);
                        if (instant == null) {
                            Object parsedInstant;
                            try {
                                parsedInstant = Instant.parse(promotionValidUntil);
                            } catch (Throwable th2) {
                                parsedInstant = MessagingHelpers.toFailure(th2);
                            }
                            instant = (Instant) (parsedInstant instanceof Result.Failure ? null : parsedInstant);
                        }
                        epochMillis = instant != null ? (Object) instant.toEpochMilli() : null;
                    } catch (Throwable th3) {
                        epochMillis = MessagingHelpers.toFailure(th3);
                    }
                    // A deadline that fails both parses becomes null here, so it can never count
                    // as ending soon.
                    Long l2 = (Long) (epochMillis instanceof Result.Failure ? null : epochMillis);
                    // The displayed date is formatted from the raw string separately from the
                    // parse above, so either one can succeed while the other fails. A null format
                    // result falls back to the unknown-date text.
                    String strFormatDateTime = TelegramUtils.formatDateTime(promotionValidUntil, WelraLioMainActivity.currentLocale());
                    if (strFormatDateTime == null) {
                        strFormatDateTime = VpnMessages2.unknownDate();
                    }
                    boolean endsSoon = false;
                    if (l2 != null) {
                        long jLongValue = l2 - System.currentTimeMillis();
                        // The promotion counts as ending soon when 0 to 86,400,000 ms remain, up
                        // to and including exactly 24 hours. For example, a deadline 3 hours away
                        // leaves 10,800,000 ms and gets the WARNING tone. A deadline already
                        // passed gives a negative value and gets INFO, like a far-off one.
                        if (0L <= jLongValue && jLongValue < 86400001L) {
                            endsSoon = true;
                        }
                    }
                    Tone tone4 = endsSoon ? warning : info;
                    String englishText;
                    String russianPrefix;
                    String russianSuffix;
                    if (endsSoon) {
                        englishText = "This promotion ends " + strFormatDateTime + ". Promo access lasts only until that date.";
                        russianPrefix = "\u0410\u043a\u0446\u0438\u044f \u0437\u0430\u043a\u0430\u043d\u0447\u0438\u0432\u0430\u0435\u0442\u0441\u044f ";
                        russianSuffix = ". \u0414\u043e\u0441\u0442\u0443\u043f \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443 \u0434\u0435\u0439\u0441\u0442\u0432\u0443\u0435\u0442 \u0442\u043e\u043b\u044c\u043a\u043e \u0434\u043e \u044d\u0442\u043e\u0439 \u0434\u0430\u0442\u044b.";
                    } else {
                        englishText = "Your promo plan runs through " + strFormatDateTime + ". Choose another plan to use after that.";
                        russianPrefix = "\u0422\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443 \u0434\u0435\u0439\u0441\u0442\u0432\u0443\u0435\u0442 \u0434\u043e ";
                        russianSuffix = ". \u0417\u0430\u0442\u0435\u043c \u043d\u0443\u0436\u043d\u043e \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u0434\u0440\u0443\u0433\u043e\u0439 \u0442\u0430\u0440\u0438\u0444.";
                    }
                    // The banner text is composed from the other language's prefix, the date and
                    // the suffix, with the complete English sentence alongside.
                    LinearLayout linearLayoutBuildBanner9 = activity.buildBanner(tone4, LayoutHelper.joinLocalized(russianPrefix, strFormatDateTime, russianSuffix, englishText));
                    LinearLayout.LayoutParams layoutParamsMatchWrap20 = new LinearLayout.LayoutParams(-1, -2);
                    WelraLioMainActivity.applyTopMargin(layoutParamsMatchWrap20, activity.dpToPx(12));
                    linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner9, layoutParamsMatchWrap20);
                }
            }
            // The replacement notice is shown when connected and any promotion plan exists.
            boolean replacementNoticeShown = false;
            if (activity.state.connected) {
                List servers = activity.state.availablePlans();
                if (servers == null || !servers.isEmpty()) {
                    for (Object item : servers) {
                        if (((PlanOption) item).isPromotion()) {
                            LinearLayout linearLayoutBuildBanner10 = activity.buildBanner(warning,
                                    VpnMessages2.localized("The promo plan will replace your current plan only after confirmation.",
                                    "\u0422\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443 \u0437\u0430\u043c\u0435\u043d\u0438\u0442 \u0442\u0435\u043a\u0443\u0449\u0438\u0439 \u0442\u043e\u043b\u044c\u043a\u043e \u043f\u043e\u0441\u043b\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u044f."));
                            LinearLayout.LayoutParams layoutParamsMatchWrap21 = new LinearLayout.LayoutParams(-1, -2);
                            WelraLioMainActivity.applyTopMargin(layoutParamsMatchWrap21, activity.dpToPx(12));
                            linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner10, layoutParamsMatchWrap21);
                            replacementNoticeShown = true;
                            break;
                        }
                    }
                }
            }
            // The trial notice is shown only when the replacement notice was not. The current
            // access segment must be of kind "trial" and a promotion plan must exist, so at most
            // one of these two notices appears.
            if (!replacementNoticeShown) {
                AccessTimelineSnapshot sessionCache = activity.state.sessionCache;
                AccessSegmentSnapshot accessSegmentSnapshot;
                String kind;
                if (sessionCache != null && (accessSegmentSnapshot = sessionCache.current) != null) {
                    kind = accessSegmentSnapshot.kind;
                } else {
                    kind = null;
                }
                if (Intrinsics.areEqual(kind, "trial")) {
                    List servers2 = activity.state.availablePlans();
                    if (servers2 == null || !servers2.isEmpty()) {
                        for (Object item : servers2) {
                            if (((PlanOption) item).isPromotion()) {
                                LinearLayout linearLayoutBuildBanner11 = activity.buildBanner(success,
                                        VpnMessages2.localized("You'll keep your full trial. Once confirmed, the promo plan starts when the trial ends.",
                                        "\u041f\u0440\u043e\u0431\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434 \u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u0441\u044f \u043f\u043e\u043b\u043d\u043e\u0441\u0442\u044c\u044e. \u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0451\u043d\u043d\u044b\u0439 \u0442\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443 \u043d\u0430\u0447\u043d\u0451\u0442\u0441\u044f \u043f\u043e\u0441\u043b\u0435 \u043d\u0435\u0433\u043e."));
                                LinearLayout.LayoutParams layoutParamsMatchWrap22 = new LinearLayout.LayoutParams(-1, -2);
                                WelraLioMainActivity.applyTopMargin(layoutParamsMatchWrap22, activity.dpToPx(12));
                                linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner11, layoutParamsMatchWrap22);
                                break;
                            }
                        }
                    }
                }
            }
            SessionState reloadState = activity.state;
            // The reload button appears only when loading has finished and a message is present.
            // It receives zPaymentPending.
            if (!reloadState.showOnboarding && reloadState.networkName != null) {
                LinearLayout createTextButton3 = activity.createTextButton(VpnMessages2.localized("Reload plans",
                        "\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0442\u0430\u0440\u0438\u0444\u044b \u0435\u0449\u0451 \u0440\u0430\u0437"),
                        new PaymentMethodTask(activity, zPaymentPending, 0));
                LinearLayout.LayoutParams layoutParamsFillHeight3 = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
                WelraLioMainActivity.applyTopMargin(layoutParamsFillHeight3, activity.dpToPx(16));
                linearLayoutCreateOrientedLayout2.addView(createTextButton3, layoutParamsFillHeight3);
            }
            linearLayoutCreateOrientedLayout2.addView(activity.createSpacerView());
            // The promo activate button needs a promotion plan whose selection key equals the
            // current selection, and is dropped when there is no offer code.
            PlanOption planOption8 = null;
            for (Object item : activity.state.availablePlans()) {
                PlanOption planOption7 = (PlanOption) item;
                if (Intrinsics.areEqual(planOption7.selectionKey(), activity.state.tunnelMode) && planOption7.isPromotion()) {
                    planOption8 = planOption7;
                    break;
                }
            }
            if (planOption8 == null || activity.state.offerCode == null) {
                planOption8 = null;
            }
            if (planOption8 != null) {
                // z5 only picks the colours: while activating, the button keeps its primary look.
                // Whether it takes clicks still follows z7 alone.
                boolean z5 = z7 || activity.state.isActivating();
                String promoButtonText;
                if (activity.state.isActivating()) {
                    promoButtonText = VpnMessages2.localized("Activating promo plan\u2026",
                            "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0430\u0435\u043c \u0442\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443\u2026");
                } else {
                    promoButtonText = VpnMessages2.localized("Activate promo plan",
                            "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0442\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443");
                }
                View viewBuildOptionRow2 = WelraLioMainActivity.buildOptionRow(activity, promoButtonText, z5 ? Palette.primaryText() : Palette.surfaceVariantText(), z5 ? -1 : Palette.mutedText(), null,
                        new MainActivityAction2(zPaymentPending, activity, planOption8), 24);
                viewBuildOptionRow2.setEnabled(z7);
                LinearLayout.LayoutParams layoutParamsFillHeight4 = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
                WelraLioMainActivity.applyTopMargin(layoutParamsFillHeight4, activity.dpToPx(24));
                linearLayoutCreateOrientedLayout2.addView(viewBuildOptionRow2, layoutParamsFillHeight4);
            } else if (!zPaymentPending) {
                PlanOption planOption10 = null;
                for (Object item : activity.state.availablePlans()) {
                    PlanOption planOption9 = (PlanOption) item;
                    if (Intrinsics.areEqual(planOption9.planId, activity.state.themeName) && planOption9.signupTrial) {
                        planOption10 = planOption9;
                        break;
                    }
                }
                SessionState sessionState = activity.state;
                int reconnectAttempts2 = sessionState.reconnectAttempts;
                // Same trial rule as the trial box above, so a trial button appears exactly when
                // the trial box does.
                boolean z6 = planOption10 != null && reconnectAttempts2 > 0 && sessionState.passwordSet;
                PlanOption fallbackFreePlan = null;
                for (Object item : sessionState.availablePlans()) {
                    if (((PlanOption) item).freePlan) {
                        fallbackFreePlan = (PlanOption) item;
                        break;
                    }
                }
                // Disabled trial and free plan buttons are dimmed to 55% opacity.
                float f1 = 0.55f;
                if (z6) {
                    String trialButtonText;
                    if (activity.state.isActivating()) {
                        trialButtonText = VpnMessages2.localized("Activating subscription\u2026",
                                "\u041e\u0444\u043e\u0440\u043c\u043b\u044f\u0435\u043c \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0443\u2026");
                    } else {
                        trialButtonText = VpnMessages2.startTrialLabel(reconnectAttempts2);
                    }
                    View viewBuildOptionRow3 = WelraLioMainActivity.buildOptionRow(activity, trialButtonText, Palette.primaryText(), -1, null, new MainActivityAction3(activity, planOption10, 0), 24);
                    viewBuildOptionRow3.setEnabled(z7);
                    viewBuildOptionRow3.setAlpha(z7 ? 1.0f : f1);
                    LinearLayout.LayoutParams layoutParamsFillHeight5 = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
                    WelraLioMainActivity.applyTopMargin(layoutParamsFillHeight5, activity.dpToPx(16));
                    linearLayoutCreateOrientedLayout2.addView(viewBuildOptionRow3, layoutParamsFillHeight5);
                } else if (fallbackFreePlan != null) {
                    String freePlanButtonText;
                    if (activity.state.isActivating()) {
                        freePlanButtonText = VpnMessages2.localized("Activating subscription\u2026",
                                "\u041e\u0444\u043e\u0440\u043c\u043b\u044f\u0435\u043c \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0443\u2026");
                    } else {
                        freePlanButtonText = VpnMessages2.activateFreePlan();
                    }
                    View viewBuildOptionRow4 = WelraLioMainActivity.buildOptionRow(activity, freePlanButtonText, Palette.primaryText(), -1, null, new MainActivityAction3(activity, fallbackFreePlan, 1), 24);
                    viewBuildOptionRow4.setEnabled(z7);
                    viewBuildOptionRow4.setAlpha(z7 ? 1.0f : f1);
                    LinearLayout.LayoutParams layoutParamsFillHeight6 = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
                    WelraLioMainActivity.applyTopMargin(layoutParamsFillHeight6, activity.dpToPx(24));
                    linearLayoutCreateOrientedLayout2.addView(viewBuildOptionRow4, layoutParamsFillHeight6);
                }
                // Without a trial or free plan button, managing the subscription becomes the primary action.
                boolean manageIsPrimary = !z6 && fallbackFreePlan == null;
                View viewBuildOptionRow5;
                if (manageIsPrimary) {
                    viewBuildOptionRow5 = WelraLioMainActivity.buildOptionRow(activity, VpnMessages2.manageSubscription(), Palette.primaryText(), -1, null, new MainActivityAction(activity, 24), 24);
                } else {
                    viewBuildOptionRow5 = activity.createTextButton(VpnMessages2.manageSubscription(), new MainActivityAction(activity, 25));
                }
                viewBuildOptionRow5.setEnabled(z7);
                viewBuildOptionRow5.setContentDescription(VpnMessages2.manageSubscription() + ". " + VpnMessages2.manageSubscriptionHint());
                LinearLayout.LayoutParams layoutParamsFillHeight7 = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
                // The primary form gets the larger 24 dp gap. The secondary text button sits 10 dp
                // below the trial or free plan button.
                WelraLioMainActivity.applyTopMargin(layoutParamsFillHeight7, activity.dpToPx(manageIsPrimary ? 24 : 10));
                linearLayoutCreateOrientedLayout2.addView(viewBuildOptionRow5, layoutParamsFillHeight7);
                TextView textViewCreateLabel10 = activity.createLabel(VpnMessages2.localized("Manage your plan, payments, and renewal on the Lumora website.",
                        "\u0422\u0430\u0440\u0438\u0444, \u043e\u043f\u043b\u0430\u0442\u0443 \u0438 \u043f\u0440\u043e\u0434\u043b\u0435\u043d\u0438\u0435 \u043c\u043e\u0436\u043d\u043e \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u043d\u0430 \u0441\u0430\u0439\u0442\u0435 Lumora."),
                        11.5f, Palette.mutedText());
                textViewCreateLabel10.setGravity(17);
                LinearLayout.LayoutParams lineSpacedParams = LayoutHelper.lineSpacedParams(textViewCreateLabel10, 0.0f, 1.5f, -1, -2);
                WelraLioMainActivity.applyTopMargin(lineSpacedParams, activity.dpToPx(14));
                linearLayoutCreateOrientedLayout2.addView(textViewCreateLabel10, lineSpacedParams);
            } else {
                View viewBuildOptionRow6 = WelraLioMainActivity.buildOptionRow(activity, VpnMessages2.manageSubscription(), Palette.primaryText(), -1, null, new MainActivityAction(activity, 23), 24);
                viewBuildOptionRow6.setEnabled(z7);
                viewBuildOptionRow6.setContentDescription(VpnMessages2.manageSubscription() + ". " + VpnMessages2.manageSubscriptionHint());
                LinearLayout.LayoutParams layoutParamsFillHeight8 = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
                WelraLioMainActivity.applyTopMargin(layoutParamsFillHeight8, activity.dpToPx(24));
                linearLayoutCreateOrientedLayout2.addView(viewBuildOptionRow6, layoutParamsFillHeight8);
                TextView textViewCreateLabel11 = activity.createLabel(VpnMessages2.localized("Manage your plan, payments, and renewal on the Lumora website.",
                        "\u0422\u0430\u0440\u0438\u0444, \u043e\u043f\u043b\u0430\u0442\u0443 \u0438 \u043f\u0440\u043e\u0434\u043b\u0435\u043d\u0438\u0435 \u043c\u043e\u0436\u043d\u043e \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u043d\u0430 \u0441\u0430\u0439\u0442\u0435 Lumora."),
                        12.5f, Palette.mutedText());
                textViewCreateLabel11.setGravity(17);
                LinearLayout.LayoutParams lineSpacedParams2 = LayoutHelper.lineSpacedParams(textViewCreateLabel11, 0.0f, 1.5f, -1, -2);
                WelraLioMainActivity.applyTopMargin(lineSpacedParams2, activity.dpToPx(10));
                linearLayoutCreateOrientedLayout2.addView(textViewCreateLabel11, lineSpacedParams2);
            }
            screen.addView(linearLayoutCreateOrientedLayout2, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        } else {
            LinearLayout linearLayoutCreateOrientedLayout3 = LayoutHelper.createOrientedLayout(activity, 1);
            linearLayoutCreateOrientedLayout3.setPadding(activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(4), activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(30) + activity.bottomInset);
            LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
            // Only the language code "en" gets the English title. Every other language gets the
            // alternative text.
            TextView textViewCreateLabel11 = activity.createLabel(LocalizedStrings.language.equals("en") ? "Access to Lumora"
                    : "\u0414\u043e\u0441\u0442\u0443\u043f \u043a Lumora", 32.0f, Palette.backgroundText());
            textViewCreateLabel11.setTypeface(activity.getDisplayTypeface());
            textViewCreateLabel11.setLetterSpacing(-0.045f);
            LinearLayout.LayoutParams layoutParamsMatchWrap23 = new LinearLayout.LayoutParams(-1, -2);
            layoutParamsMatchWrap23.bottomMargin = activity.dpToPx(24);
            linearLayoutCreateOrientedLayout3.addView(textViewCreateLabel11, layoutParamsMatchWrap23);
            LinearLayout linearLayout4 = new LinearLayout(activity);
            linearLayout4.setOrientation(0);
            linearLayout4.setGravity(16);
            linearLayout4.setBackground(activity.buildRoundedBackground(Palette.surfaceVariantText(), activity.dpToPx(12), 0, 0));
            linearLayout4.setPadding(activity.dpToPx(16), activity.dpToPx(16), activity.dpToPx(16), activity.dpToPx(16));
            ProgressBar progressBarCreateProgressBar = activity.createProgressBar();
            ViewGroup.MarginLayoutParams progressParams = new LinearLayout.LayoutParams(activity.dpToPx(20), activity.dpToPx(20));
            progressParams.setMarginEnd(activity.dpToPx(12));
            linearLayout4.addView(progressBarCreateProgressBar, progressParams);
            TextView statusLabel = activity.createLabel(strConcat, 14.0f, Palette.backgroundText());
            // Live region 1 (polite) lets screen readers announce the progress text without
            // interrupting.
            statusLabel.setAccessibilityLiveRegion(1);
            linearLayout4.addView(statusLabel, new LinearLayout.LayoutParams(0, -2, 1.0f));
            linearLayoutCreateOrientedLayout3.addView(linearLayout4, new LinearLayout.LayoutParams(-1, -2));
            screen.addView(linearLayoutCreateOrientedLayout3, new LinearLayout.LayoutParams(-1, -2));
        }
        return Unit.INSTANCE;
    }
}
