/*
 * Prepares the Android side of a gateway tunnel. It turns a connect workflow result into a handoff
 * config (buildCredentialConfig), and turns that config plus a route manifest into an Xray
 * egress-probe config (buildEgressProbeConfig). buildRouteKey hashes tenant, account and profile
 * selectors and pairs the hash with a fingerprint of the active non-VPN network, giving a
 * RoutingContext. buildCredentialConfig copies the workflow's RoutingContext into local_path_scope
 * and local_path_network. recordLocalPathQualification later compares those with the live network
 * before it writes an outcome into the shared PathOutcomeStore. Other helpers read a bounded
 * HTTP/1.x probe response from a TLS stream and scan EBML bytes for a block with real media data.
 */
package app.billing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.os.Build;

import app.access.BackgroundTask;
import app.android.control.AndroidConnectWorkflowResult;
import app.android.control.ConnectBlockReason;
import app.android.control.ConnectParams;
import app.android.control.EntitlementSupport;
import app.android.control.GatewayDnsVerifier;
import app.android.control.HexDigest;
import app.android.control.ProbeOutcome;
import app.android.control.PathOutcomeStore;
import app.android.control.PhysicalNetworkFunction;
import app.android.control.RoutingContext;
import app.android.control.RoutingException;
import app.android.control.TenantContext;
import app.android.control.TrimAdapter;
import app.android.control.UsableAuthorityAdapter;
import app.welralio.android.vpn.WelraLioVpnService;
import app.log.MessagingHelpers;
import app.util.CommonUtils;
import app.vpn.AndroidRouteManifest;
import app.vpn.RouteMode;
import app.welralio.ui.LayoutHelper;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.Pair;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.sequences.DropTakeSequence;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.Sequence;
import kotlin.sequences.TakeSequence;
import kotlin.sequences.TransformingSequence;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;
import kotlin.sequences.SequencesKt;
import kotlin.ranges.RangesKt;

/**
 * Every member is static; being abstract, the class is not instantiated directly.
 */
public abstract class GatewayConfigKt {

    /**
     * A shared zero-length long array; it has no elements, so one instance can be handed out
     * instead of allocating a new empty array each time.
     */
    public static final long[] EMPTY_LONG_ARRAY = {};

    /**
     * Normalizes a domain into an Xray domain rule, adding the "domain:" prefix when no rule type is given.
     */
    public static String normalizeDomainRule(String domain) {
        // Trims whitespace first, then strips every trailing dot and lowercases with the root
        // locale so the result does not depend on the device language; for example "
        // *.Example.COM. " becomes "*.example.com" at this point.
        String lowered = StringsKt.trimEnd(StringsKt.trim(domain).toString(), '.').toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowered, "toLowerCase(...)");
        // Only one leading "*." is dropped, so a wildcard domain and its bare form map to the same
        // rule; continuing the example this gives "example.com", which is returned as
        // "domain:example.com".
        String stripped = StringsKt.removePrefix(lowered, "*.");
        // The prefix test runs after lowercasing, so "Full:x" is kept as "full:x" rather than
        // wrapped; any other text, including an unrecognised type such as "geosite:x", gets
        // "domain:" placed in front.
        return !StringsKt.startsWith(stripped, "domain:", false) && !StringsKt.startsWith(stripped, "full:", false) && !StringsKt.startsWith(stripped, "regexp:", false)
                && !StringsKt.startsWith(stripped, "keyword:", false) ? "domain:".concat(stripped) : stripped;
    }

    /**
     * Returns whether the profile manifest allows public Android app egress on all ports, or on the given port
     * for custom profiles.
     */
    public static boolean hasAndroidAppEgressPort(JSONObject config, Integer port) {
        // A missing config, compatibility object or egress array gives false rather than an error,
        // so callers may pass a null manifest to mean "no allowance".
        if (config == null) {
            return false;
        }
        JSONObject compatibility = config.optJSONObject("compatibility");
        if (compatibility == null) {
            return false;
        }
        JSONArray egress = compatibility.optJSONArray("android_app_egress");
        if (egress == null) {
            return false;
        }
        IntProgression egressRange = RangesKt.until(0, egress.length());
        if (!(egressRange instanceof Collection) || !((Collection) egressRange).isEmpty()) {
            Iterator egressIterator = egressRange.iterator();
            while (((IntProgressionIterator) egressIterator).hasNext()) {
                // Elements that are not objects come back null from optJSONObject and are skipped.
                JSONObject entry = egress.optJSONObject(((IntProgressionIterator) egressIterator).nextInt());
                if (entry == null) {
                    continue;
                }
                JSONArray ports = entry.optJSONArray("ports");
                // An entry counts only when it has exactly two keys: a ports array and
                // public_destinations set to Boolean true. An extra key, a missing ports array or
                // a truthy non-boolean value disqualifies it.
                if (ports == null || entry.length() != 2 || !Intrinsics.areEqual(entry.opt("public_destinations"), Boolean.TRUE)) {
                    continue;
                }
                // An empty ports array means every port, so it matches any requested port, null
                // included; this is the only path on which a null port returns true.
                if (ports.length() == 0) {
                    return true;
                }
                // A non-empty ports array is consulted only for custom profiles and a concrete
                // port; other profile types never match by a specific port.
                if (port == null || !Intrinsics.areEqual(config.optString("profile_ref_type"), "custom")) {
                    continue;
                }
                IntProgression portRange = RangesKt.until(0, ports.length());
                if (portRange instanceof Collection && ((Collection) portRange).isEmpty()) {
                    continue;
                }
                Iterator portIterator = portRange.iterator();
                while (((IntProgressionIterator) portIterator).hasNext()) {
                    // Elements are compared by equals with the Integer, so an element holding the
                    // string "53" does not match port 53.
                    if (Intrinsics.areEqual(ports.opt(((IntProgressionIterator) portIterator).nextInt()), port)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans EBML elements for a SimpleBlock (0xA3) or Block (0xA1) whose payload has at least 1024 bytes and
     * is not all zero. BlockGroups (0xA0) are searched one level deep.
     */
    public static boolean hasMediaPayload(byte[] bytes, int offset, long limit, int depth) {
        // Recursion stops past depth 1. A top call at depth 0 or 1 scans its range, BlockGroup
        // children are scanned at depth + 1, and any call deeper than 1 returns false at once.
        if (depth <= 1) {
            long end;
            // The scan is bounded by both the caller's limit and the array length. Each step jumps
            // to the element's end; the cast to int happens only after the check at the bottom has
            // confirmed that end lies within the array.
            for (; offset < Math.min(limit, bytes.length); offset = (int) end) {
                SampleElement element = readEbmlElement(bytes, offset, limit);
                // An unreadable header ends the whole scan with false, because no later element
                // can be located without it.
                if (element == null) {
                    return false;
                }
                long id = element.id;
                int dataOffset = element.data;
                end = element.end;
                boolean unknownSize = element.unknownSize;
                if (id != 163L && id != 161L) {
                    // 160 is 0xA0. A BlockGroup's data range is scanned as its own element list; a
                    // hit inside returns true, and a miss moves on to the next sibling.
                    if (id == 160L && hasMediaPayload(bytes, dataOffset, end, depth + 1)) {
                        return true;
                    }
                } else {
                    // A block's data starts with the track number, read as a size-style varint
                    // with its length marker removed.
                    Vint trackNumber = readEbmlVarint(dataOffset, false, bytes);
                    if (trackNumber == null) {
                        return false;
                    }
                    // A block with unknown size, track number 0 or an all-ones track number is
                    // ignored instead of being treated as payload.
                    if (!unknownSize && trackNumber.value > 0L && !trackNumber.unknown) {
                        // Skip the track number, the 16-bit timecode and the flags byte.
                        int payloadStart = dataOffset + trackNumber.length + 3;
                        // The payload end is clipped to the array, so a block running past the
                        // buffer is inspected only up to the bytes present. For example, data at
                        // 100 with a one-byte track number puts the payload at 104; with end 1200
                        // that leaves 1096 bytes, which passes the 1024 check.
                        int payloadEnd = (int) Math.min(end, bytes.length);
                        if (payloadEnd - payloadStart >= 1024) {
                            IntProgression payloadRange = RangesKt.until(payloadStart, payloadEnd);
                            if (!(payloadRange instanceof Collection) || !((Collection) payloadRange).isEmpty()) {
                                Iterator iterator = payloadRange.iterator();
                                while (((IntProgressionIterator) iterator).hasNext()) {
                                    // One non-zero byte is enough; a payload of 1024 or more zero
                                    // bytes counts as empty and the scan continues.
                                    if (bytes[((IntProgressionIterator) iterator).nextInt()] != 0) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
                // A truncated element, or one of unknown size, has no reliable next sibling, so
                // scanning stops with false after that element has been checked.
                if (end > bytes.length || unknownSize) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Build routing metadata from the active platform network and profile-relevant traffic selectors.
     */
    public static RoutingContext buildRouteKey(Context context, ConnectParams params) {
        // Fails fast on a null context before any platform call is made.
        Intrinsics.checkNotNullParameter(context, "context");
        // Without a qualifying active network there is no key at all: the method returns null
        // rather than a context with a blank fingerprint.
        String networkFingerprint = activeNetworkFingerprint(context);
        if (networkFingerprint == null) {
            return null;
        }
        TenantContext tenant = params.session.tenant;
        String tenantId = tenant.id;
        String tenantName = tenant.name;
        String accountId = params.account.id;
        RouteMode routeMode = params.routeMode;
        // A missing route mode leaves a null slot in the list instead of failing.
        String wireName = routeMode != null ? routeMode.wireName : null;
        Boolean strictMode = params.strictMode;
        Integer gatewayVersion = params.entitlement.entitlementVersion;
        // The order and set of these eight values are part of the hash. Reordering, adding or
        // removing one changes every route hash, so outcomes stored under earlier hashes stop
        // matching.
        List parts = ArraysKt.asList(new Object[]{tenantId, tenantName, accountId, params.profile, params.routeLabel, wireName,
                strictMode, gatewayVersion});
        // Serialising the values as a JSON array keeps them delimited, so "ab" followed by "c"
        // hashes differently from "a" followed by "bc".
        String json = new JSONArray(parts).toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        // The hex SHA-256 of that array becomes the first RoutingContext field, the slot that
        // recordLocalPathQualification fills from local_path_scope.
        String routeHash = HexDigest.sha256Hex(json);
        String transportName = activeTransportName(context);
        // The transport name is looked up separately and can be "unknown" even when the
        // fingerprint lookup succeeded.
        return new RoutingContext(routeHash, networkFingerprint, transportName);
    }

    /**
     * Gives the same result as buildRouteKey; the call is passed through unchanged.
     */
    public static RoutingContext resolveForDevice(Context context, ConnectParams params) {
        return buildRouteKey(context, params);
    }

    /**
     * Reads an EBML element header and returns its id, data offset and end.
     */
    public static SampleElement readEbmlElement(byte[] bytes, int offset, long limit) {
        // Identifiers are read with their length marker kept, so the returned id can be compared
        // directly with values such as 163 (0xA3).
        Vint id = readEbmlVarint(offset, true, bytes);
        if (id != null) {
            int sizeOffset = offset + id.length;
            // The size varint starts right after the id bytes. For example, a one-byte id at
            // offset 10 puts the size at 11 and, with a one-byte size, the data at 12.
            Vint size = readEbmlVarint(sizeOffset, false, bytes);
            if (size != null) {
                int dataOffset = sizeOffset + size.length;
                long dataStart = dataOffset;
                // The data must start within the parent's limit, even when the element is empty.
                if (dataStart <= limit) {
                    boolean unknownSize = size.unknown;
                    long end;
                    // An unknown size (all value bits set) is taken to run to the parent's limit,
                    // because there is no length to add.
                    if (unknownSize) {
                        end = limit;
                    } else {
                        end = size.value + dataStart;
                    }
                    // The declared size must keep the end inside the parent; an element that would
                    // overrun its parent is rejected with null rather than clipped.
                    if (end <= limit && end >= dataStart) {
                        return new SampleElement(id.value, dataOffset, end, unknownSize);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns whether the other snapshot has the same identity and covers the current one's addresses and routes.
     */
    public static boolean isSameRouteIdentity(Snapshot2 current, Snapshot2 other) {
        // Both snapshots must exist and share the network handle and interruption epoch; a null on
        // either side never counts as the same identity.
        if (current != null && other != null && current.handle == other.handle && current.interruptionEpoch == other.interruptionEpoch) {
            LinkConfig link = current.link;
            LinkConfig otherLink = other.link;
            // Interface names must match exactly, where two nulls count as equal.
            if (Intrinsics.areEqual(link.interfaceName, otherLink.interfaceName)) {
                String name = link.nat64Prefix;
                boolean sameName = Intrinsics.areEqual(name, otherLink.nat64Prefix);
                boolean otherWildcard = otherLink.hasIPv4Default;
                // The NAT64 prefixes must be equal, or the current one is null while the other has
                // an IPv4 default. When the current prefix is set, the IPv4-default flags must
                // also agree. Addresses and routes only need to be contained in the other
                // snapshot's, so the check is one-way: current {A} against other {A, B} passes,
                // but not the reverse.
                if ((sameName || name == null && otherWildcard) && (name == null || link.hasIPv4Default == otherWildcard)
                        && otherLink.addresses.containsAll(link.addresses) && otherLink.routes.containsAll(link.routes)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String firstNonBlank(String... values) {
        // Candidates are tried in argument order and the first usable one wins, so callers pass
        // their preferred source first.
        for (String value : values) {
            String trimmed = value != null ? StringsKt.trim(value).toString() : null;
            // A blank value, or one reading "null" in any letter case, counts as missing, so a
            // JSON null read back as text is not used as a real value.
            if (trimmed != null && trimmed.length() > 0 && !trimmed.equalsIgnoreCase("null")) {
                return trimmed;
            }
        }
        return null;
    }

    /**
     * Keys are tried in order, and each array's elements in index order; the first element that is
     * non-empty after trimming is returned. Non-string elements are converted to text by
     * optString, and unlike firstNonBlank the text "null" is accepted here.
     */
    public static String firstNonBlankArrayValue(JSONObject json, String... keys) {
        if (json == null) {
            return null;
        }
        for (String key : keys) {
            JSONArray array = json.optJSONArray(key);
            if (array != null) {
                Iterator iterator = RangesKt.until(0, array.length()).iterator();
                while (((IntProgressionIterator) iterator).hasNext()) {
                    String value = array.optString(((IntProgressionIterator) iterator).nextInt());
                    Intrinsics.checkNotNullExpressionValue(value, "optString(...)");
                    String trimmed = StringsKt.trim(value).toString();
                    if (trimmed.length() > 0) {
                        return trimmed;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the tunnel handoff config from the gateway credential grant of a connect workflow result.
     */
    public static JSONObject buildCredentialConfig(Context context, AndroidConnectWorkflowResult result, boolean strictMode,
            String preferredRegion, RouteMode requestedRouteMode, String selectionRegion, Set failedGatewayIDs, int attempt)
            throws NoSuchAlgorithmException, JSONException {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(result, "result");
        Intrinsics.checkNotNullParameter(preferredRegion, "preferredRegion");
        Intrinsics.checkNotNullParameter(requestedRouteMode, "requestedRouteMode");
        Intrinsics.checkNotNullParameter(selectionRegion, "selectionRegion");
        Intrinsics.checkNotNullParameter(failedGatewayIDs, "failedGatewayIDs");
        JSONObject grant = result.credential;
        // A nested credential_grant object, when present, replaces the outer credential for every
        // later lookup in this method.
        JSONObject credentialGrant = grant.optJSONObject("credential_grant");
        if (credentialGrant != null) {
            grant = credentialGrant;
        }
        JSONObject secretMaterial = grant.optJSONObject("secret_material");
        if (secretMaterial == null) {
            secretMaterial = new JSONObject();
        }
        JSONObject xraySecret = secretMaterial.optJSONObject("xray");
        // The xray block is copied by serialising and reparsing it, so adding dial_address below
        // leaves the credential object unchanged.
        String xrayJson = (xraySecret == null ? new JSONObject() : xraySecret).toString();
        JSONObject xray = new JSONObject(xrayJson);
        String address = xray.optString("address");
        Intrinsics.checkNotNull(address);
        // The raw address must pass isPlainText; a failing value aborts the handoff before any
        // resolution is tried.
        if (!EntitlementSupport.isPlainText(address)) {
            throw new IllegalArgumentException("Gateway credential is missing its Xray address");
        }
        JSONObject gateway = grant.optJSONObject("gateway");
        JSONObject gatewaySelection = result.gatewaySelection;
        // When the grant carries no gateway object, gateway details are taken from the workflow's
        // gateway selection.
        if (gateway == null) {
            gateway = gatewaySelection;
        }
        String gatewayId = gateway.optString("gateway_id", gatewaySelection.optString("gateway_id"));
        Intrinsics.checkNotNullExpressionValue(gatewayId, "optString(...)");
        // The address is resolved now, before the tunnel exists, with no NAT64 prefix. An IP
        // literal is stored as given; a host name goes to the PhysicalNetworkFunction resolver,
        // and its first answer becomes dial_address.
        xray.put("dial_address", resolveGatewayAddress(address, gatewayId, null, new PhysicalNetworkFunction(context, 4)));
        JSONObject connectionConfigJson = grant.optJSONObject("connection_config");
        JSONObject connectionConfig = connectionConfigJson == null ? new JSONObject() : connectionConfigJson;
        JSONObject scopeJson = grant.optJSONObject("scope");
        JSONObject scope = scopeJson == null ? new JSONObject() : scopeJson;
        JSONObject selection = gatewaySelection.optJSONObject("gateway_selection");
        // The region may sit under a nested gateway_selection object or directly on the selection.
        JSONObject region = (selection == null ? gatewaySelection : selection).optJSONObject("region");
        String expiresAt = secretMaterial.optString("expires_at");
        // A blank expiry becomes null, so it reaches the missing-expiration error at the end of
        // the method.
        if (StringsKt.isBlank(expiresAt)) {
            expiresAt = null;
        }
        if (expiresAt != null) {
            Object parsed;
            try {
                // The expiry must be an ISO-8601 instant. A parse error is caught and turned into
                // a failure marker, which is then treated the same as no expiry.
                parsed = Instant.parse(expiresAt).toEpochMilli();
            } catch (Throwable e) {
                parsed = MessagingHelpers.createFailure(e);
            }
            Long expiresAtMillis = (Long) (parsed instanceof Result.Failure ? null : parsed);
            if (expiresAtMillis != null) {
                long expiresAtEpochMs = expiresAtMillis;
                // A credential that expires at or before the current millisecond is refused; for
                // example, expires_at equal to now throws.
                if (expiresAtEpochMs <= System.currentTimeMillis()) {
                    throw new IllegalArgumentException("Gateway credential expired before Android tunnel handoff");
                }
                JSONObject config = new JSONObject();
                JSONObject preparedSession = result.preparedSession;
                String deviceId = preparedSession.optString("device_id");
                // A device id that fails isPlainText is set to null, and org.json's put with a
                // null value stores no key, so device_id is left out.
                if (!EntitlementSupport.isPlainText(deviceId)) {
                    deviceId = null;
                }
                // Each id prefers the grant and falls back to the prepared session or the gateway
                // selection; the display name falls back to the region id.
                JSONObject withIdentity = config.put("device_id", deviceId)
                        .put("credential_id", grant.optString("credential_id"))
                        .put("vpn_session_id", grant.optString("vpn_session_id", preparedSession.optString("vpn_session_id")))
                        .put("gateway_id", gateway.optString("gateway_id", gatewaySelection.optString("gateway_id")))
                        .put("gateway_display_name", gateway.optString("display_name", gateway.optString("region_id")))
                        .put("region_id", gateway.optString("region_id"));
                String poolId = gateway.optString("pool_id");
                // pool_id is filtered the same way, and placement_epoch prefers the gateway's
                // value over the connection config's. failover_active is true only when a specific
                // region was requested and the chosen gateway lies in another one: preferred
                // "eu-1" with gateway region "us-1" gives true, and "auto" always gives false.
                JSONObject withSelection = withIdentity.put("pool_id", !EntitlementSupport.isPlainText(poolId) ? null : poolId)
                        .put("placement_epoch", gateway.optInt("placement_epoch", connectionConfig.optInt("placement_epoch")))
                        .put("runtime_config_version", connectionConfig.optInt("runtime_config_version"))
                        .put("selection_id", connectionConfig.optString("selection_id"))
                        .put("preferred_region_id", preferredRegion).put("selection_preference_id", selectionRegion)
                        .put("failover_active",
                        !preferredRegion.equals("auto") && !Intrinsics.areEqual(gateway.optString("region_id"), preferredRegion));
                // Trimmed, usable, distinct failed gateway ids.
                Sequence failedSequence = CollectionsKt.asSequence(failedGatewayIDs);
                // First, each failed gateway id is trimmed.
                TrimAdapter trim = TrimAdapter.INSTANCE;
                TransformingSequence trimmedSequence = new TransformingSequence(failedSequence, trim);
                UsableAuthorityAdapter usable = UsableAuthorityAdapter.INSTANCE;
                // The trimmed ids are then filtered by UsableAuthorityAdapter and de-duplicated,
                // keeping first-seen order.
                Sequence filteredSequence = SequencesKt.distinct(new FilteringSequence(trimmedSequence, true, usable));
                // At most the first 16 surviving ids are kept, so a long failure history cannot
                // grow the handoff without bound.
                Sequence distinctSequence = (Object) filteredSequence instanceof DropTakeSequence
                        ? ((DropTakeSequence) (Object) filteredSequence).take(16) : new TakeSequence(filteredSequence, 16);
                // A LinkedHashSet keeps that order when the ids are written to the JSON array.
                LinkedHashSet failedIds = new LinkedHashSet<>();
                SequencesKt.toCollection(distinctSequence, failedIds);
                List failedIdList = CollectionsKt.toList(failedIds);
                // A negative attempt count is clamped to 0, and adapter_type defaults to xray_core
                // when the connection config omits it.
                JSONObject withScope = withSelection.put("failed_gateway_ids", new JSONArray(failedIdList))
                        .put("failover_attempt_in_cycle", attempt >= 0 ? attempt : 0)
                        .put("requested_route_mode", requestedRouteMode.wireName)
                        .put("adapter_type", connectionConfig.optString("adapter_type", "xray_core"))
                        .put("scope_hash", connectionConfig.optString("scope_hash"))
                        .put("platform", scope.optString("platform"))
                        .put("profile_ref_type", scope.optString("profile_ref_type"))
                        .put("profile_ref", scope.optString("profile_id"))
                        .put("rule_version", scope.optString("rule_version"))
                        .put("route_mode", scope.optString("route_mode"))
                        .put("traffic_scope", scope.optString("traffic_scope"))
                        .put("manifest_content_hash", scope.optString("manifest_content_hash"))
                        .put("routing_contract_hash", scope.optString("routing_contract_hash"))
                        .put("session_binding_hash", scope.optString("session_binding_hash"))
                        .put("session_generation", scope.optInt("session_generation"))
                        .put("credential_expires_at_epoch_ms", expiresAtEpochMs).put("strict_mode", strictMode);
                // The profile manifest is copied by serialising and reparsing, so the handoff does
                // not share that object with the workflow result.
                String profileManifestJson = result.profileManifest.toString();
                JSONObject withProfile = withScope.put("profile_manifest", new JSONObject(profileManifestJson));
                AndroidRouteManifest routeManifest = result.routeManifest;
                // The route manifest is stored with its computeManifestHash value so a later
                // reader can check the two against each other. The credential_token is read from
                // secret_material, not from the grant itself.
                JSONObject handoff = withProfile.put("route_manifest", MessagingHelpers.routeManifestToJson(routeManifest))
                        .put("route_manifest_hash", MessagingHelpers.computeManifestHash(routeManifest))
                        .put("credential_token", secretMaterial.optString("credential_token")).put("xray", xray)
                        .put("gateway", gateway).put("connection_config", connectionConfig);
                // Each region label (display name, country, city) is added only when it passes
                // isPlainText, and is cut to at most 80 characters.
                if (region != null) {
                    String displayName = region.optString("display_name");
                    if (displayName != null) {
                        if (!EntitlementSupport.isPlainText(displayName)) {
                            displayName = null;
                        }
                        if (displayName != null) {
                            handoff.put("region_display_name", StringsKt.take(displayName, 80));
                        }
                    }
                }
                RoutingContext pathMemoryContext = result.pathMemoryContext;
                // The path-memory fields are written only when the workflow supplied a context;
                // without them, recordLocalPathQualification returns early for this config.
                if (pathMemoryContext != null) {
                    handoff.put("local_path_scope", pathMemoryContext.scope).put("local_path_network", pathMemoryContext.network);
                }
                if (region != null) {
                    String country = region.optString("country");
                    if (country != null) {
                        if (!EntitlementSupport.isPlainText(country)) {
                            country = null;
                        }
                        if (country != null) {
                            handoff.put("region_country", StringsKt.take(country, 80));
                        }
                    }
                }
                if (region != null) {
                    String city = region.optString("city");
                    if (city != null) {
                        if (!EntitlementSupport.isPlainText(city)) {
                            city = null;
                        }
                        if (city != null) {
                            handoff.put("region_city", StringsKt.take(city, 80));
                        }
                    }
                }
                Intrinsics.checkNotNull(handoff);
                return handoff;
            }
        }
        // Reached when expires_at is missing, blank or not a parseable instant.
        throw new IllegalStateException("Gateway credential is missing a valid expiration time");
    }

    /**
     * Appends the single-host prefix length for an IPv4 or IPv6 address.
     */
    public static String toHostCidr(String address) {
        // A colon marks IPv6 and gives /128; anything else gets /32. The input must therefore
        // already be an IP literal for the result to be a valid CIDR.
        return CommonUtils.concat(address, StringsKt.contains(address, ':', false) ? "/128" : "/32");
    }

    /**
     * Copies the connection start time and the resume session id from the previous config into the new one.
     */
    public static void copySessionFields(JSONObject source, JSONObject target) throws JSONException {
        // Both timing keys are cleared first, so the target never keeps a stale value.
        // session_connected_since_epoch_ms is only removed here, never copied.
        target.remove("connected_since_epoch_ms");
        target.remove("session_connected_since_epoch_ms");
        String resumeSessionId = null;
        Number connectedSince;
        if (source != null) {
            long connectedSinceMillis = source.optLong("connected_since_epoch_ms", 0L);
            connectedSince = connectedSinceMillis;
            // A missing, zero or negative start time is treated as absent, and nothing is written
            // for it.
            if (connectedSinceMillis <= 0L) {
                connectedSince = null;
            }
        } else {
            connectedSince = null;
        }
        if (connectedSince != null) {
            target.put("connected_since_epoch_ms", connectedSince.longValue());
        }
        if (source != null) {
            String candidate = source.optString("resume_connection_session_id");
            if (candidate != null) {
                // A blank resume id is not copied, which leaves the key absent from the target.
                if (!StringsKt.isBlank(candidate)) {
                    resumeSessionId = candidate;
                }
                if (resumeSessionId != null) {
                    target.put("resume_connection_session_id", resumeSessionId);
                }
            }
        }
    }

    public static boolean isIpAddress(String address) {
        // A colon sends the address down the IPv6 path; any other text must pass as dotted-quad
        // IPv4.
        if (StringsKt.contains(address, ':', false)) {
            for (int i = 0; i < address.length(); i++) {
                char c = address.charAt(i);
                if (!Character.isDigit(c)) {
                    char lower = Character.toLowerCase(c);
                    // Only hex digits, colons and dots are allowed, so text with any other letter
                    // fails before parsing is tried.
                    if (('a' > lower || lower >= 'g') && c != ':' && c != '.') {
                        return false;
                    }
                }
            }
            Object parsed;
            try {
                // The result is true only when the text parses to an Inet6Address; any exception
                // is caught and gives false.
                parsed = InetAddress.getByName(address) instanceof Inet6Address;
            } catch (Throwable e) {
                parsed = MessagingHelpers.createFailure(e);
            }
            Boolean fallback = Boolean.FALSE;
            return (Boolean) (parsed instanceof Result.Failure ? fallback : parsed);
        }
        List parts = StringsKt.split(address, new char[]{}, false, 0);
        // IPv4 needs exactly four parts from the split. Each part must be non-empty, consist only
        // of digits and lie in 0..255; for example, 256 fails the range check.
        if (parts.size() == 4) {
            if (!parts.isEmpty()) {
                for (String part : (List<String>) parts) {
                    if (part.length() > 0) {
                        for (int i = 0; i < part.length(); i++) {
                            if (!Character.isDigit(part.charAt(i))) {
                                return false;
                            }
                        }
                        IntRange octetRange = new IntRange(0, 255);
                        Integer octet = StringsKt.toIntOrNull(part);
                        if (octet != null && octetRange.contains(octet)) {
                            continue;
                        }
                        return false;
                    }
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns a hash of the active non-VPN internet network's handle, interface, addresses and routes, or null.
     */
    public static String activeNetworkFingerprint(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object missing = null;
        Object fingerprint;
        try {
            // Any exception inside, including a missing ConnectivityManager, is caught and the
            // result becomes null.
            ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return null;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            // The result is null unless the active network lacks transport 4 (which
            // isPhysicalNetwork reads as VPN) and has capability 12 (its internet check), so a
            // fingerprint never describes the tunnel itself.
            if (capabilities == null || capabilities.hasTransport(4) || !capabilities.hasCapability(12)) {
                return null;
            }
            LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
            if (linkProperties == null) {
                return null;
            }
            char[] hexDigits = HexDigest.HEX_DIGITS;
            Long networkHandle = activeNetwork.getNetworkHandle();
            String interfaceName = linkProperties.getInterfaceName();
            Iterable linkAddresses = linkProperties.getLinkAddresses();
            Intrinsics.checkNotNullExpressionValue(linkAddresses, "getLinkAddresses(...)");
            ArrayList addressStrings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(linkAddresses, 10));
            for (LinkAddress linkAddress : (Iterable<LinkAddress>) linkAddresses) {
                addressStrings.add(linkAddress.toString());
            }
            // Addresses and routes are sorted as strings, so the same link properties give the
            // same hash whatever order the platform lists them in.
            List sortedAddresses = CollectionsKt.sorted(addressStrings);
            Iterable routes = linkProperties.getRoutes();
            Intrinsics.checkNotNullExpressionValue(routes, "getRoutes(...)");
            ArrayList routeStrings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(routes, 10));
            for (RouteInfo route : (Iterable<RouteInfo>) routes) {
                routeStrings.add(route.toString());
            }
            // The network handle is part of the hash, so the same interface and addresses under a
            // new handle give a new fingerprint.
            List parts = ArraysKt.asList(new Object[]{networkHandle, interfaceName, sortedAddresses, CollectionsKt.sorted(routeStrings)});
            String json = new JSONArray(parts).toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            fingerprint = HexDigest.sha256Hex(json);
        } catch (Throwable e) {
            fingerprint = MessagingHelpers.createFailure(e);
        }
        // Returns the hex hash, or null when a failure marker was recorded.
        return (String) (!(fingerprint instanceof Result.Failure) ? fingerprint : missing);
    }

    public static String activeTransportName(Context context) {
        // "unknown" is returned for no active network, no capabilities, the VPN transport, or any
        // thrown error.
        Object fallback = "unknown";
        Intrinsics.checkNotNullParameter(context, "context");
        Object transport;
        try {
            ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return "unknown";
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (capabilities == null) {
                return "unknown";
            }
            // Transport 4, which isPhysicalNetwork reads as VPN, is tested first, so a network
            // that also carries transport 0 or 1 still reports unknown.
            if (capabilities.hasTransport(4)) {
                transport = "unknown";
            } else if (capabilities.hasTransport(0)) {
                transport = "mobile";
            } else if (capabilities.hasTransport(1)) {
                transport = "wifi";
            } else {
                transport = "other";
            }
        } catch (Throwable e) {
            transport = MessagingHelpers.createFailure(e);
        }
        return (String) (!(transport instanceof Result.Failure) ? transport : fallback);
    }

    /**
     * Reads an HTTP/1.x probe response with bounded headers and at most maxBody body bytes.
     */
    public static ServiceHttpResponse readProbeResponse(TlsInputStream input, int maxBody, Function0 check)
            throws EOFException, SSLException {
        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(check, "check");
        // consumed and limit are shared with readProbeHeaderLine, so the status line and all
        // header lines together count against one byte budget.
        Ref.IntRef consumed = new Ref.IntRef();
        Ref.IntRef limit = new Ref.IntRef();
        // 16384 bytes covers the status line plus every header line, terminators included.
        limit.element = 16384;
        String statusLine = readProbeHeaderLine(check, consumed, limit, input);
        // The status line must match STATUS_LINE_PATTERN before the fixed offsets below are used.
        if (!TlsTunnelContext.STATUS_LINE_PATTERN.matches(statusLine)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Characters 9 to 11 hold the status code; for example, "HTTP/1.1 206 Partial Content"
        // gives "206".
        String statusText = statusLine.substring(9, 12);
        Intrinsics.checkNotNullExpressionValue(statusText, "substring(...)");
        int status = Integer.parseInt(statusText);
        LinkedHashMap headers = new LinkedHashMap<>();
        while (true) {
            String line = readProbeHeaderLine(check, consumed, limit, input);
            // An empty line, meaning CRLF alone, ends the headers.
            if (line.length() == 0) {
                break;
            }
            int colon = line.indexOf(58, 0);
            // A header with no colon, or with a colon at index 0, rejects the response.
            if (colon <= 0) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String rawName = line.substring(0, colon);
            Intrinsics.checkNotNullExpressionValue(rawName, "substring(...)");
            Locale locale = Locale.ROOT;
            // Header names are lowercased with the root locale, so all lookups below are
            // case-insensitive.
            String name = CommonUtils.toLowerCaseChecked(locale, "ROOT", rawName, locale, "toLowerCase(...)");
            // A repeated Content-Length, Transfer-Encoding, Content-Type or Content-Encoding is
            // rejected, because two values would make framing or decoding ambiguous. Other
            // repeated headers keep their first value.
            if (headers.containsKey(name) && ArraysKt.toSet(new String[]{"content-length", "transfer-encoding",
                    "content-type", "content-encoding"}).contains(name)) {
                throw new IllegalArgumentException("Ambiguous probe headers");
            }
            if (!headers.containsKey(name)) {
                colon++;
                String value = line.substring(colon);
                Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                headers.put(name, StringsKt.trim(value).toString());
            }
        }
        String contentEncoding = (String) headers.get("content-encoding");
        // Only an absent or identity content encoding is accepted, because the body is returned as
        // raw bytes.
        if (contentEncoding != null && !contentEncoding.equals("identity")) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // A status other than 200 or 206 returns the headers with an empty body; the body is left
        // unread on the stream.
        if (!ArraysKt.toSet(new Integer[]{200, 206}).contains(status)) {
            byte[] empty = new byte[0];
            return new ServiceHttpResponse(status, headers, empty);
        }
        String rawTransferEncoding = (String) headers.get("transfer-encoding");
        String transferEncoding;
        if (rawTransferEncoding != null) {
            Locale locale = Locale.ROOT;
            transferEncoding = CommonUtils.toLowerCaseChecked(locale, "ROOT", rawTransferEncoding, locale, "toLowerCase(...)");
        } else {
            transferEncoding = null;
        }
        // Transfer-Encoding is allowed only as exactly "chunked" and never together with
        // Content-Length; for example, "gzip, chunked" is rejected.
        if (transferEncoding != null && (!transferEncoding.equals("chunked") || headers.containsKey("content-length"))) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (Intrinsics.areEqual(transferEncoding, "chunked")) {
            while (body.size() < maxBody) {
                // Each chunk-size line gets a fresh 1024-byte budget, separate from the header
                // budget.
                consumed.element = 0;
                limit.element = 1024;
                // The size line, after P2.j_2.g0 with ';' and trimming, is parsed as hexadecimal;
                // for example, "1a" means 26 bytes.
                Long chunkSize = StringsKt.toLongOrNull(
                        StringsKt.trim(P2.j_2.g0(readProbeHeaderLine(check, consumed, limit, input), ';')).toString(), 16);
                if (chunkSize == null) {
                    throw new IllegalArgumentException("Invalid probe chunk");
                }
                long size = chunkSize;
                // Negative chunk sizes and sizes above 16777216 bytes are rejected.
                if (0L > size || size >= 16777217L) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // A zero-size chunk ends the body; any trailers after it are not read.
                if (size == 0L) {
                    break;
                }
                // Reads no more than what is left of maxBody. For example, with maxBody 4096 and
                // 4000 bytes already buffered, at most 96 bytes of a 500-byte chunk are read.
                int toRead = (int) Math.min(size, maxBody - body.size());
                readProbeBody(check, input, body, toRead);
                // Once a chunk is cut short or the cap is reached, reading stops without consuming
                // the rest of the chunk or its CRLF.
                if (toRead < size || body.size() == maxBody) {
                    break;
                }
                // Every complete chunk must be followed by CR LF, or the response is rejected.
                if (input.read() != 13 || input.read() != 10) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }
        } else if (!headers.containsKey("content-length")) {
            // With neither framing header, the body runs to end of stream, capped at maxBody, and
            // check runs before every byte.
            while (body.size() < maxBody) {
                check.invoke();
                int read = input.read();
                if (read < 0) {
                    break;
                }
                body.write(read);
            }
        } else {
            // The Content-Length text must parse as a long. The body then reads the smaller of
            // that length and maxBody, so length 5000 with maxBody 4096 reads 4096; a stream that
            // ends sooner raises EOFException from readProbeBody.
            Long contentLength = StringsKt.toLongOrNull((String) MapsKt.getValue(headers, "content-length"));
            if (contentLength == null) {
                throw new IllegalArgumentException("Invalid probe length");
            }
            long length = contentLength;
            if (length < 0L) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            readProbeBody(check, input, body, (int) Math.min(length, maxBody));
        }
        byte[] bodyBytes = body.toByteArray();
        Intrinsics.checkNotNullExpressionValue(bodyBytes, "toByteArray(...)");
        return new ServiceHttpResponse(status, headers, bodyBytes);
    }

    public static final void readProbeBody(Function0 check, TlsInputStream input, ByteArrayOutputStream stream, int length)
            throws EOFException, SSLException {
        // The buffer holds at most 8192 bytes; a zero length allocates an empty buffer and the
        // loop does not run.
        int bufferSize = Math.min(length, 8192);
        byte[] buffer = new byte[bufferSize];
        int read;
        for (; length > 0; length -= read) {
            // check runs before every read, so cancellation is noticed between blocks.
            check.invoke();
            read = input.read(buffer, 0, Math.min(bufferSize, length));
            // End of stream before length bytes have arrived raises EOFException.
            if (read < 0) {
                throw new EOFException();
            }
            // A read that returns zero bytes for a non-empty request is rejected, so the loop
            // cannot spin without progress.
            if (read <= 0) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            stream.write(buffer, 0, read);
        }
    }

    /**
     * Reads one CRLF-terminated line, counting every byte against the shared header limit.
     */
    public static final String readProbeHeaderLine(Function0 check, Ref.IntRef consumed, Ref.IntRef limit, TlsInputStream input)
            throws EOFException, SSLException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (true) {
            check.invoke();
            // The counter is bumped before each read, so a line is refused once the shared total
            // would pass limit; with limit 1024, the 1025th byte throws.
            if (++consumed.element > limit.element) {
                throw new IllegalArgumentException("Oversized probe headers");
            }
            int read = input.read();
            // End of stream before a line feed falls through to the EOFException below.
            if (read < 0) {
                break;
            }
            // A line feed ends the line only when the byte before it is a carriage return; a bare
            // LF is rejected.
            if (read == 10) {
                byte[] bytes = line.toByteArray();
                Intrinsics.checkNotNull(bytes);
                if (bytes.length != 0) {
                    if (bytes.length == 0) {
                        throw new NoSuchElementException("Array is empty.");
                    }
                    if (bytes[bytes.length - 1] == 13) {
                        // Decoded as US-ASCII without the CR. A lone CRLF gives an empty string,
                        // which readProbeResponse takes as the end of the headers.
                        return new String(bytes, 0, bytes.length - 1, Charsets.US_ASCII);
                    }
                }
                throw new IllegalArgumentException("Failed requirement.");
            }
            line.write(read);
        }
        throw new EOFException();
    }

    /**
     * Records whether the local path of the config's gateway qualified on the still active network.
     */
    public static void recordLocalPathQualification(WelraLioVpnService service, JSONObject config, boolean qualified)
            throws JSONException {
        Intrinsics.checkNotNullParameter(config, "config");
        String scope = config.optString("local_path_scope");
        String network = config.optString("local_path_network");
        Intrinsics.checkNotNull(scope);
        // Without a stored scope and network there is nothing to key an outcome on, so nothing is
        // recorded.
        if (StringsKt.isBlank(scope)) {
            return;
        }
        Intrinsics.checkNotNull(network);
        // The outcome is dropped when the active network's fingerprint no longer equals the one
        // stored at handoff, so a result measured on one network is not filed under another.
        if (StringsKt.isBlank(network) || !network.equals(activeNetworkFingerprint(service))) {
            return;
        }
        JSONObject xray = config.optJSONObject("xray");
        if (xray == null) {
            return;
        }
        JSONObject path = xray.optJSONObject("path");
        // Only configs whose xray block has a path object record anything.
        if (path == null) {
            return;
        }
        // These config flags are set before the store checks below. local_path_ever_qualified is
        // never cleared here, so it stays true once a qualified result has been seen.
        config.put("local_path_qualified", qualified);
        if (qualified) {
            config.put("local_path_ever_qualified", true);
        }
        PathOutcomeStore store = PathOutcomeStore.DEFAULT;
        // The key is rebuilt from the stored scope and network plus the current transport name.
        RoutingContext routingContext = new RoutingContext(scope, network, activeTransportName(service));
        String gatewayId = config.optString("gateway_id");
        Intrinsics.checkNotNullExpressionValue(gatewayId, "optString(...)");
        String pathId = path.optString("path_id");
        Intrinsics.checkNotNullExpressionValue(pathId, "optString(...)");
        // The store is locked on its own monitor, so prune, replace and trim happen as one step
        // for every caller that also synchronizes on it.
        synchronized (store) {
            // An unusable gateway id or a path id that fails PATH_ID_PATTERN leaves the store
            // untouched, although the config flags above are already set.
            if (!EntitlementSupport.isPlainText(gatewayId) || !PathOutcomeStore.PATH_ID_PATTERN.matches(pathId)) {
                return;
            }
            store.prune();
            Pair key = new Pair(routingContext, gatewayId);
            // Removing before putting moves the key to the end of the LinkedHashMap's insertion
            // order. A plain put on an existing key keeps its old position, so the fresh outcome
            // could be evicted as the oldest.
            store.outcomes.remove(key);
            // The timestamp comes from the store's clock, not from System.currentTimeMillis.
            store.outcomes.put(key, new ProbeOutcome(gatewayId, pathId, qualified, ((Number) store.clock.invoke()).longValue()));
            // Keep at most 64 outcomes, dropping the oldest first.
            while (store.outcomes.size() > 64) {
                LinkedHashMap outcomes = store.outcomes;
                Set keys = outcomes.keySet();
                Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
                // The first key in insertion order belongs to the least recently written outcome,
                // so eviction removes entries from that end one at a time.
                outcomes.remove(CollectionsKt.first(keys));
            }
        }
    }

    /**
     * Adds the non-blank session ids to the superseded set, or clears it when not present, and keeps it at
     * about 32 entries without dropping the current session id.
     */
    public static void trimSupersededSessionIds(LinkedHashSet recoverySupersededSessionIDs, boolean present,
            List sessionIds, String currentSessionId) {
        Intrinsics.checkNotNullParameter(recoverySupersededSessionIDs, "recoverySupersededSessionIDs");
        // When present is false, the set is emptied and the other arguments are ignored.
        if (!present) {
            recoverySupersededSessionIDs.clear();
            return;
        }
        Iterator iterator = sessionIds.iterator();
        while (iterator.hasNext()) {
            String sessionId = (String) iterator.next();
            // Null and blank ids are skipped. A repeated id keeps its original position, because
            // LinkedHashSet ignores re-adds.
            if (sessionId != null && !StringsKt.isBlank(sessionId)) {
                recoverySupersededSessionIDs.add(sessionId);
            }
        }
        if (currentSessionId == null || StringsKt.isBlank(currentSessionId)) {
            currentSessionId = null;
        }
        // A non-blank current id is added too, so it is in the set when this method returns.
        if (currentSessionId != null) {
            recoverySupersededSessionIDs.add(currentSessionId);
        }
        // Trimming aims at 32 entries; for example, 35 entries gives an excess of 3.
        int excess = recoverySupersededSessionIDs.size() - 32;
        if (excess > 0) {
            Iterator trimIterator = recoverySupersededSessionIDs.iterator();
            // The first and oldest entry is stepped over and kept, so removal starts from the
            // second entry.
            trimIterator.next();
            while (excess > 0 && trimIterator.hasNext()) {
                // The current session id is never removed. If there are not enough other entries
                // after the first, the set can stay above 32.
                if (!Intrinsics.areEqual(trimIterator.next(), currentSessionId)) {
                    trimIterator.remove();
                    excess--;
                }
            }
        }
    }

    /**
     * Construct the Xray egress-probe config.
     */
    public static JSONObject buildEgressProbeConfig(JSONObject xray, JSONObject config, AndroidRouteManifest manifest,
            String probeSocketPath, String probeClientId, AndroidQualityInbound qualityInbound) {
        try {
            Intrinsics.checkNotNullParameter(manifest, "manifest");
            // The manifest is validated before anything is built; a rejection propagates unchanged
            // through sneakyThrow.
            MessagingHelpers.validateManifest(manifest);
            String dnsHandoff = GatewayDnsVerifier.verifyDnsHandoff(config);
            // Direct resolution means there is no gateway DNS handoff and the config's bootstrap
            // flag is unset.
            boolean directResolution = dnsHandoff == null && !config.optBoolean("telegram_bootstrap");
            JSONObject profileManifest = config.optJSONObject("profile_manifest");
            RouteMode routeMode = manifest.routeMode;
            // The profile manifest steers DNS capture only in exact-app mode with direct
            // resolution. Otherwise it is set to null, and hasAndroidAppEgressPort then returns
            // false for it.
            if (profileManifest == null || !directResolution || routeMode != RouteMode.EXACT_APP) {
                profileManifest = null;
            }
            // Full-device mode with direct resolution captures DNS and refuses DNS-over-TLS
            // unconditionally; in other modes each depends on the profile allowing app egress on
            // port 53 or 853.
            boolean fullDevice = directResolution && routeMode == RouteMode.FULL_DEVICE;
            boolean captureDns = fullDevice || hasAndroidAppEgressPort(profileManifest, 53);
            boolean refuseDot = fullDevice || hasAndroidAppEgressPort(profileManifest, Integer.valueOf(853));
            // UseIP is chosen only when DNS is captured, and the same strategy is passed to every
            // DNS server built below.
            String queryStrategy = captureDns ? "UseIP" : "";
            List dnsAddresses = ArraysKt.asList(new String[]{"", ""});
            if (qualityInbound != null) {
                String socketPath = qualityInbound.socketPath;
                // The quality socket path must be absolute, free of commas (a comma and a mode are
                // appended to it in the listen value), free of NUL, at most 100 UTF-8 bytes long,
                // and different from the probe socket.
                if (!StringsKt.startsWith(socketPath, '/', false) || StringsKt.contains(socketPath, ',', false) || StringsKt.contains(socketPath, '\0', false)
                        || socketPath.getBytes(Charsets.UTF_8).length > 100 || socketPath.equals(probeSocketPath)) {
                    throw new IllegalArgumentException("Xray quality socket must be a separate bounded absolute private Unix-socket path");
                }
                Object parsedClientId;
                try {
                    parsedClientId = UUID.fromString(qualityInbound.clientId);
                } catch (Throwable e) {
                    parsedClientId = MessagingHelpers.createFailure(e);
                }
                // The quality client id must parse as a UUID and differ from the probe client id,
                // so the two inbounds have distinct client ids.
                if (parsedClientId instanceof Result.Failure || qualityInbound.clientId.equals(probeClientId)) {
                    throw new IllegalArgumentException("Xray quality client ID must be a separate UUID");
                }
                ArrayList endpoints = qualityInbound.endpoints;
                // Between one and eight quality endpoints are accepted.
                if (endpoints.isEmpty() || endpoints.size() > 8) {
                    throw new IllegalArgumentException("Xray quality destinations must be signed numeric registry endpoints");
                }
                int endpointCount = endpoints.size();
                int endpointIndex = 0;
                while (endpointIndex < endpointCount) {
                    Endpoint endpoint = (Endpoint) endpoints.get(endpointIndex);
                    endpointIndex++;
                    int endpointPort = endpoint.udpPort;
                    // Each endpoint needs a UDP port in 1024..65535 other than 443, the port used
                    // by the shared HTTPS rule, and at least one address.
                    if (1024 > endpointPort || endpointPort >= 65536 || endpointPort == 443 || endpoint.addresses.isEmpty()) {
                        throw new IllegalArgumentException("Xray quality destinations must be signed numeric registry endpoints");
                    }
                    ArrayList addresses = endpoint.addresses;
                    int addressCount = addresses.size();
                    int addressIndex = 0;
                    while (addressIndex < addressCount) {
                        Object endpointAddress = addresses.get(addressIndex);
                        addressIndex++;
                        // Every endpoint address must be an IP literal, because each one becomes a
                        // host CIDR in the routing rules.
                        if (!isIpAddress((String) endpointAddress)) {
                            throw new IllegalArgumentException("Xray quality destinations must be signed numeric registry endpoints");
                        }
                    }
                }
            }
            // The probe socket path must meet the same path rules: absolute, no comma, no NUL, at
            // most 100 UTF-8 bytes.
            if (!StringsKt.startsWith(probeSocketPath, '/', false) || StringsKt.contains(probeSocketPath, ',', false) || StringsKt.contains(probeSocketPath, '\0', false)
                    || probeSocketPath.getBytes(Charsets.UTF_8).length > 100) {
                throw new IllegalArgumentException("Xray egress-probe socket must be a bounded absolute private Unix-socket path");
            }
            Object parsedProbeClientId;
            try {
                parsedProbeClientId = UUID.fromString(probeClientId);
            } catch (Throwable e) {
                parsedProbeClientId = MessagingHelpers.createFailure(e);
            }
            if (parsedProbeClientId instanceof Result.Failure) {
                throw new IllegalArgumentException("Xray egress-probe client ID must be a UUID");
            }
            // The protocol defaults to vless when absent or blank and is lowercased; only vless
            // and vmess are accepted.
            String protocolValue = xray.optString("protocol", "vless");
            Intrinsics.checkNotNullExpressionValue(protocolValue, "optString(...)");
            String protocol = protocolValue.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(protocol, "toLowerCase(...)");
            if (StringsKt.isBlank(protocol)) {
                protocol = "vless";
            }
            if (!ArraysKt.toSet(new String[]{"vless", "vmess"}).contains(protocol)) {
                throw new IllegalArgumentException("Unsupported Xray gateway protocol: ".concat(protocol).toString());
            }
            // The address comes from xray.address, else from gateway.endpoint_ref; a non-blank
            // dial_address, as written by buildCredentialConfig, overrides both.
            String address = xray.optString("address");
            if (StringsKt.isBlank(address)) {
                JSONObject addressGateway = config.optJSONObject("gateway");
                if (addressGateway != null) {
                    address = addressGateway.optString("endpoint_ref");
                } else {
                    address = null;
                }
                if (address == null) {
                    address = "";
                }
            }
            String dialAddress = xray.optString("dial_address");
            if (!StringsKt.isBlank(dialAddress)) {
                address = dialAddress;
            }
            if (StringsKt.isBlank(address)) {
                throw new IllegalArgumentException("Xray gateway address is missing");
            }
            // The final address must already be an IP literal; a host name is refused here
            // because, as the error says, it has to be resolved on the physical network first.
            if (!isIpAddress(address)) {
                throw new IllegalArgumentException("Xray gateway dial address must be resolved on the physical network before TUN startup");
            }
            JSONObject gateway = config.optJSONObject("gateway");
            // The port defaults to gateway.public_port, then to 8443; values outside 1..65535 are
            // refused.
            int defaultPort = gateway != null ? gateway.optInt("public_port", 8443) : 8443;
            int port = xray.optInt("port", defaultPort);
            if (1 > port || port >= 65536) {
                throw new IllegalArgumentException("Xray gateway port is invalid");
            }
            // email falls back to credential_id and level defaults to 0.
            JSONObject user = new JSONObject().put("", xray.getString(""))
                    .put("email", xray.optString("email", config.optString("credential_id")))
                    .put("level", xray.optInt("level", 0));
            if (protocol.equals("vless")) {
                user.put("encryption", "none");
                // A JSON null flow, or a blank one, adds no flow field.
                String flow = xray.isNull("flow") ? null : firstNonBlank(xray.optString("flow"));
                if (flow != null) {
                    user.put("flow", flow);
                }
            } else {
                // VMess users get alterId 0 and automatic security.
                user.put("alterId", 0);
                user.put("security", "auto");
            }
            // Browser-capture and custom-domain-capture modes send unmatched traffic direct by
            // default rather than to the gateway.
            boolean capture = routeMode == RouteMode.BROWSER_CAPTURE || routeMode == RouteMode.CUSTOM_DOMAIN_CAPTURE;
            // Every rule tag shares the first 16 characters of the manifest hash after "sha256:",
            // so the tags are distinct per manifest and repeatable for the same one.
            String tagPrefix = "".concat(StringsKt.take(StringsKt.removePrefix(MessagingHelpers.computeManifestHash(manifest), "sha256:"), 16));
            String fallbackOutbound = capture ? "direct" : "";
            JSONObject proxyOutbound = LayoutHelper.jsonOfPairs("tag", "", "protocol", protocol)
                    .put("settings", new JSONObject().put("vnext", new JSONArray().put(new JSONObject()
                            .put("address", address).put("port", port).put("users", new JSONArray().put(user)))));
            // A missing transport object is treated as empty, so the defaults below apply.
            JSONObject transport = xray.optJSONObject("transport");
            if (transport == null) {
                transport = new JSONObject();
            }
            // The network comes from network, then type, then "raw", and is lowercased; a blank
            // value also means raw.
            String networkValue = transport.optString("network", transport.optString("type", "raw"));
            Intrinsics.checkNotNullExpressionValue(networkValue, "optString(...)");
            Locale locale = Locale.ROOT;
            String network = networkValue.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(network, "toLowerCase(...)");
            if (StringsKt.isBlank(network)) {
                network = "raw";
            }
            if (!ArraysKt.toSet(new String[]{"raw", "tcp", "", "", "websocket", "", "httpupgrade"}).contains(network)) {
                throw new IllegalArgumentException("Unsupported Xray gateway transport: ".concat(network).toString());
            }
            // In streamSettings the raw network is written as tcp.
            String streamNetwork = network.equals("raw") ? "tcp" : network;
            String securityValue = transport.optString("security", "none");
            Intrinsics.checkNotNullExpressionValue(securityValue, "optString(...)");
            String security = securityValue.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(security, "toLowerCase(...)");
            if (StringsKt.isBlank(security)) {
                security = "none";
            }
            // Only none, tls and reality are accepted as transport security.
            if (!ArraysKt.toSet(new String[]{"none", "tls", "reality"}).contains(security)) {
                throw new IllegalArgumentException("Unsupported Xray gateway security: ".concat(security).toString());
            }
            // A VLESS gateway with no transport security and a public address gets its own error
            // message; any other address goes on to the next check.
            if (protocol.equals("vless") && security.equals("none")) {
                Object isPublic;
                try {
                    InetAddress resolved = InetAddress.getByName(address);
                    isPublic = !resolved.isAnyLocalAddress() && !resolved.isLoopbackAddress()
                            && !resolved.isLinkLocalAddress() && !resolved.isSiteLocalAddress()
                            && !resolved.isMulticastAddress();
                } catch (Throwable e) {
                    isPublic = MessagingHelpers.createFailure(e);
                }
                Boolean notPublic = Boolean.FALSE;
                if ((Boolean) (isPublic instanceof Result.Failure ? notPublic : isPublic)) {
                    throw new IllegalArgumentException("Public VLESS gateways require TLS or REALITY transport security");
                }
            }
            // VLESS with no transport security is refused in every case, so a built VLESS config
            // always carries TLS or REALITY.
            if (protocol.equals("vless") && security.equals("none")) {
                throw new IllegalArgumentException("Release VLESS gateways require TLS or REALITY transport security");
            }
            if (security.equals("reality") && !ArraysKt.toSet(new String[]{"", "", "", ""}).contains(network)) {
                throw new IllegalArgumentException("Reality is unsupported with Xray gateway transport: ".concat(network).toString());
            }
            JSONObject streamSettings = LayoutHelper.jsonOfPairs("network", streamNetwork, "security", security);
            JSONObject transportSettings = transport.optJSONObject("settings");
            // Transport settings are copied by serialising and reparsing, and an empty settings
            // object is dropped. The target key depends on the network name, and a name with no
            // mapping throws.
            if (transportSettings != null) {
                if (transportSettings.length() <= 0) {
                    transportSettings = null;
                }
                if (transportSettings != null) {
                    String settingsKey;
                    switch (network) {
                        case "httpupgrade":
                            settingsKey = "httpupgradeSettings";
                            break;
                        case "websocket":
                            settingsKey = "wsSettings";
                            break;
                        case "ws":
                            settingsKey = "wsSettings";
                            break;
                        case "raw":
                            settingsKey = "rawSettings";
                            break;
                        case "tcp":
                            settingsKey = "rawSettings";
                            break;
                        case "grpc":
                            settingsKey = "grpcSettings";
                            break;
                        case "xhttp":
                            settingsKey = "xhttpSettings";
                            break;
                        default:
                            throw new IllegalStateException("Unsupported Xray gateway transport: ".concat(network).toString());
                    }
                    streamSettings.put(settingsKey, new JSONObject(transportSettings.toString()));
                }
            }
            // The TLS serverName is the first non-blank of the tls block's serverName or
            // server_name, then the transport's, the xray block's, and finally the raw address.
            // allowInsecure is always forced to false, whatever the source config says.
            if (security.equals("tls")) {
                JSONObject tlsJson = transport.optJSONObject("tls");
                JSONObject tlsSettings = tlsJson != null ? new JSONObject(tlsJson.toString()) : new JSONObject();
                String serverName = firstNonBlank(tlsSettings.optString("serverName"), tlsSettings.optString("server_name"),
                        transport.optString("server_name"), xray.optString("server_name"), xray.optString("address"));
                if (serverName == null) {
                    throw new IllegalStateException("TLS gateway configuration is missing serverName");
                }
                tlsSettings.put("serverName", serverName);
                tlsSettings.put("allowInsecure", false);
                streamSettings.put("tlsSettings", tlsSettings);
            }
            if (security.equals("reality")) {
                JSONObject transportReality = transport.optJSONObject("reality");
                JSONObject xrayReality = xray.optJSONObject("reality");
                JSONObject realityTransportSettings = transport.optJSONObject("settings");
                // The REALITY public key may use either key spelling and is looked up in the
                // transport block before the xray block; if none is found, the build throws.
                String publicKey = firstNonBlank(transportReality != null ? transportReality.optString("public_key") : null,
                        transportReality != null ? transportReality.optString("publicKey") : null,
                        xrayReality != null ? xrayReality.optString("public_key") : null,
                        xrayReality != null ? xrayReality.optString("publicKey") : null);
                if (publicKey == null) {
                    throw new IllegalStateException("Reality gateway configuration is missing public_key");
                }
                // The server name tries single values, then server-name arrays, with the transport
                // block before the xray block, and ends with the raw address.
                String serverName = firstNonBlank(transportReality != null ? transportReality.optString("server_name") : null,
                        transportReality != null ? transportReality.optString("serverName") : null,
                        firstNonBlankArrayValue(transportReality, "server_names", "serverNames"),
                        xrayReality != null ? xrayReality.optString("server_name") : null,
                        xrayReality != null ? xrayReality.optString("serverName") : null,
                        firstNonBlankArrayValue(xrayReality, "server_names", "serverNames"), transport.optString("server_name"),
                        xray.optString("server_name"), xray.optString("address"));
                if (serverName == null) {
                    throw new IllegalStateException("Reality gateway configuration is missing serverName");
                }
                // The short id is optional; when none is found, no shortId key is written.
                String shortId = firstNonBlank(transportReality != null ? transportReality.optString("short_id") : null,
                        transportReality != null ? transportReality.optString("shortId") : null,
                        firstNonBlankArrayValue(transportReality, "short_ids", "shortIds"),
                        xrayReality != null ? xrayReality.optString("short_id") : null,
                        xrayReality != null ? xrayReality.optString("shortId") : null,
                        firstNonBlankArrayValue(xrayReality, "short_ids", "shortIds"));
                // The public key is stored under the password key of realitySettings.
                JSONObject realitySettings = LayoutHelper.jsonOfPairs("serverName", serverName, "password", publicKey);
                String fingerprint = firstNonBlank(
                        realityTransportSettings != null ? realityTransportSettings.optString("fingerprint") : null,
                        transportReality != null ? transportReality.optString("fingerprint") : null,
                        xrayReality != null ? xrayReality.optString("fingerprint") : null);
                // The fingerprint defaults to chrome and spiderX to "/" when no source supplies
                // one.
                JSONObject withFingerprint = realitySettings.put("fingerprint", fingerprint == null ? "chrome" : fingerprint);
                String spiderX = firstNonBlank(
                        realityTransportSettings != null ? realityTransportSettings.optString("spiderX") : null,
                        transportReality != null ? transportReality.optString("spiderX") : null,
                        xrayReality != null ? xrayReality.optString("spiderX") : null);
                JSONObject withSpiderX = withFingerprint.put("spiderX", spiderX == null ? "/" : spiderX);
                if (shortId != null) {
                    withSpiderX.put("shortId", shortId);
                }
                streamSettings.put("realitySettings", withSpiderX);
            }
            Intrinsics.checkNotNull(streamSettings);
            JSONObject proxy = proxyOutbound.put("streamSettings", streamSettings);
            // The direct outbound resolves domains itself with the UseIP strategy.
            JSONObject directOutbound = LayoutHelper.jsonOfPairs("tag", "direct", "protocol", "freedom")
                    .put("settings", new JSONObject().put("domainStrategy", "UseIP"));
            JSONObject dnsOutbound = LayoutHelper.jsonOfPairs("tag", "", "protocol", "dns")
                    .put("settings", new JSONObject());
            LinkedHashSet domains = manifest.domains;
            if (dnsHandoff != null) {
                JSONArray dnsRules = new JSONArray();
                // In selective_fakedns_v1 mode, A and AAAA queries (query types 1 and 28) for
                // manifest domains are hijacked, and a following return rule with rCode 0 covers
                // other queries for the same domains.
                if (dnsHandoff.equals("selective_fakedns_v1")) {
                    ArrayList normalized = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(domains, 10));
                    Iterator iterator = domains.iterator();
                    while (iterator.hasNext()) {
                        normalized.add(normalizeDomainRule((String) iterator.next()));
                    }
                    // Domains are normalized, de-duplicated and sorted, so the same manifest
                    // always yields the same config.
                    List sortedDomains = CollectionsKt.sorted(CollectionsKt.toList(CollectionsKt.toMutableSet(normalized)));
                    JSONArray domainArray = new JSONArray(sortedDomains);
                    if (domainArray.length() > 0) {
                        dnsRules.put(LayoutHelper.jsonOfPairs("action", "hijack", "qType", "1,28").put("domain", domainArray));
                        dnsRules.put(new JSONObject().put("action", "return").put("domain", domainArray).put("rCode", 0));
                    }
                }
                // A catch-all direct rule ends the DNS rules, and queries are rewritten to the
                // gateway resolver host on TCP port 53.
                dnsRules.put(new JSONObject().put("action", "direct"));
                dnsOutbound.put("settings",
                        new JSONObject().put("rewriteAddress", "resolver.gateway.example")
                        .put("rewritePort", 53).put("rewriteNetwork", "tcp").put("rules", dnsRules))
                        .put("proxySettings", new JSONObject().put("tag", ""));
            }
            JSONObject blockOutbound = LayoutHelper.jsonOfPairs("tag", "block", "protocol", "blackhole")
                    .put("settings", new JSONObject());
            JSONArray outbounds = new JSONArray();
            // The order of outbounds depends on capture mode: the proxy is listed first outside
            // capture modes, and direct first inside them.
            if (fallbackOutbound.equals("")) {
                outbounds.put(proxy).put(directOutbound);
            } else {
                outbounds.put(directOutbound).put(proxy);
            }
            outbounds.put(dnsOutbound).put(blockOutbound);
            // Xray routing applies the first rule that matches, so the order of appending below
            // matters: probe traffic first, then quality, DNS handling, manifest domains and
            // CIDRs, and the fallback last. The first rule takes TCP from the egress-probe inbound
            // ahead of every other rule.
            JSONArray rules = new JSONArray()
                    .put(LayoutHelper.jsonOf("type", "field").put("ruleTag", tagPrefix + "-egress-probe")
                    .put("inboundTag", new JSONArray().put("8tunnel-egress-probe-in")).put("network", "tcp")
                    .put("outboundTag", ""));
            if (qualityInbound != null) {
                ArrayList endpoints = qualityInbound.endpoints;
                int endpointCount = endpoints.size();
                int position = 0;
                int index = 0;
                while (position < endpointCount) {
                    Object item = endpoints.get(position);
                    position++;
                    // index numbers the per-endpoint UDP rules in list order, giving tags ending
                    // in -quality-udp-0, -quality-udp-1 and so on.
                    int nextIndex = index + 1;
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    Endpoint endpoint = (Endpoint) item;
                    // One UDP rule per endpoint, limited to that endpoint's host CIDRs and its UDP
                    // port.
                    JSONObject udpRule = LayoutHelper.jsonOf("type", "field").put("ruleTag", tagPrefix + "-quality-udp-" + index)
                            .put("inboundTag", new JSONArray().put("")).put("network", "udp");
                    ArrayList addresses = endpoint.addresses;
                    ArrayList cidrs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(addresses, 10));
                    int addressCount = addresses.size();
                    int addressIndex = 0;
                    while (addressIndex < addressCount) {
                        Object endpointAddress = addresses.get(addressIndex);
                        addressIndex++;
                        cidrs.add(toHostCidr((String) endpointAddress));
                    }
                    rules.put(udpRule.put("", new JSONArray(cidrs)).put("port", String.valueOf(endpoint.udpPort))
                            .put("outboundTag", ""));
                    index = nextIndex;
                }
                // A single TCP rule on port 443 covers the union of all endpoint addresses,
                // de-duplicated through a set.
                JSONObject httpsRule = LayoutHelper.jsonOf("type", "field").put("ruleTag", tagPrefix + "-quality-https")
                        .put("inboundTag", new JSONArray().put("")).put("network", "tcp");
                ArrayList httpsEndpoints = qualityInbound.endpoints;
                ArrayList allAddresses = new ArrayList<>();
                int httpsCount = httpsEndpoints.size();
                int httpsIndex = 0;
                while (httpsIndex < httpsCount) {
                    Object item = httpsEndpoints.get(httpsIndex);
                    httpsIndex++;
                    CollectionsKt.addAll(allAddresses, ((Endpoint) item).addresses);
                }
                Iterable uniqueAddresses = CollectionsKt.toList(CollectionsKt.toMutableSet(allAddresses));
                ArrayList httpsCidrs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(uniqueAddresses, 10));
                for (String uniqueAddress : (Iterable<String>) uniqueAddresses) {
                    httpsCidrs.add(toHostCidr(uniqueAddress));
                }
                rules.put(httpsRule.put("", new JSONArray(httpsCidrs)).put("port", "443")
                        .put("outboundTag", ""));
                // Appended after the per-endpoint UDP rules and the HTTPS rule, this rule sends
                // the remaining traffic matched by its inbound tag to block, so only the listed
                // destinations and ports get through.
                rules.put(new JSONObject().put("type", "field").put("ruleTag", tagPrefix + "-quality-deny")
                        .put("inboundTag", new JSONArray().put(""))
                        .put("outboundTag", "block"));
            }
            JSONObject dnsCaptureRule = LayoutHelper.jsonOf("type", "field").put("ruleTag", tagPrefix + "-dns-capture")
                    .put("inboundTag", new JSONArray().put("")).put("network", "tcp,udp")
                    .put("port", "53");
            // Resolver host CIDRs are attached to the port-53 rule only when DNS is captured.
            if (captureDns) {
                ArrayList cidrs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dnsAddresses, 10));
                Iterator iterator = dnsAddresses.iterator();
                while (iterator.hasNext()) {
                    cidrs.add(toHostCidr((String) iterator.next()));
                }
                dnsCaptureRule.put("", new JSONArray(cidrs));
            }
            JSONArray withDnsCapture = rules.put(dnsCaptureRule.put("outboundTag", ""));
            JSONObject dotRefuseRule = LayoutHelper.jsonOf("type", "field").put("ruleTag", tagPrefix + "-dot-refuse")
                    .put("inboundTag", new JSONArray().put("")).put("network", "tcp,udp")
                    .put("port", "853");
            // The port-853 rule gets the same resolver list only when DNS-over-TLS is refused; its
            // traffic goes to block.
            if (refuseDot) {
                ArrayList cidrs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dnsAddresses, 10));
                Iterator iterator = dnsAddresses.iterator();
                while (iterator.hasNext()) {
                    cidrs.add(toHostCidr((String) iterator.next()));
                }
                dotRefuseRule.put("", new JSONArray(cidrs));
            }
            withDnsCapture.put(dotRefuseRule.put("outboundTag", "block"))
                    .put(LayoutHelper.jsonOf("type", "field").put("ruleTag", tagPrefix + "-dns-upstream")
                    .put("inboundTag", new JSONArray().put("")).put("outboundTag", ""));
            if (!domains.isEmpty()) {
                // The domain rule starts from buildRoutingRuleBase, so it carries the manifest's
                // ports.
                JSONObject domainRule = buildRoutingRuleBase(manifest, tagPrefix + "-domain-gateway");
                // In bootstrap mode the domain rule is narrowed to TCP and its port is overwritten
                // with 443.
                if (config.optBoolean("telegram_bootstrap")) {
                    domainRule.put("network", "tcp").put("port", "443");
                }
                JSONArray domainArray = new JSONArray();
                ArrayList normalized = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(domains, 10));
                Iterator iterator = domains.iterator();
                while (iterator.hasNext()) {
                    normalized.add(normalizeDomainRule((String) iterator.next()));
                }
                Iterator sortedIterator = CollectionsKt.sorted(CollectionsKt.toList(CollectionsKt.toMutableSet(normalized))).iterator();
                while (sortedIterator.hasNext()) {
                    domainArray.put(sortedIterator.next());
                }
                rules.put(domainRule.put("domain", domainArray).put("outboundTag", ""));
            }
            if (!manifest.cidrs.isEmpty()) {
                JSONObject cidrRule = buildRoutingRuleBase(manifest, tagPrefix + "-cidr-gateway");
                // In bootstrap mode the CIDR rule is narrowed to TCP but keeps the manifest's
                // ports.
                if (config.optBoolean("telegram_bootstrap")) {
                    cidrRule.put("network", "tcp");
                }
                JSONArray cidrArray = new JSONArray();
                // CIDRs are sorted so the rule is stable for the same manifest.
                Iterator iterator = CollectionsKt.sorted(manifest.cidrs).iterator();
                while (iterator.hasNext()) {
                    cidrArray.put(iterator.next());
                }
                rules.put(cidrRule.put("", cidrArray).put("outboundTag", ""));
            }
            // With capture, a strict selected-service lock and a fallback policy other than
            // strict_no_leak, any traffic with a sniffed domain not matched earlier goes direct;
            // regexp:.+ matches every non-empty domain.
            if (capture && manifest.strictSelectedServiceLock && !Intrinsics.areEqual(manifest.fallbackPolicy, "strict_no_leak")) {
                rules.put(LayoutHelper.jsonOf("type", "field").put("ruleTag", tagPrefix + "-classified-direct")
                        .put("inboundTag", new JSONArray().put("")).put("network", "tcp,udp")
                        .put("domain", new JSONArray().put("regexp:.+")).put("outboundTag", "direct"));
            }
            // A strict lock in capture mode turns the final fallback into block, which gives a tag
            // ending in -fallback-block.
            if (capture && manifest.strictSelectedServiceLock) {
                fallbackOutbound = "block";
            }
            rules.put(LayoutHelper.jsonOf("type", "field").put("ruleTag", tagPrefix + "-fallback-" + fallbackOutbound)
                    .put("inboundTag", new JSONArray().put("")).put("network", "tcp,udp")
                    .put("outboundTag", fallbackOutbound));
            ArrayList normalized = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(domains, 10));
            Iterator iterator = domains.iterator();
            while (iterator.hasNext()) {
                normalized.add(normalizeDomainRule((String) iterator.next()));
            }
            Collection fakeDnsDomains = CollectionsKt.sorted(CollectionsKt.toList(CollectionsKt.toMutableSet(normalized)));
            JSONArray dnsServers = new JSONArray();
            // FakeDNS is used unless the handoff is transparent, routing covers the full device,
            // or the profile allows app egress on all ports; a null port matches only an empty
            // ports list.
            boolean useFakeDns = !Intrinsics.areEqual(dnsHandoff, "transparent") && !fullDevice && !hasAndroidAppEgressPort(profileManifest, null);
            if (!fakeDnsDomains.isEmpty() && useFakeDns) {
                JSONObject fakeDnsServer = LayoutHelper.jsonOf("address", "fakedns").put("domains", new JSONArray(fakeDnsDomains))
                        .put("skipFallback", true);
                // Under a DNS handoff, the fakedns server is also marked with finalQuery.
                if (dnsHandoff != null) {
                    fakeDnsServer.put("finalQuery", true);
                }
                dnsServers.put(fakeDnsServer);
            }
            // Under a handoff only the gateway resolver over TCP is listed; otherwise two fixed
            // public resolvers are listed in order.
            if (dnsHandoff != null) {
                dnsServers.put(buildDnsServer("tcp://resolver.gateway.example", queryStrategy));
            } else {
                dnsServers.put(buildDnsServer("1.1.1.1", queryStrategy)).put(buildDnsServer("8.8.8.8", queryStrategy));
            }
            JSONObject root = new JSONObject()
                    .put("log",
                    LayoutHelper.jsonOfPairs("access", "none", "error", "none").put("loglevel", "none").put("dnsLog", false));
            JSONObject dns = LayoutHelper.jsonOfPairs("tag", "", "queryStrategy", queryStrategy)
                    .put("enableParallelQuery", true);
            // Under a handoff, DNS fallback is disabled as well.
            if (dnsHandoff != null) {
                dns.put("disableFallback", true);
            }
            // Two FakeDNS pools are declared, each with 32768 addresses.
            JSONObject withDns = root.put("dns", dns.put("servers", dnsServers))
                    .put("fakeDns",
                    new JSONArray().put(new JSONObject().put("ipPool", "").put("poolSize", 32768))
                    .put(new JSONObject().put("ipPool", "").put("poolSize", 32768)));
            // In the first inbound, sniffing overrides destinations from http, tls, quic and
            // fakedns, with routeOnly true outside capture modes. The probe inbound listens on the
            // probe socket with mode suffix 0600 and accepts only probeClientId over VLESS without
            // decryption.
            JSONArray inbounds = new JSONArray()
                    .put(new JSONObject().put("tag", "").put("port", 0).put("protocol", "")
                    .put("settings",
                    new JSONObject().put("name", "").put("", 1280)
                    .put("gateway", new JSONArray().put("").put(""))
                    .put("dns", new JSONArray(dnsAddresses)))
                    .put("sniffing",
                    new JSONObject().put("enabled", true)
                    .put("destOverride", new JSONArray().put("http").put("tls").put("quic").put("fakedns"))
                    .put("routeOnly", !capture)))
                    .put(LayoutHelper.jsonOf("tag", "8tunnel-egress-probe-in").put("listen", probeSocketPath.concat(",0600"))
                    .put("protocol", "vless")
                    .put("settings",
                    new JSONObject().put("clients", new JSONArray().put(new JSONObject().put("", probeClientId)))
                    .put("decryption", "none")));
            // The quality inbound is added only when quality endpoints were supplied; it uses its
            // own socket and client id, both checked above to differ from the probe's.
            if (qualityInbound != null) {
                inbounds.put(LayoutHelper.jsonOf("tag", "").put("listen", qualityInbound.socketPath.concat(",0600"))
                        .put("protocol", "vless")
                        .put("settings",
                        new JSONObject().put("clients", new JSONArray().put(new JSONObject().put("", qualityInbound.clientId)))
                        .put("decryption", "none")));
            }
            JSONObject probeConfig = withDns.put("inbounds", inbounds)
                    .put("routing", new JSONObject().put("domainStrategy", "").put("rules", rules))
                    .put("outbounds", outbounds);
            Intrinsics.checkNotNullExpressionValue(probeConfig, "put(...)");
            return probeConfig;
        } catch (Throwable thrown) {
            // Any exception, checked ones included, leaves this method unchanged through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the gateway's IP literal, mapped into the given IPv6 prefix for IPv4 literals, or resolves a host
     * name with the given resolver.
     */
    public static String resolveGatewayAddress(String address, String gatewayId, Inet6Address nat64Prefix, Function1 resolver) {
        try {
            int index = 0;
            // IP literals never reach the resolver.
            boolean literal = isIpAddress(address);
            if (literal) {
                // Only an IPv4 literal with a prefix is mapped; an IPv6 literal, or any call
                // without a prefix, returns the address unchanged.
                if (nat64Prefix != null && !StringsKt.contains(address, ':', false)) {
                    byte[] mapped = nat64Prefix.getAddress();
                    for (Object part : StringsKt.split(address, new char[]{}, false, 0)) {
                        int nextIndex = index + 1;
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        String octet = (String) part;
                        // The IPv4 octets fill the last four bytes of the prefix.
                        mapped[index + 12] = (byte) Integer.parseInt(octet);
                        index = nextIndex;
                    }
                    // Bytes 0 to 11 keep the prefix and bytes 12 to 15 hold the four octets, so
                    // octet 0 lands in byte 12 and octet 3 in byte 15; InetAddress then formats
                    // the result as text.
                    String hostAddress = InetAddress.getByAddress(mapped).getHostAddress();
                    if (hostAddress == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    return hostAddress;
                }
                return address;
            }
            InetAddress[] resolved;
            try {
                // The resolver is called with the host name. Only UnknownHostException is
                // absorbed; any other exception propagates through sneakyThrow.
                resolved = (InetAddress[]) resolver.invoke(address);
            } catch (Exception e) {
                // The resolver may throw UnknownHostException without declaring it.
                if (!(e instanceof UnknownHostException)) {
                    throw e;
                }
                resolved = new InetAddress[0];
            }
            InetAddress first = (InetAddress) ArraysKt.first(resolved);
            if (first != null) {
                String hostAddress = first.getHostAddress();
                if (hostAddress != null) {
                    // A zone suffix after '%' is removed; for example, "fe80::1%wlan0" becomes
                    // "fe80::1".
                    return StringsKt.substringBefore(hostAddress, '%', hostAddress);
                }
            }
            // The failure is reported as GATEWAY_INELIGIBLE, with the gateway id attached.
            throw new RoutingException(ConnectBlockReason.GATEWAY_INELIGIBLE,
                    "Gateway address is unavailable on the Android physical network", gatewayId);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A network qualifies when it has capability 12 (internet), lacks capability 17 (captive
     * portal) and transport 4 (VPN), and, on SDK 28 and later, has capability 21; with no
     * capabilities it returns false.
     */
    public static final boolean isPhysicalNetwork(ConnectivityManager connectivityManager, Network network) {
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return false;
        }
        boolean hasInternet = capabilities.hasCapability(12);
        boolean captivePortal = capabilities.hasCapability(17);
        boolean isVpn = capabilities.hasTransport(4);
        int sdkInt = Build.VERSION.SDK_INT;
        return hasInternet && !captivePortal && !isVpn && (sdkInt < 28 || capabilities.hasCapability(21));
    }

    /**
     * Build the shared prefix for routing rules.
     */
    public static JSONObject buildRoutingRuleBase(AndroidRouteManifest route, String ruleTag) throws JSONException {
        // Every rule built here matches both TCP and UDP; callers may narrow network afterwards,
        // as the bootstrap branches do.
        JSONObject rule = LayoutHelper.jsonOfPairs("type", "field", "ruleTag", ruleTag)
                .put("inboundTag", new JSONArray().put("")).put("network", "tcp,udp");
        if (!route.ports.isEmpty()) {
            // Ports are sorted and joined with commas without truncation (limit -1); for example,
            // ports 443 and 80 held as integers give "80,443".
            rule.put("port", CollectionsKt.joinToString(CollectionsKt.sorted(route.ports), ",", "", "", -1, "...", null));
        }
        Intrinsics.checkNotNullExpressionValue(rule, "also(...)");
        return rule;
    }

    /**
     * Throws when the current thread is interrupted, then lets the task check its own state.
     */
    public static final void checkCancelled(BackgroundTask job) throws InterruptedException {
        // isInterrupted reads the flag without clearing it, so code further up still sees the
        // interruption after this throws.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Gateway qualification cancelled");
        }
        // The task's own check runs only after the interruption test has passed.
        job.invoke();
    }

    /**
     * Builds an Xray DNS server entry for the given resolver address.
     */
    public static JSONObject buildDnsServer(String address, String queryStrategy) throws JSONException {
        // Every server uses port 53 and a 2000 ms timeout; only the address and query strategy
        // vary.
        JSONObject server = new JSONObject().put("address", address).put("port", 53).put("queryStrategy", queryStrategy)
                .put("timeoutMs", 2000);
        Intrinsics.checkNotNullExpressionValue(server, "put(...)");
        return server;
    }

    /**
     * Gives false for a null transport or any security other than tls or reality. raw, tcp and
     * grpc give true with either security; ws, websocket and httpupgrade give true only with tls.
     * xhttp gives true with reality, or with tls unless tls.alpn holds exactly one element equal
     * to the value compared.
     */
    public static boolean isDirectTransport(JSONObject transport) {
        JSONArray alpn = null;
        String securityValue;
        String security;
        if (transport != null && (securityValue = transport.optString("security")) != null) {
            security = securityValue.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(security, "toLowerCase(...)");
        } else {
            security = null;
        }
        if (Intrinsics.areEqual(security, "tls") || Intrinsics.areEqual(security, "reality")) {
            String networkValue = transport.optString("network", transport.optString("type", "raw"));
            Intrinsics.checkNotNullExpressionValue(networkValue, "optString(...)");
            String network = networkValue.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(network, "toLowerCase(...)");
            switch (network) {
                case "httpupgrade":
                    break;
                case "websocket":
                    break;
                case "":
                    return true;
                case "ws":
                    break;
                case "raw":
                    return true;
                case "tcp":
                    return true;
                case "grpc":
                    return true;
                case "xhttp":
                    {
                        JSONObject tls = transport.optJSONObject("tls");
                        if (tls != null) {
                            alpn = tls.optJSONArray("alpn");
                        }
                        return Intrinsics.areEqual(security, "reality") || alpn == null || alpn.length() != 1
                                || !Intrinsics.areEqual(alpn.optString(0), "");
                    }
                default:
                    return false;
            }
            // The three websocket-style networks break out of the switch to here, so they count as
            // direct only under tls.
            return Intrinsics.areEqual(security, "tls");
        }
        return false;
    }

    /**
     * Read the variable-length integer used by EBML identifiers and sizes.
     */
    public static Vint readEbmlVarint(int offset, boolean isId, byte[] bytes) {
        // An offset outside the array gives null.
        if (offset >= 0 && offset < bytes.length) {
            int first = bytes[offset] & 0xff;
            // A zero first byte has no length marker within eight bytes, so it is rejected.
            if (first != 0) {
                int leadingZeros = Integer.numberOfLeadingZeros(first);
                // numberOfLeadingZeros on the int is 24 plus the byte's own leading zeros, so
                // subtracting 23 gives the byte count: 0x81 gives 24 - 23 = 1 byte, and 0x40 gives
                // 25 - 23 = 2 bytes.
                int length = leadingZeros - 23;
                boolean unknownSize = true;
                // Ids may be at most 4 bytes long and sizes at most 8, and every byte must lie
                // inside the array.
                if (1 <= length && length <= (isId ? 4 : 8) && offset + length <= bytes.length) {
                    // Identifiers keep their length marker; sizes drop it.
                    long value = !isId ? first & (255 >>> length) : first;
                    // leadingZeros now equals length - 1, the number of bytes after the first, and
                    // each of them is appended big-endian.
                    leadingZeros -= 24;
                    for (int i = 0; i < leadingZeros; i++) {
                        value = value << 8 | bytes[offset + i + 1] & 0xffL;
                    }
                    // A size whose value bits are all ones is the unknown-size marker; for
                    // example, 0xFF masks to 127 = 2^7 - 1. Ids never report unknown.
                    return new Vint(length, value, isId || value != (1L << length * 7) - 1L ? false : unknownSize);
                }
            }
        }
        return null;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is unchecked, so any Throwable, checked or not, is
        // rethrown as it is. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
