/*
 * Fills a settings card with three labels for one access award from the JSON it was built with:
 * the award's length in larger body text, then its start and end times in smaller muted text.
 */
package app.access;

import android.widget.LinearLayout;

import app.welralio.android.WelraLioMainActivity;
import app.welralio.ui.Palette;
import app.welralio.ui.VpnMessages2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Fills a settings card from a JSON object, chosen by kind: 24 is an access award's added time
 * (its length, start and end).
 */
public final class JsonCardContent implements Function1 {
    public final int kind;
    public final JSONObject json;
    public final WelraLioMainActivity activity;

    public JsonCardContent(int kind, JSONObject json, WelraLioMainActivity activity) {
        this.kind = kind;
        this.json = json;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is the card's LinearLayout. The labels are appended after whatever the card
        // already holds.
        LinearLayout card = (LinearLayout) obj;
        WelraLioMainActivity activity = this.activity;
        JSONObject award = this.json;
        card.addView(activity.createLabel(AwardParser.formatDuration(award), 16.0f, Palette.backgroundText()));
        // The "From" and "Until" prefixes go through the localize helper. The starts_at and
        // ends_at strings are formatted by AwardParser.
        card.addView(activity.createLabel(VpnMessages2.localize("From", "С") + ": " + AwardParser.formatTimestamp(award.optString("starts_at")), 14.0f, Palette.mutedText()));
        card.addView(activity.createLabel(VpnMessages2.localize("Until", "До") + ": " + AwardParser.formatTimestamp(award.optString("ends_at")), 14.0f, Palette.mutedText()));
        return Unit.INSTANCE;
    }
}
