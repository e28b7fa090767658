package app.welralio.ui;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that read the backend's answers into the screens' values.
 */
public final class ResponseParsers {

    private ResponseParsers() {
    }

    // ===== billing =====

    /** The billing account answer must name its account; anything else throws. */
    public static void validateBillingContact(JSONObject account) {
        String id = account.optString("billing_account_id");
        if (id.isEmpty() || id.equalsIgnoreCase("null")) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /** The payment methods of the answer's "items", in the answer's order. */
    public static ArrayList parsePaymentMethods(JSONObject response) throws JSONException {
        JSONArray items = response.getJSONArray("items");
        ArrayList methods = new ArrayList(items.length());
        for (int i = 0; i < items.length(); i++) {
            methods.add(items.getJSONObject(i));
        }
        return methods;
    }

    /** One page of invoices; offset is the one asked for when the answer carries none. */
    public static AndroidInvoicePage parseInvoicePage(JSONObject response, int offset) throws JSONException {
        JSONArray items = response.getJSONArray("items");
        ArrayList invoices = new ArrayList(items.length());
        for (int i = 0; i < items.length(); i++) {
            invoices.add(items.getJSONObject(i));
        }
        int pageOffset = response.optInt("offset", offset);
        return new AndroidInvoicePage(invoices, pageOffset, response.optInt("total", pageOffset + invoices.size()), response.optBoolean("has_more", false));
    }

    /** The current period's usage; a missing limit is null (no limit). */
    public static BillingUsageSnapshot parseUsageAllowance(JSONObject response) {
        Long limit = response.isNull("bytes_routed_limit") ? null : Long.valueOf(response.optLong("bytes_routed_limit"));
        return new BillingUsageSnapshot(response.optString("period_start", null), response.optString("period_end", null),
                response.optLong("bytes_routed_used", 0L), limit, response.optLong("duration_seconds", 0L),
                response.optInt("sessions_count", 0), response.optString("limit_state", "unknown"));
    }

    /** The options that can be chosen: all but trial-only ones. */
    public static ArrayList filterEligiblePlans(java.util.List plans) {
        ArrayList eligible = new ArrayList();
        for (Object each : plans) {
            if (!((PlanOption) each).isTrialOnly) {
                eligible.add(each);
            }
        }
        return eligible;
    }

    /** The selected option id when it is among plans, else the first option's, else "". */
    public static String findPlanName(String selected, java.util.List plans) {
        for (Object each : plans) {
            if (((PlanOption) each).optionId.equals(selected)) {
                return selected;
            }
        }
        return plans.isEmpty() ? "" : ((PlanOption) plans.get(0)).optionId;
    }

    /** The options grouped by plan, in the order the plans first appear. */
    public static java.util.List groupPlansByKey(java.util.List plans) {
        java.util.LinkedHashMap<String, ArrayList> groups = new java.util.LinkedHashMap<>();
        for (Object each : plans) {
            groups.computeIfAbsent(((PlanOption) each).planID, key -> new ArrayList()).add(each);
        }
        ArrayList result = new ArrayList(groups.size());
        for (java.util.Map.Entry<String, ArrayList> group : groups.entrySet()) {
            result.add(new PlanOptionGroup(group.getKey(), group.getValue()));
        }
        return result;
    }

    /**
     * The access segment (current first, then the future ones) that a redeemed option started: the
     * same plan price, or the same plan and period, at timeline version minVersion or later.
     */
    public static app.access.AccessSegmentSnapshot resolveRegionSettings(app.access.AccessTimelineSnapshot timeline, Integer minVersion, String planPriceId, String planId, Integer months) {
        if (timeline == null) {
            return null;
        }
        ArrayList segments = new ArrayList();
        if (timeline.current != null) {
            segments.add(timeline.current);
        }
        segments.addAll(timeline.future);
        for (Object each : segments) {
            app.access.AccessSegmentSnapshot segment = (app.access.AccessSegmentSnapshot) each;
            boolean samePrice = planPriceId != null && planPriceId.equals(segment.planPriceId);
            boolean samePlan = planId != null && planId.equals(segment.planId) && java.util.Objects.equals(months, segment.billingPeriodMonths);
            boolean recent = minVersion == null || segment.timelineVersion == null || segment.timelineVersion.intValue() >= minVersion.intValue();
            if ((samePrice || samePlan) && recent) {
                return segment;
            }
        }
        return null;
    }

    /** The stored record of an external payment handed to the provider, for the account (tenant, user). */
    public static JSONObject buildHandoffPayload(String tenantId, String userId, ExternalPaymentHandoffSnapshot handoff) throws JSONException {
        return new JSONObject().put("environment", "prod").put("tenant_id", tenantId).put("user_id", userId)
                .put("handoff_id", handoff.handoffId)
                .put("starting_plan_price_id", handoff.startingPlanPriceId != null ? handoff.startingPlanPriceId : JSONObject.NULL)
                .put("starting_plan_id", handoff.startingPlanId != null ? handoff.startingPlanId : JSONObject.NULL)
                .put("starting_period_end", handoff.startingPeriodEnd != null ? handoff.startingPeriodEnd : JSONObject.NULL)
                .put("starting_timeline_version", handoff.startingTimelineVersion != null ? handoff.startingTimelineVersion : JSONObject.NULL)
                .put("expected_plan_price_id", handoff.expectedPlanPriceId != null ? handoff.expectedPlanPriceId : JSONObject.NULL)
                .put("expected_plan_id", handoff.expectedPlanId)
                .put("managing_subscription", handoff.managingSubscription)
                .put("expected_billing_period_months", handoff.expectedBillingPeriodMonths != null ? handoff.expectedBillingPeriodMonths : JSONObject.NULL);
    }
    // ===== end billing =====

    // ===== first screens =====

    /** The text in the current language; these helpers take the Russian text first. */
    public static String localizeText(String russian, String english) {
        return LocalizedStrings.language.equals("en") ? english : russian;
    }

    public static String localizeLabel(String russian, String english) {
        return localizeText(russian, english);
    }

    /** The heading of a page of the first-launch guide. */
    public static String getStepTitle(OnboardingStep step) {
        switch (step) {
            case GLOBE: return localizeText("Глобус", "The globe");
            case REGIONS: return localizeText("Серверы на карте", "Servers on the map");
            case PROTECTION: return localizeText("Что идёт через VPN", "What goes through VPN");
            case STATUS: return localizeText("Статус подключения", "Connection status");
            case SETTINGS: return localizeText("Настройки", "Settings");
            case SUBSCRIPTION: return localizeText("Пробный период и тариф", "Your trial and plan");
            case APPEARANCE: return localizeText("Оформление", "Appearance");
            default: return localizeText("Подключение к VPN", "Connect to VPN");
        }
    }

    /** The packages a service profile is known to use. */
    public static java.util.List knownPackages(String profileId) {
        return ProfileRegistry.packagesFor(profileId);
    }

    /** The profile's packages among the installed ones. */
    public static java.util.Set installedPackagesFor(String profileId, java.util.Set installed) {
        return ProfileRegistry.availablePackages(profileId, installed);
    }

    /** The candidates that are installed on this phone, in their order. */
    public static app.vpn.InstalledPackageSnapshot filterInstalledPackages(android.content.Context context, java.util.Set candidates) {
        android.content.pm.PackageManager packageManager = context.getPackageManager();
        java.util.LinkedHashSet installed = new java.util.LinkedHashSet();
        for (Object name : candidates) {
            try {
                packageManager.getPackageInfo((String) name, 0);
                installed.add(name);
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                // Not installed.
            }
        }
        return new app.vpn.InstalledPackageSnapshot(installed);
    }

    /** Screen readers announce the view as the given widget class, checked or not. */
    public static void setAccessibilityLabel(android.view.View view, boolean checked, String className) {
        view.setAccessibilityDelegate(new android.view.View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(android.view.View host, android.view.accessibility.AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(className);
                info.setCheckable(true);
                info.setChecked(checked);
            }
        });
    }

    /** What a service row routes: its apps and sites, or its sites alone. */
    public static String localizedRouteLabel(ProfileOption profile, boolean hasKnownPackages) {
        return hasKnownPackages
                ? localizeText("Приложения и сайты", "Apps and websites")
                : localizeText("Только сайты", "Websites only");
    }

    public static int blendColors(int color1, int color2, float ratio) {
        return ContrastColors.blendColors(color1, color2, ratio);
    }

    // ===== end first screens =====

    // ===== account =====

    /** baseUrl/path?name=value&... with every name and value URL-encoded, in the list's order. */
    public static String buildAuthUrl(String baseUrl, String path, java.util.List parameters) {
        StringBuilder url = new StringBuilder(baseUrl.replaceAll("/+$", "")).append('/').append(path);
        char separator = '?';
        for (Object item : parameters) {
            kotlin.Pair parameter = (kotlin.Pair) item;
            url.append(separator).append(java.net.URLEncoder.encode(String.valueOf(parameter.getFirst()), java.nio.charset.StandardCharsets.UTF_8))
                    .append('=').append(java.net.URLEncoder.encode(String.valueOf(parameter.getSecond()), java.nio.charset.StandardCharsets.UTF_8));
            separator = '&';
        }
        return url.toString();
    }

    /**
     * Opens the Google account prompt for an ID token bound to the server's client id and nonce;
     * the answer goes to callback on the main thread. The returned signal cancels the prompt.
     */
    public static android.os.CancellationSignal requestCredential(android.app.Activity activity, String clientId, String nonce,
            androidx.credentials.CredentialManagerCallback<androidx.credentials.GetCredentialResponse,
                    androidx.credentials.exceptions.GetCredentialException> callback) {
        android.os.Bundle request = new android.os.Bundle();
        request.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID", clientId);
        request.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_NONCE", nonce);
        request.putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS", false);
        androidx.credentials.GetCredentialRequest credentialRequest = new androidx.credentials.GetCredentialRequest.Builder()
                .addCredentialOption(new androidx.credentials.GetCustomCredentialOption("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL",
                        request, request, false))
                .build();
        android.os.CancellationSignal signal = new android.os.CancellationSignal();
        androidx.credentials.CredentialManager.Companion.create(activity)
                .getCredentialAsync(activity, credentialRequest, signal, activity.getMainExecutor(), callback);
        return signal;
    }

    /** The stored persistent-connection intent is this tenant's and user's and is enabled. */
    public static boolean matches(String tenantID, String userID, org.json.JSONObject record) {
        return app.connection.RouteSpec.isValidRecord(tenantID, userID, record);
    }

    // ===== end account =====

    // ===== globe =====

    /**
     * The globe's circle in a view of the given size (dp): at zoom 0 the globe fits the view, at
     * zoom 1 its radius is the camera's scale times the view width; a frame moves its centre.
     */
    public static Sphere computeViewSizes(double width, double height, CameraState camera) {
        double globe = Math.max(1.0d, Math.min(width, height) * 0.42d);
        double radius = globe * Math.pow(Math.max(1.01d, (width * camera.scale) / globe), Math.max(0.0d, camera.zoom));
        FrameGeometry frame = camera.frame;
        return frame == null ? new Sphere(radius, width / 2, height / 2) : new Sphere(radius, width * frame.x, height * frame.yMap);
    }

    /** 6t^5 - 15t^4 + 10t^3 of t clamped to 0..1. */
    public static double smootherStep(double t) {
        double x = Math.max(0.0d, Math.min(1.0d, t));
        return x * x * x * ((x * ((x * 6) - 15)) + 10);
    }

    /** 3t^2 - 2t^3 of t clamped to 0..1. */
    public static double fadeIn(double t) {
        double x = Math.max(0.0d, Math.min(1.0d, t));
        return x * x * (3 - (x * 2));
    }

    /** Degrees into [-180, 180): 190 gives -170. */
    public static double wrapDegrees(double degrees) {
        return (((degrees % 360.0d) + 540) % 360.0d) - 180;
    }

    public static double normalizeLongitude(double lon) {
        return wrapDegrees(lon);
    }

    /**
     * Orthographic projection of a point onto the unit globe seen from the camera's lat/lon: x to
     * the east, y to the north; visible when on the near side.
     */
    public static Point projectPoint(double lat, double lon, CameraState camera) {
        double phi = Math.toRadians(lat);
        double phi0 = Math.toRadians(camera.lat);
        double delta = Math.toRadians(lon - camera.lon);
        double depth = (Math.sin(phi0) * Math.sin(phi)) + (Math.cos(phi0) * Math.cos(phi) * Math.cos(delta));
        return new Point(Math.cos(phi) * Math.sin(delta),
                (Math.cos(phi0) * Math.sin(phi)) - (Math.sin(phi0) * Math.cos(phi) * Math.cos(delta)), depth >= 0.0d);
    }

    public static Point project(double lat, double lon, CameraState camera) {
        return projectPoint(lat, lon, camera);
    }

    /** A city label as the key of the orbit_cities files: its letters and digits, lower case. */
    public static String toAlphanumericKey(String label) {
        StringBuilder key = new StringBuilder();
        for (char c : label.toLowerCase(java.util.Locale.ROOT).toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                key.append(c);
            }
        }
        return key.toString();
    }

    public static Sphere projection(double width, double height, CameraState camera) {
        return computeViewSizes(width, height, camera);
    }

    /** The camera's frame, or the plain one of its pose: globe weight 1 at zoom 0, centred. */
    public static FrameGeometry frameOf(CameraState camera) {
        return camera.frame != null ? camera.frame : new FrameGeometry(0.0d, camera.zoom == 0.0d ? 1.0d : 0.0d, 0.0d, 0.0d, 0.5d, 0.0d, 0.5d);
    }

    /**
     * Turns the globe by a drag of (panX, panY) dp: the point under the finger follows it; the
     * latitude stays within 85 degrees of the equator.
     */
    public static CameraState panCamera(CameraState camera, double panX, double panY, double width, double height) {
        double radius = Math.max(1.0d, computeViewSizes(width, height, camera).radius);
        double lat = Math.max(-85.0d, Math.min(85.0d, camera.lat + Math.toDegrees(panY / radius)));
        double lon = normalizeLongitude(camera.lon - Math.toDegrees(panX / (radius * Math.max(0.25d, Math.cos(Math.toRadians(camera.lat))))));
        return CameraState.copy(camera, lat, lon, 0.0d, null, 0.0d, 60);
    }

    /** The country (a two-letter code, upper case) and city a region is placed at, or null when it names no country. */
    public static OrbitRegionGeography resolveRegion(String regionId, String countryCode, String title, String city) {
        if (countryCode == null || !countryCode.matches("[A-Za-z]{2}")) {
            return null;
        }
        return new OrbitRegionGeography(countryCode.toUpperCase(java.util.Locale.ROOT), city);
    }

    /**
     * Press feedback for a tappable view: it shrinks to 97% and dims while pressed and springs
     * back on release (PressAnimationListener); detaching resets it.
     */
    public static void attachPressEffect(android.view.View view) {
        kotlin.jvm.internal.Ref.FloatRef target = new kotlin.jvm.internal.Ref.FloatRef();
        kotlin.jvm.internal.Ref.ObjectRef animator = new kotlin.jvm.internal.Ref.ObjectRef();
        kotlin.jvm.internal.Ref.FloatRef progress = new kotlin.jvm.internal.Ref.FloatRef();
        Float base = view.getAlpha();
        view.setOnTouchListener(new PressAnimationListener(view, android.view.ViewConfiguration.get(view.getContext()).getScaledTouchSlop(),
                target, animator, progress, base, null, null, false, 0.97f));
        view.addOnAttachStateChangeListener(new AnimationDetachListener(animator, progress, target, view, base, null, null));
    }

    /** Stops a press animation and puts the view back at rest. */
    public static void resetPressState(kotlin.jvm.internal.Ref.ObjectRef animator, kotlin.jvm.internal.Ref.FloatRef progress,
            kotlin.jvm.internal.Ref.FloatRef target, android.view.View view, Float base,
            android.graphics.drawable.GradientDrawable background, android.graphics.drawable.GradientDrawable overlay) {
        android.animation.ValueAnimator running = (android.animation.ValueAnimator) animator.element;
        animator.element = null;
        if (running != null) {
            running.cancel();
        }
        progress.element = 0.0f;
        target.element = 0.0f;
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        if (base != null) {
            view.setAlpha(base);
        }
        if (overlay != null) {
            overlay.setAlpha(0);
        }
    }

    public static FrameGeometry toPose(CameraState camera) {
        return frameOf(camera);
    }

    /**
     * Where a fling started at camera with the given velocity (dp/s) has carried it after seconds:
     * the speed decays at rate 4 per second, so the fling has all but stopped after a second.
     */
    public static CameraState applyDragOffset(CameraState camera, double velocityX, double velocityY, double seconds, double width, double height) {
        double travelled = (1 - Math.exp(Math.max(0.0d, seconds) * -4.0d)) / 4.0d;
        return panCamera(camera, velocityX * travelled, velocityY * travelled, width, height);
    }

    // ===== end globe =====

    // ===== devices =====

    /** The answer's "devices" as RegisteredDeviceRecords in its order; a device with no name gets unnamed. */
    public static ArrayList parseDevices(String unnamed, JSONObject response) {
        JSONArray items = response.optJSONArray("devices");
        ArrayList devices = new ArrayList();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String id = item == null ? null : optText(item, "device_id");
            if (id == null) {
                continue;
            }
            String name = optText(item, "device_name");
            devices.add(new RegisteredDeviceRecord(id, name == null ? unnamed : name, optText(item, "platform"),
                    optText(item, "os_version"), optText(item, "app_version"), optText(item, "status"),
                    optText(item, "tenant_authorization_status"), optText(item, "last_seen_at"), optText(item, "active_session_id")));
        }
        return devices;
    }

    /** The key's text, or null when it is missing, null or blank. */
    private static String optText(JSONObject object, String key) {
        String value = object.isNull(key) ? null : object.optString(key, null);
        return value == null || value.isBlank() ? null : value;
    }

    // ===== end devices =====

    // ===== privacy =====

    /** The account's privacy settings from GET or PATCH /v1/privacy/me/settings. */
    public static PrivacySettings parseTelemetrySettings(JSONObject settings) {
        return new PrivacySettings(settings.optString("telemetry_level", "minimal"),
                settings.optString("support_sharing_default", "ask_each_time"),
                settings.optBoolean("allow_product_metrics"), settings.optBoolean("allow_route_diagnostics"));
    }

    public static PrivacySettings parsePrivacySettings(JSONObject settings) {
        return parseTelemetrySettings(settings);
    }

    /** The account's custom profiles from GET /v1/profiles/custom, in the answer's order. */
    public static ArrayList parseCustomProfiles(JSONObject response) throws JSONException {
        JSONArray items = response.getJSONArray("profiles");
        ArrayList profiles = new ArrayList(items.length());
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            profiles.add(new CustomProfileRecord(item.getString("id"), item.getString("display_name"), item.optInt("version"),
                    strings(item, "domains"), strings(item, "wildcard_domains"), strings(item, "cidrs"), strings(item, "android_packages"),
                    item.optInt("domain_count"), item.optInt("cidr_count"), item.optString("status", "active")));
        }
        return profiles;
    }

    private static ArrayList strings(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        ArrayList values = new ArrayList();
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }

    // ===== end privacy =====

    // ===== account loads =====
    /** A VPN session's usage summary (GET /v1/vpn-sessions/{id}/usage-summary). */
    public static SessionUsageRecord parseUsageSession(String sessionId, JSONObject response) {
        String id = response.optString("vpn_session_id", "");
        return new SessionUsageRecord(id.isEmpty() ? sessionId : id, response.optLong("bytes_up", 0L),
                response.optLong("bytes_down", 0L), response.optLong("bytes_total", 0L), response.optLong("duration_seconds", 0L),
                response.isNull("started_at") ? null : response.optString("started_at", null),
                response.isNull("ended_at") ? null : response.optString("ended_at", null),
                response.isNull("gateway_id") ? null : response.optString("gateway_id", null));
    }

    /** The id of the device's active VPN session (GET /v1/vpn-sessions/active), or null when none is active. */
    public static String parseSessionValue(String deviceId, JSONObject response) {
        JSONObject session = response.optJSONObject("session");
        if (!response.optBoolean("active", false) || session == null) {
            return null;
        }
        String id = session.optString("vpn_session_id", "");
        return id.isEmpty() ? null : id;
    }

    /** A device's connection preferences, in the shape AndroidDevicePreferences.toSettingsJson writes. */
    public static AndroidDevicePreferences parseSessionStatus(String deviceId, JSONObject response) {
        JSONObject preferences = response.optJSONObject("preferences") != null ? response.optJSONObject("preferences") : response;
        JSONObject notifications = preferences.optJSONObject("notification_settings");
        return new AndroidDevicePreferences(preferences.optString("default_gateway_region", ""), preferences.optString("strict_mode_default", ""),
                preferences.optString("fallback_preference", ""), notifications != null ? notifications : new JSONObject());
    }

    /** The first segment, current before future, that the requested plan and code match (no earlier payment to skip). */
    public static app.access.AccessSegmentSnapshot findSegment(app.access.AccessTimelineSnapshot timeline, Integer months, String requestedPlan, String requestedCode, Integer quantity) {
        return PaymentUtils.findMatchingPayment(timeline, null, null, null, months, requestedPlan, requestedCode, quantity);
    }

    /** The apps on the device that have a launcher entry (this app left out), one entry per package, by label. */
    public static java.util.List listLauncherApps(android.content.Context context) {
        android.content.pm.PackageManager packageManager = context.getPackageManager();
        android.content.Intent launcher = new android.content.Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        java.util.LinkedHashMap<String, InstalledAppEntry> apps = new java.util.LinkedHashMap<>();
        for (android.content.pm.ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!packageName.equals(context.getPackageName()) && !apps.containsKey(packageName)) {
                apps.put(packageName, new InstalledAppEntry(packageName, String.valueOf(info.loadLabel(packageManager))));
            }
        }
        ArrayList entries = new ArrayList(apps.values());
        entries.sort((first, second) -> ((InstalledAppEntry) first).label.compareToIgnoreCase(((InstalledAppEntry) second).label));
        return entries;
    }
    // ===== end account loads =====
}
