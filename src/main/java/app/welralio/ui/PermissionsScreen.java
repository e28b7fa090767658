/*
 * Builds the Android permissions screen from one DevicePermissionSnapshot: a scrolling column of a
 * title, an intro text, five permission cards and an optional guidance message, above a fixed
 * footer of actions. Each card shows a status line and, unless the permission is already allowed,
 * a button wired to a callback passed into the constructor. The views are built once from the
 * snapshot and are not updated afterwards. Every visible string goes through localize, and every
 * size goes through dp, so both depend on the current language and screen density.
 */
package app.welralio.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.api.DispatchTask;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.compat.insets.FontHelper;
import app.closeables.IllegalEnumException;
import app.welralio.android.WelraLioMainActivity;

public final class PermissionsScreen extends LinearLayout {
  /**
   * Kept as a field so getScrollPosition can read the offset of the scrolling part. The footer
   * sits outside it.
   */
  public final ScrollView scrollView;

  public PermissionsScreen(
      WelraLioMainActivity activity,
      DevicePermissionSnapshot state,
      Function1 onPermissionAction,
      MainActivityAction4 onCheckAgain,
      MainActivityAction4 onOpenNetworkSettings,
      DispatchTask onOpenAppSettings,
      DispatchTask onContinue) {
    super(activity);
    scrollView = new ScrollView(activity);
    // The screen is itself the root column. The scroll area and the footer are its only two direct
    // children.
    LinearLayout root = this;
    root.setOrientation(VERTICAL);
    root.setTag("permissions.screen");
    root.setBackgroundColor(Palette.onSurfaceVariantDark());
    LinearLayout container = new LinearLayout(activity);
    container.setOrientation(VERTICAL);
    container.setPadding(dp(24), dp(24), dp(24), dp(24));
    ResponsiveFrameLayout content = new ResponsiveFrameLayout(container, this, getContext());
    scrollView.addView(content, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    // A height of 0 with weight 1 makes the scroll area take all the height the footer leaves, so
    // the footer stays pinned at the bottom while the cards scroll.
    root.addView(scrollView, new LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        0,
        1f));
    View title = createText(localize("Разрешения устройства", "Device permissions"), 28f, true);
    title.setTag("permissions.title");
    container.addView(title);
    // The intro text depends on whether this is the first run: first-run users are told system
    // prompts will appear, and later visits explain how to change a permission.
    TextView description = createText(state.firstRun
        ? localize(
            "Проверяем VPN и уведомления. Системные запросы появятся автоматически. Подтвердите их, чтобы завершить настройку.",
            "Checking VPN and notifications. System prompts appear automatically. Allow them to finish setup.")
        : localize(
            "Здесь показаны текущие разрешения. Чтобы изменить их, нажмите кнопку у нужного пункта или «Проверить ещё раз».",
            "Current permissions are shown below. To change them, use the button beside a permission or Check again."),
        16f, false);
    LayoutParams descriptionParams = new LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    descriptionParams.topMargin = dp(12);
    container.addView(description, descriptionParams);
    // The int given to PermissionRequestHandler selects the request: 0 is VPN, 1 notifications, 2
    // camera. The handler must use the same numbering.
    addPermissionCard(
        container,
        activity,
        this,
        state,
        "vpn",
        "VPN",
        localize(
            "Android попросит подтвердить подключение VPN. Разрешение само по себе не включает VPN.",
            "Android asks you to approve VPN connections. Giving permission does not start the VPN."),
        statusLabel(this, state.vpn),
        actionLabel(this, state.vpn),
        state.vpn == AccessState.GRANTED,
        new PermissionRequestHandler(onPermissionAction, 0));
    addPermissionCard(
        container,
        activity,
        this,
        state,
        "notifications",
        localize("Уведомления", "Notifications"),
        localize(
            "Статус VPN и сообщения о вашем доступе. Отказ не мешает подключению. Категории можно изменить в Android.",
            "VPN status and messages about your access. Declining does not block connection. You can manage categories in Android."),
        statusLabel(this, state.notifications),
        state.notifications == AccessState.GRANTED
            ? localize("Открыть настройки", "Open settings")
            : actionLabel(this, state.notifications),
        state.notifications == AccessState.GRANTED,
        new PermissionRequestHandler(onPermissionAction, 1));
    // Network always passes allowed as false, so its card always shows a settings button and never
    // gets a checkmark. Its status is fixed text, not taken from the snapshot.
    addPermissionCard(
        container,
        activity,
        this,
        state,
        "network",
        localize("Интернет и сети", "Internet and networks"),
        localize(
            "Android разрешает приложению доступ в интернет при установке. Wi-Fi, мобильные данные и ограничения трафика управляются в системных настройках.",
            "Android grants internet access when the app is installed. Manage Wi-Fi, mobile data and data restrictions in system settings."),
        localize("Отдельный запрос не нужен", "No separate prompt needed"),
        localize("Настройки сети", "Network settings"),
        false,
        onOpenNetworkSettings);
    addPermissionCard(
        container,
        activity,
        this,
        state,
        "camera",
        localize("Камера для QR-кода", "Camera for QR codes"),
        localize(
            "Нужна только для сканирования кода подключения устройства. Код можно ввести вручную.",
            "Only needed to scan a device-link code. You can enter the code manually."),
        statusLabel(this, state.camera),
        actionLabel(this, state.camera),
        state.camera == AccessState.GRANTED,
        new PermissionRequestHandler(onPermissionAction, 2));
    // Battery is also never marked allowed, so its button to open app settings is always present.
    // Only the status text changes with batteryRestricted.
    addPermissionCard(
        container,
        activity,
        this,
        state,
        "battery",
        localize("Работа в фоне", "Background activity"),
        localize(
            "Если Android прерывает VPN в фоне, проверьте ограничения батареи для 8tunnel. Это дополнительная настройка.",
            "If Android interrupts VPN in the background, review battery restrictions for 8tunnel. This setting is optional."),
        state.batteryRestricted
            ? localize("Экономия батареи действует", "Battery optimization is on")
            : localize("Без ограничения батареи", "Battery optimization is off"),
        localize("Настройки приложения", "App settings"),
        false,
        onOpenAppSettings);
    // The guidance text is optional. A null message adds nothing.
    String standardGuidance = state.message;
    if (standardGuidance != null) {
      TextView guidance = createText(standardGuidance, 15f, false);
      LayoutParams guidanceParams = new LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      guidanceParams.topMargin = dp(16);
      container.addView(guidance, guidanceParams);
    }
    LinearLayout actions = LayoutHelper.createOrientedLayout(activity, LinearLayout.VERTICAL);
    actions.setPadding(dp(24), dp(12), dp(24), dp(12));
    // Exactly one of the two blocks below runs. When the core permissions are granted the footer
    // shows the ready line; otherwise it shows the Check again button instead.
    if (state.areCorePermissionsGranted()) {
      TextView ready = createText(
          localize(
              "✓ Все необходимые разрешения выданы",
              "✓ All required permissions are allowed"),
          18f,
          true);
      ready.setTextColor(Palette.successText());
      ready.setTag("permissions.ready");
      actions.addView(ready, new LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    if (!state.areCorePermissionsGranted()) {
      Button checkAgain = createButton(
          state.busy ? localize("Ожидаем ответ системы…", "Waiting for the system…") : localize("Проверить ещё раз", "Check again"),
          "start",
          true,
          onCheckAgain);
      // While busy, the button shows the waiting label and is disabled, so a second check cannot
      // start before the system answers.
      checkAgain.setEnabled(!state.busy);
      actions.addView(checkAgain, new LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    // The label has three cases. With firstRun true and permissions missing it reads "Set up
    // later". With firstRun true and all granted it reads "Continue". With firstRun false it
    // always reads "Done".
    Button continuation = createButton(
        state.firstRun && !state.areCorePermissionsGranted()
            ? localize("Настроить позже", "Set up later")
            : state.firstRun
                ? localize("Продолжить", "Continue")
                : localize("Готово", "Done"),
        "continue",
        false,
        onContinue);
    continuation.setEnabled(!state.busy);
    LayoutParams continuationParams = new LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    continuationParams.topMargin = dp(8);
    actions.addView(continuation, continuationParams);
    // The footer gets its own responsive wrapper and is added after the scroll area, so it stays
    // visible below the cards.
    ResponsiveFrameLayout footer = new ResponsiveFrameLayout(actions, this, getContext());
    addView(footer, new LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    // The root handles window insets itself, passing itself and 0 to InsetsPaddingListener.
    root.setOnApplyWindowInsetsListener(new InsetsPaddingListener(root, 0));
  }

  /** Returns the English text when the app language is English, otherwise the Russian one. */
  public static String localize(String r, String e) {
    // Only the exact code "en" selects English; any other value yields the Russian text. The
    // language field must not be null, or equals throws.
    if (LocalizedStrings.language.equals("en")) {
      return e;
    }
    return r;
  }

  /**
   * Each card stacks a title, a status line, a description and an optional button inside a
   * rounded, outlined background with a 16dp top gap. Tags follow the pattern
   * permissions.<key>.status for the status and permissions.<key> for the button, so keys must be
   * unique across cards to keep tags distinct.
   */
  public static final void addPermissionCard(LinearLayout parent, WelraLioMainActivity activity, PermissionsScreen screen, DevicePermissionSnapshot state, String key, String title, String description, String status, String action, boolean allowed, Function0 onAction) {
    LinearLayout card = LayoutHelper.createOrientedLayout(activity, LinearLayout.VERTICAL);
    card.setPadding(screen.dp(20), screen.dp(18), screen.dp(20), screen.dp(18));
    GradientDrawable background = new GradientDrawable();
    background.setColor(Palette.surfaceHigh());
    background.setCornerRadius(screen.dp(20));
    background.setStroke(screen.dp(1), Palette.outlineVariantText());
    card.setBackground(background);
    card.addView(screen.createText(title, 18f, true));
    // An allowed permission gets a checkmark prefix and the success color, for example "✓
    // Allowed".
    TextView statusView = screen.createText(allowed ? "✓ ".concat(status) : status, 14f, false);
    statusView.setTag("permissions." + key + ".status");
    if (allowed) statusView.setTextColor(Palette.successText());
    LayoutParams statusParams = new LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    statusParams.topMargin = screen.dp(6);
    card.addView(statusView, statusParams);
    TextView descriptionView = screen.createText(description, 15f, false);
    LayoutParams descriptionParams = new LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    descriptionParams.topMargin = screen.dp(8);
    card.addView(descriptionView, descriptionParams);
    // Allowed cards get no button, so the action label passed for them is not shown. While busy,
    // the button is added but disabled.
    if (!allowed) {
      View button = screen.createButton(action, key, false, onAction);
      button.setEnabled(!state.busy);
      LayoutParams params = new LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      params.topMargin = screen.dp(10);
      card.addView(button, params);
    }
    LayoutParams cardParams = new LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    cardParams.topMargin = screen.dp(16);
    parent.addView(card, cardParams);
  }

  public static final String statusLabel(PermissionsScreen screen, AccessState state) {
    // Labels follow the declaration order of AccessState.
    switch (state.ordinal()) {
      case 0:
        return localize("Нужно разрешение", "Permission needed");
      case 1:
        return localize("Разрешено", "Allowed");
      case 2:
        return localize("Проверьте системные настройки", "Check system settings");
      case 3:
        return localize("Проверка недоступна", "Status unavailable");
      default:
        throw new IllegalEnumException();
    }
  }

  /**
   * SETTINGS points to system settings, GRANTED offers a recheck, and every other state offers
   * Allow.
   */
  public static final String actionLabel(PermissionsScreen screen, AccessState state) {
    return state == AccessState.SETTINGS
        ? localize("Открыть настройки", "Open settings")
        : state == AccessState.GRANTED
        ? localize("Проверить", "Check")
        : localize("Разрешить", "Allow");
  }

  /**
   * This is the current vertical offset of the scroll area in pixels, not in dp.
   */
  public final int getScrollPosition() {
    return scrollView.getScrollY();
  }

  /**
   * The product is truncated, not rounded. At density 2.75, dp(24) gives 66, while dp(1) gives 2
   * rather than 3.
   */
  public final int dp(int value) {
    return (int) (getResources().getDisplayMetrics().density * value);
  }

  public final Button createButton(String label, String key, boolean highlighted, Function0 onClick) {
    Button button = new Button(getContext());
    button.setText(label);
    button.setTextSize(16f);
    button.setAllCaps(false);
    // Button tags use the permissions. prefix plus the key, for example permissions.continue for
    // the footer button and permissions.start for Check again.
    button.setTag("permissions.".concat(key));
    button.setMinHeight(dp(52));
    // Both minimum heights are set because TextView's setMinHeight and View's setMinimumHeight are
    // separate limits, and measuring checks both against the 52dp touch height.
    button.setMinimumHeight(dp(52));
    button.setPadding(dp(18), dp(12), dp(18), dp(12));
    // A highlighted button has white text on the primary color; otherwise it uses the normal text
    // color on the card surface color.
    button.setTextColor(highlighted ? Color.WHITE : Palette.backgroundText());
    GradientDrawable background = new GradientDrawable();
    background.setColor(highlighted ? Palette.primaryText() : Palette.surfaceHigh());
    background.setCornerRadius(dp(24));
    button.setBackground(background);
    // The click goes through ActionClickListener with the callback and 0 rather than calling
    // onClick directly.
    button.setOnClickListener(new ActionClickListener(onClick, 0));
    return button;
  }

  public final TextView createText(String value, float size, boolean bold) {
    TextView view = new TextView(getContext());
    view.setText(value);
    view.setTextSize(size);
    // Bold text serves as a heading and gets the main text color; regular text gets the subtle
    // color.
    view.setTextColor(bold ? Palette.backgroundText() : Palette.subtleText());
    if (bold) view.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    // The extra heading styling is applied only from API 28 onward. On older versions only the
    // bold sans-serif typeface applies.
    if (bold && Build.VERSION.SDK_INT >= 28) FontHelper.applyHeading(view);
    // This adds dp(3) pixels between lines and keeps the line-height multiplier at 1.
    view.setLineSpacing(dp(3), 1f);
    return view;
  }
}
