/*
 * Builds a clickable list row in code, with no layout file. This outer FrameLayout holds a
 * horizontal LinearLayout and a 1 dp divider pinned to the bottom. The row holds a 40 dp rounded
 * tile, where iconView and titleView are stacked and both fill the tile, then a weighted text
 * column of nameView over noteView, and an 18 dp toggle. All sizes go through dpToPx, and all
 * colors come from Palette.
 */
package app.welralio.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

// List row: icon tile on the start, title and note in the middle, toggle on the end and a divider at the bottom.
public final class ListItemView extends FrameLayout {

    /**
     * Fills the tile beneath titleView, so callers usually show either the image or the text.
     */
    public final ImageView iconView;

    /**
     * Text centered in the tile (gravity 17 is Gravity.CENTER), drawn over iconView.
     */
    public final TextView titleView;

    /**
     * Main row text; its line count is unlimited, so long names wrap instead of being cut.
     */
    public final TextView nameView;

    public final TextView noteView;

    public final CheckMarkView toggleView;

    public final View dividerView;

    public final WelraLioMainActivity activity;

    // The same views under the names EntryAdapter uses.
    public final TextView subtitleView;
    public final TextView descriptionView;
    public final CheckMarkView accessoryView;
    public final View divider;

    public ListItemView(WelraLioMainActivity welraLioMainActivity, Context context) {
        super(context);
        this.activity = welraLioMainActivity;

        FrameLayout frameLayout = new FrameLayout(context);
        int colorCardBackground = Palette.cardColor();
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        frameLayout.setBackground(WelraLioMainActivity.roundedBackground(welraLioMainActivity, colorCardBackground, welraLioMainActivity.dpToPx(14), 12));
        // A value of 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services skip the tile
        // while the row itself stays focusable.
        frameLayout.setImportantForAccessibility(2);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int densityPadding = welraLioMainActivity.dpToPx(3);
        imageView.setPadding(densityPadding, densityPadding, densityPadding, densityPadding);
        imageView.setImportantForAccessibility(2);
        this.iconView = imageView;

        TextView textView = welraLioMainActivity.createLabel("", 13.0F, Palette.primaryTextColor());
        textView.setTypeface(welraLioMainActivity.getTypeface());
        textView.setGravity(17);
        textView.setImportantForAccessibility(2);
        this.titleView = textView;

        TextView label = welraLioMainActivity.createLabel("", 14.0F, Palette.primaryTextColor());
        label.setTypeface(welraLioMainActivity.getTypeface());
        label.setMaxLines(Integer.MAX_VALUE);
        this.nameView = label;

        TextView note = welraLioMainActivity.createLabel("", 11.5F, Palette.secondaryTextColor());
        note.setMaxLines(Integer.MAX_VALUE);
        this.noteView = note;
        this.toggleView = new CheckMarkView(welraLioMainActivity, context, false);

        View divider = new View(context);
        divider.setBackgroundColor(Palette.dividerColor());
        this.dividerView = divider;
        // These assignments are aliases, not copies: each name points to the same view object as
        // its partner.
        this.subtitleView = this.nameView;
        this.descriptionView = this.noteView;
        this.accessoryView = this.toggleView;
        this.divider = this.dividerView;

        setMinimumHeight(welraLioMainActivity.dpToPx(60));
        // On compact screens, getDensityPadding is read in dp, converted to pixels, and applied to
        // both sides.
        if (welraLioMainActivity.isCompactScreen()) {
            int densityPadding2 = welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding());
            setPadding(densityPadding2, 0, densityPadding2, 0);
        }

        // The ripple uses the card color with alpha 230 of 255, which is close to opaque.
        int rippleColor = ContrastColors.withAlpha(Palette.cardColor(), 230);
        setBackground(WelraLioMainActivity.rippleBackground(null, rippleColor));
        setClickable(true);
        setFocusable(true);
        // -1 is MATCH_PARENT, so the icon and the title both cover the whole tile.
        frameLayout.addView(imageView, new LayoutParams(-1, -1));
        frameLayout.addView(textView, new LayoutParams(-1, -1));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Gravity 16 is CENTER_VERTICAL, which lines the tile, text and toggle up on a shared
        // center line.
        linearLayout.setGravity(16);
        int densityPadding3 = welraLioMainActivity.dpToPx(10);
        linearLayout.setPadding(0, densityPadding3, 0, densityPadding3);

        LinearLayout.LayoutParams layoutParamsForIcon= new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(40), welraLioMainActivity.dpToPx(40));
        layoutParamsForIcon.setMarginEnd(welraLioMainActivity.dpToPx(13));
        linearLayout.addView(frameLayout, layoutParamsForIcon);

        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.addView(label);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = welraLioMainActivity.dpToPx(2);
        linearLayout2.addView(note, lp);

        // A width of 0 with weight 1 gives the text column all the width left between the tile and
        // the toggle.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, -2, 1.0F);
        lp2.setMarginEnd(welraLioMainActivity.dpToPx(12));
        linearLayout.addView(linearLayout2, lp2);
        linearLayout.addView(this.toggleView, new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(18), welraLioMainActivity.dpToPx(18)));

        addView(linearLayout, new LayoutParams(-1, -2));
        // The divider is a FrameLayout child with BOTTOM gravity, so it draws over the lower edge
        // of the row instead of adding height.
        addView(divider, new LayoutParams(-1, welraLioMainActivity.dpToPx(1), Gravity.BOTTOM));
    }
}
