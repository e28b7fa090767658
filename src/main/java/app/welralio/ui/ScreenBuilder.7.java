package app.welralio.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.access.SettingsAction;
import app.android.control.AuthSession;
import app.welralio.android.WelraLioMainActivity;
import app.update.DirectUpdateStore;
import app.update.PushBroadcastMessage;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Builds one screen into the view it is invoked with. Each builder casts its argument to
 * LinearLayout and returns Unit.INSTANCE as the Function1 result.
 */
public final class ScreenBuilder implements Function1 {
    public final WelraLioMainActivity activity;
    public final int kind;

    private final Object buildSettingsScreen(Object parent) {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        // A parent that is not a LinearLayout fails here with ClassCastException.
        ViewGroup $this$stackScreen = (LinearLayout) parent;
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        VpnMessages vpnMessages = VpnMessages.INSTANCE;
        $this$stackScreen.addView(welraLioMainActivity.buildScreenHeader(VpnMessages.localize("Settings",
                "Настройки")));
        LinearLayout screen = new LinearLayout(welraLioMainActivity);
        // Orientation 1 is VERTICAL, so sections stack in the order they are added. Moving an
        // addView call moves that block on screen.
        screen.setOrientation(1);
        // bottomInset is added after the dpToPx conversion, so it must already be in pixels. The
        // extra 40 dp keeps the last row clear of the bottom inset.
        screen.setPadding(welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()), 0,
                welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()),
                welraLioMainActivity.dpToPx(40) + welraLioMainActivity.bottomInset);
        String trim = StringHelpers.trimToNull(welraLioMainActivity.state.email);
        AuthSession session = welraLioMainActivity.state.session;
        // Display name: tenant name, then user name, then the part of the e-mail before '@'.
        String trim3 = StringHelpers.trimToNull(session != null ? session.tenant.name : null);
        if (trim3 == null) {
            trim3 = StringHelpers.trimToNull(welraLioMainActivity.state.userName);
            if (trim3 == null) {
                if (trim != null) {
                    int atIndex = P2.j_2.T(trim, "@", 0, 6);
                    // An e-mail without '@' is used whole as the name.
                    if (atIndex == -1) {
                        trim3 = trim;
                    } else {
                        trim3 = trim.substring(0, atIndex);
                    }
                    if (P2.j_2.U(trim3)) {
                        trim3 = null;
                    }
                } else {
                    trim3 = null;
                }
                // This fallback is reached only when tenant name, user name and e-mail all give no
                // name, so the header card always gets text.
                if (trim3 == null) {
                    trim3 = "8tunnel";
                }
            }
        }
        LayoutHelper.addWithSize(-1, -2, screen,
                welraLioMainActivity.buildCard(new AccountHeaderCard(welraLioMainActivity, trim3, trim, 2)));
        LocalizedStrings localizedStrings = LocalizedStrings.INSTANCE;
        TextView createSectionTitle = welraLioMainActivity.createSectionTitle(
                LocalizedStrings.language.equals("en") ? "My account" : "Мой аккаунт");
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Every block fills the screen width and
        // takes only its own height.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams3.topMargin = welraLioMainActivity.dpToPx(24);
        screen.addView(createSectionTitle, layoutParams3);
        LinearLayout buildCard = welraLioMainActivity.buildCard(new SettingsCards(welraLioMainActivity, 7));
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams4.topMargin = welraLioMainActivity.dpToPx(8);
        screen.addView(buildCard, layoutParams4);
        // The second account card appears only while a session is active.
        if (welraLioMainActivity.hasActiveSession()) {
            LinearLayout buildCard2 = welraLioMainActivity.buildCard(new SettingsCards(welraLioMainActivity, 8));
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams5.topMargin = welraLioMainActivity.dpToPx(10);
            screen.addView(buildCard2, layoutParams5);
        }
        TextView createSectionTitle2 = welraLioMainActivity.createSectionTitle(
                LocalizedStrings.language.equals("en") ? "Application" : "Приложение");
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams6.topMargin = welraLioMainActivity.dpToPx(20);
        screen.addView(createSectionTitle2, layoutParams6);
        LinearLayout buildCard3 = welraLioMainActivity.buildCard(new SettingsCards(welraLioMainActivity, 9));
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams7.topMargin = welraLioMainActivity.dpToPx(10);
        screen.addView(buildCard3, layoutParams7);
        // The pending release and install outcome are read once, while the screen is built. The
        // update card shows them as they were at that moment.
        PushBroadcastMessage pendingRelease = DirectUpdateStore.INSTANCE.getPendingRelease(welraLioMainActivity);
        // Mode 0 is MODE_PRIVATE. The outcome is null when nothing has been stored under that key.
        String installOutcome = welraLioMainActivity.getSharedPreferences("welralio_direct_updates_v1", 0)
                .getString("install_outcome", null);
        TextView createSectionTitle3 = welraLioMainActivity.createSectionTitle(VpnMessages.localize("App updates",
                "Обновления приложения"));
        LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams8.topMargin = welraLioMainActivity.dpToPx(20);
        screen.addView(createSectionTitle3, layoutParams8);
        LinearLayout buildCard4 = welraLioMainActivity.buildCard(new SettingsAction(welraLioMainActivity,
                pendingRelease, installOutcome, 6));
        LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams9.topMargin = welraLioMainActivity.dpToPx(10);
        screen.addView(buildCard4, layoutParams9);
        TextView createSectionTitle4 = welraLioMainActivity.createSectionTitle(VpnMessages.localize("Help",
                "Помощь"));
        LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams10.topMargin = welraLioMainActivity.dpToPx(20);
        screen.addView(createSectionTitle4, layoutParams10);
        LinearLayout buildCard5 = welraLioMainActivity.buildCard(new SettingsCards(welraLioMainActivity, 10));
        LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams11.topMargin = welraLioMainActivity.dpToPx(10);
        screen.addView(buildCard5, layoutParams11);
        TextView createSectionTitle5 = welraLioMainActivity.createSectionTitle(VpnMessages.localize("Documents",
                "Документы"));
        LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams12.topMargin = welraLioMainActivity.dpToPx(20);
        screen.addView(createSectionTitle5, layoutParams12);
        LinearLayout buildCard6 = welraLioMainActivity.buildCard(new SettingsCards(welraLioMainActivity, 11));
        LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams13.topMargin = welraLioMainActivity.dpToPx(10);
        screen.addView(buildCard6, layoutParams13);
        TextView createSectionTitle6 = welraLioMainActivity.createSectionTitle(VpnMessages.localize("Information",
                "Информация"));
        LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams14.topMargin = welraLioMainActivity.dpToPx(20);
        screen.addView(createSectionTitle6, layoutParams14);
        LinearLayout buildCard7 = welraLioMainActivity.buildCard(new SettingsCards(welraLioMainActivity, 12));
        LinearLayout.LayoutParams layoutParams15 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams15.topMargin = welraLioMainActivity.dpToPx(10);
        screen.addView(buildCard7, layoutParams15);
        LinearLayout buildCard8 = welraLioMainActivity.buildCard(new SettingsCards(welraLioMainActivity, 13));
        LinearLayout.LayoutParams layoutParams16 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams16.topMargin = welraLioMainActivity.dpToPx(16);
        screen.addView(buildCard8, layoutParams16);
        // The access banner is added only when there is a message to show.
        String str2 = welraLioMainActivity.buildAccessMessage();
        if (str2 != null) {
            // A zero in either code turns the banner into a warning.
            Integer exitCode = welraLioMainActivity.lastExitCode;
            Integer errorCode = (exitCode == null || exitCode.intValue() != 0) ? welraLioMainActivity.lastErrorCode
                    : exitCode;
            // With exitCode 3 and lastErrorCode null the banner is INFO. With exitCode 0 it is
            // WARNING whatever lastErrorCode holds. When both codes are null it stays INFO.
            Tone tone = (errorCode == null || errorCode.intValue() != 0) ? Tone.INFO : Tone.WARNING;
            LinearLayout buildBanner = welraLioMainActivity.buildBanner(tone, str2);
            LinearLayout.LayoutParams layoutParams17 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams17.topMargin = welraLioMainActivity.dpToPx(12);
            screen.addView(buildBanner, layoutParams17);
        }
        // The renew button needs both an account state among the listed values and a non-null
        // promo code. If either is missing it is left out.
        if (u2.h_2.b0(new String[]{"manual", "trial"}).contains(welraLioMainActivity.accountState)
                && welraLioMainActivity.promoCode != null) {
            LinearLayout createButton = welraLioMainActivity.createButton(VpnMessages.localize("Renew subscription",
                    "Продлить подписку"), new MainActivityAction5(welraLioMainActivity, 8));
            // The height comes from buttonHeight(48) rather than dpToPx, unlike the margins around
            // it.
            LinearLayout.LayoutParams layoutParams18 = new LinearLayout.LayoutParams(-1,
                    welraLioMainActivity.buttonHeight(48));
            layoutParams18.topMargin = welraLioMainActivity.dpToPx(12);
            screen.addView(createButton, layoutParams18);
        }
        // A 1 dp rule in the outline colour separates the cards from the version footer.
        View view = new View(welraLioMainActivity);
        view.setBackgroundColor(Palette.outlineVariantText());
        LinearLayout.LayoutParams layoutParams19 = new LinearLayout.LayoutParams(-1,
                welraLioMainActivity.dpToPx(1));
        layoutParams19.topMargin = welraLioMainActivity.dpToPx(20);
        screen.addView(view, layoutParams19);
        LinearLayout linearLayout3 = new LinearLayout(welraLioMainActivity);
        // Orientation 0 is HORIZONTAL, keeping the app name and the version text on one line.
        linearLayout3.setOrientation(0);
        TextView createLabel = welraLioMainActivity.createLabel("8tunnel · ", 12.0f, Palette.mutedText());
        createLabel.setLetterSpacing(0.027f);
        linearLayout3.addView(createLabel);
        // The version name and build number are literals, so they change only when this line is
        // edited.
        linearLayout3.addView(welraLioMainActivity.createStyledTextView(LocalizedStrings.getString(
                "{0} · сборка {1}", "1.4.25", "1014025"), 13.0f, Palette.mutedText()));
        LinearLayout.LayoutParams layoutParams20 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams20.topMargin = welraLioMainActivity.dpToPx(14);
        screen.addView(linearLayout3, layoutParams20);
        $this$stackScreen.addView(screen, new LinearLayout.LayoutParams(-1, -2));
        return Unit.INSTANCE;
    }

    private final Object buildConnectionScreen(Object parent) {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        ViewGroup $this$stackScreen = (LinearLayout) parent;
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        LocalizedStrings localizedStrings = LocalizedStrings.INSTANCE;
        $this$stackScreen.addView(welraLioMainActivity.buildScreenHeader(
                LocalizedStrings.language.equals("en") ? "Connection" : "Подключение"));
        LinearLayout screen = new LinearLayout(welraLioMainActivity);
        screen.setOrientation(1);
        screen.setPadding(welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()), 0,
                welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()),
                welraLioMainActivity.dpToPx(40) + welraLioMainActivity.bottomInset);
        // While settings are being saved, an info banner comes first, above any connection error.
        if (welraLioMainActivity.savingSettings) {
            LocalizedStrings localizedStrings2 = LocalizedStrings.INSTANCE;
            LinearLayout buildBanner = welraLioMainActivity.buildBanner(Tone.INFO, LocalizedStrings.getString(
                    "Сохраняем настройки в аккаунте…"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.topMargin = welraLioMainActivity.dpToPx(14);
            screen.addView(buildBanner, layoutParams);
        }
        String str = welraLioMainActivity.connectError;
        // A connection error adds a warning banner followed by a retry button. Without an error
        // neither is shown.
        if (str != null) {
            LinearLayout buildBanner2 = welraLioMainActivity.buildBanner(Tone.WARNING, str);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams2.topMargin = welraLioMainActivity.dpToPx(14);
            screen.addView(buildBanner2, layoutParams2);
            VpnMessages vpnMessages = VpnMessages.INSTANCE;
            LinearLayout createButton = welraLioMainActivity.createButton(VpnMessages.tryAgain(),
                    new MainActivityAction5(welraLioMainActivity, 2));
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1,
                    welraLioMainActivity.buttonHeight(48));
            layoutParams3.topMargin = welraLioMainActivity.dpToPx(12);
            screen.addView(createButton, layoutParams3);
        }
        TextView createSectionTitle = welraLioMainActivity.createSectionTitle(
                LocalizedStrings.language.equals("en") ? "Connection" : "Соединение");
        // This title has no top margin, so it sits directly under the header or the last banner.
        screen.addView(createSectionTitle, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout buildCard = welraLioMainActivity.buildCard(new SettingsCards(welraLioMainActivity, 4));
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams5.topMargin = welraLioMainActivity.dpToPx(10);
        screen.addView(buildCard, layoutParams5);
        VpnMessages vpnMessages2 = VpnMessages.INSTANCE;
        TextView createSectionTitle2 = welraLioMainActivity.createSectionTitle(VpnMessages.localize("Behavior",
                "Поведение"));
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams6.topMargin = welraLioMainActivity.dpToPx(20);
        screen.addView(createSectionTitle2, layoutParams6);
        LinearLayout buildCard2 = welraLioMainActivity.buildCard(new SettingsCards(welraLioMainActivity, 5));
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams7.topMargin = welraLioMainActivity.dpToPx(10);
        screen.addView(buildCard2, layoutParams7);
        TextView createLabel = welraLioMainActivity.createLabel(
                LocalizedStrings.language.equals("en") ? "These settings apply to your selected VPN mode." : "Эти настройки " +
                        "действуют для выбранного режима VPN.", 14.0f, Palette.subtleText());
        LinearLayout.LayoutParams lineSpacedParams = LayoutHelper.lineSpacedParams(createLabel, welraLioMainActivity.dpToPx(3), 1.0f, -1, -2);
        lineSpacedParams.topMargin = welraLioMainActivity.dpToPx(20);
        screen.addView(createLabel, lineSpacedParams);
        $this$stackScreen.addView(screen, new LinearLayout.LayoutParams(-1, -2));
        return Unit.INSTANCE;
    }

    private final Object buildAccountScreen(Object parent) {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        // Same rule as the other builders: the parent must be a LinearLayout.
        ViewGroup $this$stackScreen = (LinearLayout) parent;
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        // This screen opens with an icon container instead of a screen header. The 26 dp top
        // padding below leaves room between it and the title.
        $this$stackScreen.addView(welraLioMainActivity.createIconContainer(new MainActivityAction(
                welraLioMainActivity, 15)));
        LinearLayout linearLayout = new LinearLayout(welraLioMainActivity);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()),
                welraLioMainActivity.dpToPx(26), welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()),
                welraLioMainActivity.dpToPx(30) + welraLioMainActivity.bottomInset);
        LocalizedStrings localizedStrings = LocalizedStrings.INSTANCE;
        TextView createLabel = welraLioMainActivity.createLabel(
                LocalizedStrings.language.equals("en") ? "Create an account" : "Создать аккаунт", 32.0f,
                Palette.backgroundText());
        createLabel.setTypeface(welraLioMainActivity.getBoldTypeface());
        createLabel.setLetterSpacing(-0.045f);
        linearLayout.addView(createLabel);
        TextView createLabel2 = welraLioMainActivity.createLabel(
                LocalizedStrings.language.equals("en") ? "Use these details to sign in on your devices." : "Эти данные " +
                        "понадобятся для входа на ваших устройствах.", 16.0f, Palette.subtleText());
        createLabel2.setIncludeFontPadding(true);
        LinearLayout.LayoutParams lineSpacedParams = LayoutHelper.lineSpacedParams(createLabel2, 0.0f, 1.2f, -1, -2);
        lineSpacedParams.topMargin = welraLioMainActivity.dpToPx(6);
        linearLayout.addView(createLabel2, lineSpacedParams);
        String str = welraLioMainActivity.state.errorNotice;
        // The error notice is shown as a DANGER banner above the form, only when one is set.
        if (str != null) {
            LinearLayout buildBanner = welraLioMainActivity.buildBanner(Tone.DANGER, str);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.topMargin = welraLioMainActivity.dpToPx(18);
            linearLayout.addView(buildBanner, layoutParams);
        }
        // A second ScreenBuilder of kind 29 builds the form into its own vertical container. That
        // container goes 28 dp below the intro text, or below the error banner when one is shown.
        ScreenBuilder formBuilder = new ScreenBuilder(welraLioMainActivity, 29);
        LinearLayout linearLayout2 = new LinearLayout(welraLioMainActivity);
        linearLayout2.setOrientation(1);
        formBuilder.invoke(linearLayout2);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.topMargin = welraLioMainActivity.dpToPx(28);
        linearLayout.addView(linearLayout2, layoutParams2);
        // Height 0 with weight 1 makes this block take the space the parent has left after the
        // icon container. The weight only applies inside a LinearLayout, which the cast above
        // requires. It stretches the height only if that parent is vertical.
        $this$stackScreen.addView(linearLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        return Unit.INSTANCE;
    }

}
