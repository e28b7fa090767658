/*
 * Builds the contents of a device-link review card when it is invoked with the card's
 * LinearLayout. The kind field picks one of three layouts, and each reads its data from the
 * DeviceLinkReview and gets its views from the controller's strings() holder. Kind 0 shows the
 * pairing code as a large centered label. Kind 1 lists device, account, organization and access
 * rows separated by dividers. Any other kind shows a list item for the device and the requested
 * scopes. Each branch appends its views in order through DeviceLinkController.addViewWithMargins
 * and returns Unit.INSTANCE.
 */
package app.devicelink;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.access.MappingFunction;
import app.welralio.android.WelraLioMainActivity;
import app.log.MessagingHelpers;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import app.welralio.ui.LocalizedStrings;
import app.welralio.ui.Palette;
import kotlin.text.StringsKt;
import ui.ActivityHolder;

import java.util.ArrayList;
import java.util.Set;

/** Fills one of the device link review cards; kind selects which card is built. */
public final class DeviceInfoCard implements Function1 {
    /**
     * Chosen at construction and never changed; 0 and 1 select their own branch, and every other
     * value falls to the default branch.
     */
    public final int kind;
    public final DeviceLinkReview reviewInfo;
    public final DeviceLinkController host;

    public DeviceInfoCard(DeviceLinkController host, DeviceLinkReview reviewInfo, int kind) {
        this.kind = kind;
        this.host = host;
        this.reviewInfo = reviewInfo;
    }

    /**
     * Fixes kind at 2, so cards built this way always take the default branch of invoke.
     */
    public DeviceInfoCard(DeviceLinkReview reviewInfo, DeviceLinkController host) {
        this.kind = 2;
        this.reviewInfo = reviewInfo;
        this.host = host;
    }

    @Override
    public final Object invoke(Object o) {
        // The argument must be a LinearLayout, or the cast in each branch throws
        // ClassCastException; a null card is rejected by checkNotNullParameter.
        switch (this.kind) {
            case 0: {
                LinearLayout card = (LinearLayout) o;
                Intrinsics.checkNotNullParameter(card, "$this$card");
                // Applies 20dp padding on all four sides, converted to pixels through the holder's
                // dp helper.
                card.setPadding(this.host.strings().dp(20), this.host.strings().dp(20), this.host.strings().dp(20), this.host.strings().dp(20));
                ActivityHolder strings = this.host.strings();
                DeviceLinkReview reviewInfo = this.reviewInfo;
                TextView tctCodeLabel = strings.createText(reviewInfo.displayCode, 21.6f, Palette.backgroundText());
                tctCodeLabel.setLetterSpacing(0.04f);
                // The minimum height scales with the font scale: with a scaledDensity of 2.0, 32.4
                // × 2.0 = 64.8, which the int cast truncates to 64 pixels.
                tctCodeLabel.setMinimumHeight((int) (tctCodeLabel.getResources().getDisplayMetrics().scaledDensity * 32.4f));
                // 17 is Gravity.CENTER (CENTER_HORIZONTAL 1 | CENTER_VERTICAL 16).
                tctCodeLabel.setGravity(17);
                LocalizedStrings localizedStrings = LocalizedStrings.instance;
                String label = LocalizedStrings.pick("Code on the new device",
                        "\u041a\u043e\u0434 \u043d\u0430 \u043d\u043e\u0432\u043e\u043c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435");
                String str = reviewInfo.displayCode;
                Intrinsics.checkNotNullParameter(str, "displayCode");
                // Keep only the code characters, dropping whitespace and dash-like separators
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < str.length(); i++) {
                    char cCharAt = str.charAt(i);
                    // The range test drops U+2010 through U+2015, because 8214 is an exclusive
                    // upper bound; the inner test also drops U+2212, the minus sign.
                    if (!MessagingHelpers.isWhitespaceOrSpace(cCharAt) && cCharAt != '-' && ('\u2010' > cCharAt || cCharAt >= 8214)) {
                        if (cCharAt != 8722) {
                            sb.append(cCharAt);
                        }
                    }
                }
                // The kept characters go into the description in groups of five, joined with ", ".
                // For example, "AB-12 345" gives "AB12345", then "AB123" and "45".
                tctCodeLabel.setContentDescription(label + ": " + CollectionsKt.joinToString(StringsKt.chunked(sb.toString(), 5), ", ", "", "", -1, "...", new MappingFunction(10)));
                DeviceLinkController.addViewWithMargins(this.host, card, tctCodeLabel, 0, 0, 6);
                return Unit.INSTANCE;
            }
            case 1: {
                DeviceLinkController deviceLinkController2 = this.host;
                DeviceLinkReview reviewInfo2 = this.reviewInfo;
                LinearLayout card = (LinearLayout) o;
                Intrinsics.checkNotNullParameter(card, "$this$card");
                // The device row is added only for a non-empty name, so an empty deviceName leaves
                // no device row, no caption and no divider.
                if (reviewInfo2.deviceName.length() != 0) {
                    Set set = TextTruncator.ignoredCharTypes;
                    // Shortens the name to at most 40 graphemes with an ellipsis; the truncated
                    // flag records whether anything was cut.
                    ShortenedText shortenedTextTruncateGraphemes = TextTruncator.truncateGraphemes(40, reviewInfo2.deviceName, "\u2026");
                    ActivityHolder strings2 = deviceLinkController2.strings();
                    View tctInfoRowCreateInfoRow = strings2.createInfoRow(LocalizedStrings.language.equals("en") ? "Device"
                            : "\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e", shortenedTextTruncateGraphemes.text, "computer");
                    LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
                    // The spoken description uses the full deviceName rather than the shortened
                    // text, so screen readers still get the whole name.
                    tctInfoRowCreateInfoRow.setContentDescription(LocalizedStrings.pick("Name reported by the new device",
                            "\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u0441 \u043d\u043e\u0432\u043e\u0433\u043e \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430")
                            + ": " + reviewInfo2.deviceName);
                    // Only a shortened name makes the row tappable, raises it to a 48dp touch
                    // height and attaches the click handler.
                    if (shortenedTextTruncateGraphemes.truncated) {
                        tctInfoRowCreateInfoRow.setMinimumHeight(deviceLinkController2.strings().dp(48));
                        tctInfoRowCreateInfoRow.setClickable(true);
                        tctInfoRowCreateInfoRow.setFocusable(true);
                        tctInfoRowCreateInfoRow.setOnClickListener(new ClickHandler(0, deviceLinkController2, reviewInfo2));
                    }
                    DeviceLinkController.addViewWithMargins(deviceLinkController2, card, tctInfoRowCreateInfoRow, 0, 0, 6);
                    // The caption is added after the row so that it appears directly beneath it,
                    // and only when the name was cut.
                    if (shortenedTextTruncateGraphemes.truncated) {
                        DeviceLinkController.addViewWithMargins(deviceLinkController2, card,
                                deviceLinkController2.createCaption(LocalizedStrings.pick("Show the full name",
                                "\u041f\u043e\u043a\u0430\u0437\u0430\u0442\u044c \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u043f\u043e\u043b\u043d\u043e\u0441\u0442\u044c\u044e")),
                                2, 0, 4);
                    }
                }
                // Repeats the non-empty test from above, so the divider appears only when a device
                // row was added before the account row.
                if (reviewInfo2.deviceName.length() > 0) {
                    ActivityHolder stringsDev = deviceLinkController2.strings();
                    DeviceLinkController.addViewWithMargins(deviceLinkController2, card, ((WelraLioMainActivity) stringsDev.activity).createDivider(), 0, deviceLinkController2.strings().dp(1), 2);
                }
                ActivityHolder strings3 = deviceLinkController2.strings();
                // The account row is added unconditionally, with clientName shown as it is.
                DeviceLinkController.addViewWithMargins(deviceLinkController2, card,
                        strings3.createInfoRow(LocalizedStrings.language.equals("en") ? "Account" : "\u0410\u043a\u043a\u0430\u0443\u043d\u0442", reviewInfo2.clientName,
                        "account_person"), 0, 0, 6);
                String str2 = reviewInfo2.clientHost;
                // A null clientHost skips both the divider and the organization row.
                if (str2 != null) {
                    ActivityHolder stringsOut = deviceLinkController2.strings();
                    DeviceLinkController.addViewWithMargins(deviceLinkController2, card, ((WelraLioMainActivity) stringsOut.activity).createDivider(), 0, deviceLinkController2.strings().dp(1), 2);
                    ActivityHolder strings4 = deviceLinkController2.strings();
                    LocalizedStrings localizedStrings3 = LocalizedStrings.instance;
                    DeviceLinkController.addViewWithMargins(deviceLinkController2, card,
                            strings4.createInfoRow(LocalizedStrings.pick("Organization",
                            "\u041e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u044f"), str2, "domain"),
                            0, 0, 6);
                }
                // Scopes are joined one per line here, while the default branch joins them with
                // commas.
                if (!reviewInfo2.scopes.isEmpty()) {
                    ActivityHolder stringsLine = deviceLinkController2.strings();
                    DeviceLinkController.addViewWithMargins(deviceLinkController2, card, ((WelraLioMainActivity) stringsLine.activity).createDivider(), 0, deviceLinkController2.strings().dp(1), 2);
                    ActivityHolder strings6 = deviceLinkController2.strings();
                    LocalizedStrings localizedStrings4 = LocalizedStrings.instance;
                    String strTranslate2 = LocalizedStrings.pick("Access", "\u0414\u043e\u0441\u0442\u0443\u043f");
                    DeviceLinkController.addViewWithMargins(deviceLinkController2, card,
                            strings6.createInfoRow(strTranslate2,
                            CollectionsKt.joinToString(reviewInfo2.scopes, "\n", "", "", -1, "...", new MappingFunction(6)), "shield"), 0, 0, 6);
                }
                return Unit.INSTANCE;
            }
            default: {
                DeviceLinkReview reviewInfo10 = this.reviewInfo;
                DeviceLinkController deviceLinkController7 = this.host;
                LinearLayout card = (LinearLayout) o;
                Intrinsics.checkNotNullParameter(card, "$this$card");
                Set set2 = TextTruncator.ignoredCharTypes;
                // Shortens the device name to 40 graphemes plus an ellipsis; only the shortened
                // text is kept.
                String str3 = TextTruncator.truncateGraphemes(40, reviewInfo10.deviceName, "\u2026").text;
                ActivityHolder strings5 = deviceLinkController7.strings();
                String title;
                // Falls back to the session label as the title when the shortened name is empty.
                if (str3.length() == 0) {
                    title = LocalizedStrings.instance.labelFor(reviewInfo10.sessionId);
                } else {
                    title = str3;
                }
                LocalizedStrings language = LocalizedStrings.instance;
                String sessionLabel = language.labelFor(reviewInfo10.sessionId);
                // The session label becomes the subtitle only when the name supplied the title, so
                // it is shown once: name "Pixel" gives title "Pixel" with the label below it, and
                // an empty name gives the label as the title and no subtitle.
                String subtitle = str3.length() <= 0 ? null : sessionLabel;
                Intrinsics.checkNotNullParameter(title, "title");
                View item = ((WelraLioMainActivity) strings5.activity).createListItem(title, subtitle, "computer");
                // The description uses the full name and the session label, with nulls and empty
                // strings removed: name "Pixel" and label "S1" give "Pixel. S1", and an empty name
                // gives just "S1".
                Iterable parts = CollectionsKt.listOfNotNull(new String[]{reviewInfo10.deviceName, language.labelFor(reviewInfo10.sessionId)});
                ArrayList<Object> nonEmptyParts = new ArrayList<>();
                for (Object part : parts) {
                    if (((String) part).length() > 0) {
                        nonEmptyParts.add(part);
                    }
                }
                item.setContentDescription(CollectionsKt.joinToString(nonEmptyParts, ". ", "", "", -1, "...", null));
                DeviceLinkController.addViewWithMargins(deviceLinkController7, card, item, 0, 0, 6);
                // The divider and the scope row appear only for a non-empty scope list.
                if (!reviewInfo10.scopes.isEmpty()) {
                    ActivityHolder stringsLine2 = deviceLinkController7.strings();
                    DeviceLinkController.addViewWithMargins(deviceLinkController7, card, ((WelraLioMainActivity) stringsLine2.activity).createDivider(), 0, deviceLinkController7.strings().dp(1), 2);
                    ActivityHolder strings6 = deviceLinkController7.strings();
                    // The header is English only when the language is "en"; any other language
                    // gets the alternate text.
                    String strTranslate3 = LocalizedStrings.language.equals("en") ? "Requested access"
                            : "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u043d\u044b\u0439 \u0434\u043e\u0441\u0442\u0443\u043f";
                    DeviceLinkController.addViewWithMargins(deviceLinkController7, card,
                            strings6.createInfoRow(strTranslate3,
                            CollectionsKt.joinToString(reviewInfo10.scopes, ", ", "", "", -1, "...", new MappingFunction(8)), "shield"), 0, 0, 6);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
