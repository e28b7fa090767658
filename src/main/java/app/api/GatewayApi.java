/*
 * Builds every service client the app uses from one shared ApiClient and a set of base URLs, and
 * publishes each client under several alias fields that refer to the same instance. It also loads
 * the gateway region catalog. The result is filtered to active regions that have healthy nodes and
 * no placeholder ids, and the work is cancelled if a caller-supplied currency check fails before
 * or after the request. All fields are final and set once in the constructor.
 */
package app.api;

import app.android.control.CorrelationContext;
import app.android.control.TunnelServiceBaseUrls;

import app.welralio.ui.LayoutHelper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public final class GatewayApi {
	public final AuthApi accountApi;
	public final BillingApi profileApi;
	public final CustomProfileApi customProfiles;
	public final VpnSessionApi manifestApi;
	public final BillingApi regionsApi;
	public final AuthApi sessionApi;
	public final AuthApi statusApi;
	public final VpnSessionApi tunnelApi;
	public final DeviceAuthApi probeApi;
	// The names the activity's callers use for the same services (getDependencies()).
	public final AuthApi authApi, auth, authClient, accountClient, privacyApi, privacy, webSessionApi, supportClient;
	public final BillingApi billingApi, billing, billingClient, client, session, api, apiClient, entitlements, controlApi, regionApi, credentials, gateways, token;
	public final VpnSessionApi vpnSessionApi, vpnSessions, sessions, sessionClient, promotionApi, deviceApi;
	public final CustomProfileApi customProfileApi, profiles;
	public final DeviceAuthApi deviceAuthApi;

	public GatewayApi(TunnelServiceBaseUrls baseURLs, ApiClient http) {
		Intrinsics.checkNotNullParameter(baseURLs, "baseURLs");
		Intrinsics.checkNotNullParameter(http, "http");
		// Each client gets its own service base URL. tunnelApi and probeApi share the auth URL
		// with accountApi, but they are separate instances.
		this.accountApi = new AuthApi(http, baseURLs.auth, 0);
		this.profileApi = new BillingApi(http, baseURLs.billing, 0);
		this.customProfiles = new CustomProfileApi(http, baseURLs.profileRule);
		this.manifestApi = new VpnSessionApi(http, baseURLs.deviceSession, 0);
		this.regionsApi = new BillingApi(http, baseURLs.gatewayControl, 1);
		this.sessionApi = new AuthApi(http, baseURLs.diagnostics, 1);
		this.statusApi = new AuthApi(http, baseURLs.notifications, 2);
		this.tunnelApi = new VpnSessionApi(http, baseURLs.auth, 1);
		this.probeApi = new DeviceAuthApi(http, baseURLs.auth);
		// The chained assignments give each alias the same object, so every alias shares one
		// client with the primary field.
		this.authApi = this.auth = this.authClient = this.accountClient = this.privacyApi = this.privacy = this.webSessionApi = accountApi;
		this.supportClient = sessionApi;
		this.billingApi = this.billing = this.billingClient = this.client = this.session = this.api = this.apiClient = this.entitlements = this.controlApi = this.token = profileApi;
		this.regionApi = this.credentials = this.gateways = regionsApi;
		this.vpnSessionApi = this.vpnSessions = this.sessions = this.sessionClient = this.promotionApi = this.deviceApi = manifestApi;
		this.customProfileApi = this.profiles = customProfiles;
		this.deviceAuthApi = probeApi;
	}

	/** profileApi under the name its callers use. */
	public final BillingApi billingApi() {
		return profileApi;
	}

	/** listRegions under the name its callers use. */
	public final JSONObject loadRegions(String sessionID, String profileRefType, String verifierFingerprint, boolean fresh, Function0 isStillCurrent) throws JSONException {
		return listRegions(sessionID, profileRefType, verifierFingerprint, fresh, isStillCurrent);
	}

	/** Fills in defaults for the bits set in {@code defaults}: 8 for {@code fresh}, 16 for {@code correlationContext}. */
	public static JSONObject fetchProfile(GatewayApi gatewayApi, String sessionID, String profileRefType, String verifierFingerprint, boolean fresh, CorrelationContext correlationContext, int defaults) {
		// fetchProfile is static and takes the instance explicitly. The null check on
		// profileRefType runs after the defaults are applied.
		if ((defaults & 8) != 0) {
			fresh = false;
		}
		if ((defaults & 16) != 0) {
			correlationContext = new CorrelationContext(7, null, null);
		}
		Intrinsics.checkNotNullParameter(profileRefType, "profileRefType");
		return BillingApi.getGatewayRegions(gatewayApi.regionsApi, sessionID, profileRefType, verifierFingerprint, fresh, correlationContext);
	}

	/** Loads the region catalog and keeps only active, healthy, concrete regions, once per region id. */
	public final JSONObject listRegions(String sessionID, String profileRefType, String verifierFingerprint, boolean fresh, Function0 isStillCurrent) throws JSONException {
		CorrelationContext correlationContext = new CorrelationContext(7, null, null);
		BillingApi api = regionsApi;
		// Checked before the request so that no call is made for a superseded caller.
		if (!((Boolean) isStillCurrent.invoke())) {
			throw new CancellationException("Region catalog superseded");
		}
		JSONObject response = BillingApi.getGatewayRegions(api, sessionID, profileRefType, verifierFingerprint, fresh, correlationContext);
		// Checked again after the response, so a catalog that became stale during the request is
		// never returned.
		if (!((Boolean) isStillCurrent.invoke())) {
			throw new CancellationException("Region catalog superseded");
		}
		// A LinkedHashMap keeps first-seen order. A later duplicate id replaces the stored object
		// but keeps its original position.
		LinkedHashMap map = new LinkedHashMap<>();
		JSONArray regions = response.getJSONArray("regions");
		int length = regions.length();
		for (int i = 0; i < length; i++) {
			// Entries that are not JSON objects are skipped. A missing "regions" array throws
			// JSONException.
			JSONObject region = regions.optJSONObject(i);
			if (region != null) {
				String regionID = LayoutHelper.readEncodedField("region_id", "optString(...)", region);
				// Example: entries "auto", "eu" (active, 2 nodes) and "eu" (active, 1 node) give a
				// single region, the second "eu" object.
				if (!StringsKt.isBlank(regionID) && !ArraysKt.toSet(new String[]{"null", "auto", "reg_auto"}).contains(regionID)
						&& Intrinsics.areEqual(region.optString("status"), "active")
						&& region.optInt("healthy_node_count", 0) > 0) {
					map.put(regionID, region);
				}
			}
		}
		JSONObject result = new JSONObject();
		Collection collection = map.values();
		Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
		List list = CollectionsKt.toList(collection);
		// total counts the regions after filtering and duplicate removal, not the raw response.
		JSONObject filtered = result.put("regions", new JSONArray(list)).put("total", map.size());
		Intrinsics.checkNotNullExpressionValue(filtered, "put(...)");
		return filtered;
	}

	/**
	 * Getter for profileApi; returns the same instance as billingApi().
	 */
	public final BillingApi getProfileApi() {
		return profileApi;
	}
}
