/*
 * Wraps HTTP calls for custom profiles, the profile catalog and profile manifests, each sent
 * through ApiClient.requestWithDefaults against the base URL given at construction. Each method
 * builds a path, percent-encoding any caller-supplied values, and passes it on together with a
 * CorrelationContext. The create, submit and createCustomProfile methods all reach the same POST.
 * No state is kept apart from the client and base URL, so calls may come in any order.
 */
package app.api;

import app.android.control.CorrelationContext;

import app.welralio.ui.ProfileRegistry;

import app.soldafen.QualityCapabilities;

import util.AndroidUpdateUtils;

import java.util.Set;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class CustomProfileApi {
	public final ApiClient http;
	public final String baseUrl;

	public CustomProfileApi(ApiClient apiClient, String baseURL) {
		Intrinsics.checkNotNullParameter(apiClient, "http");
		this.http = apiClient;
		this.baseUrl = baseURL;
	}

	/**
	 * A static helper that takes the instance as a parameter and always sends a new default
	 * CorrelationContext. The profile id is checked for null before any request goes out.
	 */
	public static JSONObject fetchCustomProfile(CustomProfileApi customProfileApi, String profileId) {
		CorrelationContext correlationContext = new CorrelationContext(7, null, null);
		Intrinsics.checkNotNullParameter(profileId, "profileID");
		// The id is encoded as a path segment. Without this, an id containing a slash or a
		// question mark would change which resource is requested.
		String path = "/v1/profiles/custom/".concat(AndroidUpdateUtils.encodeUriComponent(profileId));
		return ApiClient.requestWithDefaults(customProfileApi.http, "GET", customProfileApi.baseUrl, path, null, correlationContext, null, null, 456);
	}

	public final JSONObject fetchCatalog(CorrelationContext correlationContext) {
		Set keySet = ProfileRegistry.PROFILES.keySet();
		Intrinsics.checkNotNullExpressionValue(keySet, "<get-keys>(...)");
		// The keys are sorted before they are joined, so the query does not depend on the map's
		// iteration order. For example, keys {"b","a"} become "a,b", and the whole list is then
		// encoded as a single query value.
		String path = "/v1/profiles/catalog?supported_service_ids=" + AndroidUpdateUtils.encodeQueryValue(CollectionsKt.joinToString(CollectionsKt.sorted(keySet), ",", "", "", -1, "...", null));
		ApiClient apiClient = this.http;
		String url = this.baseUrl;
		return ApiClient.requestWithDefaults(apiClient, "GET", url, path, null, correlationContext, null, null, 456);
	}

	public final JSONObject createCustomProfile(JSONObject request, CorrelationContext correlationContext) {
		Intrinsics.checkNotNullParameter(request, "request");
		// Unlike the GET methods, this call tags the caller's context with an operation name, so
		// correlationContext must not be null.
		return ApiClient.requestWithDefaults(this.http, "POST", this.baseUrl, "/v1/profiles/custom", request, correlationContext.withOperation("custom_profile_create"), null, null, 448);
	}

	public final JSONObject fetchManifest(String profileRef, String profileType, String deviceId, String routeMode, boolean withQuality, CorrelationContext correlationContext) {
		Intrinsics.checkNotNullParameter(profileRef, "profileRef");
		Intrinsics.checkNotNullParameter(profileType, "profileType");
		StringBuilder sb = new StringBuilder();
		sb.append("?platform=android&profile_ref_type=");
		sb.append(AndroidUpdateUtils.encodeQueryValue(profileType));
		sb.append("&gateway_dns_versions=1");
		// The device_id and route_mode parameters are sent only when their values are neither null
		// nor blank, so "  " counts the same as absent.
		if (!(deviceId == null || StringsKt.isBlank(deviceId))) {
			sb.append("&device_id=");
			sb.append(AndroidUpdateUtils.encodeQueryValue(deviceId));
		}
		if (!(routeMode == null || StringsKt.isBlank(routeMode))) {
			sb.append("&route_mode=");
			sb.append(AndroidUpdateUtils.encodeQueryValue(routeMode));
		}
		if (withQuality) {
			// The version and protocol lists are comma-joined and appended without query encoding.
			sb.append("&path_quality_versions=" + CollectionsKt.joinToString(QualityCapabilities.SUPPORTED_VERSIONS, ",", "", "", -1, "...", null) + "&quality_adapter_protocols=" + CollectionsKt.joinToString(QualityCapabilities.SUPPORTED_PROTOCOLS, ",", "", "", -1, "...", null));
		}
		String query = sb.toString();
		// The encoded profile reference goes into the path and the query string built above is
		// added after "/manifest". With platform and profile type alone this gives
		// "/v1/profiles/<ref>/manifest?platform=android&profile_ref_type=<type>&gateway_dns_versions=1".
		String path = "/v1/profiles/" + AndroidUpdateUtils.encodeUriComponent(profileRef) + "/manifest" + query;
		return ApiClient.requestWithDefaults(this.http, "GET", this.baseUrl, path, null, correlationContext, null, null, 456);
	}

	// Other names callers use for createCustomProfile.
	public final JSONObject create(JSONObject request, CorrelationContext correlationContext) {
		return createCustomProfile(request, correlationContext);
	}

	public final JSONObject submit(JSONObject request, CorrelationContext correlationContext) {
		return createCustomProfile(request, correlationContext);
	}
}
