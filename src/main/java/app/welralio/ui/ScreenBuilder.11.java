package app.welralio.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.access.BackgroundTask;
import app.welralio.android.WelraLioMainActivity;
import app.android.control.ActionAdapter;
import app.android.control.RegionResolver;
import app.devicelink.ActionTask2;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.update.ClickDispatcher;
import app.util.CommonUtils;

/**
 * A single Function1 whose behaviour is chosen by variant. Instances are built with the activity
 * and a variant number, as in new ScreenBuilder(activity, 8).
 */
public final class ScreenBuilder implements Function1 {
    /**
     * Values 0 to 28 pick a branch. Any other value, including a negative one, builds the sign-up
     * fields in the default branch.
     */
    public final int variant;
    public final WelraLioMainActivity activity;

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                {
                    WelraLioMainActivity welraLioMainActivity = this.activity;
                    LinearLayout linearLayout = (LinearLayout) obj;
                    AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(linearLayout, "$this$sheetContainer");
                    // Read once here so that the footer label chosen at the end matches the state
                    // the sheet was built in.
                    boolean reconnecting = welraLioMainActivity.isReconnecting();
                    AndroidPackageCapabilities buildProfileSelection = welraLioMainActivity.state.buildProfileSelection();
                    ProfileOption component1 = buildProfileSelection.allTrafficProfile;
                    // str2 is compared with profile ids and with "custom_apps" throughout this
                    // branch, so it decides which rows show as selected. When P2.j_2.U accepts
                    // publicKey, phoneNumber is used instead.
                    String str2 = welraLioMainActivity.state.publicKey;
                    if (P2.j_2.U(str2)) {
                        str2 = welraLioMainActivity.state.phoneNumber;
                    }
                    boolean z = buildProfileSelection.arbitraryAppSelectionEnabled;
                    ArrayList component2 = buildProfileSelection.serviceProfiles;
                    // Known packages of every service profile are gathered and then reduced to
                    // installed ones. installedPackages is what custom app mode compares against
                    // selectedAppIds.
                    ArrayList arrayList = new ArrayList<>();
                    int profileCount = component2.size();
                    int i1 = 0;
                    while (i1 < profileCount) {
                        ProfileOption option = (ProfileOption) component2.get(i1);
                        i1++;
                        u2.o_2.d0(ResponseParsers.knownPackages(option.id), arrayList);
                    }
                    LinkedHashSet installedPackages = ServiceSelection.filterInstalledPackages(welraLioMainActivity, u2.i_2.I0(arrayList)).packages;
                    // Language.code "en" selects the English text. Any other code gets the
                    // non-English text.
                    boolean english = Language.code.equals("en");
                    // This English title is reused for the section title below.
                    String sectionTitle = "What uses the VPN";
                    linearLayout.addView(welraLioMainActivity.createHeader(english ? "What uses the VPN"
                            : "\u0427\u0442\u043e \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0430\u0442\u044c \u0447\u0435\u0440\u0435\u0437 VPN",
                            Language.code.equals("en") ? "Choose what uses the VPN."
                            : "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435, \u0447\u0442\u043e \u0431\u0443\u0434\u0435\u0442 \u0440\u0430\u0431\u043e\u0442\u0430\u0442\u044c \u0447\u0435\u0440\u0435\u0437 VPN.",
                            false), new LinearLayout.LayoutParams(-1, -2));
                    LinearLayout ninePatchContainer = new LinearLayout(welraLioMainActivity);
                    ninePatchContainer.setOrientation(1);
                    ninePatchContainer.setPadding(welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()), welraLioMainActivity.dpToPx(14), welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()), welraLioMainActivity.dpToPx(10));
                    // The search bar exists only when there are services. It starts from
                    // defaultRegion, and every change goes to variant 8.
                    if (!component2.isEmpty()) {
                        LinearLayout createSearchBar = welraLioMainActivity.createSearchBar(Language.code.equals("en") ? "Find a service"
                                : "\u041d\u0430\u0439\u0442\u0438 \u0441\u0435\u0440\u0432\u0438\u0441", welraLioMainActivity.defaultRegion,
                                new ScreenBuilder(welraLioMainActivity, 8));
                        LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(-1, welraLioMainActivity.heightPx(56));
                        lpParams.bottomMargin = welraLioMainActivity.dpToPx(20);
                        ninePatchContainer.addView(createSearchBar, lpParams);
                    }
                    ninePatchContainer.addView(welraLioMainActivity.createSectionTitle(!Language.code.equals("en")
                            ? "\u0427\u0442\u043e \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442 VPN" : sectionTitle));
                    FrameLayout buildAllTrafficRow = welraLioMainActivity.buildAllTrafficRow();
                    LinearLayout.LayoutParams lpParams2 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams2.topMargin = welraLioMainActivity.dpToPx(10);
                    ninePatchContainer.addView(buildAllTrafficRow, lpParams2);
                    // The retry button appears only when there is no all-traffic profile and no
                    // reconnect is in progress.
                    if (component1 == null && !welraLioMainActivity.state.isReconnecting) {
                        LinearLayout createButton = welraLioMainActivity.createButton(LocalizedStrings.tryAgain(), new MainActivityAction4(welraLioMainActivity, 22));
                        LinearLayout.LayoutParams lpParams3 = new LinearLayout.LayoutParams(-1, welraLioMainActivity.heightPx(48));
                        lpParams3.topMargin = welraLioMainActivity.dpToPx(10);
                        ninePatchContainer.addView(createButton, lpParams3);
                    }
                    if (!component2.isEmpty()) {
                        TextView createSectionTitle = welraLioMainActivity.createSectionTitle(LocalizedStrings.pick("Services", "\u0421\u0435\u0440\u0432\u0438\u0441\u044b"));
                        LinearLayout.LayoutParams lpParams4 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams4.topMargin = welraLioMainActivity.dpToPx(20);
                        ninePatchContainer.addView(createSectionTitle, lpParams4);
                        LinearLayout linearLayout2 = new LinearLayout(welraLioMainActivity);
                        linearLayout2.setOrientation(1);
                        // clipToOutline keeps row ripples and dividers inside the rounded corners.
                        linearLayout2.setBackground(WelraLioMainActivity.roundedBackground(welraLioMainActivity, Palette.getOnSurfaceText(), welraLioMainActivity.dpToPx(20), 12));
                        linearLayout2.setClipToOutline(true);
                        int serviceCount = component2.size();
                        int i3 = 0;
                        // i3 is the row index and position walks the list. i4 is the next index,
                        // assigned back to i3 at the end of each pass.
                        int position = 0;
                        while (position < serviceCount) {
                            Object item = component2.get(position);
                            position++;
                            int i4 = i3 + 1;
                            if (i3 < 0) {
                                u2.j_2.b0();
                                throw null;
                            }
                            ProfileOption profileOption = (ProfileOption) item;
                            boolean noKnownPackages = ResponseParsers.knownPackages(profileOption.id).isEmpty();
                            boolean hasKnownPackages = !noKnownPackages;
                            boolean areEqual;
                            // Services with no known packages always use the id comparison below,
                            // even when str2 is "custom_apps".
                            if (!noKnownPackages && Intrinsics.areEqual(str2, "custom_apps")) {
                                // In custom app mode a service counts as selected when all of its installed apps are selected.
                                Set selectedAppIds = welraLioMainActivity.state.selectedAppIds;
                                Collection profilePackages = ResponseParsers.installedPackagesFor(profileOption.id, installedPackages);
                                // containsAll on an empty collection is always true, so the
                                // isEmpty check is what keeps a service with no installed apps
                                // from showing as selected in custom app mode.
                                areEqual = !profilePackages.isEmpty() && selectedAppIds.containsAll(profilePackages);
                            } else {
                                areEqual = Intrinsics.areEqual(str2, profileOption.id);
                            }
                            // z2 decides whether a divider is drawn under this row.
                            boolean z2 = i3 < u2.j_2.W(component2);
                            // This click task for the option is dispatched from the row's click
                            // listener below.
                            BackgroundTask backgroundTask = new BackgroundTask(11, welraLioMainActivity, profileOption);
                            FrameLayout frameLayout = new FrameLayout(welraLioMainActivity);
                            boolean isNarrowScreen = welraLioMainActivity.isNarrowScreen();
                            // Only an id exactly equal to "gemini" gets the notice. The icon
                            // filter below matches "gemini" ignoring case.
                            String notice = Intrinsics.areEqual(profileOption.id, "gemini") ? LocalizedStrings.pick("Gemini runs inside the Google app. Selecting Gemini also sends Google app traffic through the VPN, including Search and Assistant.",
                                    "Gemini \u0440\u0430\u0431\u043e\u0442\u0430\u0435\u0442 \u0432\u043d\u0443\u0442\u0440\u0438 Google. \u0415\u0441\u043b\u0438 \u0432\u044b\u0431\u0440\u0430\u0442\u044c Gemini, \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 Google \u0442\u043e\u0436\u0435 \u0431\u0443\u0434\u0435\u0442 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c VPN, \u0432\u043a\u043b\u044e\u0447\u0430\u044f \u041f\u043e\u0438\u0441\u043a \u0438 \u0410\u0441\u0441\u0438\u0441\u0442\u0435\u043d\u0442\u0430.") : null;
                            frameLayout.setMinimumHeight(welraLioMainActivity.dpToPx(74));
                            // Rows are announced as checkboxes carrying the selected state.
                            ServiceSelection.setAccessibilityLabel(frameLayout, areEqual, "android.widget.CheckBox");
                            frameLayout.setBackground(WelraLioMainActivity.rippleBackground(welraLioMainActivity.buildRoundedBackground(areEqual ? Palette.getOnPrimaryContainer() : Palette.getOnSurfaceText(), 0, 0, 0), ContrastColors.withAlpha(Palette.getOnSurfaceText(), 230)));
                            frameLayout.setClickable(true);
                            frameLayout.setFocusable(true);
                            // Narrow screens stack the row vertically with start gravity
                            // (8388611). Wide screens lay it out horizontally, centred vertically
                            // (16).
                            LinearLayout createLinearLayout = LayoutHelper.createOrientedLayout(welraLioMainActivity, isNarrowScreen ? 1 : 0);
                            createLinearLayout.setGravity(isNarrowScreen ? 8388611 : 16);
                            createLinearLayout.setPadding(welraLioMainActivity.dpToPx(16), welraLioMainActivity.dpToPx(14), welraLioMainActivity.dpToPx(16), welraLioMainActivity.dpToPx(14));
                            String str3 = profileOption.id;
                            // iconCandidates keeps the known packages in their original order. For
                            // the "gemini" id it drops "com.google.android.googlequicksearchbox",
                            // and for any other id it keeps every entry.
                            Iterable knownPackages = ResponseParsers.knownPackages(str3);
                            ArrayList iconCandidates = new ArrayList<>();
                            for (Object candidate : knownPackages) {
                                String packageName = (String) candidate;
                                Iterable profilePackages = ResponseParsers.knownPackages(str3);
                                ArrayList usablePackages = new ArrayList<>();
                                for (Object other : profilePackages) {
                                    String otherName = (String) other;
                                    // The Google app hosts Gemini, so its icon is not used for the Gemini row.
                                    if (!str3.equalsIgnoreCase("gemini")
                                            || !Intrinsics.areEqual(otherName, "com.google.android.googlequicksearchbox")) {
                                        usablePackages.add(other);
                                    }
                                }
                                if (usablePackages.contains(packageName)) {
                                    iconCandidates.add(candidate);
                                }
                            }
                            // The first candidate whose icon loads wins. drawable stays null when
                            // there are no candidates or none of them load.
                            int candidateCount = iconCandidates.size();
                            Drawable drawable = null;
                            int i6 = 0;
                            while (i6 < candidateCount) {
                                Object candidate = iconCandidates.get(i6);
                                i6++;
                                drawable = welraLioMainActivity.loadAppIcon((String) candidate);
                                if (drawable != null) {
                                    break;
                                }
                            }
                            FrameLayout frameLayout2 = new FrameLayout(welraLioMainActivity);
                            frameLayout2.setBackground(WelraLioMainActivity.roundedBackground(welraLioMainActivity, Palette.getSurfaceVariantText(), welraLioMainActivity.dpToPx(8), 12));
                            // The icon is hidden from accessibility because the row's content
                            // description already names the service.
                            frameLayout2.setImportantForAccessibility(2);
                            Locale locale = Locale.ROOT;
                            // The resource name is "orbit_service_" plus the id lowercased with
                            // Locale.ROOT, so the lookup does not change with the device language.
                            // For example, id "YouTube" looks up "orbit_service_youtube".
                            // getIdentifier returns 0 when no such drawable exists.
                            int identifier = frameLayout2.getResources().getIdentifier("orbit_service_".concat(CommonUtils.toLowerCaseChecked(locale, "ROOT", str3, locale, "toLowerCase(...)")), "drawable", welraLioMainActivity.getPackageName());
                            String str4 = profileOption.title;
                            // Icon precedence: a bundled drawable first, then the first installed
                            // app icon, then a letter avatar when P2.j_2.U accepts the id, and
                            // createServiceIconView in every other case.
                            if (identifier != 0) {
                                frameLayout2.addView(welraLioMainActivity.createServiceIconView(str3, str4), new FrameLayout.LayoutParams(-1, -1));
                            } else if (drawable != null) {
                                ImageView imageView = new ImageView(welraLioMainActivity);
                                imageView.setImageDrawable(drawable);
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                imageView.setPadding(welraLioMainActivity.dpToPx(3), welraLioMainActivity.dpToPx(3), welraLioMainActivity.dpToPx(3), welraLioMainActivity.dpToPx(3));
                                imageView.setImportantForAccessibility(2);
                                frameLayout2.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
                            } else if (P2.j_2.U(str3)) {
                                // The avatar colour comes from the result of u2.i_2.l0 on the
                                // candidates, or from the title when that is null. The text colour
                                // is chosen to contrast with it.
                                String str5 = (String) u2.i_2.l0(iconCandidates);
                                if (str5 == null) {
                                    str5 = str4;
                                }
                                int avatarColor = ContrastColors.avatarColor(str5);
                                // The letter is uppercased with Locale.ROOT, the same locale used
                                // for the resource name.
                                String upperCase = P2.j_2.h0(1, str4).toUpperCase(locale);
                                Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                                TextView createLabel = welraLioMainActivity.createLabel(upperCase, 13.0f, ContrastColors.contrastingColor(avatarColor));
                                createLabel.setTypeface(welraLioMainActivity.getTypeface());
                                createLabel.setGravity(17);
                                createLabel.setBackground(WelraLioMainActivity.roundedBackground(welraLioMainActivity, avatarColor, welraLioMainActivity.dpToPx(8), 12));
                                createLabel.setImportantForAccessibility(2);
                                frameLayout2.addView(createLabel, new FrameLayout.LayoutParams(-1, -1));
                            } else {
                                frameLayout2.addView(welraLioMainActivity.createServiceIconView(str3, str4), new FrameLayout.LayoutParams(-1, -1));
                            }
                            ViewGroup createOrientedLayout = LayoutHelper.createOrientedLayout(welraLioMainActivity, 1);
                            TextView createLabel2 = welraLioMainActivity.createLabel(str4, 15.0f, Palette.getBackgroundText());
                            createLabel2.setTypeface(welraLioMainActivity.getTypeface());
                            // Narrow layouts allow one more title line (3 rather than 2) because
                            // the text takes the full row width.
                            createLabel2.setMaxLines(isNarrowScreen ? 3 : 2);
                            createOrientedLayout.addView(createLabel2);
                            TextView createLabel3 = welraLioMainActivity.createLabel(ServiceSelection.localizedRouteLabel(profileOption, hasKnownPackages), 13.0f, areEqual ? Palette.getBackgroundText() : Palette.getSubtleText());
                            LinearLayout.LayoutParams lineSpacedParams = LayoutHelper.lineSpacedParams(createLabel3, 0.0f, 1.15f, -1, -2);
                            lineSpacedParams.topMargin = welraLioMainActivity.dpToPx(2);
                            createOrientedLayout.addView(createLabel3, lineSpacedParams);
                            if (notice != null) {
                                TextView createLabel4 = welraLioMainActivity.createLabel(notice, 12.0f, Palette.getMutedText());
                                createLabel4.setLineSpacing(0.0f, 1.15f);
                                LinearLayout.LayoutParams lpParams5 = new LinearLayout.LayoutParams(-1, -2);
                                lpParams5.topMargin = welraLioMainActivity.dpToPx(4);
                                createOrientedLayout.addView(createLabel4, lpParams5);
                            }
                            // The toggle starts in the row's selected state. Selected rows also
                            // swap its fill and stroke colours.
                            ToggleCheckView toggleCheckView = new ToggleCheckView(welraLioMainActivity, welraLioMainActivity, areEqual);
                            if (areEqual) {
                                toggleCheckView.fillColor = Palette.getOutlineVariantText();
                                toggleCheckView.strokeColor = Palette.getOnPrimaryContainer();
                            }
                            // On narrow screens the icon and check share a top line, separated by
                            // a zero-size spacer with weight 1 that pushes the check to the end.
                            // The text sits 9dp below. On wide screens the text takes the width
                            // left between the 28dp icon and the 20dp check.
                            if (isNarrowScreen) {
                                ViewGroup createLinearLayout2 = LayoutHelper.createLinearLayout(0, 16, welraLioMainActivity);
                                createLinearLayout2.addView(frameLayout2, new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(28), welraLioMainActivity.dpToPx(28)));
                                createLinearLayout2.addView(new View(welraLioMainActivity), new LinearLayout.LayoutParams(0, 0, 1.0f));
                                createLinearLayout2.addView(toggleCheckView, new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(20), welraLioMainActivity.dpToPx(20)));
                                createLinearLayout.addView(createLinearLayout2, new LinearLayout.LayoutParams(-1, -2));
                                LinearLayout.LayoutParams lpParams6 = new LinearLayout.LayoutParams(-1, -2);
                                lpParams6.topMargin = welraLioMainActivity.dpToPx(9);
                                createLinearLayout.addView(createOrientedLayout, lpParams6);
                            } else {
                                ViewGroup.MarginLayoutParams lpParams7 = new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(28), welraLioMainActivity.dpToPx(28));
                                lpParams7.setMarginEnd(welraLioMainActivity.dpToPx(12));
                                createLinearLayout.addView(frameLayout2, lpParams7);
                                ViewGroup.MarginLayoutParams lpParams8 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                                lpParams8.setMarginEnd(welraLioMainActivity.dpToPx(12));
                                createLinearLayout.addView(createOrientedLayout, lpParams8);
                                createLinearLayout.addView(toggleCheckView, new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(20), welraLioMainActivity.dpToPx(20)));
                            }
                            frameLayout.addView(createLinearLayout, new FrameLayout.LayoutParams(-1, -2));
                            // The 1dp divider sits at the bottom (gravity 80). It is drawn between
                            // rows but never under a selected row.
                            if (z2 && !areEqual) {
                                View view = new View(welraLioMainActivity);
                                view.setBackgroundColor(Palette.getOutlineVariant());
                                frameLayout.addView(view, new FrameLayout.LayoutParams(-1, welraLioMainActivity.dpToPx(1), 80));
                            }
                            // The description reads "title. prompt", followed by ". notice" when
                            // there is one and ". Selected" when the row is selected.
                            frameLayout.setContentDescription(str4 + ". " + LocalizedStrings.servicePrompt(str4, hasKnownPackages) + (notice != null ? ". ".concat(notice) : "") + (areEqual ? CommonUtils.concatTwo(". ", LocalizedStrings.pick("Selected", "\u0412\u044b\u0431\u0440\u0430\u043d\u043e")) : ""));
                            frameLayout.setOnClickListener(new ClickDispatcher(backgroundTask, 6));
                            linearLayout2.addView(frameLayout, new LinearLayout.LayoutParams(-1, -2));
                            // The tag goes on the row just added, holding its title lowercased in
                            // the default locale. That lowercase text is what the query filter
                            // gets to work with.
                            View childAt = linearLayout2.getChildAt(linearLayout2.getChildCount() - 1);
                            String str6 = profileOption.title;
                            Locale locale1 = Locale.getDefault();
                            Intrinsics.checkNotNullExpressionValue(locale1, "getDefault(...)");
                            String lowerCase = str6.toLowerCase(locale1);
                            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                            childAt.setTag(lowerCase);
                            i3 = i4;
                        }
                        // The no-match banner starts GONE (8). Only the filter makes it visible.
                        LinearLayout buildBanner = welraLioMainActivity.buildBanner(Tone.NEUTRAL,
                                LocalizedStrings.pick("No matching services found.",
                                "\u0421\u0435\u0440\u0432\u0438\u0441\u043e\u0432 \u0441 \u0442\u0430\u043a\u0438\u043c \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435\u043c \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u043e."));
                        buildBanner.setVisibility(8);
                        welraLioMainActivity.checkTaskA = new FilterHandler(linearLayout2, buildBanner, 0);
                        // The filter runs once right away with the stored query from
                        // defaultRegion, so a search typed before the sheet was rebuilt is still
                        // applied. Later keystrokes reach checkTaskA through variant 8.
                        WelraLioMainActivity.filterChildrenByQuery(linearLayout2, buildBanner, welraLioMainActivity.defaultRegion);
                        LinearLayout.LayoutParams lpParams9 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams9.topMargin = welraLioMainActivity.dpToPx(8);
                        ninePatchContainer.addView(linearLayout2, lpParams9);
                        LinearLayout.LayoutParams lpParams10 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams10.topMargin = welraLioMainActivity.dpToPx(8);
                        ninePatchContainer.addView(buildBanner, lpParams10);
                    }
                    // The custom apps row is checked when str2 is "custom_apps". Its subtitle
                    // shows the app count, or a prompt when no app is selected.
                    if (z) {
                        int size = welraLioMainActivity.state.selectedAppIds.size();
                        FrameLayout createActionIcon = welraLioMainActivity.createActionIcon("grid");
                        FrameLayout buildOptionRow = welraLioMainActivity.buildOptionRow(createActionIcon,
                                LocalizedStrings.pick("Selected apps only",
                                "\u0422\u043e\u043b\u044c\u043a\u043e \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f"),
                                LocalizedStrings.pick("Choose apps",
                                "\u0412\u044b\u0431\u0440\u0430\u0442\u044c \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f"),
                                welraLioMainActivity.state.selectedAppIds.size() > 0 ? LocalizedStrings.vpnUsageLabel(size)
                                : LocalizedStrings.pick("Choose at least one app.",
                                "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0445\u043e\u0442\u044f \u0431\u044b \u043e\u0434\u043d\u043e \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435."),
                                Intrinsics.areEqual(str2, "custom_apps"), true, true, new MainActivityAction4(welraLioMainActivity, 23));
                        LinearLayout.LayoutParams lpParams11 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams11.topMargin = welraLioMainActivity.dpToPx(8);
                        ninePatchContainer.addView(buildOptionRow, lpParams11);
                    }
                    welraLioMainActivity.addRow(linearLayout, ninePatchContainer);
                    String str7 = welraLioMainActivity.state.activationCode;
                    // Only one banner is shown here. A non-null activationCode, shown with DANGER
                    // tone, takes precedence over the "choose at least one app" hint.
                    if (str7 != null) {
                        LinearLayout buildBanner2 = welraLioMainActivity.buildBanner(Tone.DANGER, str7);
                        LinearLayout.LayoutParams lpParams12 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams12.setMarginStart(welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()));
                        lpParams12.setMarginEnd(welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()));
                        lpParams12.topMargin = welraLioMainActivity.dpToPx(8);
                        linearLayout.addView(buildBanner2, lpParams12);
                    } else if (Intrinsics.areEqual(str2, "custom_apps") && welraLioMainActivity.state.selectedAppIds.isEmpty()) {
                        LinearLayout buildBanner3 = welraLioMainActivity.buildBanner(Tone.INFO,
                                LocalizedStrings.pick("Choose at least one app.",
                                "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0445\u043e\u0442\u044f \u0431\u044b \u043e\u0434\u043d\u043e \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435."));
                        LinearLayout.LayoutParams lpParams13 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams13.setMarginStart(welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()));
                        lpParams13.setMarginEnd(welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()));
                        lpParams13.topMargin = welraLioMainActivity.dpToPx(8);
                        linearLayout.addView(buildBanner3, lpParams13);
                    }
                    // The footer stays enabled unless the activity is busy or custom app mode has
                    // no apps selected. For example, "custom_apps" with 0 selected apps disables
                    // it.
                    boolean z3 = (welraLioMainActivity.isBusy() || (Intrinsics.areEqual(str2, "custom_apps") && welraLioMainActivity.state.selectedAppIds.isEmpty())) ? false : true;
                    // Label precedence: saving while isDeletedPending, then "reconnect" while
                    // reconnecting, otherwise "apply".
                    View buildRegionOption = welraLioMainActivity.buildRegionOption(welraLioMainActivity.state.isDeletedPending
                            ? LocalizedStrings.pick("Saving your selected apps\u2026",
                            "\u0421\u043e\u0445\u0440\u0430\u043d\u044f\u0435\u043c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f\u2026")
                            : reconnecting
                            ? LocalizedStrings.pick("Apply and reconnect",
                            "\u041f\u0440\u0438\u043c\u0435\u043d\u0438\u0442\u044c \u0438 \u043f\u0435\u0440\u0435\u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c")
                            : LocalizedStrings.pick("Apply selection",
                            "\u041f\u0440\u0438\u043c\u0435\u043d\u0438\u0442\u044c \u0432\u044b\u0431\u043e\u0440"),
                            z3, new MainActivityAction4(welraLioMainActivity, 24));
                    // Tagged with a fixed string. Renaming it changes which view a tag lookup with
                    // this string finds.
                    buildRegionOption.setTag("selector-keyboard-footer");
                    LinearLayout.LayoutParams lpParams14 = new LinearLayout.LayoutParams(-1, welraLioMainActivity.heightPx(48));
                    lpParams14.topMargin = welraLioMainActivity.dpToPx(10);
                    lpParams14.setMarginStart(welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()));
                    lpParams14.setMarginEnd(welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()));
                    linearLayout.addView(buildRegionOption, lpParams14);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    WelraLioMainActivity welraLioMainActivity2 = this.activity;
                    LinearLayout linearLayout3 = (LinearLayout) obj;
                    AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(linearLayout3, "$this$sheetContainer");
                    boolean reconnecting2 = welraLioMainActivity2.isReconnecting();
                    boolean busy = welraLioMainActivity2.isBusy();
                    String currentSelection = welraLioMainActivity2.currentSelection();
                    String headerTitle;
                    // A non-null previousSteps switches the sheet to map wording, limits the list
                    // to its region ids and hides the Auto row.
                    if (welraLioMainActivity2.previousSteps != null) {
                        headerTitle = Language.code.equals("en") ? "Country on the map"
                                : "\u0421\u0442\u0440\u0430\u043d\u0430 \u043d\u0430 \u043a\u0430\u0440\u0442\u0435";
                    } else {
                        headerTitle = LocalizedStrings.pick("Region", "\u0420\u0435\u0433\u0438\u043e\u043d");
                    }
                    String headerSubtitle;
                    if (welraLioMainActivity2.previousSteps != null) {
                        headerSubtitle = Language.code.equals("en") ? "Choose a connection country"
                                : "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0441\u0442\u0440\u0430\u043d\u0443 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f";
                    } else if (reconnecting2) {
                        headerSubtitle = LocalizedStrings.pick("Choose another country. We'll ask you to confirm before reconnecting.",
                                "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0434\u0440\u0443\u0433\u0443\u044e \u0441\u0442\u0440\u0430\u043d\u0443. \u041f\u0435\u0440\u0435\u0434 \u043f\u0435\u0440\u0435\u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435\u043c \u043c\u044b \u043f\u043e\u043f\u0440\u043e\u0441\u0438\u043c \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435.");
                    } else {
                        headerSubtitle = Language.code.equals("en") ? "8tunnel chooses an available server for you."
                                : "8tunnel \u0441\u0430\u043c \u0432\u044b\u0431\u0435\u0440\u0435\u0442 \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0439 \u0441\u0435\u0440\u0432\u0435\u0440.";
                    }
                    linearLayout3.addView(welraLioMainActivity2.createHeader(headerTitle, headerSubtitle, false), new LinearLayout.LayoutParams(-1, -2));
                    LinearLayout ninePatchContainer2 = new LinearLayout(welraLioMainActivity2);
                    ninePatchContainer2.setOrientation(1);
                    ninePatchContainer2.setPadding(welraLioMainActivity2.dpToPx(welraLioMainActivity2.getDensityPadding()), welraLioMainActivity2.dpToPx(14), welraLioMainActivity2.dpToPx(welraLioMainActivity2.getDensityPadding()), welraLioMainActivity2.dpToPx(16));
                    // While busy, a banner explains why countries cannot change. Its text depends
                    // on canStart.
                    if (busy) {
                        LinearLayout buildBanner4 = welraLioMainActivity2.buildBanner(Tone.INFO, welraLioMainActivity2.canStart()
                                ? LocalizedStrings.pick("Finishing cancellation. This will take a few seconds.",
                                "\u0417\u0430\u0432\u0435\u0440\u0448\u0430\u0435\u043c \u043e\u0442\u043c\u0435\u043d\u0443. \u042d\u0442\u043e \u0437\u0430\u0439\u043c\u0451\u0442 \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0441\u0435\u043a\u0443\u043d\u0434.")
                                : LocalizedStrings.pick("A connection is being prepared. Wait for it to finish or cancel it before changing countries.",
                                "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0435\u0449\u0451 \u0433\u043e\u0442\u043e\u0432\u0438\u0442\u0441\u044f. \u0414\u043e\u0436\u0434\u0438\u0442\u0435\u0441\u044c \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u0438\u044f \u0438\u043b\u0438 \u043e\u0442\u043c\u0435\u043d\u0438\u0442\u0435 \u0435\u0433\u043e, \u0447\u0442\u043e\u0431\u044b \u0441\u043c\u0435\u043d\u0438\u0442\u044c \u0441\u0442\u0440\u0430\u043d\u0443."));
                        LinearLayout.LayoutParams lpParams15 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams15.bottomMargin = welraLioMainActivity2.dpToPx(14);
                        ninePatchContainer2.addView(buildBanner4, lpParams15);
                    }
                    // The search query starts from deviceLabel, and every change goes to variant
                    // 17.
                    ninePatchContainer2.addView(welraLioMainActivity2.createSearchBar(Language.code.equals("en") ? "Find a country"
                            : "\u041d\u0430\u0439\u0442\u0438 \u0441\u0442\u0440\u0430\u043d\u0443", welraLioMainActivity2.deviceLabel,
                            new ScreenBuilder(welraLioMainActivity2, 17)), new LinearLayout.LayoutParams(-1, welraLioMainActivity2.heightPx(56)));
                    if (welraLioMainActivity2.previousSteps != null) {
                        TextView createLabel5 = welraLioMainActivity2.createLabel("GeoNames \u00b7 CC BY 4.0 \u00b7 "
                                .concat(Language.code.equals("en") ? "Approximate city locations"
                                : "\u041f\u0440\u0438\u043c\u0435\u0440\u043d\u043e\u0435 \u0440\u0430\u0441\u043f\u043e\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u0433\u043e\u0440\u043e\u0434\u043e\u0432"),
                                11.0f, Palette.getSubtleText());
                        LinearLayout.LayoutParams lpParams16 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams16.topMargin = welraLioMainActivity2.dpToPx(8);
                        ninePatchContainer2.addView(createLabel5, lpParams16);
                    }
                    TextView createSectionTitle2 = welraLioMainActivity2.createSectionTitle(Language.code.equals("en") ? "Available countries"
                            : "\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0435 \u0441\u0442\u0440\u0430\u043d\u044b");
                    LinearLayout.LayoutParams lpParams17 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams17.topMargin = welraLioMainActivity2.dpToPx(20);
                    lpParams17.bottomMargin = welraLioMainActivity2.dpToPx(10);
                    ninePatchContainer2.addView(createSectionTitle2, lpParams17);
                    LinearLayout linearLayout4 = new LinearLayout(welraLioMainActivity2);
                    linearLayout4.setOrientation(1);
                    linearLayout4.setBackground(welraLioMainActivity2.buildRoundedBackground(Palette.getOnSurfaceText(), welraLioMainActivity2.dpToPx(20), 0, 0));
                    linearLayout4.setClipToOutline(true);
                    // Auto is selected when currentSelection is "auto". Like every other row, it
                    // is disabled while busy.
                    if (welraLioMainActivity2.previousSteps == null) {
                        FrameLayout createActionIcon2 = welraLioMainActivity2.createActionIcon("globe");
                        View buildSelectableRow = welraLioMainActivity2.buildSelectableRow(createActionIcon2, LocalizedStrings.pick("Auto", "\u0410\u0432\u0442\u043e"),
                                Language.code.equals("en") ? "Automatic server selection"
                                : "\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u0432\u044b\u0431\u043e\u0440 \u0441\u0435\u0440\u0432\u0435\u0440\u0430",
                                currentSelection.equals("auto"), !busy, false, new MainActivityAction(welraLioMainActivity2, 3));
                        linearLayout4.addView(buildSelectableRow, new LinearLayout.LayoutParams(-1, -2));
                    }
                    LinearLayout createOrientedLayout2 = LayoutHelper.createOrientedLayout(welraLioMainActivity2, 1);
                    Object regions = welraLioMainActivity2.state.pendingList;
                    ArrayList visibleRegions = new ArrayList<>();
                    Iterator regionIterator = ((Iterable) regions).iterator();
                    while (regionIterator.hasNext()) {
                        Object next = regionIterator.next();
                        GatewayRegionOption region = (GatewayRegionOption) next;
                        // On the map only the countries shown there are listed.
                        Set mapCountries = welraLioMainActivity2.previousSteps;
                        // A null previousSteps keeps every region.
                        if (mapCountries != null && !mapCountries.contains(region.regionId)) {
                            continue;
                        }
                        visibleRegions.add(next);
                    }
                    int regionCount = visibleRegions.size();
                    int i5 = 0;
                    while (i5 < regionCount) {
                        GatewayRegionOption gatewayRegionOption = (GatewayRegionOption) visibleRegions.get(i5);
                        i5++;
                        // A region is selectable only with at least one healthy node and while
                        // nothing is busy.
                        boolean z4 = gatewayRegionOption.healthyNodeCount > 0 && !busy;
                        View createFlagView = welraLioMainActivity2.createFlagView(gatewayRegionOption);
                        RegionResolver regionResolver = RegionResolver.INSTANCE;
                        String str9 = gatewayRegionOption.displayName;
                        String str10 = gatewayRegionOption.country;
                        String displayRegionName = regionResolver.displayRegionName(gatewayRegionOption.regionId, str9, str10);
                        // A null display name falls back to the text returned by
                        // Language.translate.
                        if (displayRegionName == null) {
                            displayRegionName = Language.translate("\u0412\u044b\u0431\u0440\u0430\u043d\u043d\u0430\u044f \u0441\u0442\u0440\u0430\u043d\u0430");
                        }
                        // Reachable regions show their city when it is known.
                        String formatServerAvailability = z4 ? gatewayRegionOption.city : null;
                        if (formatServerAvailability != null && P2.j_2.U(formatServerAvailability)) {
                            formatServerAvailability = null;
                        }
                        // Unreachable regions, and reachable ones without a usable city, show the
                        // availability text instead.
                        if (formatServerAvailability == null) {
                            formatServerAvailability = WelraLioMainActivity.formatServerAvailability(gatewayRegionOption);
                        }
                        boolean equals = currentSelection.equals(gatewayRegionOption.regionId);
                        ActionTask2 actionTask2 = new ActionTask2(welraLioMainActivity2, gatewayRegionOption, currentSelection, 10);
                        String[] searchTerms = new String[4];
                        // The sixth argument marks regions with no healthy nodes.
                        View buildSelectableRow2 = welraLioMainActivity2.buildSelectableRow(createFlagView, displayRegionName, formatServerAvailability, equals, z4, gatewayRegionOption.healthyNodeCount <= 0, actionTask2);
                        searchTerms[0] = gatewayRegionOption.displayName;
                        searchTerms[1] = gatewayRegionOption.country;
                        searchTerms[2] = gatewayRegionOption.city;
                        searchTerms[3] = welraLioMainActivity2.resolveCached(gatewayRegionOption);
                        // displayName, country, city and the cached value are passed through
                        // u2.h_2.V and u2.i_2.p0 with "\n". The result is lowercased with the
                        // default locale and becomes the row tag.
                        String joinToString$default = u2.i_2.p0(u2.h_2.V(searchTerms), "\n", null, null, null, 62);
                        Locale locale2 = Locale.getDefault();
                        Intrinsics.checkNotNullExpressionValue(locale2, "getDefault(...)");
                        String lowerCase2 = joinToString$default.toLowerCase(locale2);
                        Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                        buildSelectableRow2.setTag(lowerCase2);
                        createOrientedLayout2.addView(buildSelectableRow2, new LinearLayout.LayoutParams(-1, -2));
                    }
                    LinearLayout buildBanner5 = welraLioMainActivity2.buildBanner(Tone.NEUTRAL,
                            LocalizedStrings.pick("No matching countries found.",
                            "\u0421\u0442\u0440\u0430\u043d \u0441 \u0442\u0430\u043a\u0438\u043c \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435\u043c \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u043e."));
                    buildBanner5.setVisibility(8);
                    // Same arrangement as the services list, with FilterHandler variant 1 and the
                    // deviceLabel query.
                    welraLioMainActivity2.connectPanel = new FilterHandler(createOrientedLayout2, buildBanner5, 1);
                    WelraLioMainActivity.filterCountriesByQuery(createOrientedLayout2, buildBanner5, welraLioMainActivity2.deviceLabel);
                    linearLayout4.addView(createOrientedLayout2, new LinearLayout.LayoutParams(-1, -2));
                    ninePatchContainer2.addView(linearLayout4, new LinearLayout.LayoutParams(-1, -2));
                    LinearLayout.LayoutParams lpParams18 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams18.topMargin = welraLioMainActivity2.dpToPx(10);
                    ninePatchContainer2.addView(buildBanner5, lpParams18);
                    AppState state = welraLioMainActivity2.state;
                    // Banner precedence: loading while isBillingActive, then lastErrorCode with a
                    // refresh button, then an empty list with a refresh button.
                    if (state.isBillingActive) {
                        LinearLayout buildBanner6 = welraLioMainActivity2.buildBanner(Tone.INFO,
                                LocalizedStrings.pick("Loading countries\u2026",
                                "\u0417\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u043c \u0441\u0442\u0440\u0430\u043d\u044b\u2026"));
                        LinearLayout.LayoutParams lpParams19 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams19.topMargin = welraLioMainActivity2.dpToPx(12);
                        ninePatchContainer2.addView(buildBanner6, lpParams19);
                    } else {
                        String str11 = state.lastErrorCode;
                        Tone tone = Tone.WARNING;
                        if (str11 != null) {
                            LinearLayout buildBanner7 = welraLioMainActivity2.buildBanner(tone, str11);
                            LinearLayout.LayoutParams lpParams20 = new LinearLayout.LayoutParams(-1, -2);
                            lpParams20.topMargin = welraLioMainActivity2.dpToPx(12);
                            ninePatchContainer2.addView(buildBanner7, lpParams20);
                            LinearLayout createButton2 = welraLioMainActivity2.createButton(LocalizedStrings.pick("Refresh countries",
                                    "\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u0441\u043f\u0438\u0441\u043e\u043a \u0441\u0442\u0440\u0430\u043d"),
                                    new MainActivityAction(welraLioMainActivity2, 4));
                            LinearLayout.LayoutParams lpParams21 = new LinearLayout.LayoutParams(-1, welraLioMainActivity2.heightPx(48));
                            lpParams21.topMargin = welraLioMainActivity2.dpToPx(10);
                            ninePatchContainer2.addView(createButton2, lpParams21);
                        } else if (((List) state.pendingList).isEmpty()) {
                            LinearLayout buildBanner8 = welraLioMainActivity2.buildBanner(tone,
                                    LocalizedStrings.pick("No connection countries are available right now.",
                                    "\u0421\u0435\u0439\u0447\u0430\u0441 \u043d\u0435\u0442 \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0445 \u0441\u0442\u0440\u0430\u043d \u0434\u043b\u044f \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f."));
                            LinearLayout.LayoutParams lpParams22 = new LinearLayout.LayoutParams(-1, -2);
                            lpParams22.topMargin = welraLioMainActivity2.dpToPx(12);
                            ninePatchContainer2.addView(buildBanner8, lpParams22);
                            LinearLayout createButton3 = welraLioMainActivity2.createButton(LocalizedStrings.pick("Refresh countries",
                                    "\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u0441\u043f\u0438\u0441\u043e\u043a \u0441\u0442\u0440\u0430\u043d"),
                                    new MainActivityAction(welraLioMainActivity2, 5));
                            LinearLayout.LayoutParams lpParams23 = new LinearLayout.LayoutParams(-1, welraLioMainActivity2.heightPx(48));
                            lpParams23.topMargin = welraLioMainActivity2.dpToPx(10);
                            ninePatchContainer2.addView(createButton3, lpParams23);
                        }
                    }
                    welraLioMainActivity2.addRow(linearLayout3, ninePatchContainer2);
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    Set set = (Set) obj;
                    AtomicLong atomicLong3 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(set, "candidates");
                    // The filter result itself is returned, not Unit.
                    return ServiceSelection.filterInstalledPackages(this.activity, set);
                }
            case 3:
                return buildAppSelector(obj);
            case 4:
                {
                    ViewGroup linearLayout5 = (LinearLayout) obj;
                    AtomicLong atomicLong4 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(linearLayout5, "$this$sheetContainer");
                    WelraLioMainActivity welraLioMainActivity3 = this.activity;
                    ScrollView scrollView = new ScrollView(welraLioMainActivity3);
                    // fillViewport stretches the content to at least the scroll view's height. The
                    // zero height with weight 1 below gives the scroll view the space left in the
                    // sheet.
                    scrollView.setFillViewport(true);
                    LinearLayout linearLayout6 = new LinearLayout(welraLioMainActivity3);
                    linearLayout6.setOrientation(1);
                    linearLayout6.addView(welraLioMainActivity3.createHeader(LocalizedStrings.pick("VPN settings",
                            "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 VPN"),
                            LocalizedStrings.pick("Choose apps or use the VPN for all internet traffic",
                            "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0438\u043b\u0438 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u0435 \u0447\u0435\u0440\u0435\u0437 VPN \u0432\u0435\u0441\u044c \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442"),
                            false), new LinearLayout.LayoutParams(-1, -2));
                    View view2 = new View(welraLioMainActivity3);
                    view2.setBackgroundColor(Palette.getOutlineVariant());
                    linearLayout6.addView(view2, new LinearLayout.LayoutParams(-1, welraLioMainActivity3.dpToPx(1)));
                    LinearLayout ninePatchContainer3 = new LinearLayout(welraLioMainActivity3);
                    ninePatchContainer3.setOrientation(1);
                    ninePatchContainer3.setPadding(welraLioMainActivity3.dpToPx(welraLioMainActivity3.getDensityPadding()), welraLioMainActivity3.dpToPx(20), welraLioMainActivity3.dpToPx(welraLioMainActivity3.getDensityPadding()), 0);
                    ninePatchContainer3.addView(welraLioMainActivity3.buildAllTrafficRow(), new LinearLayout.LayoutParams(-1, -2));
                    AppState state = welraLioMainActivity3.state;
                    boolean updating = state.isReconnecting;
                    // While isReconnecting, an INFO banner is shown and the retry button is left
                    // out. Otherwise a WARNING banner is followed by the retry button.
                    LinearLayout buildBanner9 = welraLioMainActivity3.buildBanner(updating ? Tone.INFO : Tone.WARNING,
                            updating
                            ? LocalizedStrings.pick("Updating your plan details\u2026",
                            "\u041e\u0431\u043d\u043e\u0432\u043b\u044f\u0435\u043c \u0434\u0430\u043d\u043d\u044b\u0435 \u0442\u0430\u0440\u0438\u0444\u0430\u2026")
                            : LocalizedStrings.pick("Couldn't update your plan details. Check your internet and try again.",
                            "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u0434\u0430\u043d\u043d\u044b\u0435 \u0442\u0430\u0440\u0438\u0444\u0430. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430."));
                    LinearLayout.LayoutParams lpParams25 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams25.topMargin = welraLioMainActivity3.dpToPx(10);
                    ninePatchContainer3.addView(buildBanner9, lpParams25);
                    if (!state.isReconnecting) {
                        LinearLayout createButton4 = welraLioMainActivity3.createButton(LocalizedStrings.tryAgain(), new MainActivityAction(welraLioMainActivity3, 8));
                        LinearLayout.LayoutParams lpParams26 = new LinearLayout.LayoutParams(-1, welraLioMainActivity3.heightPx(48));
                        lpParams26.topMargin = welraLioMainActivity3.dpToPx(10);
                        ninePatchContainer3.addView(createButton4, lpParams26);
                    }
                    linearLayout6.addView(ninePatchContainer3, new LinearLayout.LayoutParams(-1, -2));
                    scrollView.addView(linearLayout6, new FrameLayout.LayoutParams(-1, -2));
                    linearLayout5.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                    return Unit.INSTANCE;
                }
            case 5:
                {
                    DnsValueMapper dnsValueMapper = (DnsValueMapper) obj;
                    AtomicLong atomicLong5 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(dnsValueMapper, "it");
                    // The mapper is passed on with the value 2.
                    WelraLioMainActivity.requestVpnAccess(this.activity, dnsValueMapper, 2);
                    return Unit.INSTANCE;
                }
            case 6:
                return buildVerificationScreen(obj);
            case 7:
                {
                    WelraLioMainActivity welraLioMainActivity4 = this.activity;
                    ViewGroup linearLayout7 = (LinearLayout) obj;
                    AtomicLong atomicLong6 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(linearLayout7, "$this$stackScreen");
                    linearLayout7.addView(welraLioMainActivity4.createToolbar(new MainActivityAction5(welraLioMainActivity4, 14)));
                    LinearLayout linearLayout8 = new LinearLayout(welraLioMainActivity4);
                    linearLayout8.setOrientation(1);
                    // The bottom padding adds bottomInset to 30dp so the last field stays above
                    // the inset.
                    linearLayout8.setPadding(welraLioMainActivity4.dpToPx(welraLioMainActivity4.getDensityPadding()), welraLioMainActivity4.dpToPx(20), welraLioMainActivity4.dpToPx(welraLioMainActivity4.getDensityPadding()), welraLioMainActivity4.dpToPx(30) + welraLioMainActivity4.bottomInset);
                    // The title and subtitle follow vpnState: CredentialKind.EMAIL gets the email
                    // wording, and every other value gets the password wording.
                    TextView createLabel6 = welraLioMainActivity4.createLabel(welraLioMainActivity4.state.vpnState == CredentialKind.EMAIL
                            ? (Language.code.equals("en") ? "Sign in with email"
                            : "\u0412\u043e\u0439\u0442\u0438 \u043f\u043e \u043f\u043e\u0447\u0442\u0435")
                            : LocalizedStrings.pick("Enter your password",
                            "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c"),
                            28.0f, Palette.getBackgroundText());
                    createLabel6.setTypeface(welraLioMainActivity4.getBoldTypeface2());
                    createLabel6.setLetterSpacing(-0.02f);
                    linearLayout8.addView(createLabel6);
                    TextView createLabel7 = welraLioMainActivity4.createLabel(welraLioMainActivity4.state.vpnState == CredentialKind.EMAIL
                            ? (Language.code.equals("en") ? "Enter your email to sign in or create an account."
                            : "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u043e\u0447\u0442\u0443, \u0447\u0442\u043e\u0431\u044b \u0432\u043e\u0439\u0442\u0438 \u0438\u043b\u0438 \u0441\u043e\u0437\u0434\u0430\u0442\u044c \u0430\u043a\u043a\u0430\u0443\u043d\u0442.")
                            : LocalizedStrings.pick("There's already an 8tunnel account with this email.",
                            "\u041d\u0430 \u044d\u0442\u0443 \u043f\u043e\u0447\u0442\u0443 \u0443\u0436\u0435 \u0437\u0430\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u043d \u0430\u043a\u043a\u0430\u0443\u043d\u0442 8tunnel."),
                            13.0f, Palette.getSubtleText());
                    LinearLayout.LayoutParams lineSpacedParams2 = LayoutHelper.lineSpacedParams(createLabel7, welraLioMainActivity4.dpToPx(4), 1.0f, -1, -2);
                    lineSpacedParams2.topMargin = welraLioMainActivity4.dpToPx(10);
                    linearLayout8.addView(createLabel7, lineSpacedParams2);
                    String str12 = welraLioMainActivity4.state.subscriptionPlanName;
                    // A non-null subscriptionPlanName is shown as a DANGER banner above the form.
                    if (str12 != null) {
                        LinearLayout buildBanner10 = welraLioMainActivity4.buildBanner(Tone.DANGER, str12);
                        LinearLayout.LayoutParams lpParams27 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams27.topMargin = welraLioMainActivity4.dpToPx(18);
                        linearLayout8.addView(buildBanner10, lpParams27);
                    }
                    SettingsCards settingsCards2 = new SettingsCards(welraLioMainActivity4, 19);
                    LinearLayout linearLayout9 = new LinearLayout(welraLioMainActivity4);
                    linearLayout9.setOrientation(1);
                    // SettingsCards variant 19 fills the form container before it is added.
                    settingsCards2.invoke(linearLayout9);
                    LinearLayout.LayoutParams lpParams28 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams28.topMargin = welraLioMainActivity4.dpToPx(32);
                    linearLayout8.addView(linearLayout9, lpParams28);
                    linearLayout7.addView(linearLayout8, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                    return Unit.INSTANCE;
                }
            case 8:
                {
                    String str13 = (String) obj;
                    AtomicLong atomicLong7 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(str13, "value");
                    WelraLioMainActivity welraLioMainActivity5 = this.activity;
                    // The query is stored before the handler runs so that a later rebuild of the
                    // services sheet (variant 0) starts from the same text. checkTaskA stays null
                    // until that sheet has been built once, and then only the stored value
                    // changes.
                    welraLioMainActivity5.defaultRegion = str13;
                    FilterHandler filterHandler2 = welraLioMainActivity5.checkTaskA;
                    if (filterHandler2 != null) {
                        filterHandler2.invoke(str13);
                    }
                    return Unit.INSTANCE;
                }
            case 9:
                return buildDevicesScreen(obj);
            case 10:
                return buildAboutScreen(obj);
            case 11:
                return buildPrivacyScreen(obj);
            case 12:
                {
                    String str14 = (String) obj;
                    AtomicLong atomicLong8 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(str14, "value");
                    WelraLioMainActivity welraLioMainActivity6 = this.activity;
                    AppState state = welraLioMainActivity6.state;
                    // The value is stored before the handler runs. tunnelHandle may still be null,
                    // and then only the stored value changes.
                    state.buildVariant = str14;
                    FilterHandler filterHandler3 = welraLioMainActivity6.tunnelHandle;
                    if (filterHandler3 != null) {
                        filterHandler3.invoke(str14);
                    }
                    return Unit.INSTANCE;
                }
            case 13:
                return buildWelcomeScreen(obj);
            case 14:
                return buildPlansScreen(obj);
            case 15:
                return buildAccountScreen(obj);
            case 16:
                return buildSubscriptionScreen(obj);
            case 17:
                return setNotice(obj);
            case 18:
                return buildSignInScreen(obj);
            case 19:
                return buildConnectionCheckScreen(obj);
            case 20:
                return buildSettingsScreen(obj);
            case 21:
                return buildConnectionScreen(obj);
            case 22:
                return buildAccountScreen2(obj);
            case 23:
                return buildContent(obj);
            case 24:
                return buildScreen(obj);
            case 25:
                return buildUpdateAlertCard(obj);
            case 26:
                return buildEmptyInboxCard(obj);
            case 27:
                return buildHeaderCard(obj);
            case 28:
                return addCopyrightCard(obj);
            default:
                {
                    WelraLioMainActivity welraLioMainActivity7 = this.activity;
                    LinearLayout linearLayout10 = (LinearLayout) obj;
                    AtomicLong atomicLong9 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(linearLayout10, "$this$authFormCard");
                    // The username field is prefilled from state.deviceModelName, the email field
                    // from state.countryCode, the password from state.timezone and the repeat
                    // field from state.accountEmail.
                    LayoutHelper.addViewWithSize(-1, -2, linearLayout10,
                            WelraLioMainActivity.buildTextField(welraLioMainActivity7,
                            LocalizedStrings.pick("Username",
                            "\u0418\u043c\u044f \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f"),
                            LocalizedStrings.pick("Enter a username",
                            "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f"),
                            welraLioMainActivity7.state.deviceModelName, false, null, new SettingsCards(welraLioMainActivity7, 26), 120));
                    LinearLayout buildTextField = WelraLioMainActivity.buildTextField(welraLioMainActivity7,
                            LocalizedStrings.pick("Email address", "\u041f\u043e\u0447\u0442\u0430"), "you@example.com", welraLioMainActivity7.state.countryCode, false,
                            new ActionAdapter(1, welraLioMainActivity7, WelraLioMainActivity.class, "onSignUpEmailFocusLost",
                            "onSignUpEmailFocusLost(Ljava/lang/String;)V", 0, 13), new SettingsCards(welraLioMainActivity7, 27), 40);
                    LinearLayout.LayoutParams lpParams30 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams30.topMargin = welraLioMainActivity7.dpToPx(20);
                    linearLayout10.addView(buildTextField, lpParams30);
                    TextView createLabel8 = welraLioMainActivity7.createLabel("", 12.0f, Palette.getErrorText());
                    createLabel8.setTypeface(welraLioMainActivity7.getTypeface());
                    createLabel8.setLineSpacing(welraLioMainActivity7.dpToPx(2), 1.0f);
                    // statusView must be assigned before updateStatusText so that the update
                    // writes to this new, initially empty label.
                    welraLioMainActivity7.statusView = createLabel8;
                    LinearLayout.LayoutParams lpParams31 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams31.topMargin = welraLioMainActivity7.dpToPx(7);
                    linearLayout10.addView(createLabel8, lpParams31);
                    welraLioMainActivity7.updateStatusText();
                    LinearLayout buildTextField2 = WelraLioMainActivity.buildTextField(welraLioMainActivity7,
                            LocalizedStrings.pick("Password", "\u041f\u0430\u0440\u043e\u043b\u044c"),
                            LocalizedStrings.pick("Password", "\u041f\u0430\u0440\u043e\u043b\u044c"), welraLioMainActivity7.state.timezone, true, null,
                            new SettingsCards(welraLioMainActivity7, 28), 112);
                    LinearLayout.LayoutParams lpParams32 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams32.topMargin = welraLioMainActivity7.dpToPx(20);
                    linearLayout10.addView(buildTextField2, lpParams32);
                    LinearLayout buildTextField3 = WelraLioMainActivity.buildTextField(welraLioMainActivity7,
                            Language.code.equals("en") ? "Repeat password"
                            : "\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c",
                            LocalizedStrings.pick("Enter the password again",
                            "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c \u0435\u0449\u0451 \u0440\u0430\u0437"),
                            welraLioMainActivity7.state.accountEmail, true, null, new SettingsCards(welraLioMainActivity7, 29), 80);
                    LinearLayout.LayoutParams lpParams33 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams33.topMargin = welraLioMainActivity7.dpToPx(20);
                    linearLayout10.addView(buildTextField3, lpParams33);
                    TextView createLabel9 = welraLioMainActivity7.createLabel(Language.code.equals("en") ? "Use a separate password for 8tunnel."
                            : "\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0439\u0442\u0435 \u043e\u0442\u0434\u0435\u043b\u044c\u043d\u044b\u0439 \u043f\u0430\u0440\u043e\u043b\u044c \u0434\u043b\u044f 8tunnel.",
                            14.0f, Palette.getSubtleText());
                    LinearLayout.LayoutParams lpParams34 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams34.topMargin = welraLioMainActivity7.dpToPx(20);
                    linearLayout10.addView(createLabel9, lpParams34);
                    AppState state = welraLioMainActivity7.state;
                    // Button label precedence: "checking" while isFirstLaunch, then the offer-code
                    // wording when offerCode is set, otherwise "choose a plan".
                    LinearLayout createPrimaryButton = WelraLioMainActivity.createPrimaryButton(welraLioMainActivity7,
                            state.isFirstLaunch
                            ? LocalizedStrings.pick("Checking your email\u2026",
                            "\u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u043c \u043f\u043e\u0447\u0442\u0443\u2026")
                            : state.offerCode != null
                            ? LocalizedStrings.pick("Create account and check code",
                            "\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u0430\u043a\u043a\u0430\u0443\u043d\u0442 \u0438 \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434")
                            : LocalizedStrings.pick("Choose a plan",
                            "\u0412\u044b\u0431\u0440\u0430\u0442\u044c \u0442\u0430\u0440\u0438\u0444"), Palette.getPrimaryText(), -1,
                            null, new ActivityActionTask(welraLioMainActivity7, 15), 24);
                    LinearLayout.LayoutParams lpParams35 = new LinearLayout.LayoutParams(-1, welraLioMainActivity7.heightPx(56));
                    lpParams35.topMargin = welraLioMainActivity7.dpToPx(24);
                    linearLayout10.addView(createPrimaryButton, lpParams35);
                    return Unit.INSTANCE;
                }
        }
    }
}
