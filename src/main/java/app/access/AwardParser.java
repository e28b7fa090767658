/*
 * Validates award lists and single-award responses from the server and formats award fields as
 * display text. Validation checks that the tenant matches, that award ids are well formed, that
 * payment_required is false, that action and status are known values and that the end comes after
 * the start. A bad item raises IllegalArgumentException, or JSONException when a required field is
 * missing. The timestamp and duration formatters fall back to a "not recorded" label on bad input.
 * Those formatters pass text through LocalizedStrings, while the status and category labels return
 * their literal text directly.
 */
package app.access;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.welralio.ui.LocalizedStrings;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;

public final class AwardParser {

    /**
     * The raw value must be an ISO-8601 instant. It is shown in Moscow time with the current
     * locale and a zone suffix, so a UTC time of 09:30 shows as 12:30. A parse or format failure
     * returns the fallback label.
     */
    public static String formatTimestamp(String raw) {
        Object ok;
        try {
            LocalizedStrings localizedStrings = LocalizedStrings.INSTANCE;
            ok = DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", LocalizedStrings.currentLocale())
                    .withZone(ZoneId.of("Europe/Moscow"))
                    .format(Instant.parse(raw)) + " " + LocalizedStrings.getString("МСК (UTC+3)");
        } catch (Throwable e) {
            ok = ResultKt.createFailure(e);
        }
        LocalizedStrings localizedStrings = LocalizedStrings.INSTANCE;
        String string = LocalizedStrings.getString("Не записано");
        if ((ok instanceof Result.Failure)) {
            return string;
        }
        return (String) ok;
    }

    /**
     * The checks run in order: tenant, award fields, then award id against the requested id. A
     * missing or non-object access_timeline makes getJSONObject throw; its value is not used.
     */
    public static void checkAwardResponse(String tenantId, String awardId, JSONObject body) throws JSONException {

        Intrinsics.checkNotNullParameter(body, "body");
        Intrinsics.checkNotNullParameter(awardId, "id");
        
        // require(body.getString("tenant_id") == tenantId)
        if (!Intrinsics.areEqual(body.getString("tenant_id"), tenantId)) throw new IllegalArgumentException("Failed requirement.");
        
        JSONObject jsonObject = body.getJSONObject("award");
        Intrinsics.checkNotNullExpressionValue(jsonObject, "getJSONObject(...)");
        validateAward(jsonObject);
        
        // require(award.getString("award_id") == targetId)
        if (!Intrinsics.areEqual(jsonObject.getString("award_id"), awardId)) throw new IllegalArgumentException("Failed requirement.");
        
        // validate timeline exists
        body.getJSONObject("access_timeline");
    }

    /**
     * A positive amount and one of the units days, weeks or months are both needed. For example,
     * amount 3 with unit "weeks" gives "3" plus the localized weeks abbreviation. A missing amount
     * reads as 0, so it falls back just as the unit "years" does.
     */
    public static String formatDuration(JSONObject body) {

        Map unitMap = MapsKt.mapOf(
                new Pair("days", "дн."),
                new Pair("weeks", "нед."),
                new Pair("months", "мес.")
        );
        String unit = body.optString("unit");
        String string = (String) unitMap.get(unit);
        if (body.optInt("amount") > 0 && string != null) {
            LocalizedStrings localizedStrings = LocalizedStrings.INSTANCE;
            return body.optInt("amount") + " " + LocalizedStrings.getString(string);
        }
        LocalizedStrings localizedStrings = LocalizedStrings.INSTANCE;
        return LocalizedStrings.getString("Не записано");
    }

    public static ArrayList parseItems(String tenantId, JSONObject response) throws JSONException {

        Intrinsics.checkNotNullParameter(response, "body");
        
        // require(response.getString("tenant_id") == tenantId)
        if (!Intrinsics.areEqual(response.getString("tenant_id"), tenantId)) throw new IllegalArgumentException("Failed requirement.");
        
        JSONArray jSONArray = response.getJSONArray("items");
        
        // The page must have a non-negative offset and a total no smaller than the number of items
        // returned. For example, total 2 with 3 items is rejected.
        if (response.getInt("offset") < 0 || response.getInt("total") < jSONArray.length()) throw new IllegalArgumentException("Failed requirement.");
        // A page that says more pages follow must itself hold at least one item.
        if (response.getBoolean("has_more") && jSONArray.length() <= 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        IntRange intRangeUntil = RangesKt.until(0, jSONArray.length());
        ArrayList destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(intRangeUntil, 10));

        Iterator it = intRangeUntil.iterator();
        while (((IntProgressionIterator) it).hasNext()) {
            int nextInt = ((IntProgressionIterator) it).nextInt();

            JSONObject jsonObject = jSONArray.getJSONObject(nextInt);
            Intrinsics.checkNotNullExpressionValue(jsonObject, "getJSONObject(...)");
            // The first invalid item aborts the whole list, so a caller never gets a partial page.
            validateAward(jsonObject);
            destination.add(jsonObject);
        }
        return destination;
    }

    public static void validateAward(JSONObject award) throws JSONException {

        String optString = award.optString("award_id");
        // The id must start with a letter or digit and be at most 120 characters long, using only
        // letters, digits, underscore, dot, colon and hyphen.
        String currentValue = optString != null ? (optString.matches("^[A-Za-z0-9][A-Za-z0-9_.:-]{0,119}$") ? optString : null) : null;

        // payment_required must be a JSON boolean false; a missing value or the string "false"
        // both fail.
        if (currentValue == null || !Intrinsics.areEqual(award.opt("payment_required"), Boolean.FALSE)) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        if (!ArraysKt.toSet(new String[]{"grant_time", "reset_trial"}).contains(award.optString("action"))) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        
        if (!ArraysKt.toSet(new String[]{"scheduled", "active", "ended", "canceled"}).contains(award.optString("status"))) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        Instant endsAt = Instant.parse(award.getString("ends_at"));
        Instant startsAt = Instant.parse(award.getString("starts_at"));
        // The end must be strictly after the start, so equal instants are rejected.
        if (endsAt.compareTo(startsAt) <= 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /**
     * A missing or unrecognized status falls through to the generic unknown label.
     */
    public static String statusLabel(JSONObject row) {
        Intrinsics.checkNotNullParameter(row, "row");
        String optString = row.optString("status");
        if (optString != null) {
            switch (optString) {
                case "active":
                    return "Действует";
                case "scheduled":
                    return "Начнётся позже";
                case "canceled":
                    return "Отменено";
                case "ended":
                    return "Завершено";
            }
        }

        return "Неизвестно";
    }

    public static String categoryLabel(JSONObject row) {
        // The reset_trial action overrides any award_category. Unknown categories get the generic
        // free-time label.
        if (Intrinsics.areEqual(row.optString("action"), "reset_trial")) {
            return "Пробный период начат заново";
        }

        String optString = row.optString("award_category");
        if (optString != null) {
            switch (optString) {
                case "gratitude":
                    return "Благодарность";
                case "compensation":
                    return "Компенсация";
                case "gift":
                    return "Подарок";
                case "sales_trial":
                    return "Пробный доступ";
            }
        }

        return "Бесплатное время";
    }
}
