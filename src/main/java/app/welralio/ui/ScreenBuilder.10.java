package app.welralio.ui;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.R;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Builds the contents of settings cards. Each builder takes the card as an untyped receiver, fills
 * it in place and returns Unit.INSTANCE, as a Kotlin Unit lambda would.
 */
public final class ScreenBuilder implements Function1 {
    public final WelraLioMainActivity activity;

    private final Object buildUpdateAlertCard(Object receiver$0) {
        boolean needsPermissionRequest;
        LinearLayout card = (LinearLayout) receiver$0;
        AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
        // The cast on the line above lets null through, so this check is what fails fast on a null
        // card. A receiver that is not a LinearLayout has already failed at the cast.
        Intrinsics.checkNotNullParameter(card, "$this$settingsCard");
        VpnMessages vpnMessages = VpnMessages.instance;
        String localize = VpnMessages.localize("Update alerts are off. Allow 8tunnel notifications, then enable pop-up and lock screen alerts for 8tunnel updates.",
                "Уведомления об обновлениях выключены. Разрешите уведомления 8tunnel, затем включите всплывающие сообщения и показ на экране блокировки для «Обновления 8tunnel».");
        int textColor = PaletteHolder.backgroundText();
        WelraLioMainActivity activity = this.activity;
        TextView textView = activity.createLabel(localize, 13.0f, textColor);
        card.addView(textView, LayoutHelper.lineSpacedParams(textView, activity.dpToPx(2), 1.0f, -1, -2));
        // A runtime request is offered only when permission is missing and the device needs one.
        // In every other case the button leads to notification settings instead.
        if (activity.hasNotificationPermission() || !activity.needsNotificationPermission()) {
            needsPermissionRequest = false;
        } else {
            needsPermissionRequest = true;
        }
        // Only the label depends on the flag. Both cases use the same handler, so that handler
        // must cope with both the granted and the missing state.
        LinearLayout createActionRow = activity.createActionRow(true == needsPermissionRequest
                ? VpnMessages.localize("Allow notifications",
                "Разрешить уведомления")
                : VpnMessages.localize("Notification settings",
                "Настройки уведомлений"), new ActivityActionHandler(activity, 11));
        // Full width (-1) and a fixed 48dp height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, activity.dp(48));
        params.topMargin = activity.dpToPx(8);
        card.addView(createActionRow, params);
        return Unit.INSTANCE;
    }

    private final Object buildEmptyInboxCard(Object receiver$0) {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        LinearLayout card = (LinearLayout) receiver$0;
        AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
        Intrinsics.checkNotNullParameter(card, "$this$settingsCard");
        card.setBackground(welraLioMainActivity.buildRoundedBackground(PaletteHolder.surfaceVariantText(), welraLioMainActivity.dpToPx(14), 0, 0));
        card.setPadding(welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22));
        FrameLayout frameLayout = new FrameLayout(welraLioMainActivity);
        frameLayout.setBackground(WelraLioMainActivity.roundedBackground(welraLioMainActivity, ResponseParsers.blendColors(PaletteHolder.primaryText(), PaletteHolder.surfaceVariantText(), 0.14f), welraLioMainActivity.dpToPx(18), 12));
        // Gravity 17 is Gravity.CENTER, which centres the 24dp icon in the 48dp frame.
        frameLayout.addView(new IconView(welraLioMainActivity, welraLioMainActivity, "inbox", PaletteHolder.tertiaryContainerText(), false), new FrameLayout.LayoutParams(welraLioMainActivity.dpToPx(24), welraLioMainActivity.dpToPx(24), 17));
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so screen readers skip the icon frame itself.
        frameLayout.setImportantForAccessibility(2);
        card.addView(frameLayout, new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(48), welraLioMainActivity.dpToPx(48)));
        VpnMessages vpnMessages = VpnMessages.instance;
        TextView createLabel = welraLioMainActivity.createLabel(VpnMessages.localize("No notifications yet",
                "Пока нет уведомлений"), 20.0f, PaletteHolder.backgroundText());
        createLabel.setTypeface(welraLioMainActivity.getRegularTypeface());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = welraLioMainActivity.dpToPx(19);
        card.addView(createLabel, layoutParams);
        LocalizedStrings localizedStrings = LocalizedStrings.instance;
        // This checks the language directly instead of calling localize. Any language other than
        // "en" gets the Russian text.
        TextView createLabel2 = welraLioMainActivity.createLabel(LocalizedStrings.language.equals("en") ? "Messages from 8tunnel and account updates will appear here." : "Здесь будут сообщения от 8tunnel и новости вашего аккаунта.", 14.8f, PaletteHolder.subtleText());
        createLabel2.setLineSpacing(0.0f, 1.2f);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.topMargin = welraLioMainActivity.dpToPx(7);
        card.addView(createLabel2, layoutParams2);
        return Unit.INSTANCE;
    }

    private final Object buildHeaderCard(Object receiver$0) {
        LinearLayout card = (LinearLayout) receiver$0;
        AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
        Intrinsics.checkNotNullParameter(card, "$this$settingsCard");
        WelraLioMainActivity welraLioMainActivity = this.activity;
        card.setPadding(welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22));
        FrameLayout frameLayout = new FrameLayout(welraLioMainActivity);
        frameLayout.setBackground(WelraLioMainActivity.roundedBackground(welraLioMainActivity, PaletteHolder.primaryText(), welraLioMainActivity.dpToPx(10), 12));
        ImageView imageView = new ImageView(welraLioMainActivity);
        imageView.setImageResource(R.drawable.orbit_symbol);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The 32dp image sits centred in a 40dp frame, leaving 4dp of the rounded background on
        // each side.
        frameLayout.addView(imageView, new FrameLayout.LayoutParams(welraLioMainActivity.dpToPx(32), welraLioMainActivity.dpToPx(32), 17));
        card.addView(frameLayout, new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(40), welraLioMainActivity.dpToPx(40)));
        TextView createLabel = welraLioMainActivity.createLabel("8tunnel VPN", 20.0f, PaletteHolder.backgroundText());
        createLabel.setTypeface(welraLioMainActivity.getRegularTypeface());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = welraLioMainActivity.dpToPx(16);
        card.addView(createLabel, layoutParams);
        // Fills the pattern with "1.4.25" for {0} and "1014025" for {1}.
        TextView createLabel2 = welraLioMainActivity.createLabel(LocalizedStrings.getString("{0} · сборка {1}", "1.4.25", "1014025"), 14.0f, PaletteHolder.subtleText());
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.topMargin = welraLioMainActivity.dpToPx(8);
        card.addView(createLabel2, layoutParams2);
        return Unit.INSTANCE;
    }
}
