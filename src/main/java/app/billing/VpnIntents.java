/*
 * Builds the intents and package-local broadcasts that drive WelraLioVpnService: connect,
 * disconnect, terminate authority, restore, status query, and Telegram bootstrap start and stop.
 * It also reads connect extras back into a VpnAllowedApplicationPlan and a tunnel config, using
 * defaults for missing or bad values. The read helpers turn any thrown error into a Result.Failure
 * through TunnelSupport.createFailure, then replace it with a default. The Telegram bootstrap path
 * checks a server lease JSON step by step, builds an AndroidRouteManifest and its hashes, then
 * passes the config to buildConnectIntent and swaps the action. tryStart, stop and isRunning
 * change or read the static start and run state under the lock of the instance they are called on,
 * and tryStart consults hasDirectInstallerSession, which reads preferences through the static
 * service.
 */
package app.billing;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.ResultReceiver;


import app.compat.ParcelableCompat;
import app.connection.ActiveConnectionResumeOwner;
import app.connection.ProtectedStateStore;
import app.log.MessagingHelpers;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.ui.GatewayResultReceiver;
import app.welralio.ui.TelegramAllowlist;
import app.tunnel.vpn.TunnelSupport;
import app.util.PlainTextSanitizer;
import app.vpn.AndroidRouteManifest;
import app.vpn.AppProfile;
import app.vpn.RouteMode;
import app.vpn.TrafficScope;
import app.vpn.VpnAllowedApplicationPlan;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and reads the intents for WelraLioVpnService, and holds the static start and run state
 * used by tryStart, stop and isRunning.
 */
public final class VpnIntents {
    public static boolean flag;
    /**
     * Used as the Context by hasDirectInstallerSession and compared by identity in isRunning;
     * while it is null, the installer check returns false and isRunning skips the tunnel check.
     */
    public static WelraLioVpnService service;
    /**
     * Set to true by tryStart; nothing in this class clears it.
     */
    public static boolean starting;
    /**
     * Cleared by stop and read by tryStart and isRunning; this class never sets it to true.
     */
    public static boolean running;
    /**
     * Bumped by every successful tryStart and every stop; isRunning compares it before and after
     * its unlocked tunnel check to detect a change in between.
     */
    public static long generation;
    public static final VpnIntents INSTANCE = new VpnIntents();
    public static final VpnIntents COMPANION = new VpnIntents();
    /**
     * alternateInstance is the same object as INSTANCE, while COMPANION is a separate object, so
     * synchronized methods called through COMPANION hold a different monitor even though the state
     * they touch is static.
     */
    public static final VpnIntents alternateInstance = INSTANCE;
    /** Set while the user's direct install may go on (the installer's confirmation is shown). */
    public static boolean authorityActive;

    /**
     * On API 33 and up the lookup goes through ParcelableCompat; below that it reads the untyped
     * extra persistent_result_receiver and casts it to ResultReceiver.
     */
    public static final ResultReceiver getPersistentResultReceiver(Intent intent) {
        if (Build.VERSION.SDK_INT >= 33) {
            return (ResultReceiver) ParcelableCompat.getResultReceiver(intent);
        }
        return (ResultReceiver) intent.getParcelableExtra("persistent_result_receiver");
    }

    public static Intent buildTerminateAuthorityIntent(Context context, String expectedSessionId, String reason,
            String message, JSONObject authOwner, Long entitlementVersion) {
        // The message is cut to its first 240 characters, so a 300-character message arrives as
        // its first 240.
        Intent intent = new Intent(context, WelraLioVpnService.class)
                .setAction("app.welralio.android.vpn.TERMINATE_AUTHORITY")
                .putExtra("authority_termination_reason", reason)
                .putExtra("authority_termination_message", StringsKt.take(message, 240));
        // Optional values are added only when non-null, so the service sees them as absent extras
        // rather than as null or zero.
        if (authOwner != null) {
            intent.putExtra("authority_auth_owner", authOwner.toString());
        }
        if (entitlementVersion != null) {
            intent.putExtra("authority_entitlement_version", entitlementVersion.longValue());
        }
        // A session id that fails isValidToken is left out entirely instead of being sent as
        // given.
        if (expectedSessionId != null) {
            if (!PlainTextSanitizer.isValidToken(expectedSessionId)) {
                expectedSessionId = null;
            }
            if (expectedSessionId != null) {
                intent.putExtra("expected_vpn_session_id", expectedSessionId);
            }
        }
        return intent;
    }

    /**
     * Copies each plan field into extras, writing enums as their name() strings so
     * readAllowedApplicationPlan can rebuild them with valueOf, and writing the tunnel config as
     * JSON text for readTunnelConfig.
     */
    public static Intent buildConnectIntent(VpnIntents owner, Context context, VpnAllowedApplicationPlan plan,
            JSONObject startPayload) {
        Intent action = new Intent(context, WelraLioVpnService.class);
        action.setAction("app.welralio.android.vpn.CONNECT");
        action.putExtra("profile_kind", plan.profileKind.name());
        action.putExtra("route_mode", plan.routeMode.name());
        action.putStringArrayListExtra("allowed_applications", new ArrayList<String>(plan.allowedApplications));
        action.putExtra("requires_local_classifier", plan.requiresLocalClassifier);
        action.putExtra("full_device", plan.fullDevice);
        action.putExtra("reconnect_required", plan.reconnectRequired);
        action.putExtra("tunnel_config", startPayload.toString());
        Object failure;
        // The resume owner comes from ProtectedStateStore only when environment is exactly prod
        // and both tenant_id and user_id pass isValidId; in every other case, including a throw
        // from the store, the extra is written as null.
        try {
            Context applicationContext = context.getApplicationContext();
            Pair stored = new ProtectedStateStore(applicationContext).readResumeOwner();
            ActiveConnectionResumeOwner activeConnectionResumeOwner = null;
            if (stored != null) {
                JSONObject component1 = (JSONObject) stored.getFirst();
                String component2 = (String) stored.getSecond();
                if (Intrinsics.areEqual(component1.optString("environment"), "prod")) {
                    String optString = component1.optString("tenant_id");
                    if (!PlainTextSanitizer.isValidId(optString)) {
                        optString = null;
                    }
                    if (optString != null) {
                        String optString2 = component1.optString("user_id");
                        if (!PlainTextSanitizer.isValidId(optString2)) {
                            optString2 = null;
                        }
                        if (optString2 != null) {
                            activeConnectionResumeOwner = new ActiveConnectionResumeOwner(optString, optString2, component2);
                        }
                    }
                }
            }
            if (activeConnectionResumeOwner != null) {
                failure = activeConnectionResumeOwner.toJson().toString();
            } else {
                failure = null;
            }
        } catch (Throwable th) {
            failure = TunnelSupport.createFailure(th);
        }
        // The catch stores a Result.Failure in the same variable, so this check turns a failed
        // read into a null extra instead of casting the failure to String.
        action.putExtra("resume_auth_owner", (String) (failure instanceof Result.Failure ? null : failure));
        return action;
    }

    /**
     * disable_persistent_connection is always false here, and pause alone decides whether the
     * persistent connection is paused. A blank session id is treated like null, so a value of
     * spaces adds no expected_vpn_session_id extra; no isValidToken check is made here.
     */
    public static Intent buildDisconnectIntent(ContextWrapper context, String str, boolean pause) {
        Intent putExtra = new Intent(context, WelraLioVpnService.class).setAction("app.welralio.android.vpn.DISCONNECT");
        putExtra.putExtra("disable_persistent_connection", false);
        putExtra.putExtra("pause_persistent_connection", pause);
        if (str != null) {
            if (!StringsKt.isBlank(str)) {
                putExtra.putExtra("expected_vpn_session_id", str);
            }
        }
        return putExtra;
    }

    /**
     * With no service, or with a stored session_id below 0 (including the default -1 when it is
     * absent), this returns false; otherwise it returns true only if getMySessions lists that id.
     */
    public static boolean hasDirectInstallerSession() {
        Context context = service;
        if (context != null) {
            int sessionId = context.getSharedPreferences("welralio_direct_installer_v1", 0).getInt("session_id", -1);
            if (sessionId >= 0) {
                Object result;
                try {
                    List<PackageInstaller.SessionInfo> mySessions = context.getPackageManager().getPackageInstaller()
                            .getMySessions();
                    boolean found = false;
                    for (PackageInstaller.SessionInfo sessionInfo : mySessions) {
                        if (sessionInfo.getSessionId() == sessionId) {
                            found = true;
                            break;
                        }
                    }
                    result = found;
                } catch (Throwable th) {
                    result = TunnelSupport.createFailure(th);
                }
                // A failed lookup counts as a live session.
                return (Boolean) (result instanceof Result.Failure ? Boolean.TRUE : result);
            }
        }
        return false;
    }

    /**
     * Rebuilds the plan written by buildConnectIntent; each missing or unparsable extra gets a
     * default instead of failing.
     */
    public static VpnAllowedApplicationPlan readAllowedApplicationPlan(Intent intent) {
        Object profileResult;
        try {
            // An unknown name makes valueOf throw, which the catch turns into a failure and then
            // into CUSTOM; a missing extra goes straight to CUSTOM.
            String stringExtra = intent.getStringExtra("profile_kind");
            profileResult = AppProfile.valueOf(stringExtra == null ? "CUSTOM" : stringExtra);
        } catch (Throwable th) {
            profileResult = TunnelSupport.createFailure(th);
        }
        AppProfile profile = (AppProfile) (profileResult instanceof Result.Failure ? AppProfile.CUSTOM : profileResult);
        Object routeModeResult;
        try {
            String stringExtra = intent.getStringExtra("route_mode");
            routeModeResult = RouteMode.valueOf(stringExtra == null ? "CUSTOM_DOMAIN_CAPTURE" : stringExtra);
        } catch (Throwable th) {
            routeModeResult = TunnelSupport.createFailure(th);
        }
        RouteMode routeMode = (RouteMode) (routeModeResult instanceof Result.Failure
                ? RouteMode.CUSTOM_DOMAIN_CAPTURE : routeModeResult);
        Iterable stringArrayListExtra = intent.getStringArrayListExtra("allowed_applications");
        EmptyList emptyList = EmptyList.INSTANCE;
        List list = CollectionsKt.toList(stringArrayListExtra == null ? emptyList : stringArrayListExtra);
        // Defaults follow the route mode. With no boolean extras and route_mode FULL_DEVICE,
        // requiresLocalClassifier is false and fullDevice is true; with CUSTOM_DOMAIN_CAPTURE,
        // requiresLocalClassifier is true and fullDevice is false. reconnect_required defaults to
        // false.
        boolean requiresLocalClassifier = intent.getBooleanExtra("requires_local_classifier",
                routeMode != RouteMode.EXACT_APP && routeMode != RouteMode.FULL_DEVICE);
        boolean reconnectRequired = intent.getBooleanExtra("reconnect_required", false);
        boolean fullDevice = intent.getBooleanExtra("full_device", routeMode == RouteMode.FULL_DEVICE);
        // The sixth argument is always an empty list here, since no extra read in this method
        // supplies it.
        return new VpnAllowedApplicationPlan(profile, routeMode, list, requiresLocalClassifier, reconnectRequired,
                emptyList, fullDevice);
    }

    /**
     * setPackage limits delivery to receivers inside this app. The expected session id is put as
     * given, even when null, with no validation.
     */
    public static void broadcastSessionCheck(Context context, String expectedSessionId, boolean checkAuthority) {
        String action = checkAuthority ? "app.welralio.android.CHECK_SESSION_AUTHORITY"
                : "app.welralio.android.vpn.REFRESH_ACTIVE_EGRESS";
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName())
                .putExtra("expected_vpn_session_id", expectedSessionId));
    }

    /**
     * The reason goes into persistent_start_reason unchanged.
     */
    public static Intent buildRestorePersistentIntent(Context context, String reason) {
        return new Intent(context, WelraLioVpnService.class)
                .setAction("app.welralio.android.vpn.RESTORE_PERSISTENT").putExtra("persistent_start_reason", reason);
    }

    public static Intent buildQueryStatusIntent(Context context) {
        return new Intent(context, WelraLioVpnService.class)
                .setAction("app.welralio.android.vpn.QUERY_STATUS");
    }

    public static Intent buildStopTelegramBootstrapIntent(Context context, ResultReceiver resultReceiver,
            int defaults) {
        // Bit 2 drops the receiver, bit 4 turns off cancellation.
        if ((defaults & 2) != 0) {
            resultReceiver = null;
        }
        // Example: defaults 0 keeps the receiver and sends cancel true; defaults 6 drops the
        // receiver and sends cancel false.
        boolean cancel = (defaults & 4) == 0;
        Intent intent = new Intent(context, WelraLioVpnService.class)
                .setAction("app.welralio.android.vpn.STOP_TELEGRAM_BOOTSTRAP")
                .putExtra("telegram_bootstrap_cancel", cancel);
        if (resultReceiver != null) {
            intent.putExtra("telegram_bootstrap_result_receiver", resultReceiver);
        }
        return intent;
    }

    /**
     * A missing extra becomes the empty string, which makes the JSONObject constructor throw
     * JSONException; that and any malformed text are caught and replaced by an empty JSONObject,
     * so callers never get null.
     */
    public static JSONObject readTunnelConfig(Intent intent) {
        Object config;
        try {
            String jSONObject = intent.getStringExtra("tunnel_config");
            if (jSONObject == null) {
                jSONObject = "";
            }
            config = new JSONObject(jSONObject);
        } catch (Throwable th) {
            config = TunnelSupport.createFailure(th);
        }
        if (config instanceof Result.Failure) {
            config = new JSONObject();
        }
        return (JSONObject) config;
    }

    /**
     * Refuses to start while running or while a direct installer session looks live. Each
     * successful start bumps generation, which makes earlier isRunning snapshots fail their
     * recheck.
     */
    // The callers' other names for the builders above; each hands on.
    public static boolean seqContextSet;

    public static Intent stopIntent(Context context, ResultReceiver resultReceiver, int defaults) {
        return buildStopTelegramBootstrapIntent(context, resultReceiver, defaults);
    }

    public static Intent startIntent(Context context, String reason) {
        return buildRestorePersistentIntent(context, reason);
    }

    /**
     * Delegates to buildTerminateAuthorityIntent. An authOwner that is not a JSONObject becomes
     * null, and the primitive entitlementVersion is boxed, so the entitlement version extra is
     * always written.
     */
    public static Intent buildStartIntent(Context context, String expectedSessionId, String reason, String message,
            Object authOwner, long entitlementVersion) {
        return buildTerminateAuthorityIntent(context, expectedSessionId, reason, message,
                authOwner instanceof JSONObject ? (JSONObject) authOwner : null, entitlementVersion);
    }

    public static void sendSessionBroadcast(Context context, String expectedSessionId, boolean checkAuthority) {
        broadcastSessionCheck(context, expectedSessionId, checkAuthority);
    }

    /**
     * Reads the static authorityActive flag under the instance lock; resetSession clears it, and
     * nothing in this class sets it to true.
     */
    public synchronized boolean isSessionCurrent() {
        return authorityActive;
    }

    public synchronized void resetSession() {
        authorityActive = false;
    }

    /**
     * Fails while running is true or while hasDirectInstallerSession reports a live session; the
     * installer lookup, including its package manager call, runs while the lock is held.
     */
    public synchronized boolean tryStart() {
        if (!running && !hasDirectInstallerSession()) {
            starting = true;
            generation += 1L;
            return true;
        }
        return false;
    }

    /**
     * Looks up a tracker by key in UsageTracker.CACHE while holding the instance lock.
     */
    public synchronized UsageTracker findTracker(String str) {
        return (UsageTracker) UsageTracker.CACHE.get(str);
    }

    /**
     * Bumps generation even when nothing was running, so any isRunning call already past its first
     * snapshot returns false.
     */
    public synchronized void stop() {
        running = false;
        generation += 1L;
    }

    /**
     * Takes a snapshot of service and generation under the lock, checks the tunnel outside it,
     * then rechecks under the lock. Example: generation 5 is captured, stop runs during the tunnel
     * check and makes it 6, so the recheck fails and the result is false. With running true and
     * service null, the tunnel check is skipped and the result is true if nothing changed.
     */
    public boolean isRunning() {
        boolean result;
        WelraLioVpnService currentService;
        long currentGeneration;
        synchronized (this) {
            result = false;
            if (!running) {
                return false;
            }
            currentService = service;
            currentGeneration = generation;
        }
        // The service call is made without the lock, so a slow tunnel check does not block
        // tryStart or stop.
        if (currentService != null && !currentService.isTunnelEstablished()) {
            return false;
        }
        synchronized (this) {
            if (running && service == currentService && generation == currentGeneration) {
                result = true;
            }
        }
        return result;
    }

    public Intent buildTelegramBootstrapIntent(WelraLioMainActivity activity, String browserPackage,
            JSONObject bootstrap, GatewayResultReceiver resultReceiver, String attemptId)
            throws NoSuchAlgorithmException, JSONException {
        // Checks the lease in a fixed order and throws IllegalArgumentException or
        // IllegalStateException at the first failed check; only a lease that passes every check
        // yields an intent.
        if (StringsKt.isBlank(browserPackage) || browserPackage.equals(activity.getPackageName())) {
            throw new IllegalArgumentException("A distinct secure browser package is required for Telegram bootstrap");
        }
        // Only lease_policy_version 2 is accepted; a missing field reads as 0 and is refused.
        if (bootstrap.optInt("lease_policy_version") != 2) {
            throw new IllegalArgumentException("Telegram bootstrap requires server-enforced per-attempt leases");
        }
        String leaseId = bootstrap.optString("lease_id");
        if (!PlainTextSanitizer.isValidToken(leaseId)) {
            leaseId = null;
        }
        if (leaseId == null) {
            throw new IllegalStateException("Telegram bootstrap lease ID is missing");
        }
        // Both the ready boolean and the status string ready must be present; either one alone is
        // refused.
        if (!bootstrap.optBoolean("ready", false) || !Intrinsics.areEqual(bootstrap.optString("status"), "ready")) {
            throw new IllegalArgumentException("Telegram bootstrap lease is not ready");
        }
        String expiresAt = bootstrap.optString("expires_at");
        if (!PlainTextSanitizer.isValidToken(expiresAt)) {
            expiresAt = null;
        }
        if (expiresAt == null) {
            throw new IllegalStateException("Telegram bootstrap lease expiry is missing");
        }
        // Instant.parse throws DateTimeParseException for text that is not an ISO-8601 instant,
        // and that exception leaves this method uncaught.
        Instant parse = Instant.parse(expiresAt);
        if (parse == null) {
            throw new IllegalStateException("Telegram bootstrap lease expiry is missing");
        }
        // The lease must outlive the current time by more than 30 s: an expiry exactly 30000 ms
        // ahead is refused, and one 30001 ms ahead passes.
        if (parse.toEpochMilli() <= System.currentTimeMillis() + 30000L) {
            throw new IllegalArgumentException("Telegram bootstrap lease is too close to expiry");
        }
        JSONArray optJSONArray = bootstrap.optJSONArray("allowed_domains");
        if (optJSONArray == null) {
            optJSONArray = new JSONArray();
        }
        // Domains are trimmed, lowercased and deduplicated in first-seen order, so "
        // OAuth.Telegram.org " and "oauth.telegram.org" count as one entry.
        IntRange domainIndices = RangesKt.until(0, optJSONArray.length());
        LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
        IntIterator it = domainIndices.iterator();
        while (it.hasNext()) {
            String string = optJSONArray.getString(it.nextInt());
            String lowerCase = StringsKt.trim(string).toString().toLowerCase(Locale.ROOT);
            linkedHashSet.add(lowerCase);
        }
        int size = linkedHashSet.size();
        // After deduplication the set must hold 2 to 16 names and include oauth.telegram.org; a
        // missing allowed_domains array gives size 0 and is refused.
        if (size < 2 || size >= 17 || !linkedHashSet.contains("oauth.telegram.org")) {
            throw new IllegalArgumentException("Telegram bootstrap destination scope is invalid");
        }
        if (!linkedHashSet.isEmpty()) {
            for (String domain : linkedHashSet) {
                int length = domain.length();
                // Each name must be 1 to 253 characters and match the pattern: at least two
                // dot-separated labels of lowercase letters, digits and inner hyphens, each label
                // 1 to 63 characters, so "localhost" or "-a.org" fail.
                if (length < 1 || length >= 254) {
                    throw new IllegalArgumentException("Telegram bootstrap destination scope is invalid");
                }
                Pattern compile = Pattern.compile("^(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?$");
                if (!compile.matcher(domain).matches()) {
                    throw new IllegalArgumentException("Telegram bootstrap destination scope is invalid");
                }
            }
        }
        // The host of TelegramConfig.REDIRECT_URI must be one of the allowed domains; a null or
        // empty host falls through to the final throw.
        String string2 = Uri.parse(app.welralio.android.TelegramConfig.REDIRECT_URI).getHost();
        if (string2 != null) {
            String str2 = StringsKt.trim(string2).toString().toLowerCase(Locale.ROOT);
            if (str2.length() > 0) {
                if (!linkedHashSet.contains(str2)) {
                    throw new IllegalArgumentException("Telegram bootstrap destination scope omits the native callback host");
                }
                JSONObject optJSONObject = bootstrap.optJSONObject("xray");
                if (optJSONObject == null) {
                    throw new IllegalStateException("Telegram bootstrap Xray credential is missing");
                }
                // Rebuilding from toString gives an independent copy of the xray object, so the
                // config built below does not share it with bootstrap.
                JSONObject jSONObject = new JSONObject(optJSONObject.toString());
                String credentialId = jSONObject.optString("credential_id");
                if (!PlainTextSanitizer.isValidToken(credentialId)) {
                    credentialId = null;
                }
                if (credentialId == null) {
                    throw new IllegalStateException("Telegram bootstrap credential ID is missing");
                }
                JSONObject gatewayPayload = bootstrap.optJSONObject("gateway");
                if (gatewayPayload == null) {
                    throw new IllegalStateException("Telegram bootstrap gateway is missing");
                }
                JSONArray allowedCidrsArray = bootstrap.optJSONArray("allowed_cidrs");
                if (allowedCidrsArray == null) {
                    allowedCidrsArray = new JSONArray();
                }
                IntRange cidrIndices = RangesKt.until(0, allowedCidrsArray.length());
                LinkedHashSet<String> cidrs = new LinkedHashSet<>();
                IntIterator it2 = cidrIndices.iterator();
                while (it2.hasNext()) {
                    // CIDR strings are kept exactly as sent, with no trimming, so each must equal
                    // an entry in TelegramAllowlist.telegramCidrRanges.
                    cidrs.add(allowedCidrsArray.getString(it2.nextInt()));
                }
                // country_code must be exactly two uppercase letters and not RU; a missing code
                // reads as the empty string and fails the pattern.
                String rawString2 = gatewayPayload.optString("country_code");
                Pattern compile2 = Pattern.compile("[A-Z]{2}");
                if (!compile2.matcher(rawString2).matches() || rawString2.equals("RU")) {
                    throw new IllegalArgumentException("Telegram bootstrap requires egress outside Russia");
                }
                // At least one CIDR is required, and each must be an exact member of
                // TelegramAllowlist.telegramCidrRanges.
                if (cidrs.isEmpty() || !TelegramAllowlist.telegramCidrRanges.containsAll(cidrs)) {
                    throw new IllegalArgumentException("Telegram bootstrap must include only published Telegram networks");
                }
                // A Telegram package counts only if it is installed and enabled;
                // getApplicationInfo throws for an absent package, and the catch turns that into
                // false.
                LinkedHashSet<String> enabledPackages = new LinkedHashSet<>();
                for (Object candidate : TelegramAllowlist.telegramPackageNames) {
                    String candidatePackage = (String) candidate;
                    Object enabled;
                    try {
                        enabled = activity.getPackageManager().getApplicationInfo(candidatePackage, 0).enabled;
                    } catch (Throwable th) {
                        enabled = TunnelSupport.createFailure(th);
                    }
                    if (enabled instanceof Result.Failure) {
                        enabled = Boolean.FALSE;
                    }
                    if ((Boolean) enabled) {
                        enabledPackages.add(candidatePackage);
                    }
                }
                String packageName = activity.getPackageName();
                if (StringsKt.isBlank(packageName) || StringsKt.isBlank(browserPackage) || packageName.equals(browserPackage)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // The VPN allow-list is this app, the browser and the enabled Telegram packages.
                // The route manifest instead lists this app and the Telegram packages as captured,
                // and the browser separately.
                Set ownAndBrowser = ArraysKt.toSet(new String[]{packageName, browserPackage});
                Set enabledTelegramPackages = CollectionsKt.toMutableSet(TelegramAllowlist.telegramPackageNames);
                enabledTelegramPackages.retainAll(enabledPackages);
                List allowedApplications = CollectionsKt.toList(SetsKt.plus(ownAndBrowser, enabledTelegramPackages));
                AppProfile profile = AppProfile.TELEGRAM;
                RouteMode routeMode = RouteMode.BROWSER_CAPTURE;
                TrafficScope trafficScope = TrafficScope.SELECTED_SERVICE;
                Set capturedPackages = SetsKt.plus(SetsKt.setOf(activity.getPackageName()), enabledPackages);
                Set browserPackages = SetsKt.setOf(browserPackage);
                // Each domain becomes an exact-match rule, so oauth.telegram.org becomes
                // full:oauth.telegram.org.
                LinkedHashSet<String> domainRules = new LinkedHashSet<>();
                for (String domain : linkedHashSet) {
                    domainRules.add("full:" + domain);
                }
                AndroidRouteManifest manifest = new AndroidRouteManifest(profile, routeMode, trafficScope, capturedPackages,
                        browserPackages, null, domainRules, cidrs, null, false, "strict_no_leak", true, 1616);
                String manifestHash = MessagingHelpers.computeManifestHash(manifest);
                // The scope hash ties the lease, the credential and the manifest together: SHA-256
                // over the UTF-8 text leaseId:credentialId:manifestHash, written as sha256: plus
                // 64 lowercase hex digits. Limit -1 turns off truncation, and %02x renders a byte
                // unsigned, so byte -1 becomes ff.
                MessageDigest instance = MessageDigest.getInstance("SHA-256");
                byte[] bytes = (leaseId + ":" + credentialId + ":" + manifestHash).getBytes(Charsets.UTF_8);
                byte[] digest = instance.digest(bytes);
                String scopeHash = "sha256:" + ArraysKt.joinToString(digest, "", "", "", -1, "...",
                        value -> String.format("%02x", value));
                // The lease id doubles as the VPN session id, with session_generation fixed at 1.
                // The manifest hash fills manifest_content_hash, routing_contract_hash and
                // route_manifest_hash, and the scope hash fills scope_hash and
                // session_binding_hash.
                JSONObject config = new JSONObject().put("telegram_bootstrap", true)
                        .put("vpn_session_id", leaseId).put("session_generation", 1)
                        .put("scope_hash", scopeHash).put("profile_ref_type", "bootstrap")
                        .put("profile_ref", "telegram_login_bootstrap")
                        .put("rule_version", "telegram-login-bootstrap-v1")
                        .put("manifest_content_hash", manifestHash).put("routing_contract_hash", manifestHash)
                        .put("session_binding_hash", scopeHash).put("credential_id", credentialId)
                        .put("credential_expires_at_epoch_ms", parse.toEpochMilli())
                        .put("route_mode", "android_app_plus_domain_capture")
                        .put("traffic_scope", "selected_service").put("route_manifest", MessagingHelpers.routeManifestToJson(manifest))
                        .put("route_manifest_hash", manifestHash)
                        .put("gateway_id", gatewayPayload.optString("gateway_id"))
                        .put("region_id", gatewayPayload.optString("region_id"))
                        .put("runtime_config_version", gatewayPayload.optInt("runtime_config_version"))
                        .put("strict_mode", true).put("xray", jSONObject);
                // This plan always requires the local classifier and is neither full-device nor
                // reconnect-required.
                VpnAllowedApplicationPlan plan = new VpnAllowedApplicationPlan(profile, routeMode, allowedApplications,
                        true, false, EmptyList.INSTANCE, false);
                // buildConnectIntent writes the CONNECT action and all plan and config extras,
                // including resume_auth_owner; setAction then replaces the action, so the service
                // receives START_TELEGRAM_BOOTSTRAP with those extras.
                return buildConnectIntent(this, activity, plan, config)
                        .setAction("app.welralio.android.vpn.START_TELEGRAM_BOOTSTRAP")
                        .putExtra("telegram_bootstrap_attempt", attemptId)
                        .putExtra("telegram_bootstrap_result_receiver", resultReceiver);
            }
        }
        throw new IllegalStateException("Telegram callback host is missing");
    }
}
