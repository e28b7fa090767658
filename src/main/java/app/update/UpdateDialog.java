/*
 * Builds an in-app update prompt entirely in code: a vertical content layout inside a scrolling
 * view inside an AlertDialog. createTextView appends each text view to the layout as it is made,
 * and the progress bar and buttons are added directly, so the on-screen order follows the
 * constructor's order: header, title, message, detail, hint, progress bar, status, update button,
 * later button. The title, message, detail, progress and status views get no content here and are
 * kept as fields for callers to fill. Cancelling by back press runs the same action as the later
 * button, while a touch outside does not close the dialog.
 */
package app.update;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;

import app.welralio.ui.ActivityActionTask4;
import app.welralio.ui.LayoutHelper;
import app.welralio.ui.VpnMessages2;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateDialog {

    public final WelraLioMainActivity activity;

    public final String offerId;

    public final LinearLayout layout;

    public final TextView titleView;

    public final TextView messageView;

    public final TextView detailView;

    public final ProgressBar progressBar;

    public final TextView statusView;

    public final Button updateButton;

    public final Button laterButton;

    public final AlertDialog dialog;

    public UpdateDialog(WelraLioMainActivity activity, int themeResId, int backgroundColor, int textColor, int secondaryTextColor, int accentColor, String offerId, ActivityActionTask4 onUpdateClicked, ActivityActionTask4 onLaterClicked) {
        Intrinsics.checkNotNullParameter(offerId, "offerId");
        this.activity = activity;
        this.offerId = offerId;
        LinearLayout content = LayoutHelper.createLinearLayout(1, 16, activity);
        content.setPadding(this.dp(24), this.dp(32), this.dp(24), this.dp(32));
        // layout must be assigned before the first createTextView call, which adds to this.layout.
        this.layout = content;
        TextView headerView = this.createTextView(accentColor, 14f);
        VpnMessages2 messages = VpnMessages2.instance;
        headerView.setText(VpnMessages2.localize("App update", "Обновление приложения"));
        TextView title = this.createTextView(textColor, 30f);
        title.setTypeface(Typeface.create("sans-serif-medium", 0));
        if(Build.VERSION.SDK_INT >= 28) {
            z.y_2.d(title);
        }
        this.titleView = title;
        this.messageView = this.createTextView(secondaryTextColor, 14f);
        this.detailView = this.createTextView(textColor, 17f);
        TextView hintView = this.createTextView(secondaryTextColor, 14f);
        hintView.setText(VpnMessages2.localize("Download the update here, then confirm installation in Android. Your account and settings stay saved. If the VPN is connected, disconnect it before installation.", "Скачайте обновление здесь, затем подтвердите установку в окне Android. Аккаунт и настройки сохранятся. Если VPN подключён, отключите его перед установкой."));
        // The horizontal style draws a bar; progress values are on a 0 to 100 scale.
        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setProgressTintList(ColorStateList.valueOf(accentColor));
        // Full width (-1) and a fixed height of 8 dp.
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(-1, this.dp(8));
        barParams.topMargin = this.dp(20);
        barParams.bottomMargin = this.dp(8);
        content.addView(bar, barParams);
        this.progressBar = bar;
        TextView status = this.createTextView(secondaryTextColor, 14f);
        // Polite live region: accessibility services announce changes to the status text without
        // the user focusing it.
        status.setAccessibilityLiveRegion(1);
        this.statusView = status;
        Button updateAction = new Button(activity);
        updateAction.setAllCaps(false);
        updateAction.setTextSize(17f);
        updateAction.setMinHeight(this.dp(56));
        updateAction.setPadding(this.dp(16), this.dp(12), this.dp(16), this.dp(12));
        // The color -1 is opaque white.
        updateAction.setTextColor(-1);
        GradientDrawable background = new GradientDrawable();
        background.setColor(accentColor);
        // 18 dp converted to pixels, for example 45 px at density 2.5.
        background.setCornerRadius(((float)this.dp(18)));
        updateAction.setBackground(background);
        updateAction.setOnClickListener(new ClickDispatcher(onUpdateClicked, 0));
        LinearLayout.LayoutParams updateParams = new LinearLayout.LayoutParams(-1, -2);
        updateParams.topMargin = this.dp(24);
        content.addView(updateAction, updateParams);
        this.updateButton = updateAction;
        Button laterAction = new Button(activity);
        laterAction.setText(VpnMessages2.localize("Remind me later", "Напомнить позже"));
        laterAction.setAllCaps(false);
        laterAction.setMinHeight(this.dp(52));
        laterAction.setTextColor(textColor);
        // The later button is tinted with the dialog's background color, while the update button
        // uses a rounded shape filled with the accent color.
        laterAction.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        laterAction.setOnClickListener(new ClickDispatcher(onLaterClicked, 1));
        LinearLayout.LayoutParams laterParams = new LinearLayout.LayoutParams(-1, -2);
        laterParams.topMargin = this.dp(8);
        content.addView(laterAction, laterParams);
        this.laterButton = laterAction;
        AlertDialog alertDialog = new AlertDialog.Builder(activity, themeResId).create();
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(backgroundColor);
        // Wrapped in a ScrollView so tall content can scroll; fillViewport stretches short content
        // to the viewport height.
        scrollView.addView(content, new ViewGroup.LayoutParams(-1, -2));
        // Zero spacing drops the default padding the dialog puts around a custom view.
        alertDialog.setView(scrollView, 0, 0, 0, 0);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(new CancelActionListener(onLaterClicked));
        alertDialog.setOnShowListener(new DialogBackgroundListener(alertDialog, backgroundColor));
        this.dialog = alertDialog;
    }

    public final int dp(int value) {
        // Scales by screen density and truncates toward zero: dp(24) at density 2.75 is 66 px, and
        // dp(18) at 2.75 is 49.5, which gives 49.
        return (int)(((float)value) * this.activity.getResources().getDisplayMetrics().density);
    }

    // Creates a text view and appends it to the dialog content.
    public final TextView createTextView(int color, float size) {
        TextView textView = new TextView(this.activity);
        textView.setTextSize(size);
        textView.setTextColor(color);
        textView.setPadding(0, this.dp(8), 0, this.dp(8));
        // Full width, with height wrapping the text.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        this.layout.addView(textView, params);
        return textView;
    }
}
