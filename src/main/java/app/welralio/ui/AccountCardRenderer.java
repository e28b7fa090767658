/*
 * Implements a Kotlin one-argument function whose behavior is picked by kind, which is fixed at
 * construction along with the activity and two strings. Kind 0 passes primary, secondary and the
 * String argument to AuthApi.bootstrapTelegram and returns its result. Kind 1 tests a promotion
 * JSONObject against primary as the expected promotion id and secondary as the expected code, and
 * returns a Boolean. Kind 2 fills a LinearLayout card with an account header and a profile row,
 * any other kind fills it as an info card, and both return Unit.
 */
package app.welralio.ui;

import ui.IconView;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.android.control.EntitlementSupport;
import app.api.AuthApi;
import app.welralio.android.WelraLioMainActivity;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class AccountCardRenderer implements Function1 {
    /**
     * Selects the branch in invoke: 0, 1 and 2 each have their own branch, and every other value
     * falls through to the info-card default.
     */
    public final int kind;
    public final WelraLioMainActivity activity;
    /**
     * First text, read differently per kind: for kind 1 the expected promotion id, where null
     * means any; for kind 2 the account name shown and the source of the initials; for the default
     * the card title.
     */
    public final String primary;
    /**
     * Second text: for kind 1 the expected code, where null means any; for kind 2 an optional
     * subtitle, omitted when null; for the default the body text.
     */
    public final String secondary;

    public AccountCardRenderer(WelraLioMainActivity activity, String primary, String secondary, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                // The argument must be a String, or the cast throws ClassCastException.
                return AuthApi.bootstrapTelegram(this.activity.dependencies().authApi, this.primary, this.secondary, (String) obj);
            }
            case 1: {
                AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                JSONObject promotion = (JSONObject) obj;
                boolean matches;
                // A null promotion counts as a match.
                if (promotion == null) {
                    matches = true;
                } else {
                    String promotionId = promotion.optString("promotion_id");
                    // A promotion id that EntitlementSupport.isNonBlank rejects is treated as
                    // absent, so it can only match when no id is expected.
                    if (!EntitlementSupport.isNonBlank(promotionId)) {
                        promotionId = null;
                    }
                    String code = promotion.optString("code");
                    Intrinsics.checkNotNullExpressionValue(code, "optString(...)");
                    this.activity.getClass();
                    // The code is compared only after normalizeAccessCode, so secondary must
                    // already be in normalized form to match.
                    String normalizedCode = WelraLioMainActivity.normalizeAccessCode(code);
                    String expectedPromotionId = this.primary;
                    // Both checks must pass. For example, primary p1 with secondary null matches a
                    // promotion with id p1 and any code, while a promotion with id p2, or with a
                    // blank id, yields false.
                    if (expectedPromotionId == null || Intrinsics.areEqual(promotionId, expectedPromotionId)) {
                        String expectedCode = this.secondary;
                        matches = expectedCode == null || Intrinsics.areEqual(normalizedCode, expectedCode);
                    } else {
                        matches = false;
                    }
                }
                return Boolean.valueOf(matches);
            }
            case 2: {
                LinearLayout card = (LinearLayout) obj;
                AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                Intrinsics.checkNotNullParameter(card, "$this$settingsCard");
                WelraLioMainActivity activity = this.activity;
                // The card's outline comes from an OrbitMapOutlineProvider bound to the activity.
                card.setOutlineProvider(new OrbitMapOutlineProvider(activity));
                LinearLayout header = new LinearLayout(activity);
                boolean isNarrowScreen = activity.isNarrowScreen();
                // Narrow screens stack the header vertically (1) and wider ones lay it out
                // horizontally (0); the layout params and margins set later branch on this
                // orientation.
                header.setOrientation(isNarrowScreen ? 1 : 0);
                // 16 is Gravity.CENTER_VERTICAL.
                header.setGravity(16);
                header.setPadding(activity.dpToPx(22), activity.dpToPx(22), activity.dpToPx(22), 0);
                {
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    // The title uses the English text only when LocalizedStrings.language is
                    // exactly "en", and the other variant otherwise.
                    TextView title = activity.createLabel(LocalizedStrings.language.equals("en") ? "8TUNNEL ACCOUNT" : "АККАУНТ 8TUNNEL", 11.0f, Palette.backgroundText());
                    title.setTypeface(activity.getTypeface());
                    title.setLetterSpacing(0.08f);
                    // In a horizontal header the title gets width 0 with weight 1, so it fills
                    // whatever the badge leaves. In a vertical header it spans the full width (-1
                    // is match parent, -2 is wrap content).
                    LinearLayout.LayoutParams titleParams = header.getOrientation() == 0 ? new LinearLayout.LayoutParams(0, -2, 1.0f) : new LinearLayout.LayoutParams(-1, -2);
                    header.addView(title, titleParams);
                }
                {
                    TextView badge = activity.createLabel(activity.finishing(), 12.0f, Palette.secondaryText());
                    badge.setMinimumHeight(activity.dpToPx(24));
                    badge.setGravity(16);
                    badge.setTypeface(activity.getTypeface());
                    // The glyph is optional: when loadGlyph returns null, the badge shows text
                    // only.
                    Drawable glyph = IconLoader.loadGlyph(activity, "shield", Palette.tertiaryContainerText(), false);
                    if (glyph != null) {
                        int glyphSize = activity.dpToPx(12);
                        // Compound drawables need explicit bounds; here they form a 12dp square.
                        glyph.setBounds(0, 0, glyphSize, glyphSize);
                        badge.setCompoundDrawables(glyph, null, null, null);
                        badge.setCompoundDrawablePadding(activity.dpToPx(4));
                    }
                    if (header.getOrientation() == 0) {
                        // The 140dp cap applies only to the horizontal header, where the badge
                        // shares a row with the title.
                        badge.setMaxWidth(activity.dpToPx(140));
                    }
                    badge.setPadding(activity.dpToPx(8), activity.dpToPx(4), activity.dpToPx(8), activity.dpToPx(4));
                    badge.setBackground(WelraLioMainActivity.roundedBackground(activity, Palette.pick(Palette.surfaceVariant, "#DBD4E9"), activity.dpToPx(5), 12));
                    LinearLayout.LayoutParams badgeParams = header.getOrientation() == 0 ? new LinearLayout.LayoutParams(-2, -2) : new LinearLayout.LayoutParams(-1, -2);
                    if (header.getOrientation() != 0) {
                        // When the header is stacked, an 8dp margin separates the badge from the
                        // title above it.
                        badgeParams.topMargin = activity.dpToPx(8);
                    }
                    header.addView(badge, badgeParams);
                }
                card.addView(header, new LinearLayout.LayoutParams(-1, -2));
                LinearLayout profileRow = new LinearLayout(activity);
                profileRow.setOrientation(0);
                profileRow.setGravity(16);
                profileRow.setPadding(activity.dpToPx(22), activity.dpToPx(24), activity.dpToPx(22), activity.dpToPx(22));
                // Initials from the last two non-blank name parts
                Iterable nameParts = StringsKt.split(StringsKt.replace(this.primary, "@", "", false), new char[]{' ', '.', '_'}, false, 0);
                ArrayList nonBlankParts = new ArrayList<>();
                for (Object part : nameParts) {
                    if (!StringsKt.isBlank((String) part)) {
                        nonBlankParts.add(part);
                    }
                }
                // take keeps the first two parts in order, so the example yields ann and leemail.
                Iterable lastParts = CollectionsKt.take(nonBlankParts, 2);
                ArrayList initials = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(lastParts, 10));
                // Each part reaching this loop is non-blank, so it has at least one character to
                // uppercase; the example gives A and L.
                for (String part : (Iterable<String>) lastParts) {
                    if (part.length() == 0) {
                        throw new NoSuchElementException("Char sequence is empty.");
                    }
                    initials.add(Character.valueOf(Character.toUpperCase(part.charAt(0))));
                }
                // Joins with no separator, prefix or suffix, giving "AL"; a limit of -1 means no
                // truncation.
                String joinedInitials = CollectionsKt.joinToString(initials, "", "", "", -1, "...", null);
                // An empty name, or one made only of @ and separators, leaves no initials, so the
                // avatar shows "?".
                String avatarText = StringsKt.isBlank(joinedInitials) ? "?" : joinedInitials;
                {
                    boolean paletteEnabled = Palette.paletteEnabled;
                    // The initials are white when Palette.paletteEnabled is set, and the
                    // background text color otherwise.
                    TextView avatar = activity.createLabel(avatarText, 20.0f, paletteEnabled ? Palette.white : Palette.backgroundText());
                    avatar.setTypeface(activity.getTypeface());
                    // 17 is Gravity.CENTER, which centers the initials inside the avatar.
                    avatar.setGravity(17);
                    // A 25dp corner radius on the 50dp square avatar makes it fully round.
                    avatar.setBackground(WelraLioMainActivity.roundedBackground(activity, Palette.primaryText(), activity.dpToPx(25), 12));
                    ViewGroup.MarginLayoutParams avatarParams = new LinearLayout.LayoutParams(activity.dpToPx(50), activity.dpToPx(50));
                    avatarParams.setMarginEnd(activity.dpToPx(14));
                    profileRow.addView(avatar, avatarParams);
                }
                // A vertical column (1) holding the name and, when present, the subtitle.
                ViewGroup textColumn = LayoutHelper.createOrientedLayout(activity, 1);
                TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
                {
                    TextView nameView = activity.createLabel(this.primary, 22.0f, Palette.backgroundText());
                    nameView.setTypeface(activity.getTypeface());
                    // On narrow screens the name may wrap to any number of lines; elsewhere it
                    // stays on one line, cut with an ellipsis at the end.
                    nameView.setMaxLines(activity.isNarrowScreen() ? Integer.MAX_VALUE : 1);
                    nameView.setEllipsize(truncateAt);
                    textColumn.addView(nameView);
                }
                String subtitle = this.secondary;
                // A null secondary leaves the profile row showing the name alone.
                if (subtitle != null) {
                    TextView subtitleView = activity.createLabel(subtitle, 13.0f, Palette.subtleText());
                    subtitleView.setMaxLines(activity.isNarrowScreen() ? Integer.MAX_VALUE : 1);
                    subtitleView.setEllipsize(truncateAt);
                    LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-1, -2);
                    subtitleParams.topMargin = activity.dpToPx(6);
                    textColumn.addView(subtitleView, subtitleParams);
                }
                // Width 0 with weight 1 lets the text column take the row width left after the
                // avatar and its 14dp end margin.
                profileRow.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
                LayoutHelper.addView(-1, -2, card, profileRow);
                return Unit.INSTANCE;
            }
            default: {
                LinearLayout card = (LinearLayout) obj;
                AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                Intrinsics.checkNotNullParameter(card, "$this$settingsCard");
                // The card is a horizontal row with top gravity (48), so the icon lines up with
                // the title rather than the middle of a long body.
                card.setOrientation(0);
                card.setGravity(48);
                WelraLioMainActivity activity = this.activity;
                card.setPadding(activity.dpToPx(16), activity.dpToPx(16), activity.dpToPx(16), activity.dpToPx(16));
                // A 20dp info icon, followed by a 12dp gap before the text.
                IconView iconView = new IconView(activity, activity, "info", Palette.tertiaryContainerText(), false);
                ViewGroup.MarginLayoutParams iconParams = new LinearLayout.LayoutParams(activity.dpToPx(20), activity.dpToPx(20));
                iconParams.setMarginEnd(activity.dpToPx(12));
                card.addView(iconView, iconParams);
                ViewGroup textColumn = LayoutHelper.createOrientedLayout(activity, 1);
                {
                    TextView titleView = activity.createLabel(this.primary, 15.0f, Palette.backgroundText());
                    titleView.setTypeface(activity.getTypeface());
                    textColumn.addView(titleView);
                }
                {
                    TextView bodyView = activity.createLabel(this.secondary, 14.0f, Palette.subtleText());
                    // The body's layout params come from LayoutHelper.lineSpacedParams, and a 4dp
                    // top margin then separates it from the title.
                    LinearLayout.LayoutParams lineSpacedParams = LayoutHelper.lineSpacedParams(bodyView, activity.dpToPx(2), 1.0f, -1, -2);
                    lineSpacedParams.topMargin = activity.dpToPx(4);
                    textColumn.addView(bodyView, lineSpacedParams);
                }
                // As in the profile row, the text column takes the width left after the icon.
                card.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
                return Unit.INSTANCE;
            }
        }
    }
}
