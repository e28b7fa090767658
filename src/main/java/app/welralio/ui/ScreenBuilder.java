/*
 * Builds the views of the main activity's screens, sheets and cards, and handles a few search and
 * permission callbacks, all through one Function1 whose integer kind picks the branch in invoke.
 * Every branch reads state and view factories from the bound activity. Builders append children to
 * the LinearLayout passed as the argument and return Unit, while kind 2 instead returns the
 * installed-package result. The sheet builders for kinds 0, 1 and 3 register a FilterHandler on
 * the activity (checkTaskA, connectPanel, tunnelHandle) and give their search bars a new
 * ScreenBuilder of kind 8, 17 or 12, which stores the query and forwards it to that handler.
 * Builders also nest further ScreenBuilder instances for cards (kinds 25 to 28) and for the
 * sign-up form (29, served by the default branch).
 */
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
import ui.IconView;
import app.update.ClickDispatcher;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Space;
import app.access.AccessSegmentSnapshot;
import app.access.AccessState;
import app.access.AccessStatusKt;
import app.access.AccessTimelineSnapshot;
import app.access.BackgroundTask;
import app.access.LocalizedLabels;
import app.access.MainTab;
import app.access.PlanLimits;
import app.access.SettingsAction;
import app.access.SettingsContinuation;
import app.access.SubscriptionLifecycleNotice;
import app.android.control.ActionAdapter;
import app.android.control.AuthSession;
import app.android.control.DeviceIdentity;
import app.android.control.RegionResolver;
import app.android.control.TaskRunner;
import app.android.control.ProviderSwitch;
import app.devicelink.ActionTask2;
import app.devicelink.DeviceLinkController;
import app.devicelink.DeviceLinkRevocation;
import app.devicelink.DeviceLinkSession;
import app.log.MessagingHelpers;
import app.soldafen.SharedPools;
import app.soldafen.SoldaFenSnapshot;
import app.soldafen.SoldaFenTransportContext;
import app.update.ApkUpdater;
import app.update.BroadcastStore;
import app.update.DirectUpdateStore;
import app.update.DownloadState2;
import app.update.DownloadState;
import app.update.PushBroadcastMessage;
import app.util.CommonUtils;
import app.vpn.VpnAllowedApplicationPlan;
import app.welralio.android.R;
import ui.ActivityHolder;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;
import org.json.JSONObject;
import kotlin.collections.ArraysKt;
import kotlin.ranges.RangesKt;

// Builds parts of the WelraLioMainActivity UI; kind selects which one.
public final class ScreenBuilder implements Function1<Object, Object> {
  /**
   * Selects the branch in invoke. The values 0 to 28 each have their own case; any other value,
   * such as the 29 that buildAccountScreen2 creates, falls through to the default branch that
   * builds the sign-up form. The field is final, so one instance always builds the same part for
   * the same activity.
   */
  public final int kind;
  /**
   * The bound activity supplies every piece of state read here: the session state, loading and
   * error markers, dp and height conversions and all view factories. Several branches also write
   * results back to it, such as filter handlers, stored search text, status views and chart views,
   * so later callbacks on the activity can reach the views built here.
   */
  public final WelraLioMainActivity activity;

  /**
   * Instances are created per use. Sheet builders create them for their search bars and screens
   * create them for nested cards, so each instance ties one kind value to one activity.
   */
  public ScreenBuilder(WelraLioMainActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

    /**
     * invoke casts obj according to kind. Builders expect a LinearLayout container, the search
     * callbacks (8, 12, 17) expect a String, kind 2 expects a Set and kind 5 expects a
     * ToggleState. A mismatched argument fails with ClassCastException before any view is added.
     * Several branches also reject a null argument through checkNotNullParameter before doing any
     * work.
     */
    @Override
    public final Object invoke(Object obj) {
        // Cases 0, 1, 2, 4, 5, 7, 8 and 12 and the default branch are written inline here. Every
        // other kind delegates to a private helper that receives the same obj and returns Unit.
        switch (this.kind) {
            // Kind 0 fills the routing sheet. In order it adds a header, an optional service
            // search bar, the all-traffic row, one checkable row per service profile, an optional
            // selected-apps row, one status banner at most and the apply footer. The body rows go
            // into ninePatchContainer, while the banner and footer go straight into the sheet
            // container.
            case 0:
                {
                    WelraLioMainActivity welraLioMainActivity = this.activity;
                    // Every view created below ends up inside this sheet container. The body rows
                    // reach it only through addRow near the end of the branch, so they are
                    // attached in a single step after the whole body is built.
                    LinearLayout linearLayout = (LinearLayout) obj;
                    AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(linearLayout, "$this$sheetContainer");
                    // reconnecting only chooses the footer label near the end. The retry button in
                    // the body checks the field state.isReconnecting instead, which is read
                    // separately from this isReconnecting() call.
                    boolean reconnecting = welraLioMainActivity.isReconnecting();
                    // A single snapshot of the profile options is taken here. allTrafficProfile,
                    // serviceProfiles and arbitraryAppSelectionEnabled therefore all come from the
                    // same call, which keeps the rows consistent with each other during this
                    // build.
                    AndroidPackageCapabilities buildProfileSelection = welraLioMainActivity.state.buildProfileSelection();
                    ProfileOption component1 = buildProfileSelection.allTrafficProfile;
                    // str2 is compared with profile ids and with "custom_apps" throughout this
                    // branch, so it decides which rows show as selected. When StringsKt.isBlank accepts
                    // publicKey, phoneNumber is used instead.
                    String str2 = welraLioMainActivity.state.publicKey;
                    if (StringsKt.isBlank(str2)) {
                        str2 = welraLioMainActivity.state.phoneNumber;
                    }
                    // z gates the Selected apps only row that is added after the service card.
                    boolean z = buildProfileSelection.arbitraryAppSelectionEnabled;
                    ArrayList component2 = buildProfileSelection.serviceProfiles;
                    // arrayList gathers the known package names of every service profile, repeats
                    // included. toSet below removes the repeats before the list is handed to
                    // filterInstalledPackages, so each package is checked only once.
                    ArrayList arrayList = new ArrayList<>();
                    int profileCount = component2.size();
                    int i1 = 0;
                    while (i1 < profileCount) {
                        ProfileOption option = (ProfileOption) component2.get(i1);
                        i1++;
                        CollectionsKt.addAll(arrayList, ResponseParsers.knownPackages(option.id));
                    }
                    // installedPackages is the subset of those names that filterInstalledPackages
                    // reports as installed. It is only consulted in custom_apps mode, where it
                    // decides whether a service row counts as selected.
                    LinkedHashSet installedPackages = ResponseParsers.filterInstalledPackages(welraLioMainActivity, CollectionsKt.toSet(arrayList)).packages;
                    // LocalizedStrings.language "en" selects the English text. Any other code gets the
                    // non-English text.
                    boolean english = LocalizedStrings.language.equals("en");
                    // sectionTitle keeps the English section title, so the section heading further
                    // down can reuse it when the language is English. The same text is also the
                    // English header title.
                    String sectionTitle = "What uses the VPN";
                    // The header title uses the cached english flag while the subtitle re-reads
                    // LocalizedStrings.language. Both test the same value, so the title and
                    // subtitle always appear in the same language. The final false argument is
                    // passed unchanged to createHeader.
                    linearLayout.addView(welraLioMainActivity.createHeader(english ? "What uses the VPN"
                            : "\u0427\u0442\u043e \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0430\u0442\u044c \u0447\u0435\u0440\u0435\u0437 VPN",
                            LocalizedStrings.language.equals("en") ? "Choose what uses the VPN."
                            : "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435, \u0447\u0442\u043e \u0431\u0443\u0434\u0435\u0442 \u0440\u0430\u0431\u043e\u0442\u0430\u0442\u044c \u0447\u0435\u0440\u0435\u0437 VPN.",
                            false), new LinearLayout.LayoutParams(-1, -2));
                    // ninePatchContainer holds the sheet body. Its side padding comes from
                    // getDensityPadding converted with dpToPx, with 14dp at the top and 10dp at
                    // the bottom, so its rows line up with the side margins of the banners added
                    // later.
                    LinearLayout ninePatchContainer = new LinearLayout(welraLioMainActivity);
                    ninePatchContainer.setOrientation(1);
                    ninePatchContainer.setPadding(welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()), welraLioMainActivity.dpToPx(14), welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()), welraLioMainActivity.dpToPx(10));
                    // The search bar is offered only when there are service rows to filter. Its
                    // initial text is defaultRegion, the query that kind 8 stores, so a rebuilt
                    // sheet shows the last typed query. Its change callback is a new ScreenBuilder
                    // of kind 8.
                    if (!component2.isEmpty()) {
                        LinearLayout createSearchBar = welraLioMainActivity.createSearchBar(LocalizedStrings.language.equals("en") ? "Find a service"
                                : "\u041d\u0430\u0439\u0442\u0438 \u0441\u0435\u0440\u0432\u0438\u0441", welraLioMainActivity.defaultRegion,
                                new ScreenBuilder(welraLioMainActivity, 8));
                        // The bar height goes through heightPx(56), while the 20dp gap below it
                        // uses dpToPx, so the two values can scale differently.
                        LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(-1, welraLioMainActivity.heightPx(56));
                        lpParams.bottomMargin = welraLioMainActivity.dpToPx(20);
                        ninePatchContainer.addView(createSearchBar, lpParams);
                    }
                    ninePatchContainer.addView(welraLioMainActivity.createSectionTitle(!LocalizedStrings.language.equals("en")
                            ? "\u0427\u0442\u043e \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442 VPN" : sectionTitle));
                    // The all-traffic row is always present, even when the service list is empty
                    // and no search bar was added.
                    FrameLayout buildAllTrafficRow = welraLioMainActivity.buildAllTrafficRow();
                    LinearLayout.LayoutParams lpParams2 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams2.topMargin = welraLioMainActivity.dpToPx(10);
                    ninePatchContainer.addView(buildAllTrafficRow, lpParams2);
                    // A retry button (MainActivityAction4 mode 22) appears only when the selection
                    // has no all-traffic profile and state.isReconnecting is false. It sits
                    // directly under the all-traffic row.
                    if (component1 == null && !welraLioMainActivity.state.isReconnecting) {
                        LinearLayout createButton = welraLioMainActivity.createButton(LocalizedStrings.tryAgain(), new MainActivityAction4(welraLioMainActivity, 22));
                        LinearLayout.LayoutParams lpParams3 = new LinearLayout.LayoutParams(-1, welraLioMainActivity.heightPx(48));
                        lpParams3.topMargin = welraLioMainActivity.dpToPx(10);
                        ninePatchContainer.addView(createButton, lpParams3);
                    }
                    // Everything up to the end of this block exists only when there is at least
                    // one service profile. This is also the only case with a search bar and a
                    // filter handler, so checkTaskA is not replaced when the list is empty.
                    if (!component2.isEmpty()) {
                        TextView createSectionTitle = welraLioMainActivity.createSectionTitle(LocalizedStrings.pick("Services", "\u0421\u0435\u0440\u0432\u0438\u0441\u044b"));
                        LinearLayout.LayoutParams lpParams4 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams4.topMargin = welraLioMainActivity.dpToPx(20);
                        ninePatchContainer.addView(createSectionTitle, lpParams4);
                        LinearLayout linearLayout2 = new LinearLayout(welraLioMainActivity);
                        linearLayout2.setOrientation(1);
                        // The rounded card clips its children to its outline, so the first and
                        // last row backgrounds follow the 20dp corners instead of drawing square
                        // corners over them.
                        linearLayout2.setBackground(WelraLioMainActivity.roundedBackground(welraLioMainActivity, Palette.getOnSurfaceText(), welraLioMainActivity.dpToPx(20), 12));
                        linearLayout2.setClipToOutline(true);
                        // serviceCount is read once before the loop; the loop itself does not
                        // modify the list.
                        int serviceCount = component2.size();
                        int i3 = 0;
                        // position walks the list while i3 mirrors it as the row index used for
                        // the last-row test. Both advance by exactly one per row, so i3 equals
                        // position minus one inside the body.
                        int position = 0;
                        while (position < serviceCount) {
                            Object item = component2.get(position);
                            position++;
                            int i4 = i3 + 1;
                            // i3 can only be negative after int overflow. In that case
                            // throwIndexOverflow throws, and the throw null after it is never
                            // reached.
                            if (i3 < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            ProfileOption profileOption = (ProfileOption) item;
                            // A profile with no known packages is matched by its id only, even
                            // when str2 is custom_apps.
                            boolean noKnownPackages = ResponseParsers.knownPackages(profileOption.id).isEmpty();
                            boolean hasKnownPackages = !noKnownPackages;
                            boolean areEqual;
                            if (!noKnownPackages && Intrinsics.areEqual(str2, "custom_apps")) {
                                // In custom app mode a service counts as selected when all of its installed apps are selected.
                                Set selectedAppIds = welraLioMainActivity.state.selectedAppIds;
                                Collection profilePackages = ResponseParsers.installedPackagesFor(profileOption.id, installedPackages);
                                // Worked example: the service's installed packages are {p1, p2}
                                // and selectedAppIds is {p1, p2, p3}, so containsAll holds and the
                                // row is selected. With selectedAppIds {p1} it is not selected.
                                // When none of its packages are installed, profilePackages is
                                // empty and the row is never selected in this mode.
                                areEqual = !profilePackages.isEmpty() && selectedAppIds.containsAll(profilePackages);
                            } else {
                                // Outside custom_apps mode, or for services without known
                                // packages, the row is selected only when str2 equals the profile
                                // id exactly.
                                areEqual = Intrinsics.areEqual(str2, profileOption.id);
                            }
                            // z2 holds for every row except the last, which limits the bottom
                            // divider to the gaps between rows.
                            boolean z2 = i3 < CollectionsKt.getLastIndex(component2);
                            // backgroundTask is the row's click action, created with mode 11 and
                            // wrapped in a ClickDispatcher further down. It receives the profile
                            // object itself, not the row index.
                            BackgroundTask backgroundTask = new BackgroundTask(11, welraLioMainActivity, profileOption);
                            FrameLayout frameLayout = new FrameLayout(welraLioMainActivity);
                            // isNarrowScreen switches the row between a stacked layout, with icon
                            // and check above the text, and a single horizontal line.
                            boolean isNarrowScreen = welraLioMainActivity.isNarrowScreen();
                            // The notice exists only for the profile id gemini, compared
                            // case-sensitively here, while the icon filter below ignores case.
                            // When present it is added under the route label and appended to the
                            // content description.
                            String notice = Intrinsics.areEqual(profileOption.id, "gemini") ? LocalizedStrings.pick("Gemini runs inside the Google app. Selecting Gemini also sends Google app traffic through the VPN, including Search and Assistant.",
                                    "Gemini \u0440\u0430\u0431\u043e\u0442\u0430\u0435\u0442 \u0432\u043d\u0443\u0442\u0440\u0438 Google. \u0415\u0441\u043b\u0438 \u0432\u044b\u0431\u0440\u0430\u0442\u044c Gemini, \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 Google \u0442\u043e\u0436\u0435 \u0431\u0443\u0434\u0435\u0442 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c VPN, \u0432\u043a\u043b\u044e\u0447\u0430\u044f \u041f\u043e\u0438\u0441\u043a \u0438 \u0410\u0441\u0441\u0438\u0441\u0442\u0435\u043d\u0442\u0430.") : null;
                            // 74dp is a floor on the row height; longer titles or the notice make
                            // the row taller.
                            frameLayout.setMinimumHeight(welraLioMainActivity.dpToPx(74));
                            // The row reports the selection state and the CheckBox class name for
                            // accessibility, matching the CheckMarkView drawn inside it.
                            ResponseParsers.setAccessibilityLabel(frameLayout, areEqual, "android.widget.CheckBox");
                            // Selected rows use the primary container colour and other rows use
                            // the card colour. The ripple colour is the card colour at alpha 230,
                            // and the last three buildRoundedBackground arguments are 0.
                            frameLayout.setBackground(WelraLioMainActivity.rippleBackground(welraLioMainActivity.buildRoundedBackground(areEqual ? Palette.getOnPrimaryContainer() : Palette.getOnSurfaceText(), 0, 0, 0), ContrastColors.withAlpha(Palette.getOnSurfaceText(), 230)));
                            frameLayout.setClickable(true);
                            frameLayout.setFocusable(true);
                            // Orientation 1 (vertical) is used on narrow screens and 0
                            // (horizontal) otherwise. Gravity 8388611 is START, for the stacked
                            // layout, and 16 is CENTER_VERTICAL, for the single line.
                            LinearLayout createLinearLayout = LayoutHelper.createOrientedLayout(welraLioMainActivity, isNarrowScreen ? 1 : 0);
                            createLinearLayout.setGravity(isNarrowScreen ? 8388611 : 16);
                            createLinearLayout.setPadding(welraLioMainActivity.dpToPx(16), welraLioMainActivity.dpToPx(14), welraLioMainActivity.dpToPx(16), welraLioMainActivity.dpToPx(14));
                            // str3 is the profile id, used for the drawable lookup and for
                            // filtering icon candidates.
                            String str3 = profileOption.id;
                            Iterable knownPackages = ResponseParsers.knownPackages(str3);
                            ArrayList iconCandidates = new ArrayList<>();
                            // iconCandidates keeps, in their original order, every known package
                            // that survives the inner filter. The result equals knownPackages
                            // minus the Google search app when the id is gemini, in any case. The
                            // inner list is rebuilt for each candidate and comes out the same
                            // every time.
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
                                // Example: for gemini with known packages [g1,
                                // com.google.android.googlequicksearchbox] the filtered list is
                                // [g1], so only g1 becomes a candidate. For any other id every
                                // known package becomes a candidate.
                                if (usablePackages.contains(packageName)) {
                                    iconCandidates.add(candidate);
                                }
                            }
                            int candidateCount = iconCandidates.size();
                            Drawable drawable = null;
                            int i6 = 0;
                            // Candidates are tried in order, and the loop stops at the first one
                            // for which loadAppIcon returns a drawable. drawable stays null when
                            // none of them do or when the list is empty.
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
                            // Value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO. The icon tile is left out
                            // of accessibility, and the row's own content description speaks for
                            // it.
                            frameLayout2.setImportantForAccessibility(2);
                            Locale locale = Locale.ROOT;
                            // The drawable name is orbit_service_ plus the id lowercased in
                            // Locale.ROOT, so lowercasing does not depend on the device locale.
                            // getIdentifier returns 0 when no drawable with that name is packaged
                            // with the app.
                            int identifier = frameLayout2.getResources().getIdentifier("orbit_service_".concat(CommonUtils.toLowerCaseChecked(locale, "ROOT", str3, locale, "toLowerCase(...)")), "drawable", welraLioMainActivity.getPackageName());
                            String str4 = profileOption.title;
                            // Icon precedence: a bundled drawable first, then the first installed
                            // app icon, then a letter avatar when StringsKt.isBlank accepts the id, and
                            // createServiceIconView in every other case.
                            if (identifier != 0) {
                                frameLayout2.addView(welraLioMainActivity.createServiceIconView(str3, str4), new FrameLayout.LayoutParams(-1, -1));
                            } else if (drawable != null) {
                                // The installed app icon is fitted inside the 28dp tile with 3dp
                                // of padding on every side.
                                ImageView imageView = new ImageView(welraLioMainActivity);
                                imageView.setImageDrawable(drawable);
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                imageView.setPadding(welraLioMainActivity.dpToPx(3), welraLioMainActivity.dpToPx(3), welraLioMainActivity.dpToPx(3), welraLioMainActivity.dpToPx(3));
                                imageView.setImportantForAccessibility(2);
                                frameLayout2.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
                            } else if (StringsKt.isBlank(str3)) {
                                // The avatar colour comes from the result of CollectionsKt.first on the
                                // candidates, or from the title when that is null. The text colour
                                // is chosen to contrast with it.
                                String str5 = (String) CollectionsKt.first(iconCandidates);
                                if (str5 == null) {
                                    str5 = str4;
                                }
                                int avatarColor = ContrastColors.avatarColor(str5);
                                // The avatar letter is the first character of the title,
                                // uppercased in Locale.ROOT; an empty title gives an empty label.
                                String upperCase = StringsKt.take(str4, 1).toUpperCase(locale);
                                Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                                // The text colour is derived from the avatar colour by
                                // contrastingColor, and the tile uses the same 8dp rounded
                                // background as the other icon tiles.
                                TextView createLabel = welraLioMainActivity.createLabel(upperCase, 13.0f, ContrastColors.contrastingColor(avatarColor));
                                createLabel.setTypeface(welraLioMainActivity.getTypeface());
                                createLabel.setGravity(17);
                                createLabel.setBackground(WelraLioMainActivity.roundedBackground(welraLioMainActivity, avatarColor, welraLioMainActivity.dpToPx(8), 12));
                                createLabel.setImportantForAccessibility(2);
                                frameLayout2.addView(createLabel, new FrameLayout.LayoutParams(-1, -1));
                            } else {
                                frameLayout2.addView(welraLioMainActivity.createServiceIconView(str3, str4), new FrameLayout.LayoutParams(-1, -1));
                            }
                            // createOrientedLayout with 1 gives the vertical text column: the
                            // title, then the route label, then the optional notice.
                            ViewGroup createOrientedLayout = LayoutHelper.createOrientedLayout(welraLioMainActivity, 1);
                            TextView createLabel2 = welraLioMainActivity.createLabel(str4, 15.0f, Palette.getBackgroundText());
                            createLabel2.setTypeface(welraLioMainActivity.getTypeface());
                            // Narrow rows allow three title lines because the text column spans
                            // the full width below the icon line. Wide rows share the line with
                            // the icon and the check and allow two.
                            createLabel2.setMaxLines(isNarrowScreen ? 3 : 2);
                            createOrientedLayout.addView(createLabel2);
                            // localizedRouteLabel receives the profile and whether it has known
                            // packages. Selected rows show this label in the main text colour,
                            // other rows in the subtle colour.
                            TextView createLabel3 = welraLioMainActivity.createLabel(ResponseParsers.localizedRouteLabel(profileOption, hasKnownPackages), 13.0f, areEqual ? Palette.getBackgroundText() : Palette.getSubtleText());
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
                            // The check view starts in the areEqual state. For selected rows its
                            // fill and stroke colours are replaced right after construction.
                            CheckMarkView toggleCheckView = new CheckMarkView(welraLioMainActivity, welraLioMainActivity, areEqual);
                            if (areEqual) {
                                toggleCheckView.fillColor = Palette.getOutlineVariantText();
                                toggleCheckView.strokeColor = Palette.getOnPrimaryContainer();
                            }
                            if (isNarrowScreen) {
                                // Narrow layout: a top line holds the 28dp icon, a weighted empty
                                // View that pushes the 20dp check to the far end, and the check
                                // itself. The text column follows 9dp below that line.
                                ViewGroup createLinearLayout2 = LayoutHelper.createLinearLayout(0, 16, welraLioMainActivity);
                                createLinearLayout2.addView(frameLayout2, new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(28), welraLioMainActivity.dpToPx(28)));
                                createLinearLayout2.addView(new View(welraLioMainActivity), new LinearLayout.LayoutParams(0, 0, 1.0f));
                                createLinearLayout2.addView(toggleCheckView, new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(20), welraLioMainActivity.dpToPx(20)));
                                createLinearLayout.addView(createLinearLayout2, new LinearLayout.LayoutParams(-1, -2));
                                LinearLayout.LayoutParams lpParams6 = new LinearLayout.LayoutParams(-1, -2);
                                lpParams6.topMargin = welraLioMainActivity.dpToPx(9);
                                createLinearLayout.addView(createOrientedLayout, lpParams6);
                            } else {
                                // Wide layout: the icon with a 12dp end margin, then the text
                                // column taking the remaining width through weight 1 with its own
                                // 12dp end margin, then the 20dp check.
                                ViewGroup.MarginLayoutParams lpParams7 = new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(28), welraLioMainActivity.dpToPx(28));
                                lpParams7.setMarginEnd(welraLioMainActivity.dpToPx(12));
                                createLinearLayout.addView(frameLayout2, lpParams7);
                                ViewGroup.MarginLayoutParams lpParams8 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                                lpParams8.setMarginEnd(welraLioMainActivity.dpToPx(12));
                                createLinearLayout.addView(createOrientedLayout, lpParams8);
                                createLinearLayout.addView(toggleCheckView, new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(20), welraLioMainActivity.dpToPx(20)));
                            }
                            frameLayout.addView(createLinearLayout, new FrameLayout.LayoutParams(-1, -2));
                            // The 1dp divider sits at gravity 80 (BOTTOM) of the row. It is left
                            // out under the last row and under selected rows, which already stand
                            // out by their background colour.
                            if (z2 && !areEqual) {
                                View view = new View(welraLioMainActivity);
                                view.setBackgroundColor(Palette.getOutlineVariant());
                                frameLayout.addView(view, new FrameLayout.LayoutParams(-1, welraLioMainActivity.dpToPx(1), 80));
                            }
                            // Example: for a selected row titled T, the description reads T, a
                            // period, the servicePrompt text, then a period and the notice when
                            // one exists, then a period and the localized word for Selected.
                            frameLayout.setContentDescription(str4 + ". " + LocalizedStrings.servicePrompt(str4, hasKnownPackages) + (notice != null ? ". ".concat(notice) : "") + (areEqual ? CommonUtils.concatTwo(". ", LocalizedStrings.pick("Selected", "\u0412\u044b\u0431\u0440\u0430\u043d\u043e")) : ""));
                            // ClickDispatcher mode 6 runs backgroundTask on a click. The row was
                            // already made clickable and focusable above.
                            frameLayout.setOnClickListener(new ClickDispatcher(backgroundTask, 6));
                            linearLayout2.addView(frameLayout, new LinearLayout.LayoutParams(-1, -2));
                            // The row just added is fetched back and tagged with its title
                            // lowercased in the default locale. Region rows in kind 1 are tagged
                            // the same way with their search terms.
                            View childAt = linearLayout2.getChildAt(linearLayout2.getChildCount() - 1);
                            String str6 = profileOption.title;
                            Locale locale1 = Locale.getDefault();
                            Intrinsics.checkNotNullExpressionValue(locale1, "getDefault(...)");
                            String lowerCase = str6.toLowerCase(locale1);
                            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                            childAt.setTag(lowerCase);
                            i3 = i4;
                        }
                        // The no-match banner starts with visibility 8 (GONE). It sits after the
                        // card in the body, so it appears below the list when the filter hides
                        // every row.
                        LinearLayout buildBanner = welraLioMainActivity.buildBanner(Tone.NEUTRAL,
                                LocalizedStrings.pick("No matching services found.",
                                "\u0421\u0435\u0440\u0432\u0438\u0441\u043e\u0432 \u0441 \u0442\u0430\u043a\u0438\u043c \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435\u043c \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u043e."));
                        buildBanner.setVisibility(8);
                        // checkTaskA is replaced on every build with a handler over this card and
                        // banner, so search text arriving through kind 8 acts on the newest views.
                        // It is set only after all rows have been added to the card.
                        welraLioMainActivity.checkTaskA = new FilterHandler(linearLayout2, buildBanner, 0);
                        // The stored defaultRegion query is applied at once, so a rebuilt sheet
                        // opens already filtered to the last search.
                        WelraLioMainActivity.filterChildrenByQuery(linearLayout2, buildBanner, welraLioMainActivity.defaultRegion);
                        LinearLayout.LayoutParams lpParams9 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams9.topMargin = welraLioMainActivity.dpToPx(8);
                        ninePatchContainer.addView(linearLayout2, lpParams9);
                        LinearLayout.LayoutParams lpParams10 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams10.topMargin = welraLioMainActivity.dpToPx(8);
                        ninePatchContainer.addView(buildBanner, lpParams10);
                    }
                    // The Selected apps only row is shown as checked when str2 is custom_apps. Its
                    // subtitle is vpnUsageLabel for the selected count, or a prompt when no app is
                    // selected, and taps run MainActivityAction4 mode 23.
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
                    // addRow attaches the finished body to the sheet container. The banner and the
                    // footer below go straight into the container, each with its own side margins
                    // from getDensityPadding.
                    welraLioMainActivity.addRow(linearLayout, ninePatchContainer);
                    // A non-null activationCode is shown as the text of a DANGER banner and takes
                    // precedence over the empty custom-apps notice, so at most one banner appears
                    // here.
                    String str7 = welraLioMainActivity.state.activationCode;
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
                    // z3 enables the footer button. Example: busy is false, str2 is custom_apps
                    // and no apps are selected, so z3 is false; once one app is selected it
                    // becomes true. Whenever isBusy holds, z3 is false.
                    boolean z3 = (welraLioMainActivity.isBusy() || (Intrinsics.areEqual(str2, "custom_apps") && welraLioMainActivity.state.selectedAppIds.isEmpty())) ? false : true;
                    // Footer label precedence: isDeletedPending gives the saving text, otherwise
                    // reconnecting gives the apply-and-reconnect text, otherwise plain apply. The
                    // click always runs MainActivityAction4 mode 24.
                    View buildRegionOption = welraLioMainActivity.buildRegionOption(welraLioMainActivity.state.isDeletedPending
                            ? LocalizedStrings.pick("Saving your selected apps\u2026",
                            "\u0421\u043e\u0445\u0440\u0430\u043d\u044f\u0435\u043c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f\u2026")
                            : reconnecting
                            ? LocalizedStrings.pick("Apply and reconnect",
                            "\u041f\u0440\u0438\u043c\u0435\u043d\u0438\u0442\u044c \u0438 \u043f\u0435\u0440\u0435\u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c")
                            : LocalizedStrings.pick("Apply selection",
                            "\u041f\u0440\u0438\u043c\u0435\u043d\u0438\u0442\u044c \u0432\u044b\u0431\u043e\u0440"),
                            z3, new MainActivityAction4(welraLioMainActivity, 24));
                    // The footer carries the selector-keyboard-footer tag, the same tag
                    // buildAppSelector puts on its own footer frame.
                    buildRegionOption.setTag("selector-keyboard-footer");
                    LinearLayout.LayoutParams lpParams14 = new LinearLayout.LayoutParams(-1, welraLioMainActivity.heightPx(48));
                    lpParams14.topMargin = welraLioMainActivity.dpToPx(10);
                    lpParams14.setMarginStart(welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()));
                    lpParams14.setMarginEnd(welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()));
                    linearLayout.addView(buildRegionOption, lpParams14);
                    return Unit.INSTANCE;
                }
            // Kind 1 fills the country sheet. A non-null previousSteps switches it into map mode,
            // which changes the header text, adds an attribution line, drops the Auto row and
            // keeps only the regions whose id is in that set.
            case 1:
                {
                    WelraLioMainActivity welraLioMainActivity2 = this.activity;
                    LinearLayout linearLayout3 = (LinearLayout) obj;
                    AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(linearLayout3, "$this$sheetContainer");
                    boolean reconnecting2 = welraLioMainActivity2.isReconnecting();
                    // busy disables the Auto row and every region row, and adds a banner at the
                    // top of the body explaining why.
                    boolean busy = welraLioMainActivity2.isBusy();
                    // currentSelection is either auto or a region id. It decides which row is
                    // marked selected and is handed to each region's click action.
                    String currentSelection = welraLioMainActivity2.currentSelection();
                    String headerTitle;
                    if (welraLioMainActivity2.previousSteps != null) {
                        headerTitle = LocalizedStrings.language.equals("en") ? "Country on the map"
                                : "\u0421\u0442\u0440\u0430\u043d\u0430 \u043d\u0430 \u043a\u0430\u0440\u0442\u0435";
                    } else {
                        headerTitle = LocalizedStrings.pick("Region", "\u0420\u0435\u0433\u0438\u043e\u043d");
                    }
                    String headerSubtitle;
                    if (welraLioMainActivity2.previousSteps != null) {
                        headerSubtitle = LocalizedStrings.language.equals("en") ? "Choose a connection country"
                                : "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0441\u0442\u0440\u0430\u043d\u0443 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f";
                    } else if (reconnecting2) {
                        headerSubtitle = LocalizedStrings.pick("Choose another country. We'll ask you to confirm before reconnecting.",
                                "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0434\u0440\u0443\u0433\u0443\u044e \u0441\u0442\u0440\u0430\u043d\u0443. \u041f\u0435\u0440\u0435\u0434 \u043f\u0435\u0440\u0435\u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435\u043c \u043c\u044b \u043f\u043e\u043f\u0440\u043e\u0441\u0438\u043c \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435.");
                    } else {
                        headerSubtitle = LocalizedStrings.language.equals("en") ? "8tunnel chooses an available server for you."
                                : "8tunnel \u0441\u0430\u043c \u0432\u044b\u0431\u0435\u0440\u0435\u0442 \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0439 \u0441\u0435\u0440\u0432\u0435\u0440.";
                    }
                    linearLayout3.addView(welraLioMainActivity2.createHeader(headerTitle, headerSubtitle, false), new LinearLayout.LayoutParams(-1, -2));
                    LinearLayout ninePatchContainer2 = new LinearLayout(welraLioMainActivity2);
                    ninePatchContainer2.setOrientation(1);
                    ninePatchContainer2.setPadding(welraLioMainActivity2.dpToPx(welraLioMainActivity2.getDensityPadding()), welraLioMainActivity2.dpToPx(14), welraLioMainActivity2.dpToPx(welraLioMainActivity2.getDensityPadding()), welraLioMainActivity2.dpToPx(16));
                    if (busy) {
                        // When canStart holds, the busy banner reports a cancellation that is
                        // finishing; otherwise it reports a connection still being prepared.
                        LinearLayout buildBanner4 = welraLioMainActivity2.buildBanner(Tone.INFO, welraLioMainActivity2.canStart()
                                ? LocalizedStrings.pick("Finishing cancellation. This will take a few seconds.",
                                "\u0417\u0430\u0432\u0435\u0440\u0448\u0430\u0435\u043c \u043e\u0442\u043c\u0435\u043d\u0443. \u042d\u0442\u043e \u0437\u0430\u0439\u043c\u0451\u0442 \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0441\u0435\u043a\u0443\u043d\u0434.")
                                : LocalizedStrings.pick("A connection is being prepared. Wait for it to finish or cancel it before changing countries.",
                                "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0435\u0449\u0451 \u0433\u043e\u0442\u043e\u0432\u0438\u0442\u0441\u044f. \u0414\u043e\u0436\u0434\u0438\u0442\u0435\u0441\u044c \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u0438\u044f \u0438\u043b\u0438 \u043e\u0442\u043c\u0435\u043d\u0438\u0442\u0435 \u0435\u0433\u043e, \u0447\u0442\u043e\u0431\u044b \u0441\u043c\u0435\u043d\u0438\u0442\u044c \u0441\u0442\u0440\u0430\u043d\u0443."));
                        LinearLayout.LayoutParams lpParams15 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams15.bottomMargin = welraLioMainActivity2.dpToPx(14);
                        ninePatchContainer2.addView(buildBanner4, lpParams15);
                    }
                    // The search bar starts with deviceLabel, which kind 17 (setNotice) stores on
                    // every change, and reports its changes to a new ScreenBuilder of kind 17.
                    ninePatchContainer2.addView(welraLioMainActivity2.createSearchBar(LocalizedStrings.language.equals("en") ? "Find a country"
                            : "\u041d\u0430\u0439\u0442\u0438 \u0441\u0442\u0440\u0430\u043d\u0443", welraLioMainActivity2.deviceLabel,
                            new ScreenBuilder(welraLioMainActivity2, 17)), new LinearLayout.LayoutParams(-1, welraLioMainActivity2.heightPx(56)));
                    // The attribution line appears only in map mode, directly under the search
                    // bar.
                    if (welraLioMainActivity2.previousSteps != null) {
                        TextView createLabel5 = welraLioMainActivity2.createLabel("GeoNames \u00b7 CC BY 4.0 \u00b7 "
                                .concat(LocalizedStrings.language.equals("en") ? "Approximate city locations"
                                : "\u041f\u0440\u0438\u043c\u0435\u0440\u043d\u043e\u0435 \u0440\u0430\u0441\u043f\u043e\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u0433\u043e\u0440\u043e\u0434\u043e\u0432"),
                                11.0f, Palette.getSubtleText());
                        LinearLayout.LayoutParams lpParams16 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams16.topMargin = welraLioMainActivity2.dpToPx(8);
                        ninePatchContainer2.addView(createLabel5, lpParams16);
                    }
                    TextView createSectionTitle2 = welraLioMainActivity2.createSectionTitle(LocalizedStrings.language.equals("en") ? "Available countries"
                            : "\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0435 \u0441\u0442\u0440\u0430\u043d\u044b");
                    LinearLayout.LayoutParams lpParams17 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams17.topMargin = welraLioMainActivity2.dpToPx(20);
                    lpParams17.bottomMargin = welraLioMainActivity2.dpToPx(10);
                    ninePatchContainer2.addView(createSectionTitle2, lpParams17);
                    LinearLayout linearLayout4 = new LinearLayout(welraLioMainActivity2);
                    linearLayout4.setOrientation(1);
                    // The list card uses 20dp corners, with 0 for the last two
                    // buildRoundedBackground arguments, and clips its rows to that outline.
                    linearLayout4.setBackground(welraLioMainActivity2.buildRoundedBackground(Palette.getOnSurfaceText(), welraLioMainActivity2.dpToPx(20), 0, 0));
                    linearLayout4.setClipToOutline(true);
                    // The Auto row is offered only outside map mode. It is selected when
                    // currentSelection equals auto, enabled whenever the sheet is not busy, and
                    // runs MainActivityAction mode 3 on a tap.
                    if (welraLioMainActivity2.previousSteps == null) {
                        FrameLayout createActionIcon2 = welraLioMainActivity2.createActionIcon("globe");
                        View buildSelectableRow = welraLioMainActivity2.buildSelectableRow(createActionIcon2, LocalizedStrings.pick("Auto", "\u0410\u0432\u0442\u043e"),
                                LocalizedStrings.language.equals("en") ? "Automatic server selection"
                                : "\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u0432\u044b\u0431\u043e\u0440 \u0441\u0435\u0440\u0432\u0435\u0440\u0430",
                                currentSelection.equals("auto"), !busy, false, new MainActivityAction(welraLioMainActivity2, 3));
                        linearLayout4.addView(buildSelectableRow, new LinearLayout.LayoutParams(-1, -2));
                    }
                    // createOrientedLayout2 holds only the region rows, so the filter handler
                    // registered below works on them without touching the Auto row.
                    LinearLayout createOrientedLayout2 = LayoutHelper.createOrientedLayout(welraLioMainActivity2, 1);
                    // pendingList is read as an Iterable here and as a List further down, in the
                    // empty-list test.
                    Object regions = welraLioMainActivity2.state.pendingList;
                    ArrayList visibleRegions = new ArrayList<>();
                    Iterator regionIterator = ((Iterable) regions).iterator();
                    while (regionIterator.hasNext()) {
                        Object next = regionIterator.next();
                        GatewayRegionOption region = (GatewayRegionOption) next;
                        // On the map only the countries shown there are listed.
                        Set mapCountries = welraLioMainActivity2.previousSteps;
                        if (mapCountries != null && !mapCountries.contains(region.regionId)) {
                            continue;
                        }
                        // Example: previousSteps {DE, FR} with regions DE, US and FR keeps DE and
                        // FR. With previousSteps null all three regions stay.
                        visibleRegions.add(next);
                    }
                    int regionCount = visibleRegions.size();
                    int i5 = 0;
                    while (i5 < regionCount) {
                        GatewayRegionOption gatewayRegionOption = (GatewayRegionOption) visibleRegions.get(i5);
                        i5++;
                        // z4: a region can be chosen only when it has at least one healthy node
                        // and nothing is in progress. Example: healthyNodeCount 0 disables the row
                        // and also sets the last buildSelectableRow flag that marks it as
                        // unavailable.
                        boolean z4 = gatewayRegionOption.healthyNodeCount > 0 && !busy;
                        View createFlagView = welraLioMainActivity2.createFlagView(gatewayRegionOption);
                        RegionResolver regionResolver = RegionResolver.INSTANCE;
                        String str9 = gatewayRegionOption.displayName;
                        String str10 = gatewayRegionOption.country;
                        // displayRegionName receives the id, the display name and the country. A
                        // null result falls back to a localized generic label.
                        String displayRegionName = regionResolver.displayRegionName(gatewayRegionOption.regionId, str9, str10);
                        if (displayRegionName == null) {
                            displayRegionName = LocalizedStrings.translate("\u0412\u044b\u0431\u0440\u0430\u043d\u043d\u0430\u044f \u0441\u0442\u0440\u0430\u043d\u0430");
                        }
                        // Reachable regions show their city when it is known.
                        String formatServerAvailability = z4 ? gatewayRegionOption.city : null;
                        if (formatServerAvailability != null && StringsKt.isBlank(formatServerAvailability)) {
                            formatServerAvailability = null;
                        }
                        if (formatServerAvailability == null) {
                            // Example: a reachable region whose city is set shows the city. A
                            // blank city, or an unreachable region, gets its text from
                            // formatServerAvailability instead.
                            formatServerAvailability = WelraLioMainActivity.formatServerAvailability(gatewayRegionOption);
                        }
                        // Selection is an exact string match between currentSelection and the
                        // region id.
                        boolean equals = currentSelection.equals(gatewayRegionOption.regionId);
                        // ActionTask2 mode 10 receives the activity, the region and the selection
                        // as it stood at build time.
                        ActionTask2 actionTask2 = new ActionTask2(welraLioMainActivity2, gatewayRegionOption, currentSelection, 10);
                        // searchTerms gathers up to four strings; nulls among them are dropped
                        // before they are joined.
                        String[] searchTerms = new String[4];
                        View buildSelectableRow2 = welraLioMainActivity2.buildSelectableRow(createFlagView, displayRegionName, formatServerAvailability, equals, z4, gatewayRegionOption.healthyNodeCount <= 0, actionTask2);
                        searchTerms[0] = gatewayRegionOption.displayName;
                        searchTerms[1] = gatewayRegionOption.country;
                        searchTerms[2] = gatewayRegionOption.city;
                        searchTerms[3] = welraLioMainActivity2.resolveCached(gatewayRegionOption);
                        // displayName, country, city and the cached value are passed through
                        // ArraysKt.filterNotNullTo and CollectionsKt.joinToString with "\n". The result is lowercased with the
                        // default locale and becomes the row tag.
                        String joinToString$default = CollectionsKt.joinToString(ArraysKt.filterNotNullTo(searchTerms, new ArrayList<>()), "\n", "", "", -1, "...", null);
                        Locale locale2 = Locale.getDefault();
                        Intrinsics.checkNotNullExpressionValue(locale2, "getDefault(...)");
                        String lowerCase2 = joinToString$default.toLowerCase(locale2);
                        Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                        // Example: displayName Germany, country DE, city null and a cached value
                        // Deutschland give a tag made of germany, de and deutschland separated by
                        // newlines.
                        buildSelectableRow2.setTag(lowerCase2);
                        createOrientedLayout2.addView(buildSelectableRow2, new LinearLayout.LayoutParams(-1, -2));
                    }
                    LinearLayout buildBanner5 = welraLioMainActivity2.buildBanner(Tone.NEUTRAL,
                            LocalizedStrings.pick("No matching countries found.",
                            "\u0421\u0442\u0440\u0430\u043d \u0441 \u0442\u0430\u043a\u0438\u043c \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435\u043c \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u043e."));
                    // Hidden (8 is GONE) until a query matches nothing.
                    buildBanner5.setVisibility(8);
                    // connectPanel is replaced with a mode 1 handler over this list and banner,
                    // and setNotice forwards each query to it.
                    welraLioMainActivity2.connectPanel = new FilterHandler(createOrientedLayout2, buildBanner5, 1);
                    // The stored deviceLabel query is applied right away, so a rebuilt sheet keeps
                    // its filter.
                    WelraLioMainActivity.filterCountriesByQuery(createOrientedLayout2, buildBanner5, welraLioMainActivity2.deviceLabel);
                    linearLayout4.addView(createOrientedLayout2, new LinearLayout.LayoutParams(-1, -2));
                    ninePatchContainer2.addView(linearLayout4, new LinearLayout.LayoutParams(-1, -2));
                    LinearLayout.LayoutParams lpParams18 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams18.topMargin = welraLioMainActivity2.dpToPx(10);
                    ninePatchContainer2.addView(buildBanner5, lpParams18);
                    SessionState state = welraLioMainActivity2.state;
                    // Status footer: while isBillingActive holds, only the loading banner shows.
                    // Otherwise a non-null lastErrorCode wins over the empty-list warning, and
                    // each of those two adds a refresh button, using MainActivityAction modes 4
                    // and 5 respectively.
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
                    // The body goes into the sheet only after all rows and banners are in it.
                    welraLioMainActivity2.addRow(linearLayout3, ninePatchContainer2);
                    return Unit.INSTANCE;
                }
            // Kind 2 is not a builder. It returns whatever filterInstalledPackages reports for the
            // given candidate set, the same call that case 0 makes with its own package set.
            case 2:
                {
                    Set set = (Set) obj;
                    AtomicLong atomicLong3 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(set, "candidates");
                    return ResponseParsers.filterInstalledPackages(this.activity, set);
                }
            case 3:
                return buildAppSelector(obj);
            // Kind 4 fills a fallback settings sheet inside a ScrollView: a header, a divider, the
            // all-traffic row, a status banner and, unless an update is running, a retry button.
            case 4:
                {
                    ViewGroup linearLayout5 = (LinearLayout) obj;
                    AtomicLong atomicLong4 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(linearLayout5, "$this$sheetContainer");
                    WelraLioMainActivity welraLioMainActivity3 = this.activity;
                    ScrollView scrollView = new ScrollView(welraLioMainActivity3);
                    // fillViewport stretches the content to the scroll view's height when the
                    // content is shorter than the view.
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
                    SessionState state = welraLioMainActivity3.state;
                    // updating, read from state.isReconnecting, picks both the tone and the text.
                    // It gives INFO with the updating message, or WARNING with the failure message
                    // followed by a retry button (MainActivityAction mode 8).
                    boolean updating = state.isReconnecting;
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
                    // Weight 1 with a height of 0 makes the scroll view take all of the sheet's
                    // remaining height.
                    linearLayout5.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                    return Unit.INSTANCE;
                }
            // Kind 5 passes the toggle state to requestVpnAccess with 2 as the last argument, then
            // returns Unit.
            case 5:
                {
                    ToggleState dnsValueMapper = (ToggleState) obj;
                    AtomicLong atomicLong5 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(dnsValueMapper, "it");
                    WelraLioMainActivity.requestVpnAccess(this.activity, dnsValueMapper, 2);
                    return Unit.INSTANCE;
                }
            case 6:
                return buildVerificationScreen(obj);
            // Kind 7 builds the credential screen: a toolbar, a title and subtitle that depend on
            // whether state.vpnState is CredentialKind.EMAIL, an optional error banner, and a form
            // filled by SettingsCards mode 19.
            case 7:
                {
                    WelraLioMainActivity welraLioMainActivity4 = this.activity;
                    ViewGroup linearLayout7 = (LinearLayout) obj;
                    AtomicLong atomicLong6 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(linearLayout7, "$this$stackScreen");
                    // createToolbar receives MainActivityAction5 mode 14 as its action.
                    linearLayout7.addView(welraLioMainActivity4.createToolbar(new MainActivityAction5(welraLioMainActivity4, 14)));
                    LinearLayout linearLayout8 = new LinearLayout(welraLioMainActivity4);
                    linearLayout8.setOrientation(1);
                    // Bottom padding is 30dp plus bottomInset; the top padding is 20dp.
                    linearLayout8.setPadding(welraLioMainActivity4.dpToPx(welraLioMainActivity4.getDensityPadding()), welraLioMainActivity4.dpToPx(20), welraLioMainActivity4.dpToPx(welraLioMainActivity4.getDensityPadding()), welraLioMainActivity4.dpToPx(30) + welraLioMainActivity4.bottomInset);
                    TextView createLabel6 = welraLioMainActivity4.createLabel(welraLioMainActivity4.state.vpnState == CredentialKind.EMAIL
                            ? (LocalizedStrings.language.equals("en") ? "Sign in with email"
                            : "\u0412\u043e\u0439\u0442\u0438 \u043f\u043e \u043f\u043e\u0447\u0442\u0435")
                            : LocalizedStrings.pick("Enter your password",
                            "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c"),
                            28.0f, Palette.getBackgroundText());
                    createLabel6.setTypeface(welraLioMainActivity4.getBoldTypeface2());
                    createLabel6.setLetterSpacing(-0.02f);
                    linearLayout8.addView(createLabel6);
                    TextView createLabel7 = welraLioMainActivity4.createLabel(welraLioMainActivity4.state.vpnState == CredentialKind.EMAIL
                            ? (LocalizedStrings.language.equals("en") ? "Enter your email to sign in or create an account."
                            : "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u043e\u0447\u0442\u0443, \u0447\u0442\u043e\u0431\u044b \u0432\u043e\u0439\u0442\u0438 \u0438\u043b\u0438 \u0441\u043e\u0437\u0434\u0430\u0442\u044c \u0430\u043a\u043a\u0430\u0443\u043d\u0442.")
                            : LocalizedStrings.pick("There's already an 8tunnel account with this email.",
                            "\u041d\u0430 \u044d\u0442\u0443 \u043f\u043e\u0447\u0442\u0443 \u0443\u0436\u0435 \u0437\u0430\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u043d \u0430\u043a\u043a\u0430\u0443\u043d\u0442 8tunnel."),
                            13.0f, Palette.getSubtleText());
                    LinearLayout.LayoutParams lineSpacedParams2 = LayoutHelper.lineSpacedParams(createLabel7, welraLioMainActivity4.dpToPx(4), 1.0f, -1, -2);
                    lineSpacedParams2.topMargin = welraLioMainActivity4.dpToPx(10);
                    linearLayout8.addView(createLabel7, lineSpacedParams2);
                    // subscriptionPlanName carries the error text that this screen, the
                    // verification screen, the sign-in screen and the account creation screen all
                    // show as a DANGER banner.
                    String str12 = welraLioMainActivity4.state.subscriptionPlanName;
                    if (str12 != null) {
                        LinearLayout buildBanner10 = welraLioMainActivity4.buildBanner(Tone.DANGER, str12);
                        LinearLayout.LayoutParams lpParams27 = new LinearLayout.LayoutParams(-1, -2);
                        lpParams27.topMargin = welraLioMainActivity4.dpToPx(18);
                        linearLayout8.addView(buildBanner10, lpParams27);
                    }
                    // SettingsCards mode 19 is invoked directly on a fresh vertical layout rather
                    // than through buildCard, and the layout is added 32dp below the text.
                    SettingsCards settingsCards2 = new SettingsCards(welraLioMainActivity4, 19);
                    LinearLayout linearLayout9 = new LinearLayout(welraLioMainActivity4);
                    linearLayout9.setOrientation(1);
                    settingsCards2.invoke(linearLayout9);
                    LinearLayout.LayoutParams lpParams28 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams28.topMargin = welraLioMainActivity4.dpToPx(32);
                    linearLayout8.addView(linearLayout9, lpParams28);
                    // Height 0 with weight 1 lets the content area fill the rest of the stack
                    // screen.
                    linearLayout7.addView(linearLayout8, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                    return Unit.INSTANCE;
                }
            // Kind 8 is the service search callback that case 0 hands to its search bar.
            case 8:
                {
                    String str13 = (String) obj;
                    AtomicLong atomicLong7 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(str13, "value");
                    WelraLioMainActivity welraLioMainActivity5 = this.activity;
                    // The query is stored first, so the next build of case 0 starts from it. It is
                    // then forwarded to checkTaskA when a handler is registered; otherwise only
                    // the stored value changes.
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
            // Kind 12 is the app search callback from buildAppSelector; its query lives in
            // state.buildVariant.
            case 12:
                {
                    String str14 = (String) obj;
                    AtomicLong atomicLong8 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(str14, "value");
                    WelraLioMainActivity welraLioMainActivity6 = this.activity;
                    SessionState state = welraLioMainActivity6.state;
                    state.buildVariant = str14;
                    // tunnelHandle is the FilterHandler that buildAppSelector registers. When it
                    // is null, only the stored value changes, and the next selector build applies
                    // it through filterApps.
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
                return buildDataUsageScreen(obj);
            case 25:
                return buildUpdateAlertCard(obj);
            case 26:
                return buildEmptyInboxCard(obj);
            case 27:
                return buildHeaderCard(obj);
            case 28:
                return addCopyrightCard(obj);
            // The default branch, reached by kind 29 among other values, fills the sign-up form
            // inside an auth form card: username, email, a status line, two password fields, a
            // hint and the primary button.
            default:
                {
                    WelraLioMainActivity welraLioMainActivity7 = this.activity;
                    LinearLayout linearLayout10 = (LinearLayout) obj;
                    AtomicLong atomicLong9 = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(linearLayout10, "$this$authFormCard");
                    // Username field: its value comes from state.deviceModelName and its edits go
                    // to SettingsCards mode 26. The final numeric arguments differ per field and
                    // are passed through unchanged.
                    LayoutHelper.addViewWithSize(-1, -2, linearLayout10,
                            WelraLioMainActivity.buildTextField(welraLioMainActivity7,
                            LocalizedStrings.pick("Username",
                            "\u0418\u043c\u044f \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f"),
                            LocalizedStrings.pick("Enter a username",
                            "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f"),
                            welraLioMainActivity7.state.deviceModelName, false, null, new SettingsCards(welraLioMainActivity7, 26), 120));
                    // Email field: its value comes from state.countryCode. An ActionAdapter bound
                    // to the activity's onSignUpEmailFocusLost method is passed as the extra
                    // callback, and edits go to SettingsCards mode 27.
                    LinearLayout buildTextField = WelraLioMainActivity.buildTextField(welraLioMainActivity7,
                            LocalizedStrings.pick("Email address", "\u041f\u043e\u0447\u0442\u0430"), "you@example.com", welraLioMainActivity7.state.countryCode, false,
                            new ActionAdapter(1, welraLioMainActivity7, WelraLioMainActivity.class, "onSignUpEmailFocusLost",
                            "onSignUpEmailFocusLost(Ljava/lang/String;)V", 0, 13), new SettingsCards(welraLioMainActivity7, 27), 40);
                    LinearLayout.LayoutParams lpParams30 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams30.topMargin = welraLioMainActivity7.dpToPx(20);
                    linearLayout10.addView(buildTextField, lpParams30);
                    // The status line starts empty in the error colour, with 2dp of extra line
                    // spacing.
                    TextView createLabel8 = welraLioMainActivity7.createLabel("", 12.0f, Palette.getErrorText());
                    createLabel8.setTypeface(welraLioMainActivity7.getTypeface());
                    createLabel8.setLineSpacing(welraLioMainActivity7.dpToPx(2), 1.0f);
                    // The label is stored on the activity before updateStatusText runs, so that
                    // call and any later ones have a view to write into.
                    welraLioMainActivity7.statusView = createLabel8;
                    LinearLayout.LayoutParams lpParams31 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams31.topMargin = welraLioMainActivity7.dpToPx(7);
                    linearLayout10.addView(createLabel8, lpParams31);
                    welraLioMainActivity7.updateStatusText();
                    // Password field: its value comes from state.timezone and its edits go to
                    // SettingsCards mode 28. The true flag is set only on the two password fields.
                    LinearLayout buildTextField2 = WelraLioMainActivity.buildTextField(welraLioMainActivity7,
                            LocalizedStrings.pick("Password", "\u041f\u0430\u0440\u043e\u043b\u044c"),
                            LocalizedStrings.pick("Password", "\u041f\u0430\u0440\u043e\u043b\u044c"), welraLioMainActivity7.state.timezone, true, null,
                            new SettingsCards(welraLioMainActivity7, 28), 112);
                    LinearLayout.LayoutParams lpParams32 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams32.topMargin = welraLioMainActivity7.dpToPx(20);
                    linearLayout10.addView(buildTextField2, lpParams32);
                    // Repeat field: its value comes from state.accountEmail and its edits go to
                    // SettingsCards mode 29.
                    LinearLayout buildTextField3 = WelraLioMainActivity.buildTextField(welraLioMainActivity7,
                            LocalizedStrings.language.equals("en") ? "Repeat password"
                            : "\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c",
                            LocalizedStrings.pick("Enter the password again",
                            "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c \u0435\u0449\u0451 \u0440\u0430\u0437"),
                            welraLioMainActivity7.state.accountEmail, true, null, new SettingsCards(welraLioMainActivity7, 29), 80);
                    LinearLayout.LayoutParams lpParams33 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams33.topMargin = welraLioMainActivity7.dpToPx(20);
                    linearLayout10.addView(buildTextField3, lpParams33);
                    TextView createLabel9 = welraLioMainActivity7.createLabel(LocalizedStrings.language.equals("en") ? "Use a separate password for 8tunnel."
                            : "\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0439\u0442\u0435 \u043e\u0442\u0434\u0435\u043b\u044c\u043d\u044b\u0439 \u043f\u0430\u0440\u043e\u043b\u044c \u0434\u043b\u044f 8tunnel.",
                            14.0f, Palette.getSubtleText());
                    LinearLayout.LayoutParams lpParams34 = new LinearLayout.LayoutParams(-1, -2);
                    lpParams34.topMargin = welraLioMainActivity7.dpToPx(20);
                    linearLayout10.addView(createLabel9, lpParams34);
                    SessionState state = welraLioMainActivity7.state;
                    // Button label precedence: isFirstLaunch shows the checking text; otherwise a
                    // non-null offerCode shows the create-and-check-code text; otherwise the
                    // choose-a-plan text. The click always runs ActivityActionTask mode 15.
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

  /**
   * Fills the About screen's second card with one centred caption in which the name str becomes a
   * link. The card padding is 18dp at the sides and 20dp at the top and bottom.
   */
  private final Object addCopyrightCard(Object obj) {
    LinearLayout linearLayout = (LinearLayout) obj;
    AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
    Intrinsics.checkNotNullParameter(linearLayout, "$this$settingsCard");
    linearLayout.setPadding(
        this.activity.dpToPx(18),
        this.activity.dpToPx(20),
        this.activity.dpToPx(18),
        this.activity.dpToPx(20));
    WelraLioMainActivity welraLioMainActivity = this.activity;
    // The label starts with empty text; the spannable is set on it below.
    TextView textViewCreateLabel =
        welraLioMainActivity.createLabel("", 11.0f, Palette.mutedText());
    // A 48dp minimum height gives the caption a full touch target, since the whole label is
    // clickable.
    textViewCreateLabel.setMinHeight(this.activity.dpToPx(48));
    VpnMessages2 vpnMessages2 = VpnMessages2.INSTANCE;
    String strLocalize =
        VpnMessages2.localize("© 2026 ExampleVPN", "© 2026 ExampleVPN"); // Russian: unchanged
    String str = "ExampleVPN";
    SpannableString spannableString = new SpannableString(strLocalize);
    // indexOf locates str in the localized text. When it is absent the result is -1 and the text
    // stays without a link.
    int iIndexOf = StringsKt.indexOf(strLocalize, str, 0, false);
    if (iIndexOf >= 0) {
      // The span covers exactly the name, from its start index to that index plus its length. Flag
      // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge would not become part of
      // the link.
      spannableString.setSpan(
          new URLSpan("https://examplevpn.example"), iIndexOf, str.length() + iIndexOf, 33);
    }
    textViewCreateLabel.setText(spannableString);
    textViewCreateLabel.setGravity(17);
    textViewCreateLabel.setLineSpacing(0.0f, 1.45f);
    textViewCreateLabel.setLinkTextColor(Palette.secondaryText());
    // A highlight colour of 0 (transparent) hides the tap highlight on the link.
    textViewCreateLabel.setHighlightColor(0);
    textViewCreateLabel.setLinksClickable(true);
    textViewCreateLabel.setFocusable(true);
    // styleAsButton is applied after the text settings, and the listener below routes taps
    // anywhere on the label through ClickDispatcher mode 8 with the spannable.
    this.activity.styleAsButton(textViewCreateLabel);
    // The content description appends the localized opens-in-browser note to the caption text.
    textViewCreateLabel.setContentDescription(strLocalize + ". " + VpnMessages2.opensInBrowser());
    textViewCreateLabel.setOnClickListener(new ClickDispatcher(spannableString, 8));
    linearLayout.addView(
        textViewCreateLabel,
        new LinearLayout.LayoutParams(-1, -2));
    return Unit.INSTANCE;
  }

  /**
   * Kind 3 builds the selected-apps sheet: header, divider, a count label with Select all and
   * Clear chips, the search bar, at most one status banner, the app ListView, the no-match banner
   * and a footer. On compact screens everything above the list moves into the list header.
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
    // objectRef is a shared box for the app adapter. The chips are created before the EntryAdapter
    // exists, so they receive the box rather than the adapter. The adapter must be stored in the
    // box before the list and updateDoneButton use it.
    Ref.ObjectRef objectRef = new Ref.ObjectRef();
    SessionState appState = this.activity.state;
    // The count label shows appCount for the current selection size. It is handed to both chips,
    // to the adapter's ActionTask and to updateDoneButton.
    TextView textViewCreateLabel =
        this.activity.createLabel(
            VpnMessages2.appCount(appState.selectedAppIds.size()),
            13.0f,
            Palette.backgroundText());
    textViewCreateLabel.setTypeface(this.activity.getTypeface());
    // frameLayout is the done footer. It is tagged now, added to the sheet near the end, and
    // filled by updateDoneButton as the very last step.
    FrameLayout frameLayout = new FrameLayout(this.activity);
    frameLayout.setTag("selector-keyboard-footer");
    LinearLayout linearLayout = new LinearLayout(this.activity);
    // orientedStackVertical is 1 on narrow screens. It only sets the chip row orientation, since
    // the outer control column is always vertical.
    int orientedStackVertical = this.activity.isNarrowScreen() ? 1 : 0;
    linearLayout.setOrientation(1);
    linearLayout.setPadding(
        activity.dpToPx(this.activity.getDensityPadding()),
        activity.dpToPx(16),
        activity.dpToPx(activity.getDensityPadding()),
        0);
    // CustomAppsTask modes 0 and 1 back Select all and Clear. Both receive the activity, the count
    // label, the adapter box and the footer.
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
    // Horizontal: the two chips share the width with weight 1 each and an 8dp gap between them.
    // Vertical: each chip takes the full width and the second sits 4dp lower. Heights come from
    // scaledPx(48).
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
    // The no-match banner stays GONE until a search matches nothing. Its position depends on the
    // compact decision made below.
    linearLayoutBuildBanner.setVisibility(8);
    // The adapter is built from state.routes and an ActionTask that holds the count label, the box
    // and the footer. It is then stored in the box, so every earlier holder of the box can reach
    // it.
    objectRef.element =
        new EntryAdapter(
            this.activity,
            appState.routes,
            new ActionTask(
                this.activity,
                textViewCreateLabel,
                objectRef,
                frameLayout));
    // tunnelHandle is replaced with a handler over the adapter box and the banner; kind 12
    // forwards search text to it.
    this.activity.tunnelHandle = new FilterHandler(objectRef, linearLayoutBuildBanner);
    // The search bar starts with state.buildVariant, the query kind 12 stores, and reports changes
    // to a new ScreenBuilder of kind 12. Its side margins and 10dp top margin are set explicitly
    // because it sits directly in the sheet.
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
    // filterApps applies the stored query right after the adapter and handler exist, so a rebuilt
    // sheet keeps its filter.
    WelraLioMainActivity.filterApps(objectRef, linearLayoutBuildBanner, appState.buildVariant);
    // Status banner precedence: a non-null activationCode is shown as DANGER; otherwise
    // accessibilityHidden shows the loading banner; otherwise an empty routes list shows a warning
    // and a retry button (MainActivityAction mode 0). At most one of the three appears.
    String str = appState.activationCode;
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
    // isCompact decides whether the controls above scroll together with the list or stay fixed
    // above it.
    boolean isCompact = this.activity.isCompactScreen();
    ViewGroup orientedLayout = isCompact ? LayoutHelper.createOrientedLayout(activity, 1) : null;
    boolean hasHeader = orientedLayout != null;
    // On compact screens everything above the list scrolls with it as a list header.
    if (hasHeader) {
      // Always removing index 0 moves the children in their original order, header first. A child
      // must leave its parent before addView accepts it, which is why each removeViewAt comes
      // before its addView.
      while (viewGroup.getChildCount() > 0) {
        View childAt = viewGroup.getChildAt(0);
        viewGroup.removeViewAt(0);
        orientedLayout.addView(childAt);
      }
      LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(-1, -2);
      layoutParams10.setMarginStart(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams10.setMarginEnd(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams10.topMargin = this.activity.dpToPx(8);
      // In compact mode the no-match banner goes into the list header, under the moved controls.
      orientedLayout.addView(linearLayoutBuildBanner, layoutParams10);
    }
    ListView listView = new ListView(this.activity);
    if (hasHeader) {
      // The header is added with isSelectable false, so it is not treated as a selectable list
      // item.
      listView.addHeaderView(orientedLayout, null, false);
      // 262144 is FOCUS_AFTER_DESCENDANTS, so the header's own views get focus before the list
      // itself does.
      listView.setDescendantFocusability(262144);
    }
    // setItemsCanFocus(true) lets focusable views inside the rows take focus.
    listView.setItemsCanFocus(true);
    Object obj2 = objectRef.element;
    // The box was filled above, so this test only guards the cast. If it ever failed, it would
    // throw an uninitialized-property error naming appAdapter.
    if (obj2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("appAdapter");
      throw null;
    }
    listView.setAdapter((EntryAdapter) obj2);
    listView.setDivider(null);
    listView.setDividerHeight(0);
    // A transparent ColorDrawable replaces the default selector highlight, and dividers are turned
    // off by the null divider and zero height.
    listView.setSelector(new ColorDrawable(0));
    listView.setVerticalScrollBarEnabled(true);
    listView.setClipToPadding(false);
    // Compact layouts drop the list padding, since the moved controls in the header keep their own
    // padding and margins. Otherwise the side padding matches the sheet and 8dp sits on top.
    int padding = isCompact ? 0 : this.activity.dpToPx(this.activity.getDensityPadding());
    listView.setPadding(padding, isCompact ? 0 : this.activity.dpToPx(8), padding, 0);
    // Weight 1 with a height of 0 gives the list all the remaining height between the controls and
    // the footer.
    viewGroup.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
    // Outside compact mode the banner sits under the list instead of inside its header.
    if (!hasHeader) {
      LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(-1, -2);
      layoutParams11.setMarginStart(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams11.setMarginEnd(this.activity.dpToPx(this.activity.getDensityPadding()));
      layoutParams11.topMargin = this.activity.dpToPx(8);
      viewGroup.addView(linearLayoutBuildBanner, layoutParams11);
    }
    LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(-1, this.activity.scaledPx(48));
    layoutParams12.topMargin = this.activity.dpToPx(10);
    viewGroup.addView(frameLayout, layoutParams12);
    // updateDoneButton runs last, after the footer is attached and the adapter is in the box;
    // false is the flag passed on this first call.
    WelraLioMainActivity.updateDoneButton(
        textViewCreateLabel,
        this.activity,
        objectRef,
        frameLayout,
        false);
    return Unit.INSTANCE;
  }

  /**
   * Kind 6 builds the confirmation screen for a pending sign-in. It shows a Telegram variant when
   * state.vpnConfig is SignInMethod.TELEGRAM and an email verification variant otherwise.
   */
  private final Object buildVerificationScreen(Object obj) {
    ViewGroup viewGroup = (LinearLayout) obj;
    AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
    Intrinsics.checkNotNullParameter(viewGroup, "$this$stackScreen");
    SessionState appState = this.activity.state;
    if (appState.vpnConfig == SignInMethod.TELEGRAM) {
      // Action mode 20 backs the back button; mode 21 backs the continue button further down.
      MainActivityAction5 mainActivityAction5 = new MainActivityAction5(this.activity, 20);
      LinearLayout linearLayout = LayoutHelper.createLinearLayout(0, 16, this.activity);
      linearLayout.setPadding(
          this.activity.dpToPx(16),
          this.activity.dpToPx(8),
          this.activity.dpToPx(16),
          this.activity.dpToPx(4));
      VpnMessages2 vpnMessages2 = VpnMessages2.INSTANCE;
      // The back button is a 48dp icon button on a horizontal row with 16dp side padding.
      linearLayout.addView(
          this.activity.makeIconButton("back", VpnMessages2.back(), mainActivityAction5),
          new LinearLayout.LayoutParams(
              this.activity.dpToPx(48),
              this.activity.dpToPx(48)));
      viewGroup.addView(linearLayout);
      LinearLayout linearLayoutCreateOrientedLayout =
          LayoutHelper.createOrientedLayout(this.activity, 1);
      linearLayoutCreateOrientedLayout.setPadding(
          this.activity.dpToPx(this.activity.getDensityPadding()),
          this.activity.dpToPx(4),
          this.activity.dpToPx(this.activity.getDensityPadding()),
          this.activity.dpToPx(30)
              + this.activity.bottomInset);
      // A 56dp rounded tile with a 26dp Telegram icon in the centre; 17 is Gravity.CENTER.
      FrameLayout frameLayout = new FrameLayout(this.activity);
      frameLayout.setBackground(
          WelraLioMainActivity.roundedBackground(
              this.activity,
              Palette.onSurfaceText(),
              this.activity.dpToPx(20),
              12));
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
      // A non-null subscriptionPlanName is the error text and appears as a DANGER banner under the
      // instructions.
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
      // The continue button is built by hand: a rounded primary background with a white ripple at
      // alpha 38, a 48dp minimum height and the localized text as its description.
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
      // setClickable is called again after applyRippleTouch, so the row stays clickable whatever
      // that helper sets.
      linearLayout2.setClickable(true);
      ResponseParsers.attachPressEffect(linearLayout2);
      FrameLayout frameLayout2 = new FrameLayout(this.activity);
      TextView textViewCreateLabel3 =
          this.activity.createLabel(strLocalize, 15.0f, -1);
      textViewCreateLabel3.setTypeface(this.activity.getTypeface());
      textViewCreateLabel3.setGravity(17);
      textViewCreateLabel3.setMaxLines(2);
      // The label shrinks uniformly from 15 to 11 in steps of 1. Unit 2 is
      // TypedValue.COMPLEX_UNIT_SP, and two lines is the maximum.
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
      // postOnAnimation queues InvalidateRunnable mode 4 with the label for the next animation
      // frame.
      textViewCreateLabel3.postOnAnimation(
          new InvalidateRunnable(textViewCreateLabel3, 4));
      IconView iconView =
          new IconView(
              this.activity,
              this.activity,
              "telegram",
              Palette.onPrimary,
              false);
      // The icon sits at the start edge, since gravity 8388627 is START with CENTER_VERTICAL,
      // while the text stays centred over the full width.
      frameLayout2.addView(
          iconView,
          new FrameLayout.LayoutParams(
              this.activity.dpToPx(18),
              this.activity.dpToPx(18),
              8388627));
      linearLayout2.addView(
          frameLayout2,
          new LinearLayout.LayoutParams(0, -1, 1.0f));
      // ClickDispatcher mode 7 runs action mode 21 when the button is tapped.
      linearLayout2.setOnClickListener(new ClickDispatcher(mainActivityAction52, 7));
      LinearLayout.LayoutParams layoutParams5 =
          new LinearLayout.LayoutParams(-1, this.activity.scaledPx(48));
      layoutParams5.topMargin = this.activity.dpToPx(28);
      linearLayoutCreateOrientedLayout.addView(linearLayout2, layoutParams5);
      // Height 0 with weight 1 lets the content fill the rest of the screen.
      viewGroup.addView(
          linearLayoutCreateOrientedLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));
    } else {
      // Email branch: a header, the verification section, banners, resend, a sign-out line, an
      // optional direct confirm button, a spacer and the continue button.
      WelraLioMainActivity welraLioMainActivity = this.activity;
      LocalizedStrings localizedStrings = LocalizedStrings.INSTANCE;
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
      // The address shown is state.countryCode. When it is blank, the localized word for email
      // address, lowercased in Locale.ROOT, is used instead.
      String str2 = appState.countryCode;
      if (StringsKt.isBlank(str2)) {
        VpnMessages2 vpnMessages22 = VpnMessages2.INSTANCE;
        str2 = VpnMessages2.localize("Email address", "Почта").toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(str2, "toLowerCase(...)");
      }
      // Both language forms of the instruction are prepared, and the language test below picks one
      // for the plan section with the mail icon.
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
      // The error text (subscriptionPlanName) appears as DANGER, and a non-null captchaToken
      // appears as an INFO banner after it.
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
      // Resend uses MainActivityAction5 mode 16 on the surface variant background with the main
      // text colour.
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
      // On narrow screens the prompt and the sign-out link stack, and the link gets a 5dp top
      // margin. Otherwise they share one centred line.
      int orientedStackVertical = this.activity.isNarrowScreen() ? 1 : 0;
      linearLayout4.setOrientation(orientedStackVertical);
      linearLayout4.setGravity(17);
      WelraLioMainActivity welraLioMainActivity2 = this.activity;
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
      // The link label uses the Typeface returned by profileCatalogClient.getValue().
      textViewCreateLabel5.setTypeface((Typeface) this.activity.profileCatalogClient.getValue());
      textViewCreateLabel5.setGravity(17);
      // 48dp minimums give the text link a full touch target.
      textViewCreateLabel5.setMinHeight(this.activity.dpToPx(48));
      textViewCreateLabel5.setMinWidth(this.activity.dpToPx(48));
      this.activity.styleAsButton(textViewCreateLabel5);
      // ClickHandler mode 1 runs action mode 17 when the link is tapped.
      textViewCreateLabel5.setOnClickListener(
          new ClickHandler(
              1,
              this.activity,
              mainActivityAction53));
      LinearLayout.LayoutParams layoutParams10 =
          new LinearLayout.LayoutParams(-2, -2);
      if (orientedStackVertical != 0) {
        layoutParams10.topMargin = this.activity.dpToPx(5);
      }
      linearLayout4.addView(textViewCreateLabel5, layoutParams10);
      LinearLayout.LayoutParams layoutParams11 =
          new LinearLayout.LayoutParams(-1, -2);
      layoutParams11.topMargin = this.activity.dpToPx(24);
      linearLayout3.addView(linearLayout4, layoutParams11);
      // A direct confirm button (action mode 18) appears only when state.devConfirmAvailable
      // holds.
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
      // createSpacerView sits between the content and the final continue button.
      linearLayout3.addView(this.activity.createSpacerView());
      WelraLioMainActivity welraLioMainActivity3 = this.activity;
      // isFirstLaunch selects the checking text while it holds; the click always runs action mode
      // 19.
      String strLocalize5 = appState.isFirstLaunch ? VpnMessages2.localize("Checking…", "Проверяем…") : VpnMessages2.localize("I've verified. Continue", "Я подтвердил почту");
      LinearLayout linearLayoutCreateActionRow2 = WelraLioMainActivity.createActionRow(welraLioMainActivity3, strLocalize5, Palette.primaryText(), -1, null, new MainActivityAction5(this.activity, 19), 24);
      LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(-1, this.activity.scaledPx(48));
      layoutParams13.topMargin = this.activity.dpToPx(24);
      linearLayout3.addView(linearLayoutCreateActionRow2, layoutParams13);
      viewGroup.addView(linearLayout3, new LinearLayout.LayoutParams(-1, 0, 1.0f));
    }
    return Unit.INSTANCE;
  }

/**
 * Composes the Devices, About and Privacy screens into the container of a stack screen.
 */
    private final Object buildDevicesScreen(Object receiver) {
        ViewGroup root = (LinearLayout) receiver;
        root.addView(activity.buildScreenHeader(Strings.localize("Devices", "\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430")));
        LinearLayout devices = new LinearLayout(activity);
        devices.setOrientation(1);
        // Both side paddings come from screenPaddingDp, and the bottom padding is 40dp plus
        // bottomInset.
        int paddingLeft = activity.dp(activity.screenPaddingDp());
        int paddingRight = activity.dp(activity.screenPaddingDp());
        int bottomInset = activity.bottomInset;
        devices.setPadding(paddingLeft, 0, paddingRight, activity.dp(40) + bottomInset);
        // Device quota card, shown only when the limit is positive and the used count is known.
        LinearLayout accessRows = null;
        DeviceIdentity installation = activity.state.installation;
        Integer maxDevices = installation != null ? installation.maxDevices : null;
        // Example: maxDevices 3 with activeDeviceCount 2 builds the quota card. A limit of 0 or
        // null, or a count that is negative or null, skips it.
        if (maxDevices != null && maxDevices > 0) {
            DeviceIdentity current = activity.state.installation;
            Integer activeDevices = current != null ? current.activeDeviceCount : null;
            if (activeDevices != null && activeDevices >= 0) {
                accessRows = activity.buildCard(new DevicesCardBuilder(activeDevices, maxDevices, activity));
            }
        }
        if (accessRows != null) {
            LayoutHelper.addViewSized(-1, -2, devices, accessRows);
        }
        // accessRows is reused for the status banner. buildStatusBanner(false) may return null, in
        // which case nothing is added.
        accessRows = activity.buildStatusBanner(false);
        if (accessRows != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = activity.dp(12);
            devices.addView(accessRows, params);
        }
        // buildTabNotice for the DEVICES tab is optional in the same way.
        LinearLayout tabNotice = activity.buildTabNotice(MainTab.DEVICES);
        if (tabNotice != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = activity.dp(12);
            devices.addView(tabNotice, params);
        }
        // Loading/error/empty placeholders.
        if (activity.state.isExpired) {
            // isExpired acts as the loading flag on this screen. It adds the loading notice and
            // suppresses both the empty placeholder and the refresh button.
            LinearLayout loading = activity.buildNotice(Tone.INFO, Strings.localize("Loading devices\u2026",
                    "\u0417\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u043c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430\u2026"));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = activity.dp(18);
            devices.addView(loading, params);
        }
        // A non-null oauthState is the error text: it adds a warning and a retry button (action
        // mode 22).
        String oauthState = activity.state.oauthState;
        if (oauthState != null) {
            LinearLayout warning = activity.buildNotice(Tone.WARNING, oauthState);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = activity.dp(18);
            devices.addView(warning, params);
            LinearLayout retry = activity.createActionButton(Strings.tryAgain(), new MainActivityAction5(activity, 22));
            LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(-1, activity.heightPx(48));
            retryParams.topMargin = activity.dp(10);
            devices.addView(retry, retryParams);
        }
        // localDisk collects the ids of registered devices in order, with repeats collapsed; it
        // feeds both the device card and the session filter below.
        Set<String> localDisk = new LinkedHashSet<>();
        for (RegisteredDeviceRecord device : activity.state.registeredDevices) localDisk.add(device.id);
        // The empty placeholder needs all three conditions: no devices, not loading and no error.
        // When devices exist, the list card shows even while loading or failing.
        if (activity.state.registeredDevices.isEmpty() && !activity.state.isExpired && activity.state.oauthState == null) {
            LinearLayout empty = activity.buildPlanSection(
                    LocalizedStrings.language.equals("en") ? "No devices yet" : "\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432 \u043f\u043e\u043a\u0430 \u043d\u0435\u0442",
                    LocalizedStrings.language.equals("en") ? "Devices linked to your account will appear here."
                            : "\u0417\u0434\u0435\u0441\u044c \u043f\u043e\u044f\u0432\u044f\u0442\u0441\u044f \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430 \u0432\u0430\u0448\u0435\u0433\u043e \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430.",
                    "phone");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = activity.dp(18);
            devices.addView(empty, params);
        } else if (!activity.state.registeredDevices.isEmpty()) {
            TextView heading = activity.createTextView(LocalizedStrings.language.equals("en") ? "Your devices" : "\u0412\u0430\u0448\u0438 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = activity.dp(20);
            devices.addView(heading, params);
            // SettingsContinuation mode 20 builds the device rows and also receives the id set.
            LinearLayout session = activity.buildCard(new SettingsContinuation(20, activity, localDisk));
            LinearLayout.LayoutParams sessionParams = new LinearLayout.LayoutParams(-1, -2);
            sessionParams.topMargin = activity.dp(10);
            devices.addView(session, sessionParams);
            // Refresh appears only when the screen is idle and error-free, since the error state
            // already has its own retry button.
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
            // Open sessions are skipped only when their device id is already in localDisk; a
            // session with a null device id is kept.
            if (DeviceLinkSession.OPEN_STATES.contains(linkSession.phase)) {
                String deviceId = linkSession.deviceId;
                if (deviceId != null && localDisk.contains(deviceId)) {
                    continue;
                }
            } else {
                DeviceLinkRevocation revocation = linkSession.revocation;
                // Closed sessions are kept only when a revocation exists, its auth is revoked, and
                // either cleanup is still pending or the session id was revoked during this visit.
                // Example: a revoked session whose cleanup finished and that was revoked on an
                // earlier visit is dropped.
                if (revocation == null || !revocation.authRevoked
                        || !revocation.cleanup.equals("pending") && !revokedThisVisit.contains(linkSession.authSessionId)) {
                    continue;
                }
            }
            pendingSessions.add(item);
        }
        LinearLayout deviceLinks;
        // Without pending sessions the whole block is skipped.
        if (pendingSessions.isEmpty()) {
            deviceLinks = null;
        } else {
            // The block is built on the controller's host context. The controller's addRow places
            // the label and then the card with its own spacing arguments.
            deviceLinks = new LinearLayout(linkController.host.context);
            deviceLinks.setOrientation(1);
            ActivityHolder helpers = linkController.helpers();
            String label = Strings.localize("Sign-in from the phone",
                    "\u0412\u0445\u043e\u0434 \u0441 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430");
            DeviceLinkController.addRow(linkController, deviceLinks, ((WelraLioMainActivity) helpers.activity).createTextView(label), 0, 0, 6);
            ActivityHolder rowHelpers = linkController.helpers();
            // SettingsContinuation mode 4 renders the pending sessions through the controller.
            SettingsContinuation rows = new SettingsContinuation(4, pendingSessions, linkController);
            DeviceLinkController.addRow(linkController, deviceLinks, ((WelraLioMainActivity) rowHelpers.activity).buildCard(rows), 8, 0, 4);
        }
        if (deviceLinks != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = activity.dp(20);
            devices.addView(deviceLinks, params);
        }
        // Add a device is always shown, last on the screen, with action mode 24.
        LinearLayout addDevice = activity.createActionButton(Strings.localize("Add a device",
                "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e"), new MainActivityAction5(activity, 24));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, activity.heightPx(48));
        params.topMargin = activity.dp(20);
        devices.addView(addDevice, params);
        root.addView(devices, new LinearLayout.LayoutParams(-1, -2));
        return Unit.INSTANCE;
    }

    /**
     * Kind 10 builds About: a header card from kind 27, a section title, and the link card from
     * kind 28.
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
        LayoutHelper.addViewSized(-1, -2, about, activity.buildCard(new ScreenBuilder(activity, 27)));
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
     * Kind 11 builds Privacy. checksAllowed decides between a load state and the full settings.
     * checkRequested means loading before settings are allowed, and saving once they are.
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
        if (!activity.checksAllowed) {
            if (activity.checkRequested) {
                LinearLayout loading = activity.buildNotice(Tone.INFO, Strings.localize("Loading privacy settings\u2026",
                        "\u0417\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u043c \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043a\u043e\u043d\u0444\u0438\u0434\u0435\u043d\u0446\u0438\u0430\u043b\u044c\u043d\u043e\u0441\u0442\u0438\u2026"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.topMargin = activity.dp(16);
                privacy.addView(loading, params);
            } else {
                // checkStepName holds the error text; null falls back to a generic could-not-load
                // message.
                String checkPolicy = activity.checkStepName;
                if (checkPolicy == null) {
                    checkPolicy = Strings.localize("Couldn't load privacy settings.",
                            "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043a\u043e\u043d\u0444\u0438\u0434\u0435\u043d\u0446\u0438\u0430\u043b\u044c\u043d\u043e\u0441\u0442\u0438.");
                }
                LinearLayout warning = activity.buildNotice(Tone.WARNING, checkPolicy);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.topMargin = activity.dp(14);
                privacy.addView(warning, params);
                // Retry uses action mode 9.
                LinearLayout retry = activity.createActionButton(Strings.tryAgain(), new MainActivityAction5(activity, 9));
                LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(-1, activity.heightPx(48));
                retryParams.topMargin = activity.dp(10);
                privacy.addView(retry, retryParams);
            }
        } else {
            if (activity.checkRequested) {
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
            // SettingsCards mode 14 fills the first card, and modes 16, 17 and 18 fill the
            // permissions, data and diagnostics cards below.
            LayoutHelper.addViewSized(-1, -2, privacy, activity.buildCard(new SettingsCards(activity, 14)));
            List options = Arrays.asList(Strings.localize("Off", "\u0412\u044b\u043a\u043b."),
                    Strings.localize("Minimal", "\u041c\u0438\u043d\u0438\u043c\u0443\u043c"),
                    Strings.localize("Detailed", "\u041f\u043e\u0434\u0440\u043e\u0431\u043d\u043e"));
            // Maps dnsMode onto the three options: off gives 0, diagnostic and support_granted
            // both give 2 (Detailed), and any other string gives 1 (Minimal).
            int dnsModeIndex = switch (activity.dnsMode) {
                case "off" -> 0;
                case "diagnostic" -> 2;
                case "support_granted" -> 2;
                default -> 1;
            };
            // The options are disabled while checkRequested holds, and a choice goes to
            // SettingsCards mode 15.
            LinearLayout optionList = WelraLioMainActivity.buildOptionList(activity, options, dnsModeIndex,
                    !activity.checkRequested, new SettingsCards(activity, 15));
            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(-1, -2);
            optionParams.topMargin = activity.dp(20);
            privacy.addView(optionList, optionParams);
            // support_granted also adds a short note under the options.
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
        LayoutHelper.addViewSized(-1, -2, root, privacy);
        return Unit.INSTANCE;
    }

    /**
     * Kind 13 builds the welcome screen: a title, a plan section, a tariff card built from trial
     * and plan data, a promo-code link and the open-app button. Padding is set on the passed
     * container itself.
     */
    private final Object buildWelcomeScreen(Object caller) {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        LinearLayout caller2 = (LinearLayout)caller;
        caller2.setPadding(
                welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()), welraLioMainActivity.dpToPx(8),
                welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()), welraLioMainActivity.dpToPx(24) + welraLioMainActivity.bottomInset);
        String welcomeText;
        if (LocalizedStrings.language.equals("en")) {
            welcomeText = "Welcome";
        } else {
            welcomeText = "Добро пожаловать";
        }
        TextView welcomeTitle = this.activity.createLabel(welcomeText, ((float)32), Palette.backgroundText());
        TextView textView = welcomeTitle;
        textView.setTypeface(this.activity.getBoldTypeface());
        textView.setLetterSpacing(-0.045f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.bottomMargin = this.activity.dpToPx(24);
        caller2.addView(textView, layoutParams);
        String string = LocalizedStrings.language.equals("en") ? "VPN for selected services" : "VPN для выбранных сервисов";
        String text = LocalizedStrings.language.equals("en") ? "Choose services and a country, then tap Connect on the home screen." : "Выберите сервисы и страну. Затем нажмите «Подключить» на главном экране.";
        LinearLayout buildPlanSection = this.activity.buildPlanSection(string, text, "shield");
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.bottomMargin = this.activity.dpToPx(16);
        caller2.addView(buildPlanSection, layoutParams2);
        LinearLayout welcomeTariffCard = new LinearLayout(this.activity);
        welcomeTariffCard.setOrientation(1);
        welcomeTariffCard.setBackground(this.activity.buildRoundedBackground(Palette.getOnSurfaceText(), this.activity.dpToPx(20), 0, 0));
        welcomeTariffCard.setPadding(this.activity.dpToPx(22), this.activity.dpToPx(22), this.activity.dpToPx(22), this.activity.dpToPx(22));
        // isTrial, the days left and the date formatted from accountToken together decide the
        // badge, the date line and the notes below.
        boolean isTrial = this.activity.isTrialActive();
        Integer trialDaysLeft = this.activity.getTrialDaysLeft();
        String formatDateDefault = TelegramUtils.formatDateDefault(this.activity.accountToken);
        String planBadgeLabel;
        // The badge uses the free-period banner only when a trial is active and its day count is
        // known. The badge itself is added to the card only when isTrial holds.
        if (isTrial && trialDaysLeft != null) {
            planBadgeLabel = VpnMessages.freePeriodBanner(trialDaysLeft);
        }
        else {
            planBadgeLabel = VpnMessages.localize("YOUR PLAN", "ВАШ ТАРИФ");
        }
        LinearLayout linearLayout$default = LayoutHelper.createLinearLayout(0, 16, this.activity);
        // Trial users see a generic trial title, and other users see the name of the active plan.
        String text2 = isTrial ? VpnMessages.localize("Your trial", "Пробный период") : VpnMessages.planName(this.activity.getActivePlan());
        TextView label = this.activity.createLabel(text2, ((float)20), Palette.backgroundText());
        TextView textView3 = label;
        textView3.setTypeface(this.activity.getRegularTypeface());
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, -2, 1f);
        linearLayout$default.addView(textView3, layoutParams3);
        IconView planShieldIcon = new IconView(this.activity, this.activity, "shield", Palette.surfaceInverse(), false);
        ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(this.activity.dpToPx(24), this.activity.dpToPx(24));
        marginLayoutParams.setMarginStart(this.activity.dpToPx(12));
        linearLayout$default.addView(planShieldIcon, marginLayoutParams);
        LayoutHelper.addView(-1, -2, welcomeTariffCard, linearLayout$default);
        if (isTrial) {
            TextView textView2 = this.activity.createLabel(planBadgeLabel, ((float)12), Palette.subtleText());
            TextView planBadgeText = textView2;
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams4.topMargin = this.activity.dpToPx(8);
            welcomeTariffCard.addView(planBadgeText, layoutParams4);
        }
        String planDateLabel;
        // Example: 1 day left with a known date gives Free · 1 day · until and the date; 5 days
        // gives 5 days. The other language uses pluralizeRu for the day word. A missing day count
        // or date gives the no-end-date text.
        if (isTrial && trialDaysLeft != null && formatDateDefault != null) {
            int days = trialDaysLeft;
            planDateLabel = VpnMessages.localize("Free · " + (days == 1 ? "1 day" : days + " days") + " · until " + formatDateDefault,
                    "Бесплатно · " + VpnMessages.pluralizeRu(days, "день", "дня", "дней") + " · до " + formatDateDefault);
        }
        else {
            planDateLabel = VpnMessages.localize("Free · no end date", "Бесплатно · без срока действия");
        }
        TextView label2 = this.activity.createLabel(planDateLabel, ((float)14.72f), Palette.subtleText());
        TextView planDateText = label2;
        planDateText.setTypeface(this.activity.getMediumTypeface());
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams5.topMargin = this.activity.dpToPx(8);
        welcomeTariffCard.addView(planDateText, layoutParams5);
        if (isTrial) {
            TextView textView4 = this.activity.createLabel(VpnMessages.localize("Your account is ready. Your trial is free.", "Аккаунт готов. Во время пробного периода платить не нужно."), ((float)14), Palette.subtleText());
            TextView planNoChargeText = textView4;
            LinearLayout.LayoutParams layoutParams6 = LayoutHelper.lineSpacedParams(planNoChargeText, this.activity.dpToPx(3), 1f, -1, -2);
            layoutParams6.topMargin = this.activity.dpToPx(10);
            welcomeTariffCard.addView(planNoChargeText, layoutParams6);
        }
        // buildDeviceLimitLines formats the limits through planDeviceLimit, using the RUSSIAN
        // labels only when the language is ru and the ENGLISH labels for any other language.
        PlanLimits buildSubscriptionInfo = this.activity.buildSubscriptionInfo();
        Collection includedLines;
        if (buildSubscriptionInfo != null) {
            includedLines = AccessStatusKt.buildDeviceLimitLines(buildSubscriptionInfo,
                    new ActionAdapter(1, VpnMessages.INSTANCE, VpnMessages.class, "planDeviceLimit", "planDeviceLimit(I)Ljava/lang/String;", 0, 8),
                    LocalizedStrings.language.equals("ru") ? LocalizedLabels.RUSSIAN : LocalizedLabels.ENGLISH);
        } else {
            includedLines = null;
        }
        // trialNotes starts as the empty list and also serves as the fallback for includedLines,
        // so a null result gives an empty section that is skipped.
        List trialNotes = EmptyList.INSTANCE;
        if (includedLines == null) {
            includedLines = trialNotes;
        }
        if (!includedLines.isEmpty()) {
            FrameLayout dividerView = this.activity.createDividerLayout();
            LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, this.activity.dpToPx(1));
            layoutParams7.topMargin = this.activity.dpToPx(14);
            welcomeTariffCard.addView(dividerView, layoutParams7);
            TextView textView5 = this.activity.createSectionTitle(VpnMessages.localize("Included", "Что входит"));
            LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams8.topMargin = this.activity.dpToPx(14);
            welcomeTariffCard.addView(textView5, layoutParams8);
            // Each included line becomes a row with a 16dp check icon and the text taking the
            // remaining width.
            for (String boundaryFeatureText : (Collection<String>) includedLines) {
                LinearLayout includedLimitRow = LayoutHelper.createLinearLayout(0, 16, this.activity);
                IconView includedCheckIcon = new IconView(this.activity, this.activity, "check", Palette.successText(), false);
                ViewGroup.MarginLayoutParams marginLayoutParams2 = new LinearLayout.LayoutParams(this.activity.dpToPx(16), this.activity.dpToPx(16));
                marginLayoutParams2.setMarginEnd(this.activity.dpToPx(10));
                includedLimitRow.addView(includedCheckIcon, marginLayoutParams2);
                TextView label3 = this.activity.createLabel(boundaryFeatureText, ((float)15), Palette.backgroundText());
                TextView textView6 = label3;
                includedLimitRow.addView(textView6, new LinearLayout.LayoutParams(0, -2, 1f));
                LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams9.topMargin = this.activity.dpToPx(10);
                welcomeTariffCard.addView(includedLimitRow, layoutParams9);
            }
        }
        DeviceIdentity deviceIdentity = this.activity.state.installation;
        Integer maxDevices = (deviceIdentity != null) ? deviceIdentity.maxDevices : null;
        Integer activeDeviceCount = (deviceIdentity != null) ? deviceIdentity.activeDeviceCount : null;
        // The device line needs a positive limit and a known count.
        if (maxDevices != null && maxDevices > 0 && activeDeviceCount != null) {
            FrameLayout dividerView2 = this.activity.createDividerLayout();
            LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(-1, this.activity.dpToPx(1));
            layoutParams10.topMargin = this.activity.dpToPx(14);
            welcomeTariffCard.addView(dividerView2, layoutParams10);
            int i = activeDeviceCount;
            // The active count is capped at the limit. Example: 5 active devices with a limit of 3
            // show devicesOfText(3, 3).
            if (i > maxDevices) {
                i = maxDevices;
            }
            String deviceLimitText = VpnMessages.devicesOfText(i, maxDevices);
            TextView label4 = this.activity.createLabel(deviceLimitText, ((float)14.72f), Palette.subtleText());
            TextView deviceCountText = label4;
            LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams11.topMargin = this.activity.dpToPx(14);
            welcomeTariffCard.addView(deviceCountText, layoutParams11);
        }
        // Trial notes are only listed while the trial is active; otherwise the list stays empty.
        if (isTrial) {
            String[] stringArray = new String[3];
            stringArray[0] = VpnMessages.localize("No card needed. No automatic charge. We'll remind you before it ends.", "Карта не нужна. Автосписания нет. Напомним об окончании.");
            stringArray[1] = VpnMessages.localize("When the trial ends, the VPN will disconnect. Your account, devices, and settings will stay saved.", "После пробного периода VPN отключится. Аккаунт, устройства и настройки сохранятся.");
            stringArray[2] = VpnMessages.localize("You can buy a plan in the app during your trial or later. Paid access starts after the trial.", "Можно купить тариф в приложении во время пробного периода или позже. Платный период начнётся после пробного.");
            trialNotes = ArraysKt.asList(stringArray);
        }
        int index = 0;
        // Notes get 20dp above the first one and 8dp above each later one. The overflow guard only
        // fires past Integer.MAX_VALUE.
        for (Object item : trialNotes) {
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            String noteText = (String)item;
            TextView label5 = this.activity.createLabel(noteText, ((float)12.5f), Palette.mutedText());
            TextView textView7 = label5;
            LinearLayout.LayoutParams layoutParams12 = LayoutHelper.lineSpacedParams(textView7, this.activity.dpToPx(2), 1f, -1, -2);
            layoutParams12.topMargin = this.activity.dpToPx(index == 0 ? 20 : 8);
            welcomeTariffCard.addView(textView7, layoutParams12);
            index = nextIndex;
        }
        LayoutHelper.addView(-1, -2, caller2, welcomeTariffCard);
        // The promo link uses action mode 5 and the open-app button uses mode 6; both are 48dp
        // high through scaledDp.
        LinearLayout promoRow = this.activity.createLinkButton(VpnMessages.localize("Enter a promotion code", "Ввести промокод"), new MainActivityAction5(this.activity, 5));
        LinearLayout promoCodeButton = promoRow;
        LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(-1, this.activity.scaledDp(48));
        layoutParams13.topMargin = this.activity.dpToPx(20);
        caller2.addView(promoCodeButton, layoutParams13);
        String openAppText = LocalizedStrings.language.equals("en") ? "Open the app" : "Открыть приложение";
        LinearLayout continueButton = WelraLioMainActivity.buildOptionRow(this.activity, openAppText, Palette.primaryText(), -1, null, new MainActivityAction5(this.activity, 6), 24);
        LinearLayout linearLayout = continueButton;
        LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(-1, this.activity.scaledDp(48));
        layoutParams14.topMargin = this.activity.dpToPx(20);
        caller2.addView(linearLayout, layoutParams14);
        return Unit.INSTANCE;
    }

/**
 * Kotlin function object bound to one activity. buildPlansScreen reads all its state and view
 * helpers from that activity.
 */
    // Builds the plans screen: the header, the promo plan section, the plan list, the trial box
    // and the action buttons, or a progress card while a plan or a promo code is being set up.
    private final Object buildPlansScreen(Object container) {
        WelraLioMainActivity activity = this.activity;
        ViewGroup screen = (LinearLayout) container;
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        Intrinsics.checkNotNullParameter(screen, "$this$stackScreen");

        LinearLayout linearLayout3 = new LinearLayout(activity);
        // z flags a tight layout, where the content width in dp is below 360 times the font scale.
        // Example: fontScale 1.3 raises the limit to 468dp, so a width of 400dp counts as tight
        // and the top bar drops its spacer.
        boolean z = activity.computeContentWidthDp() < linearLayout3.getResources().getConfiguration().fontScale * 360.0f;
        linearLayout3.setOrientation(0);
        linearLayout3.setGravity(16);
        linearLayout3.setPadding(activity.dpToPx(16), activity.dpToPx(8), activity.dpToPx(16), activity.dpToPx(4));
        VpnMessages2 vpnMessages2 = VpnMessages2.INSTANCE;
        // Back uses ActivityActions mode 12.
        linearLayout3.addView(activity.makeIconButton("back", VpnMessages2.backLabel(), new ActivityActions(activity, 12)), new LinearLayout.LayoutParams(activity.dpToPx(48), activity.dpToPx(48)));
        if (!z) {
            linearLayout3.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1.0f));
        }
        // Sign out shows only while the account is ready but onboarding is not yet complete; the
        // main-screen link below needs both.
        if (activity.isAccountReady() && !activity.isOnboardingComplete()) {
            linearLayout3.addView(activity.createTextButton(VpnMessages2.localized("Sign out", "\u0412\u044b\u0439\u0442\u0438"), new ActivityActions(activity, 13)));
        }
        boolean zIsAccountReady = activity.isAccountReady();
        boolean zIsOnboardingComplete = activity.isOnboardingComplete();
        if (zIsAccountReady && zIsOnboardingComplete) {
            SessionState headerState = activity.state;
            // The main-screen link is disabled and drawn at alpha 0.45 while isFirstLaunch or
            // isSynced holds.
            boolean mainScreenEnabled = !headerState.isFirstLaunch && !headerState.isSynced;
            TextView mainScreenLabel = activity.createLabel(VpnMessages2.localized("To the main screen",
                    "\u041d\u0430 \u0433\u043b\u0430\u0432\u043d\u044b\u0439 \u044d\u043a\u0440\u0430\u043d"), 14.0f, Palette.secondaryText());
            mainScreenLabel.setTypeface(activity.getTypeface());
            // On a tight bar the link takes the remaining width, aligned with END and
            // CENTER_VERTICAL (8388629) and given 8dp vertical padding. Otherwise it is a centred,
            // wrap-width, 48dp item.
            mainScreenLabel.setGravity(z ? 8388629 : 17);
            mainScreenLabel.setMinHeight(activity.dpToPx(48));
            mainScreenLabel.setPadding(activity.dpToPx(12), z ? activity.dpToPx(8) : 0, activity.dpToPx(8), z ? activity.dpToPx(8) : 0);
            mainScreenLabel.setContentDescription(VpnMessages2.localized("To the main screen",
                    "\u041d\u0430 \u0433\u043b\u0430\u0432\u043d\u044b\u0439 \u044d\u043a\u0440\u0430\u043d"));
            WelraLioMainActivity.applyRippleTouch(mainScreenLabel);
            mainScreenLabel.setBackground(WelraLioMainActivity.createRippleBackground(null, ContrastColors.withAlpha(Palette.tertiaryText(), 36)));
            mainScreenLabel.setClickable(true);
            mainScreenLabel.setFocusable(true);
            mainScreenLabel.setEnabled(mainScreenEnabled);
            if (!mainScreenEnabled) {
                mainScreenLabel.setAlpha(0.45f);
            }
            mainScreenLabel.setOnClickListener(new MainMenuClickListener(activity, 6));
            linearLayout3.addView(mainScreenLabel, z ? new LinearLayout.LayoutParams(0, -2, 1.0f) : new LinearLayout.LayoutParams(-2, activity.dpToPx(48)));
        }
        screen.addView(linearLayout3);

        SessionState sessionState0 = activity.state;
        String offerCode = sessionState0.offerCode;
        // z2 marks a promo code that is still being checked: a non-blank offerCode, showOnboarding
        // set, and no networkName error yet.
        boolean z2 = offerCode != null && !StringsKt.isBlank(offerCode) && sessionState0.showOnboarding && sessionState0.networkName == null;

        // Progress message precedence: connecting first, then isSplitTunnel, then z2. A null
        // message means no setup is running.
        String strConcat = activity.connecting ? VpnMessages2.localized("Setting up your free plan\u2026",
                "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0430\u0435\u043c \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u0439 \u0442\u0430\u0440\u0438\u0444\u2026")
                : activity.isSplitTunnel ? VpnMessages2.localized("Setting up your free trial\u2026",
                "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0430\u0435\u043c \u043f\u0440\u043e\u0431\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434\u2026")
                : z2 ? VpnMessages2.localized("Checking the promotion code\u2026",
                "\u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u043c \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u2026")
                : null;
        // The plan list is built unless a progress message exists with no error and no pending
        // payment outside the promo check. Example: connecting, with no networkName and no pending
        // payment, shows only the progress card in the final else branch.
        if (strConcat == null || activity.state.networkName != null || (!z2 && activity.hasPaymentPending)) {
            SessionState filterState = activity.state;
            String offerCode1 = filterState.offerCode;
            List applyFilter = filterState.servers;
            Intrinsics.checkNotNullParameter(applyFilter, "plans");
            Tone warning = Tone.WARNING;
            // The promo-only screen needs a non-blank offerCode, isVerified false, and either
            // plans already loaded (showOnboarding false) or syncing in progress.
            if (offerCode1 != null && !StringsKt.isBlank(offerCode1) && !filterState.isVerified && (!filterState.showOnboarding || filterState.isSynced)) {
                ArrayList arrayListApplyFilter = ResponseParsers.filterEligiblePlans(applyFilter);
                if (!arrayListApplyFilter.isEmpty()) {
                    // Only a promo code whose plans are all free and have no store product gets its own screen.
                    boolean z3 = true;
                    if (!arrayListApplyFilter.isEmpty()) {
                        for (Object item : arrayListApplyFilter) {
                            PlanOption planOption2 = (PlanOption) item;
                            // Example: eligible plans that all have amountMinor 0 and no
                            // googlePlayProductID keep z3 true. A single priced plan or store
                            // product makes it false, and the regular list is built instead.
                            if (planOption2.amountMinor != 0 || planOption2.googlePlayProductID != null) {
                                z3 = false;
                                break;
                            }
                        }
                    }
                    if (z3) {
                        LinearLayout linearLayoutCreateOrientedLayout = LayoutHelper.createOrientedLayout(activity, 1);
                        linearLayoutCreateOrientedLayout.setPadding(activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(4), activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(30) + activity.bottomInset);
                        SessionState promoState = activity.state;
                        ArrayList eligiblePlans = ResponseParsers.filterEligiblePlans(promoState.servers);
                        // findPlanName resolves the remembered selection against the plans, and
                        // the result is written straight back into state.tunnelMode. previewPlan
                        // is the eligible plan with that option id, or null if none matches.
                        String tunnelMode = ResponseParsers.findPlanName(promoState.tunnelMode, promoState.servers);
                        promoState.tunnelMode = tunnelMode;
                        PlanOption previewPlan = null;
                        for (Object item : eligiblePlans) {
                            if (Intrinsics.areEqual(((PlanOption) item).optionId, tunnelMode)) {
                                previewPlan = (PlanOption) item;
                                break;
                            }
                        }
                        TextView textViewCreateLabel = activity.createLabel(VpnMessages2.localized("Your promo plan",
                                "\u0422\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443"),
                                26.0f, Palette.backgroundText());
                        textViewCreateLabel.setTypeface(activity.getBoldTypeface());
                        linearLayoutCreateOrientedLayout.addView(textViewCreateLabel);
                        TextView textViewCreateLabel2 = activity.createLabel(VpnMessages2.localized("Your promo code is valid. Activate the plan to start using the VPN.",
                                "\u041f\u0440\u043e\u043c\u043e\u043a\u043e\u0434 \u043f\u043e\u0434\u0445\u043e\u0434\u0438\u0442. \u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u0435 \u0442\u0430\u0440\u0438\u0444, \u0447\u0442\u043e\u0431\u044b \u043d\u0430\u0447\u0430\u0442\u044c \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c\u0441\u044f VPN."),
                                14.0f, Palette.mutedText());
                        LinearLayout.LayoutParams layoutParamsMatchWrap = new LinearLayout.LayoutParams(-1, -2);
                        layoutParamsMatchWrap.topMargin = activity.dpToPx(6);
                        linearLayoutCreateOrientedLayout.addView(textViewCreateLabel2, layoutParamsMatchWrap);
                        int i = 0;
                        for (Object obj : ResponseParsers.groupPlansByKey(eligiblePlans)) {
                            int i2 = i + 1;
                            if (i < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            // Each plan group becomes a card whose taps go to SettingsCards mode
                            // 24. The first card has 20dp above it and later ones 10dp.
                            FrameLayout frameLayoutBuildPlanCard = activity.buildPlanCard(new SettingsCards(activity, 24), tunnelMode, (PlanOptionGroup) obj);
                            LinearLayout.LayoutParams layoutParamsMatchWrap2 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParamsMatchWrap2.topMargin = activity.dpToPx(i == 0 ? 20 : 10);
                            linearLayoutCreateOrientedLayout.addView(frameLayoutBuildPlanCard, layoutParamsMatchWrap2);
                            i = i2;
                        }
                        // When isConnected holds, a warning says the promo plan replaces the
                        // current plan only after confirmation.
                        if (promoState.isConnected) {
                            LinearLayout linearLayoutBuildBanner = activity.buildBanner(warning,
                                    VpnMessages2.localized("The promo plan will replace your current plan only after confirmation.",
                                    "\u0422\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443 \u0437\u0430\u043c\u0435\u043d\u0438\u0442 \u0442\u0435\u043a\u0443\u0449\u0438\u0439 \u0442\u043e\u043b\u044c\u043a\u043e \u043f\u043e\u0441\u043b\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u044f."));
                            LinearLayout.LayoutParams layoutParamsMatchWrap3 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParamsMatchWrap3.topMargin = activity.dpToPx(12);
                            linearLayoutCreateOrientedLayout.addView(linearLayoutBuildBanner, layoutParamsMatchWrap3);
                        }
                        String networkName = promoState.networkName;
                        if (networkName != null) {
                            LinearLayout linearLayoutBuildBanner2 = activity.buildBanner(Tone.DANGER, networkName);
                            LinearLayout.LayoutParams layoutParamsMatchWrap4 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParamsMatchWrap4.topMargin = activity.dpToPx(16);
                            linearLayoutCreateOrientedLayout.addView(linearLayoutBuildBanner2, layoutParamsMatchWrap4);
                        }
                        linearLayoutCreateOrientedLayout.addView(activity.createSpacerView());
                        // z4 enables activation only with a matched plan, and only while not
                        // syncing, not loading and not on first launch. The button colours follow
                        // z4, while isSynced switches the text to the activating form.
                        boolean z4 = previewPlan != null && !promoState.isSynced && !promoState.showOnboarding && !promoState.isFirstLaunch;
                        View viewBuildOptionRow = WelraLioMainActivity.buildOptionRow(activity,
                                promoState.isSynced
                                ? VpnMessages2.localized("Activating promo plan\u2026",
                                "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0430\u0435\u043c \u0442\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443\u2026")
                                : VpnMessages2.localized("Activate promo plan",
                                "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0442\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443"),
                                z4 ? Palette.primaryText() : Palette.surfaceVariantText(), z4 ? -1 : Palette.mutedText(), null, new MainActivityAction3(previewPlan, activity), 24);
                        viewBuildOptionRow.setEnabled(z4);
                        LinearLayout.LayoutParams layoutParamsFillHeight = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
                        layoutParamsFillHeight.topMargin = activity.dpToPx(24);
                        linearLayoutCreateOrientedLayout.addView(viewBuildOptionRow, layoutParamsFillHeight);
                        // The promo-only screen returns here, so none of the regular plan list
                        // below is built.
                        screen.addView(linearLayoutCreateOrientedLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                        return Unit.INSTANCE;
                    }
                }
            }
            boolean zPaymentPending = activity.hasPaymentPending;
            SessionState planState = activity.state;
            // z7 enables the regular buttons: plans are loaded, it is not the first launch and no
            // sync is running.
            boolean z7 = !planState.showOnboarding && !planState.isFirstLaunch && !planState.isSynced;
            LinearLayout linearLayoutCreateOrientedLayout2 = LayoutHelper.createOrientedLayout(activity, 1);
            linearLayoutCreateOrientedLayout2.setPadding(activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(4), activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(30) + activity.bottomInset);
            // A pending payment turns the title into the manage-subscription text and switches the
            // subtitle to the website note.
            TextView textViewCreateLabel3 = activity.createLabel(zPaymentPending ? VpnMessages2.manageSubscription()
                    : VpnMessages2.localized("Choose your plan",
                    "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0442\u0430\u0440\u0438\u0444"), 26.0f, Palette.backgroundText());
            textViewCreateLabel3.setTypeface(activity.getBoldTypeface());
            linearLayoutCreateOrientedLayout2.addView(textViewCreateLabel3);
            TextView textViewCreateLabel4 = activity.createLabel(zPaymentPending
                    ? VpnMessages2.localized("Manage your plan, payments, and renewal on the Lumora website.",
                    "\u0422\u0430\u0440\u0438\u0444, \u043e\u043f\u043b\u0430\u0442\u0443 \u0438 \u043f\u0440\u043e\u0434\u043b\u0435\u043d\u0438\u0435 \u043c\u043e\u0436\u043d\u043e \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u043d\u0430 \u0441\u0430\u0439\u0442\u0435 Lumora.")
                    : VpnMessages2.localized("You can change plans or turn off renewal.",
                    "\u0422\u0430\u0440\u0438\u0444 \u043c\u043e\u0436\u043d\u043e \u0441\u043c\u0435\u043d\u0438\u0442\u044c, \u0430 \u0430\u0432\u0442\u043e\u043f\u0440\u043e\u0434\u043b\u0435\u043d\u0438\u0435 \u043e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u044c."),
                    14.0f, Palette.mutedText());
            LinearLayout.LayoutParams layoutParamsMatchWrap5 = new LinearLayout.LayoutParams(-1, -2);
            layoutParamsMatchWrap5.topMargin = activity.dpToPx(6);
            linearLayoutCreateOrientedLayout2.addView(textViewCreateLabel4, layoutParamsMatchWrap5);
            // The promo entry uses MainActivityAction mode 22 and is always present in the regular
            // list.
            LinearLayout createTextButton2 = activity.createTextButton(VpnMessages2.localized("Enter a promotion code",
                    "\u0412\u0432\u0435\u0441\u0442\u0438 \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434"),
                    new MainActivityAction(activity, 22));
            LinearLayout.LayoutParams layoutParamsFillHeight2 = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
            layoutParamsFillHeight2.topMargin = activity.dpToPx(16);
            linearLayoutCreateOrientedLayout2.addView(createTextButton2, layoutParamsFillHeight2);

            Tone success = Tone.SUCCESS;
            Tone info = Tone.INFO;
            // The current plan block needs a pending payment and a non-null promoCode. An active
            // promo gets a VIOLET banner plus a warning about losing it; otherwise a free_plan
            // billing store or a pending trial may add a SUCCESS banner.
            if (zPaymentPending && activity.promoCode != null) {
                TextView textViewCreateSectionHeader = activity.createSectionHeader(VpnMessages2.localized("CURRENT PLAN",
                        "\u0422\u0415\u041a\u0423\u0429\u0418\u0419 \u0422\u0410\u0420\u0418\u0424"));
                LinearLayout.LayoutParams layoutParamsMatchWrap6 = new LinearLayout.LayoutParams(-1, -2);
                layoutParamsMatchWrap6.topMargin = activity.dpToPx(20);
                linearLayoutCreateOrientedLayout2.addView(textViewCreateSectionHeader, layoutParamsMatchWrap6);
                Tone currentPlanTone = activity.hasActivePromo() ? Tone.VIOLET : info;
                String currentPlanText;
                if (activity.hasActivePromo()) {
                    String currentPlanName = activity.currentPlanName();
                    currentPlanText = VpnMessages2.localized("Active promo plan: ".concat(currentPlanName),
                            "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0451\u043d \u0442\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443: "
                            .concat(currentPlanName));
                } else {
                    String currentPlanName = activity.currentPlanName();
                    currentPlanText = VpnMessages2.localized("Current plan: ".concat(currentPlanName),
                            "\u0422\u0435\u043a\u0443\u0449\u0438\u0439 \u0442\u0430\u0440\u0438\u0444: ".concat(currentPlanName));
                }
                LinearLayout linearLayoutBuildBanner3 = activity.buildBanner(currentPlanTone, currentPlanText);
                LinearLayout.LayoutParams layoutParamsMatchWrap7 = new LinearLayout.LayoutParams(-1, -2);
                layoutParamsMatchWrap7.topMargin = activity.dpToPx(8);
                linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner3, layoutParamsMatchWrap7);
                if (activity.hasActivePromo()) {
                    LinearLayout linearLayoutBuildBanner4 = activity.buildBanner(warning,
                            VpnMessages2.localized("Switching to a regular plan ends this promo plan. You can't restore it in the app. Contact Quillfield Partners to get it again.",
                            "\u041f\u0440\u0438 \u043f\u0435\u0440\u0435\u0445\u043e\u0434\u0435 \u043d\u0430 \u043e\u0431\u044b\u0447\u043d\u044b\u0439 \u0442\u0430\u0440\u0438\u0444 \u0432\u044b \u043f\u043e\u0442\u0435\u0440\u044f\u0435\u0442\u0435 \u044d\u0442\u043e\u0442 \u043f\u0440\u043e\u043c\u043e\u0442\u0430\u0440\u0438\u0444. \u0412\u0435\u0440\u043d\u0443\u0442\u044c \u0435\u0433\u043e \u0432 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0438 \u043d\u0435\u043b\u044c\u0437\u044f. \u0414\u043b\u044f \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e\u0433\u043e \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u043e\u0431\u0440\u0430\u0442\u0438\u0442\u0435\u0441\u044c \u0432 Quillfield Partners."));
                    LinearLayout.LayoutParams layoutParamsMatchWrap8 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParamsMatchWrap8.topMargin = activity.dpToPx(10);
                    linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner4, layoutParamsMatchWrap8);
                } else {
                    String str5 = activity.billingStore;
                    // billingStore is compared after lowercasing in Locale.ROOT, so FREE_PLAN
                    // matches as well.
                    if (Intrinsics.areEqual(str5 != null ? str5.toLowerCase(Locale.ROOT) : null, "free_plan")) {
                        LinearLayout linearLayoutBuildBanner5 = activity.buildBanner(success,
                                VpnMessages2.localized("You're on the free plan. A paid plan lets you connect more devices and customize your VPN settings.",
                                "\u0412\u044b \u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0435\u0441\u044c \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u043c \u0442\u0430\u0440\u0438\u0444\u043e\u043c. \u041d\u0430 \u043f\u043b\u0430\u0442\u043d\u043e\u043c \u043c\u043e\u0436\u043d\u043e \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0431\u043e\u043b\u044c\u0448\u0435 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432 \u0438 \u043d\u0430\u0441\u0442\u0440\u043e\u0438\u0442\u044c VPN \u043f\u043e\u0434 \u0441\u0435\u0431\u044f."));
                        LinearLayout.LayoutParams layoutParamsMatchWrap9 = new LinearLayout.LayoutParams(-1, -2);
                        layoutParamsMatchWrap9.topMargin = activity.dpToPx(10);
                        linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner5, layoutParamsMatchWrap9);
                    } else if (activity.hasPendingPlan() && !activity.hasPaidOrPromotionPlan()) {
                        String strFormatDateDefault = TelegramUtils.formatDateDefault(activity.accountToken);
                        if (strFormatDateDefault != null) {
                            LinearLayout linearLayoutBuildBanner6 = activity.buildBanner(success, WelraLioMainActivity.trialEndMessage(strFormatDateDefault));
                            LinearLayout.LayoutParams layoutParamsMatchWrap10 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParamsMatchWrap10.topMargin = activity.dpToPx(10);
                            linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner6, layoutParamsMatchWrap10);
                        }
                    }
                }
            }
            String networkName2 = activity.state.networkName;
            if (networkName2 != null) {
                // Tone choice: a networkName equal to any of the first six known texts is INFO,
                // one equal to either payment-check text is WARNING, and any other text is DANGER.
                // The comparison uses the localized form, so the texts must match the current
                // language exactly.
                Tone tone3 = !networkName2.equals(VpnMessages2.localized("Finish paying, then return to the app. We'll refresh your subscription.",
                        "\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u0435 \u043e\u043f\u043b\u0430\u0442\u0443 \u0438 \u0432\u0435\u0440\u043d\u0438\u0442\u0435\u0441\u044c \u0432 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435. \u041c\u044b \u043e\u0431\u043d\u043e\u0432\u0438\u043c \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0443."))
                        && !networkName2.equals(VpnMessages2.localized("The free plan isn't available right now. Choose a plan to continue.",
                        "\u0411\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u0439 \u0442\u0430\u0440\u0438\u0444 \u0441\u0435\u0439\u0447\u0430\u0441 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d. \u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0442\u0430\u0440\u0438\u0444, \u0447\u0442\u043e\u0431\u044b \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c."))
                        && !networkName2.equals(VpnMessages2.localized("The trial isn't available right now. Choose a plan to continue.",
                        "\u041f\u0440\u043e\u0431\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434 \u0441\u0435\u0439\u0447\u0430\u0441 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d. \u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0442\u0430\u0440\u0438\u0444, \u0447\u0442\u043e\u0431\u044b \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c."))
                        && !networkName2.equals(VpnMessages2.localized("Your trial has already been used. Choose a plan to continue.",
                        "\u041f\u0440\u043e\u0431\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434 \u0443\u0436\u0435 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d. \u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0442\u0430\u0440\u0438\u0444, \u0447\u0442\u043e\u0431\u044b \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c."))
                        && !networkName2.equals(VpnMessages2.localized("Google Play prices didn't load. Your free plan and current access are unchanged. Try again.",
                        "\u0426\u0435\u043d\u044b Google Play \u043d\u0435 \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u043b\u0438\u0441\u044c. \u0411\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u0439 \u0442\u0430\u0440\u0438\u0444 \u0438 \u0442\u0435\u043a\u0443\u0449\u0438\u0439 \u0434\u043e\u0441\u0442\u0443\u043f \u0441\u043e\u0445\u0440\u0430\u043d\u044f\u044e\u0442\u0441\u044f. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430."))
                        && !Intrinsics.areEqual(networkName2,
                        VpnMessages2.localized("Purchases through Google Play aren't available yet. Your free plan and current access are unchanged.",
                        "\u041f\u043e\u043a\u0443\u043f\u043a\u0430 \u0447\u0435\u0440\u0435\u0437 Google Play \u043f\u043e\u043a\u0430 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430. \u0411\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u0439 \u0442\u0430\u0440\u0438\u0444 \u0438 \u0442\u0435\u043a\u0443\u0449\u0438\u0439 \u0434\u043e\u0441\u0442\u0443\u043f \u0441\u043e\u0445\u0440\u0430\u043d\u044f\u044e\u0442\u0441\u044f."))
                        ? (Intrinsics.areEqual(networkName2,
                        VpnMessages2.localized("Payment hasn't been confirmed yet. Finish paying in Telegram or on our website, then return to the app.",
                        "\u041e\u043f\u043b\u0430\u0442\u0430 \u0435\u0449\u0451 \u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0430. \u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u0435 \u0435\u0451 \u0432 Telegram \u0438\u043b\u0438 \u043d\u0430 \u0441\u0430\u0439\u0442\u0435, \u0437\u0430\u0442\u0435\u043c \u0432\u0435\u0440\u043d\u0438\u0442\u0435\u0441\u044c \u0432 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435."))
                        || Intrinsics.areEqual(networkName2,
                        VpnMessages2.localized("Couldn't check your payment. Your current access is unchanged. Refresh the status again.",
                        "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u043e\u043f\u043b\u0430\u0442\u0443. \u0422\u0435\u043a\u0443\u0449\u0438\u0439 \u0434\u043e\u0441\u0442\u0443\u043f \u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d. \u041e\u0431\u043d\u043e\u0432\u0438\u0442\u0435 \u0441\u0442\u0430\u0442\u0443\u0441 \u0435\u0449\u0451 \u0440\u0430\u0437.")))
                        ? warning : Tone.DANGER : info;
                LinearLayout linearLayoutBuildBanner7 = activity.buildBanner(tone3, networkName2);
                LinearLayout.LayoutParams layoutParamsMatchWrap11 = new LinearLayout.LayoutParams(-1, -2);
                WelraLioMainActivity.applyTopMargin(layoutParamsMatchWrap11, activity.dpToPx(16));
                linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner7, layoutParamsMatchWrap11);
            }
            // showOnboarding acts as the loading flag for the plan list.
            if (activity.state.showOnboarding) {
                LinearLayout linearLayoutBuildBanner8 = activity.buildBanner(info,
                        VpnMessages2.localized("Loading available plans\u2026",
                        "\u0417\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u043c \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0435 \u0442\u0430\u0440\u0438\u0444\u044b\u2026"));
                LinearLayout.LayoutParams layoutParamsMatchWrap12 = new LinearLayout.LayoutParams(-1, -2);
                WelraLioMainActivity.applyTopMargin(layoutParamsMatchWrap12, activity.dpToPx(16));
                linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner8, layoutParamsMatchWrap12);
            }
            // planOption4 is the signup trial plan matching themeName. It is dropped when
            // reconnectAttempts, which supplies the trial's day count here, is 0 or less, or when
            // isPasswordSet is false. It is not looked up while a payment is pending.
            PlanOption planOption4 = null;
            if (!zPaymentPending) {
                Iterator it3 = activity.state.availablePlans().iterator();
                while (it3.hasNext()) {
                    PlanOption candidate = (PlanOption) it3.next();
                    if (Intrinsics.areEqual(candidate.planId, activity.state.themeName) && candidate.isSignupTrial) {
                        planOption4 = candidate;
                        break;
                    }
                }
                if (planOption4 != null) {
                    SessionState trialState = activity.state;
                    if (trialState.reconnectAttempts <= 0 || !trialState.isPasswordSet) {
                        planOption4 = null;
                    }
                }
            }
            if (planOption4 != null) {
                int reconnectAttempts = activity.state.reconnectAttempts;
                LinearLayout linearLayoutCreateOrientedLayout3 = LayoutHelper.createOrientedLayout(activity, 1);
                // Trial box: a rounded panel with a badge from trialBadge, a title, the day count
                // line, an explanation, one check row per feature and a closing note.
                linearLayoutCreateOrientedLayout3.setBackground(WelraLioMainActivity.createRoundedBackground(activity, Palette.pick(Palette.surfaceVariant, "#DBD4E9"), activity.dpToPx(20), 12));
                linearLayoutCreateOrientedLayout3.setPadding(activity.dpToPx(18), activity.dpToPx(18), activity.dpToPx(18), activity.dpToPx(16));
                TextView textViewCreateLabel5 = activity.createLabel(VpnMessages2.trialBadge(reconnectAttempts), 12.0f, Palette.tertiaryText());
                textViewCreateLabel5.setLetterSpacing(0.027f);
                textViewCreateLabel5.setPadding(activity.dpToPx(10), activity.dpToPx(3), activity.dpToPx(10), activity.dpToPx(3));
                textViewCreateLabel5.setBackground(WelraLioMainActivity.createRoundedBackground(activity, Palette.pick(Palette.primaryContainerDark, "#DBD4E9"), activity.dpToPx(24), 12));
                linearLayoutCreateOrientedLayout3.addView(textViewCreateLabel5, new LinearLayout.LayoutParams(-2, -2));
                TextView textViewCreateLabel6 = activity.createLabel(VpnMessages2.localized("Start with a free trial",
                        "\u041d\u0430\u0447\u043d\u0438\u0442\u0435 \u0441 \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u043e\u0433\u043e \u043f\u0440\u043e\u0431\u043d\u043e\u0433\u043e \u043f\u0435\u0440\u0438\u043e\u0434\u0430"),
                        15.0f, Palette.backgroundText());
                textViewCreateLabel6.setTypeface(activity.getTypeface());
                LinearLayout.LayoutParams layoutParamsMatchWrap13 = new LinearLayout.LayoutParams(-1, -2);
                layoutParamsMatchWrap13.topMargin = activity.dpToPx(12);
                linearLayoutCreateOrientedLayout3.addView(textViewCreateLabel6, layoutParamsMatchWrap13);
                // Example: reconnectAttempts 1 gives Free · 1 day and 7 gives Free · 7 days; the
                // other language uses plural for the word.
                TextView textViewCreateLabel7 = activity.createLabel(VpnMessages2.localized(CommonUtils.concat("Free \u00b7 ", reconnectAttempts == 1 ? "1 day" : reconnectAttempts + " days"),
                        "\u0411\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u043e \u00b7 "
                        + VpnMessages2.plural(reconnectAttempts, "\u0434\u0435\u043d\u044c", "\u0434\u043d\u044f", "\u0434\u043d\u0435\u0439")),
                        13.0f, Palette.subtleText());
                LinearLayout.LayoutParams layoutParamsMatchWrap14 = new LinearLayout.LayoutParams(-1, -2);
                layoutParamsMatchWrap14.topMargin = activity.dpToPx(4);
                linearLayoutCreateOrientedLayout3.addView(textViewCreateLabel7, layoutParamsMatchWrap14);
                TextView textViewCreateLabel8 = activity.createLabel(VpnMessages2.localized("Your trial starts automatically. You don't need to choose a plan or pay.",
                        "\u041f\u0440\u043e\u0431\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434 \u0432\u043a\u043b\u044e\u0447\u0451\u043d \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438. \u0412\u044b\u0431\u0438\u0440\u0430\u0442\u044c \u0442\u0430\u0440\u0438\u0444 \u0438 \u043f\u043b\u0430\u0442\u0438\u0442\u044c \u043d\u0435 \u043d\u0443\u0436\u043d\u043e."),
                        12.5f, Palette.mutedText());
                LinearLayout.LayoutParams layoutParamsMatchWrap15 = new LinearLayout.LayoutParams(-1, -2);
                layoutParamsMatchWrap15.topMargin = activity.dpToPx(10);
                linearLayoutCreateOrientedLayout3.addView(textViewCreateLabel8, layoutParamsMatchWrap15);
                for (String feature : (List<String>) planOption4.features) {
                    ViewGroup linearLayoutCreateLinearLayout2 = LayoutHelper.createLinearLayout(0, 16, activity);
                    IconView iconView = new IconView(activity, activity, "check", Palette.successText(), false);
                    ViewGroup.MarginLayoutParams layoutParams2 = new LinearLayout.LayoutParams(activity.dpToPx(14), activity.dpToPx(14));
                    layoutParams2.setMarginEnd(activity.dpToPx(8));
                    linearLayoutCreateLinearLayout2.addView(iconView, layoutParams2);
                    linearLayoutCreateLinearLayout2.addView(activity.createLabel(feature, 13.0f, Palette.subtleText()), new LinearLayout.LayoutParams(0, -2, 1.0f));
                    LinearLayout.LayoutParams layoutParamsMatchWrap16 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParamsMatchWrap16.topMargin = activity.dpToPx(7);
                    linearLayoutCreateOrientedLayout3.addView(linearLayoutCreateLinearLayout2, layoutParamsMatchWrap16);
                }
                TextView textViewCreateLabel9 = activity.createLabel(VpnMessages2.localized("No card needed and no automatic charge. We'll remind you before the trial ends. You can buy a plan now; paid access starts after your trial.",
                        "\u041a\u0430\u0440\u0442\u0430 \u043d\u0435 \u043d\u0443\u0436\u043d\u0430, \u0430\u0432\u0442\u043e\u0441\u043f\u0438\u0441\u0430\u043d\u0438\u044f \u043d\u0435\u0442. \u041d\u0430\u043f\u043e\u043c\u043d\u0438\u043c \u043e\u0431 \u043e\u043a\u043e\u043d\u0447\u0430\u043d\u0438\u0438. \u041c\u043e\u0436\u043d\u043e \u043a\u0443\u043f\u0438\u0442\u044c \u0442\u0430\u0440\u0438\u0444 \u0437\u0430\u0440\u0430\u043d\u0435\u0435: \u043f\u043b\u0430\u0442\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434 \u043d\u0430\u0447\u043d\u0451\u0442\u0441\u044f \u043f\u043e\u0441\u043b\u0435 \u043f\u0440\u043e\u0431\u043d\u043e\u0433\u043e."),
                        12.0f, Palette.mutedText());
                LinearLayout.LayoutParams layoutParamsMatchWrap17 = new LinearLayout.LayoutParams(-1, -2);
                layoutParamsMatchWrap17.topMargin = activity.dpToPx(14);
                linearLayoutCreateOrientedLayout3.addView(textViewCreateLabel9, layoutParamsMatchWrap17);
                LinearLayout.LayoutParams layoutParamsMatchWrap18 = new LinearLayout.LayoutParams(-1, -2);
                WelraLioMainActivity.applyTopMargin(layoutParamsMatchWrap18, activity.dpToPx(20));
                linearLayoutCreateOrientedLayout2.addView(linearLayoutCreateOrientedLayout3, layoutParamsMatchWrap18);
            }
            SessionState promoListState = activity.state;
            List accumulator;
            // Promotional plans are listed only when an offerCode exists; otherwise accumulator
            // stays empty and no cards are built.
            if (promoListState.offerCode == null) {
                accumulator = EmptyList.INSTANCE;
            } else {
                ArrayList promotions = new ArrayList<>();
                for (Object obj2 : promoListState.availablePlans()) {
                    if (((PlanOption) obj2).isPromotion()) {
                        promotions.add(obj2);
                    }
                }
                accumulator = promotions;
            }
            if (!accumulator.isEmpty()) {
                // The remembered plan is resolved again against the promotions and stored through
                // setTunnelMode only when the result is non-blank and differs from the current
                // value.
                String tunnelMode2 = ResponseParsers.findPlanName(activity.state.tunnelMode, accumulator);
                if (!StringsKt.isBlank(tunnelMode2) && !Intrinsics.areEqual(tunnelMode2, activity.state.tunnelMode)) {
                    activity.state.setTunnelMode(tunnelMode2);
                }
            }
            ArrayList arrayList = new ArrayList<>();
            // Trial-only plans are left out of the cards.
            for (Object planOption5 : accumulator) {
                if (!((PlanOption) planOption5).isTrialOnly) {
                    arrayList.add(planOption5);
                }
            }
            int i3 = 0;
            // Cards are grouped by groupPlansByKey, their taps go to SettingsCards mode 2, and the
            // selection shown is the current tunnelMode.
            for (Object obj3 : ResponseParsers.groupPlansByKey(arrayList)) {
                int i4 = i3 + 1;
                if (i3 < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                String tunnelMode3 = activity.state.tunnelMode;
                FrameLayout frameLayoutBuildPlanCard2 = activity.buildPlanCard(new SettingsCards(activity, 2), tunnelMode3, (PlanOptionGroup) obj3);
                LinearLayout.LayoutParams layoutParamsMatchWrap19 = new LinearLayout.LayoutParams(-1, -2);
                WelraLioMainActivity.applyTopMargin(layoutParamsMatchWrap19, activity.dpToPx(i3 == 0 ? 20 : 10));
                linearLayoutCreateOrientedLayout2.addView(frameLayoutBuildPlanCard2, layoutParamsMatchWrap19);
                i3 = i4;
            }
            // The deadline banner uses the first promotion among the available plans and needs its
            // promotionValidUntil to be set.
            PlanOption planOption6 = null;
            for (Object candidate : activity.state.availablePlans()) {
                if (((PlanOption) candidate).isPromotion()) {
                    planOption6 = (PlanOption) candidate;
                    break;
                }
            }
            if (planOption6 != null) {
                String promotionValidUntil = planOption6.promotionValidUntil;
                if (promotionValidUntil != null) {
                    // The deadline may be an offset date-time or a plain instant; failures leave it unknown.
                    Object epochMillis;
                    try {
                        Object parsedOffset;
                        try {
                            // Parsing tries OffsetDateTime first and Instant second. Each failure
                            // becomes a Result failure that is treated as null, so epochMillis is
                            // null when both fail.
                            parsedOffset = OffsetDateTime.parse(promotionValidUntil).toInstant();
                        } catch (Throwable th) {
                            parsedOffset = MessagingHelpers.toFailure(th);
                        }
                        Instant instant = (Instant) (parsedOffset instanceof Result.Failure ? null : parsedOffset);
                        if (instant == null) {
                            Object parsedInstant;
                            try {
                                parsedInstant = Instant.parse(promotionValidUntil);
                            } catch (Throwable th2) {
                                parsedInstant = MessagingHelpers.toFailure(th2);
                            }
                            instant = (Instant) (parsedInstant instanceof Result.Failure ? null : parsedInstant);
                        }
                        epochMillis = instant != null ? (Object) instant.toEpochMilli() : null;
                    } catch (Throwable th3) {
                        epochMillis = MessagingHelpers.toFailure(th3);
                    }
                    Long l2 = (Long) (epochMillis instanceof Result.Failure ? null : epochMillis);
                    // The displayed date comes from formatDateTime with the current locale, or
                    // from unknownDate when that returns null.
                    String strFormatDateTime = TelegramUtils.formatDateTime(promotionValidUntil, WelraLioMainActivity.currentLocale());
                    if (strFormatDateTime == null) {
                        strFormatDateTime = VpnMessages2.unknownDate();
                    }
                    boolean endsSoon = false;
                    if (l2 != null) {
                        long jLongValue = l2 - System.currentTimeMillis();
                        // endsSoon holds when the deadline is between now and 86,400,000 ms (24
                        // hours) ahead. Example: 3 hours left gives a WARNING banner, while 2 days
                        // left, a past date or an unparsed date gives INFO with the runs-through
                        // text.
                        if (0L <= jLongValue && jLongValue < 86400001L) {
                            endsSoon = true;
                        }
                    }
                    Tone tone4 = endsSoon ? warning : info;
                    String englishText;
                    String russianPrefix;
                    String russianSuffix;
                    if (endsSoon) {
                        englishText = "This promotion ends " + strFormatDateTime + ". Promo access lasts only until that date.";
                        russianPrefix = "\u0410\u043a\u0446\u0438\u044f \u0437\u0430\u043a\u0430\u043d\u0447\u0438\u0432\u0430\u0435\u0442\u0441\u044f ";
                        russianSuffix = ". \u0414\u043e\u0441\u0442\u0443\u043f \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443 \u0434\u0435\u0439\u0441\u0442\u0432\u0443\u0435\u0442 \u0442\u043e\u043b\u044c\u043a\u043e \u0434\u043e \u044d\u0442\u043e\u0439 \u0434\u0430\u0442\u044b.";
                    } else {
                        englishText = "Your promo plan runs through " + strFormatDateTime + ". Choose another plan to use after that.";
                        russianPrefix = "\u0422\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443 \u0434\u0435\u0439\u0441\u0442\u0432\u0443\u0435\u0442 \u0434\u043e ";
                        russianSuffix = ". \u0417\u0430\u0442\u0435\u043c \u043d\u0443\u0436\u043d\u043e \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u0434\u0440\u0443\u0433\u043e\u0439 \u0442\u0430\u0440\u0438\u0444.";
                    }
                    // joinLocalized receives the non-English prefix, the date and the non-English
                    // suffix, plus the full English sentence.
                    LinearLayout linearLayoutBuildBanner9 = activity.buildBanner(tone4, LayoutHelper.joinLocalized(russianPrefix, strFormatDateTime, russianSuffix, englishText));
                    LinearLayout.LayoutParams layoutParamsMatchWrap20 = new LinearLayout.LayoutParams(-1, -2);
                    WelraLioMainActivity.applyTopMargin(layoutParamsMatchWrap20, activity.dpToPx(12));
                    linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner9, layoutParamsMatchWrap20);
                }
            }
            boolean replacementNoticeShown = false;
            // When connected and any promotion is offered, the replacement warning shows and the
            // trial notice below is skipped.
            if (activity.state.isConnected) {
                List servers = activity.state.availablePlans();
                if (servers == null || !servers.isEmpty()) {
                    for (Object item : servers) {
                        if (((PlanOption) item).isPromotion()) {
                            LinearLayout linearLayoutBuildBanner10 = activity.buildBanner(warning,
                                    VpnMessages2.localized("The promo plan will replace your current plan only after confirmation.",
                                    "\u0422\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443 \u0437\u0430\u043c\u0435\u043d\u0438\u0442 \u0442\u0435\u043a\u0443\u0449\u0438\u0439 \u0442\u043e\u043b\u044c\u043a\u043e \u043f\u043e\u0441\u043b\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u044f."));
                            LinearLayout.LayoutParams layoutParamsMatchWrap21 = new LinearLayout.LayoutParams(-1, -2);
                            WelraLioMainActivity.applyTopMargin(layoutParamsMatchWrap21, activity.dpToPx(12));
                            linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner10, layoutParamsMatchWrap21);
                            replacementNoticeShown = true;
                            break;
                        }
                    }
                }
            }
            if (!replacementNoticeShown) {
                AccessTimelineSnapshot sessionCache = activity.state.sessionCache;
                AccessSegmentSnapshot accessSegmentSnapshot;
                String kind;
                if (sessionCache != null && (accessSegmentSnapshot = sessionCache.current) != null) {
                    kind = accessSegmentSnapshot.kind;
                } else {
                    kind = null;
                }
                // Otherwise, a current timeline segment of kind trial together with any promotion
                // gives a SUCCESS notice that the trial is kept.
                if (Intrinsics.areEqual(kind, "trial")) {
                    List servers2 = activity.state.availablePlans();
                    if (servers2 == null || !servers2.isEmpty()) {
                        for (Object item : servers2) {
                            if (((PlanOption) item).isPromotion()) {
                                LinearLayout linearLayoutBuildBanner11 = activity.buildBanner(success,
                                        VpnMessages2.localized("You'll keep your full trial. Once confirmed, the promo plan starts when the trial ends.",
                                        "\u041f\u0440\u043e\u0431\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434 \u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u0441\u044f \u043f\u043e\u043b\u043d\u043e\u0441\u0442\u044c\u044e. \u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0451\u043d\u043d\u044b\u0439 \u0442\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443 \u043d\u0430\u0447\u043d\u0451\u0442\u0441\u044f \u043f\u043e\u0441\u043b\u0435 \u043d\u0435\u0433\u043e."));
                                LinearLayout.LayoutParams layoutParamsMatchWrap22 = new LinearLayout.LayoutParams(-1, -2);
                                WelraLioMainActivity.applyTopMargin(layoutParamsMatchWrap22, activity.dpToPx(12));
                                linearLayoutCreateOrientedLayout2.addView(linearLayoutBuildBanner11, layoutParamsMatchWrap22);
                                break;
                            }
                        }
                    }
                }
            }
            SessionState reloadState = activity.state;
            // Reload appears once loading has finished with an error text; PaymentMethodTask mode
            // 0 receives the pending-payment flag.
            if (!reloadState.showOnboarding && reloadState.networkName != null) {
                LinearLayout createTextButton3 = activity.createTextButton(VpnMessages2.localized("Reload plans",
                        "\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0442\u0430\u0440\u0438\u0444\u044b \u0435\u0449\u0451 \u0440\u0430\u0437"),
                        new PaymentMethodTask(activity, zPaymentPending, 0));
                LinearLayout.LayoutParams layoutParamsFillHeight3 = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
                WelraLioMainActivity.applyTopMargin(layoutParamsFillHeight3, activity.dpToPx(16));
                linearLayoutCreateOrientedLayout2.addView(createTextButton3, layoutParamsFillHeight3);
            }
            // The spacer separates the list from the action buttons below.
            linearLayoutCreateOrientedLayout2.addView(activity.createSpacerView());
            PlanOption planOption8 = null;
            for (Object item : activity.state.availablePlans()) {
                PlanOption planOption7 = (PlanOption) item;
                // planOption8 is the promotion whose selectionKey equals the current tunnelMode;
                // it is discarded when no offerCode exists.
                if (Intrinsics.areEqual(planOption7.selectionKey(), activity.state.tunnelMode) && planOption7.isPromotion()) {
                    planOption8 = planOption7;
                    break;
                }
            }
            if (planOption8 == null || activity.state.offerCode == null) {
                planOption8 = null;
            }
            if (planOption8 != null) {
                // z5 keeps the primary colours while activation runs, but only z7 enables the
                // button.
                boolean z5 = z7 || activity.state.isActivating();
                String promoButtonText;
                if (activity.state.isActivating()) {
                    promoButtonText = VpnMessages2.localized("Activating promo plan\u2026",
                            "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0430\u0435\u043c \u0442\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443\u2026");
                } else {
                    promoButtonText = VpnMessages2.localized("Activate promo plan",
                            "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0442\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443");
                }
                View viewBuildOptionRow2 = WelraLioMainActivity.buildOptionRow(activity, promoButtonText, z5 ? Palette.primaryText() : Palette.surfaceVariantText(), z5 ? -1 : Palette.mutedText(), null,
                        new MainActivityAction2(zPaymentPending, activity, planOption8), 24);
                viewBuildOptionRow2.setEnabled(z7);
                LinearLayout.LayoutParams layoutParamsFillHeight4 = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
                WelraLioMainActivity.applyTopMargin(layoutParamsFillHeight4, activity.dpToPx(24));
                linearLayoutCreateOrientedLayout2.addView(viewBuildOptionRow2, layoutParamsFillHeight4);
            } else if (!zPaymentPending) {
                PlanOption planOption10 = null;
                for (Object item : activity.state.availablePlans()) {
                    PlanOption planOption9 = (PlanOption) item;
                    if (Intrinsics.areEqual(planOption9.planId, activity.state.themeName) && planOption9.isSignupTrial) {
                        planOption10 = planOption9;
                        break;
                    }
                }
                SessionState sessionState = activity.state;
                int reconnectAttempts2 = sessionState.reconnectAttempts;
                // z6 applies the same test as the trial box above: a matching signup trial, a
                // positive reconnectAttempts and isPasswordSet.
                boolean z6 = planOption10 != null && reconnectAttempts2 > 0 && sessionState.isPasswordSet;
                PlanOption fallbackFreePlan = null;
                for (Object item : sessionState.availablePlans()) {
                    if (((PlanOption) item).isFreePlan) {
                        fallbackFreePlan = (PlanOption) item;
                        break;
                    }
                }
                // Disabled buttons are drawn at alpha 0.55.
                float f1 = 0.55f;
                if (z6) {
                    String trialButtonText;
                    if (activity.state.isActivating()) {
                        trialButtonText = VpnMessages2.localized("Activating subscription\u2026",
                                "\u041e\u0444\u043e\u0440\u043c\u043b\u044f\u0435\u043c \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0443\u2026");
                    } else {
                        trialButtonText = VpnMessages2.startTrialLabel(reconnectAttempts2);
                    }
                    View viewBuildOptionRow3 = WelraLioMainActivity.buildOptionRow(activity, trialButtonText, Palette.primaryText(), -1, null, new MainActivityAction3(activity, planOption10, 0), 24);
                    viewBuildOptionRow3.setEnabled(z7);
                    viewBuildOptionRow3.setAlpha(z7 ? 1.0f : f1);
                    LinearLayout.LayoutParams layoutParamsFillHeight5 = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
                    WelraLioMainActivity.applyTopMargin(layoutParamsFillHeight5, activity.dpToPx(16));
                    linearLayoutCreateOrientedLayout2.addView(viewBuildOptionRow3, layoutParamsFillHeight5);
                } else if (fallbackFreePlan != null) {
                    String freePlanButtonText;
                    if (activity.state.isActivating()) {
                        freePlanButtonText = VpnMessages2.localized("Activating subscription\u2026",
                                "\u041e\u0444\u043e\u0440\u043c\u043b\u044f\u0435\u043c \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0443\u2026");
                    } else {
                        freePlanButtonText = VpnMessages2.activateFreePlan();
                    }
                    View viewBuildOptionRow4 = WelraLioMainActivity.buildOptionRow(activity, freePlanButtonText, Palette.primaryText(), -1, null, new MainActivityAction3(activity, fallbackFreePlan, 1), 24);
                    viewBuildOptionRow4.setEnabled(z7);
                    viewBuildOptionRow4.setAlpha(z7 ? 1.0f : f1);
                    LinearLayout.LayoutParams layoutParamsFillHeight6 = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
                    WelraLioMainActivity.applyTopMargin(layoutParamsFillHeight6, activity.dpToPx(24));
                    linearLayoutCreateOrientedLayout2.addView(viewBuildOptionRow4, layoutParamsFillHeight6);
                }
                // Without a trial or free plan button, managing the subscription becomes the primary action.
                boolean manageIsPrimary = !z6 && fallbackFreePlan == null;
                View viewBuildOptionRow5;
                if (manageIsPrimary) {
                    // The primary manage button uses action mode 24. As a secondary text button it
                    // uses mode 25, with a 10dp gap instead of 24dp.
                    viewBuildOptionRow5 = WelraLioMainActivity.buildOptionRow(activity, VpnMessages2.manageSubscription(), Palette.primaryText(), -1, null, new MainActivityAction(activity, 24), 24);
                } else {
                    viewBuildOptionRow5 = activity.createTextButton(VpnMessages2.manageSubscription(), new MainActivityAction(activity, 25));
                }
                viewBuildOptionRow5.setEnabled(z7);
                viewBuildOptionRow5.setContentDescription(VpnMessages2.manageSubscription() + ". " + VpnMessages2.manageSubscriptionHint());
                LinearLayout.LayoutParams layoutParamsFillHeight7 = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
                WelraLioMainActivity.applyTopMargin(layoutParamsFillHeight7, activity.dpToPx(manageIsPrimary ? 24 : 10));
                linearLayoutCreateOrientedLayout2.addView(viewBuildOptionRow5, layoutParamsFillHeight7);
                TextView textViewCreateLabel10 = activity.createLabel(VpnMessages2.localized("Manage your plan, payments, and renewal on the Lumora website.",
                        "\u0422\u0430\u0440\u0438\u0444, \u043e\u043f\u043b\u0430\u0442\u0443 \u0438 \u043f\u0440\u043e\u0434\u043b\u0435\u043d\u0438\u0435 \u043c\u043e\u0436\u043d\u043e \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u043d\u0430 \u0441\u0430\u0439\u0442\u0435 Lumora."),
                        11.5f, Palette.mutedText());
                textViewCreateLabel10.setGravity(17);
                LinearLayout.LayoutParams lineSpacedParams = LayoutHelper.lineSpacedParams(textViewCreateLabel10, 0.0f, 1.5f, -1, -2);
                WelraLioMainActivity.applyTopMargin(lineSpacedParams, activity.dpToPx(14));
                linearLayoutCreateOrientedLayout2.addView(textViewCreateLabel10, lineSpacedParams);
            } else {
                // With a pending payment, managing the subscription is the only action, using mode
                // 23.
                View viewBuildOptionRow6 = WelraLioMainActivity.buildOptionRow(activity, VpnMessages2.manageSubscription(), Palette.primaryText(), -1, null, new MainActivityAction(activity, 23), 24);
                viewBuildOptionRow6.setEnabled(z7);
                viewBuildOptionRow6.setContentDescription(VpnMessages2.manageSubscription() + ". " + VpnMessages2.manageSubscriptionHint());
                LinearLayout.LayoutParams layoutParamsFillHeight8 = new LinearLayout.LayoutParams(-1, activity.buttonHeightPx(48));
                WelraLioMainActivity.applyTopMargin(layoutParamsFillHeight8, activity.dpToPx(24));
                linearLayoutCreateOrientedLayout2.addView(viewBuildOptionRow6, layoutParamsFillHeight8);
                TextView textViewCreateLabel11 = activity.createLabel(VpnMessages2.localized("Manage your plan, payments, and renewal on the Lumora website.",
                        "\u0422\u0430\u0440\u0438\u0444, \u043e\u043f\u043b\u0430\u0442\u0443 \u0438 \u043f\u0440\u043e\u0434\u043b\u0435\u043d\u0438\u0435 \u043c\u043e\u0436\u043d\u043e \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u043d\u0430 \u0441\u0430\u0439\u0442\u0435 Lumora."),
                        12.5f, Palette.mutedText());
                textViewCreateLabel11.setGravity(17);
                LinearLayout.LayoutParams lineSpacedParams2 = LayoutHelper.lineSpacedParams(textViewCreateLabel11, 0.0f, 1.5f, -1, -2);
                WelraLioMainActivity.applyTopMargin(lineSpacedParams2, activity.dpToPx(10));
                linearLayoutCreateOrientedLayout2.addView(textViewCreateLabel11, lineSpacedParams2);
            }
            screen.addView(linearLayoutCreateOrientedLayout2, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        } else {
            // Progress branch: a title, then a card holding a 20dp progress bar and the status
            // message.
            LinearLayout linearLayoutCreateOrientedLayout3 = LayoutHelper.createOrientedLayout(activity, 1);
            linearLayoutCreateOrientedLayout3.setPadding(activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(4), activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(30) + activity.bottomInset);
            LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
            TextView textViewCreateLabel11 = activity.createLabel(LocalizedStrings.language.equals("en") ? "Access to Lumora"
                    : "\u0414\u043e\u0441\u0442\u0443\u043f \u043a Lumora", 32.0f, Palette.backgroundText());
            textViewCreateLabel11.setTypeface(activity.getDisplayTypeface());
            textViewCreateLabel11.setLetterSpacing(-0.045f);
            LinearLayout.LayoutParams layoutParamsMatchWrap23 = new LinearLayout.LayoutParams(-1, -2);
            layoutParamsMatchWrap23.bottomMargin = activity.dpToPx(24);
            linearLayoutCreateOrientedLayout3.addView(textViewCreateLabel11, layoutParamsMatchWrap23);
            LinearLayout linearLayout4 = new LinearLayout(activity);
            linearLayout4.setOrientation(0);
            linearLayout4.setGravity(16);
            linearLayout4.setBackground(activity.buildRoundedBackground(Palette.surfaceVariantText(), activity.dpToPx(12), 0, 0));
            linearLayout4.setPadding(activity.dpToPx(16), activity.dpToPx(16), activity.dpToPx(16), activity.dpToPx(16));
            ProgressBar progressBarCreateProgressBar = activity.createProgressBar();
            ViewGroup.MarginLayoutParams progressParams = new LinearLayout.LayoutParams(activity.dpToPx(20), activity.dpToPx(20));
            progressParams.setMarginEnd(activity.dpToPx(12));
            linearLayout4.addView(progressBarCreateProgressBar, progressParams);
            TextView statusLabel = activity.createLabel(strConcat, 14.0f, Palette.backgroundText());
            // Live region 1 (POLITE) lets screen readers announce the message when it changes.
            statusLabel.setAccessibilityLiveRegion(1);
            linearLayout4.addView(statusLabel, new LinearLayout.LayoutParams(0, -2, 1.0f));
            linearLayoutCreateOrientedLayout3.addView(linearLayout4, new LinearLayout.LayoutParams(-1, -2));
            screen.addView(linearLayoutCreateOrientedLayout3, new LinearLayout.LayoutParams(-1, -2));
        }
        return Unit.INSTANCE;
    }

/**
 * Builds the content of the activity's screens.
 */
    private final Object buildAccountScreen(Object o) {
        WelraLioMainActivity activity = this.activity;
        LinearLayout screen = (LinearLayout) o;
        screen.addView(activity.buildScreenHeader(LocalizedStrings.language.equals("en") ? "Account" : "Аккаунт"));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(1);
        content.setPadding(activity.dpToPx(activity.getDensityPadding()), 0, activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(40) + activity.bottomInset);
        // lastCheckStep holds a warning text; when it is set, it leads the screen.
        String lastCheckStep = activity.lastCheckStep;
        if (lastCheckStep != null) {
            LinearLayout warningBanner = activity.buildBanner(Tone.WARNING, lastCheckStep);
            LinearLayout.LayoutParams warningParams = new LinearLayout.LayoutParams(-1, -2);
            warningParams.topMargin = activity.dpToPx(14);
            content.addView(warningBanner, warningParams);
        }
        content.addView(activity.buildTextView(VpnMessages2.localize("Sign-in methods", "Способы входа")), new LinearLayout.LayoutParams(-1, -2));
        // SettingsCards mode 20 fills the sign-in methods card and mode 21 fills the management
        // card.
        LinearLayout signInCard = activity.buildCard(new SettingsCards(activity, 20));
        LinearLayout.LayoutParams signInParams = new LinearLayout.LayoutParams(-1, -2);
        signInParams.topMargin = activity.dpToPx(10);
        content.addView(signInCard, signInParams);
        TextView managementTitle = activity.buildTextView(LocalizedStrings.language.equals("en") ? "Account management" : "Управление аккаунтом");
        LinearLayout.LayoutParams managementTitleParams = new LinearLayout.LayoutParams(-1, -2);
        managementTitleParams.topMargin = activity.dpToPx(20);
        content.addView(managementTitle, managementTitleParams);
        LinearLayout managementCard = activity.buildCard(new SettingsCards(activity, 21));
        LinearLayout.LayoutParams managementParams = new LinearLayout.LayoutParams(-1, -2);
        managementParams.topMargin = activity.dpToPx(10);
        content.addView(managementCard, managementParams);
        screen.addView(content, new LinearLayout.LayoutParams(-1, -2));
        return Unit.INSTANCE;
    }

    /**
     * Kind 16 builds Subscription: load and error banners, a summary card from the access
     * timeline, plan state banners, an optional promo card, the payment section, further notices,
     * a payment card and an optional renewal card.
     */
    private final Object buildSubscriptionScreen(Object o) {
        // showPromoCard starts true and is cleared below unless the account is paused on the free
        // plan, or at trial end, without a paid or promotion plan.
        boolean showPromoCard = true;
        WelraLioMainActivity activity = this.activity;
        LinearLayout screen = (LinearLayout) o;
        screen.addView(activity.buildScreenHeader(LocalizedStrings.language.equals("en") ? "Subscription" : "Подписка"));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(1);
        content.setPadding(activity.dpToPx(activity.getDensityPadding()), 0, activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(40) + activity.bottomInset);
        // catalogLoaded adds the loading banner. subtitle holds an error text shown with a retry
        // button (mode 26).
        if (activity.catalogLoaded) {
            LinearLayout loadingBanner = activity.buildBanner(Tone.INFO, VpnMessages2.localize("Loading billing details…", "Загружаем платёжные данные…"));
            LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(-1, -2);
            loadingParams.topMargin = activity.dpToPx(14);
            content.addView(loadingBanner, loadingParams);
        }
        String subtitle = activity.subtitle;
        if (subtitle != null) {
            LinearLayout errorBanner = activity.buildBanner(Tone.WARNING, subtitle);
            LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(-1, -2);
            errorParams.topMargin = activity.dpToPx(14);
            content.addView(errorBanner, errorParams);
            LinearLayout retryButton = activity.buildButton(VpnMessages2.tryAgain(), new MainActivityAction(activity, 26));
            LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(-1, activity.dimenPx(48));
            retryParams.topMargin = activity.dpToPx(12);
            content.addView(retryButton, retryParams);
        }
        // isCancelled or isZeroTrust adds the updating-payment banner.
        if (activity.isCancelled || activity.isZeroTrust) {
            LinearLayout updatingBanner = activity.buildBanner(Tone.INFO, LocalizedStrings.getString("Обновляем способ оплаты…"));
            LinearLayout.LayoutParams updatingParams = new LinearLayout.LayoutParams(-1, -2);
            updatingParams.topMargin = activity.dpToPx(12);
            content.addView(updatingBanner, updatingParams);
        }
        AccessTimelineSnapshot timeline = activity.state.sessionCache;
        AccessSegmentSnapshot currentSegment = timeline != null ? timeline.current : null;
        AccessSegmentSnapshot nextSegment;
        if (timeline != null) {
            // Earliest upcoming segment by start time.
            Iterator iterator = timeline.future.iterator();
            Object earliest;
            if (!iterator.hasNext()) {
                earliest = null;
            } else {
                earliest = iterator.next();
                if (iterator.hasNext()) {
                    Instant earliestStart = ((AccessSegmentSnapshot) earliest).startsAt;
                    do {
                        Object candidate = iterator.next();
                        Instant candidateStart = ((AccessSegmentSnapshot) candidate).startsAt;
                        // A linear scan keeps the smallest startsAt. Ties keep the earlier
                        // element, since only a strictly earlier start replaces it. Example:
                        // segments starting at 10:00, 08:00 and 08:00 pick the first 08:00 one.
                        if (earliestStart.compareTo(candidateStart) > 0) {
                            earliestStart = candidateStart;
                            earliest = candidate;
                        }
                    } while (iterator.hasNext());
                }
            }
            nextSegment = (AccessSegmentSnapshot) earliest;
        } else {
            nextSegment = null;
        }
        // Without a timeline, access counts as open-ended.
        boolean openEndedAccess = timeline == null || timeline.openEndedAccess;
        SubscriptionSettingsSummary summary = new SubscriptionSettingsSummary(currentSegment, nextSegment, openEndedAccess);
        String billingStore = activity.billingStore;
        String lowerCase = billingStore != null ? billingStore.toLowerCase(Locale.ROOT) : null;
        // Paused on the free plan means billingStore is free_plan, in any letter case, while
        // subscriptionStatus is active.
        boolean isPausedOnFreePlan = Intrinsics.areEqual(lowerCase, "free_plan") && Intrinsics.areEqual(activity.subscriptionStatus, "active");
        boolean hasPaidOrPromotionPlan = activity.hasPaidOrPromotionPlan();
        boolean showTrialEnd = activity.isBlockingSheetOpen() && !hasPaidOrPromotionPlan;
        // Example: paused with no paid plan keeps the promo card. With a paid or promotion plan it
        // is always cleared, and when the account is neither paused nor at trial end it is also
        // cleared.
        if (!isPausedOnFreePlan && !showTrialEnd || hasPaidOrPromotionPlan) {
            showPromoCard = false;
        }
        // SettingsCardRenderer mode 0 draws the summary from the current and next segments and the
        // open-ended flag.
        LinearLayout summaryCard = activity.buildCard(new SettingsCardRenderer(activity, summary, isPausedOnFreePlan, 0));
        LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(-1, -2);
        summaryParams.topMargin = activity.dpToPx(10);
        content.addView(summaryCard, summaryParams);
        String heldProvider;
        // Banner precedence: a paused account with a held provider gets a payment-issue warning
        // worded for Google Play or for other stores. Paused without a provider and with no paid
        // plan gets the free-plan note. Otherwise trial end shows its date when accountToken
        // formats.
        if (isPausedOnFreePlan && (heldProvider = activity.heldProvider) != null) {
            String pausedMessage;
            if (heldProvider.equals("google_play")) {
                pausedMessage = VpnMessages2.localize("Google Play paused your subscription because of a payment issue. You're on the free plan for now. Tap Manage subscription to update your payment method.", "Google Play приостановил подписку из-за оплаты. Сейчас действует бесплатный тариф. Нажмите «Управлять подпиской» и обновите способ оплаты.");
            } else {
                pausedMessage = VpnMessages2.localize("Your subscription is paused because of a payment issue. You're on the free plan for now. Update your payment details where you subscribed.", "Подписка приостановлена из-за оплаты. Сейчас действует бесплатный тариф. Обновите оплату там, где оформляли подписку.");
            }
            LinearLayout pausedBanner = activity.buildBanner(Tone.WARNING, pausedMessage);
            LinearLayout.LayoutParams pausedParams = new LinearLayout.LayoutParams(-1, -2);
            pausedParams.topMargin = activity.dpToPx(10);
            content.addView(pausedBanner, pausedParams);
        } else if (isPausedOnFreePlan && !hasPaidOrPromotionPlan) {
            LinearLayout freePlanBanner = activity.buildBanner(Tone.INFO, VpnMessages2.localize("You're on the free plan. A paid plan lets you connect more devices and customize your VPN settings.", "Вы пользуетесь бесплатным тарифом. На платном можно подключить больше устройств и настроить VPN под себя."));
            LinearLayout.LayoutParams freePlanParams = new LinearLayout.LayoutParams(-1, -2);
            freePlanParams.topMargin = activity.dpToPx(10);
            content.addView(freePlanBanner, freePlanParams);
        } else if (showTrialEnd) {
            String formattedDate = TelegramUtils.formatDateDefault(activity.accountToken);
            if (formattedDate != null) {
                LinearLayout trialEndBanner = activity.buildBanner(Tone.INFO, WelraLioMainActivity.trialEndMessage(formattedDate));
                LinearLayout.LayoutParams trialEndParams = new LinearLayout.LayoutParams(-1, -2);
                trialEndParams.topMargin = activity.dpToPx(10);
                content.addView(trialEndBanner, trialEndParams);
            }
        }
        // The promo card shows when showPromoCard holds or a promoCode exists; TrialCardBuilder
        // mode 1 receives the flag.
        if (showPromoCard || activity.promoCode != null) {
            LinearLayout promoCard = activity.buildCard(new TrialCardBuilder(activity, showPromoCard, 1));
            LinearLayout.LayoutParams promoParams = new LinearLayout.LayoutParams(-1, -2);
            promoParams.topMargin = activity.dpToPx(10);
            content.addView(promoCard, promoParams);
        }
        // The payment section links to openCustomerPayment through an ActionAdapter.
        LinearLayout paymentSection = activity.buildPaymentSection(new ActionAdapter(1, activity, WelraLioMainActivity.class, "openCustomerPayment", "openCustomerPayment(Lapp/welralio/android/CustomerPaymentDestination;)V", 0, 7));
        LinearLayout.LayoutParams paymentSectionParams = new LinearLayout.LayoutParams(-1, -2);
        paymentSectionParams.topMargin = activity.dpToPx(10);
        content.addView(paymentSection, paymentSectionParams);
        boolean isTrial = Intrinsics.areEqual(currentSegment != null ? currentSegment.kind : null, "trial");
        // A paid or promotional period that starts exactly when the trial ends.
        if (isTrial && nextSegment != null && ArraysKt.toSet(new String[]{"paid", "promotion"}).contains(nextSegment.kind) && nextSegment.startsAt.equals(currentSegment.endsAt)) {
            LinearLayout continuationBanner = activity.buildBanner(Tone.SUCCESS, VpnMessages2.localize("Your next confirmed period will start automatically, with no gap in access.", "Следующий подтверждённый период начнётся автоматически, без перерыва."));
            LinearLayout.LayoutParams continuationParams = new LinearLayout.LayoutParams(-1, -2);
            continuationParams.topMargin = activity.dpToPx(12);
            content.addView(continuationBanner, continuationParams);
        }
        // themeConfig holds a lifecycle notice, and its text comes from describePlanStatus.
        SubscriptionLifecycleNotice lifecycleNotice = activity.state.themeConfig;
        if (lifecycleNotice != null) {
            LinearLayout lifecycleBanner = activity.buildBanner(Tone.SUCCESS, WelraLioMainActivity.describePlanStatus(lifecycleNotice));
            LinearLayout.LayoutParams lifecycleParams = new LinearLayout.LayoutParams(-1, -2);
            lifecycleParams.topMargin = activity.dpToPx(12);
            content.addView(lifecycleBanner, lifecycleParams);
        }
        // PAYMENT_PROCESSING adds a notice not to pay again while the check runs.
        if (activity.state.accessState == AccessState.PAYMENT_PROCESSING) {
            LinearLayout processingBanner = activity.buildBanner(Tone.INFO, VpnMessages2.localize("We're checking your payment. Your current access still works. Don't pay again while the check is in progress.", "Проверяем оплату. Текущий доступ работает. Не платите повторно, пока проверка не закончится."));
            LinearLayout.LayoutParams processingParams = new LinearLayout.LayoutParams(-1, -2);
            processingParams.topMargin = activity.dpToPx(12);
            content.addView(processingBanner, processingParams);
        }
        // accessDetail, when set, appears as an INFO banner.
        String noticeText = activity.state.accessDetail;
        if (noticeText != null) {
            LinearLayout noticeBanner = activity.buildBanner(Tone.INFO, noticeText);
            LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(-1, -2);
            noticeParams.topMargin = activity.dpToPx(12);
            content.addView(noticeBanner, noticeParams);
        }
        // The notifications button appears on API 33 and later, and only while notification
        // permission is missing.
        if (Build.VERSION.SDK_INT >= 33 && !activity.hasNotificationPermission()) {
            LinearLayout notificationsButton = activity.buildButton(LocalizedStrings.getString("Настроить уведомления"), new MainActivityAction(activity, 27));
            LinearLayout.LayoutParams notificationsParams = new LinearLayout.LayoutParams(-1, activity.dimenPx(48));
            notificationsParams.topMargin = activity.dpToPx(12);
            content.addView(notificationsButton, notificationsParams);
        }
        // The buildAccessMessage text is shown as WARNING when either check yields ACCESS_EXPIRED,
        // and as INFO otherwise.
        String accessMessage = activity.buildAccessMessage();
        if (accessMessage != null) {
            AccessState accessState = activity.state.accessState;
            AccessState expired = AccessState.ACCESS_EXPIRED;
            LinearLayout accessBanner = activity.buildBanner(accessState == expired || AccessStatusKt.parseAccessBlockReason(null) == expired ? Tone.WARNING : Tone.INFO, accessMessage);
            LinearLayout.LayoutParams accessParams = new LinearLayout.LayoutParams(-1, -2);
            accessParams.topMargin = activity.dpToPx(12);
            content.addView(accessBanner, accessParams);
        }
        TextView paymentTitle = activity.buildTextView(VpnMessages2.localize("Payment", "Оплата"));
        LinearLayout.LayoutParams paymentTitleParams = new LinearLayout.LayoutParams(-1, -2);
        paymentTitleParams.topMargin = activity.dpToPx(20);
        content.addView(paymentTitle, paymentTitleParams);
        // SettingsCards mode 3 fills the payment card.
        LinearLayout paymentCard = activity.buildCard(new SettingsCards(activity, 3));
        LinearLayout.LayoutParams paymentCardParams = new LinearLayout.LayoutParams(-1, -2);
        paymentCardParams.topMargin = activity.dpToPx(10);
        content.addView(paymentCard, paymentCardParams);
        String subscriptionStatus = activity.subscriptionStatus;
        if (subscriptionStatus != null) {
            switch (subscriptionStatus.hashCode()) {
                case -1661628965:
                    subscriptionStatus.equals("suspended");
                    break;
                case -1309235419:
                    subscriptionStatus.equals("expired");
                    break;
                case 1217183815:
                    subscriptionStatus.equals("past_due");
                    break;
                case 1736643102:
                    subscriptionStatus.equals("canceled_period_active");
                    break;
            }
        }
        // promoCode is reused as the input of the renewal card. It is cleared when renewal is not
        // automatic or the store is google_play or app_store.
        String promoCode = activity.promoCode;
        if (promoCode != null) {
            // Renewal details are shown only for automatic renewal outside the app stores.
            if (!Intrinsics.areEqual(activity.accountState, "automatic") || Intrinsics.areEqual(activity.billingStore, "google_play") || Intrinsics.areEqual(activity.billingStore, "app_store")) {
                promoCode = null;
            }
            if (promoCode != null) {
                TextView renewalTitle = activity.buildTextView(VpnMessages2.localize("Renewal", "Продление"));
                LinearLayout.LayoutParams renewalTitleParams = new LinearLayout.LayoutParams(-1, -2);
                renewalTitleParams.topMargin = activity.dpToPx(20);
                content.addView(renewalTitle, renewalTitleParams);
                // MainActivityCallback2 receives the activity and the promoCode value.
                LinearLayout renewalCard = activity.buildCard(new MainActivityCallback2(activity, promoCode));
                LinearLayout.LayoutParams renewalCardParams = new LinearLayout.LayoutParams(-1, -2);
                renewalCardParams.topMargin = activity.dpToPx(10);
                content.addView(renewalCard, renewalCardParams);
            }
        }
        LayoutHelper.addViewSized(-1, -2, screen, content);
        return Unit.INSTANCE;
    }

    /**
     * Stores the entered device label and passes it on to the open panel.
     */
    private final Object setNotice(Object o) {
        String value = (String) o;
        WelraLioMainActivity activity = this.activity;
        // deviceLabel is also the initial text of the country search bar in kind 1, so the query
        // survives a rebuild.
        activity.deviceLabel = value;
        FilterHandler connectPanel = activity.connectPanel;
        if (connectPanel != null) {
            connectPanel.invoke(value);
        }
        return Unit.INSTANCE;
    }

    /**
     * Builds the sign-in screen into the given stack layout.
     */
    private final Object buildSignInScreen(Object o) {
        var content = (LinearLayout) o;
        // Padding is applied to the stack container itself, and clipping is switched off so the
        // negatively margined background below can draw into that padding.
        content.setPadding(activity.dpToPx(activity.getDensityPadding()), 0,
                activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(20) + activity.bottomInset);
        content.setClipChildren(false);
        content.setClipToPadding(false);

        // The logo is clickable, has a ripple foreground with 8dp corners, a fixed description and
        // an opens-in-browser tooltip, and uses MainMenuClickListener mode 3.
        var wordmark = activity.createLogoView();
        wordmark.setClickable(true);
        wordmark.setFocusable(true);
        wordmark.setForeground(WelraLioMainActivity.rippleBackground(
                WelraLioMainActivity.roundedBackground(activity, Color.TRANSPARENT, activity.dpToPx(8), 12),
                WelraLioMainActivity.rippleColor()));
        WelraLioMainActivity.applyRippleTouch(wordmark);
        wordmark.setContentDescription("Northgate");
        wordmark.setTooltipText(VpnMessages2.opensInBrowser());
        wordmark.setOnClickListener(new MainMenuClickListener(activity, 3));
        var headerRow = new LinearLayout(activity);
        headerRow.setOrientation(LinearLayout.VERTICAL);
        // Narrow screens, small widths and large fonts put the language toggle above the logo;
        // otherwise both share one row.
        boolean languageStack = activity.isNarrowScreen() || activity.computeContentWidthDp() < 360
                || headerRow.getResources().getConfiguration().fontScale > 1.15f;
        // The language button shows the current state.language, where ru is one case and anything
        // else the other, and toggles through Action2 mode 4.
        var languageButton = activity.createLabel(
                (Objects.equals(activity.state.language, "ru") ? "Русский" : "English"), 13f,
                Palette.secondaryText());
        languageButton.setGravity(android.view.Gravity.CENTER);
        languageButton.setMinimumHeight(activity.dpToPx(48));
        languageButton.setPadding(activity.dpToPx(8), 0, activity.dpToPx(8), 0);
        activity.styleAsButton(languageButton);
        WelraLioMainActivity.applyRippleTouch(languageButton);
        languageButton.setClickable(true);
        languageButton.setFocusable(true);
        languageButton.setOnClickListener(new Action2(activity, 4));
        // Stacked: the language button at END, then the 160 by 48dp logo centred below it. Single
        // row: both inside one 48dp FrameLayout, with the logo centred and the button at END.
        if (languageStack) {
            var languageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            languageParams.gravity = android.view.Gravity.END;
            headerRow.addView(languageButton, languageParams);

            var wordmarkParams = new LinearLayout.LayoutParams(activity.dpToPx(160), activity.dpToPx(48));
            wordmarkParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
            headerRow.addView(wordmark, wordmarkParams);
        } else {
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
        // Background height is 170dp on narrow screens; otherwise it is 30% of screenHeightDp
        // passed through a.a_2.E and clamped to 170..240 before dpToPx.
        var theaterHeight = activity.dpToPx(!activity.isNarrowScreen()
                ? RangesKt.coerceIn(a.a_2.E(content.getResources().getConfiguration().screenHeightDp * 0.3f), 170, 240)
                : 170);
        var backgroundParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                theaterHeight);
        // Bleed to the screen edges, overhanging the content padding.
        backgroundParams.setMarginStart(-activity.dpToPx(activity.getDensityPadding()));
        backgroundParams.setMarginEnd(-activity.dpToPx(activity.getDensityPadding()));
        backgroundParams.topMargin = activity.dpToPx(6);
        backgroundParams.bottomMargin = activity.dpToPx(14);
        content.addView(background, backgroundParams);

        var form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);

        // The hero is two large labels, the second in a light weight and pulled up 6dp by a
        // negative margin; narrow screens use 26 instead of 32.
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

        // Email sign-in uses MainActivityAction5 mode 28 with the true flag; Telegram below uses
        // mode 29 with false.
        var emailButton = activity.makeOptionButton(
                ResponseParsers.localizeLabel("Войти по почте", "Sign in with email"), "mail", true,
                new MainActivityAction5(activity, 28));
        form.addView(emailButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Divider with "or"
        var dividerRow = new LinearLayout(activity);
        dividerRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        var line1 = new View(activity);
        line1.setBackgroundColor(Palette.outlineVariantText());
        // Two weighted 1dp lines on either side of the or label split the remaining width evenly.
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
        // The Google button colours switch on Palette.paletteEnabled between palette colours and
        // the fixed body and outline colours, with a 4dp corner and a 1dp stroke.
        googleButton.setBackground(WelraLioMainActivity.rippleBackground(
                activity.buildRoundedBackground(Palette.paletteEnabled ? Palette.onSurfaceText() : Palette.body,
                        activity.dpToPx(4),
                        Palette.paletteEnabled ? Palette.outlineText() : Palette.outlineMuted, activity.dpToPx(1)),
                ContrastColors.withAlpha(Palette.backgroundText(), 32)));
        googleButton.setMinimumHeight(activity.dpToPx(52));
        googleButton.setClickable(true);
        googleButton.setFocusable(true);
        googleButton.setClickable(true);
        ResponseParsers.attachPressEffect(googleButton);
        googleButton.setContentDescription(LocalizedStrings.language.equals("en")
                ? "Continue with Google"
                : "Продолжить с Google");
        // ButtonAccessibilityDelegate mode 3 is attached to the button.
        googleButton.setAccessibilityDelegate(new ButtonAccessibilityDelegate(3));

        var googleLogo = new ImageView(activity);
        googleLogo.setImageResource(R.drawable.google_sign_in_logo);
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
        googleLabel.setMaxLines(2);
        googleLabel.setTypeface(googleLabel.getResources().getFont(R.font.orbit_google_sans_500));
        googleLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // A start padding of 46dp leaves room for the logo: its 16dp margin plus the 20dp logo,
        // which leaves a 10dp gap before the text.
        googleLabel.setPadding(activity.dpToPx(46), activity.dpToPx(12), activity.dpToPx(16), activity.dpToPx(12));
        googleButton.addView(googleLabel, new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER_VERTICAL));

        // MainMenuClickListener mode 9 handles the tap.
        googleButton.setOnClickListener(new MainMenuClickListener(activity, 9));
        var googleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        googleLp.topMargin = activity.dpToPx(11);
        form.addView(googleButton, googleLp);

        var telegramButton = activity.makeOptionButton(
                ResponseParsers.localizeLabel("Продолжить с Telegram", "Continue with Telegram"), "telegram", false,
                new MainActivityAction5(activity, 29));
        var telegramLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        telegramLp.topMargin = activity.dpToPx(11);
        form.addView(telegramButton, telegramLp);

        // A sign-in error, if any, is shown under the sign-in buttons.
        String signinError = activity.state.subscriptionPlanName;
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
        // The legal links stack on narrow screens and sit side by side otherwise.
        legalRow.setOrientation(activity.isNarrowScreen() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        legalRow.setGravity(android.view.Gravity.CENTER);

        var terms = new Pair(
                LocalizedStrings.language.equals("en") ? "Terms of use" : "Условия использования",
                "https://northgate.example/legal/polzovatelskoe-soglashenie/");
        var privacy = new Pair(
                LocalizedStrings.language.equals("en") ? "Privacy" : "Приватность",
                "https://northgate.example/legal/politika-konfidentsialnosti/");

        // Each link is an underlined label at least 48dp high; its tap goes to ClickAction with
        // its URL, and its description adds the opens-in-browser note.
        for (Pair link : ArraysKt.asList(new Pair[]{terms, privacy})) {
            String label = (String) link.getFirst();
            String url = (String) link.getSecond();
            var labelView = activity.createLabel(label, 12f, Palette.subtleText());
            labelView.setGravity(android.view.Gravity.CENTER);
            labelView.setMinimumHeight(activity.dpToPx(48));
            labelView.setPadding(activity.dpToPx(6), activity.dpToPx(10), activity.dpToPx(6), activity.dpToPx(10));
            labelView.setPaintFlags(labelView.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
            activity.styleAsButton(labelView);
            labelView.setContentDescription(label + ". " + VpnMessages2.opensInBrowser());
            labelView.setClickable(true);
            labelView.setFocusable(true);
            labelView.setOnClickListener(new ClickAction(0, activity, url));
            legalRow.addView(labelView,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        var legalLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        legalLp.topMargin = activity.dpToPx(32);
        content.addView(legalRow, legalLp);

        return Unit.INSTANCE;
    }

    /**
     * Builds the connection check screen into the given stack layout.
     */
    private final Object buildConnectionCheckScreen(Object o) {
        var content = (LinearLayout) o;
        String title;
        // The title mentions when the VPN is off.
        if (activity.state.vpnStatus().connected) {
            title = VpnMessages2.localize("Connection check", "Проверка соединения");
        } else {
            title = LocalizedStrings.language.equals("en") ? "Connection check · VPN disconnected"
                    : "Проверка соединения · VPN выключен";
        }
        content.addView(activity.buildScreenHeader(title));
        var screenContent = new LinearLayout(activity);
        screenContent.setOrientation(LinearLayout.VERTICAL);
        screenContent.setPadding(activity.dpToPx(activity.getDensityPadding()), 0,
                activity.dpToPx(activity.getDensityPadding()), activity.dpToPx(40) + activity.bottomInset);

        SoldaFenSnapshot snapshot = activity.checkResult;
        // transport is the current tunnel state of the cached policy, or null when there is no
        // cached policy or currentTunnelState returns null.
        SoldaFenTransportContext transport = java.util.Optional.ofNullable(SharedPools.acquire().cachedPolicy)
                .map(TaskRunner::currentTunnelState).orElse(null);

        // Disconnected: an explanation card, a connect button unless isReconnecting2 holds, then
        // the result views without check actions.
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

            if (!activity.isReconnecting2()) {
                // Connect uses action mode 3.
                var connect = WelraLioMainActivity.buildOptionRow(activity,
                        VpnMessages2.localize("Connect", "Подключить"), Palette.primaryText(),
                        -1, null, new MainActivityAction5(activity, 3),
                        8);
                var connectLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        activity.buttonHeightPx(48));
                connectLp.topMargin = activity.dpToPx(10);
                screenContent.addView(connect, connectLp);
            }
            activity.addCheckResultViews(screenContent, snapshot, false);
        } else {
            // The tunnel's region code wins. The selected region is used when there is no
            // transport or when StringsKt.isBlank holds for its code.
            String region = transport != null && !StringsKt.isBlank(transport.regionCode)
                    ? transport.regionCode
                    : WelraLioMainActivity.formatRegion(activity.resolveSelectedRegion());
            String status;
            // There are three status forms: with a transport it shows network type and country,
            // without one it shows the country alone, and if StringsKt.isBlank holds for the region it
            // shows only "VPN connected".
            if (transport != null) {
                String network = VpnMessages2.networkTypeName(transport.networkType);
                status = VpnMessages2.localize("VPN connected · " + network + " · "
                                + LocalizedStrings.localizeCountry(region, LocalizedStrings.language),
                        "VPN подключён · " + network + " · "
                                + LocalizedStrings.localizeCountry(region, LocalizedStrings.language));
            } else if (StringsKt.isBlank(region)) {
                status = VpnMessages2.localize("VPN connected", "VPN подключён");
            } else {
                status = VpnMessages2.localize(
                        "VPN connected · ".concat(LocalizedStrings.localizeCountry(region, LocalizedStrings.language)),
                        "VPN подключён · ".concat(LocalizedStrings.localizeCountry(region, LocalizedStrings.language)));
            }
            screenContent.addView(activity.createLabel(status, 13f, Palette.subtleText()),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            var checkTone = Tone.INFO;
            // Checks are offered only when the connection lists services to test against.
            if (transport != null && !transport.services.hosts.isEmpty()) {
                var media = transport.services.supports("media");
                // videoCheck needs both the stored choice and media support, so a stored video
                // choice on a connection without media falls back to the quick check.
                var videoCheck = activity.videoCheckSelected && media;
                if (media) {
                    // The mode picker is disabled while a check is active, and a choice goes to
                    // SettingsCards mode 6.
                    var checkMode = WelraLioMainActivity.buildOptionList(activity,
                            ArraysKt.asList(new String[]{
                                    VpnMessages2.localize("Quick check", "Быстрая проверка"),
                                    VpnMessages2.localize("Video check", "Проверка для видео")}),
                            videoCheck ? 1 : 0, !snapshot.isActive(),
                            new SettingsCards(activity, 6));
                    var modeLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    modeLp.topMargin = activity.dpToPx(14);
                    screenContent.addView(checkMode, modeLp);
                }
                // The limits shown are 25 seconds and 8 MiB for the video check, and 12 seconds
                // and 256 KiB for the quick check.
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

                // An active check shows its current step, or a preparing text when
                // describeCheckStep returns null, plus a cancel button (ProviderSwitch mode 8).
                if (snapshot.isActive()) {
                    var statusBanner = activity.buildBanner(checkTone, java.util.Optional.ofNullable(activity.describeCheckStep(
                                    snapshot))
                            .orElse(VpnMessages2.localize("Preparing the check", "Готовим проверку")));
                    var statusLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    statusLp.topMargin = activity.dpToPx(14);
                    screenContent.addView(statusBanner, statusLp);
                    var cancel = activity.makeOptionList(VpnMessages2.localize("Cancel", "Отменить"), new ProviderSwitch(8));
                    var cancelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            activity.buttonHeightPx(48));
                    cancelLp.topMargin = activity.dpToPx(10);
                    screenContent.addView(cancel, cancelLp);
                } else {
                    // Idle: a start button whose label follows videoCheck; PaymentMethodTask mode
                    // 1 receives the flag.
                    var check = WelraLioMainActivity.buildOptionRow(activity,
                            (videoCheck ? VpnMessages2.localize("Check connection for video", "Проверить соединение для видео") : VpnMessages2.localize("Check stability", "Проверить стабильность")), Palette.primaryText(), -1, null, new PaymentMethodTask(activity,
                            videoCheck, 1), 8);
                    var checkLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            activity.buttonHeightPx(48));
                    checkLp.topMargin = activity.dpToPx(14);
                    screenContent.addView(check, checkLp);
                }
                // Result views get their actions enabled (true) only in this branch.
                activity.addCheckResultViews(screenContent, snapshot, true);
            } else {
                // When there are no services to test, an INFO banner is shown followed by
                // read-only results.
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

        LayoutHelper.addViewSized(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                content, screenContent);
        return Unit.INSTANCE;
    }

    /**
     * Kind 20 builds Settings: an account card, sections for account, application, updates, help,
     * documents and information, an access banner, an optional renew button and a footer line.
     */
    private final Object buildSettingsScreen(Object parent) {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        ViewGroup $this$stackScreen = (LinearLayout) parent;
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        VpnMessages vpnMessages = VpnMessages.INSTANCE;
        $this$stackScreen.addView(welraLioMainActivity.buildScreenHeader(VpnMessages.localize("Settings",
                "Настройки")));
        LinearLayout screen = new LinearLayout(welraLioMainActivity);
        screen.setOrientation(1);
        screen.setPadding(welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()), 0,
                welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding()),
                welraLioMainActivity.dpToPx(40) + welraLioMainActivity.bottomInset);
        // trim is state.countryCode trimmed, or null when blank; it is also the second line of the
        // account card.
        String trim = TelegramUtils.nullIfBlank(welraLioMainActivity.state.countryCode);
        AuthSession session = welraLioMainActivity.state.snapshotCache;
        // Display name: tenant name, then user name, then the part of the e-mail before '@'.
        String trim3 = TelegramUtils.nullIfBlank(session != null ? session.tenant.name : null);
        if (trim3 == null) {
            trim3 = TelegramUtils.nullIfBlank(welraLioMainActivity.state.deviceModelName);
            if (trim3 == null) {
                if (trim != null) {
                    // Example: an email whose local part is x gives x, and an address without @ is
                    // used whole. A blank local part falls through to the fixed name.
                    int atIndex = StringsKt.indexOf(trim, "@", 0, false);
                    if (atIndex == -1) {
                        trim3 = trim;
                    } else {
                        trim3 = trim.substring(0, atIndex);
                    }
                    if (StringsKt.isBlank(trim3)) {
                        trim3 = null;
                    }
                } else {
                    trim3 = null;
                }
                if (trim3 == null) {
                    trim3 = "8tunnel";
                }
            }
        }
        // AccountCardRenderer mode 2 shows the display name and the email.
        LayoutHelper.addWithSize(-1, -2, screen,
                welraLioMainActivity.buildCard(new AccountCardRenderer(welraLioMainActivity, trim3, trim, 2)));
        LocalizedStrings localizedStrings = LocalizedStrings.INSTANCE;
        TextView createSectionTitle = welraLioMainActivity.createSectionTitle(
                LocalizedStrings.language.equals("en") ? "My account" : "Мой аккаунт");
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams3.topMargin = welraLioMainActivity.dpToPx(24);
        screen.addView(createSectionTitle, layoutParams3);
        LinearLayout buildCard = welraLioMainActivity.buildCard(new SettingsCards(welraLioMainActivity, 7));
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams4.topMargin = welraLioMainActivity.dpToPx(8);
        screen.addView(buildCard, layoutParams4);
        // The session card (mode 8) appears only with an active session.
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
        // The update card receives the pending release from DirectUpdateStore and the stored
        // install_outcome string from the welralio_direct_updates_v1 preferences, which is null
        // when absent.
        PushBroadcastMessage pendingRelease = DirectUpdateStore.INSTANCE.getPendingRelease(welraLioMainActivity);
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
        String str2 = welraLioMainActivity.buildAccessMessage();
        if (str2 != null) {
            // A zero in either code turns the banner into a warning.
            Integer exitCode = welraLioMainActivity.lastExitCode;
            // Example: exitCode 0 gives WARNING, and exitCode 2 with lastErrorCode 0 also gives
            // WARNING. exitCode null with lastErrorCode null gives INFO.
            Integer errorCode = (exitCode == null || exitCode.intValue() != 0) ? welraLioMainActivity.lastErrorCode
                    : exitCode;
            Tone tone = (errorCode == null || errorCode.intValue() != 0) ? Tone.INFO : Tone.WARNING;
            LinearLayout buildBanner = welraLioMainActivity.buildBanner(tone, str2);
            LinearLayout.LayoutParams layoutParams17 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams17.topMargin = welraLioMainActivity.dpToPx(12);
            screen.addView(buildBanner, layoutParams17);
        }
        // Renew shows for manual or trial accounts that have a promoCode, using action mode 8.
        if (ArraysKt.toSet(new String[]{"manual", "trial"}).contains(welraLioMainActivity.accountState)
                && welraLioMainActivity.promoCode != null) {
            LinearLayout createButton = welraLioMainActivity.createButton(VpnMessages.localize("Renew subscription",
                    "Продлить подписку"), new MainActivityAction5(welraLioMainActivity, 8));
            LinearLayout.LayoutParams layoutParams18 = new LinearLayout.LayoutParams(-1,
                    welraLioMainActivity.buttonHeight(48));
            layoutParams18.topMargin = welraLioMainActivity.dpToPx(12);
            screen.addView(createButton, layoutParams18);
        }
        View view = new View(welraLioMainActivity);
        view.setBackgroundColor(Palette.outlineVariantText());
        LinearLayout.LayoutParams layoutParams19 = new LinearLayout.LayoutParams(-1,
                welraLioMainActivity.dpToPx(1));
        layoutParams19.topMargin = welraLioMainActivity.dpToPx(20);
        screen.addView(view, layoutParams19);
        LinearLayout linearLayout3 = new LinearLayout(welraLioMainActivity);
        linearLayout3.setOrientation(0);
        // The footer line joins a fixed label with the localized build text.
        TextView createLabel = welraLioMainActivity.createLabel("8tunnel · ", 12.0f, Palette.mutedText());
        createLabel.setLetterSpacing(0.027f);
        linearLayout3.addView(createLabel);
        linearLayout3.addView(welraLioMainActivity.createStyledTextView(LocalizedStrings.getString(
                "{0} · сборка {1}", "1.4.25", "1014025"), 13.0f, Palette.mutedText()));
        LinearLayout.LayoutParams layoutParams20 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams20.topMargin = welraLioMainActivity.dpToPx(14);
        screen.addView(linearLayout3, layoutParams20);
        $this$stackScreen.addView(screen, new LinearLayout.LayoutParams(-1, -2));
        return Unit.INSTANCE;
    }

    /**
     * Kind 21 builds Connection: optional saving and error banners, the connection card (mode 4),
     * the behavior card (mode 5) and a closing hint.
     */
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
        if (welraLioMainActivity.savingSettings) {
            LocalizedStrings localizedStrings2 = LocalizedStrings.INSTANCE;
            LinearLayout buildBanner = welraLioMainActivity.buildBanner(Tone.INFO, LocalizedStrings.getString(
                    "Сохраняем настройки в аккаунте…"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.topMargin = welraLioMainActivity.dpToPx(14);
            screen.addView(buildBanner, layoutParams);
        }
        // connectError adds a warning and a retry button using action mode 2.
        String str = welraLioMainActivity.connectError;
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

    /**
     * Kind 22 builds account creation: a top bar with action mode 15, a title, a subtitle, an
     * error banner and the sign-up form.
     */
    private final Object buildAccountScreen2(Object parent) {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        ViewGroup $this$stackScreen = (LinearLayout) parent;
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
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
        String str = welraLioMainActivity.state.subscriptionPlanName;
        if (str != null) {
            LinearLayout buildBanner = welraLioMainActivity.buildBanner(Tone.DANGER, str);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.topMargin = welraLioMainActivity.dpToPx(18);
            linearLayout.addView(buildBanner, layoutParams);
        }
        // Kind 29 has no case of its own, so invoke runs the default branch, which fills
        // linearLayout2 with the sign-up fields.
        ScreenBuilder formBuilder = new ScreenBuilder(welraLioMainActivity, 29);
        LinearLayout linearLayout2 = new LinearLayout(welraLioMainActivity);
        linearLayout2.setOrientation(1);
        formBuilder.invoke(linearLayout2);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.topMargin = welraLioMainActivity.dpToPx(28);
        linearLayout.addView(linearLayout2, layoutParams2);
        $this$stackScreen.addView(linearLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        return Unit.INSTANCE;
    }


    /**
     * Kind 23 builds Notifications: a summary, an optional blocked-alerts card, then either one
     * card per stored message or an empty card, followed by bulk actions.
     */
    private final Object buildContent(Object receiver) {
        WelraLioMainActivity activity = this.activity;
        LinearLayout screen = (LinearLayout) receiver;
        screen.addView(activity.buildScreenHeader(Localizer.localize("Notifications", "Уведомления")));
        List messages = BroadcastStore.INSTANCE.getVisibleBroadcasts(activity);
        String localAccountId = activity.accountId;
        if (localAccountId != null) {
            // With an accountId, the messages are reordered by KeyComparator mode 1 keyed on that
            // id.
            messages = CollectionsKt.sortedWith(messages, new KeyComparator(1, localAccountId));
        }
        int count;
        if (messages.isEmpty()) {
            count = 0;
        } else {
            Iterator iterator = messages.iterator();
            count = 0;
            while (iterator.hasNext()) {
                // count is incremented only for unread messages, and the overflow guard fires only
                // past Integer.MAX_VALUE. Example: three messages with one unread give count 1 and
                // the summary 1 unread · 3 total.
                if (!((PushBroadcastMessage) iterator.next()).read && ++count < 0) {
                    CollectionsKt.throwCountOverflow();
                    throw null;
                }
            }
        }
        LinearLayout view = LayoutHelper.createOrientedLayout(activity, 1);
        int paddingStart = activity.dpToPx(activity.getDensityPadding());
        int paddingEnd = activity.dpToPx(activity.getDensityPadding());
        int bottomInset = activity.bottomInset;
        view.setPadding(paddingStart, 0, paddingEnd, activity.dpToPx(40) + bottomInset);
        if (!messages.isEmpty()) {
            int total = messages.size();
            TextView text = activity.createLabel(LocalizedStrings.language.equals("ru")
                    ? CommonUtils.concatWithInts(count, total, "Непрочитанных: ", " · Всего: ")
                    : count + " unread · " + total + " total", 13.0F, Palette.backgroundText());
            text.setTypeface(activity.getTypeface());
            view.addView(text);
            TextView text2 = activity.createLabel(Localizer.localize("Your 8tunnel messages are saved on this device so you can read them later.",
                    "Сообщения 8tunnel хранятся на этом устройстве. Их можно перечитать в любой момент."),
                    12.5F, Palette.mutedText());
            LinearLayout.LayoutParams lineSpacedParams = LayoutHelper.lineSpacedParams(text2, activity.dpToPx(2), 1.0F, -1, -2);
            lineSpacedParams.topMargin = activity.dpToPx(6);
            view.addView(text2, lineSpacedParams);
        }
        // Kind 25 builds the card shown when update alerts are blocked.
        if (activity.isUpdateNotificationBlocked()) {
            LinearLayout blockedCard = activity.buildCard(new ScreenBuilder(activity, 25));
            LinearLayout.LayoutParams blockedParams = new LinearLayout.LayoutParams(-1, -2);
            blockedParams.topMargin = activity.dpToPx(14);
            view.addView(blockedCard, blockedParams);
        }
        if (messages.isEmpty()) {
            // With no messages, only the empty card from kind 26 follows.
            LayoutHelper.addView(-1, -2, view, activity.buildCard(new ScreenBuilder(activity, 26)));
        } else {
            for (PushBroadcastMessage message : (List<PushBroadcastMessage>) messages) {
                LinearLayout card = new LinearLayout(activity);
                int isNarrowScreen = activity.isNarrowScreen() ? 1 : 0;
                // A version name is read only when a completed download exists for the message id;
                // a blank or missing version_name becomes null.
                JSONObject localDownload = DirectUpdateStore.INSTANCE.getCompletedFile(activity, message.broadcastId) != null ? DirectUpdateStore.INSTANCE.findReleaseFor(activity, message.broadcastId) : null;
                String versionName;
                if (localDownload == null || (versionName = localDownload.optString("version_name")) == null
                        || StringsKt.isBlank(versionName)) {
                    versionName = null;
                }
                PushBroadcastMessage updateMessage;
                // The download state is looked up only for update messages.
                if (message.isUpdate()) {
                    updateMessage = message;
                } else {
                    updateMessage = null;
                }
                DownloadState2 updateState;
                if (updateMessage != null) {
                    updateState = ApkUpdater.getDownloadStatus(activity, updateMessage);
                } else {
                    updateState = null;
                }
                card.setOrientation(0);
                boolean read = message.read;
                // Read cards use a darker surface and the plain outline colour; unread cards blend
                // the secondary colour into the outline with ratio 0.38.
                int backgroundColor = read ? Palette.onSurfaceVariantDark() : Palette.onSurfaceText();
                int cornerRadius = activity.dpToPx(20);
                int strokeColor;
                if (read) {
                    strokeColor = Palette.outlineVariantText();
                } else {
                    strokeColor = ContrastColors.blendColors(Palette.secondaryText(), Palette.outlineVariantText(), 0.38F);
                }
                card.setBackground(activity.buildRoundedBackground(backgroundColor, cornerRadius, strokeColor, activity.dpToPx(1)));
                card.setClipToOutline(true);
                card.setElevation(0.0F);
                // Only unread cards respond to a tap (ButtonClickListener mode 0); every card
                // stays focusable.
                card.setClickable(!read);
                card.setFocusable(true);
                if (!read) {
                    card.setOnClickListener(new ButtonClickListener(activity, message, 0));
                }
                LinearLayout textColumn = LayoutHelper.createOrientedLayout(activity, 1);
                textColumn.setPadding(activity.dpToPx(12), activity.dpToPx(12), activity.dpToPx(12), activity.dpToPx(4));
                ViewGroup titleRow = LayoutHelper.createLinearLayout(0, 48, activity);
                String title = message.title;
                TextView titleLabel = activity.createLabel(title, 16.0F, Palette.backgroundText());
                titleLabel.setTypeface(activity.getRegularTypeface());
                titleLabel.setLineSpacing(0.0F, 1.2F);
                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                layoutParams.setMarginEnd(activity.dpToPx(8));
                titleRow.addView(titleLabel, layoutParams);
                TextView statusLabel = activity.createLabel(read ? Localizer.localize("Read", "Прочитано")
                        : Localizer.localize("New", "Новое"), 12.0F, read ? Palette.mutedText() : Palette.tertiaryText());
                statusLabel.setTypeface(activity.getBoldTypeface2());
                // An unread status label carries a 6dp dot drawable at its start.
                if (!read) {
                    Drawable dotIndicator = WelraLioMainActivity.roundedBackground(activity, Palette.tertiaryText(), activity.dpToPx(3), 12);
                    dotIndicator.setBounds(0, 0, activity.dpToPx(6), activity.dpToPx(6));
                    statusLabel.setCompoundDrawables(dotIndicator, null, null, null);
                    statusLabel.setCompoundDrawablePadding(activity.dpToPx(6));
                }
                titleRow.addView(statusLabel);
                textColumn.addView(titleRow, new LinearLayout.LayoutParams(-1, -2));
                if (versionName != null) {
                    TextView versionLabel = activity.createLabel(Localizer.versionLabel(versionName), 11.0F, Palette.mutedText());
                    LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(-1, -2);
                    versionParams.topMargin = activity.dpToPx(6);
                    textColumn.addView(versionLabel, versionParams);
                }
                String body = message.body;
                TextView bodyLabel = activity.createLabel(body, 14.0F, Palette.subtleText());
                LinearLayout.LayoutParams bodyParams = LayoutHelper.lineSpacedParams(bodyLabel, activity.dpToPx(3), 1.0F, -1, -2);
                bodyParams.topMargin = activity.dpToPx(4);
                textColumn.addView(bodyLabel, bodyParams);
                if (message.isUpdate()) {
                    TextView updateLabel = activity.createLabel(Localizer.localize("App update", "Обновление приложения"),
                            10.5F, Palette.warningText());
                    updateLabel.setTypeface(activity.getTypeface());
                    updateLabel.setLetterSpacing(0.04F);
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams3.topMargin = activity.dpToPx(4);
                    textColumn.addView(updateLabel, layoutParams3);
                    if (updateState != null) {
                        DownloadState phase = updateState.phase;
                        // The state line is skipped before a download starts and turns to the
                        // error colour on FAILED.
                        if (phase != DownloadState.NOT_STARTED) {
                            TextView stateLabel = activity.createLabel(activity.describeUpdateState(updateState), 12.0F,
                                    phase == DownloadState.FAILED ? Palette.errorText() : Palette.mutedText());
                            LinearLayout.LayoutParams stateParams = LayoutHelper.lineSpacedParams(stateLabel, activity.dpToPx(2), 1.0F, -1, -2);
                            stateParams.topMargin = activity.dpToPx(8);
                            textColumn.addView(stateLabel, stateParams);
                        }
                    }
                    // A progress bar shows while the download is active and is indeterminate when
                    // getPercent returns null.
                    if (updateState != null && updateState.isActive()) {
                        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                        progressBar.setMax(100);
                        Integer percent = updateState.getPercent();
                        progressBar.setIndeterminate(percent == null);
                        progressBar.setProgress(percent != null ? percent.intValue() : 0);
                        progressBar.setProgressTintList(ColorStateList.valueOf(Palette.tertiaryText()));
                        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Palette.surfaceVariantText()));
                        progressBar.setContentDescription(activity.describeUpdateState(updateState));
                        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(-1, activity.dpToPx(8));
                        progressParams.topMargin = activity.dpToPx(8);
                        textColumn.addView(progressBar, progressParams);
                    }
                    DownloadState phase;
                    if (updateState != null) {
                        phase = updateState.phase;
                    } else {
                        phase = null;
                    }
                    // -1 when there is no download state yet
                    int phaseIndex;
                    if (phase == null) {
                        phaseIndex = -1;
                    } else {
                        // phaseIndex is -1 without state, otherwise the mapped index for the
                        // phase.
                        phaseIndex = WhenMappings.$EnumSwitchMapping$0[phase.ordinal()];
                    }
                    // Button label by index: 1 gives install, 2 retry, 3 to 5 already downloading,
                    // and any other value, -1 included, download. ActionTask2 mode 19 receives the
                    // state and the message.
                    LinearLayout downloadButton = activity.buildActionButton(phaseIndex != 1
                            ? phaseIndex != 2
                            ? phaseIndex != 3 && phaseIndex != 4 && phaseIndex != 5
                            ? Localizer.localize("Download update", "Скачать обновление")
                            : Localizer.localize("The update is already downloading.", "Обновление уже скачивается.")
                            : Localizer.localize("Retry download", "Повторить скачивание")
                            : Localizer.localize("Install update", "Установить обновление"),
                            new ActionTask2(updateState, activity, message, 19));
                    LinearLayout.LayoutParams downloadParams = new LinearLayout.LayoutParams(-1, activity.dpToPxHeight(48));
                    downloadParams.topMargin = activity.dpToPx(8);
                    textColumn.addView(downloadButton, downloadParams);
                }
                ViewGroup actions = LayoutHelper.createLinearLayout(isNarrowScreen, 16, activity);
                View detailView;
                // Messages with an awardID get a details link (mode 1); others get an empty Space
                // that takes the same slot.
                if (message.awardID != null) {
                    TextView detailLink = activity.createLabel(LocalizedStrings.getString("Подробнее"), 13.0F, Palette.tertiaryText());
                    detailView = detailLink;
                    detailLink.setTypeface(activity.getTypeface());
                    detailLink.setGravity(16);
                    detailLink.setMinimumHeight(activity.dpToPx(48));
                    detailLink.setPadding(0, activity.dpToPx(8), activity.dpToPx(8), activity.dpToPx(8));
                    detailLink.setClickable(true);
                    detailLink.setFocusable(true);
                    detailLink.setBackground(WelraLioMainActivity.circleRipple(ContrastColors.withAlpha(Palette.tertiaryText(), 46)));
                    detailLink.setOnClickListener(new ButtonClickListener(activity, message, 1));
                } else {
                    detailView = new Space(activity);
                }
                ViewGroup.MarginLayoutParams layoutParams5;
                // Narrow screens stack the actions, while wide ones let the details slot take the
                // remaining width.
                if (isNarrowScreen != 0) {
                    layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
                } else {
                    layoutParams5 = new LinearLayout.LayoutParams(0, -2, 1.0F);
                    layoutParams5.setMarginEnd(activity.dpToPx(8));
                }
                actions.addView(detailView, layoutParams5);
                TextView markReadButton = activity.createLabel(read
                        ? Localizer.localize("Mark as unread", "Отметить непрочитанным")
                        : Localizer.localize("Mark as read", "Отметить прочитанным"),
                        13.0F, Palette.subtleText());
                markReadButton.setTypeface(activity.getMediumTypeface());
                markReadButton.setGravity(17);
                markReadButton.setPadding(activity.dpToPx(8), activity.dpToPx(8), activity.dpToPx(8), activity.dpToPx(8));
                markReadButton.setMinimumHeight(activity.dpToPx(48));
                markReadButton.setBackground(WelraLioMainActivity.circleRipple(ContrastColors.withAlpha(Palette.tertiaryText(), 46)));
                markReadButton.setClickable(true);
                markReadButton.setFocusable(true);
                // Mark read or unread uses the two-argument ButtonClickListener, and delete uses
                // mode 3.
                markReadButton.setOnClickListener(new ButtonClickListener(message, activity));
                actions.addView(markReadButton);
                FrameLayout deleteButton = new FrameLayout(activity);
                deleteButton.setBackground(WelraLioMainActivity.circleRipple(ContrastColors.withAlpha(Palette.errorText(), 46)));
                deleteButton.setContentDescription(Localizer.localize("Delete notification", "Удалить уведомление"));
                deleteButton.setClickable(true);
                deleteButton.setFocusable(true);
                deleteButton.addView(new IconView(activity, activity, "trash", Palette.subtleText(), false),
                        new FrameLayout.LayoutParams(activity.dpToPx(18), activity.dpToPx(18), 17));
                deleteButton.setOnClickListener(new ButtonClickListener(activity, message, 3));
                ViewGroup.MarginLayoutParams layoutParams8 = new LinearLayout.LayoutParams(activity.dpToPx(48), activity.dpToPx(48));
                layoutParams8.setMarginStart(activity.dpToPx(2));
                actions.addView(deleteButton, layoutParams8);
                LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams10.topMargin = activity.dpToPx(4);
                textColumn.addView(actions, layoutParams10);
                card.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0F));
                Locale locale = WelraLioMainActivity.currentLocale();
                String sentAt = TelegramUtils.formatDateTime(message.sentAt, locale);
                if (sentAt == null) {
                    sentAt = Localizer.notAvailable();
                }
                String updateText = "";
                String versionText;
                // versionText is the version label followed by a period and a space, or empty.
                if (versionName == null || (versionText = CommonUtils.concat(Localizer.versionLabel(versionName), ". ")) == null) {
                    versionText = "";
                }
                if (message.isUpdate()) {
                    String updateTitle = Localizer.localize("App update", "Обновление приложения");
                    String updateStatus;
                    if (updateState == null || (updateStatus = activity.describeUpdateState(updateState)) == null) {
                        updateStatus = Localizer.localize("Download update", "Скачать обновление");
                    }
                    updateText = updateTitle + ". " + updateStatus + ". ";
                }
                // Example description for an unread update message: the title, the sent time, the
                // version, the body, then App update with its state, ending with New.
                card.setContentDescription(title + ". " + sentAt + ". " + versionText + body + ". " + updateText + (read
                        ? Localizer.localize("Read", "Прочитано")
                        : Localizer.localize("New", "Новое")));
                LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams11.topMargin = activity.dpToPx(10);
                view.addView(card, layoutParams11);
            }
            // Mark all is offered only when something is unread; clearing the history (mode 11) is
            // always offered when messages exist.
            if (count > 0) {
                LinearLayout markAllButton = activity.buildActionButton(Localizer.localize("Mark all as read", "Прочитать всё"),
                        new MainActivityAction(activity, 10));
                LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(-1, activity.dpToPxHeight(48));
                layoutParams12.topMargin = activity.dpToPx(20);
                view.addView(markAllButton, layoutParams12);
            }
            LinearLayout clearHistoryButton = WelraLioMainActivity.buildOptionRow(activity,
                    Localizer.localize("Clear notification history", "Очистить историю"), 0,
                    Palette.errorText(), Palette.errorText(), new MainActivityAction(activity, 11), 16);
            LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(-1, activity.dpToPxHeight(48));
            layoutParams13.topMargin = activity.dpToPx(10);
            view.addView(clearHistoryButton, layoutParams13);
        }
        LayoutHelper.addView(-1, -2, screen, view);
        return Unit.INSTANCE;
    }

    /**
     * Kind 24 builds Data usage: an optional device limit banner, a live speed card while
     * connected or connecting, the current connection's usage, per-app usage, the billing period
     * and a retry.
     */
    private final Object buildDataUsageScreen(Object receiver) {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        LinearLayout linearLayout = (LinearLayout) receiver;
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        Intrinsics.checkNotNullParameter(linearLayout, "$this$stackScreen");
        linearLayout.addView(welraLioMainActivity.buildScreenHeader(VpnMessages2.t("Data usage", "Расход данных")));
        SessionState sessionState = welraLioMainActivity.state;
        boolean showLiveTraffic = sessionState.vpnStatus().connected || sessionState.vpnStatus().connecting;
        LinearLayout createOrientedLayout = LayoutHelper.createOrientedLayout(welraLioMainActivity, 1);
        int dpToPx = welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding());
        int dpToPx2 = welraLioMainActivity.dpToPx(welraLioMainActivity.getDensityPadding());
        int bottomInset = welraLioMainActivity.bottomInset;
        createOrientedLayout.setPadding(dpToPx, 0, dpToPx2, welraLioMainActivity.dpToPx(46) + bottomInset);
        // createDeviceLimitBanner for the TRAFFIC tab may return null.
        LinearLayout createDeviceLimitBanner = welraLioMainActivity.createDeviceLimitBanner(MainTab.TRAFFIC);
        if (createDeviceLimitBanner != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.bottomMargin = welraLioMainActivity.dpToPx(18);
            createOrientedLayout.addView(createDeviceLimitBanner, layoutParams);
        }
        if (showLiveTraffic) {
            // Live speed card with the 60-second chart
            LinearLayout createOrientedLayout2 = LayoutHelper.createOrientedLayout(welraLioMainActivity, 1);
            createOrientedLayout2.setBackground(welraLioMainActivity.buildRoundedBackground(Palette.onSurfaceText(), welraLioMainActivity.dpToPx(20), 0, 0));
            createOrientedLayout2.setPadding(welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22));
            TextView createLabel = welraLioMainActivity.createLabel(ResponseParsers.localizeLabel("Скорость сейчас", "Current speed"), 20.0f, Palette.backgroundText());
            createLabel.setTypeface(welraLioMainActivity.getTypeface2());
            createOrientedLayout2.addView(createLabel, new LinearLayout.LayoutParams(-1, -2));
            // The rate labels and the chart are stored on the activity (hintView, statusView3,
            // rootView), replacing any left from an earlier build.
            welraLioMainActivity.hintView = welraLioMainActivity.createStyledTextView(welraLioMainActivity.formatRate(welraLioMainActivity.downloadRate), 20.0f, Palette.backgroundText());
            welraLioMainActivity.hintView.setTypeface(welraLioMainActivity.getTypeface2());
            welraLioMainActivity.statusView3 = welraLioMainActivity.createStyledTextView(welraLioMainActivity.formatRate(welraLioMainActivity.progressFraction), 20.0f, Palette.backgroundText());
            welraLioMainActivity.statusView3.setTypeface(welraLioMainActivity.getTypeface2());
            WelraLioMainActivity welraLioMainActivity2 = this.activity;
            TextView textView = welraLioMainActivity2.hintView;
            // Both labels were assigned just above, so these null checks only guard the field
            // reads.
            if (textView == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            LinearLayout downloadRow = WelraLioMainActivity.buildSpeedRow(welraLioMainActivity2, ResponseParsers.localizeLabel("Получение", "Download"), textView);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams2.topMargin = welraLioMainActivity.dpToPx(18);
            createOrientedLayout2.addView(downloadRow, layoutParams2);
            createOrientedLayout2.addView(welraLioMainActivity.createDividerLayout(), new LinearLayout.LayoutParams(-1, welraLioMainActivity.dpToPx(1)));
            WelraLioMainActivity welraLioMainActivity3 = this.activity;
            TextView textView2 = welraLioMainActivity3.statusView3;
            if (textView2 == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            createOrientedLayout2.addView(WelraLioMainActivity.buildSpeedRow(welraLioMainActivity3, ResponseParsers.localizeLabel("Отправка", "Upload"), textView2), new LinearLayout.LayoutParams(-1, -2));
            // OrbitMapView is the 112dp chart placed between the speed rows and its 60-second axis
            // labels.
            welraLioMainActivity.rootView = new OrbitMapView(welraLioMainActivity, welraLioMainActivity);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, welraLioMainActivity.dpToPx(112));
            layoutParams3.topMargin = welraLioMainActivity.dpToPx(20);
            createOrientedLayout2.addView(welraLioMainActivity.rootView, layoutParams3);
            LinearLayout linearLayout2 = new LinearLayout(welraLioMainActivity);
            linearLayout2.addView(welraLioMainActivity.createLabel(ResponseParsers.localizeLabel("60 сек назад", "60 seconds ago"), 14.0f, Palette.subtleText()), new LinearLayout.LayoutParams(0, -2, 1.0f));
            linearLayout2.addView(welraLioMainActivity.createLabel(ResponseParsers.localizeLabel("Сейчас", "Now"), 14.0f, Palette.subtleText()));
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams4.topMargin = welraLioMainActivity.dpToPx(4);
            createOrientedLayout2.addView(linearLayout2, layoutParams4);
            LinearLayout linearLayout3 = new LinearLayout(welraLioMainActivity);
            boolean isNarrowScreen = welraLioMainActivity.isNarrowScreen();
            linearLayout3.setOrientation(isNarrowScreen ? 1 : 0);
            linearLayout3.addView(welraLioMainActivity.createLabel(CommonUtils.concatTwo("\u2501 ", ResponseParsers.localizeLabel("Получение", "Download")), 14.0f, Palette.tertiaryContainerText()));
            // The upload legend uses a fixed colour parsed from a hex string; on wide screens it
            // sits 14dp after the download legend.
            TextView createLabel2 = welraLioMainActivity.createLabel(CommonUtils.concatTwo("┄ ", ResponseParsers.localizeLabel("Отправка", "Upload")), 14.0f, Color.parseColor("#A7CCD9"));
            ViewGroup.MarginLayoutParams layoutParams5 = new LinearLayout.LayoutParams(-2, -2);
            if (!isNarrowScreen) {
                layoutParams5.setMarginStart(welraLioMainActivity.dpToPx(14));
            }
            linearLayout3.addView(createLabel2, layoutParams5);
            LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams6.topMargin = welraLioMainActivity.dpToPx(12);
            createOrientedLayout2.addView(linearLayout3, layoutParams6);
            // dataLabel holds the per-connection total bytes and formatConnectedDuration; it is
            // added only at the end of the screen.
            welraLioMainActivity.dataLabel = welraLioMainActivity.createStyledTextView(VpnMessages2.t("Data used this connection", "Передано за подключение") + ": " + welraLioMainActivity.formatBytes(welraLioMainActivity.lastSeenMillis + welraLioMainActivity.lastRetryMs) + " · " + welraLioMainActivity.formatConnectedDuration(), 12.0f, Palette.subtleText());
            LayoutHelper.addView(-1, -2, createOrientedLayout, createOrientedLayout2);
        }
        SessionState sessionState2 = welraLioMainActivity.state;
        String sessionId = sessionState2.currentSessionId();
        Tone tone = Tone.INFO;
        Tone tone2 = Tone.WARNING;
        // The connection section shows when a session id or any usage record exists.
        if (sessionId != null || sessionState2.sessionUsage != null) {
            TextView sectionTitle = this.activity.buildSectionTitle(LocalizedStrings.language.equals("en") ? "This connection" : "За подключение");
            LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams7.topMargin = showLiveTraffic ? welraLioMainActivity.dpToPx(22) : 0;
            createOrientedLayout.addView(sectionTitle, layoutParams7);
            SessionState sessionState3 = welraLioMainActivity.state;
            SessionUsageRecord sessionUsageRecord = sessionState3.sessionUsage;
            // Ignore usage reported for an earlier session
            if (sessionUsageRecord == null || !Intrinsics.areEqual(sessionUsageRecord.vpnSessionID, sessionState3.currentSessionId())) {
                sessionUsageRecord = null;
            }
            // A failed refresh adds a warning above whatever data follows.
            if (welraLioMainActivity.state.sessionUsageFailed) {
                LinearLayout buildBanner = welraLioMainActivity.buildBanner(tone2, VpnMessages2.t("Couldn't update usage for this connection. The data may be out of date.", "Не удалось обновить расход за подключение. Данные могут быть устаревшими."));
                LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams8.topMargin = welraLioMainActivity.dpToPx(8);
                createOrientedLayout.addView(buildBanner, layoutParams8);
            }
            SessionState sessionState4 = welraLioMainActivity.state;
            // While isNotificationsEnabled holds with no matching record, a checking banner shows.
            // With no record and no failure, a not-reported notice shows. A record gives the usage
            // card (mode 17) and a total line.
            if (sessionState4.isNotificationsEnabled && sessionUsageRecord == null) {
                LinearLayout buildBanner2 = welraLioMainActivity.buildBanner(tone, VpnMessages2.t("Checking…", "Проверяем…"));
                LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams9.topMargin = welraLioMainActivity.dpToPx(8);
                createOrientedLayout.addView(buildBanner2, layoutParams9);
            } else if (sessionUsageRecord == null && !sessionState4.sessionUsageFailed) {
                LinearLayout buildBanner3 = welraLioMainActivity.buildBanner(Tone.NEUTRAL, VpnMessages2.t("The server hasn't reported usage for this connection yet.", "Сервер ещё не передал данные об этом подключении."));
                LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams10.topMargin = welraLioMainActivity.dpToPx(8);
                createOrientedLayout.addView(buildBanner3, layoutParams10);
            } else if (sessionUsageRecord != null) {
                LinearLayout buildCard = welraLioMainActivity.buildCard(new SettingsContinuation(17, welraLioMainActivity, sessionUsageRecord));
                LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams11.topMargin = welraLioMainActivity.dpToPx(12);
                createOrientedLayout.addView(buildCard, layoutParams11);
                TextView createLabel3 = welraLioMainActivity.createLabel(CommonUtils.concat3(VpnMessages2.t("Total", "Всего"), ": ", welraLioMainActivity.formatBytes(sessionUsageRecord.bytesTotal)), 13.0f, Palette.subtleText());
                LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams12.topMargin = welraLioMainActivity.dpToPx(12);
                createOrientedLayout.addView(createLabel3, layoutParams12);
            }
            TextView createLabel4 = welraLioMainActivity.createLabel(VpnMessages2.t("Usage is measured on the server and may take time to update.", "Расход считает сервер. Данные появляются с задержкой."), 12.0f, Palette.mutedText());
            createLabel4.setLineSpacing(welraLioMainActivity.dpToPx(2), 1.0f);
            createLabel4.setPadding(welraLioMainActivity.dpToPx(2), 0, welraLioMainActivity.dpToPx(2), 0);
            LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams13.topMargin = welraLioMainActivity.dpToPx(8);
            createOrientedLayout.addView(createLabel4, layoutParams13);
        }
        VpnAllowedApplicationPlan vpnAllowedApplicationPlan = welraLioMainActivity.state.lastSearch;
        // The app plan counts only when it is split (fullDevice false) with at least one allowed
        // app.
        if (vpnAllowedApplicationPlan == null || vpnAllowedApplicationPlan.fullDevice || vpnAllowedApplicationPlan.allowedApplications.isEmpty()) {
            vpnAllowedApplicationPlan = null;
        }
        // Per-app usage needs live traffic, such a plan and a connectionId.
        if (showLiveTraffic && vpnAllowedApplicationPlan != null && welraLioMainActivity.state.connectionId != null) {
            TextView appSectionTitle = this.activity.buildSectionTitle(VpnMessages2.t("Data usage by app", "Расход данных по приложениям"));
            LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams14.topMargin = welraLioMainActivity.dpToPx(22);
            createOrientedLayout.addView(appSectionTitle, layoutParams14);
            // Without usage access, an INFO banner and an allow button are shown; the button's
            // action receives the screen container and the activity.
            if (!welraLioMainActivity.hasUsageStatsAccess()) {
                LinearLayout buildBanner4 = welraLioMainActivity.buildBanner(tone, VpnMessages2.t("Allow access to Android usage statistics to see how much data each app uses through the VPN during this connection.", "Разрешите доступ к статистике использования Android. Тогда вы увидите расход данных каждого приложения через VPN за это подключение."));
                LinearLayout.LayoutParams layoutParams15 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams15.topMargin = welraLioMainActivity.dpToPx(8);
                createOrientedLayout.addView(buildBanner4, layoutParams15);
                LinearLayout allowAccessButton = welraLioMainActivity.buildButton(VpnMessages2.t("Allow usage access", "Разрешить доступ"), new MainActivityAction(createOrientedLayout, welraLioMainActivity));
                LinearLayout.LayoutParams layoutParams16 = new LinearLayout.LayoutParams(-1, welraLioMainActivity.scaledDp(48));
                layoutParams16.topMargin = welraLioMainActivity.dpToPx(8);
                createOrientedLayout.addView(allowAccessButton, layoutParams16);
            } else {
                Iterable list = welraLioMainActivity.accountList;
                // Per-app usage is only valid for the session it was loaded for
                if (list == null || !Intrinsics.areEqual(welraLioMainActivity.deviceId, welraLioMainActivity.state.currentSessionId())) {
                    list = null;
                }
                // Banner precedence: isVpnPermissionPending gives the unavailable warning and a
                // retry (mode 20). Otherwise a missing valid list gives checking and calls
                // requestTimelineSync, and otherwise one row is added per app.
                if (welraLioMainActivity.isVpnPermissionPending) {
                    LinearLayout buildBanner5 = welraLioMainActivity.buildBanner(tone2, VpnMessages2.t("Usage is unavailable. Check your connection and retry.", "Данные об использовании недоступны. Проверьте подключение и повторите попытку."));
                    LinearLayout.LayoutParams layoutParams17 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams17.topMargin = welraLioMainActivity.dpToPx(8);
                    createOrientedLayout.addView(buildBanner5, layoutParams17);
                    LinearLayout retryButton = welraLioMainActivity.buildButton(VpnMessages2.tryAgain(), new MainActivityAction(welraLioMainActivity, 20));
                    LinearLayout.LayoutParams layoutParams18 = new LinearLayout.LayoutParams(-1, welraLioMainActivity.scaledDp(48));
                    layoutParams18.topMargin = welraLioMainActivity.dpToPx(8);
                    createOrientedLayout.addView(retryButton, layoutParams18);
                } else if (list == null) {
                    LinearLayout buildBanner6 = welraLioMainActivity.buildBanner(tone, VpnMessages2.t("Checking…", "Проверяем…"));
                    LinearLayout.LayoutParams layoutParams19 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams19.topMargin = welraLioMainActivity.dpToPx(8);
                    createOrientedLayout.addView(buildBanner6, layoutParams19);
                    welraLioMainActivity.requestTimelineSync();
                } else {
                    int index = 0;
                    for (Object obj : list) {
                        int nextIndex = index + 1;
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        PerAppSessionUsage perAppSessionUsage = (PerAppSessionUsage) obj;
                        LinearLayout createLinearLayout = LayoutHelper.createLinearLayout(0, 16, welraLioMainActivity);
                        createLinearLayout.setBackground(WelraLioMainActivity.buildRoundedBackgroundDefault(welraLioMainActivity, Palette.onSurfaceText(), welraLioMainActivity.dpToPx(14), 12));
                        createLinearLayout.setPadding(welraLioMainActivity.dpToPx(14), welraLioMainActivity.dpToPx(11), welraLioMainActivity.dpToPx(16), welraLioMainActivity.dpToPx(11));
                        Drawable loadAppIcon = welraLioMainActivity.loadAppIcon(perAppSessionUsage.packageName);
                        if (loadAppIcon != null) {
                            ImageView imageView = new ImageView(welraLioMainActivity);
                            imageView.setImageDrawable(loadAppIcon);
                            imageView.setImportantForAccessibility(2);
                            ViewGroup.MarginLayoutParams layoutParams20 = new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(24), welraLioMainActivity.dpToPx(24));
                            layoutParams20.setMarginEnd(welraLioMainActivity.dpToPx(12));
                            createLinearLayout.addView(imageView, layoutParams20);
                        }
                        TextView createLabel5 = welraLioMainActivity.createLabel(perAppSessionUsage.label, 13.0f, Palette.backgroundText());
                        createLabel5.setTypeface(welraLioMainActivity.getTypeface());
                        createLabel5.setMaxLines(1);
                        createLabel5.setEllipsize(TextUtils.TruncateAt.END);
                        ViewGroup.MarginLayoutParams layoutParams21 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                        layoutParams21.setMarginEnd(welraLioMainActivity.dpToPx(10));
                        createLinearLayout.addView(createLabel5, layoutParams21);
                        TextView createStyledTextView = welraLioMainActivity.createStyledTextView("↓" + welraLioMainActivity.formatBytes(perAppSessionUsage.rxBytes) + " ↑" + welraLioMainActivity.formatBytes(perAppSessionUsage.txBytes), 12.0f, Palette.subtleText());
                        // Each byte label is registered in profileCache under its package name,
                        // replacing any earlier entry for that package.
                        welraLioMainActivity.profileCache.put(perAppSessionUsage.packageName, createStyledTextView);
                        createLinearLayout.addView(createStyledTextView);
                        LinearLayout.LayoutParams layoutParams22 = new LinearLayout.LayoutParams(-1, -2);
                        // The first row sits 8dp below the previous view and later ones 2dp.
                        layoutParams22.topMargin = index == 0 ? welraLioMainActivity.dpToPx(8) : welraLioMainActivity.dpToPx(2);
                        createOrientedLayout.addView(createLinearLayout, layoutParams22);
                        index = nextIndex;
                    }
                }
            }
        }
        if (showLiveTraffic) {
            TextView textView3 = welraLioMainActivity.dataLabel;
            if (textView3 != null) {
                LinearLayout.LayoutParams layoutParams23 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams23.topMargin = welraLioMainActivity.dpToPx(14);
                createOrientedLayout.addView(textView3, layoutParams23);
            }
        }
        TextView billingTitle = this.activity.buildSectionTitle(VpnMessages2.t("BILLING PERIOD", "РАСЧЁТНЫЙ ПЕРИОД"));
        LinearLayout.LayoutParams layoutParams24 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams24.topMargin = welraLioMainActivity.dpToPx(22);
        createOrientedLayout.addView(billingTitle, layoutParams24);
        SessionState sessionState5 = welraLioMainActivity.state;
        BillingUsageSnapshot billingUsageSnapshot = sessionState5.billingUsage;
        // A billing error with an existing snapshot still shows the snapshot, under a stale-data
        // warning.
        if (sessionState5.billingUsageError != null && billingUsageSnapshot != null) {
            LinearLayout buildBanner7 = welraLioMainActivity.buildBanner(tone2, VpnMessages2.t("Couldn't update usage for this period. Showing the last available data.", "Не удалось обновить расход за период. Показаны последние данные."));
            LinearLayout.LayoutParams layoutParams25 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams25.topMargin = welraLioMainActivity.dpToPx(8);
            createOrientedLayout.addView(buildBanner7, layoutParams25);
        }
        // Loading with no snapshot shows checking. A snapshot shows the used bytes, connections,
        // duration and period. Neither gives the unavailable warning.
        if (welraLioMainActivity.state.billingUsageLoading && billingUsageSnapshot == null) {
            LinearLayout buildBanner8 = welraLioMainActivity.buildBanner(tone, VpnMessages2.t("Checking…", "Проверяем…"));
            LinearLayout.LayoutParams layoutParams26 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams26.topMargin = welraLioMainActivity.dpToPx(8);
            createOrientedLayout.addView(buildBanner8, layoutParams26);
        } else if (billingUsageSnapshot != null) {
            LinearLayout createOrientedLayout3 = LayoutHelper.createOrientedLayout(welraLioMainActivity, 1);
            createOrientedLayout3.setBackground(WelraLioMainActivity.buildRoundedBackgroundDefault(welraLioMainActivity, Palette.onPrimaryContainer(), welraLioMainActivity.dpToPx(20), 12));
            createOrientedLayout3.setPadding(welraLioMainActivity.dpToPx(16), welraLioMainActivity.dpToPx(16), welraLioMainActivity.dpToPx(16), welraLioMainActivity.dpToPx(16));
            String formatBytes = welraLioMainActivity.formatBytes(billingUsageSnapshot.bytesRoutedUsed);
            LinearLayout linearLayout4 = new LinearLayout(welraLioMainActivity);
            boolean isNarrowScreen2 = welraLioMainActivity.isNarrowScreen();
            linearLayout4.setOrientation(isNarrowScreen2 ? 1 : 0);
            linearLayout4.setGravity(isNarrowScreen2 ? 8388611 : 16);
            TextView createLabel6 = welraLioMainActivity.createLabel(VpnMessages2.t("Data used", "Использовано"), 14.0f, Palette.subtleText());
            linearLayout4.addView(createLabel6, isNarrowScreen2 ? new LinearLayout.LayoutParams(-1, -2) : new LinearLayout.LayoutParams(0, -2, 1.0f));
            TextView createStyledTextView2 = welraLioMainActivity.createStyledTextView(formatBytes, 24.0f, Palette.backgroundText());
            createStyledTextView2.setGravity(isNarrowScreen2 ? 8388611 : 8388613);
            LinearLayout.LayoutParams layoutParams27 = new LinearLayout.LayoutParams(isNarrowScreen2 ? -1 : -2, -2);
            if (isNarrowScreen2) {
                layoutParams27.topMargin = welraLioMainActivity.dpToPx(5);
            }
            linearLayout4.addView(createStyledTextView2, layoutParams27);
            createOrientedLayout3.addView(linearLayout4, new LinearLayout.LayoutParams(-1, -2));
            LinearLayout.LayoutParams layoutParams28 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams28.topMargin = welraLioMainActivity.dpToPx(8);
            createOrientedLayout.addView(createOrientedLayout3, layoutParams28);
            LinearLayout connectionsRow = welraLioMainActivity.buildInfoRow(VpnMessages2.t("Connections", "Подключений"), String.valueOf(billingUsageSnapshot.sessionsCount), null);
            LinearLayout.LayoutParams layoutParams29 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams29.topMargin = welraLioMainActivity.dpToPx(2);
            createOrientedLayout.addView(connectionsRow, layoutParams29);
            LinearLayout durationRow = welraLioMainActivity.buildInfoRow(VpnMessages2.t("Duration", "Длительность"), WelraLioMainActivity.formatDuration(billingUsageSnapshot.durationSeconds), null);
            LinearLayout.LayoutParams layoutParams30 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams30.topMargin = welraLioMainActivity.dpToPx(2);
            createOrientedLayout.addView(durationRow, layoutParams30);
            String periodLabel = VpnMessages2.t("Period", "Период");
            String[] periodBounds = new String[2];
            String periodStart = billingUsageSnapshot.periodStart;
            String periodEnd = billingUsageSnapshot.periodEnd;
            ZoneId zoneId = ZoneId.systemDefault();
            Intrinsics.checkNotNullParameter(zoneId, "zoneId");
            periodBounds[0] = TelegramUtils.formatDate(periodStart, zoneId);
            periodBounds[1] = TelegramUtils.formatDate(periodEnd, zoneId);
            // Example: when both dates format, the text is start, separator, end; when only one
            // formats, it appears alone; when neither does, notAvailable is shown.
            ArrayList periodParts = ArraysKt.filterNotNullTo(periodBounds, new ArrayList<>());
            if (periodParts.isEmpty()) {
                periodParts = null;
            }
            String periodText = periodParts != null ? CollectionsKt.joinToString(periodParts, LocalizedStrings.translate(" по "), "", "", -1, "...", null) : null;
            LinearLayout periodRow = welraLioMainActivity.buildInfoRow(periodLabel, periodText == null ? VpnMessages2.notAvailable() : periodText, null);
            LinearLayout.LayoutParams layoutParams31 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams31.topMargin = welraLioMainActivity.dpToPx(2);
            createOrientedLayout.addView(periodRow, layoutParams31);
        } else {
            LinearLayout buildBanner9 = welraLioMainActivity.buildBanner(tone2, VpnMessages2.t("Usage is unavailable. Check your connection and retry.", "Данные об использовании недоступны. Проверьте подключение и повторите попытку."));
            LinearLayout.LayoutParams layoutParams32 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams32.topMargin = welraLioMainActivity.dpToPx(8);
            createOrientedLayout.addView(buildBanner9, layoutParams32);
        }
        SessionState sessionState6 = welraLioMainActivity.state;
        // Retry appears after either usage error and is disabled, at alpha 0.5, while isListening
        // holds.
        if (sessionState6.billingUsageError != null || sessionState6.sessionUsageFailed) {
            LinearLayout retryUsageButton = welraLioMainActivity.buildButton(VpnMessages2.tryAgain(), new MainActivityAction(welraLioMainActivity, 21));
            retryUsageButton.setEnabled(!welraLioMainActivity.isListening);
            retryUsageButton.setAlpha(!retryUsageButton.isEnabled() ? 0.5f : 1.0f);
            LinearLayout.LayoutParams layoutParams33 = new LinearLayout.LayoutParams(-1, welraLioMainActivity.scaledDp(48));
            layoutParams33.topMargin = welraLioMainActivity.dpToPx(16);
            createOrientedLayout.addView(retryUsageButton, layoutParams33);
        }
        LayoutHelper.addView(-1, -2, linearLayout, createOrientedLayout);
        return Unit.INSTANCE;
    }

    /**
     * Kind 25 fills the blocked update alerts card with an explanation and one action.
     */
    private final Object buildUpdateAlertCard(Object receiver$0) {
        boolean needsPermissionRequest;
        LinearLayout card = (LinearLayout) receiver$0;
        AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
        Intrinsics.checkNotNullParameter(card, "$this$settingsCard");
        VpnMessages vpnMessages = VpnMessages.instance;
        String localize = VpnMessages.localize("Update alerts are off. Allow 8tunnel notifications, then enable pop-up and lock screen alerts for 8tunnel updates.",
                "Уведомления об обновлениях выключены. Разрешите уведомления 8tunnel, затем включите всплывающие сообщения и показ на экране блокировки для «Обновления 8tunnel».");
        int textColor = Palette.backgroundText();
        WelraLioMainActivity activity = this.activity;
        TextView textView = activity.createLabel(localize, 13.0f, textColor);
        card.addView(textView, LayoutHelper.lineSpacedParams(textView, activity.dpToPx(2), 1.0f, -1, -2));
        // needsPermissionRequest holds only when permission is missing and
        // needsNotificationPermission holds. It changes the label but not the action, which is
        // mode 11 either way.
        if (activity.hasNotificationPermission() || !activity.needsNotificationPermission()) {
            needsPermissionRequest = false;
        } else {
            needsPermissionRequest = true;
        }
        LinearLayout createActionRow = activity.createActionRow(true == needsPermissionRequest
                ? VpnMessages.localize("Allow notifications",
                "Разрешить уведомления")
                : VpnMessages.localize("Notification settings",
                "Настройки уведомлений"), new ActivityActionHandler(activity, 11));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, activity.dp(48));
        params.topMargin = activity.dpToPx(8);
        card.addView(createActionRow, params);
        return Unit.INSTANCE;
    }

    /**
     * Kind 26 fills the empty notifications card: a 48dp icon tile, a title and a hint.
     */
    private final Object buildEmptyInboxCard(Object receiver$0) {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        LinearLayout card = (LinearLayout) receiver$0;
        AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
        Intrinsics.checkNotNullParameter(card, "$this$settingsCard");
        card.setBackground(welraLioMainActivity.buildRoundedBackground(Palette.surfaceVariantText(), welraLioMainActivity.dpToPx(14), 0, 0));
        card.setPadding(welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22));
        FrameLayout frameLayout = new FrameLayout(welraLioMainActivity);
        // The tile colour comes from blendColors of the primary and surface variant colours with
        // ratio 0.14.
        frameLayout.setBackground(WelraLioMainActivity.roundedBackground(welraLioMainActivity, ResponseParsers.blendColors(Palette.primaryText(), Palette.surfaceVariantText(), 0.14f), welraLioMainActivity.dpToPx(18), 12));
        frameLayout.addView(new IconView(welraLioMainActivity, welraLioMainActivity, "inbox", Palette.tertiaryContainerText(), false), new FrameLayout.LayoutParams(welraLioMainActivity.dpToPx(24), welraLioMainActivity.dpToPx(24), 17));
        frameLayout.setImportantForAccessibility(2);
        card.addView(frameLayout, new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(48), welraLioMainActivity.dpToPx(48)));
        VpnMessages vpnMessages = VpnMessages.instance;
        TextView createLabel = welraLioMainActivity.createLabel(VpnMessages.localize("No notifications yet",
                "Пока нет уведомлений"), 20.0f, Palette.backgroundText());
        createLabel.setTypeface(welraLioMainActivity.getRegularTypeface());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = welraLioMainActivity.dpToPx(19);
        card.addView(createLabel, layoutParams);
        LocalizedStrings localizedStrings = LocalizedStrings.instance;
        TextView createLabel2 = welraLioMainActivity.createLabel(LocalizedStrings.language.equals("en") ? "Messages from 8tunnel and account updates will appear here." : "Здесь будут сообщения от 8tunnel и новости вашего аккаунта.", 14.8f, Palette.subtleText());
        createLabel2.setLineSpacing(0.0f, 1.2f);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.topMargin = welraLioMainActivity.dpToPx(7);
        card.addView(createLabel2, layoutParams2);
        return Unit.INSTANCE;
    }

    /**
     * Kind 27 fills the About header card: a 40dp tile with the 32dp symbol, the app name and the
     * build line.
     */
    private final Object buildHeaderCard(Object receiver$0) {
        LinearLayout card = (LinearLayout) receiver$0;
        AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
        Intrinsics.checkNotNullParameter(card, "$this$settingsCard");
        WelraLioMainActivity welraLioMainActivity = this.activity;
        card.setPadding(welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22), welraLioMainActivity.dpToPx(22));
        FrameLayout frameLayout = new FrameLayout(welraLioMainActivity);
        frameLayout.setBackground(WelraLioMainActivity.roundedBackground(welraLioMainActivity, Palette.primaryText(), welraLioMainActivity.dpToPx(10), 12));
        ImageView imageView = new ImageView(welraLioMainActivity);
        imageView.setImageResource(R.drawable.orbit_symbol);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frameLayout.addView(imageView, new FrameLayout.LayoutParams(welraLioMainActivity.dpToPx(32), welraLioMainActivity.dpToPx(32), 17));
        card.addView(frameLayout, new LinearLayout.LayoutParams(welraLioMainActivity.dpToPx(40), welraLioMainActivity.dpToPx(40)));
        TextView createLabel = welraLioMainActivity.createLabel("8tunnel VPN", 20.0f, Palette.backgroundText());
        createLabel.setTypeface(welraLioMainActivity.getRegularTypeface());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = welraLioMainActivity.dpToPx(16);
        card.addView(createLabel, layoutParams);
        TextView createLabel2 = welraLioMainActivity.createLabel(LocalizedStrings.getString("{0} · сборка {1}", "1.4.25", "1014025"), 14.0f, Palette.subtleText());
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.topMargin = welraLioMainActivity.dpToPx(8);
        card.addView(createLabel2, layoutParams2);
        return Unit.INSTANCE;
    }
}
