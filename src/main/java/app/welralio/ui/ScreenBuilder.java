package app.welralio.ui;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.access.ActionTask;
import app.devicelink.ClickHandler;
import app.welralio.android.WelraLioMainActivity;
import app.update.ClickDispatcher;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

// Builds parts of the WelraLioMainActivity UI; kind selects which one.
public final class ScreenBuilder implements Function1<Object, Object> {
  public final int kind;
  public final WelraLioMainActivity activity;

  public ScreenBuilder(WelraLioMainActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  /**
   * Fills a settings card with one centered footer label whose brand name is a link. The receiver
   * must be a LinearLayout. The method always returns Unit.
   */
  private final Object addCopyrightCard(Object obj) {
    LinearLayout linearLayout = (LinearLayout) obj;
    AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
    Intrinsics.checkNotNullParameter(linearLayout, "$this$settingsCard");
    // Card padding is 18dp horizontally and 20dp vertically.
    linearLayout.setPadding(
        this.activity.dpToPx(18),
        this.activity.dpToPx(20),
        this.activity.dpToPx(18),
        this.activity.dpToPx(20));
    WelraLioMainActivity welraLioMainActivity = this.activity;
    TextView textViewCreateLabel =
        welraLioMainActivity.createLabel("", 11.0f, Palette.mutedText());
    // A 48dp minimum height keeps the label a full-size touch target even with 11sp text.
    textViewCreateLabel.setMinHeight(this.activity.dpToPx(48));
    VpnMessages2 vpnMessages2 = VpnMessages2.INSTANCE;
    String strLocalize =
        VpnMessages2.localize("© 2026 ExampleVPN", "© 2026 ExampleVPN"); // Russian: unchanged
    String str = "ExampleVPN";
    SpannableString spannableString = new SpannableString(strLocalize);
    // The span covers str.length() characters starting at iIndexOf. A negative result leaves the
    // text shown without a link.
    int iIndexOf = P2.j_2.T(strLocalize, str, 0, 6);
    if (iIndexOf >= 0) {
      // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of the link is not
      // added to it.
      spannableString.setSpan(
          new URLSpan("https://examplevpn.example"), iIndexOf, str.length() + iIndexOf, 33);
    }
    textViewCreateLabel.setText(spannableString);
    // Gravity 17 is CENTER.
    textViewCreateLabel.setGravity(17);
    textViewCreateLabel.setLineSpacing(0.0f, 1.45f);
    textViewCreateLabel.setLinkTextColor(Palette.secondaryText());
    // A transparent highlight keeps the link from being tinted when it is pressed.
    textViewCreateLabel.setHighlightColor(0);
    textViewCreateLabel.setLinksClickable(true);
    textViewCreateLabel.setFocusable(true);
    this.activity.styleAsButton(textViewCreateLabel);
    // The accessibility text adds the opens-in-browser note to the label's own text.
    textViewCreateLabel.setContentDescription(strLocalize + ". " + VpnMessages2.opensInBrowser());
    // The listener sits on the whole label rather than only on the span, so a tap anywhere on the
    // 48dp area is handled.
    textViewCreateLabel.setOnClickListener(new ClickDispatcher(spannableString, 8));
    linearLayout.addView(
        textViewCreateLabel,
        new LinearLayout.LayoutParams(-1, -2));
    return Unit.INSTANCE;
  }

  /**
   * Builds the app-selection sheet. The order is: header, divider, count and bulk-action chips,
   * search bar, one status banner, the list, and a footer. The receiver must be a LinearLayout.
   */
  private final Object buildAppSelector(Object obj) {
    ViewGroup viewGroup = (LinearLayout) obj;
    AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
    Intrinsics.checkNotNullParameter(viewGroup, "$this$sheetContainer");
    VpnMessages2 vpnMessages2 = VpnMessages2.INSTANCE;
    String strLocalize =
        VpnMessages2.localize(
            "Selected applications",
            "\u0412\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0435"
                + " \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f");
    String strLocalize2 =
        VpnMessages2.localize(
            "Select the apps that should use the VPN",
            "\u041e\u0442\u043c\u0435\u0442\u044c\u0442\u0435"
                + " \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f,"
                + " \u043a\u043e\u0442\u043e\u0440\u044b\u043c"
                + " \u043d\u0443\u0436\u0435\u043d VPN");
    viewGroup.addView(activity.createHeader(strLocalize, strLocalize2, true), new LinearLayout.LayoutParams(-1, -2));
    View view = new View(activity);
    view.setBackgroundColor(Palette.outlineVariantText());
    viewGroup.addView(view, new LinearLayout.LayoutParams(-1, activity.dpToPx(1)));
    // This ref is created empty because the chip tasks and ActionTask are built before the adapter
    // exists. They share the ref and see the adapter once it is assigned below.
    Ref.ObjectRef objectRef = new Ref.ObjectRef();
    AppState appState = this.activity.state;
    TextView textViewCreateLabel =
        this.activity.createLabel(
            VpnMessages2.appCount(appState.selectedAppIds.size()),
            13.0f,
            Palette.backgroundText());
    textViewCreateLabel.setTypeface(this.activity.getTypeface());
    FrameLayout frameLayout = new FrameLayout(this.activity);
    frameLayout.setTag("selector-keyboard-footer");
    LinearLayout linearLayout = new LinearLayout(this.activity);
    // 1 (vertical) on narrow screens, 0 (horizontal) otherwise. It is used only for the chip row.
    int orientedStackVertical = this.activity.isNarrowScreen() ? 1 : 0;
    // The outer block always stacks vertically: count label above the chip row.
    linearLayout.setOrientation(1);
    // Horizontal padding follows getDensityPadding in dp. There is no bottom padding because the
    // next view adds its own margin.
    linearLayout.setPadding(
        activity.dpToPx(this.activity.getDensityPadding()),
        activity.dpToPx(16),
        activity.dpToPx(activity.getDensityPadding()),
        0);
    // CustomAppsTask kinds 0 and 1 are wired to the two chips. Both get the same label, ref and
    // footer.
    TextView textViewCreateRegionChip =
        this.activity.createRegionChip(
            VpnMessages2.localize("Select all", "\u0412\u044b\u0431\u0440\u0430\u0442\u044c"
                + " \u0432\u0441\u0435"),
            new CustomAppsTask(this.activity, textViewCreateLabel, objectRef, frameLayout, 0));
    TextView textViewCreateRegionChip2 =
        this.activity.createRegionChip(
            VpnMessages2.localize("Clear", "\u0421\u043d\u044f\u0442\u044c\u0020\u0432\u044b\u0431\u043e\u0440"),
            new CustomAppsTask(this.activity, textViewCreateLabel, objectRef, frameLayout, 1));
    linearLayout.addView(textViewCreateLabel, new LinearLayout.LayoutParams(-1, -2));
    LinearLayout linearLayout2 = new LinearLayout(this.activity);
    linearLayout2.setOrientation(orientedStackVertical);
    // Horizontal: each chip has width 0 and weight 1, so they split the row evenly with an 8dp
    // gap. Vertical: both chips are full width with a 4dp gap.
    if (orientedStackVertical == 0) {
      linearLayout2.addView(textViewCreateRegionChip, new LinearLayout.LayoutParams(0, this.activity.scaledPx(48), 1.0f));
      LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, this.activity.scaledPx(48), 1.0f);
      layoutParams2.setMarginStart(this.activity.dpToPx(8));
      linearLayout2.addView(textViewCreateRegionChip2, layoutParams2);
    } else {
      linearLayout2.addView(textViewCreateRegionChip, new LinearLayout.LayoutParams(-1, this.activity.scaledPx(48)));
      LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, this.activity.scaledPx(48));
      layoutParams3.topMargin = this.activity.dpToPx(4);
      linearLayout2.addView(textViewCreateRegionChip2, layoutParams3);
    }
    LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
    layoutParams4.topMargin = this.activity.dpToPx(4);
    linearLayout.addView(linearLayout2, layoutParams4);
    viewGroup.addView(linearLayout, new LinearLayout.LayoutParams(-1, -2));
    LinearLayout linearLayoutBuildBanner =
        this.activity.buildBanner(
            Tone.NEUTRAL,
            VpnMessages2.localize(
                "No apps match your search.",
                "\u041f\u043e\u0020\u0432\u0430\u0448\u0435\u043c\u0443"
                    + " \u0437\u0430\u043f\u0440\u043e\u0441\u0443"
                    + " \u043d\u0438\u0447\u0435\u0433\u043e"
                    + " \u043d\u0435"
                    + " \u043d\u0430\u0439\u0434\u0435\u043d\u043e."));
    // The no-match banner starts GONE (8), so it takes no space until shown. FilterHandler and
    // filterApps receive it together with the adapter ref.
    linearLayoutBuildBanner.setVisibility(8);
    objectRef.element =
        new EntryAdapter(
            this.activity,
            appState.routes,
            new ActionTask(
                this.activity,
                textViewCreateLabel,
                objectRef,
                frameLayout));
    // Each build replaces activity.tunnelHandle with a handler bound to this sheet's adapter ref
    // and banner.
    this.activity.tunnelHandle = new FilterHandler(objectRef, linearLayoutBuildBanner);
    LinearLayout linearLayoutCreateSearchBar =
        this.activity.createSearchBar(
            VpnMessages2.localize(
                "Search apps",
                "\u041f\u043e\u0438\u0441\u043a\u0020\u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439"),
            appState.buildVariant,
            new ScreenBuilder(this.activity, 12));
    LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, this.activity.scaledPx(56));
    layoutParams5.setMarginStart(this.activity.dpToPx(this.activity.getDensityPadding()));
    layoutParams5.setMarginEnd(this.activity.dpToPx(this.activity.getDensityPadding()));
    layoutParams5.topMargin = this.activity.dpToPx(10);
    viewGroup.addView(linearLayoutCreateSearchBar, layoutParams5);
    // This is called with the same appState.buildVariant that was given to the search bar, so the
    // list starts consistent with it.
    WelraLioMainActivity.filterApps(objectRef, linearLayoutBuildBanner, appState.buildVariant);
    String str = appState.activationCode;
    // Only one status block is added. A non-null activationCode wins, then
    // activity.accessibilityHidden, then an empty routes list. Only the empty-list case adds a
    // retry button.
    if (str != null) {
      LinearLayout linearLayoutBuildBanner2 = this.activity.buildBanner(Tone.DANGER, str);
      LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, -2);
      layoutParams6.setMarginStart(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams6.setMarginEnd(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams6.topMargin = this.activity.dpToPx(10);
      viewGroup.addView(linearLayoutBuildBanner2, layoutParams6);
    } else if (this.activity.accessibilityHidden) {
      LinearLayout linearLayoutBuildBanner3 = this.activity.buildBanner(Tone.INFO, VpnMessages2.localize("Loading installed apps…", "Загружаем установленные приложения…"));
      LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, -2);
      layoutParams7.setMarginStart(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams7.setMarginEnd(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams7.topMargin = this.activity.dpToPx(10);
      viewGroup.addView(linearLayoutBuildBanner3, layoutParams7);
    } else if (appState.routes.isEmpty()) {
      LinearLayout linearLayoutBuildBanner4 = this.activity.buildBanner(Tone.WARNING, VpnMessages2.localize("Couldn't load the apps installed on this device.", "Не удалось загрузить список приложений на устройстве."));
      LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(-1, -2);
      layoutParams8.setMarginStart(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams8.setMarginEnd(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams8.topMargin = this.activity.dpToPx(10);
      viewGroup.addView(linearLayoutBuildBanner4, layoutParams8);
      LinearLayout linearLayoutAction = this.activity.createActionButton(VpnMessages2.tryAgain(), new MainActivityAction(this.activity, 0));
      LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(-1, this.activity.scaledPx(48));
      layoutParams9.setMarginStart(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams9.setMarginEnd(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams9.topMargin = this.activity.dpToPx(10);
      viewGroup.addView(linearLayoutAction, layoutParams9);
    }
    boolean isCompact = this.activity.isCompactScreen();
    // On compact screens orientedLayout is non-null and hasHeader is true. Otherwise both stay
    // null/false and the views remain in viewGroup.
    ViewGroup orientedLayout = isCompact ? LayoutHelper.createOrientedLayout(activity, 1) : null;
    boolean hasHeader = orientedLayout != null;
    // On compact screens everything above the list scrolls with it as a list header.
    if (hasHeader) {
      // The loop always takes index 0 because each removal shifts the remaining children down,
      // which preserves their order. A view must leave its old parent before addView, or Android
      // throws IllegalStateException.
      while (viewGroup.getChildCount() > 0) {
        View childAt = viewGroup.getChildAt(0);
        viewGroup.removeViewAt(0);
        orientedLayout.addView(childAt);
      }
      LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(-1, -2);
      layoutParams10.setMarginStart(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams10.setMarginEnd(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams10.topMargin = this.activity.dpToPx(8);
      // On compact screens the no-match banner sits at the end of the header, above the rows.
      // Otherwise it is added below the list.
      orientedLayout.addView(linearLayoutBuildBanner, layoutParams10);
    }
    ListView listView = new ListView(this.activity);
    if (hasHeader) {
      // isSelectable is false, so the header does not act as a clickable list item. It is attached
      // before setAdapter.
      listView.addHeaderView(orientedLayout, null, false);
      // 262144 is FOCUS_AFTER_DESCENDANTS: the search bar and chips inside the header get focus
      // before the ListView itself.
      listView.setDescendantFocusability(262144);
    }
    // Lets focusable views inside rows take focus instead of whole rows being selected.
    listView.setItemsCanFocus(true);
    Object obj2 = objectRef.element;
    // This throws if nothing has filled the shared ref yet. It names the adapter in the message.
    if (obj2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("appAdapter");
      throw null;
    }
    listView.setAdapter((EntryAdapter) obj2);
    listView.setDivider(null);
    listView.setDividerHeight(0);
    // A transparent selector drawable removes the default row press highlight.
    listView.setSelector(new ColorDrawable(0));
    listView.setVerticalScrollBarEnabled(true);
    listView.setClipToPadding(false);
    // On compact screens the list has no padding, because the header contents carry their own
    // margins. setClipToPadding(false) lets rows scroll through the padding on other screens.
    int padding = isCompact ? 0 : this.activity.dpToPx(this.activity.getDensityPadding());
    listView.setPadding(padding, isCompact ? 0 : this.activity.dpToPx(8), padding, 0);
    // Height 0 with weight 1 gives the list all the space left between the fixed parts.
    viewGroup.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
    if (!hasHeader) {
      LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(-1, -2);
      layoutParams11.setMarginStart(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams11.setMarginEnd(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams11.topMargin = this.activity.dpToPx(8);
      viewGroup.addView(linearLayoutBuildBanner, layoutParams11);
    }
    LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(-1, this.activity.scaledPx(48));
    layoutParams12.topMargin = this.activity.dpToPx(10);
    // The footer frame is attached before updateDoneButton fills it. Its height is 48 scaled px
    // with a 10dp top margin.
    viewGroup.addView(frameLayout, layoutParams12);
    WelraLioMainActivity.updateDoneButton(
        textViewCreateLabel,
        this.activity,
        objectRef,
        frameLayout,
        false);
    return Unit.INSTANCE;
  }

  /**
   * Builds the pending-confirmation screen. The Telegram sign-in method gets its own layout. Every
   * other method gets the email-verification layout. The receiver must be a LinearLayout.
   */
  private final Object buildVerificationScreen(Object obj) {
    ViewGroup viewGroup = (LinearLayout) obj;
    AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
    Intrinsics.checkNotNullParameter(viewGroup, "$this$stackScreen");
    AppState appState = this.activity.state;
    // Telegram branch: a back row, an icon tile, a title, instructions, an optional error, and a
    // "Continue with Telegram" button.
    if (appState.vpnConfig == SignInMethod.TELEGRAM) {
      MainActivityAction5 mainActivityAction5 = new MainActivityAction5(this.activity, 20);
      LinearLayout linearLayout = LayoutHelper.createLinearLayout(0, 16, this.activity);
      linearLayout.setPadding(
          this.activity.dpToPx(16),
          this.activity.dpToPx(8),
          this.activity.dpToPx(16),
          this.activity.dpToPx(4));
      VpnMessages2 vpnMessages2 = VpnMessages2.INSTANCE;
      linearLayout.addView(
          this.activity.makeIconButton("back", VpnMessages2.back(), mainActivityAction5),
          new LinearLayout.LayoutParams(
              this.activity.dpToPx(48),
              this.activity.dpToPx(48)));
      viewGroup.addView(linearLayout);
      LinearLayout linearLayoutCreateOrientedLayout =
          LayoutHelper.createOrientedLayout(this.activity, 1);
      // Bottom padding is 30dp plus activity.bottomInset, so the last button clears the bottom
      // inset.
      linearLayoutCreateOrientedLayout.setPadding(
          this.activity.dpToPx(this.activity.getDensityPadding()),
          this.activity.dpToPx(4),
          this.activity.dpToPx(this.activity.getDensityPadding()),
          this.activity.dpToPx(30)
              + this.activity.bottomInset);
      FrameLayout frameLayout = new FrameLayout(this.activity);
      frameLayout.setBackground(
          WelraLioMainActivity.roundedBackground(
              this.activity,
              Palette.onSurfaceText(),
              this.activity.dpToPx(20),
              12));
      // The icon is 26dp, centered (17) in a 56dp rounded tile.
      frameLayout.addView(
          new IconView(
              this.activity,
              this.activity,
              "telegram",
              Palette.pick(
                  Palette.link,
                  "#086B9C"),
              false),
          new FrameLayout.LayoutParams(
              this.activity.dpToPx(26),
              this.activity.dpToPx(26),
              17));
      LinearLayout.LayoutParams layoutParams =
          new LinearLayout.LayoutParams(
              this.activity.dpToPx(56),
              this.activity.dpToPx(56));
      layoutParams.topMargin = this.activity.dpToPx(26);
      linearLayoutCreateOrientedLayout.addView(frameLayout, layoutParams);
      TextView textViewCreateLabel =
          this.activity.createLabel(
              VpnMessages2.localize(
                  "Confirm in Telegram",
                  "Подтвердите в Telegram"),
              26.0f,
              Palette.backgroundText());
      textViewCreateLabel.setTypeface(this.activity.getBoldTypeface2());
      LinearLayout.LayoutParams layoutParams2 =
          new LinearLayout.LayoutParams(-1, -2);
      layoutParams2.topMargin = this.activity.dpToPx(18);
      linearLayoutCreateOrientedLayout.addView(textViewCreateLabel, layoutParams2);
      TextView textViewCreateLabel2 =
          this.activity.createLabel(
              VpnMessages2.localize(
                  "To link your accounts, open the message from @examplevpnbot in Telegram and tap Confirm.",
                  "Чтобы связать аккаунты, откройте сообщение от @examplevpnbot в Telegram и нажмите «Подтвердить»."),
              14.0f,
              Palette.mutedText());
      textViewCreateLabel2.setLineSpacing(0.0f, 1.5f);
      LinearLayout.LayoutParams layoutParams3 =
          new LinearLayout.LayoutParams(-1, -2);
      layoutParams3.topMargin = this.activity.dpToPx(8);
      linearLayoutCreateOrientedLayout.addView(textViewCreateLabel2, layoutParams3);
      // A non-null subscriptionPlanName is shown as a danger banner. It is skipped when null.
      String str = appState.subscriptionPlanName;
      if (str != null) {
        LinearLayout linearLayoutBuildBanner =
            this.activity.buildBanner(Tone.DANGER, str);
        LinearLayout.LayoutParams layoutParams4 =
            new LinearLayout.LayoutParams(-1, -2);
        layoutParams4.topMargin = this.activity.dpToPx(16);
        linearLayoutCreateOrientedLayout.addView(linearLayoutBuildBanner, layoutParams4);
      }
      String strLocalize =
          VpnMessages2.localize(
              "Continue with Telegram",
              "Продолжить в Telegram");
      MainActivityAction5 mainActivityAction52 =
          new MainActivityAction5(this.activity, 21);
      LinearLayout linearLayout2 = LayoutHelper.createLinearLayout(0, 16, this.activity);
      linearLayout2.setBackground(
          WelraLioMainActivity.createRippleDrawable(
              WelraLioMainActivity.roundedBackground(
                  this.activity,
                  Palette.primaryText(),
                  this.activity.dpToPx(10),
                  12),
              ContrastColors.withAlpha(
                  -1,
                  38)));
      linearLayout2.setElevation(0.0f);
      linearLayout2.setPadding(
          this.activity.dpToPx(20),
          0,
          this.activity.dpToPx(20),
          0);
      linearLayout2.setMinimumHeight(this.activity.dpToPx(48));
      linearLayout2.setClickable(true);
      linearLayout2.setFocusable(true);
      linearLayout2.setContentDescription(strLocalize);
      WelraLioMainActivity.applyRippleTouch(linearLayout2);
      linearLayout2.setClickable(true);
      ResponseParsers.attachPressEffect(linearLayout2);
      FrameLayout frameLayout2 = new FrameLayout(this.activity);
      TextView textViewCreateLabel3 =
          this.activity.createLabel(strLocalize, 15.0f, -1);
      textViewCreateLabel3.setTypeface(this.activity.getTypeface());
      textViewCreateLabel3.setGravity(17);
      textViewCreateLabel3.setMaxLines(2);
      // Text auto-sizes from 11 to 15 sp in 1sp steps (unit 2 is SP). With maxLines 2, long
      // translations shrink instead of clipping.
      textViewCreateLabel3.setAutoSizeTextTypeUniformWithConfiguration(
          11,
          15,
          1,
          2);
      frameLayout2.addView(
          textViewCreateLabel3,
          new FrameLayout.LayoutParams(
              -1,
              -1,
              17));
      // Runs on the next animation frame, after the label has been laid out.
      textViewCreateLabel3.postOnAnimation(
          new InvalidateRunnable(textViewCreateLabel3, 4));
      IconView iconView =
          new IconView(
              this.activity,
              this.activity,
              "telegram",
              Palette.onPrimary,
              false);
      // 8388627 is START|CENTER_VERTICAL. The icon overlays the start of the full-size centered
      // label.
      frameLayout2.addView(
          iconView,
          new FrameLayout.LayoutParams(
              this.activity.dpToPx(18),
              this.activity.dpToPx(18),
              8388627));
      linearLayout2.addView(
          frameLayout2,
          new LinearLayout.LayoutParams(0, -1, 1.0f));
      linearLayout2.setOnClickListener(new ClickDispatcher(mainActivityAction52, 7));
      LinearLayout.LayoutParams layoutParams5 =
          new LinearLayout.LayoutParams(-1, this.activity.scaledPx(48));
      layoutParams5.topMargin = this.activity.dpToPx(28);
      linearLayoutCreateOrientedLayout.addView(linearLayout2, layoutParams5);
      // Height 0 with weight 1 makes the content column fill the height below the back row.
      viewGroup.addView(
          linearLayoutCreateOrientedLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));
    } else {
      WelraLioMainActivity welraLioMainActivity = this.activity;
      LocalizedStrings localizedStrings = LocalizedStrings.INSTANCE;
      // Any language other than "en" gets the Russian text.
      viewGroup.addView(
          welraLioMainActivity.buildScreenHeader(
              LocalizedStrings.language.equals("en")
                  ? "Email verification"
                  : "Проверка почты"));
      LinearLayout linearLayout3 = new LinearLayout(this.activity);
      linearLayout3.setOrientation(1);
      linearLayout3.setPadding(
          this.activity.dpToPx(this.activity.getDensityPadding()),
          0,
          this.activity.dpToPx(this.activity.getDensityPadding()),
          this.activity.dpToPx(16)
              + this.activity.bottomInset);
      String strLocalize2 =
          LocalizedStrings.language.equals("en")
              ? "Verify your email"
              : "Подтвердите почту";
      String str2 = appState.countryCode;
      // When this check holds for appState.countryCode, the localized "Email address" label,
      // lowercased, is used in the sentence instead.
      if (P2.j_2.U(str2)) {
        VpnMessages2 vpnMessages22 = VpnMessages2.INSTANCE;
        // Locale.ROOT keeps lowercasing independent of the device locale's casing rules.
        str2 = VpnMessages2.localize("Email address", "Почта").toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(str2, "toLowerCase(...)");
      }
      // Both language versions are built. The language test below picks one.
      String strConcatThree =
          F2.a_2.u(
              "Перейдите по ссылке в письме, отправленном на ",
              str2,
              ".");
      String strConcatThree2 =
          F2.a_2.u(
              "Follow the link in the email sent to ",
              str2,
              ".");
      LayoutHelper.addViewSized(
          -1,
          -2,
          linearLayout3,
          this.activity.buildPlanSection(
              strLocalize2,
              LocalizedStrings.language.equals("en")
                  ? strConcatThree2
                  : strConcatThree,
              "mail"));
      // Error and info banners are independent: either, both, or neither may appear, with the
      // error first.
      String str3 = appState.subscriptionPlanName;
      if (str3 != null) {
        LinearLayout linearLayoutBuildBanner2 =
            this.activity.buildBanner(Tone.DANGER, str3);
        LinearLayout.LayoutParams layoutParams7 =
            new LinearLayout.LayoutParams(-1, -2);
        layoutParams7.topMargin = this.activity.dpToPx(16);
        linearLayout3.addView(linearLayoutBuildBanner2, layoutParams7);
      }
      String str4 = appState.captchaToken;
      if (str4 != null) {
        LinearLayout linearLayoutBuildBanner3 =
            this.activity.buildBanner(Tone.INFO, str4);
        LinearLayout.LayoutParams layoutParams8 =
            new LinearLayout.LayoutParams(-1, -2);
        layoutParams8.topMargin = this.activity.dpToPx(16);
        linearLayout3.addView(linearLayoutBuildBanner3, layoutParams8);
      }
      VpnMessages2 vpnMessages23 = VpnMessages2.INSTANCE;
      LinearLayout linearLayoutCreateActionRow =
          WelraLioMainActivity.createActionRow(
              this.activity,
              VpnMessages2.localize(
                  "Resend email",
                  "Отправить письмо ещё раз"),
              Palette.surfaceVariantText(),
              Palette.backgroundText(),
              null,
              new MainActivityAction5(this.activity, 16),
              24);
      LinearLayout.LayoutParams layoutParams9 =
          new LinearLayout.LayoutParams(-1, this.activity.scaledPx(48));
      layoutParams9.topMargin = this.activity.dpToPx(20);
      linearLayout3.addView(linearLayoutCreateActionRow, layoutParams9);
      String strLocalize3 =
          VpnMessages2.localize(
              "Wrong email address?",
              "Ошибка в адресе?");
      String strLocalize4 =
          VpnMessages2.localize(
              "Sign out and start over",
              "Выйти и начать заново");
      MainActivityAction5 mainActivityAction53 =
          new MainActivityAction5(this.activity, 17);
      LinearLayout linearLayout4 = new LinearLayout(this.activity);
      // Narrow screens stack the question above the sign-out link. Wider screens place them side
      // by side.
      int orientedStackVertical = this.activity.isNarrowScreen() ? 1 : 0;
      linearLayout4.setOrientation(orientedStackVertical);
      linearLayout4.setGravity(17);
      WelraLioMainActivity welraLioMainActivity2 = this.activity;
      // Only the side-by-side layout passes strLocalize3 with " " through F2.a_2.j. When stacked
      // it is used as is.
      String strConcat =
          orientedStackVertical == 0
              ? F2.a_2.j(
                  strLocalize3,
                  " ")
              : strLocalize3;
      TextView textViewCreateLabel4 =
          welraLioMainActivity2.createLabel(strConcat, 13.5f, Palette.mutedText());
      textViewCreateLabel4.setGravity(17);
      linearLayout4.addView(textViewCreateLabel4);
      TextView textViewCreateLabel5 =
          this.activity.createLabel(strLocalize4, 13.5f, Palette.secondaryText());
      textViewCreateLabel5.setTypeface((Typeface) this.activity.profileCatalogClient.getValue());
      textViewCreateLabel5.setGravity(17);
      // The 48dp minimum height and width keep the short link a full-size touch target.
      textViewCreateLabel5.setMinHeight(this.activity.dpToPx(48));
      textViewCreateLabel5.setMinWidth(this.activity.dpToPx(48));
      this.activity.styleAsButton(textViewCreateLabel5);
      textViewCreateLabel5.setOnClickListener(
          new ClickHandler(
              1,
              this.activity,
              mainActivityAction53));
      LinearLayout.LayoutParams layoutParams10 =
          new LinearLayout.LayoutParams(-2, -2);
      // The 5dp gap is added only when stacked. In a row, centered gravity aligns the two labels.
      if (orientedStackVertical != 0) {
        layoutParams10.topMargin = this.activity.dpToPx(5);
      }
      linearLayout4.addView(textViewCreateLabel5, layoutParams10);
      LinearLayout.LayoutParams layoutParams11 =
          new LinearLayout.LayoutParams(-1, -2);
      layoutParams11.topMargin = this.activity.dpToPx(24);
      linearLayout3.addView(linearLayout4, layoutParams11);
      // The dev-confirm button appears only while devConfirmAvailable is true.
      if (appState.devConfirmAvailable) {
        LinearLayout linearLayoutAction2 =
            this.activity.createActionButton(
                VpnMessages2.localize(
                    "Confirm without email (dev)",
                    "Подтвердить без письма (dev)"),
                new MainActivityAction5(this.activity, 18));
        LinearLayout.LayoutParams layoutParams12 =
            new LinearLayout.LayoutParams(-1, this.activity.scaledPx(48));
        layoutParams12.topMargin = this.activity.dpToPx(10);
        linearLayout3.addView(linearLayoutAction2, layoutParams12);
      }
      linearLayout3.addView(this.activity.createSpacerView());
      WelraLioMainActivity welraLioMainActivity3 = this.activity;
      // The label switches while isFirstLaunch is true. The action stays MainActivityAction5 kind
      // 19 in both cases.
      String strLocalize5 = appState.isFirstLaunch ? VpnMessages2.localize("Checking…", "Проверяем…") : VpnMessages2.localize("I've verified. Continue", "Я подтвердил почту");
      LinearLayout linearLayoutCreateActionRow2 = WelraLioMainActivity.createActionRow(welraLioMainActivity3, strLocalize5, Palette.primaryText(), -1, null, new MainActivityAction5(this.activity, 19), 24);
      LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(-1, this.activity.scaledPx(48));
      layoutParams13.topMargin = this.activity.dpToPx(24);
      linearLayout3.addView(linearLayoutCreateActionRow2, layoutParams13);
      // Height 0 with weight 1 lets the email column take the space left under the screen header.
      viewGroup.addView(linearLayout3, new LinearLayout.LayoutParams(-1, 0, 1.0f));
    }
    return Unit.INSTANCE;
  }
}
