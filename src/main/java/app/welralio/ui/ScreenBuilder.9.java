package app.welralio.ui;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.access.MainTab;
import app.access.SettingsContinuation;
import app.welralio.android.WelraLioMainActivity;
import app.util.CommonUtils;
import app.vpn.VpnAllowedApplicationPlan;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.functions.Function1;

/**
 * Fills the data usage screen of the main activity into the LinearLayout handed to
 * buildDataUsageScreen.
 */
public final class ScreenBuilder implements Function1 {
    public final WelraLioMainActivity activity;

    /**
     * The receiver must be a LinearLayout, or the cast throws ClassCastException. Sections appear
     * in a fixed order: live speed card, this connection, per-app usage, the per-connection total
     * line, billing period, retry button. In live mode each build replaces the hintView,
     * statusView3, rootView and dataLabel fields on the activity with new views.
     */
    private final Object buildDataUsageScreen(Object receiver) {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        LinearLayout linearLayout = (LinearLayout) receiver;
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        I2.i_2.e(linearLayout, "$this$stackScreen");
        // The header goes straight onto the receiver, so it sits outside the padded content column
        // built below.
        linearLayout.addView(welraLioMainActivity.buildScreenHeader(VpnMessages2.t("Data usage", "Расход данных")));
        SessionState sessionState = welraLioMainActivity.state;
        // Connecting counts as live too, so the speed card, the per-connection total line and the
        // per-app section already show during connection setup.
        boolean showLiveTraffic = sessionState.connected || sessionState.connecting;
        LinearLayout createOrientedLayout = LayoutHelper.createOrientedLayout(welraLioMainActivity, 1);
        int dpToPx = welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding());
        int dpToPx2 = welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding());
        int bottomInset = welraLioMainActivity.bottomInset;
        // bottomInset is added to the converted 46dp without conversion, so it must already be in
        // pixels.
        createOrientedLayout.setPadding(dpToPx, 0, dpToPx2, welraLioMainActivity.dpToPx(46) + bottomInset);
        LinearLayout createDeviceLimitBanner = welraLioMainActivity.createDeviceLimitBanner(MainTab.TRAFFIC);
        if (createDeviceLimitBanner != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.bottomMargin = welraLioMainActivity.dpToPx(18);
            createOrientedLayout.addView(createDeviceLimitBanner, layoutParams);
        }
        // Everything in this block needs live traffic. dataLabel is created here but only placed
        // near the end, after the per-app rows.
        if (showLiveTraffic) {
            // Live speed card with the 60-second chart
            LinearLayout createOrientedLayout2 = LayoutHelper.createOrientedLayout(welraLioMainActivity, 1);
            createOrientedLayout2.setBackground(welraLioMainActivity.buildRoundedBackground(Palette.onSurfaceText(), welraLioMainActivity.dpToPx(20), 0, 0));
            createOrientedLayout2.setPadding(welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22));
            TextView createLabel = welraLioMainActivity.createLabel(ResponseParsers.localizeLabel("Скорость сейчас", "Current speed"), 20.0f, Palette.backgroundText());
            createLabel.setTypeface(welraLioMainActivity.getTypeface2());
            createOrientedLayout2.addView(createLabel, new LinearLayout.LayoutParams(-1, -2));
            // The rate views are stored on the activity and read back from those fields below. A
            // null field at that point throws IllegalArgumentException.
            welraLioMainActivity.hintView = welraLioMainActivity.createStyledTextView(welraLioMainActivity.formatRate(welraLioMainActivity.downloadRate), 20.0f, Palette.backgroundText());
            welraLioMainActivity.hintView.setTypeface(welraLioMainActivity.getTypeface2());
            welraLioMainActivity.statusView3 = welraLioMainActivity.createStyledTextView(welraLioMainActivity.formatRate(welraLioMainActivity.progressFraction), 20.0f, Palette.backgroundText());
            welraLioMainActivity.statusView3.setTypeface(welraLioMainActivity.getTypeface2());
            WelraLioMainActivity welraLioMainActivity2 = this.activity;
            TextView textView = welraLioMainActivity2.hintView;
            if (textView == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            LinearLayout downloadRow = WelraLioMainActivity.buildSpeedRow(welraLioMainActivity2, ResponseParsers.localizeLabel("Получение", "Download"), textView);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams2.topMargin = welraLioMainActivity.dpToPx(18);
            createOrientedLayout2.addView(downloadRow, layoutParams2);
            createOrientedLayout2.addView(welraLioMainActivity.createDividerLayout(), new LinearLayout.LayoutParams(-1, welraLioMainActivity.dpToPx(1)));
            WelraLioMainActivity welraLioMainActivity3 = this.activity;
            TextView textView2 = welraLioMainActivity3.statusView3;
            if (textView2 == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            createOrientedLayout2.addView(WelraLioMainActivity.buildSpeedRow(welraLioMainActivity3, ResponseParsers.localizeLabel("Отправка", "Upload"), textView2), new LinearLayout.LayoutParams(-1, -2));
            // Each build creates a new chart view and overwrites rootView, which drops the
            // reference to the previous chart.
            welraLioMainActivity.rootView = new OrbitMapView(welraLioMainActivity, welraLioMainActivity);
            // The chart keeps a fixed 112dp height at full width.
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, welraLioMainActivity.dpToPx(112));
            layoutParams3.topMargin = welraLioMainActivity.dpToPx(20);
            createOrientedLayout2.addView(welraLioMainActivity.rootView, layoutParams3);
            LinearLayout linearLayout2 = new LinearLayout(welraLioMainActivity);
            linearLayout2.addView(welraLioMainActivity.createLabel(ResponseParsers.localizeLabel("60 сек назад", "60 seconds ago"), 14.0f, Palette.subtleText()), new LinearLayout.LayoutParams(0, -2, 1.0f));
            linearLayout2.addView(welraLioMainActivity.createLabel(ResponseParsers.localizeLabel("Сейчас", "Now"), 14.0f, Palette.subtleText()));
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams4.topMargin = welraLioMainActivity.dpToPx(4);
            createOrientedLayout2.addView(linearLayout2, layoutParams4);
            LinearLayout linearLayout3 = new LinearLayout(welraLioMainActivity);
            boolean isNarrowScreen = welraLioMainActivity.isNarrowScreen();
            // Orientation 1 is vertical and 0 is horizontal, so on narrow screens the two legend
            // entries stack.
            linearLayout3.setOrientation(isNarrowScreen ? 1 : 0);
            linearLayout3.addView(welraLioMainActivity.createLabel(CommonUtils.concatTwo("\u2501 ", ResponseParsers.localizeLabel("Получение", "Download")), 14.0f, Palette.tertiaryContainerText()));
            // The upload legend colour is a fixed hex value rather than a Palette colour.
            TextView createLabel2 = welraLioMainActivity.createLabel(CommonUtils.concatTwo("┄ ", ResponseParsers.localizeLabel("Отправка", "Upload")), 14.0f, Color.parseColor("#A7CCD9"));
            ViewGroup.MarginLayoutParams layoutParams5 = new LinearLayout.LayoutParams(-2, -2);
            // The start margin only separates side-by-side entries, so stacked entries get none.
            if (!isNarrowScreen) {
                layoutParams5.setMarginStart(welraLioMainActivity.dpToPx(14));
            }
            linearLayout3.addView(createLabel2, layoutParams5);
            LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams6.topMargin = welraLioMainActivity.dpToPx(12);
            createOrientedLayout2.addView(linearLayout3, layoutParams6);
            // The byte figure is lastSeenMillis plus lastRetryMs, shown with the connected
            // duration. The label is added near the end of the screen, not inside the speed card.
            welraLioMainActivity.dataLabel = welraLioMainActivity.createStyledTextView(VpnMessages2.t("Data used this connection", "Передано за подключение") + ": " + welraLioMainActivity.formatBytes(welraLioMainActivity.lastSeenMillis + welraLioMainActivity.lastRetryMs) + " · " + welraLioMainActivity.formatConnectedDuration(), 12.0f, Palette.subtleText());
            LayoutHelper.addView(-1, -2, createOrientedLayout, createOrientedLayout2);
        }
        SessionState sessionState2 = welraLioMainActivity.state;
        String sessionId = sessionState2.currentSessionId;
        Tone tone = Tone.INFO;
        Tone tone2 = Tone.WARNING;
        // The section appears when either a current session id or a usage record exists. A usage
        // record left from an earlier session still shows the title, even if the record is
        // discarded below.
        if (sessionId != null || sessionState2.sessionUsage != null) {
            TextView sectionTitle = this.activity.buildSectionTitle(LocalizedStrings.languageCode.equals("en") ? "This connection" : "За подключение");
            LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, -2);
            // The 22dp gap only separates this section from a speed card above it. Without one, it
            // starts flush.
            layoutParams7.topMargin = showLiveTraffic ? welraLioMainActivity.dpToPx(22) : 0;
            createOrientedLayout.addView(sectionTitle, layoutParams7);
            SessionState sessionState3 = welraLioMainActivity.state;
            SessionUsageRecord sessionUsageRecord = sessionState3.sessionUsage;
            // Ignore usage reported for an earlier session
            if (sessionUsageRecord == null || !I2.i_2.a(sessionUsageRecord.vpnSessionID, sessionState3.currentSessionId)) {
                sessionUsageRecord = null;
            }
            // The failure banner does not replace content. A matching record is still drawn below
            // it, as the banner says the data may be out of date.
            if (welraLioMainActivity.state.sessionUsageFailed) {
                LinearLayout buildBanner = welraLioMainActivity.buildBanner(tone2, VpnMessages2.t("Couldn't update usage for this connection. The data may be out of date.", "Не удалось обновить расход за подключение. Данные могут быть устаревшими."));
                LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams8.topMargin = welraLioMainActivity.dpToPx(8);
                createOrientedLayout.addView(buildBanner, layoutParams8);
            }
            SessionState sessionState4 = welraLioMainActivity.state;
            // The "checking" banner shows only while loading with no matching record. A record
            // already on hand is shown during a refresh instead.
            if (sessionState4.sessionUsageLoading && sessionUsageRecord == null) {
                LinearLayout buildBanner2 = welraLioMainActivity.buildBanner(tone, VpnMessages2.t("Checking…", "Проверяем…"));
                LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams9.topMargin = welraLioMainActivity.dpToPx(8);
                createOrientedLayout.addView(buildBanner2, layoutParams9);
            } else if (sessionUsageRecord == null && !sessionState4.sessionUsageFailed) {
                LinearLayout buildBanner3 = welraLioMainActivity.buildBanner(Tone.NEUTRAL, VpnMessages2.t("The server hasn't reported usage for this connection yet.", "Сервер ещё не передал данные об этом подключении."));
                LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams10.topMargin = welraLioMainActivity.dpToPx(8);
                createOrientedLayout.addView(buildBanner3, layoutParams10);
            } else if (sessionUsageRecord != null) {
                // The card gets the matching record, never a record from an earlier session,
                // because of the session check above.
                LinearLayout buildCard = welraLioMainActivity.buildCard(new SettingsContinuation(17, welraLioMainActivity, sessionUsageRecord));
                LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams11.topMargin = welraLioMainActivity.dpToPx(12);
                createOrientedLayout.addView(buildCard, layoutParams11);
                TextView createLabel3 = welraLioMainActivity.createLabel(CommonUtils.concat3(VpnMessages2.t("Total", "Всего"), ": ", welraLioMainActivity.formatBytes(sessionUsageRecord.bytesTotal)), 13.0f, Palette.subtleText());
                LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams12.topMargin = welraLioMainActivity.dpToPx(12);
                createOrientedLayout.addView(createLabel3, layoutParams12);
            }
            TextView createLabel4 = welraLioMainActivity.createLabel(VpnMessages2.t("Usage is measured on the server and may take time to update.", "Расход считает сервер. Данные появляются с задержкой."), 12.0f, Palette.mutedText());
            createLabel4.setLineSpacing(welraLioMainActivity.dpToPx(2), 1.0f);
            createLabel4.setPadding(welraLioMainActivity.dpToPx(2), 0, welraLioMainActivity.dpToPx(2), 0);
            LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams13.topMargin = welraLioMainActivity.dpToPx(8);
            createOrientedLayout.addView(createLabel4, layoutParams13);
        }
        VpnAllowedApplicationPlan vpnAllowedApplicationPlan = welraLioMainActivity.state.lastSearch;
        // The per-app section only applies to a split-tunnel plan with at least one allowed app.
        // Full-device and empty plans count as no plan.
        if (vpnAllowedApplicationPlan == null || vpnAllowedApplicationPlan.fullDevice || vpnAllowedApplicationPlan.allowedApplications.isEmpty()) {
            vpnAllowedApplicationPlan = null;
        }
        // Per-app usage also needs live traffic and an active connection. Without either, the
        // whole section, including its title, is left out.
        if (showLiveTraffic && vpnAllowedApplicationPlan != null && welraLioMainActivity.state.activeConnection != null) {
            TextView appSectionTitle = this.activity.buildSectionTitle(VpnMessages2.t("Data usage by app", "Расход данных по приложениям"));
            LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams14.topMargin = welraLioMainActivity.dpToPx(22);
            createOrientedLayout.addView(appSectionTitle, layoutParams14);
            // Without usage stats access, only the explanation and the grant button appear, and no
            // usage is read.
            if (!welraLioMainActivity.hasUsageStatsAccess()) {
                LinearLayout buildBanner4 = welraLioMainActivity.buildBanner(tone, VpnMessages2.t("Allow access to Android usage statistics to see how much data each app uses through the VPN during this connection.", "Разрешите доступ к статистике использования Android. Тогда вы увидите расход данных каждого приложения через VPN за это подключение."));
                LinearLayout.LayoutParams layoutParams15 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams15.topMargin = welraLioMainActivity.dpToPx(8);
                createOrientedLayout.addView(buildBanner4, layoutParams15);
                LinearLayout allowAccessButton = welraLioMainActivity.buildButton(VpnMessages2.t("Allow usage access", "Разрешить доступ"), new MainActivityAction(createOrientedLayout, welraLioMainActivity));
                LinearLayout.LayoutParams layoutParams16 = new LinearLayout.LayoutParams(-1, welraLioMainActivity.scaledDp(48));
                layoutParams16.topMargin = welraLioMainActivity.dpToPx(8);
                createOrientedLayout.addView(allowAccessButton, layoutParams16);
            } else {
                Iterable list = welraLioMainActivity.accountList;
                // Per-app usage is only valid for the session it was loaded for
                if (list == null || !I2.i_2.a(welraLioMainActivity.deviceId, welraLioMainActivity.state.currentSessionId)) {
                    list = null;
                }
                // When isVpnPermissionPending is set, the error banner and the retry button take
                // priority over any list that is loaded.
                if (welraLioMainActivity.isVpnPermissionPending) {
                    LinearLayout buildBanner5 = welraLioMainActivity.buildBanner(tone2, VpnMessages2.t("Usage is unavailable. Check your connection and retry.", "Данные об использовании недоступны. Проверьте подключение и повторите попытку."));
                    LinearLayout.LayoutParams layoutParams17 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams17.topMargin = welraLioMainActivity.dpToPx(8);
                    createOrientedLayout.addView(buildBanner5, layoutParams17);
                    LinearLayout retryButton = welraLioMainActivity.buildButton(VpnMessages2.tryAgain(), new MainActivityAction(welraLioMainActivity, 20));
                    LinearLayout.LayoutParams layoutParams18 = new LinearLayout.LayoutParams(-1, welraLioMainActivity.scaledDp(48));
                    layoutParams18.topMargin = welraLioMainActivity.dpToPx(8);
                    createOrientedLayout.addView(retryButton, layoutParams18);
                } else if (list == null) {
                    LinearLayout buildBanner6 = welraLioMainActivity.buildBanner(tone, VpnMessages2.t("Checking…", "Проверяем…"));
                    LinearLayout.LayoutParams layoutParams19 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams19.topMargin = welraLioMainActivity.dpToPx(8);
                    createOrientedLayout.addView(buildBanner6, layoutParams19);
                    // A sync is requested on every build that finds no list for the current
                    // session. Repeated rebuilds before it arrives request it again.
                    welraLioMainActivity.requestTimelineSync();
                } else {
                    int index = 0;
                    for (Object obj : list) {
                        int nextIndex = index + 1;
                        if (index < 0) {
                            u2.j_2.b0();
                            throw null;
                        }
                        PerAppSessionUsage perAppSessionUsage = (PerAppSessionUsage) obj;
                        // Each app gets one horizontal row: an optional icon, the label taking the
                        // remaining width, then the byte counts.
                        LinearLayout createLinearLayout = LayoutHelper.createLinearLayout(0, 16, welraLioMainActivity);
                        createLinearLayout.setBackground(WelraLioMainActivity.buildRoundedBackgroundDefault(welraLioMainActivity, Palette.onSurfaceText(), welraLioMainActivity.dpToPx(14), 12));
                        createLinearLayout.setPadding(welraLioMainActivity.dpToPx(14), welraLioMainActivity.dpToPx(11), welraLioMainActivity.dpToPx(16), welraLioMainActivity.dpToPx(11));
                        Drawable loadAppIcon = welraLioMainActivity.loadAppIcon(perAppSessionUsage.packageName);
                        // Apps whose icon can't be loaded get no placeholder, so their label
                        // starts at the row's padding.
                        if (loadAppIcon != null) {
                            ImageView imageView = new ImageView(welraLioMainActivity);
                            imageView.setImageDrawable(loadAppIcon);
                            // Value 2 marks the icon as not important for accessibility, so screen
                            // readers read only the label next to it.
                            imageView.setImportantForAccessibility(2);
                            ViewGroup.MarginLayoutParams layoutParams20 = new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(24), welraLioMainActivity.dpToPx(24));
                            layoutParams20.setMarginEnd(welraLioMainActivity.dpToPx(12));
                            createLinearLayout.addView(imageView, layoutParams20);
                        }
                        TextView createLabel5 = welraLioMainActivity.createLabel(perAppSessionUsage.label, 13.0f, Palette.backgroundText());
                        createLabel5.setTypeface(welraLioMainActivity.getTypeface());
                        // Long app labels are cut to one line with a trailing ellipsis, so the
                        // byte counts on the right stay visible.
                        createLabel5.setMaxLines(1);
                        createLabel5.setEllipsize(TextUtils.TruncateAt.END);
                        ViewGroup.MarginLayoutParams layoutParams21 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                        layoutParams21.setMarginEnd(welraLioMainActivity.dpToPx(10));
                        createLinearLayout.addView(createLabel5, layoutParams21);
                        TextView createStyledTextView = welraLioMainActivity.createStyledTextView("↓" + welraLioMainActivity.formatBytes(perAppSessionUsage.rxBytes) + " ↑" + welraLioMainActivity.formatBytes(perAppSessionUsage.txBytes), 12.0f, Palette.subtleText());
                        // The byte-count view is registered under the app's package name in
                        // profileCache.
                        welraLioMainActivity.profileCache.put(perAppSessionUsage.packageName, createStyledTextView);
                        createLinearLayout.addView(createStyledTextView);
                        LinearLayout.LayoutParams layoutParams22 = new LinearLayout.LayoutParams(-1, -2);
                        // The first row keeps 8dp from the title, and later rows are packed 2dp
                        // apart.
                        layoutParams22.topMargin = index == 0 ? welraLioMainActivity.dpToPx(8) : welraLioMainActivity.dpToPx(2);
                        createOrientedLayout.addView(createLinearLayout, layoutParams22);
                        index = nextIndex;
                    }
                }
            }
        }
        if (showLiveTraffic) {
            TextView textView3 = welraLioMainActivity.dataLabel;
            // dataLabel is only set in the live block above, so a null here leaves the total line
            // out.
            if (textView3 != null) {
                LinearLayout.LayoutParams layoutParams23 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams23.topMargin = welraLioMainActivity.dpToPx(14);
                createOrientedLayout.addView(textView3, layoutParams23);
            }
        }
        TextView billingTitle = this.activity.buildSectionTitle(VpnMessages2.t("BILLING PERIOD", "РАСЧЁТНЫЙ ПЕРИОД"));
        LinearLayout.LayoutParams layoutParams24 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams24.topMargin = welraLioMainActivity.dpToPx(22);
        createOrientedLayout.addView(billingTitle, layoutParams24);
        SessionState sessionState5 = welraLioMainActivity.state;
        BillingUsageSnapshot billingUsageSnapshot = sessionState5.billingUsage;
        // This warning only appears with older data on hand. An error with no snapshot falls
        // through to the unavailable banner below, unless it is still loading.
        if (sessionState5.billingUsageError != null && billingUsageSnapshot != null) {
            LinearLayout buildBanner7 = welraLioMainActivity.buildBanner(tone2, VpnMessages2.t("Couldn't update usage for this period. Showing the last available data.", "Не удалось обновить расход за период. Показаны последние данные."));
            LinearLayout.LayoutParams layoutParams25 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams25.topMargin = welraLioMainActivity.dpToPx(8);
            createOrientedLayout.addView(buildBanner7, layoutParams25);
        }
        // "Checking" only replaces a missing snapshot. An existing snapshot stays on screen during
        // a reload.
        if (welraLioMainActivity.state.billingUsageLoading && billingUsageSnapshot == null) {
            LinearLayout buildBanner8 = welraLioMainActivity.buildBanner(tone, VpnMessages2.t("Checking…", "Проверяем…"));
            LinearLayout.LayoutParams layoutParams26 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams26.topMargin = welraLioMainActivity.dpToPx(8);
            createOrientedLayout.addView(buildBanner8, layoutParams26);
        } else if (billingUsageSnapshot != null) {
            LinearLayout createOrientedLayout3 = LayoutHelper.createOrientedLayout(welraLioMainActivity, 1);
            createOrientedLayout3.setBackground(WelraLioMainActivity.buildRoundedBackgroundDefault(welraLioMainActivity, Palette.onPrimaryContainer(), welraLioMainActivity.dpToPx(20), 12));
            createOrientedLayout3.setPadding(welraLioMainActivity.dpToPx(16), welraLioMainActivity.dpToPx(16), welraLioMainActivity.dpToPx(16), welraLioMainActivity.dpToPx(16));
            String formatBytes = welraLioMainActivity.formatBytes(billingUsageSnapshot.bytesRoutedUsed);
            LinearLayout linearLayout4 = new LinearLayout(welraLioMainActivity);
            boolean isNarrowScreen2 = welraLioMainActivity.isNarrowScreen();
            linearLayout4.setOrientation(isNarrowScreen2 ? 1 : 0);
            // Gravity 8388611 is START, 16 is CENTER_VERTICAL and 8388613 is END. Wide screens put
            // the label and the figure on one centred line with the figure at the end. Narrow
            // screens stack both at the start.
            linearLayout4.setGravity(isNarrowScreen2 ? 8388611 : 16);
            TextView createLabel6 = welraLioMainActivity.createLabel(VpnMessages2.t("Data used", "Использовано"), 14.0f, Palette.subtleText());
            // On wide screens the label takes zero width with weight 1, so it fills the space left
            // after the figure and pushes the figure to the end.
            linearLayout4.addView(createLabel6, isNarrowScreen2 ? new LinearLayout.LayoutParams(-1, -2) : new LinearLayout.LayoutParams(0, -2, 1.0f));
            TextView createStyledTextView2 = welraLioMainActivity.createStyledTextView(formatBytes, 24.0f, Palette.backgroundText());
            createStyledTextView2.setGravity(isNarrowScreen2 ? 8388611 : 8388613);
            LinearLayout.LayoutParams layoutParams27 = new LinearLayout.LayoutParams(isNarrowScreen2 ? -1 : -2, -2);
            if (isNarrowScreen2) {
                layoutParams27.topMargin = welraLioMainActivity.dpToPx(5);
            }
            linearLayout4.addView(createStyledTextView2, layoutParams27);
            createOrientedLayout3.addView(linearLayout4, new LinearLayout.LayoutParams(-1, -2));
            LinearLayout.LayoutParams layoutParams28 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams28.topMargin = welraLioMainActivity.dpToPx(8);
            createOrientedLayout.addView(createOrientedLayout3, layoutParams28);
            LinearLayout connectionsRow = welraLioMainActivity.buildInfoRow(VpnMessages2.t("Connections", "Подключений"), String.valueOf(billingUsageSnapshot.sessionsCount), null);
            LinearLayout.LayoutParams layoutParams29 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams29.topMargin = welraLioMainActivity.dpToPx(2);
            createOrientedLayout.addView(connectionsRow, layoutParams29);
            LinearLayout durationRow = welraLioMainActivity.buildInfoRow(VpnMessages2.t("Duration", "Длительность"), WelraLioMainActivity.formatDuration(billingUsageSnapshot.durationSeconds), null);
            LinearLayout.LayoutParams layoutParams30 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams30.topMargin = welraLioMainActivity.dpToPx(2);
            createOrientedLayout.addView(durationRow, layoutParams30);
            String periodLabel = VpnMessages2.t("Period", "Период");
            String[] periodBounds = new String[2];
            String periodStart = billingUsageSnapshot.periodStart;
            String periodEnd = billingUsageSnapshot.periodEnd;
            // Both period bounds are formatted in the device's default zone as it stands at build
            // time.
            ZoneId zoneId = ZoneId.systemDefault();
            I2.i_2.e(zoneId, "zoneId");
            periodBounds[0] = TelegramUtils.formatDate(periodStart, zoneId);
            periodBounds[1] = TelegramUtils.formatDate(periodEnd, zoneId);
            ArrayList periodParts = u2.h_2.V(periodBounds);
            // An empty result becomes null, so the row falls back to the not-available text
            // instead of showing nothing.
            if (periodParts.isEmpty()) {
                periodParts = null;
            }
            String periodText = periodParts != null ? u2.i_2.p0(periodParts, LocalizedStrings.translate(" по "), null, null, null, 62) : null;
            LinearLayout periodRow = welraLioMainActivity.buildInfoRow(periodLabel, periodText == null ? VpnMessages2.notAvailable() : periodText, null);
            LinearLayout.LayoutParams layoutParams31 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams31.topMargin = welraLioMainActivity.dpToPx(2);
            createOrientedLayout.addView(periodRow, layoutParams31);
        } else {
            // This branch means not loading and no snapshot, whether or not an error was recorded.
            LinearLayout buildBanner9 = welraLioMainActivity.buildBanner(tone2, VpnMessages2.t("Usage is unavailable. Check your connection and retry.", "Данные об использовании недоступны. Проверьте подключение и повторите попытку."));
            LinearLayout.LayoutParams layoutParams32 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams32.topMargin = welraLioMainActivity.dpToPx(8);
            createOrientedLayout.addView(buildBanner9, layoutParams32);
        }
        SessionState sessionState6 = welraLioMainActivity.state;
        // One retry button covers both a billing error and a failed session fetch. It is disabled
        // and shown at half opacity while isListening is set.
        if (sessionState6.billingUsageError != null || sessionState6.sessionUsageFailed) {
            LinearLayout retryUsageButton = welraLioMainActivity.buildButton(VpnMessages2.tryAgain(), new MainActivityAction(welraLioMainActivity, 21));
            retryUsageButton.setEnabled(!welraLioMainActivity.isListening);
            retryUsageButton.setAlpha(!retryUsageButton.isEnabled() ? 0.5f : 1.0f);
            LinearLayout.LayoutParams layoutParams33 = new LinearLayout.LayoutParams(-1, welraLioMainActivity.scaledDp(48));
            layoutParams33.topMargin = welraLioMainActivity.dpToPx(16);
            createOrientedLayout.addView(retryUsageButton, layoutParams33);
        }
        // The padded column joins the receiver only after all of its children are added, below the
        // header.
        LayoutHelper.addView(-1, -2, linearLayout, createOrientedLayout);
        return t2.j_2.a;
    }
}
