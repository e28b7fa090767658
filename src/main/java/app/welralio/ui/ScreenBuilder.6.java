package app.welralio.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.android.control.TaskRunner;
import app.android.control.WorkerRegionSync;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.R;
import app.soldafen.SoldaFenSnapshot;
import app.soldafen.SoldaFenTransportContext;
import app.soldafen.SharedPools;
import java.util.Objects;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;

public final class ScreenBuilder implements Function1 {

    public final WelraLioMainActivity activity;

    /**
     * Builds the sign-in screen into the given stack layout.
     */
    private final Object buildSignInScreen(Object o) {
        var content = (LinearLayout) o;
        // The bottom padding is 20 dp plus activity.bottomInset, so the last row stays above the
        // inset area.
        content.setPadding(activity.dpToPx(activity.getDensityPadding()), 0,
                activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(20) + activity.bottomInset);
        // Clipping is turned off so the background view, whose negative start and end margins push
        // it past this padding, can draw to the screen edges instead of being cut at the padding.
        content.setClipChildren(false);
        content.setClipToPadding(false);

        var wordmark = activity.createLogoView();
        wordmark.setClickable(true);
        wordmark.setFocusable(true);
        // The transparent rounded shape gives the ripple an 8 dp corner radius without painting
        // over the logo.
        wordmark.setForeground(WelraLioMainActivity.rippleBackground(
                WelraLioMainActivity.roundedBackground(activity, Color.TRANSPARENT, activity.dpToPx(8), 12),
                WelraLioMainActivity.rippleColor()));
        WelraLioMainActivity.applyRippleTouch(wordmark);
        wordmark.setContentDescription("Northgate");
        wordmark.setTooltipText(VpnMessages2.opensInBrowser());
        wordmark.setOnClickListener(new Action2(activity, 3));
        var headerRow = new LinearLayout(activity);
        headerRow.setOrientation(LinearLayout.VERTICAL);
        // Narrow screens, small widths and large fonts put the language toggle above the logo;
        // otherwise both share one row.
        boolean languageStack = activity.isNarrowScreen() || activity.computeContentWidthDp() < 360
                || headerRow.getResources().getConfiguration().fontScale > 1.15f;
        // The toggle shows the current language: "ru" shows "Русский", and any other code,
        // including null, shows "English".
        var languageButton = activity.createLabel(
                (Objects.equals(activity.state.languageCode, "ru") ? "Русский" : "English"), 13f,
                Palette.secondaryText());
        languageButton.setGravity(android.view.Gravity.CENTER);
        languageButton.setMinimumHeight(activity.dpToPx(48));
        languageButton.setPadding(activity.dpToPx(8), 0, activity.dpToPx(8), 0);
        activity.styleAsButton(languageButton);
        WelraLioMainActivity.applyRippleTouch(languageButton);
        languageButton.setClickable(true);
        languageButton.setFocusable(true);
        languageButton.setOnClickListener(new Action2(activity, 4));
        // In the stacked layout, the language button sits end-aligned above a centered 160 by 48
        // dp logo.
        if (languageStack) {
            var languageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            languageParams.gravity = android.view.Gravity.END;
            headerRow.addView(languageButton, languageParams);

            var wordmarkParams = new LinearLayout.LayoutParams(activity.dpToPx(160), activity.dpToPx(48));
            wordmarkParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
            headerRow.addView(wordmark, wordmarkParams);
        } else {
            // In the single-row layout, the logo is centered and the language button is
            // end-aligned in the same 48 dp frame, so they can overlap. This is why the stacked
            // layout is used on narrow or large-font screens.
            var left = new FrameLayout(activity);
            left.addView(wordmark, new FrameLayout.LayoutParams(activity.dpToPx(160), activity.dpToPx(48),
                    android.view.Gravity.CENTER));
            left.addView(languageButton, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    activity.dpToPx(48), android.view.Gravity.END));
            headerRow.addView(left, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    activity.dpToPx(48)));
        }
        content.addView(headerRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        var background = new BackgroundView(activity);
        // Narrow screens use a fixed 170 dp. Otherwise the height starts from 30% of
        // screenHeightDp, so a 700 dp tall screen gives 210, which is then passed on with 170 and
        // 240.
        var theaterHeight = activity.dpToPx(!activity.isNarrowScreen()
                ? p1.a_2.h(a.a_2.E(content.getResources().getConfiguration().screenHeightDp * 0.3f), 170, 240)
                : 170);
        var backgroundParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                theaterHeight);
        // Bleed to the screen edges, overhanging the content padding.
        backgroundParams.setMarginStart(-activity.dpToPx(activity.getDensityPadding()));
        backgroundParams.setMarginEnd(-activity.dpToPx(activity.getDensityPadding()));
        // The 6 dp top and 14 dp bottom margins space the background from the header and the form.
        backgroundParams.topMargin = activity.dpToPx(6);
        backgroundParams.bottomMargin = activity.dpToPx(14);
        content.addView(background, backgroundParams);

        var form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);

        // The two hero labels read as one phrase, "VPN. / На каждый день." in Russian and "Your
        // everyday / VPN." in English, so their texts must be changed together.
        var hero = activity.createLabel(ResponseParsers.localizeLabel("VPN.", "Your everyday"),
                (activity.isNarrowScreen() ? 26f : 32f), Palette.backgroundText());
        hero.setTypeface(activity.getBoldTypeface());
        hero.setLetterSpacing(-0.045f);
        form.addView(hero, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        var heroSub = activity.createLabel(ResponseParsers.localizeLabel("На каждый день.", "VPN."),
                (activity.isNarrowScreen() ? 26f : 32f), Palette.secondaryText());
        // Light weight; API 28 and later take a numeric weight.
        Typeface typeface;
        if (Build.VERSION.SDK_INT >= 28) {
            typeface = Typeface.create(Typeface.SANS_SERIF, 300, false);
        } else {
            typeface = Typeface.create("sans-serif-light", 0);
        }
        heroSub.setTypeface(typeface);
        heroSub.setLetterSpacing(-0.045f);
        var heroSubParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        heroSubParams.topMargin = -activity.dpToPx(6);
        form.addView(heroSub, heroSubParams);

        var subtitle = activity.createLabel(
                ResponseParsers.localizeLabel("Войдите, чтобы подключить VPN.", "Sign in to connect to the VPN."),
                13f, Palette.subtleText());
        var subtitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subtitleParams.topMargin = activity.dpToPx(12);
        subtitleParams.bottomMargin = activity.dpToPx(24);
        form.addView(subtitle, subtitleParams);

        var emailButton = activity.makeOptionButton(
                ResponseParsers.localizeLabel("Войти по почте", "Sign in with email"), "mail", true,
                new Action5(activity, 28));
        form.addView(emailButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Divider with "or"
        var dividerRow = new LinearLayout(activity);
        dividerRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        // Both lines have zero width and weight 1, so they split the space left by the "or" label
        // equally.
        var line1 = new View(activity);
        line1.setBackgroundColor(Palette.outlineVariantText());
        dividerRow.addView(line1, new LinearLayout.LayoutParams(0, activity.dpToPx(1), 1f));
        var orLabel = activity.createLabel(ResponseParsers.localizeLabel("или", "or"), 12f, Palette.subtleText());
        orLabel.setGravity(android.view.Gravity.CENTER);
        orLabel.setPadding(activity.dpToPx(12), 0, activity.dpToPx(12), 0);
        dividerRow.addView(orLabel);
        var line2 = new View(activity);
        line2.setBackgroundColor(Palette.outlineVariantText());
        dividerRow.addView(line2, new LinearLayout.LayoutParams(0, activity.dpToPx(1), 1f));
        var divLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dpToPx(36));
        divLp.topMargin = activity.dpToPx(10);
        form.addView(dividerRow, divLp);

        var googleButton = new FrameLayout(activity);
        // With the palette disabled, fixed body and outline colors are used. The ripple is the
        // background text color at alpha 32.
        googleButton.setBackground(WelraLioMainActivity.rippleBackground(
                activity.buildRoundedBackground(Palette.paletteEnabled ? Palette.onSurfaceText() : Palette.body,
                        activity.dpToPx(4),
                        Palette.paletteEnabled ? Palette.outlineText() : Palette.outlineMuted, activity.dpToPx(1)),
                ColorUtils.withAlpha(Palette.backgroundText(), 32)));
        googleButton.setMinimumHeight(activity.dpToPx(52));
        googleButton.setClickable(true);
        googleButton.setFocusable(true);
        googleButton.setClickable(true);
        ResponseParsers.attachPressEffect(googleButton);
        // Unlike the localize helpers, this text checks for "en" directly, so every language other
        // than "en" gets the Russian text.
        googleButton.setContentDescription(LocalizedStrings.language.equals("en")
                ? "Continue with Google"
                : "Продолжить с Google");
        googleButton.setAccessibilityDelegate(new Button3(3));

        var googleLogo = new ImageView(activity);
        googleLogo.setImageResource(R.drawable.google_sign_in_logo);
        // The logo and the label are hidden from accessibility, so screen readers announce only
        // the button's own content description, once.
        googleLogo.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        var googleLogoLp = new FrameLayout.LayoutParams(activity.dpToPx(20), activity.dpToPx(20),
                android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
        googleLogoLp.setMarginStart(activity.dpToPx(16));
        googleButton.addView(googleLogo, googleLogoLp);

        var googleLabel = activity.createLabel(
                                LocalizedStrings.language.equals("en")
                                ? "Continue with Google"
                                : "Продолжить с Google",
                15f, Palette.paletteEnabled ? Palette.backgroundText() : Color.rgb(0xE3, 0xE3, 0xE3));
        googleLabel.setGravity(android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
        // Two lines let large font scales wrap instead of clipping inside the 52 dp minimum
        // height.
        googleLabel.setMaxLines(2);
        googleLabel.setTypeface(googleLabel.getResources().getFont(R.font.orbit_google_sans_500));
        googleLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The 46 dp start padding clears the logo: 16 dp logo margin plus 20 dp logo width leaves
        // a 10 dp gap before the text.
        googleLabel.setPadding(activity.dpToPx(46), activity.dpToPx(12), activity.dpToPx(16), activity.dpToPx(12));
        googleButton.addView(googleLabel, new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER_VERTICAL));

        googleButton.setOnClickListener(new Action2(activity, 9));
        var googleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        googleLp.topMargin = activity.dpToPx(11);
        form.addView(googleButton, googleLp);

        var telegramButton = activity.makeOptionButton(
                ResponseParsers.localizeLabel("Продолжить с Telegram", "Continue with Telegram"), "telegram", false,
                new Action5(activity, 29));
        var telegramLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        telegramLp.topMargin = activity.dpToPx(11);
        form.addView(telegramButton, telegramLp);

        // A sign-in error, if any, is shown under the sign-in buttons.
        String signinError = activity.state.signInError;
        // With no error stored, nothing is added and the form ends with the Telegram button.
        if (signinError != null) {
            var errorBanner = activity.buildBanner(Tone.DANGER, signinError);
            var errorLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            errorLp.topMargin = activity.dpToPx(12);
            form.addView(errorBanner, errorLp);
        }

        content.addView(form,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        var legalRow = new LinearLayout(activity);
        // On narrow screens the links are stacked so that both fit.
        legalRow.setOrientation(activity.isNarrowScreen() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        legalRow.setGravity(android.view.Gravity.CENTER);

        var terms = new Pair(
                LocalizedStrings.language.equals("en") ? "Terms of use" : "Условия использования",
                "https://northgate.example/legal/polzovatelskoe-soglashenie/");
        var privacy = new Pair(
                LocalizedStrings.language.equals("en") ? "Privacy" : "Приватность",
                "https://northgate.example/legal/politika-konfidentsialnosti/");

        // Terms come first and privacy second. Each pair holds the label in e and the URL in f.
        for (Pair link : u2.h_2.N(new Pair[]{terms, privacy})) {
            String label = (String) link.e;
            String url = (String) link.f;
            var labelView = activity.createLabel(label, 12f, Palette.subtleText());
            labelView.setGravity(android.view.Gravity.CENTER);
            // A 48 dp minimum keeps each small legal link a full-size touch target.
            labelView.setMinimumHeight(activity.dpToPx(48));
            labelView.setPadding(activity.dpToPx(6), activity.dpToPx(10), activity.dpToPx(6), activity.dpToPx(10));
            labelView.setPaintFlags(labelView.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
            activity.styleAsButton(labelView);
            // The content description adds the opens-in-browser note, because the underline alone
            // does not tell screen-reader users the link leaves the app.
            labelView.setContentDescription(label + ". " + VpnMessages2.opensInBrowser());
            labelView.setClickable(true);
            labelView.setFocusable(true);
            labelView.setOnClickListener(new Action7(0, activity, url));
            legalRow.addView(labelView,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        var legalLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        legalLp.topMargin = activity.dpToPx(32);
        content.addView(legalRow, legalLp);

        return t2.j_2.a;
    }

    /**
     * Builds the connection check screen into the given stack layout.
     */
    private final Object buildConnectionCheckScreen(Object o) {
        var content = (LinearLayout) o;
        String title;
        if (activity.state.vpnStatus().connected) {
            title = VpnMessages2.localize("Connection check", "Проверка соединения");
        } else {
            title = LocalizedStrings.language.equals("en") ? "Connection check · VPN disconnected"
                    : "Проверка соединения · VPN выключен";
        }
        // The header goes into content itself rather than into screenContent, so it is outside the
        // horizontal density padding applied below.
        content.addView(activity.buildScreenHeader(title));
        var screenContent = new LinearLayout(activity);
        screenContent.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is 40 dp plus bottomInset, keeping the last result above the inset
        // area.
        screenContent.setPadding(activity.dpToPx(activity.getDensityPadding()), 0,
                activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(40) + activity.bottomInset);

        SoldaFenSnapshot snapshot = activity.checkResult;
        // The transport is null when the shared pool has no task runner, and also when
        // currentTunnelState returns null, because Optional.map turns a null result into empty.
        SoldaFenTransportContext transport = java.util.Optional.ofNullable(SharedPools.acquire().taskRunner)
                .map(TaskRunner::currentTunnelState).orElse(null);

        if (!activity.state.vpnStatus().connected) {
            screenContent.addView(activity.buildCard(
                            new AccountCardRenderer(activity,
                                    LocalizedStrings.language.equals("en") ? "Connect to VPN first"
                                            : "Сначала подключите VPN",
                                    LocalizedStrings.language.equals("en")
                                            ? "Checks use the current VPN connection."
                                            : "Проверка выполняется для текущего VPN-подключения.",
                                    3)),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // The Connect row is left out while isReconnecting2 is true, leaving only the
            // explanation card and the results.
            if (!activity.isReconnecting2()) {
                var connect = WelraLioMainActivity.buildOptionRow(activity,
                        VpnMessages2.localize("Connect", "Подключить"), Palette.primaryText(),
                        -1, null, new Action5(activity, 3),
                        8);
                var connectLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        activity.buttonHeightPx(48));
                connectLp.topMargin = activity.dpToPx(10);
                screenContent.addView(connect, connectLp);
            }
            // Earlier results stay visible while disconnected, added with false instead of the
            // true used when checks are available.
            activity.addCheckResultViews(screenContent, snapshot, false);
        } else {
            // The tunnel's region code wins. The selected region is used when there is no
            // transport or when P2.j_2.U holds for its code.
            String region = transport != null && !P2.j_2.U(transport.regionCode)
                    ? transport.regionCode
                    : WelraLioMainActivity.formatRegion(activity.resolveSelectedRegion());
            String status;
            // There are three status forms: with a transport it shows network type and country,
            // without one it shows the country alone, and if P2.j_2.U holds for the region it
            // shows only "VPN connected".
            if (transport != null) {
                String network = VpnMessages2.networkTypeName(transport.networkType);
                status = VpnMessages2.localize("VPN connected · " + network + " · "
                                + LocalizedStrings.localizeCountry(region, LocalizedStrings.language),
                        "VPN подключён · " + network + " · "
                                + LocalizedStrings.localizeCountry(region, LocalizedStrings.language));
            } else if (P2.j_2.U(region)) {
                status = VpnMessages2.localize("VPN connected", "VPN подключён");
            } else {
                status = VpnMessages2.localize(
                        "VPN connected · ".concat(LocalizedStrings.localizeCountry(region, LocalizedStrings.language)),
                        "VPN подключён · ".concat(LocalizedStrings.localizeCountry(region, LocalizedStrings.language)));
            }
            screenContent.addView(activity.createLabel(status, 13f, Palette.subtleText()),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Every banner on this screen uses the INFO tone, including the unavailable notice.
            var checkTone = Tone.INFO;
            // Checks are offered only when the connection lists services to test against.
            if (transport != null && !transport.services.hosts.isEmpty()) {
                var media = transport.services.supports("media");
                // Video mode needs both the user's choice and media support, so an earlier video
                // selection is ignored on a connection without media.
                var videoCheck = activity.videoCheckSelected && media;
                if (media) {
                    var checkMode = WelraLioMainActivity.buildOptionList(activity,
                            u2.h_2.N(new String[]{
                                    VpnMessages2.localize("Quick check", "Быстрая проверка"),
                                    VpnMessages2.localize("Video check", "Проверка для видео")}),
                            videoCheck ? 1 : 0, !snapshot.isActive(),
                            new SettingsCards(activity, 6));
                    var modeLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    modeLp.topMargin = activity.dpToPx(14);
                    screenContent.addView(checkMode, modeLp);
                }
                var description = activity.createLabel(videoCheck
                                ? VpnMessages2.localize("Up to 25 seconds. Up to 8 MiB of test data.", "До 25 секунд. До 8 МиБ тестовых данных.")
                                : VpnMessages2.localize("Up to 12 seconds. Up to 256 KiB of test data.", "До 12 секунд. До 256 КиБ тестовых данных."), 14f,
                        Palette.backgroundText());
                var descriptionLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                descriptionLp.topMargin = activity.dpToPx(12);
                screenContent.addView(description, descriptionLp);
                // The video check both downloads and uploads test data.
                if (videoCheck) {
                    var transferDescription = activity.createLabel(
                            VpnMessages2.localize("Download and upload test data", "Скачивание и отправка данных для проверки"),
                            13f, Palette.subtleText());
                    var transferLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    transferLp.topMargin = activity.dpToPx(4);
                    screenContent.addView(transferDescription, transferLp);
                }
                var note = activity.createLabel(VpnMessages2.localize("The VPN also uses some data to maintain the connection.", "VPN также расходует небольшой объём данных для работы."),
                        12f, Palette.mutedText());
                var noteLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                noteLp.topMargin = activity.dpToPx(4);
                screenContent.addView(note, noteLp);

                // From here on, snapshot is dereferenced without a null check, so
                // activity.checkResult must be non-null whenever the VPN is connected and services
                // are listed.
                if (snapshot.isActive()) {
                    // When describeCheckStep returns null, the banner falls back to "Preparing the
                    // check".
                    var statusBanner = activity.buildBanner(checkTone, java.util.Optional.ofNullable(activity.describeCheckStep(
                                    snapshot))
                            .orElse(VpnMessages2.localize("Preparing the check", "Готовим проверку")));
                    var statusLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    statusLp.topMargin = activity.dpToPx(14);
                    screenContent.addView(statusBanner, statusLp);
                    var cancel = activity.makeOptionList(VpnMessages2.localize("Cancel", "Отменить"), new WorkerRegionSync(8));
                    var cancelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            activity.buttonHeightPx(48));
                    cancelLp.topMargin = activity.dpToPx(10);
                    screenContent.addView(cancel, cancelLp);
                } else {
                    // The start row passes videoCheck to its task, so the label and the mode that
                    // is started always agree.
                    var check = WelraLioMainActivity.buildOptionRow(activity,
                            (videoCheck ? VpnMessages2.localize("Check connection for video", "Проверить соединение для видео") : VpnMessages2.localize("Check stability", "Проверить стабильность")), Palette.primaryText(), -1, null, new ConsentRegionTask(activity,
                            videoCheck, 1), 8);
                    var checkLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            activity.buttonHeightPx(48));
                    checkLp.topMargin = activity.dpToPx(14);
                    screenContent.addView(check, checkLp);
                }
                activity.addCheckResultViews(screenContent, snapshot, true);
            } else {
                // Without a transport or without listed service hosts, no check can be started and
                // only this notice and past results are shown.
                var unavailable = activity.buildBanner(checkTone,
                        VpnMessages2.localize("Not available yet", "Пока недоступно") + ". "
                                + VpnMessages2.localize("This connection can't be tested yet. Your VPN is unaffected.", "Проверка этого соединения пока недоступна. На работу VPN это не влияет."));
                var unavailableLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                unavailableLp.topMargin = activity.dpToPx(14);
                screenContent.addView(unavailable, unavailableLp);
                activity.addCheckResultViews(screenContent, snapshot, false);
            }
        }

        // screenContent is attached last, after the header, so it appears below it.
        LayoutHelpers.addChild(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                content, screenContent);
        return t2.j_2.a;
    }
}
