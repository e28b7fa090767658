/*
 * Static helpers for the Android control-plane client. They check device-link and activation URLs,
 * build the seven service base URLs from an environment map, and turn billing entitlement JSON
 * into an EntitlementSnapshot whose status and reason map to an AccessBlockReason. They also sort
 * connect, upstream and I/O failures into retryable or not, and parse signed route segments and
 * gateway or region failover state from session JSON. Optional text passes through isNonBlank2,
 * which turns empty, padded or "null" values into absent ones. A thread-local OperationBudget
 * carries a per-thread time budget: runWithContext installs and restores it, and
 * currentTimeoutMillis reads it. copyGatewayFields, readRegionSelection and parseFailedGateways
 * share the keys gateway_region_search, failed_gateway_* and exclude_current_gateway, so failover
 * state copied to a new session reads back the same way.
 */
package app.android.control;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.math.BigDecimal;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiException;
import app.log.MessagingHelpers;
import heartbeat.HelperDispatcher;
import app.tunnel.vpn.RegionSelection;
import app.welralio.ui.LocalizedStrings;
import app.vpn.AndroidRouteManifest;
import app.vpn.AppProfile;
import app.vpn.RouteMode;
import app.vpn.TrafficScope;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.collections.EmptyList;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.sequences.DropTakeSequence;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.Sequence;
import kotlin.sequences.TakeSequence;
import kotlin.sequences.TransformingSequence;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptySet;
import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import kotlin.sequences.SequencesKt;
import kotlin.ranges.RangesKt;

/**
 * Holds only static members and shared objects; being abstract, it cannot be created with new.
 */
public abstract class EntitlementSupport {
    /** Guards the session refresh shared by the connect workflow. */
    public static final Object lock = new Object();


    public static final Object waitLock = new Object();
    public static final Object syncLock = new Object();
    public static final ByteOrStringComparator fallbackState = new ByteOrStringComparator(0);

    /**
     * Returns the 32-character code from a device link, or null when any check fails. It first
     * checks the fixed host's labels, then the exact prefix and length, then the code's alphabet,
     * and finally re-parses the whole text as a URI and compares each component. Input of the
     * prefix plus 32 allowed characters returns those 32 characters.
     */
    public static String extractDeviceCode(String rawUri) {
        Intrinsics.checkNotNullParameter(rawUri, "rawUri");
        // Splits the fixed host on dots; a host with fewer than two labels gives null before
        // rawUri is looked at.
        List labels = StringsKt.split("app.service.example", new char[]{'.'}, false, 0);
        if (labels.size() < 2) return null;
        CharSequence tld = (CharSequence) CollectionsKt.last(labels);
        // '{' is the character after 'z', so the last label must be lowercase ASCII letters only.
        for (int ti = 0; ti < tld.length(); ti++) { char c2 = tld.charAt(ti); if (!('a' <= c2 && c2 < '{')) return null; }
        Iterator it = labels.iterator();
        while (it.hasNext()) {
            String label = (String) it.next();
            if (label.length() <= 0 || label.length() > 63) return null;
            if (label.charAt(0) == '-') return null;
            // Rejects a trailing hyphen and the "xn--" prefix; the loop below allows only
            // lowercase letters, digits and '-' (':' is the character after '9').
            if (label.charAt(StringsKt.getLastIndex(label)) == '-' || StringsKt.startsWith(label, "xn--", false)) return null;
            for (int ci = 0; ci < label.length(); ci++) { char ch = label.charAt(ci); if (!(('a' <= ch && ch < '{') || ('0' <= ch && ch < ':') || ch == '-')) return null; }
        }
        // Length is checked before content: exactly the prefix length plus 32, so 31 or 33 code
        // characters give null.
        if (rawUri.length() != "https://app.service.example/device?q=".length() + 32 || !StringsKt.startsWith(rawUri, "https://app.service.example/device?q=", false)) return null;
        String deviceCode = rawUri.substring("https://app.service.example/device?q=".length());
        Intrinsics.checkNotNullExpressionValue(deviceCode, "substring(...)");
        // The code may use A–Z, a–z, 0–9, '-' and '_' ('[' follows 'Z'); any other character, such
        // as '%' or '/', gives null.
        for (int ci2 = 0; ci2 < deviceCode.length(); ci2++) { char ch2 = deviceCode.charAt(ci2); if (!(('A' <= ch2 && ch2 < '[') || ('a' <= ch2 && ch2 < '{') || ('0' <= ch2 && ch2 < ':') || ch2 == '-' || ch2 == '_')) return null; }
        URI uri = parseAbsoluteUri(rawUri);
        // Text that passes the prefix check must also parse to the same scheme, host, path and raw
        // query, with no user info, explicit port or fragment.
        if (uri == null || !Intrinsics.areEqual(uri.getScheme(), "https") || !Intrinsics.areEqual(uri.getHost(), "app.service.example") || uri.getRawUserInfo() != null || uri.getPort() != -1 || !Intrinsics.areEqual(uri.getRawPath(), "/device") || !Intrinsics.areEqual(uri.getRawQuery(), "q=".concat(deviceCode)) || uri.getRawFragment() != null) return null;
        return deviceCode;
    }

    /**
     * Returns the URI only when it parses, is absolute and has a non-blank host; otherwise null. A
     * parse exception never reaches the caller.
     */
    public static URI parseAbsoluteUri(String raw) {
        Object obj;
        try {
            URI uri = new URI(raw);
            obj = uri;
            if (uri.isAbsolute()) {
                String host = uri.getHost();
                if (host == null || StringsKt.isBlank(host)) {
                    obj = null;
                }
            } else {
                obj = null;
            }
        } catch (Throwable th) {
            obj = MessagingHelpers.toFailure(th);
        }
        // A caught throwable was wrapped as a Result.Failure, and that is mapped to null here.
        return (URI) (obj instanceof Result.Failure ? null : obj);
    }

    /**
     * True only for an https URL on the activation host, compared without regard to case, with no
     * user info, no explicit port, no query, and a raw path equal to path exactly, so "/x/" does
     * not match "/x".
     */
    public static boolean isActivationUrl(String url, String path) {
        URI uri = parseAbsoluteUri(url);
        return uri != null && StringsKt.equals(uri.getScheme(), "https", true) && StringsKt.equals(uri.getHost(), "activate.service.example", true)
                && uri.getRawUserInfo() == null && uri.getPort() == -1 && Intrinsics.areEqual(uri.getRawPath(), path)
                && uri.getRawQuery() == null;
    }

    /**
     * Turns an entitlement response into an EntitlementSnapshot. Missing sections and optional
     * fields fall back to defaults, but the two enforcement flags are required, and a missing or
     * non-boolean flag throws an IOException.
     */
    public static EntitlementSnapshot parseEntitlement(JSONObject json) {
        Intrinsics.checkNotNullParameter(json, "response");
        // A missing or non-object enforcement, features, limits or source becomes an empty object,
        // so the reads below use their defaults instead of failing on null.
        JSONObject enforcement = json.optJSONObject("enforcement");
        if (enforcement == null) {
            enforcement = new JSONObject();
        }
        JSONObject features = json.optJSONObject("features");
        if (features == null) {
            features = new JSONObject();
        }
        JSONObject limits = json.optJSONObject("limits");
        if (limits == null) {
            limits = new JSONObject();
        }
        JSONObject source = json.optJSONObject("source");
        JSONObject source2 = source == null ? new JSONObject() : source;
        String promotionId = source2.optString("promotion_id");
        // optString gives "" for a missing key, and isNonBlank2 rejects it, so an absent promotion
        // id ends up as null rather than empty text.
        if (!isNonBlank2(promotionId)) {
            promotionId = null;
        }
        // Each flag is read under its first key when that key is present, otherwise under the
        // dotted key.
        boolean newSessionsAllowed = readRequiredBoolean("new_sessions_allowed", "vpn.sessions.new_allowed", enforcement);
        boolean credentialIssueAllowed = readRequiredBoolean("credential_issue_allowed", "gateway.credentials.issue_allowed", enforcement);
        boolean customProfilesEnabled = features.optBoolean("profiles.custom.enabled", false);
        List builtInProfiles = readStringList(features.optJSONArray("profiles.built_in.allowed"));
        List allowedRegions = readStringList(limits.optJSONArray("gateway.regions.allowed"));
        // Reads version, then entitlement_version, and finally defaults to 1.
        int version = json.optInt("version", json.optInt("entitlement_version", 1));
        // Negative limits are clamped, so -3 becomes 0; a missing limit is also 0.
        int maxDevices = Math.max(0, limits.optInt("devices.max_count", 0));
        int maxCustomProfiles = Math.max(0, limits.optInt("profiles.custom.max_count", 0));
        // A missing status defaults to "blocked", which accessBlockCode maps to NO_ACTIVE_PLAN
        // when access is denied.
        String status = json.optString("status", "blocked");
        String reasonCode = json.optString("reason_code");
        if (!isNonBlank2(reasonCode)) {
            reasonCode = null;
        }
        // A top-level reason_code wins; source.deny_reason is used only when the first is absent
        // or not plain text.
        if (reasonCode == null) {
            reasonCode = source2.optString("deny_reason");
            if (!isNonBlank2(reasonCode)) {
                reasonCode = null;
            }
        }
        String planName = source2.optString("plan_name");
        if (!isNonBlank2(planName)) {
            planName = null;
        }
        Long periodEndMillis = null;
        // The billing period end is only reported for promotions.
        if (promotionId != null) {
            String periodEnd = source2.optString("current_period_end");
            if (!isNonBlank2(periodEnd)) {
                periodEnd = null;
            }
            if (periodEnd != null) {
                Object result;
                try {
                    Object parsed;
                    try {
                        // Tries an offset date-time first, then a plain instant. Any failure
                        // leaves periodEndMillis null instead of throwing.
                        parsed = OffsetDateTime.parse(periodEnd).toInstant();
                    } catch (Throwable th) {
                        parsed = MessagingHelpers.toFailure(th);
                    }
                    Instant instant = (Instant) (parsed instanceof Result.Failure ? null : parsed);
                    if (instant == null) {
                        Object fallback;
                        try {
                            fallback = Instant.parse(periodEnd);
                        } catch (Throwable th) {
                            fallback = MessagingHelpers.toFailure(th);
                        }
                        instant = (Instant) (fallback instanceof Result.Failure ? null : fallback);
                    }
                    result = instant != null ? Long.valueOf(instant.toEpochMilli()) : null;
                } catch (Throwable th) {
                    result = MessagingHelpers.toFailure(th);
                }
                periodEndMillis = (Long) (result instanceof Result.Failure ? null : result);
            }
        }
        // Argument order must match the EntitlementSnapshot constructor.
        return new EntitlementSnapshot(newSessionsAllowed, credentialIssueAllowed, customProfilesEnabled, builtInProfiles, allowedRegions, version, maxDevices, maxCustomProfiles, status, reasonCode, planName, promotionId, periodEndMillis);
    }

    /**
     * True when the access token, tenant id and user id are all plain text. A refreshable session
     * also needs a plain-text refresh token, so a refreshable session with a null refresh token is
     * incomplete.
     */
    public static final boolean hasCompleteIdentity(AuthSession auth) {
        if (isNonBlank(auth.accessToken)) {
            TenantContext tenant = auth.tenant;
            if (isNonBlank(tenant.tenantId) && isNonBlank(tenant.userId)) {
                if (auth.isRefreshable()) {
                    String refreshToken = auth.refreshToken;
                    if (refreshToken == null || !isNonBlank2(refreshToken)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public static final boolean isAuthorizationUsable(AuthSession auth) { return hasCompleteIdentity(auth); }

    /**
     * Throws IllegalArgumentException unless the previous session has a complete tenant and user
     * and the refreshed session keeps both, compared case-sensitively, and carries a plain-text
     * access token.
     */
    public static final void requireSameIdentity(AuthSession previous, AuthSession refreshed) {
        Intrinsics.checkNotNullParameter(previous, "previous");
        Intrinsics.checkNotNullParameter(refreshed, "refreshed");
        String tenantId = previous.tenant.tenantId;
        String userId = previous.tenant.userId;
        if (!isNonBlank2(tenantId) || !isNonBlank2(userId)) {
            throw new IllegalArgumentException("Existing Android authorization identity is incomplete");
        }
        if (!isNonBlank2(refreshed.accessToken) || !refreshed.tenant.tenantId.equals(tenantId) || !refreshed.tenant.userId.equals(userId)) {
            throw new IllegalArgumentException("Refreshed Android authorization changed the authenticated identity");
        }
    }

    /**
     * Looks up name in the environment and returns its normalized HTTPS origin; a missing or
     * invalid value throws IllegalArgumentException naming the key.
     */
    public static String requireBaseUrl(String name, Map environment) {
        String raw = (String) environment.get(name);
        String origin = normalizeHttpsOrigin(raw);
        if (origin == null) {
            throw new IllegalArgumentException("Android API configuration is missing a valid " + name + " for this build environment");
        }
        return origin;
    }

    /**
     * A valid WELRALIO_CONTROL_PLANE_BASE_URL is used for all seven services. Without it, each
     * per-service key is required, and the first missing or invalid one, in the order read below,
     * throws.
     */
    public static TunnelServiceBaseUrls endpointsFromEnv(Map environment) {
        String controlPlane = normalizeHttpsOrigin((String) environment.get("WELRALIO_CONTROL_PLANE_BASE_URL"));
        if (controlPlane != null) {
            return endpointsFor(controlPlane);
        }
        String authBaseUrl = requireBaseUrl("AUTH_BASE_URL", environment);
        String billingBaseUrl = requireBaseUrl("BILLING_BASE_URL", environment);
        String profileRuleBaseUrl = requireBaseUrl("PROFILE_RULE_BASE_URL", environment);
        String deviceSessionBaseUrl = requireBaseUrl("DEVICE_SESSION_BASE_URL", environment);
        String gatewayControlBaseUrl = requireBaseUrl("GATEWAY_CONTROL_BASE_URL", environment);
        String diagnosticsBaseUrl = requireBaseUrl("DIAGNOSTICS_BASE_URL", environment);
        return new TunnelServiceBaseUrls(
                authBaseUrl, billingBaseUrl, profileRuleBaseUrl, deviceSessionBaseUrl, gatewayControlBaseUrl, diagnosticsBaseUrl, requireBaseUrl("NOTIFICATIONS_BASE_URL", environment));
    }

    /**
     * The one setting that points the service origins at another server: the system property
     * welralio.service_origin when set, else the origin the code names.
     */
    public static String serviceOrigin(String origin) {
        return System.getProperty("welralio.service_origin", origin);
    }

    /**
     * Fills all seven service slots with the same origin; a value that is not an HTTPS origin
     * throws instead of returning.
     */
    public static TunnelServiceBaseUrls endpointsFor(String endpoint) {
        String origin = normalizeHttpsOrigin(endpoint);
        if (origin == null) {
            throw new IllegalArgumentException("The Android control-plane endpoint must be an HTTPS origin");
        }
        return new TunnelServiceBaseUrls(origin, origin, origin, origin, origin, origin, origin);
    }

    /**
     * Returns the trimmed origin without trailing slashes, or null. It accepts a case-insensitive
     * https scheme, a non-blank host, an empty path or "/", no user info, query or fragment, and a
     * default port or one from 1 to 65535.
     */
    public static String normalizeHttpsOrigin(String raw) {
        Object obj;
        // Null is treated like empty text and gives null.
        String str = raw != null ? StringsKt.trim(raw).toString() : null;
        if (str == null) {
            str = "";
        }
        // Text containing "$(" is rejected before parsing.
        if (str.length() == 0 || StringsKt.contains(str, "$(", false)) {
            return null;
        }
        try {
            obj = new URI(str);
        } catch (Throwable th) {
            obj = MessagingHelpers.toFailure(th);
        }
        URI uri = (URI) (obj instanceof Result.Failure ? null : obj);
        if (uri == null || !StringsKt.equals(uri.getScheme(), "https", true)) {
            return null;
        }
        String host = uri.getHost();
        // A path of "/" is accepted and then stripped below, so an origin written with or without
        // a final "/" gives the same result; any other path, such as "/api", gives null.
        if (host == null || StringsKt.isBlank(host) || uri.getRawUserInfo() != null || uri.getRawQuery() != null || uri.getRawFragment() != null || !ArraysKt.toSet(new String[]{"", "/"}).contains(uri.getRawPath())) {
            return null;
        }
        int port = uri.getPort();
        // getPort is -1 when no port is written; a written port of 0 fails both tests.
        if (port == -1 || 1 <= port && port < 65536) {
            // The input text is returned as written, apart from trimming, so scheme and host
            // letter case are kept.
            return StringsKt.trimEnd(str, '/');
        }
        return null;
    }

    /**
     * Reads a required boolean from object, preferring the first key when present. The value must
     * be a JSON boolean, so the string "true" or a number fails.
     */
    public static boolean readRequiredBoolean(String oauthDate, String userDate, JSONObject object) {
        try {
            Object value;
            // A present first key is used even when its value is not boolean; the second key is
            // not tried then, and the read fails.
            if (object.has(oauthDate)) {
                value = object.opt(oauthDate);
            } else {
                value = object.opt(userDate);
            }
            Boolean flag = value instanceof Boolean ? (Boolean) value : null;
            if (flag == null) {
                throw new IOException("Billing returned incomplete Android entitlement authority");
            }
            return flag;
        } catch (Throwable th) {
            // Rethrows the IOException unchecked, so callers need not declare it.
            throw sneakyThrow(th);
        }
    }

    /**
     * Returns a positive int read from key, or 0 for missing, non-numeric, fractional,
     * out-of-range or non-positive values.
     */
    public static final int readPositiveInt(String key, JSONObject object) {
        Object value = object.opt(key);
        Integer parsed;
        if (value instanceof Integer) {
            parsed = (Integer) value;
        } else if (value instanceof String) {
            // Text must be a whole integer: "12" gives 12, while "12.0" and "1e3" give 0.
            parsed = StringsKt.toIntOrNull((String) value);
        } else if (value instanceof Number) {
            // Other numbers go through BigDecimal and intValueExact: 3.0 gives 3, while 3.5 or a
            // long above the int range throws ArithmeticException, which gives 0.
            try {
                String text = ((Number) value).toString();
                BigDecimal decimal;
                try {
                    if (StringsKt.toDoubleOrNull(text) != null) {
                        decimal = new BigDecimal(text);
                    } else {
                        decimal = null;
                    }
                } catch (NumberFormatException e) {
                    decimal = null;
                }
                if (decimal != null) {
                    parsed = decimal.intValueExact();
                } else {
                    parsed = null;
                }
            } catch (ArithmeticException e) {
                parsed = null;
            }
        } else {
            parsed = null;
        }
        if (parsed != null && parsed.intValue() > 0) {
            return parsed;
        }
        return 0;
    }

    /**
     * Copies each plain-text element of values, keeping order and duplicates; a null array gives
     * an empty list, and blank or padded elements are dropped.
     */
    public static List readStringList(JSONArray values) {
        if (values == null) {
            return EmptyList.INSTANCE;
        }
        ArrayList list = new ArrayList();
        for (int c2 = 0; c2 < values.length(); c2++) {
            String optString = values.optString(c2);
            String result = isNonBlank2(optString) ? optString : null;
            if (result != null) {
                list.add(result);
            }
        }
        return list;
    }

    /**
     * Maps a snapshot to the reason access is blocked. Null means nothing is blocked, and no
     * snapshot at all is UNAVAILABLE.
     */
    public static AccessBlockReason accessBlockCode(EntitlementSnapshot snapshot) {
        AccessBlockReason unavailable = AccessBlockReason.UNAVAILABLE;
        if (snapshot == null) {
            return unavailable;
        }
        // Both enforcement flags must allow access for the result to be null; one false flag is
        // enough to look for a reason.
        if (snapshot.newSessionsAllowed && snapshot.credentialIssueAllowed) {
            return null;
        }
        // Matching ignores case by lowercasing with Locale.ROOT, so "EXPIRED" counts as expired.
        String status = snapshot.status.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(status, "toLowerCase(...)");
        String currentReasonCode = snapshot.reasonCode;
        String reason = (currentReasonCode == null ? "" : currentReasonCode).toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(reason, "toLowerCase(...)");
        // Checks run in a fixed order: expired, suspended, payment pending, limit reached, no
        // plan. For example, status "expired" with reason "device_limit_reached" gives EXPIRED.
        if (status.equals("expired") || ArraysKt.toSet(new String[]{"subscription_expired", "promotion_expired"}).contains(reason)) {
            return AccessBlockReason.EXPIRED;
        }
        if (status.equals("suspended") || ArraysKt.toSet(new String[]{"subscription_suspended", "account_suspended"}).contains(reason)) {
            return AccessBlockReason.SUSPENDED;
        }
        if (status.equals("past_due") || ArraysKt.toSet(new String[]{"payment_processing", "payment_past_due"}).contains(reason)) {
            return AccessBlockReason.PAYMENT_PENDING;
        }
        if (ArraysKt.toSet(new String[]{"device_limit_reached", "usage_limit_reached", "monthly_usage_limit_reached"}).contains(reason)) {
            return AccessBlockReason.LIMIT_REACHED;
        }
        // Anything unmatched, such as status "active" with no reason, falls to UNAVAILABLE.
        return (status.equals("blocked") || ArraysKt.toSet(new String[]{"no_subscription", "no_active_access"}).contains(reason)) ? AccessBlockReason.NO_ACTIVE_PLAN : unavailable;
    }

    /**
     * Decides whether a failed connect may be retried. Routing failures retry for the two gateway
     * readiness reasons, and API failures follow the rules below. I/O failures defer to
     * isRetryableIoException, and any other exception is not retried.
     */
    public static final boolean isRetryableConnectFailure(Exception failure) {
        if (failure instanceof RoutingException) {
            return ArraysKt.toSet(new ConnectBlockReason[]{ConnectBlockReason.GATEWAY_INELIGIBLE, ConnectBlockReason.GATEWAY_RUNTIME_NOT_READY}).contains(((RoutingException) failure).error);
        }
        if (failure instanceof ApiException) {
            ApiException apiFailure = (ApiException) failure;
            String errorCode = apiFailure.errorCode;
            int statusCode = apiFailure.statusCode;
            // Two error groups retry regardless of the retryable flag: the listed conflict codes
            // on a 409 from the connect-bundles path, and region-unavailable codes at any status.
            if ((statusCode != 409 || !Intrinsics.areEqual(apiFailure.path, "/v1/vpn-sessions/connect-bundles")
                    || !ArraysKt.toSet(new String[]{"sessions.connection_bundle_secret_unrecoverable",
                    "CONNECTION_BUNDLE_SECRET_UNRECOVERABLE", "sessions.idempotency_pending", "idempotency_pending"})
                    .contains(errorCode))
                    && !ArraysKt.toSet(new String[]{"gateway.region_unavailable", "region_unavailable"}).contains(errorCode)) {
                // Otherwise a status of 408, 425, 429 or 5xx gateway/server retries unless
                // retryable is exactly FALSE. For example, 503 with retryable null retries, 503
                // with FALSE does not, and 404 never does.
                if (Intrinsics.areEqual(apiFailure.retryable, Boolean.FALSE) || !ArraysKt.toSet(new Integer[]{408, 425, 429, 500, 502, 503, 504}).contains(statusCode)) {
                    return false;
                }
            }
            return true;
        }
        if (failure instanceof IOException) {
            return isRetryableIoException((IOException) failure);
        }
        return false;
    }

    /**
     * Narrower than the connect check: only 502, 503 and 504 retry, unless flagged non-retryable;
     * I/O errors use the same rule as the connect check.
     */
    public static final boolean isRetryableUpstreamFailure(Exception failure) {
        if (failure instanceof ApiException) {
            Set statuses = ArraysKt.toSet(new Integer[]{502, 503, 504});
            ApiException apiFailure = (ApiException) failure;
            if (statuses.contains(apiFailure.statusCode) && !Intrinsics.areEqual(apiFailure.retryable, Boolean.FALSE)) {
                return true;
            }
        } else if (failure instanceof IOException) {
            return isRetryableIoException((IOException) failure);
        }
        return false;
    }

    /**
     * TLS, protocol and interrupt failures are final. SocketTimeoutException is an
     * InterruptedIOException, so it is excluded from that last test, and timeouts, like every
     * other IOException, are retried.
     */
    public static final boolean isRetryableIoException(IOException failure) {
        return ((failure instanceof SSLException) || (failure instanceof ProtocolException) || ((failure instanceof InterruptedIOException) && !(failure instanceof SocketTimeoutException))) ? false : true;
    }

    /**
     * Same test as isNonBlank2; null is rejected by Intrinsics before the check.
     */
    public static final boolean isNonBlank(String receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return isNonBlank2(receiver);
    }

    public static final boolean isNonBlank2(String receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        // Rejects blank text, text with leading or trailing whitespace, and "null" in any case: "
        // a" and "NULL" give false, while "a b" gives true.
        return (StringsKt.isBlank(receiver) || !receiver.equals(StringsKt.trim(receiver).toString()) || receiver.equalsIgnoreCase("null")) ? false : true;
    }

    /** A usable text value: non-blank, without surrounding whitespace and not the text "null". */
    public static boolean isPlainText(String value) {
        return value != null && isNonBlank2(value);
    }

    /** An identifier as the server issues them: plain text of letters, digits and . _ : - (at most 128). */
    public static boolean isValidId(String value) {
        // For example, "reg.eu-1:a" passes, while "a b" and a 129-character id fail.
        return isPlainText(value) && value.length() <= 128 && value.matches("[A-Za-z0-9._:-]+");
    }

    /**
     * Same rules as isRetryableConnectFailure.
     */
    public static boolean isRetryableConflict(Exception failure) {
        return isRetryableConnectFailure(failure);
    }

    /**
     * A sign-in attempt token or nonce as the server issues them: plain text of 16 to 512 URL-safe
     * characters (letters, digits and . _ ~ -).
     */
    public static boolean isValidNonce(String value) {
        // A 15-character token fails the length, and one containing '+' or '/' fails the character
        // set.
        return isPlainText(value) && value.matches("[A-Za-z0-9._~-]{16,512}");
    }

    /**
     * Same rules as isRetryableConnectFailure.
     */
    public static boolean isTransientHttpFailure(Exception failure) {
        return isRetryableConnectFailure(failure);
    }

    /**
     * Same rules as isValidId.
     */
    public static boolean isValidIdentifier(String value) {
        return isValidId(value);
    }

    /**
     * Same rules as isValidId.
     */
    public static boolean isWellFormedId(String value) {
        return isValidId(value);
    }

    /**
     * Same rules as isPlainText.
     */
    public static boolean hasIdValue(String value) {
        return isPlainText(value);
    }

    /**
     * Same rules as matchesRegionPolicy, with the arguments passed in the same order.
     */
    public static boolean isRegionSelectionConsistent(String preferredRegion, String selectionPreference, String regionId, boolean failoverActive) {
        return matchesRegionPolicy(preferredRegion, selectionPreference, regionId, failoverActive);
    }

    /**
     * Same rules as readPositiveInt, so absent or non-positive values give 0.
     */
    public static int readIntField(String key, JSONObject object) {
        return readPositiveInt(key, object);
    }

    /** An auth epoch: plain text of at most 128 characters. */
    public static boolean isValidEpoch(String value) {
        return isPlainText(value) && value.length() <= 128;
    }

    /** The value as a JSON string literal, as the canonical form of signed documents writes it. */
    public static String toJsonString(String value) {
        // Differs from quoteJsonString: only control characters below 0x20 are escaped, and
        // non-ASCII characters pass through unchanged, so the two give different text for the same
        // non-ASCII input.
        StringBuilder out = new StringBuilder(value.length() + 2).append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"' -> out.append("\\\"");
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                case '\r' -> out.append("\\r");
                case '\t' -> out.append("\\t");
                case '\b' -> out.append("\\b");
                case '\f' -> out.append("\\f");
                default -> {
                    if (c < 0x20) {
                        out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
            }
        }
        return out.append('"').toString();
    }

    /**
     * Returns the current thread's remaining budget when it is at most 30000 ms, otherwise 30000.
     * With no budget set, or with 45000 ms left, it is 30000; with 1200 ms left, it is 1200.
     */
    public static long currentTimeoutMillis() {
        OperationBudget operation = (OperationBudget) OperationBudget.currentOperation.get();
        if (operation != null) {
            long remaining = operation.remainingMillis();
            if (remaining <= 30000L) {
                return remaining;
            }
        }
        return 30000L;
    }

    /**
     * Makes currentOperation the thread's budget while block runs, then puts back whatever was
     * there before, on return or on throw, so nested calls unwind correctly.
     */
    public static Object runWithContext(OperationBudget currentOperation, Function0 block) {
        ThreadLocal threadLocal = OperationBudget.currentOperation;
        OperationBudget previous = (OperationBudget) threadLocal.get();
        // Passing null runs the block with no budget, so currentTimeoutMillis inside it gives the
        // 30000 ms cap.
        if (currentOperation == null) {
            threadLocal.remove();
        } else {
            threadLocal.set(currentOperation);
        }
        try {
            if (currentOperation != null) {
                currentOperation.remainingMillis();
            }
            Object invoke = block.invoke();
            // An empty slot before the call is cleared again rather than left holding the inner
            // budget.
            if (previous == null) {
                OperationBudget.currentOperation.remove();
                return invoke;
            }
            OperationBudget.currentOperation.set(previous);
            return invoke;
        } catch (Throwable th) {
            if (previous == null) {
                OperationBudget.currentOperation.remove();
            } else {
                OperationBudget.currentOperation.set(previous);
            }
            throw th;
        }
    }

    /** Runs a cleanup whose own failure must not replace the error being handled: it is dropped. */
    public static void runGuarded(Function0 cleanup) {
        // Catches Throwable, so Errors from the cleanup are dropped as well.
        try {
            cleanup.invoke();
        } catch (Throwable ignored) {
            MessagingHelpers.toFailure(ignored);
        }
    }

    /**
     * Runs operation under a new OperationBudget(3, 3000L) that replaces the caller's budget for
     * the call's duration.
     */
    public static Object runWithLookupTimeout(Function0 operation) {
        return runWithContext(new OperationBudget(3, 3000L), operation);
    }

    /**
     * True when all three values are plain text and none is blank or "reg_auto", and the candidate
     * matches the preference unless the preference is "auto". The flag must equal whether the
     * candidate moved away from a concrete current selection. Example: current "eu1", preference
     * "auto", candidate "us1" gives true only when the flag is true.
     */
    public static boolean matchesRegionPolicy(String currentSelection, String userPreference, String candidate, boolean failedAtByGateway) {
        return !StringsKt.isBlank(currentSelection) && !currentSelection.equals("reg_auto") && !StringsKt.isBlank(userPreference) && !userPreference.equals("reg_auto") && !StringsKt.isBlank(candidate) && !candidate.equals("reg_auto") && isNonBlank2(currentSelection) && isNonBlank2(userPreference) && isNonBlank2(candidate) && (userPreference.equals("auto") || candidate.equals(userPreference)) && (!currentSelection.equals("auto") && !candidate.equals(currentSelection)) == failedAtByGateway;
    }

    /**
     * "auto" and "reg_auto" are placeholders, not regions, so they give false.
     */
    public static boolean isConcreteRegion(String regionId) {
        return isNonBlank2(regionId) && !regionId.equals("auto") && !regionId.equals("reg_auto");
    }

    /**
     * Picks the region to request. A concrete user choice wins; otherwise a single usable region
     * from the list is used; otherwise the result is "auto".
     */
    public static String resolvePreferredRegion(String userPreferredRegion, List regions) {
        String requested = StringsKt.trim(userPreferredRegion).toString();
        // Trimmed blank text and "reg_auto" both mean automatic; " eu1 " returns "eu1".
        if (StringsKt.isBlank(requested) || requested.equals("reg_auto")) {
            requested = null;
        }
        if (requested == null) {
            requested = "auto";
        }
        if (!requested.equals("auto")) {
            return requested;
        }
        // Regions are trimmed, kept only where the UsableAuthorityAdapter predicate accepts them,
        // and deduplicated.
        TransformingSequence mapped = new TransformingSequence(CollectionsKt.asSequence(regions), TrimAdapter.INSTANCE);
        List candidates = SequencesKt.toList(SequencesKt.distinct(new FilteringSequence(mapped, true, UsableAuthorityAdapter.INSTANCE)));
        // An automatic entry anywhere in the list makes the result automatic, even alongside
        // concrete regions.
        for (String candidate : (List<String>) candidates) {
            if (Intrinsics.areEqual(candidate, "auto") || Intrinsics.areEqual(candidate, "reg_auto")) {
                return "auto";
            }
        }
        // Exactly one distinct candidate is used. Two or more, or none, fall back to "auto", so ["
        // eu1", "eu1 "] collapses to "eu1".
        String single = (String) CollectionsKt.singleOrNull(candidates);
        if (single != null) {
            return single;
        }
        return "auto";
    }

    /**
     * Quotes value as a JSON string literal, escaping everything that is not printable ASCII, so
     * the output is pure ASCII.
     */
    public static String quoteJsonString(String value) {
        StringBuilder builder = new StringBuilder(value.length() + 2);
        builder.append('"');
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '\b':
                    builder.append("\\b");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\f':
                    builder.append("\\f");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '"':
                    builder.append("\\\"");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                default:
                    // Printable ASCII is kept, everything else becomes a \\uXXXX escape.
                    if (' ' <= ch && ch < 0x7f) {
                        builder.append(ch);
                    } else {
                        builder.append("\\u");
                        builder.append(String.format(Locale.ROOT, "%04x", (int) ch));
                    }
                    break;
            }
        }
        return builder.append('"').toString();
    }

    /**
     * Reads an optional array of non-blank strings under str. An absent key gives an empty set. A
     * non-array value, or any element that is not a plain-text string, throws
     * IllegalArgumentException. Duplicates collapse, and first-seen order is kept.
     */
    public static Set readNonEmptyStringSet(String str, JSONObject rpc) throws JSONException {
        if (!rpc.has(str)) {
            return EmptySet.INSTANCE;
        }
        JSONArray optJSONArray = rpc.optJSONArray(str);
        if (optJSONArray == null) {
            throw new IllegalArgumentException(str + " must be an array");
        }
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        for (int c2 = 0; c2 < optJSONArray.length(); c2++) {
            Object optString = optJSONArray.get(c2);
            String str2 = optString instanceof String ? (String) optString : null;
            if (str2 != null && isNonBlank2(str2)) {
                linkedHashSet.add(str2);
                continue;
            }
            throw new IllegalArgumentException(str + " must contain non-empty strings");
        }
        return linkedHashSet;
    }

    /**
     * Reads the optional "ports" array as distinct ints from 1 to 65535, in first-seen order.
     * Absent gives an empty set, and any bad element rejects the whole array.
     */
    public static Set readPortSet(JSONObject rpc) throws JSONException {
        if (!rpc.has("ports")) {
            return EmptySet.INSTANCE;
        }
        JSONArray optJSONArray = rpc.optJSONArray("ports");
        if (optJSONArray == null) {
            throw new IllegalArgumentException("ports must be an array");
        }
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        for (int c2 = 0; c2 < optJSONArray.length(); c2++) {
            Object value = optJSONArray.get(c2);
            if (!(value instanceof Number)) {
                throw new IllegalArgumentException("ports must contain integer ports");
            }
            Number number = (Number) value;
            long longValue = number.longValue();
            // A whole-valued number is allowed, so 443.0 gives 443, but 443.5, 0 and 65536 throw.
            if (number.doubleValue() != longValue || 1L > longValue || longValue >= 65536L) {
                throw new IllegalArgumentException("ports must contain integer ports from 1 through 65535");
            }
            linkedHashSet.add((int) longValue);
        }
        return linkedHashSet;
    }

    /**
     * Builds and validates an AndroidRouteManifest from a signed route segment. Route mode and
     * traffic scope must agree, and rule sets are merged from the segment and its optional rules
     * object. The package sets are placed according to the mode.
     */
    public static AndroidRouteManifest insertCurrentRoute(JSONObject segment) throws JSONException {
        Intrinsics.checkNotNullParameter(segment, "segment");
        String routeModeValue = segment.optString("route_mode");
        RouteMode mode = HelperDispatcher.parseRouteMode(routeModeValue);
        String str2 = segment.optString("profile_ref");
        if (!isNonBlank2(str2)) {
            str2 = null;
        }
        if (str2 == null) {
            // profile_ref must be plain text; it also selects the AppProfile below and is passed
            // to the traffic-scope parse.
            throw new IllegalArgumentException("Signed profile_ref is missing");
        }
        String str3 = segment.optString("traffic_scope");
        TrafficScope scope = HelperDispatcher.parseTrafficScope(str3, str2);
        // A full-device route mode requires the ALL_DEVICE scope, and the ALL_DEVICE scope
        // requires that mode; any other pairing throws.
        if ((scope == TrafficScope.ALL_DEVICE) != (mode == RouteMode.FULL_DEVICE)) {
            throw new IllegalArgumentException("Signed traffic_scope and Android route_mode disagree");
        }
        JSONObject obj;
        // rules may be absent, giving empty rule sets, but when present it must be an object.
        if (segment.has("rules")) {
            obj = segment.optJSONObject("rules");
            if (obj == null) {
                throw new IllegalArgumentException("rules must be an object");
            }
        } else {
            obj = new JSONObject();
        }
        // Each set is the segment's entries followed by the rules object's, with duplicates
        // dropped; the cast relies on SetsKt.plus returning a LinkedHashSet.
        LinkedHashSet domainElements = (LinkedHashSet) SetsKt.plus(readNonEmptyStringSet("domains", segment), readNonEmptyStringSet("domains", obj));
        Iterable wildcardElements = (LinkedHashSet) SetsKt.plus(readNonEmptyStringSet("wildcard_domains", segment), readNonEmptyStringSet("wildcard_domains", obj));
        ArrayList wildcardPatterns = new ArrayList(CollectionsKt.collectionSizeOrDefault(wildcardElements, 10));
        // Wildcard entries always carry a leading "*." label.
        for (String pattern : (Iterable<String>) wildcardElements) {
            // A pattern without the prefix gets it, so "a.b" becomes "*.a.b", while "*.a.b" is
            // kept as is.
            if (!StringsKt.startsWith(pattern, "*.", false)) {
                pattern = "*.".concat(pattern);
            }
            wildcardPatterns.add(pattern);
        }
        // Exact domains and wildcard patterns are combined into one target set, exact domains
        // first.
        LinkedHashSet domainTargets = (LinkedHashSet) SetsKt.plus(domainElements, wildcardPatterns);
        LinkedHashSet cidrElements = (LinkedHashSet) SetsKt.plus(readNonEmptyStringSet("cidrs", segment), readNonEmptyStringSet("cidrs", obj));
        LinkedHashSet androidPackages = (LinkedHashSet) SetsKt.plus(readNonEmptyStringSet("android_packages", segment), readNonEmptyStringSet("android_packages", obj));
        LinkedHashSet browserCapturePackages = (LinkedHashSet) SetsKt.plus(readNonEmptyStringSet("browser_capture_packages", segment), readNonEmptyStringSet("browser_capture_packages", obj));
        String fallbackPolicy = segment.optString("fallback_policy", "bypass_unknown");
        String profileId = str2.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(profileId, "toLowerCase(...)");
        AppProfile profile;
        // Matching ignores case after the Locale.ROOT lowercasing; any name not in this list
        // becomes CUSTOM.
        switch (profileId) {
            case "telegram":
                profile = AppProfile.TELEGRAM;
                break;
            case "claude":
                profile = AppProfile.CLAUDE;
                break;
            case "gemini":
                profile = AppProfile.GEMINI;
                break;
            case "youtube":
                profile = AppProfile.YOUTUBE;
                break;
            case "reddit":
                profile = AppProfile.REDDIT;
                break;
            case "x":
                profile = AppProfile.X;
                break;
            case "grok":
                profile = AppProfile.GROK;
                break;
            case "instagram":
                profile = AppProfile.INSTAGRAM;
                break;
            case "slack":
                profile = AppProfile.SLACK;
                break;
            case "steam":
                profile = AppProfile.STEAM;
                break;
            case "facebook":
                profile = AppProfile.FACEBOOK;
                break;
            case "chatgpt":
                profile = AppProfile.CHATGPT;
                break;
            case "linkedin":
                profile = AppProfile.LINKEDIN;
                break;
            case "all_traffic":
                profile = AppProfile.ALL_TRAFFIC;
                break;
            case "discord":
                profile = AppProfile.DISCORD;
                break;
            case "netflix":
                profile = AppProfile.NETFLIX;
                break;
            case "whatsapp":
                profile = AppProfile.WHATSAPP;
                break;
            default:
                profile = AppProfile.CUSTOM;
                break;
        }
        Set account = EmptySet.INSTANCE;
        Set deviceScope;
        // android_packages fill the first package slot for EXACT_APP and BROWSER_CAPTURE and the
        // third for CUSTOM_DOMAIN_CAPTURE. browser_capture_packages fill the second only for
        // BROWSER_CAPTURE. Slots a mode does not use are empty.
        if (mode != RouteMode.EXACT_APP && mode != RouteMode.BROWSER_CAPTURE) {
            deviceScope = account;
        } else {
            deviceScope = androidPackages;
        }
        Set accountScope2;
        if (mode == RouteMode.BROWSER_CAPTURE) {
            accountScope2 = browserCapturePackages;
        } else {
            accountScope2 = account;
        }
        Set domainCapturePackages = mode != RouteMode.CUSTOM_DOMAIN_CAPTURE ? account : androidPackages;
        LinkedHashSet ports = (LinkedHashSet) SetsKt.plus(readPortSet(segment), readPortSet(obj));
        // UDP is required unless the segment says false.
        boolean candidate = segment.optBoolean("udp_required", true);
        // Only the three listed fallback policies set strict; the default "bypass_unknown" does
        // not.
        boolean strict = ArraysKt.toSet(new String[]{"block_unknown", "strict_block_unknown", "strict_no_leak"}).contains(fallbackPolicy);
        AndroidRouteManifest current = new AndroidRouteManifest(profile, mode, scope, deviceScope, accountScope2, domainCapturePackages,
                domainTargets, cidrElements, ports, candidate, fallbackPolicy, strict, 16);
        // The manifest is checked before being returned.
        MessagingHelpers.validateManifest(current);
        return current;
    }

    public static RegionSelection parseRegionSelection(JSONObject currentRoute) {
        return readRegionSelection(currentRoute);
    }

    /**
     * Reads failover region state from a session. Without gateway_region_search, it is built from
     * region_id or preferred_region_id. With that object, it reads unavailable-region times and
     * the after and initial regions. Placeholder and non-plain ids become null.
     */
    public static RegionSelection readRegionSelection(JSONObject currentRoute) {
        JSONObject map = currentRoute.optJSONObject("gateway_region_search");
        if (map == null) {
            String regionId = currentRoute.optString("region_id");
            Intrinsics.checkNotNullExpressionValue(regionId, "optString(...)");
            // A concrete region_id with exclude_current_gateway (default true) goes in the first
            // slot, leaving the third null; with the flag false, it fills both the first and third
            // slots.
            if (isConcreteRegion(regionId)) {
                String objectInitialRegionId = currentRoute.optString("region_id");
                boolean shouldShowForLocale = currentRoute.optBoolean("exclude_current_gateway", true);
                if (shouldShowForLocale) {
                    String excludedRegionId = objectInitialRegionId == null || !isConcreteRegion(objectInitialRegionId) ? null : objectInitialRegionId;
                    return new RegionSelection(excludedRegionId, new LinkedHashMap(), null, 2);
                }
                return new RegionSelection(objectInitialRegionId, new LinkedHashMap(), objectInitialRegionId, 2);
            }
            // Without a concrete region_id, only a concrete preferred_region_id is kept, in the
            // third slot.
            LinkedHashMap allowedRegionPatterns = new LinkedHashMap();
            String preferredRegionId = currentRoute.optString("preferred_region_id");
            String objectExcludedRegionId = !isConcreteRegion(preferredRegionId) ? null : preferredRegionId;
            return new RegionSelection(null, allowedRegionPatterns, objectExcludedRegionId, 2);
        }
        // A missing times object gives an empty map.
        JSONObject wideInitialRegionId = map.optJSONObject("unavailable_region_times_uptime_ms");
        Map rejectInvalidCodePointSequences = new LinkedHashMap();
        if (wideInitialRegionId != null) {
            Iterator keys = wideInitialRegionId.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    String arrayAsLong = (String) keys.next();
                    Intrinsics.checkNotNull(arrayAsLong);
                    // Keys that are not plain text, or are placeholders, are skipped; a value that
                    // is not a number is stored as -1.
                    if (isNonBlank2(arrayAsLong) && !arrayAsLong.equals("auto") && !arrayAsLong.equals("reg_auto")) {
                        rejectInvalidCodePointSequences.put(arrayAsLong, wideInitialRegionId.optLong(arrayAsLong, -1L));
                    }
                }
            }
        }
        // after_region_id goes in the first slot and initial_region_id in the third, each only
        // when concrete.
        String afterRegionId = map.optString("after_region_id");
        String objectAfterRegionId = !isConcreteRegion(afterRegionId) ? null : afterRegionId;
        String initialRegionId = map.optString("initial_region_id");
        String objectInitialRegionId = isConcreteRegion(initialRegionId) ? initialRegionId : null;
        return new RegionSelection(objectAfterRegionId, rejectInvalidCodePointSequences, objectInitialRegionId, 2);
    }

    /**
     * Carries failover state from oldSession into newSession. The region search object and the
     * three failed-gateway fields are copied, and exclude_current_gateway is set.
     */
    public static void copyGatewayFields(JSONObject oldSession, JSONObject newSession) throws JSONException {
        JSONObject gatewayRegionSearch = oldSession.optJSONObject("gateway_region_search");
        if (gatewayRegionSearch != null) {
            // Round-tripping through text makes a deep copy, so later edits to either session do
            // not show in the other.
            newSession.put("gateway_region_search", new JSONObject(gatewayRegionSearch.toString()));
        }
        for (String typeHintKey : (List<String>) ArraysKt.asList(new String[]{"failed_gateway_ids", "failed_gateway_times_uptime_ms",
                "failed_gateway_observed_uptime_ms"})) {
            Object typeHintValue = oldSession.opt(typeHintKey);
            if (typeHintValue instanceof JSONArray) {
                newSession.put(typeHintKey, new JSONArray(((JSONArray) typeHintValue).toString()));
            } else if (typeHintValue instanceof JSONObject) { //zh:对象
                newSession.put(typeHintKey, new JSONObject(((JSONObject) typeHintValue).toString()));
            } else if (typeHintValue instanceof Number) { //zh:数字
                newSession.put(typeHintKey, typeHintValue);
            } else { //zh:其他类型，直接移除该字段
                newSession.remove(typeHintKey);
            }
        }
        // Written on every call, as true when oldSession lacks it.
        newSession.put("exclude_current_gateway", oldSession.optBoolean("exclude_current_gateway", true));
    }

    /**
     * Builds a FailedGatewayTracker from a session. Ids come from failed_gateway_ids and possibly
     * the current gateway, each with a failure time, and entries are pruned against uptimeElapsed.
     */
    public static FailedGatewayTracker parseFailedGateways(JSONObject currentRegionInfo, long uptimeElapsed) {
        Intrinsics.checkNotNullParameter(currentRegionInfo, "config");
        FailedGatewayTracker operation = new FailedGatewayTracker(0);
        JSONObject propertyOrNull = currentRegionInfo.optJSONObject("failed_gateway_times_uptime_ms");
        long optLong = currentRegionInfo.optLong("failed_gateway_observed_uptime_ms", -1L);
        JSONArray optJSONArray = currentRegionInfo.optJSONArray("failed_gateway_ids");
        if (optJSONArray == null) {
            optJSONArray = new JSONArray();
        }
        IntProgression optLastByteOf = RangesKt.until(0, optJSONArray.length());
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(optLastByteOf, 10));
        Iterator it = optLastByteOf.iterator();
        while (((IntProgressionIterator) it).hasNext()) {
            arrayList.add(optJSONArray.optString(((IntProgressionIterator) it).nextInt()));
        }
        ArrayList F0 = (ArrayList) CollectionsKt.toMutableList(arrayList);
        // The current gateway is counted as failed only when there are no per-gateway times and
        // exclude_current_gateway is true or missing.
        if (propertyOrNull == null && currentRegionInfo.optBoolean("exclude_current_gateway", true)) {
            F0.add(currentRegionInfo.optString("gateway_id"));
        }
        Sequence g0 = CollectionsKt.asSequence(F0);
        TransformingSequence r2Var = new TransformingSequence(g0, TrimAdapter.INSTANCE);
        // Ids are trimmed, kept where the UsableAuthorityAdapter predicate accepts them, and
        // deduplicated in order, so "g1" and " g1 " count once.
        Sequence fVar = SequencesKt.distinct(new FilteringSequence(r2Var, true, UsableAuthorityAdapter.INSTANCE));
        // At most the first 16 distinct ids are kept; both branches stop at 16.
        Sequence obj = (Object) fVar instanceof DropTakeSequence ? ((DropTakeSequence) (Object) fVar).take(16) : new TakeSequence(fVar, 16);
        AbstractCollection destination$iv$iv = new LinkedHashSet();
        SequencesKt.toCollection(obj, destination$iv$iv);
        Iterator keys = destination$iv$iv.iterator();
        Intrinsics.checkNotNullExpressionValue(keys, "iterator(...)");
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // With a per-gateway times object, each id takes its own time, or -1 when missing.
            // Without one, every id shares failed_gateway_observed_uptime_ms, or -1. For example,
            // ids g1 and g2 with an observed time of 5000 both get 5000.
            operation.failedAtByGateway.put(key, propertyOrNull != null ? propertyOrNull.optLong(key, -1L) : optLong);
        }
        // Pruning runs before the tracker is returned, so the caller gets it already pruned for
        // uptimeElapsed.
        operation.pruneAndListFailures(uptimeElapsed);
        return operation;
    }

    /**
     * Returns a localized device-limit message for a device awaiting approval because the limit
     * was reached, or null for any other state, including a null identity.
     */
    public static String buildDeviceLimitMessage(DeviceIdentity identity) {
        String authorizationReason = identity != null ? identity.authorizationState : null;
        // A null identity makes the first comparison fail, so identity.authorizationReason is not
        // read on null.
        if (!Intrinsics.areEqual(authorizationReason, "pending_approval") || !Intrinsics.areEqual(identity.authorizationReason, "device_limit_reached")) {
            return null;
        }
        Object deviceApprovalRequestId = LocalizedStrings.getString("\u041e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u0435 \u043d\u0435\u043d\u0443\u0436\u043d\u043e\u0435 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e, \u0447\u0442\u043e\u0431\u044b \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u044d\u0442\u043e.");
        Integer mobileGracePeriodEndsAtUptimeMs = identity.maxDevices;
        if (mobileGracePeriodEndsAtUptimeMs != null) {
            Integer remainingSeconds = identity.activeDeviceCount;
            // The detailed message needs both counts present and non-negative; otherwise the
            // shorter message below is used.
            if (remainingSeconds != null && mobileGracePeriodEndsAtUptimeMs.intValue() >= 0 && remainingSeconds.intValue() >= 0) {
                return LocalizedStrings.getString("\u041b\u0438\u043c\u0438\u0442 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432: {0}. \u0423\u0436\u0435 \u0430\u043a\u0442\u0438\u0432\u0438\u0440\u043e\u0432\u0430\u043d\u043e: {1}. {2}", String.valueOf(mobileGracePeriodEndsAtUptimeMs), String.valueOf(remainingSeconds), String.valueOf(deviceApprovalRequestId));
            }
        }
        return LocalizedStrings.getString("\u0414\u043e\u0441\u0442\u0438\u0433\u043d\u0443\u0442 \u043b\u0438\u043c\u0438\u0442 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432. {0}", String.valueOf(deviceApprovalRequestId));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased, so the original throwable is thrown unchanged. The declared
        // RuntimeException return is never produced; it only lets callers write throw
        // sneakyThrow(th).
        throw (T) thrown;
    }
}
