package app.welralio.ui;

import app.access.MainTab;
import app.access.SettingsContinuation;
import account.Installation;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.welralio.android.WelraLioMainActivity;
import controllers.ActivityHelpers;
import app.devicelink.DeviceLinkController;
import app.devicelink.DeviceLinkRevocation;
import app.devicelink.DeviceLinkSession;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Composes the Devices, About and Privacy screens into the container of a stack screen.
 */
public final class ScreenBuilder implements Function1 {
    public final int kind;
    public final WelraLioMainActivity activity;

    /**
     * The receiver must be a LinearLayout, or the cast throws ClassCastException. Unit.INSTANCE is
     * returned to satisfy Function1.
     */
    private final Object buildDevicesScreen(Object receiver) {
        ViewGroup root = (LinearLayout) receiver;
        root.addView(activity.buildScreenHeader(Strings.localize("Devices", "\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430")));
        LinearLayout devices = new LinearLayout(activity);
        // Orientation 1 is VERTICAL. In the LayoutParams below, -1 is MATCH_PARENT and -2 is
        // WRAP_CONTENT.
        devices.setOrientation(1);
        int paddingLeft = activity.dp(activity.screenPaddingDp());
        int paddingRight = activity.dp(activity.screenPaddingDp());
        int bottomInset = activity.bottomInset;
        // bottomInset is added after the dp conversion, so it is taken as pixels. If dp(40) gives
        // 80 px and the inset is 48 px, the bottom padding is 128 px.
        devices.setPadding(paddingLeft, 0, paddingRight, activity.dp(40) + bottomInset);
        // Device quota card, shown only when the limit is positive and the used count is known.
        LinearLayout accessRows = null;
        Installation installation = activity.state.installation;
        Integer maxDevices = installation != null ? installation.maxDevices : null;
        // The quota card needs a positive maxDevices and a non-negative activeDevices. A null
        // installation or a null value in either field hides it.
        if (maxDevices != null && maxDevices > 0) {
            Installation current = activity.state.installation;
            Integer activeDevices = current != null ? current.activeDevices : null;
            if (activeDevices != null && activeDevices >= 0) {
                accessRows = activity.buildCard(new DevicesCardBuilder(activeDevices, maxDevices, activity));
            }
        }
        if (accessRows != null) {
            Layouts.addSized(-1, -2, devices, accessRows);
        }
        // accessRows is reused for the status banner only after the quota card has been added, so
        // reordering these two blocks would lose the card.
        accessRows = activity.buildStatusBanner(false);
        if (accessRows != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = activity.dp(12);
            devices.addView(accessRows, params);
        }
        LinearLayout tabNotice = activity.buildTabNotice(MainTab.DEVICES);
        if (tabNotice != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = activity.dp(12);
            devices.addView(tabNotice, params);
        }
        // Loading/error/empty placeholders.
        if (activity.state.isExpired) {
            LinearLayout loading = activity.buildNotice(Tone.INFO, Strings.localize("Loading devices\u2026",
                    "\u0417\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u043c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430\u2026"));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = activity.dp(18);
            devices.addView(loading, params);
        }
        String oauthState = activity.state.oauthState;
        if (oauthState != null) {
            LinearLayout warning = activity.buildNotice(Tone.WARNING, oauthState);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = activity.dp(18);
            devices.addView(warning, params);
            LinearLayout retry = activity.createActionButton(Strings.tryAgain(), new MainActivityAction5(activity, 22));
            // Action buttons use a fixed 48 height from heightPx, unlike the wrap-content notices.
            LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(-1, activity.heightPx(48));
            retryParams.topMargin = activity.dp(10);
            devices.addView(retry, retryParams);
        }
        // The LinkedHashSet drops duplicate appIds and keeps list order. The same set feeds the
        // device card and the session filter below, so it must be filled before both.
        Set<String> localDisk = new LinkedHashSet<>();
        for (RegisteredDeviceRecord device : activity.state.excludedApps) localDisk.add(device.appId);
        // The empty-state card appears only when the list is empty and neither the loading notice
        // nor the oauthState warning is showing. An empty list during loading or error therefore
        // adds nothing here.
        if (activity.state.excludedApps.isEmpty() && !activity.state.isExpired && activity.state.oauthState == null) {
            LinearLayout empty = activity.buildPlanSection(
                    LocalizedStrings.language.equals("en") ? "No devices yet" : "\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432 \u043f\u043e\u043a\u0430 \u043d\u0435\u0442",
                    LocalizedStrings.language.equals("en") ? "Devices linked to your account will appear here."
                            : "\u0417\u0434\u0435\u0441\u044c \u043f\u043e\u044f\u0432\u044f\u0442\u0441\u044f \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430 \u0432\u0430\u0448\u0435\u0433\u043e \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430.",
                    "phone");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = activity.dp(18);
            devices.addView(empty, params);
        } else if (!activity.state.excludedApps.isEmpty()) {
            TextView heading = activity.createTextView(LocalizedStrings.language.equals("en") ? "Your devices" : "\u0412\u0430\u0448\u0438 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = activity.dp(20);
            devices.addView(heading, params);
            LinearLayout session = activity.buildCard(new SettingsContinuation(20, activity, localDisk));
            LinearLayout.LayoutParams sessionParams = new LinearLayout.LayoutParams(-1, -2);
            sessionParams.topMargin = activity.dp(10);
            devices.addView(session, sessionParams);
            if (!activity.state.isExpired && activity.state.oauthState == null) {
                LinearLayout refresh = activity.createActionButton(Strings.localize("Refresh list",
                        "\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u0441\u043f\u0438\u0441\u043e\u043a"),
                        new MainActivityAction5(activity, 23));
                LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(-1, activity.heightPx(48));
                refreshParams.topMargin = activity.dp(20);
                devices.addView(refresh, refreshParams);
            }
        }
        // Sign-in sessions started from the phone that are not yet among the listed devices,
        // or whose revocation is pending or was requested during this visit.
        DeviceLinkController linkController = activity.deviceLinkController();
        Iterable sessions = linkController.sessions();
        Set revokedThisVisit = linkController.revokedThisVisit;
        List pendingSessions = new ArrayList<>();
        for (Object item : sessions) {
            DeviceLinkSession linkSession = (DeviceLinkSession) item;
            // A linked session is dropped only when its deviceId already appears among the listed
            // devices. A linked session with a null deviceId is always kept.
            if (DeviceLinkSession.LINKED_STATUSES.contains(linkSession.status)) {
                String deviceId = linkSession.deviceId;
                if (deviceId != null && localDisk.contains(deviceId)) {
                    continue;
                }
            } else {
                DeviceLinkRevocation revocation = linkSession.revocation;
                // Because && binds tighter than ||, this skips a non-linked session when it has no
                // revocation, when the revocation was not requested, or when the status is not
                // "pending" and the id is not in revokedThisVisit. For example, a requested
                // revocation whose status has left "pending" is still kept if its id was revoked
                // during this visit.
                if (revocation == null || !revocation.requested
                        || !revocation.status.equals("pending") && !revokedThisVisit.contains(linkSession.id)) {
                    continue;
                }
            }
            pendingSessions.add(item);
        }
        LinearLayout deviceLinks;
        // With no pending sessions, deviceLinks stays null and the whole section, heading
        // included, is left out.
        if (pendingSessions.isEmpty()) {
            deviceLinks = null;
        } else {
            // The section is built with the link controller's host context and helpers rather than
            // with activity directly.
            deviceLinks = new LinearLayout(linkController.host.context);
            deviceLinks.setOrientation(1);
            ActivityHelpers helpers = linkController.helpers();
            String label = Strings.localize("Sign-in from the phone",
                    "\u0412\u0445\u043e\u0434 \u0441 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430");
            DeviceLinkController.addRow(linkController, deviceLinks, ((WelraLioMainActivity) helpers.activity).createTextView(label), 0, 0, 6);
            ActivityHelpers rowHelpers = linkController.helpers();
            SettingsContinuation rows = new SettingsContinuation(4, pendingSessions, linkController);
            DeviceLinkController.addRow(linkController, deviceLinks, ((WelraLioMainActivity) rowHelpers.activity).buildCard(rows), 8, 0, 4);
        }
        if (deviceLinks != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = activity.dp(20);
            devices.addView(deviceLinks, params);
        }
        // The add-device button is always added last, whatever the list, loading or error state.
        LinearLayout addDevice = activity.createActionButton(Strings.localize("Add a device",
                "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e"), new MainActivityAction5(activity, 24));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, activity.heightPx(48));
        params.topMargin = activity.dp(20);
        devices.addView(addDevice, params);
        // The container is attached to root only after all of its children are added.
        root.addView(devices, new LinearLayout.LayoutParams(-1, -2));
        return Unit.INSTANCE;
    }

    /**
     * The About screen has no loading or error states; it always shows the same two cards.
     */
    private final Object buildAboutScreen(Object receiver) {
        ViewGroup root = (LinearLayout) receiver;
        String title = Strings.localize("About", "О приложении");
        root.addView(activity.buildScreenHeader(title));
        LinearLayout about = new LinearLayout(activity);
        about.setOrientation(1);
        int paddingLeft = activity.dp(activity.screenPaddingDp());
        int paddingRight = activity.dp(activity.screenPaddingDp());
        int bottomInset = activity.bottomInset;
        about.setPadding(paddingLeft, 0, paddingRight, activity.dp(40) + bottomInset);
        // Both About cards are filled by further ScreenBuilder instances, selected by kind 27 and
        // 28.
        Layouts.addSized(-1, -2, about, activity.buildCard(new ScreenBuilder(activity, 27)));
        TextView footer = activity.createTextView(Strings.localize("Company and legal information",
                "\u041e \u043a\u043e\u043c\u043f\u0430\u043d\u0438\u0438 \u0438 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u044b"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = activity.dp(20);
        about.addView(footer, params);
        LinearLayout aboutRows = activity.buildCard(new ScreenBuilder(activity, 28));
        LinearLayout.LayoutParams rowsParams = new LinearLayout.LayoutParams(-1, -2);
        rowsParams.topMargin = activity.dp(10);
        about.addView(aboutRows, rowsParams);
        root.addView(about, new LinearLayout.LayoutParams(-1, -2));
        return Unit.INSTANCE;
    }

    /**
     * The Privacy screen's content depends on checksAllowed, checkRequested and checkStepName, all
     * read from activity at build time.
     */
    private final Object buildPrivacyScreen(Object receiver) {
        LinearLayout root = (LinearLayout) receiver;
        root.addView(activity.buildScreenHeader(LocalizedStrings.language.equals("en") ? "Privacy" : "\u041f\u0440\u0438\u0432\u0430\u0442\u043d\u043e\u0441\u0442\u044c"));
        LinearLayout privacy = new LinearLayout(activity);
        privacy.setOrientation(1);
        int paddingLeft = activity.dp(activity.screenPaddingDp());
        int paddingRight = activity.dp(activity.screenPaddingDp());
        int bottomInset = activity.bottomInset;
        privacy.setPadding(paddingLeft, 0, paddingRight, activity.dp(40) + bottomInset);
        // While checks are not allowed, only a loading notice or an error with retry is shown. The
        // settings cards and options appear only in the other branch.
        if (!activity.checksAllowed) {
            if (activity.checkRequested) {
                LinearLayout loading = activity.buildNotice(Tone.INFO, Strings.localize("Loading privacy settings\u2026",
                        "\u0417\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u043c \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043a\u043e\u043d\u0444\u0438\u0434\u0435\u043d\u0446\u0438\u0430\u043b\u044c\u043d\u043e\u0441\u0442\u0438\u2026"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.topMargin = activity.dp(16);
                privacy.addView(loading, params);
            } else {
                String checkPolicy = activity.checkStepName;
                // Without a checkStepName the generic failure text is shown, so the warning is
                // never empty.
                if (checkPolicy == null) {
                    checkPolicy = Strings.localize("Couldn't load privacy settings.",
                            "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043a\u043e\u043d\u0444\u0438\u0434\u0435\u043d\u0446\u0438\u0430\u043b\u044c\u043d\u043e\u0441\u0442\u0438.");
                }
                LinearLayout warning = activity.buildNotice(Tone.WARNING, checkPolicy);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.topMargin = activity.dp(14);
                privacy.addView(warning, params);
                LinearLayout retry = activity.createActionButton(Strings.tryAgain(), new MainActivityAction5(activity, 9));
                LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(-1, activity.heightPx(48));
                retryParams.topMargin = activity.dp(10);
                privacy.addView(retry, retryParams);
            }
        } else {
            // Here checkRequested means a save or update is running, so the notice sits above the
            // still-visible settings.
            if (activity.checkRequested) {
                // This text is looked up by its Russian key through LocalizedStrings.getString
                // rather than picked from an English/Russian pair.
                LinearLayout saving = activity.buildNotice(Tone.INFO, LocalizedStrings.getString("Сохраняем или обновляем настройки…"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.topMargin = activity.dp(14);
                privacy.addView(saving, params);
            }
            String checkStepName = activity.checkStepName;
            if (checkStepName != null) {
                LinearLayout warning = activity.buildNotice(Tone.WARNING, checkStepName);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.topMargin = activity.dp(14);
                privacy.addView(warning, params);
            }
            Layouts.addSized(-1, -2, privacy, activity.buildCard(new SettingsCards(activity, 14)));
            List options = Arrays.asList(Strings.localize("Off", "\u0412\u044b\u043a\u043b."),
                    Strings.localize("Minimal", "\u041c\u0438\u043d\u0438\u043c\u0443\u043c"),
                    Strings.localize("Detailed", "\u041f\u043e\u0434\u0440\u043e\u0431\u043d\u043e"));
            // dnsMode must not be null, since a switch on a null String throws
            // NullPointerException. "diagnostic" and "support_granted" both select index 2,
            // "Detailed". Any unrecognised value selects index 1, "Minimal".
            int dnsModeIndex = switch (activity.dnsMode) {
                case "off" -> 0;
                case "diagnostic" -> 2;
                case "support_granted" -> 2;
                default -> 1;
            };
            // The option list is disabled while checkRequested is set, so the mode cannot change
            // while a save or refresh is running.
            LinearLayout optionList = WelraLioMainActivity.buildOptionList(activity, options, dnsModeIndex,
                    !activity.checkRequested, new SettingsCards(activity, 15));
            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(-1, -2);
            optionParams.topMargin = activity.dp(20);
            privacy.addView(optionList, optionParams);
            // The extra note appears only for "support_granted", although "diagnostic" selects the
            // same option.
            if (Objects.equals(activity.dnsMode, "support_granted")) {
                TextView granted = activity.createLabel(LocalizedStrings.getString("Подробные данные о работе приложения разрешены для поддержки."), 12.0F, Palette.mutedText());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.topMargin = activity.dp(8);
                privacy.addView(granted, params);
            }
            TextView permissionsHeading = activity.createTextView(LocalizedStrings.language.equals("en")
                    ? "Permissions" : "\u0420\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f");
            LinearLayout.LayoutParams permissionsHeadingParams = new LinearLayout.LayoutParams(-1, -2);
            permissionsHeadingParams.topMargin = activity.dp(24);
            privacy.addView(permissionsHeading, permissionsHeadingParams);
            LinearLayout permissions = activity.buildCard(new SettingsCards(activity, 16));
            LinearLayout.LayoutParams permissionsParams = new LinearLayout.LayoutParams(-1, -2);
            permissionsParams.topMargin = activity.dp(10);
            privacy.addView(permissions, permissionsParams);
            TextView dataHeading = activity.createTextView(LocalizedStrings.language.equals("en") ? "Data" : "\u0414\u0430\u043d\u043d\u044b\u0435");
            LinearLayout.LayoutParams dataHeadingParams = new LinearLayout.LayoutParams(-1, -2);
            dataHeadingParams.topMargin = activity.dp(20);
            privacy.addView(dataHeading, dataHeadingParams);
            LinearLayout data = activity.buildCard(new SettingsCards(activity, 17));
            LinearLayout.LayoutParams dataParams = new LinearLayout.LayoutParams(-1, -2);
            dataParams.topMargin = activity.dp(10);
            privacy.addView(data, dataParams);
            TextView diagnosticsHeading = activity.createTextView(LocalizedStrings.language.equals("en")
                    ? "Connection diagnostics" : "\u0414\u0438\u0430\u0433\u043d\u043e\u0441\u0442\u0438\u043a\u0430 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f");
            LinearLayout.LayoutParams diagnosticsHeadingParams = new LinearLayout.LayoutParams(-1, -2);
            diagnosticsHeadingParams.topMargin = activity.dp(20);
            privacy.addView(diagnosticsHeading, diagnosticsHeadingParams);
            LinearLayout diagnostics = activity.buildCard(new SettingsCards(activity, 18));
            LinearLayout.LayoutParams diagnosticsParams = new LinearLayout.LayoutParams(-1, -2);
            diagnosticsParams.topMargin = activity.dp(10);
            privacy.addView(diagnostics, diagnosticsParams);
        }
        // privacy is attached to root last, after whichever branch filled it.
        Layouts.addSized(-1, -2, root, privacy);
        return Unit.INSTANCE;
    }
}
