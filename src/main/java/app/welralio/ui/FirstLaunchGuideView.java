/*
 * Builds one page of an eight-step first-launch guide as a vertical layout: a scrolling content
 * column on top and a fixed footer with Back, Next and, on the last step, Connect later. The
 * constructor clamps the requested page to an OnboardingStep. It then adds a header with a step
 * counter and Skip, a progress bar, a title and body, and extras for that step: a sample region
 * map, info cards, or appearance preview cards. The static helpers take the guide instance so they
 * can convert dp with its display density. Navigation, completion and choices are passed to
 * caller-supplied callbacks; the view keeps only the page number and the scroll container.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.access.BackgroundTask;
import app.access.RecoveryTask;
import app.access.SettingsContinuation;
import app.access.TaskDispatcher;
import app.android.control.ActionAdapter;
import app.android.control.ProviderSwitch;
import app.api.DispatchTask;
import app.billing.ResumeContinuation;
import app.closeables.IllegalEnumException;
import app.compat.insets.FontHelper;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.R;
import app.tunnel.vpn.SettingsStore;
import app.update.ClickDispatcher;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import kotlin.jvm.functions.Function0;

public final class FirstLaunchGuideView extends LinearLayout {
    /**
     * Keeps the caller's value unchanged; only the step lookup below clamps it. The step counter
     * text and the Back condition are computed from this raw value.
     */
    public final int page;
    /**
     * Kept in a field so its current scroll offset can be read through getContentScrollY.
     */
    public final ScrollView contentScroll;

    public FirstLaunchGuideView(
            WelraLioMainActivity activity,
            int requestedPage,
            Appearance appearance,
            SettingsStore sample,
            boolean wasLoggedIn,
            boolean notificationPermissionSeen,
            MainActivityCallback2 onNavigate,
            ActionAdapter onAppearanceChanged,
            ActionAdapter onLocaleChanged,
            DispatchTask onSampleRegionPicked,
            MainActivityCallback2 onComplete
    ) {
        super(activity);
        this.page = requestedPage;
        contentScroll = new ScrollView(activity);
        // Stretches the single child to at least the viewport height, so a short page still fills
        // the scroll area.
        contentScroll.setFillViewport(true);
        List<OnboardingStep> steps = OnboardingStep.ENTRIES;
        // coerceIn keeps the index inside 0..lastIndex. With eight entries, a request of -1 shows
        // entry 0 and a request of 9 shows entry 7, so an out-of-range page never throws here.
        OnboardingStep step = steps.get(RangesKt.coerceIn(requestedPage, 0, CollectionsKt.getLastIndex(steps)));
        // This tag and the others set below give fixed identifiers that views can be found by, for
        // example with findViewWithTag.
        setTag("first-launch.guide");
        setBackgroundColor(Palette.onSurfaceVariantDark());
        setOrientation(VERTICAL);

        LinearLayout scrollContent = new LinearLayout(activity);
        scrollContent.setOrientation(VERTICAL);
        scrollContent.setPadding(dp(24), dp(16), dp(24), dp(28));
        // A ScrollView takes a single child, so the whole column goes in through one
        // ResponsiveFrameLayout wrapper, matching the width and wrapping the height.
        contentScroll.addView(new ResponsiveFrameLayout(scrollContent, this, getContext()), new FrameLayout.LayoutParams(-1, -2));
        // A height of 0 with weight 1 gives the scroll area all the height the footer leaves. The
        // footer is added later, so it stays pinned at the bottom while only the content scrolls.
        addView(contentScroll, new LinearLayout.LayoutParams(-1, 0, 1f));
        setOnApplyWindowInsetsListener(new InsetsPaddingListener(this, 1));

        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        // One-based: page 0 reads "Step 1 of 8" and also sets the progress bar to 1.
        int stepNumber = requestedPage + 1;
        TextView stepText = createText(
                localized("Шаг " + stepNumber + " из 8",
                        "Step " + stepNumber + " of 8"),
                13f,
                false
        );
        // A width of 0 with weight 1 lets the counter take the free width and pushes Skip to the
        // trailing edge.
        header.addView(stepText, new LinearLayout.LayoutParams(0, -2, 1f));
        Button skip = createButton(localized("Пропустить", "Skip"), false, new ClearFlagTask(onComplete, 1));
        skip.setTag("first-launch.skip");
        header.addView(skip);
        addWithMargin(scrollContent, this, header, 0);

        // The language switch appears only on the globe step. Its label lists the current language
        // first, based on the same "en" check that localized uses.
        if (step == OnboardingStep.GLOBE) {
            TextView locale = createButton(
                    LocalizedStrings.language.equals("en") ? "English · Русский" : "Русский · English",
                    false,
                    new TaskDispatcher(onLocaleChanged, 14)
            );
            addWithMargin(scrollContent, this, locale, 8);
        }

        // The horizontal style attribute gives a determinate bar; a plain ProgressBar would draw
        // an indeterminate spinner.
        ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // Max 8 with progress = stepNumber: page 0 fills one eighth, and page 7 fills the bar
        // completely.
        progress.setMax(8);
        progress.setProgress(stepNumber);
        progress.setProgressTintList(ColorStateList.valueOf(Palette.secondaryText()));
        progress.setContentDescription(localized("Ход знакомства", "Guide progress"));
        addWithDefaultMargin(scrollContent, this, progress);

        TextView title = createText(ResponseParsers.getStepTitle(step), 30f, true);
        title.setTag("first-launch.title");
        addWithDefaultMargin(scrollContent, this, title);

        // Body text is picked by ordinal, so the cases must follow the order of OnboardingStep
        // entries. Any ordinal outside 0..7 throws IllegalEnumException instead of showing an
        // empty body.
        String body = switch (step.ordinal()) {
            case 0 -> ResponseParsers.localizeText(
                    "На главной находится интерактивный глобус. Поворачивайте его одним пальцем, разводите два пальца, чтобы приблизить карту. Сведите два пальца, чтобы отдалить карту.",
                    "Home has an interactive globe. Drag with one finger to rotate it and pinch out to zoom into the map. Pinch in to zoom back out."
            );
            case 1 -> ResponseParsers.localizeText(
                    "На карте нажмите на флаг или группу флагов, чтобы увидеть доступные серверы. Чтобы найти страну или город, нажмите на строку «Регион» в блоке подключения. «Автовыбор» подбирает сервер при подключении.",
                    "Tap a flag or a group of flags on the map to see available servers. Tap the Region row in the connection card to search by country or city. Auto selects a server when you connect."
            );
            case 2 -> ResponseParsers.localizeText(
                    "На главной нажмите «Через VPN» в блоке подключения. Выберите сервис или «Весь интернет», затем нажмите «Применить». Изменение региона или защиты при работающем VPN может потребовать переподключения.",
                    "On Home, tap Via VPN in the connection card. Choose a service or All internet traffic, then tap Apply. Changing the region or protection while VPN is running may require reconnecting."
            );
            case 3 -> ResponseParsers.localizeText(
                    "На главной видно, идёт ли подключение, работает ли туннель и подтверждена ли защита. Значок VPN сам по себе не подтверждает проверку. Во вкладке «Трафик» находятся скорость и объём переданных данных.",
                    "Home shows whether you are connecting, the tunnel is running, and protection has been verified. The VPN icon alone does not confirm verification. Usage shows your speed and transferred data."
            );
            case 4 -> ResponseParsers.localizeText(
                    "В «Настройках» находятся аккаунт, устройства, язык и оформление. В разделе «Разрешения устройства» можно повторить запрос VPN и уведомлений. Там же можно открыть уведомления, связаться с поддержкой и повторить это обучение. На главной «Всегда подключён» включает автоматическое восстановление VPN.",
                    "Settings contains your account, devices, language and appearance. Device permissions lets you retry VPN and notification setup. You can also read notifications, contact support and replay this guide there. Always connected on Home enables automatic VPN recovery."
            );
            case 5 -> ResponseParsers.localizeText(
                    "Срок пробного периода смотрите на главной и в «Настройках» → «Подписка». Чтобы пользоваться VPN после его окончания, откройте «Подписку» и выберите оплату на сайте или в Telegram. Выберите тариф и срок, проверьте сумму и подтвердите оплату. Вернитесь в приложение, чтобы обновить доступ после подтверждения платежа.",
                    "Check your trial's end date on Home or in Settings → Subscription. To keep using VPN after your trial, open Subscription and choose the website or Telegram. Select a plan and duration, review the total, and confirm payment. Return to the app to refresh access after payment is confirmed."
            );
            case 6 -> ResponseParsers.localizeText(
                    "Сравните, как будет выглядеть главная в каждой теме. Нажмите на понравившийся вариант: оформление изменится сразу. Системная тема следует настройкам телефона. Позже выбор можно изменить в «Настройках» → «Оформление».",
                    "Compare how Home looks in each appearance. Tap a preview to apply it immediately. System follows your phone settings. You can change this later in Settings → Appearance."
            );
            case 7 -> ResponseParsers.localizeText(
                    "Нажмите «Подключиться к VPN» и дождитесь статуса на главной. Приложение проверит доступ вашего аккаунта. Если разрешение VPN было отключено, система запросит его снова. Отключить VPN можно той же кнопкой.",
                    "Tap Connect to VPN and check the status on Home. The app verifies your account access. If VPN permission was revoked, the system asks for it again. Use the same button to disconnect."
            );
            default -> throw new IllegalEnumException();
        };
        addWithDefaultMargin(scrollContent, this, createText(body, 17f, false));

        // Every case below sets this to true and the default throws. In practice Next is enabled
        // or disabled only by the CONNECT rule further down.
        boolean canProceed;
        switch (step.ordinal()) {
            case 0:
            case 1:
                addWithDefaultMargin(
                        scrollContent,
                        this,
                        createText(
                                localized("Попробуйте: это учебная карта, выбор сервера не изменится.",
                                        "Try it: this sample map does not change your server."),
                                13f,
                                false
                        )
                );
                // Both steps that use the map get the same two fixed demo regions. Their ids carry
                // a demo- prefix, so they are kept apart from real server ids.
                List<OrbitRegionPresentation> demoRegions = CollectionsKt.listOf(
                        new OrbitRegionPresentation("demo-de", "DE", localized("Германия", "Germany"), "", true, true),
                        new OrbitRegionPresentation("demo-fi", "FI", localized("Финляндия", "Finland"), "", true, true)
                );
                // A linear search for the demo region whose id matches the sample's selected id.
                // Objects.equals allows a null id; with no match, selectedRegion stays null.
                OrbitRegionPresentation selectedRegion = null;
                for (OrbitRegionPresentation region : demoRegions) {
                    if (Objects.equals(region.id, (String) sample.selectedId)) {
                        selectedRegion = region;
                        break;
                    }
                }
                // With no selection, the map gets a null country code and the "Sample map" title,
                // and the flag that follows the empty string is true. With a selection, it gets
                // that region's code and title. The callbacks receive the demo list and the sample
                // store so that picks go only to onSampleRegionPicked.
                RegionMapView regionMap = new RegionMapView(
                        activity,
                        (TunnelState2) sample.state,
                        selectedRegion != null ? selectedRegion.countryCode : null,
                        selectedRegion != null && selectedRegion.title != null
                                ? selectedRegion.title
                                : localized("Учебная карта", "Sample map"),
                        "",
                        selectedRegion == null,
                        false,
                        "off",
                        demoRegions,
                        (String) sample.selectedId,
                        new ChoiceCallbackAdapter(demoRegions, activity, this, sample, onSampleRegionPicked),
                        false,
                        true,
                        false,
                        null,
                        new RecoveryTask(demoRegions, activity, this, sample, onSampleRegionPicked, 5),
                        (Function0) new ProviderSwitch(29),
                        false,
                        false,
                        new SettingsContinuation(28, sample, onSampleRegionPicked)
                );
                // The map gets a fixed height of 330dp, because the column it sits in has no fixed
                // height to fill.
                LinearLayout.LayoutParams mapParams = new LinearLayout.LayoutParams(-1, dp(330));
                mapParams.topMargin = dp(12);
                scrollContent.addView(regionMap, mapParams);
                // The fast-spin card is shown on the globe step only, even though the other map
                // step draws the same map.
                if (step == OnboardingStep.GLOBE) {
                    addInfoCard(activity, this, scrollContent,
                            localized("Быстрый жест", "Quick gesture"),
                            localized("На главной резкий поворот глобуса может запустить подключение. Здесь этот жест безопасен: VPN не включается.",
                                    "On Home, a deliberate fast spin can start a connection. It is safe to try here: VPN stays off."));
                }
                canProceed = true;
                break;
            case 2:
                addInfoCard(activity, this, scrollContent,
                        localized("Главная → Через VPN", "Home → Via VPN"),
                        localized("Сервис → Применить · Весь интернет → Применить", "Service → Apply · All internet traffic → Apply"));
                addInfoCard(activity, this, scrollContent,
                        localized("Учитывайте платформу", "Know your protection"),
                        localized("На Android доступны сервисы и выбор приложений. VPN защищает выбранную область; «Весь интернет» выбирается отдельно.",
                                "Android supports services and app selection. VPN protects the selected scope; All internet traffic is a separate choice."));
                canProceed = true;
                break;
            case 3:
                addInfoCard(activity, this, scrollContent, localized("Главная", "Home"),
                        localized("Сервер, подключение и проверка защиты", "Server, connection and protection verification"));
                addInfoCard(activity, this, scrollContent, VpnMessages2.localizedLabel("Data usage", "Расход данных"), localized("Скорость и переданные данные", "Speed and data usage"));
                canProceed = true;
                break;
            case 4:
                addInfoCard(activity, this, scrollContent, localized("Настройки", "Settings"),
                        localized("Аккаунт · Устройства · Уведомления · Помощь", "Account · Devices · Notifications · Help"));
                canProceed = true;
                break;
            case 5:
                addInfoCard(activity, this, scrollContent,
                        localized("Настройки → Подписка", "Settings → Subscription"),
                        localized("Проверяйте цену и срок перед подтверждением.", "Review the price and duration before confirming."));
                canProceed = true;
                break;
            case 6:
                // Builds one preview card per Appearance entry, in entry order, each showing a
                // miniature Home screen in that appearance.
                for (Appearance option : Appearance.ENTRIES) {
                    String optionId = option.id;
                    // Identity comparison works because enum constants are singletons; exactly the
                    // current appearance gets the selected styling.
                    boolean selected = option == appearance;
                    BackgroundTask select = new BackgroundTask(22, onAppearanceChanged, option);
                    // Reads the night bits of the current configuration, so the SYSTEM preview
                    // matches the phone's mode when the page is built.
                    boolean systemDark = (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
                    // LIGHT always uses light colors. SYSTEM uses light colors only when the phone
                    // is not in night mode; every other case falls back to the dark palette.
                    boolean useLightPreview = option == Appearance.LIGHT || (option == Appearance.SYSTEM && !systemDark);
                    boolean preservePaletteRestoredState = Palette.paletteEnabled;
                    // Light previews use fixed colors; the others use the dark palette.
                    PreviewColors colors = useLightPreview
                            ? new PreviewColors(
                            Color.parseColor("#E6E5EA"),
                            Color.parseColor("#F0EFF3"),
                            Color.parseColor("#211E2B"),
                            Color.parseColor("#4A4358"),
                            Color.parseColor("#6546C5"),
                            Color.parseColor("#573583")
                    )
                            : new PreviewColors(
                            Palette.darkBackground,
                            Palette.darkSurface,
                            Palette.darkText,
                            Palette.darkMutedText,
                            Palette.darkAccent,
                            Palette.darkSelectedTab
                    );

                    LinearLayout card = new LinearLayout(getContext());
                    card.setOrientation(VERTICAL);
                    card.setPadding(dp(16), dp(16), dp(16), dp(16));
                    // A selected card gets a 2dp stroke in secondaryText; the others get a 1dp
                    // outline stroke, so the chosen option stands out.
                    GradientDrawable cardBackground = roundedBox(this, Palette.onSurfaceText(), 24);
                    cardBackground.setStroke(dp(selected ? 2 : 1), selected ? Palette.secondaryText() : Palette.outlineVariantText());
                    card.setBackground(cardBackground);
                    card.setClickable(true);
                    card.setFocusable(true);
                    card.setSelected(selected);
                    // Each card gets its own tag, for example "first-launch.appearance." followed
                    // by that option's id.
                    card.setTag("first-launch.appearance.".concat(optionId));
                    card.setContentDescription(option.label() + ". "
                            + localized("Предпросмотр главной. Нажмите, чтобы применить тему.",
                            "Home preview. Tap to apply this appearance."));
                    // setStateDescription exists from API 30 (R). Passing null on unselected cards
                    // leaves them with no extra spoken state.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        card.setStateDescription(card.isSelected() ? localized("Выбрано", "Selected") : null);
                    }
                    card.setAccessibilityDelegate(new ButtonAccessibilityDelegate(4));
                    // A click runs the BackgroundTask built above, which holds onAppearanceChanged
                    // and this option.
                    card.setOnClickListener(new ClickDispatcher(select, 12));

                    // A check mark and two spaces come before the selected option's label; other
                    // labels are shown plain.
                    card.addView(createText((selected ? "✓  " : "").concat(option.label()), 18f, true));
                    TextView summary = createText(option == Appearance.SYSTEM
                            ? localized("Меняется вместе с темой телефона", "Follows your phone's appearance")
                            : localized("Так будет выглядеть главная", "How Home will look"), 14f, false);
                    LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(-1, -2);
                    summaryParams.topMargin = dp(4);
                    card.addView(summary, summaryParams);

                    LinearLayout preview = new LinearLayout(getContext());
                    preview.setOrientation(VERTICAL);
                    preview.setBackground(roundedBox(this, colors.background, 18));
                    preview.setPadding(dp(14), dp(14), dp(14), dp(14));
                    // Hides the whole mock screen from accessibility services, so a screen reader
                    // announces only the card's label and content description, not the sample
                    // texts.
                    preview.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    // tintedText replaces the palette color with the preview color set, so the
                    // mock shows the target appearance and not the current one.
                    preview.addView(tintedText(this, "Northgate", 18f, colors.text));

                    ImageView horizon = new ImageView(getContext());
                    horizon.setImageResource(R.drawable.orbit_horizon);
                    horizon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    horizon.setBackground(roundedBox(this, colors.surface, 16));
                    // Clipping to the outline makes the center-cropped image follow the rounded
                    // corners of its background.
                    horizon.setClipToOutline(true);
                    LinearLayout.LayoutParams horizonParams = new LinearLayout.LayoutParams(-1, dp(96));
                    horizonParams.topMargin = dp(12);
                    preview.addView(horizon, horizonParams);

                    LinearLayout sheet = new LinearLayout(getContext());
                    sheet.setOrientation(VERTICAL);
                    sheet.setBackground(roundedBox(this, colors.surface, 16));
                    sheet.setPadding(dp(14), dp(14), dp(14), dp(14));
                    sheet.addView(tintedText(this, localized("Регион", "Region"), 13f, colors.mutedText));
                    TextView region = tintedText(this, localized("Автовыбор", "Auto"), 16f, colors.text);
                    LinearLayout.LayoutParams regionParams = new LinearLayout.LayoutParams(-1, -2);
                    regionParams.topMargin = dp(8);
                    sheet.addView(region, regionParams);
                    // The mock Connect label stays white in every appearance and sits on that
                    // appearance's accent color.
                    TextView connect = tintedText(this, localized("Подключиться", "Connect"), 16f, Color.WHITE);
                    connect.setGravity(Gravity.CENTER);
                    connect.setPadding(dp(12), dp(12), dp(12), dp(12));
                    connect.setBackground(roundedBox(this, colors.accent, 28));
                    LinearLayout.LayoutParams connectParams = new LinearLayout.LayoutParams(-1, -2);
                    connectParams.topMargin = dp(8);
                    sheet.addView(connect, connectParams);
                    LinearLayout.LayoutParams sheetParams = new LinearLayout.LayoutParams(-1, -2);
                    sheetParams.topMargin = dp(12);
                    preview.addView(sheet, sheetParams);

                    LinearLayout navigation = new LinearLayout(getContext());
                    navigation.setGravity(Gravity.CENTER);
                    navigation.setBackground(roundedBox(this, colors.surface, 28));
                    navigation.setPadding(dp(12), dp(12), dp(12), dp(12));
                    // Only the first icon (index 0, home) gets the selected-tab color; the other
                    // three get the muted color, as on a Home screen with its tab active.
                    int index = 0;
                    for (Integer icon : CollectionsKt.listOf(
                            R.drawable.mobile_glyph_home_filled,
                            R.drawable.mobile_glyph_shield_filled,
                            R.drawable.mobile_glyph_chart,
                            R.drawable.mobile_glyph_gear_filled
                    )) {
                        ImageView tab = new ImageView(navigation.getContext());
                        tab.setImageResource(icon);
                        tab.setColorFilter(index == 0 ? colors.selectedTab : colors.mutedText);
                        // A width of 0 with weight 1 spreads the four icons evenly across the bar,
                        // each 20dp high.
                        navigation.addView(tab, new LinearLayout.LayoutParams(0, dp(20), 1f));
                        index++;
                    }
                    LinearLayout.LayoutParams navigationParams = new LinearLayout.LayoutParams(-1, -2);
                    navigationParams.topMargin = dp(12);
                    preview.addView(navigation, navigationParams);

                    LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(-1, -2);
                    previewParams.topMargin = dp(12);
                    card.addView(preview, previewParams);
                    // Each card is added with a 16dp top gap, so the options stack down the scroll
                    // column.
                    addWithMargin(scrollContent, this, card, 16);
                }
                canProceed = true;
                break;
            case 7:
                addInfoCard(activity, this, scrollContent, localized("Разрешение VPN", "VPN permission"),
                        localized("Перед подключением приложение проверит разрешение VPN.",
                                "The app checks VPN permission before connecting."));
                canProceed = true;
                break;
            default:
                throw new IllegalEnumException();
        }

        LinearLayout actions = LayoutHelper.createOrientedLayout(activity, 1);
        actions.setPadding(dp(24), dp(12), dp(24), dp(12));
        actions.setBackgroundColor(Palette.onSurfaceVariantDark());
        // The first page has no Back button, and FooterBar then receives null instead of a button.
        Button back = this.page > 0
                ? createButton(localized("Назад", "Back"), false, new BackgroundTask(23, onNavigate, this))
                : null;
        if (back != null) {
            back.setTag("first-launch.back");
        }
        // On the CONNECT step, the label reads "Go to Home" when wasLoggedIn is true and "Connect
        // to VPN" otherwise. Other steps read "Next". ResumeContinuation receives the step, both
        // callbacks and wasLoggedIn to act on the press.
        Button next = createButton(
                step == OnboardingStep.CONNECT
                        ? localized(wasLoggedIn ? "На главную" : "Подключиться к VPN", wasLoggedIn ? "Go to Home" : "Connect to VPN")
                        : localized("Далее", "Next"),
                true,
                new ResumeContinuation(step, onComplete, wasLoggedIn, onNavigate, this, 3)
        );
        next.setTag("first-launch.next");
        // Example: on CONNECT with notificationPermissionSeen true, the result is true && false,
        // so Next is disabled. On any other step the second part is true, so Next follows
        // canProceed.
        next.setEnabled(canProceed && (step != OnboardingStep.CONNECT || !notificationPermissionSeen));
        actions.addView(new FooterBar(back, next, activity, this),
                new LinearLayout.LayoutParams(-1, -2));
        // Added after the scroll area, so the footer sits below it. It is wrapped in a
        // ResponsiveFrameLayout the same way as the content.
        addView(new ResponsiveFrameLayout(actions, this, getContext()), new LinearLayout.LayoutParams(-1, -2));

        // Connect later is added to actions after the FooterBar, so it appears below Back and
        // Next, on the last step only.
        if (step == OnboardingStep.CONNECT) {
            Button connectLater = createButton(localized("Подключусь позже", "Connect later"), false, new ClearFlagTask(onComplete, 0));
            connectLater.setTag("first-launch.later");
            LinearLayout.LayoutParams laterParams = new LinearLayout.LayoutParams(-1, -2);
            laterParams.topMargin = dp(8);
            actions.addView(connectLater, laterParams);
        }
    }

    /**
     * Adds a child at full width and wrapped height, with the top margin given in dp and converted
     * through the guide's density.
     */
    public static void addWithMargin(LinearLayout parent, FirstLaunchGuideView guide, View child, int topDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = guide.dp(topDp);
        parent.addView(child, params);
    }

    /**
     * Uses a 16dp top margin, the standard gap between blocks in the content column.
     */
    public static void addWithDefaultMargin(LinearLayout parent, FirstLaunchGuideView guide, View child) {
        addWithMargin(parent, guide, child, 16);
    }

    /**
     * Returns the vertical scroll offset of the content area in pixels.
     */
    public int getContentScrollY() {
        return contentScroll.getScrollY();
    }

    public int getPage() {
        return page;
    }

    /**
     * Multiplies by the display density and casts to int, which drops the fraction. For example,
     * 330dp at density 2.625 gives 866.25, which becomes 866px.
     */
    public int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Keeps only the regions whose id is in sampleIds, in their original order, and lists their
     * titles in a dialog. Picks go through DialogClickHandler to the sample store and
     * onSampleRegionPicked, not to real settings.
     */
    public static void showSampleMapDialog(List<OrbitRegionPresentation> regions, WelraLioMainActivity activity, FirstLaunchGuideView guide, SettingsStore sample, DispatchTask onSampleRegionPicked, List<String> sampleIds) {
        ArrayList filtered = new ArrayList();
        for (Object element : regions) {
            if (sampleIds.contains(((OrbitRegionPresentation) element).id)) {
                filtered.add(element);
            }
        }
        // The dialog style follows Palette.paletteEnabled at the moment it is shown, not the
        // appearance chosen on the guide.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, Palette.paletteEnabled ? R.style.WelraLioDialogLight : R.style.WelraLioDialogDark)
                .setTitle(localized("Учебная карта", "Sample map"));
        // collectionSizeOrDefault returns the list's size, so the titles list starts with the
        // right capacity.
        ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(filtered, 10));
        for (Object t : filtered) {
            names.add(((OrbitRegionPresentation) t).title);
        }
        // The handler gets the same filtered list the titles came from, so a clicked item's index
        // matches its region. The negative button has no listener and only closes the dialog.
        builder
                .setItems((CharSequence[]) names.toArray(new String[0]), new DialogClickHandler(sample, filtered, onSampleRegionPicked, 3))
                .setNegativeButton(localized("Закрыть", "Close"), null)
                .show();
    }

    /**
     * Builds a card with 20dp rounded corners, a 1dp outline, a bold 17sp title and 15sp details
     * 8dp below it, and adds the card to parent with the default 16dp gap.
     */
    public static void addInfoCard(WelraLioMainActivity activity, FirstLaunchGuideView guide, LinearLayout parent, String title, String details) {
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(VERTICAL);
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(Palette.onSurfaceText());
        cardBackground.setCornerRadius(guide.dp(20));
        cardBackground.setStroke(guide.dp(1), Palette.outlineVariantText());
        card.setBackground(cardBackground);
        card.setPadding(guide.dp(20), guide.dp(20), guide.dp(20), guide.dp(20));
        card.addView(guide.createText(title, 17f, true));
        TextView body = guide.createText(details, 15f, false);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(-1, -2);
        bodyParams.topMargin = guide.dp(8);
        card.addView(body, bodyParams);
        addWithDefaultMargin(parent, guide, card);
    }

    /**
     * Returns a new filled drawable with corners rounded by radiusDp converted to pixels; it has
     * no stroke.
     */
    public static GradientDrawable roundedBox(FirstLaunchGuideView guide, int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(guide.dp(radiusDp));
        return drawable;
    }

    /**
     * Replaces the palette color from createText with the given color and hides the text from
     * accessibility, because these texts decorate previews.
     */
    public static TextView tintedText(FirstLaunchGuideView guide, String text, float sizeSp, int color) {
        TextView textView = guide.createText(text, sizeSp, false);
        textView.setTextColor(color);
        textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return textView;
    }

    /**
     * Only the exact value "en" selects English; any other value, such as "en-GB" or "de", returns
     * the Russian text. The language is read at each call, so text already on screen keeps the
     * language it was built with.
     */
    public static String localized(String russian, String english) {
        if (LocalizedStrings.language.equals("en")) {
            return english;
        }
        return russian;
    }

    /**
     * setTextSize with a float uses sp units. A title is bold sans-serif and in headingText color;
     * body text is in subtleText color. Both get 3dp of extra line spacing. FontHelper applies
     * further title styling only from API 28 (P) up.
     */
    public TextView createText(String value, float sizeSp, boolean title) {
        TextView text = new TextView(getContext());
        text.setText(value);
        text.setTextSize(sizeSp);
        text.setTextColor(title ? Palette.headingText() : Palette.subtleText());
        text.setLineSpacing(dp(3), 1f);
        if (title) {
            text.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }
        if (title && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            FontHelper.applyTitleStyle(text);
        }
        return text;
    }

    /**
     * Both setMinHeight and setMinimumHeight are set to 52dp, because a TextView and a View each
     * enforce their own minimum. A primary button has white text on the primaryText fill; a
     * secondary one has heading text on the surface fill. A click runs action through
     * ActionClickListener.
     */
    public Button createButton(String label, boolean primary, Function0 action) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setTextSize(16f);
        button.setAllCaps(false);
        button.setMinHeight(dp(52));
        button.setMinimumHeight(dp(52));
        button.setPadding(dp(18), dp(12), dp(18), dp(12));
        button.setTextColor(primary ? Color.WHITE : Palette.headingText());
        GradientDrawable background = new GradientDrawable();
        background.setColor(primary ? Palette.primaryText() : Palette.onSurfaceText());
        background.setCornerRadius(dp(26));
        button.setBackground(background);
        button.setOnClickListener(new ActionClickListener(action, 14));
        return button;
    }
}
