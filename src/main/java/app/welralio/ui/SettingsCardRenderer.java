/*
 * Fills a LinearLayout card for one of three settings views, chosen by kind: 0 shows the current
 * and next subscription periods, 1 shows the Stay connected toggle with its battery hint, and any
 * other kind shows a connection-test result. The untyped state field is cast to the type that kind
 * expects, and the boolean flag means something different in each kind. Each branch adds rows and
 * labels through helper methods on the activity, using localize with English and Russian text, and
 * returns Unit.INSTANCE.
 */
package app.welralio.ui;

import android.os.PowerManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.access.AccessSegmentSnapshot;
import app.android.control.AccessBlockReason;
import app.welralio.android.WelraLioMainActivity;
import app.soldafen.SoldaFenRecord;
import app.soldafen.SoldaFenTransferSummary;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.List;
import java.util.ArrayList;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;

public final class SettingsCardRenderer implements Function1 {
    /**
     * Chooses which card invoke renders, and so which type state must hold.
     */
    public final int kind;
    public final WelraLioMainActivity activity;
    /**
     * Must match kind: a SubscriptionSettingsSummary for 0, an AccessBlockReason for 1 (null is
     * allowed), and a SoldaFenRecord otherwise. A different type fails the cast with
     * ClassCastException.
     */
    public final Object state;
    /**
     * For kind 0 it forces the plan-name fallback when there is no current period. For kind 1 it
     * selects the all-traffic wording. For other kinds, true labels the result as fresh and
     * measured through the VPN, and false labels it out of date.
     */
    public final boolean fullTunnel;

    public SettingsCardRenderer(WelraLioMainActivity activity, Object state, boolean fullTunnel, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.state = state;
        this.fullTunnel = fullTunnel;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The argument is the card container that every row below is appended to.
                LinearLayout linearLayout = (LinearLayout) obj;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                String nowLabel = VpnMessages2.localize("Now", "Сейчас");
                SubscriptionSettingsSummary subscriptionSettingsSummary = (SubscriptionSettingsSummary) this.state;
                AccessSegmentSnapshot accessSegmentSnapshot = subscriptionSettingsSummary.current;
                WelraLioMainActivity welraLioMainActivity = this.activity;
                // When a current snapshot exists, its period summary is the row text. Otherwise
                // the fallback below builds it.
                String currentSummary = accessSegmentSnapshot != null ? welraLioMainActivity.buildPeriodSummary(accessSegmentSnapshot, false) : null;
                if (currentSummary == null) {
                    // With no snapshot, and with neither the fallback flag nor fullTunnel set, the
                    // row just says there is no active plan.
                    if (!subscriptionSettingsSummary.useSubscriptionFallbackForCurrent && !this.fullTunnel) {
                        currentSummary = VpnMessages2.localize("No active plan", "Нет действующего тарифа");
                    } else {
                        // Fallback text starts with the plan name. It then adds either the
                        // free-plan note or an optional end-date part followed by an optional
                        // provider label.
                        List parts = CollectionsKt.createListBuilder();
                        parts.add(welraLioMainActivity.currentPlanName());
                        String accountToken = welraLioMainActivity.accountToken;
                        // a free plan without an end date shows neither the date nor the provider
                        if (accountToken == null && welraLioMainActivity.billingStore != null && Intrinsics.areEqual(welraLioMainActivity.billingStore.toLowerCase(Locale.ROOT), "free_plan")) {
                            parts.add(VpnMessages2.localize("Free · no end date", "Бесплатно · без срока действия"));
                        } else {
                            if (accountToken != null) {
                                LocalizedStrings localizedStrings = LocalizedStrings.instance;
                                // Added only when a token exists, and filled into the "до {0}"
                                // template.
                                parts.add(LocalizedStrings.getString("до {0}", String.valueOf(WelraLioMainActivity.resolveStatusText(accountToken))));
                            }
                            String providerLabel = WelraLioMainActivity.getProviderLabel(welraLioMainActivity.billingStore);
                            if (providerLabel != null) {
                                parts.add(providerLabel);
                            }
                        }
                        // Joined with " · " and a limit of -1, which means no truncation. Example:
                        // parts X and "Free · no end date" give "X · Free · no end date".
                        currentSummary = CollectionsKt.joinToString(CollectionsKt.build(parts), " · ", "", "", -1, "...", null);
                    }
                }
                LayoutHelper.addView(-1, -2, linearLayout, welraLioMainActivity.createSectionRow(nowLabel, currentSummary));
                AccessSegmentSnapshot nextSegment = subscriptionSettingsSummary.next;
                // The Next row and its 1 dp divider appear only when a following period exists.
                // Its summary is built with true, whereas the current row uses false.
                if (nextSegment != null) {
                    linearLayout.addView(welraLioMainActivity.createDividerLayout(), new LinearLayout.LayoutParams(-1, welraLioMainActivity.dpToPx(1)));
                    LayoutHelper.addView(-1, -2, linearLayout, welraLioMainActivity.createSectionRow(VpnMessages2.localize("Next", "Далее"), welraLioMainActivity.buildPeriodSummary(nextSegment, true)));
                }
                return Unit.INSTANCE;
            case 1:
                WelraLioMainActivity mainActivity = this.activity;
                AccessBlockReason accessBlockReason = (AccessBlockReason) this.state;
                boolean allTraffic = this.fullTunnel;
                LinearLayout stayConnectedCard = (LinearLayout) obj;
                AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                VpnMessages2 messages = VpnMessages2.instance;
                String stayConnectedTitle = VpnMessages2.localize("Stay connected", "Всегда на связи");
                String stayConnectedSummary;
                // The summary follows a fixed priority: a block reason wins, then a save in
                // progress, and only after those the description of the selected apps.
                if (accessBlockReason != null) {
                    stayConnectedSummary = VpnMessages2.localize("Waiting for an active plan to be confirmed", "Нужно подтвердить действующий тариф");
                } else if (mainActivity.connecting2) {
                    stayConnectedSummary = VpnMessages2.localize("Saving Stay connected…", "Сохраняем режим «Всегда на связи»…");
                } else {
                    String selectedApps = mainActivity.describeSelectedApps();
                    // formatMessage receives the Russian pieces around the app list plus the full
                    // English sentence, and allTraffic picks the reconnect wording in both
                    // languages.
                    stayConnectedSummary = LayoutHelper.formatMessage("Выбрано: «", selectedApps, allTraffic ? "». Весь интернет идёт через VPN. При разрыве связь восстановится автоматически." : "». VPN восстановит соединение, если связь прервётся.", allTraffic ? "Selected: " + selectedApps + ". All internet traffic uses the VPN. It reconnects automatically if interrupted." : "Selected: " + selectedApps + ". The VPN reconnects if interrupted.");
                }
                boolean enabled = mainActivity.state.isCompleted;
                boolean toggleEnabled = false;
                // The toggle stays usable when there is no block reason, or when the mode is
                // already on, but never while a save is running. Example: a block reason with the
                // mode off gives false, and the same reason with the mode on gives true.
                if ((accessBlockReason == null || enabled) && !mainActivity.connecting2) {
                    toggleEnabled = true;
                }
                // Tapping the row is handled by ActivityActions with code 3.
                LayoutHelper.addView(-1, -2, stayConnectedCard, WelraLioMainActivity.buildLockedRow(mainActivity, stayConnectedTitle, stayConnectedSummary, enabled, toggleEnabled, new ActivityActions(mainActivity, 3), 48));
                // The background-activity hint and its action row (ActivityActions code 4) appear
                // only while the mode is on and the package is not yet exempt from battery
                // optimizations.
                if (mainActivity.state.isCompleted && !mainActivity.getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(mainActivity.getPackageName())) {
                    TextView createLabel = mainActivity.createLabel(VpnMessages2.localize("Allow background activity when Android asks. This lets the VPN work while your screen is locked and may use more battery.", "Разрешите работу в фоне, когда Android попросит. Это нужно для VPN при заблокированном экране и может увеличить расход батареи."), 12.5f, Palette.subtleText());
                    LinearLayout.LayoutParams lineSpacedParams = LayoutHelper.lineSpacedParams(createLabel, mainActivity.dpToPx(2), 1.0f, -1, -2);
                    lineSpacedParams.topMargin = mainActivity.dpToPx(10);
                    stayConnectedCard.addView(createLabel, lineSpacedParams);
                    LinearLayout createActionRow = mainActivity.createActionRow(VpnMessages2.localize("Allow background activity", "Разрешить работу в фоне"), new ActivityActions(mainActivity, 4));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, mainActivity.dpHeight(48));
                    layoutParams.topMargin = mainActivity.dpToPx(10);
                    stayConnectedCard.addView(createActionRow, layoutParams);
                }
                return Unit.INSTANCE;
            default:
                LinearLayout resultCard = (LinearLayout) obj;
                AtomicLong requestCounter = WelraLioMainActivity.nextRequestId;
                WelraLioMainActivity hostActivity = this.activity;
                // The result card gets 16 dp of padding on every side.
                resultCard.setPadding(hostActivity.dpToPx(16), hostActivity.dpToPx(16), hostActivity.dpToPx(16), hostActivity.dpToPx(16));
                SoldaFenRecord soldaFenRecord = (SoldaFenRecord) this.state;
                // The headline text comes from describeCheckResult for the whole record.
                TextView summaryLabel = hostActivity.createLabel(WelraLioMainActivity.describeCheckResult(soldaFenRecord), 16.0f, Palette.backgroundText());
                summaryLabel.setTypeface(hostActivity.getTypeface());
                resultCard.addView(summaryLabel, new LinearLayout.LayoutParams(-1, -2));
                // The second line states whether this is a fresh measurement through the VPN or a
                // stale one.
                String freshness = this.fullTunnel ? VpnMessages2.localize("Just now · through VPN · Orbitline test server", "Только что · через VPN · сервер Orbitline") : VpnMessages2.localize("Result out of date", "Результат устарел");
                TextView freshnessLabel = hostActivity.createLabel(freshness, 12.0f, Palette.mutedText());
                LinearLayout.LayoutParams freshnessParams = new LinearLayout.LayoutParams(-1, -2);
                freshnessParams.topMargin = hostActivity.dpToPx(4);
                resultCard.addView(freshnessLabel, freshnessParams);
                // When the reason is "udp_not_permitted", one explanatory note replaces the delay,
                // variation and missing-reply rows.
                if (Intrinsics.areEqual(soldaFenRecord.reason, "udp_not_permitted")) {
                    VpnMessages2 udpMessages = VpnMessages2.instance;
                    TextView udpLabel = hostActivity.createLabel(VpnMessages2.localize("UDP checks aren't available for this connection. Downloads and uploads were tested over TCP.", "В этом соединении проверка по UDP недоступна. Скачивание и отправка проверены по TCP."), 13.0f, Palette.subtleText());
                    LinearLayout.LayoutParams udpParams = LayoutHelper.lineSpacedParams(udpLabel, hostActivity.dpToPx(2), 1.0f, -1, -2);
                    udpParams.topMargin = hostActivity.dpToPx(8);
                    resultCard.addView(udpLabel, udpParams);
                } else {
                    VpnMessages2 delayMessages = VpnMessages2.instance;
                    String delayTitle = VpnMessages2.localize("Delay", "Задержка");
                    Number rtt = soldaFenRecord.rttP95Ms;
                    // The p95 RTT is cast to long, which drops the fraction: 42.9 becomes "42 ms
                    // RTT". A missing value falls back to the not-enough-responses text.
                    String rttText = rtt != null ? VpnMessages2.localize((long) rtt.doubleValue() + " ms RTT", (long) rtt.doubleValue() + " мс RTT") : null;
                    if (rttText == null) {
                        rttText = VpnMessages2.notEnoughResponses();
                    }
                    hostActivity.addInfoRow(resultCard, delayTitle, rttText);
                    String variationTitle = VpnMessages2.localize("Latency variation", "Изменение задержки");
                    Number variation = soldaFenRecord.variationP95Ms;
                    // The variation uses the same p95 truncation, formatted through latencyMs.
                    String variationText = variation != null ? VpnMessages2.latencyMs((long) variation.doubleValue()) : null;
                    if (variationText == null) {
                        variationText = VpnMessages2.notEnoughResponses();
                    }
                    hostActivity.addInfoRow(resultCard, variationTitle, variationText);
                    VpnMessages2 lossMessages = VpnMessages2.instance;
                    String lossTitle = VpnMessages2.localize("Missing replies", "Пропущенные ответы");
                    int lossCount = soldaFenRecord.lossCount;
                    int sentCount = soldaFenRecord.sentCount;
                    // Loss is shown as a plain count of replies missed out of those sent, for
                    // example "3 of 50".
                    hostActivity.addInfoRow(resultCard, lossTitle, VpnMessages2.localize(lossCount + " of " + sentCount, lossCount + " из " + sentCount));
                }
                SoldaFenTransferSummary download = soldaFenRecord.download;
                // The download row and its stability line appear only when a download summary
                // exists. goodputBps is truncated with longValue before formatSpeed and speedMbps
                // turn it into text.
                if (download != null) {
                    VpnMessages2 downloadMessages = VpnMessages2.instance;
                    String downloadTitle = VpnMessages2.localize("Download", "Загрузка");
                    Number downloadRate = download.goodputBps;
                    String downloadText = downloadRate != null ? VpnMessages2.speedMbps(WelraLioMainActivity.formatSpeed(downloadRate.longValue())) : null;
                    if (downloadText == null) {
                        downloadText = VpnMessages2.notEnoughResponses();
                    }
                    hostActivity.addInfoRow(resultCard, downloadTitle, downloadText);
                    // describeStability receives true for download here and false for upload
                    // below.
                    TextView downloadLabel = hostActivity.createLabel(WelraLioMainActivity.describeStability(download, true), 12.0f, Palette.subtleText());
                    LinearLayout.LayoutParams downloadParams = new LinearLayout.LayoutParams(-1, -2);
                    downloadParams.topMargin = hostActivity.dpToPx(2);
                    resultCard.addView(downloadLabel, downloadParams);
                }
                // Upload and loaded-latency rows appear only for "media" tests. The upload row
                // appears even when no upload summary arrived, and then shows the no-result text.
                if (soldaFenRecord.testKind.equals("media")) {
                    VpnMessages2 uploadMessages = VpnMessages2.instance;
                    String uploadTitle = VpnMessages2.localize("Upload", "Отправка");
                    SoldaFenTransferSummary upload = soldaFenRecord.upload;
                    Number uploadRate = upload != null ? upload.goodputBps : null;
                    String uploadText = uploadRate != null ? VpnMessages2.speedMbps(WelraLioMainActivity.formatSpeed(uploadRate.longValue())) : null;
                    if (uploadText == null) {
                        uploadText = VpnMessages2.localize("No upload result received", "Нет результата проверки отправки");
                    }
                    hostActivity.addInfoRow(resultCard, uploadTitle, uploadText);
                    // The upload stability line needs a summary, so it is skipped when upload is
                    // null.
                    if (upload != null) {
                        TextView uploadLabel = hostActivity.createLabel(WelraLioMainActivity.describeStability(upload, false), 12.0f, Palette.subtleText());
                        LinearLayout.LayoutParams uploadParams = new LinearLayout.LayoutParams(-1, -2);
                        uploadParams.topMargin = hostActivity.dpToPx(2);
                        resultCard.addView(uploadLabel, uploadParams);
                    }
                    // largest latency increase measured while downloading or uploading
                    Double[] loadedDeltas = {soldaFenRecord.loadedDownDeltaMs, soldaFenRecord.loadedUpDeltaMs};
                    // Null deltas are dropped and the largest remaining value is kept. When both
                    // are null, maxDelta stays null and no row is added.
                    Iterator iterator = ArraysKt.filterNotNullTo(loadedDeltas, new ArrayList<>()).iterator();
                    Number maxDelta = null;
                    if (iterator.hasNext()) {
                        double max = ((Number) iterator.next()).doubleValue();
                        while (iterator.hasNext()) {
                            max = Math.max(max, ((Number) iterator.next()).doubleValue());
                        }
                        maxDelta = Double.valueOf(max);
                    }
                    if (maxDelta != null) {
                        double delta = maxDelta.doubleValue();
                        VpnMessages2 transferMessages = VpnMessages2.instance;
                        // A non-negative delta gets a leading "+"; a negative one gets no plus.
                        // Example: down 12.7 and up null give a maximum of 12.7, so the text is
                        // "+" followed by latencyMs(12).
                        hostActivity.addInfoRow(resultCard, VpnMessages2.localize("Latency during transfer", "Задержка при передаче данных"), (delta >= 0.0d ? "+" : "") + VpnMessages2.latencyMs((long) delta));
                    }
                }
                VpnMessages2 footerMessages = VpnMessages2.instance;
                // The footer note is added last in every case, after all rows, with a 12 dp top
                // margin.
                TextView footerLabel = hostActivity.createLabel(VpnMessages2.localize("We tested the connection to an Orbitline server. Call quality in other apps may differ.", "Мы проверили соединение с сервером Orbitline. Качество звонков в других приложениях может отличаться."), 12.0f, Palette.mutedText());
                LinearLayout.LayoutParams footerParams = LayoutHelper.lineSpacedParams(footerLabel, hostActivity.dpToPx(2), 1.0f, -1, -2);
                footerParams.topMargin = hostActivity.dpToPx(12);
                resultCard.addView(footerLabel, footerParams);
                return Unit.INSTANCE;
        }
    }
}
