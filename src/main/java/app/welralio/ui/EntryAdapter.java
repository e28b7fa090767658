/*
 * Feeds a list of installed-app entries to an Android list widget, one row per entry, showing
 * whether each app goes through the VPN or connects directly. getView reuses a recycled
 * ListItemView when it is given one and otherwise builds a new row. It then fills the row from the
 * entry and from the activity's set of selected app ids. A click on a row hands that row's entry
 * to a BackgroundTask through a ClickDispatcher. Because the selected set lives in the activity
 * state, each row shows whatever that set holds at the moment the row is bound.
 */
package app.welralio.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.access.ActionTask;
import app.access.BackgroundTask;
import app.welralio.android.WelraLioMainActivity;
import app.update.ClickDispatcher;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class EntryAdapter extends BaseAdapter {
    public final WelraLioMainActivity activity;
    public final ActionTask selectionListener;
    /**
     * Full entry list given at construction. visibleEntries starts as this same list and is what
     * every count, item and row lookup reads, so replacing visibleEntries changes what is shown.
     */
    public final List entries;
    public List visibleEntries;

    public EntryAdapter(WelraLioMainActivity activity, List entries, ActionTask selectionListener) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        this.activity = activity;
        this.selectionListener = selectionListener;
        this.entries = entries;
        this.visibleEntries = entries;
    }

    @Override
    public int getCount() {
        return visibleEntries.size();
    }

    @Override
    public Object getItem(int i) {
        return (InstalledAppEntry) visibleEntries.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids follow positions, so they shift whenever visibleEntries is replaced or reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View listItemView;
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Only a recycled view of type ListItemView is reused; any other convertView is ignored
        // and a fresh row is built.
        if (view instanceof ListItemView) {
            listItemView = view;
        } else {
            listItemView = null;
        }
        final WelraLioMainActivity activity = this.activity;
        ListItemView rowView = listItemView != null ? (ListItemView) listItemView : new ListItemView(activity, activity);
        InstalledAppEntry entry = (InstalledAppEntry) visibleEntries.get(i);
        // A row counts as selected when the entry's package name is in the activity's selected
        // set.
        boolean isSelected = activity.state.selectedAppIds.contains(entry.packageName);
        // True for every position except the final one, so the divider shows on all rows but the
        // last; with three rows, positions 0 and 1 get a divider and position 2 does not.
        boolean isLastItem = i < visibleEntries.size() - 1;
        final BackgroundTask task = new BackgroundTask(21, this, entry);

        rowView.subtitleView.setText(entry.label);
        rowView.descriptionView.setText(isSelected ? VpnMessages2.localize("Using VPN", "Через VPN") : VpnMessages2.localize("Direct connection", "Без VPN"));
        rowView.descriptionView.setTextColor(isSelected ? Palette.secondaryText() : Palette.mutedText());
        CheckMarkView accessory = rowView.accessoryView;
        // The check mark is invalidated only when its state flips, which avoids a redraw on every
        // bind.
        if (accessory.checked != isSelected) {
            accessory.checked = isSelected;
            accessory.invalidate();
        }
        rowView.setSelected(isSelected);
        // Exposes the row to accessibility services as a checkbox carrying the current checked
        // state.
        ResponseParsers.setAccessibilityLabel(rowView, isSelected, "android.widget.CheckBox");
        rowView.divider.setVisibility(isLastItem ? View.VISIBLE : View.GONE);
        String str = entry.label;
        rowView.setContentDescription(str + ". " + (isSelected ? VpnMessages2.localize("Using VPN", "Через VPN") : VpnMessages2.localize("Direct connection", "Без VPN")));
        // A new task is bound on every bind, so a recycled row always acts on the entry it
        // currently shows.
        rowView.setOnClickListener(new ClickDispatcher(task, 10));
        AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
        WelraLioMainActivity rowActivity = rowView.activity;
        // When no icon loads, the image is hidden and a letter avatar is shown instead. The avatar
        // shows the first character of the label in upper case, on a color derived from the
        // package name, with a contrasting text color; the label "maps" gives "M", and an empty
        // label gives empty text.
        Drawable drawable = rowActivity.loadAppIcon(entry.packageName);
        ImageView iconView = rowView.iconView;
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
        TextView titleView = rowView.titleView;
        titleView.setVisibility(drawable != null ? View.GONE : View.VISIBLE);
        if (drawable == null) {
            int color = ContrastColors.avatarColor(entry.packageName);
            String s = StringsKt.take(entry.label, 1).toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(s, "toUpperCase(...)");
            titleView.setText(s);
            titleView.setTextColor(ContrastColors.contrastingColor(color));
            titleView.setBackground(WelraLioMainActivity.roundedBackground(rowActivity, color, rowActivity.dpToPx(8), 12));
        }
        return rowView;
    }
}
