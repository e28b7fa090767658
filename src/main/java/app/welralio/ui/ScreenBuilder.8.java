package app.welralio.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;
import app.devicelink.ActionTask2;
import app.update.ApkUpdater;
import app.update.BroadcastStore;
import app.update.DirectUpdateStore;
import app.update.DownloadState;
import app.update.DownloadState2;
import app.update.PushBroadcastMessage;
import app.util.CommonUtils;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * buildContent builds the notifications screen. Instances with kinds 25 and 26 are handed to
 * buildCard for the blocked-update card and the empty-state card.
 */
public final class ScreenBuilder implements Function1 {
    public final int kind;
    public final WelraLioMainActivity activity;

    /**
     * receiver must be a LinearLayout. The whole notifications screen is appended to it as a
     * single child, and Unit is returned for Function1.
     */
    private final Object buildContent(Object receiver) {
        WelraLioMainActivity activity = this.activity;
        LinearLayout screen = (LinearLayout) receiver;
        screen.addView(activity.buildScreenHeader(Localizer.localize("Notifications", "Уведомления")));
        List messages = BroadcastStore.INSTANCE.getVisibleBroadcasts(activity);
        String localAccountId = activity.accountId;
        if (localAccountId != null) {
            // With an account id set, the list is replaced before counting, so the unread count,
            // the total and the cards all cover only the narrowed list.
            messages = u2.i_2.z0(messages, new AccountLambda(1, localAccountId));
        }
        int count;
        if (messages.isEmpty()) {
            count = 0;
        } else {
            Iterator iterator = messages.iterator();
            count = 0;
            while (iterator.hasNext()) {
                // Counts unread messages in the list left after account filtering. A count that
                // wraps past Int.MAX_VALUE turns negative and throws, so count is never negative
                // afterwards.
                if (!((PushBroadcastMessage) iterator.next()).read && ++count < 0) {
                    CollectionsKt.throwCountOverflow();
                    throw null;
                }
            }
        }
        LinearLayout view = LayoutHelper.createOrientedLayout(activity, 1);
        int paddingStart = activity.dpToPx(activity.getDensityPadding());
        int paddingEnd = activity.dpToPx(activity.getDensityPadding());
        int bottomInset = activity.bottomInset;
        // The bottom padding adds 40dp to bottomInset, so the last row stays clear of the inset
        // area.
        view.setPadding(paddingStart, 0, paddingEnd, activity.dpToPx(40) + bottomInset);
        if (!messages.isEmpty()) {
            // The total is the size of the filtered list, so it can be smaller than the number of
            // stored broadcasts.
            int total = messages.size();
            TextView text = activity.createLabel(LocalizedStrings.language.equals("ru")
                    ? CommonUtils.concatWithInts(count, total, "Непрочитанных: ", " · Всего: ")
                    : count + " unread · " + total + " total", 13.0F, Palette.backgroundText());
            text.setTypeface(activity.getTypeface());
            view.addView(text);
            TextView text2 = activity.createLabel(Localizer.localize("Your 8tunnel messages are saved on this device so you can read them later.",
                    "Сообщения 8tunnel хранятся на этом устройстве. Их можно перечитать в любой момент."),
                    12.5F, Palette.mutedText());
            LinearLayout.LayoutParams lineSpacedParams = LayoutHelper.lineSpacedParams(text2, activity.dpToPx(2), 1.0F, -1, -2);
            lineSpacedParams.topMargin = activity.dpToPx(6);
            view.addView(text2, lineSpacedParams);
        }
        // The blocked-update card is added whether or not any messages exist, above the list or
        // the empty-state card.
        if (activity.isUpdateNotificationBlocked()) {
            LinearLayout blockedCard = activity.buildCard(new ScreenBuilder(activity, 25));
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            LinearLayout.LayoutParams blockedParams = new LinearLayout.LayoutParams(-1, -2);
            blockedParams.topMargin = activity.dpToPx(14);
            view.addView(blockedCard, blockedParams);
        }
        // An empty list gets only the empty-state card, with no counters and no bulk actions.
        if (messages.isEmpty()) {
            LayoutHelper.addView(-1, -2, view, activity.buildCard(new ScreenBuilder(activity, 26)));
        } else {
            // One card per message, in list order.
            for (PushBroadcastMessage message : (List<PushBroadcastMessage>) messages) {
                LinearLayout card = new LinearLayout(activity);
                int isNarrowScreen = activity.isNarrowScreen() ? 1 : 0;
                JSONObject localDownload = DirectUpdateStore.INSTANCE.getCompletedFile(activity, message.broadcastId);
                String versionName;
                // optString yields an empty string for a missing key, so the blank check also
                // covers that case. versionName stays null unless a completed download has a
                // non-blank "version_name", and only then is a version line shown.
                if (localDownload == null || (versionName = localDownload.optString("version_name")) == null
                        || StringsKt.isBlank(versionName)) {
                    versionName = null;
                }
                PushBroadcastMessage updateMessage;
                if (message.isUpdate()) {
                    updateMessage = message;
                } else {
                    updateMessage = null;
                }
                DownloadState2 updateState;
                if (updateMessage != null) {
                    updateState = ApkUpdater.getDownloadStatus(activity, updateMessage);
                } else {
                    updateState = null;
                }
                card.setOrientation(0);
                boolean read = message.read;
                // Read cards use the darker variant fill. Unread cards get a stroke mixed from the
                // secondary and outline colors with factor 0.38.
                int backgroundColor = read ? Palette.onSurfaceVariantDark() : Palette.onSurfaceText();
                int cornerRadius = activity.dpToPx(20);
                int strokeColor;
                if (read) {
                    strokeColor = Palette.outlineVariantText();
                } else {
                    strokeColor = ColorMixer.blendColors(Palette.secondaryText(), Palette.outlineVariantText(), 0.38F);
                }
                card.setBackground(activity.buildRoundedBackground(backgroundColor, cornerRadius, strokeColor, activity.dpToPx(1)));
                card.setClipToOutline(true);
                card.setElevation(0.0F);
                // Only unread cards respond to a tap. Every card stays focusable so its content
                // description can still be reached when it is read.
                card.setClickable(!read);
                card.setFocusable(true);
                if (!read) {
                    card.setOnClickListener(new ButtonClickListener(activity, message, 0));
                }
                LinearLayout textColumn = LayoutHelper.createOrientedLayout(activity, 1);
                textColumn.setPadding(activity.dpToPx(12), activity.dpToPx(12), activity.dpToPx(12), activity.dpToPx(4));
                ViewGroup titleRow = LayoutHelper.createLinearLayout(0, 48, activity);
                String title = message.title;
                TextView titleLabel = activity.createLabel(title, 16.0F, Palette.backgroundText());
                titleLabel.setTypeface(activity.getRegularTypeface());
                titleLabel.setLineSpacing(0.0F, 1.2F);
                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                layoutParams.setMarginEnd(activity.dpToPx(8));
                titleRow.addView(titleLabel, layoutParams);
                TextView statusLabel = activity.createLabel(read ? Localizer.localize("Read", "Прочитано")
                        : Localizer.localize("New", "Новое"), 12.0F, read ? Palette.mutedText() : Palette.tertiaryText());
                statusLabel.setTypeface(activity.getBoldTypeface2());
                if (!read) {
                    // A 3dp corner radius on a 6dp square draws the unread dot as a circle.
                    Drawable dotIndicator = WelraLioMainActivity.roundedBackground(activity, Palette.tertiaryText(), activity.dpToPx(3), 12);
                    dotIndicator.setBounds(0, 0, activity.dpToPx(6), activity.dpToPx(6));
                    statusLabel.setCompoundDrawables(dotIndicator, null, null, null);
                    statusLabel.setCompoundDrawablePadding(activity.dpToPx(6));
                }
                titleRow.addView(statusLabel);
                textColumn.addView(titleRow, new LinearLayout.LayoutParams(-1, -2));
                if (versionName != null) {
                    TextView versionLabel = activity.createLabel(Localizer.versionLabel(versionName), 11.0F, Palette.mutedText());
                    LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(-1, -2);
                    versionParams.topMargin = activity.dpToPx(6);
                    textColumn.addView(versionLabel, versionParams);
                }
                String body = message.body;
                TextView bodyLabel = activity.createLabel(body, 14.0F, Palette.subtleText());
                LinearLayout.LayoutParams bodyParams = LayoutHelper.lineSpacedParams(bodyLabel, activity.dpToPx(3), 1.0F, -1, -2);
                bodyParams.topMargin = activity.dpToPx(4);
                textColumn.addView(bodyLabel, bodyParams);
                if (message.isUpdate()) {
                    TextView updateLabel = activity.createLabel(Localizer.localize("App update", "Обновление приложения"),
                            10.5F, Palette.warningText());
                    updateLabel.setTypeface(activity.getTypeface());
                    updateLabel.setLetterSpacing(0.04F);
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams3.topMargin = activity.dpToPx(4);
                    textColumn.addView(updateLabel, layoutParams3);
                    if (updateState != null) {
                        DownloadState phase = updateState.phase;
                        // The state line is hidden until a download has started, and it turns to
                        // the error color only in the FAILED phase.
                        if (phase != DownloadState.NOT_STARTED) {
                            TextView stateLabel = activity.createLabel(activity.describeUpdateState(updateState), 12.0F,
                                    phase == DownloadState.FAILED ? Palette.errorText() : Palette.mutedText());
                            LinearLayout.LayoutParams stateParams = LayoutHelper.lineSpacedParams(stateLabel, activity.dpToPx(2), 1.0F, -1, -2);
                            stateParams.topMargin = activity.dpToPx(8);
                            textColumn.addView(stateLabel, stateParams);
                        }
                    }
                    if (updateState != null && updateState.isActive()) {
                        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                        progressBar.setMax(100);
                        Integer percent = updateState.getPercent();
                        // Without a known percentage the bar spins and its progress is held at 0.
                        progressBar.setIndeterminate(percent == null);
                        progressBar.setProgress(percent != null ? percent.intValue() : 0);
                        progressBar.setProgressTintList(ColorStateList.valueOf(Palette.tertiaryText()));
                        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Palette.surfaceVariantText()));
                        progressBar.setContentDescription(activity.describeUpdateState(updateState));
                        // The bar has a fixed 8dp height, independent of the progress style's own
                        // height.
                        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(-1, activity.dpToPx(8));
                        progressParams.topMargin = activity.dpToPx(8);
                        textColumn.addView(progressBar, progressParams);
                    }
                    DownloadState phase;
                    if (updateState != null) {
                        phase = updateState.phase;
                    } else {
                        phase = null;
                    }
                    // -1 when there is no download state yet
                    int phaseIndex;
                    if (phase == null) {
                        phaseIndex = -1;
                    } else {
                        // Stays -1 without a download state, which falls through to "Download
                        // update". Index 1 gives "Install update", 2 gives "Retry download", and
                        // 3, 4 and 5 give "already downloading".
                        phaseIndex = WhenMappings.$EnumSwitchMapping$0[phase.ordinal()];
                    }
                    LinearLayout downloadButton = activity.buildActionButton(phaseIndex != 1
                            ? phaseIndex != 2
                            ? phaseIndex != 3 && phaseIndex != 4 && phaseIndex != 5
                            ? Localizer.localize("Download update", "Скачать обновление")
                            : Localizer.localize("The update is already downloading.", "Обновление уже скачивается.")
                            : Localizer.localize("Retry download", "Повторить скачивание")
                            : Localizer.localize("Install update", "Установить обновление"),
                            new ActionTask2(updateState, activity, message, 19));
                    LinearLayout.LayoutParams downloadParams = new LinearLayout.LayoutParams(-1, activity.dpToPxHeight(48));
                    downloadParams.topMargin = activity.dpToPx(8);
                    textColumn.addView(downloadButton, downloadParams);
                }
                ViewGroup actions = LayoutHelper.createLinearLayout(isNarrowScreen, 16, activity);
                View detailView;
                if (message.awardID != null) {
                    TextView detailLink = activity.createLabel(LocalizedStrings.getString("Подробнее"), 13.0F, Palette.tertiaryText());
                    detailView = detailLink;
                    detailLink.setTypeface(activity.getTypeface());
                    // Gravity 16 is CENTER_VERTICAL. The 48dp minimum height keeps the link at a
                    // standard touch-target size.
                    detailLink.setGravity(16);
                    detailLink.setMinimumHeight(activity.dpToPx(48));
                    detailLink.setPadding(0, activity.dpToPx(8), activity.dpToPx(8), activity.dpToPx(8));
                    detailLink.setClickable(true);
                    detailLink.setFocusable(true);
                    // An alpha of 46 out of 255 gives a faint ripple tint.
                    detailLink.setBackground(WelraLioMainActivity.circleRipple(ContrastColors.withAlpha(Palette.tertiaryText(), 46)));
                    detailLink.setOnClickListener(new ButtonClickListener(activity, message, 1));
                } else {
                    // An empty Space takes the same layout params as the link, so the mark-read
                    // and delete buttons keep their positions when there is no award id.
                    detailView = new Space(activity);
                }
                ViewGroup.MarginLayoutParams layoutParams5;
                // On narrow screens the detail slot spans the full row. Otherwise it takes the
                // leftover width with weight 1 and an 8dp gap.
                if (isNarrowScreen != 0) {
                    layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
                } else {
                    layoutParams5 = new LinearLayout.LayoutParams(0, -2, 1.0F);
                    layoutParams5.setMarginEnd(activity.dpToPx(8));
                }
                actions.addView(detailView, layoutParams5);
                TextView markReadButton = activity.createLabel(read
                        ? Localizer.localize("Mark as unread", "Отметить непрочитанным")
                        : Localizer.localize("Mark as read", "Отметить прочитанным"),
                        13.0F, Palette.subtleText());
                markReadButton.setTypeface(activity.getMediumTypeface());
                // Gravity 17 is CENTER.
                markReadButton.setGravity(17);
                markReadButton.setPadding(activity.dpToPx(8), activity.dpToPx(8), activity.dpToPx(8), activity.dpToPx(8));
                markReadButton.setMinimumHeight(activity.dpToPx(48));
                markReadButton.setBackground(WelraLioMainActivity.circleRipple(ContrastColors.withAlpha(Palette.tertiaryText(), 46)));
                markReadButton.setClickable(true);
                markReadButton.setFocusable(true);
                // This one listener serves both labels. The text flips between "Mark as read" and
                // "Mark as unread" with the read flag.
                markReadButton.setOnClickListener(new ButtonClickListener(message, activity));
                actions.addView(markReadButton);
                FrameLayout deleteButton = new FrameLayout(activity);
                deleteButton.setBackground(WelraLioMainActivity.circleRipple(ContrastColors.withAlpha(Palette.errorText(), 46)));
                deleteButton.setContentDescription(Localizer.localize("Delete notification", "Удалить уведомление"));
                deleteButton.setClickable(true);
                deleteButton.setFocusable(true);
                deleteButton.addView(new IconView(activity, activity, "trash", Palette.subtleText(), false),
                        new FrameLayout.LayoutParams(activity.dpToPx(18), activity.dpToPx(18), 17));
                deleteButton.setOnClickListener(new ButtonClickListener(activity, message, 3));
                // 48dp square hit area around the 18dp icon.
                ViewGroup.MarginLayoutParams layoutParams8 = new LinearLayout.LayoutParams(activity.dpToPx(48), activity.dpToPx(48));
                layoutParams8.setMarginStart(activity.dpToPx(2));
                actions.addView(deleteButton, layoutParams8);
                LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams10.topMargin = activity.dpToPx(4);
                textColumn.addView(actions, layoutParams10);
                card.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0F));
                Locale locale = WelraLioMainActivity.currentLocale();
                String sentAt = TelegramUtils.formatDateTime(message.sentAt, locale);
                // A sent time that cannot be formatted becomes the not-available text rather than
                // a null inside the description.
                if (sentAt == null) {
                    sentAt = Localizer.notAvailable();
                }
                String updateText = "";
                String versionText;
                // versionText is either "<version label>. " or empty, so the description gets no
                // stray separator when no version is known.
                if (versionName == null || (versionText = CommonUtils.concat(Localizer.versionLabel(versionName), ". ")) == null) {
                    versionText = "";
                }
                if (message.isUpdate()) {
                    String updateTitle = Localizer.localize("App update", "Обновление приложения");
                    String updateStatus;
                    // Falls back to the "Download update" wording when there is no state or no
                    // description for it.
                    if (updateState == null || (updateStatus = activity.describeUpdateState(updateState)) == null) {
                        updateStatus = Localizer.localize("Download update", "Скачать обновление");
                    }
                    updateText = updateTitle + ". " + updateStatus + ". ";
                }
                // For an unread non-update message without a version this reads "title. sentAt.
                // body. New". The update and version parts only add text when present.
                card.setContentDescription(title + ". " + sentAt + ". " + versionText + body + ". " + updateText + (read
                        ? Localizer.localize("Read", "Прочитано")
                        : Localizer.localize("New", "Новое")));
                LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams11.topMargin = activity.dpToPx(10);
                view.addView(card, layoutParams11);
            }
            // "Mark all as read" only appears while at least one visible message is unread. "Clear
            // history" appears whenever the list is non-empty.
            if (count > 0) {
                LinearLayout markAllButton = activity.buildActionButton(Localizer.localize("Mark all as read", "Прочитать всё"),
                        new MainActivityAction(activity, 10));
                LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(-1, activity.dpToPxHeight(48));
                layoutParams12.topMargin = activity.dpToPx(20);
                view.addView(markAllButton, layoutParams12);
            }
            LinearLayout clearHistoryButton = WelraLioMainActivity.buildOptionRow(activity,
                    Localizer.localize("Clear notification history", "Очистить историю"), 0,
                    Palette.errorText(), Palette.errorText(), new MainActivityAction(activity, 11), 16);
            LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(-1, activity.dpToPxHeight(48));
            layoutParams13.topMargin = activity.dpToPx(10);
            view.addView(clearHistoryButton, layoutParams13);
        }
        LayoutHelper.addView(-1, -2, screen, view);
        return Unit.INSTANCE;
    }
}
