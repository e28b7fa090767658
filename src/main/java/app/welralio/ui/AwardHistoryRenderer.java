/*
 * Renders the outcome of an award request into a dialog's container, as a Kotlin no-argument
 * function. It is built with the dialog, a shared IntRef of adapter state, the result, and the
 * views and list it updates. It draws only while the dialog is showing and its stateId still
 * equals adapterState.element, and it first clears the container. A successful result becomes
 * either one award's details, when pendingId is set, or a page of the award list merged into the
 * shared items; both end with a refresh row. A final check on the result may append a warning and
 * a retry button, and every action attached here receives the same state, views and list.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.access.AwardParser;
import app.access.DialogActivityAction;
import app.access.JsonCardContent;
import app.android.control.ShowAllAwardsAction;
import app.welralio.android.WelraLioMainActivity;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.Pair;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public final class AwardHistoryRenderer implements Function0 {
    public final AlertDialog dialog;
    public final int stateId;
    /**
     * Shared with the actions created below; once its element no longer equals stateId, this
     * renderer draws nothing.
     */
    public final Ref.IntRef adapterState;
    public final LinearLayout container;
    /**
     * Either a Result.Failure or, on success, the response JSONObject.
     */
    public final Object result;
    /**
     * A non-null value selects the single-award detail view; null selects the list view.
     */
    public final String pendingId;
    public final WelraLioMainActivity activity;
    /**
     * Page index of this response: page 0 replaces the list, and any other page appends to it.
     */
    public final int page;
    /**
     * Award JSONObjects gathered across pages and shared with the created actions; this renderer
     * changes them in place.
     */
    public final ArrayList items;
    public final String awardType;
    public final TextView statusView;
    public final AccountOperationToken operationToken;

    public AwardHistoryRenderer(AlertDialog dialog, int stateId, Ref.IntRef adapterState, LinearLayout container, Object result, String pendingId, WelraLioMainActivity activity, int page, ArrayList items, String awardType, TextView statusView, AccountOperationToken operationToken) {
        this.dialog = dialog;
        this.stateId = stateId;
        this.adapterState = adapterState;
        this.container = container;
        this.result = result;
        this.pendingId = pendingId;
        this.activity = activity;
        this.page = page;
        this.items = items;
        this.awardType = awardType;
        this.statusView = statusView;
        this.operationToken = operationToken;
    }

    @Override
    public final Object invoke() {
        try {
            AlertDialog dialog = this.dialog;
            Ref.IntRef adapterState = this.adapterState;
            LinearLayout container = this.container;
            Object result = this.result;
            String pendingId = this.pendingId;
            WelraLioMainActivity activity = this.activity;
            int page = this.page;
            ArrayList items = this.items;
            String awardType = this.awardType;
            TextView statusView = this.statusView;
            AccountOperationToken operationToken = this.operationToken;
            AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
            // Ignore results of requests that are no longer current
            if (dialog.isShowing() && this.stateId == adapterState.element) {
                // Every render starts from an empty container, so a refresh or a new page redraws
                // the whole list from items.
                container.removeAllViews();
                // Any result that is not a Result.Failure is cast to JSONObject, so a success must
                // carry one.
                if (!(result instanceof Result.Failure)) {
                    JSONObject response = (JSONObject) result;
                    if (pendingId != null) {
                        // getJSONObject throws JSONException when award is missing, and the catch
                        // below rethrows it unchanged.
                        JSONObject award = response.getJSONObject("award");
                        // The header shows "+" followed by the formatted duration, with the
                        // category and status labels joined by a middle dot beneath it.
                        String amount = CommonUtils.concat("+", AwardParser.formatDuration(award));
                        LocalizedStrings localizedStrings = LocalizedStrings.instance;
                        container.addView(activity.createSummaryHeader(amount,
                                CommonUtils.concat3(LocalizedStrings.getString(AwardParser.categoryLabel(award)), " \u00b7 ", LocalizedStrings.getString(AwardParser.statusLabel(award))), "gift"));
                        // The section title uses the English text only when the language is
                        // exactly "en".
                        TextView sectionTitle = activity.createSectionTitle(LocalizedStrings.language.equals("en") ? "Added time"
                                : "\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043d\u043e\u0435 \u0432\u0440\u0435\u043c\u044f");
                        LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(-1, -2);
                        sectionParams.topMargin = activity.dpToPx(20);
                        container.addView(sectionTitle, sectionParams);
                        // The award itself is shown as a settings card through JsonCardContent.
                        container.addView(activity.createSettingsCard(new JsonCardContent(24, award, activity)));
                        // access_timeline is required here (getJSONObject), while its
                        // continuous_access_through field may be absent.
                        String accessThrough = response.getJSONObject("access_timeline").optString("continuous_access_through");
                        // A blank value and the literal text null are both treated as absent,
                        // which switches the label to the unconfirmed-period message instead of a
                        // formatted timestamp.
                        if (StringsKt.isBlank(accessThrough) || accessThrough.equals("null")) {
                            accessThrough = null;
                        }
                        TextView accessView = activity.createLabel(accessThrough == null
                                ? LocalizedStrings.getString("\u0414\u0435\u0439\u0441\u0442\u0432\u0443\u044e\u0449\u0438\u0439 \u043f\u0435\u0440\u0438\u043e\u0434 \u0435\u0449\u0451 \u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0451\u043d")
                                : CommonUtils.concat3(LocalizedStrings.getString("\u0422\u0435\u043a\u0443\u0449\u0438\u0439 \u0434\u043e\u0441\u0442\u0443\u043f"),
                                ": ", AwardParser.formatTimestamp(accessThrough)), 14.0f, Palette.subtleText());
                        LinearLayout.LayoutParams accessParams = new LinearLayout.LayoutParams(-1, -2);
                        accessParams.topMargin = activity.dpToPx(20);
                        container.addView(accessView, accessParams);
                        // entitlement is optional; without it the status is null and neither
                        // warning appears.
                        JSONObject entitlement = response.optJSONObject("entitlement");
                        String entitlementStatus;
                        if (entitlement != null) {
                            entitlementStatus = entitlement.optString("status");
                        } else {
                            entitlementStatus = null;
                        }
                        // suspended gets one warning label, and blocked or limited gets another;
                        // since there is only one status, at most one of the two appears.
                        if (Intrinsics.areEqual(entitlementStatus, "suspended")) {
                            container.addView(activity.createLabel(LocalizedStrings.getString("\u0414\u043e\u0441\u0442\u0443\u043f \u043f\u0440\u0438\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d"),
                                    14.0f, Palette.warningText()));
                        }
                        if (ArraysKt.toSet(new String[]{"blocked", "limited"}).contains(entitlementStatus)) {
                            container.addView(activity.createLabel(LocalizedStrings.getString("\u0414\u043e\u0441\u0442\u0443\u043f \u043e\u0433\u0440\u0430\u043d\u0438\u0447\u0435\u043d"),
                                    14.0f, Palette.warningText()));
                        }
                        // Each pair holds a localization key and an award field. Every line shows
                        // the label, a colon and the formatted timestamp; a missing field is read
                        // by optString as an empty string and still passed on.
                        for (Pair fact : (List<Pair>) ArraysKt.asList(new Pair[]{new Pair("\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043e",
                                "issued_at"),
                                new Pair("\u0414\u043e\u0441\u0442\u0443\u043f \u0434\u043e \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u044f \u0432\u0440\u0435\u043c\u0435\u043d\u0438",
                                "continuous_access_before"),
                                new Pair("\u0414\u043e\u0441\u0442\u0443\u043f \u043f\u043e\u0441\u043b\u0435 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u044f \u0432\u0440\u0435\u043c\u0435\u043d\u0438",
                                "continuous_access_after")})) {
                            String factLabel = (String) fact.getFirst();
                            String factKey = (String) fact.getSecond();
                            TextView factView = activity.createLabel(CommonUtils.concat3(LocalizedStrings.getString(factLabel), ": ", AwardParser.formatTimestamp(award.optString(factKey))), 14.0f,
                                    Palette.subtleText());
                            LinearLayout.LayoutParams factParams = new LinearLayout.LayoutParams(-1, -2);
                            factParams.topMargin = activity.dpToPx(10);
                            container.addView(factView, factParams);
                        }
                        String customerMessage = award.optString("customer_message");
                        // The same absence rule as for the access date applies: a blank value or
                        // the text null hides the message.
                        if (StringsKt.isBlank(customerMessage) || customerMessage.equals("null")) {
                            customerMessage = null;
                        }
                        if (customerMessage != null) {
                            TextView messageView = activity.createLabel(customerMessage, 15.0f, Palette.backgroundText());
                            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(-1, -2);
                            messageParams.topMargin = activity.dpToPx(16);
                            container.addView(messageView, messageParams);
                        }
                        // A fixed muted note in 13sp follows the facts, after a 16dp gap.
                        TextView noteView = activity.createLabel(CommonUtils.concat3(LocalizedStrings.getString("\u041e\u043f\u043b\u0430\u0442\u0430 \u043d\u0435 \u043d\u0443\u0436\u043d\u0430"),
                                ". ",
                                LocalizedStrings.getString("\u0417\u0434\u0435\u0441\u044c \u0438\u0441\u0445\u043e\u0434\u043d\u0430\u044f \u0437\u0430\u043f\u0438\u0441\u044c \u043e \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043d\u043e\u043c \u0432\u0440\u0435\u043c\u0435\u043d\u0438. \u0421\u043b\u0435\u0434\u0443\u044e\u0449\u0438\u0435 \u043f\u0440\u043e\u0434\u043b\u0435\u043d\u0438\u044f \u0435\u0451 \u043d\u0435 \u043c\u0435\u043d\u044f\u044e\u0442. \u0422\u0435\u043a\u0443\u0449\u0438\u0439 \u0434\u043e\u0441\u0442\u0443\u043f \u043f\u043e\u043a\u0430\u0437\u0430\u043d \u043e\u0442\u0434\u0435\u043b\u044c\u043d\u043e.")),
                                13.0f, Palette.mutedText());
                        LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(-1, -2);
                        noteParams.topMargin = activity.dpToPx(16);
                        container.addView(noteView, noteParams);
                        // optInt returns 0 both when facts_version is 0 and when it is missing or
                        // unparsable, and either case adds the incomplete-data note.
                        if (award.optInt("facts_version") == 0) {
                            container.addView(activity.createLabel(LocalizedStrings.getString("\u0427\u0430\u0441\u0442\u044c \u0434\u0430\u043d\u043d\u044b\u0445 \u043e\u0431 \u044d\u0442\u043e\u043c \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043d\u043e\u043c \u0432\u0440\u0435\u043c\u0435\u043d\u0438 \u043d\u0435 \u0431\u044b\u043b\u0430 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0430."),
                                    13.0f, Palette.mutedText()));
                        }
                        String allHistoryLabel = LocalizedStrings.getString("\u0412\u0441\u044f \u0438\u0441\u0442\u043e\u0440\u0438\u044f");
                        int accentColor = Palette.tertiaryContainerText();
                        // The show-all action receives the shared state, views, items and dialog
                        // so it can redraw the list in this same container.
                        ShowAllAwardsAction showAllAction = new ShowAllAwardsAction(adapterState, statusView, container, activity, operationToken, awardType, dialog, items);
                        container.addView(WelraLioMainActivity.createActionRow(activity, allHistoryLabel, 0, accentColor, null, showAllAction, 24));
                        LinearLayout currentAccessRow = WelraLioMainActivity.createActionRow(activity,
                                LocalizedStrings.getString("\u0422\u0435\u043a\u0443\u0449\u0438\u0439 \u0434\u043e\u0441\u0442\u0443\u043f"),
                                0, Palette.tertiaryContainerText(), null, new DialogActivityAction(16, dialog, activity), 24);
                        // Action rows take their height from rowHeightPx(48) and have a 10dp gap
                        // above.
                        LinearLayout.LayoutParams currentAccessParams = new LinearLayout.LayoutParams(-1, activity.rowHeightPx(48));
                        currentAccessParams.topMargin = activity.dpToPx(10);
                        container.addView(currentAccessRow, currentAccessParams);
                        LinearLayout supportRow = WelraLioMainActivity.createActionRow(activity,
                                LocalizedStrings.getString("\u041f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0430"), 0, Palette.tertiaryContainerText(), null,
                                new ActivityActionTask(activity, 27), 24);
                        LinearLayout.LayoutParams supportParams = new LinearLayout.LayoutParams(-1, activity.rowHeightPx(48));
                        supportParams.topMargin = activity.dpToPx(10);
                        container.addView(supportRow, supportParams);
                    } else {
                        // Page 0 starts a fresh list; later pages keep what is already there.
                        if (page == 0) {
                            items.clear();
                        }
                        // Append only awards that are not listed yet
                        Iterator parsedIterator = AwardParser.parseItems(awardType, response).iterator();
                        // Each parsed award is checked against every listed one. For example,
                        // items holding ids A and B plus a page of B and C leaves A, B, C, in
                        // first-seen order.
                        while (parsedIterator.hasNext()) {
                            JSONObject award = (JSONObject) parsedIterator.next();
                            boolean duplicate = false;
                            Iterator existingIterator = items.iterator();
                            while (existingIterator.hasNext()) {
                                // getString throws JSONException if either award lacks award_id.
                                if (Intrinsics.areEqual(((JSONObject) existingIterator.next()).getString("award_id"), award.getString("award_id"))) {
                                    duplicate = true;
                                    break;
                                }
                            }
                            if (!duplicate) {
                                items.add(award);
                            }
                        }
                        LocalizedStrings localizedStrings = LocalizedStrings.instance;
                        // When no awards have arrived on any page so far, only the empty-state
                        // label is shown, though the refresh row still follows.
                        if (items.isEmpty()) {
                            container.addView(activity.createLabel(LocalizedStrings.getString("Пока нет добавленного времени"), 15.0f, Palette.mutedText()));
                        }
                        Iterator itemIterator = items.iterator();
                        while (itemIterator.hasNext()) {
                            JSONObject award = (JSONObject) itemIterator.next();
                            // Each award gets three lines joined by newlines: status and duration,
                            // then the issue time, then the start and end times around an arrow.
                            String details = CollectionsKt.joinToString(ArraysKt.asList(new String[]{
                                    CommonUtils.concat3(LocalizedStrings.getString(AwardParser.statusLabel(award)), " · ", AwardParser.formatDuration(award)),
                                    CommonUtils.concat3(LocalizedStrings.getString("Добавлено"), ": ", AwardParser.formatTimestamp(award.optString("issued_at"))),
                                    CommonUtils.concat3(AwardParser.formatTimestamp(award.optString("starts_at")), " → ", AwardParser.formatTimestamp(award.optString("ends_at")))}),
                                    "\n", "", "", -1, "...", null);
                            String title = LocalizedStrings.getString(AwardParser.categoryLabel(award));
                            // Tapping an item passes that award to DialogAwardAction, with 0 as
                            // the final argument.
                            DialogAwardAction itemAction = new DialogAwardAction(award, adapterState, statusView, container, activity, operationToken, awardType, dialog, items, 0);
                            container.addView(WelraLioMainActivity.createListItem(activity, title, details, "bell", null, itemAction, 20));
                        }
                        // getBoolean makes has_more required; when it is true, a load-more button
                        // passes the whole response, with 1 as the final argument.
                        if (response.getBoolean("has_more")) {
                            container.addView(activity.createTextButton(LocalizedStrings.getString("Показать ещё"),
                                    new DialogAwardAction(response, adapterState, statusView, container, activity, operationToken, awardType, dialog, items, 1)));
                        }
                    }
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    // The refresh row is added after either success view and carries pendingId
                    // along with the shared state.
                    LinearLayout refreshRow = WelraLioMainActivity.createActionRow(activity,
                            LocalizedStrings.getString("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c"), 0, Palette.tertiaryContainerText(), null,
                            new DialogAwardAction(pendingId, adapterState, statusView, container, activity, operationToken, awardType, dialog, items), 24);
                    LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(-1, activity.rowHeightPx(48));
                    refreshParams.topMargin = activity.dpToPx(10);
                    container.addView(refreshRow, refreshParams);
                }
                // This check runs after the success branch, whatever the result. When it yields a
                // non-null value, a warning label and a retry button are appended.
                if (t2.f_2.a(result) != null) {
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    container.addView(activity.createLabel(LocalizedStrings.getString("Не удалось загрузить добавленное время. Проверьте интернет."), 14.0f, Palette.warningText()));
                    VpnMessages vpnMessages = VpnMessages.instance;
                    // The retry task receives this page, pendingId, awardType, and the shared
                    // items and state.
                    container.addView(activity.createTextButton(VpnMessages.tryAgain(), new DeviceDialogRefreshTask(page, adapterState, dialog, container, statusView, activity, pendingId, awardType, items, operationToken)));
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // sneakyThrow never returns, so this throw is never reached; writing it lets the catch
            // block end without a return value.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable propagates
        // with its real type.
        throw (T) thrown;
    }
}
