package app.welralio.ui;

import android.os.Build;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.access.AccessSegmentSnapshot;
import app.access.AccessState;
import app.access.AccessStatusKt;
import app.access.AccessTimelineSnapshot;
import app.access.SubscriptionLifecycleNotice;
import app.android.control.ActionAdapter;
import app.welralio.android.WelraLioMainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.time.Instant;
import java.util.Iterator;
import java.util.Locale;

/**
 * Builds the content of the activity's screens.
 */
public final class ScreenBuilder implements Function1 {
    /**
     * Every builder reads state from this activity and uses it as the view context.
     */
    public final WelraLioMainActivity activity;

    /**
     * Fills the account screen. o must be the screen LinearLayout, and the header is added before
     * the content column.
     */
    private final Object buildAccountScreen(Object o) {
        WelraLioMainActivity activity = this.activity;
        LinearLayout screen = (LinearLayout) o;
        screen.addView(activity.buildScreenHeader(LocalizedStrings.language.equals("en") ? "Account" : "Аккаунт"));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(1);
        // Vertical column with the density padding on both sides. The bottom is 40dp plus
        // bottomInset so the last card stays clear of the system inset.
        content.setPadding(activity.dpToPx(activity.getDensityPadding()), 0, activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(40) + activity.bottomInset);
        String lastCheckStep = activity.lastCheckStep;
        if (lastCheckStep != null) {
            LinearLayout warningBanner = activity.buildBanner(BannerTone.WARNING, lastCheckStep);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Each block after the first gets its own
            // top margin for spacing.
            LinearLayout.LayoutParams warningParams = new LinearLayout.LayoutParams(-1, -2);
            warningParams.topMargin = activity.dpToPx(14);
            content.addView(warningBanner, warningParams);
        }
        content.addView(activity.buildTextView(VpnMessages2.localize("Sign-in methods", "Способы входа")), new LinearLayout.LayoutParams(-1, -2));
        LinearLayout signInCard = activity.buildCard(new SettingsCards(activity, 20));
        LinearLayout.LayoutParams signInParams = new LinearLayout.LayoutParams(-1, -2);
        signInParams.topMargin = activity.dpToPx(10);
        content.addView(signInCard, signInParams);
        TextView managementTitle = activity.buildTextView(LocalizedStrings.language.equals("en") ? "Account management" : "Управление аккаунтом");
        LinearLayout.LayoutParams managementTitleParams = new LinearLayout.LayoutParams(-1, -2);
        managementTitleParams.topMargin = activity.dpToPx(20);
        content.addView(managementTitle, managementTitleParams);
        LinearLayout managementCard = activity.buildCard(new SettingsCards(activity, 21));
        LinearLayout.LayoutParams managementParams = new LinearLayout.LayoutParams(-1, -2);
        managementParams.topMargin = activity.dpToPx(10);
        content.addView(managementCard, managementParams);
        screen.addView(content, new LinearLayout.LayoutParams(-1, -2));
        return Unit.INSTANCE;
    }

    /**
     * Fills the subscription screen. Banners are added in a fixed order, so moving a block changes
     * what the user reads first.
     */
    private final Object buildSubscriptionScreen(Object o) {
        // Starts true and is cleared only by the check below.
        boolean showPromoCard = true;
        WelraLioMainActivity activity = this.activity;
        LinearLayout screen = (LinearLayout) o;
        screen.addView(activity.buildScreenHeader(LocalizedStrings.language.equals("en") ? "Subscription" : "Подписка"));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(1);
        content.setPadding(activity.dpToPx(activity.getDensityPadding()), 0, activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(40) + activity.bottomInset);
        if (activity.catalogLoaded) {
            LinearLayout loadingBanner = activity.buildBanner(BannerTone.INFO, VpnMessages2.localize("Loading billing details…", "Загружаем платёжные данные…"));
            LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(-1, -2);
            loadingParams.topMargin = activity.dpToPx(14);
            content.addView(loadingBanner, loadingParams);
        }
        String subtitle = activity.subtitle;
        if (subtitle != null) {
            LinearLayout errorBanner = activity.buildBanner(BannerTone.WARNING, subtitle);
            LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(-1, -2);
            errorParams.topMargin = activity.dpToPx(14);
            content.addView(errorBanner, errorParams);
            // Shown only together with the error banner, so a retry is offered only while subtitle
            // is set.
            LinearLayout retryButton = activity.buildButton(VpnMessages2.tryAgain(), new ActionListener(activity, 26));
            LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(-1, activity.dimenPx(48));
            retryParams.topMargin = activity.dpToPx(12);
            content.addView(retryButton, retryParams);
        }
        // Either flag alone shows the payment-method update banner.
        if (activity.isCancelled || activity.isZeroTrust) {
            LinearLayout updatingBanner = activity.buildBanner(BannerTone.INFO, LocalizedStrings.getString("Обновляем способ оплаты…"));
            LinearLayout.LayoutParams updatingParams = new LinearLayout.LayoutParams(-1, -2);
            updatingParams.topMargin = activity.dpToPx(12);
            content.addView(updatingBanner, updatingParams);
        }
        // current and nextSegment stay null without a timeline. The summary card copes with both.
        AccessTimelineSnapshot timeline = activity.state.timeline;
        AccessSegmentSnapshot currentSegment = timeline != null ? timeline.current : null;
        AccessSegmentSnapshot nextSegment;
        if (timeline != null) {
            // Earliest upcoming segment by start time.
            Iterator iterator = timeline.future.iterator();
            Object earliest;
            if (!iterator.hasNext()) {
                earliest = null;
            } else {
                earliest = iterator.next();
                if (iterator.hasNext()) {
                    Instant earliestStart = ((AccessSegmentSnapshot) earliest).startsAt;
                    do {
                        Object candidate = iterator.next();
                        Instant candidateStart = ((AccessSegmentSnapshot) candidate).startsAt;
                        if (earliestStart.compareTo(candidateStart) > 0) {
                            earliestStart = candidateStart;
                            earliest = candidate;
                        }
                    } while (iterator.hasNext());
                }
            }
            nextSegment = (AccessSegmentSnapshot) earliest;
        } else {
            nextSegment = null;
        }
        // With no timeline at all, access is treated as open-ended.
        boolean openEndedAccess = timeline == null || timeline.openEndedAccess;
        SubscriptionSettingsSummary summary = new SubscriptionSettingsSummary(currentSegment, nextSegment, openEndedAccess);
        String billingStore = activity.billingStore;
        String lowerCase = billingStore != null ? billingStore.toLowerCase(Locale.ROOT) : null;
        // The store name is lowercased with Locale.ROOT so the match does not depend on the device
        // language, but the status must match "active" exactly. A null store never matches.
        boolean isPausedOnFreePlan = Intrinsics.areEqual(lowerCase, "free_plan") && Intrinsics.areEqual(activity.subscriptionStatus, "active");
        boolean hasPaidOrPromotionPlan = activity.hasPaidOrPromotionPlan();
        boolean showTrialEnd = activity.isBlockingSheetOpen() && !hasPaidOrPromotionPlan;
        // showTrialEnd already excludes paid plans, so the promo card stays on only with no paid
        // or promotion plan and either the free-plan pause or an open blocking sheet.
        if (!isPausedOnFreePlan && !showTrialEnd || hasPaidOrPromotionPlan) {
            showPromoCard = false;
        }
        // The summary card always comes before the status banners below it.
        LinearLayout summaryCard = activity.buildCard(new SettingsCardRenderer(activity, summary, isPausedOnFreePlan, 0));
        LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(-1, -2);
        summaryParams.topMargin = activity.dpToPx(10);
        content.addView(summaryCard, summaryParams);
        String heldProvider;
        // These banners are exclusive, checked in order. A paused free plan with a held provider
        // wins, then the free-plan banner, then the trial end. heldProvider is read only when
        // isPausedOnFreePlan is true.
        if (isPausedOnFreePlan && (heldProvider = activity.heldProvider) != null) {
            String pausedMessage;
            if (heldProvider.equals("google_play")) {
                pausedMessage = VpnMessages2.localize("Google Play paused your subscription because of a payment issue. You're on the free plan for now. Tap Manage subscription to update your payment method.", "Google Play приостановил подписку из-за оплаты. Сейчас действует бесплатный тариф. Нажмите «Управлять подпиской» и обновите способ оплаты.");
            } else {
                pausedMessage = VpnMessages2.localize("Your subscription is paused because of a payment issue. You're on the free plan for now. Update your payment details where you subscribed.", "Подписка приостановлена из-за оплаты. Сейчас действует бесплатный тариф. Обновите оплату там, где оформляли подписку.");
            }
            LinearLayout pausedBanner = activity.buildBanner(BannerTone.WARNING, pausedMessage);
            LinearLayout.LayoutParams pausedParams = new LinearLayout.LayoutParams(-1, -2);
            pausedParams.topMargin = activity.dpToPx(10);
            content.addView(pausedBanner, pausedParams);
        } else if (isPausedOnFreePlan && !hasPaidOrPromotionPlan) {
            LinearLayout freePlanBanner = activity.buildBanner(BannerTone.INFO, VpnMessages2.localize("You're on the free plan. A paid plan lets you connect more devices and customize your VPN settings.", "Вы пользуетесь бесплатным тарифом. На платном можно подключить больше устройств и настроить VPN под себя."));
            LinearLayout.LayoutParams freePlanParams = new LinearLayout.LayoutParams(-1, -2);
            freePlanParams.topMargin = activity.dpToPx(10);
            content.addView(freePlanBanner, freePlanParams);
        } else if (showTrialEnd) {
            String formattedDate = TelegramUtils.formatDateDefault(activity.accountToken);
            // With no formattable date the trial-end banner is skipped and nothing replaces it.
            if (formattedDate != null) {
                LinearLayout trialEndBanner = activity.buildBanner(BannerTone.INFO, WelraLioMainActivity.trialEndMessage(formattedDate));
                LinearLayout.LayoutParams trialEndParams = new LinearLayout.LayoutParams(-1, -2);
                trialEndParams.topMargin = activity.dpToPx(10);
                content.addView(trialEndBanner, trialEndParams);
            }
        }
        // An existing promo code also shows the card, in which case it gets showPromoCard as
        // false.
        if (showPromoCard || activity.promoCode != null) {
            LinearLayout promoCard = activity.buildCard(new TrialCardBuilder(activity, showPromoCard, 1));
            LinearLayout.LayoutParams promoParams = new LinearLayout.LayoutParams(-1, -2);
            promoParams.topMargin = activity.dpToPx(10);
            content.addView(promoCard, promoParams);
        }
        // The handler names openCustomerPayment by string together with its JVM descriptor. Keep
        // both strings in step with that method if it is renamed or its parameter type changes.
        LinearLayout paymentSection = activity.buildPaymentSection(new ActionAdapter(1, activity, WelraLioMainActivity.class, "openCustomerPayment", "openCustomerPayment(Lapp/welralio/android/CustomerPaymentDestination;)V", 0, 7));
        LinearLayout.LayoutParams paymentSectionParams = new LinearLayout.LayoutParams(-1, -2);
        paymentSectionParams.topMargin = activity.dpToPx(10);
        content.addView(paymentSection, paymentSectionParams);
        boolean isTrial = Intrinsics.areEqual(currentSegment != null ? currentSegment.kind : null, "trial");
        // A paid or promotional period that starts exactly when the trial ends.
        if (isTrial && nextSegment != null && u2.h_2.b0(new String[]{"paid", "promotion"}).contains(nextSegment.kind) && nextSegment.startsAt.equals(currentSegment.endsAt)) {
            LinearLayout continuationBanner = activity.buildBanner(BannerTone.SUCCESS, VpnMessages2.localize("Your next confirmed period will start automatically, with no gap in access.", "Следующий подтверждённый период начнётся автоматически, без перерыва."));
            LinearLayout.LayoutParams continuationParams = new LinearLayout.LayoutParams(-1, -2);
            continuationParams.topMargin = activity.dpToPx(12);
            content.addView(continuationBanner, continuationParams);
        }
        SubscriptionLifecycleNotice lifecycleNotice = activity.state.lifecycleNotice;
        if (lifecycleNotice != null) {
            LinearLayout lifecycleBanner = activity.buildBanner(BannerTone.SUCCESS, WelraLioMainActivity.describePlanStatus(lifecycleNotice));
            LinearLayout.LayoutParams lifecycleParams = new LinearLayout.LayoutParams(-1, -2);
            lifecycleParams.topMargin = activity.dpToPx(12);
            content.addView(lifecycleBanner, lifecycleParams);
        }
        if (activity.state.accessState == AccessState.PAYMENT_PROCESSING) {
            LinearLayout processingBanner = activity.buildBanner(BannerTone.INFO, VpnMessages2.localize("We're checking your payment. Your current access still works. Don't pay again while the check is in progress.", "Проверяем оплату. Текущий доступ работает. Не платите повторно, пока проверка не закончится."));
            LinearLayout.LayoutParams processingParams = new LinearLayout.LayoutParams(-1, -2);
            processingParams.topMargin = activity.dpToPx(12);
            content.addView(processingBanner, processingParams);
        }
        String noticeText = activity.state.noticeText;
        if (noticeText != null) {
            LinearLayout noticeBanner = activity.buildBanner(BannerTone.INFO, noticeText);
            LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(-1, -2);
            noticeParams.topMargin = activity.dpToPx(12);
            content.addView(noticeBanner, noticeParams);
        }
        // Notification permission has to be granted at runtime from API 33 on. Below that no setup
        // button is offered.
        if (Build.VERSION.SDK_INT >= 33 && !activity.hasNotificationPermission()) {
            LinearLayout notificationsButton = activity.buildButton(LocalizedStrings.getString("Настроить уведомления"), new ActionListener(activity, 27));
            LinearLayout.LayoutParams notificationsParams = new LinearLayout.LayoutParams(-1, activity.dimenPx(48));
            notificationsParams.topMargin = activity.dpToPx(12);
            content.addView(notificationsButton, notificationsParams);
        }
        String accessMessage = activity.buildAccessMessage();
        if (accessMessage != null) {
            AccessState accessState = activity.state.accessState;
            AccessState expired = AccessState.ACCESS_EXPIRED;
            // An expired access state gives the warning tone, and every other state the info tone.
            LinearLayout accessBanner = activity.buildBanner(accessState == expired || AccessStatusKt.parseAccessBlockReason(null) == expired ? BannerTone.WARNING : BannerTone.INFO, accessMessage);
            LinearLayout.LayoutParams accessParams = new LinearLayout.LayoutParams(-1, -2);
            accessParams.topMargin = activity.dpToPx(12);
            content.addView(accessBanner, accessParams);
        }
        TextView paymentTitle = activity.buildTextView(VpnMessages2.localize("Payment", "Оплата"));
        LinearLayout.LayoutParams paymentTitleParams = new LinearLayout.LayoutParams(-1, -2);
        paymentTitleParams.topMargin = activity.dpToPx(20);
        content.addView(paymentTitle, paymentTitleParams);
        LinearLayout paymentCard = activity.buildCard(new SettingsCards(activity, 3));
        LinearLayout.LayoutParams paymentCardParams = new LinearLayout.LayoutParams(-1, -2);
        paymentCardParams.topMargin = activity.dpToPx(10);
        content.addView(paymentCard, paymentCardParams);
        String subscriptionStatus = activity.subscriptionStatus;
        if (subscriptionStatus != null) {
            switch (subscriptionStatus.hashCode()) {
                case -1661628965:
                    subscriptionStatus.equals("suspended");
                    break;
                case -1309235419:
                    subscriptionStatus.equals("expired");
                    break;
                case 1217183815:
                    subscriptionStatus.equals("past_due");
                    break;
                case 1736643102:
                    subscriptionStatus.equals("canceled_period_active");
                    break;
            }
        }
        String promoCode = activity.promoCode;
        if (promoCode != null) {
            // Renewal details are shown only for automatic renewal outside the app stores.
            if (!Intrinsics.areEqual(activity.accountState, "automatic") || Intrinsics.areEqual(activity.billingStore, "google_play") || Intrinsics.areEqual(activity.billingStore, "app_store")) {
                promoCode = null;
            }
            if (promoCode != null) {
                TextView renewalTitle = activity.buildTextView(VpnMessages2.localize("Renewal", "Продление"));
                LinearLayout.LayoutParams renewalTitleParams = new LinearLayout.LayoutParams(-1, -2);
                renewalTitleParams.topMargin = activity.dpToPx(20);
                content.addView(renewalTitle, renewalTitleParams);
                LinearLayout renewalCard = activity.buildCard(new MainActivityCallback2(activity, promoCode));
                LinearLayout.LayoutParams renewalCardParams = new LinearLayout.LayoutParams(-1, -2);
                renewalCardParams.topMargin = activity.dpToPx(10);
                content.addView(renewalCard, renewalCardParams);
            }
        }
        ViewHelpers.addChild(-1, -2, screen, content);
        return Unit.INSTANCE;
    }

    /**
     * Stores the entered device label and passes it on to the open panel.
     */
    private final Object setNotice(Object o) {
        // Any non-String argument fails this cast. A null passes through and is stored as the
        // label.
        String value = (String) o;
        WelraLioMainActivity activity = this.activity;
        // The label is stored even when no panel is open. A missing panel is skipped and the value
        // is not lost.
        activity.deviceLabel = value;
        FilterHandler connectPanel = activity.connectPanel;
        if (connectPanel != null) {
            connectPanel.apply(value);
        }
        return Unit.INSTANCE;
    }
}
