/*
 * Static helpers for service-level routing checks on Telegram and YouTube. parseRoutingScope
 * derives from a routing config which services are in scope and, when a service health policy is
 * present, insists that its required services match that scope exactly. verifyServiceSamples then
 * checks that health samples cover exactly the required services and that none failed, using
 * failedServiceNames to decide what counts as a failure. shouldRetryProbe bounds probing by
 * attempt count and elapsed time.
 */
package app.android.control;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.ranges.RangesKt;
import app.tunnel.vpn.ThrowableUtils;
import kotlin.collections.builders.SetBuilder;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;

public abstract class ServiceRouting {
    public static final Set ALL_SERVICES = ArraysKt.toSet(new String[]{"telegram", "youtube"});
    /**
     * Package names of Telegram clients; routing any one of them in exact-app mode puts Telegram
     * in scope.
     */
    public static final Set TELEGRAM_PACKAGES = ArraysKt.toSet(new String[]{"org.telegram.messenger", "org.telegram.messenger.web",
            "org.thunderdog.challegram"});

    /**
     * Returns true once 6 attempts are reached or 30000 ms have passed since startedAt; a negative
     * startedAt disables the time rule. For example attempts 2, startedAt 10000 and now 45000 give
     * 35000 ms and true, while now 35000 gives false.
     */
    public static boolean shouldRetryProbe(int attempts, long startedAt, long now) {
        if (attempts >= 6) {
            return true;
        }
        long threshold = 30000;
        return startedAt >= 0 ? now - startedAt >= threshold : false;
    }

    public static Set failedServiceNames(List results) {
        Intrinsics.checkNotNullParameter(results, "results");
        ArrayList failed = new ArrayList<>();
        Iterator iterator = results.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            ServiceHealthResult serviceHealthResult = (ServiceHealthResult) item;
            // Anything not PASSED counts, so both FAILED and UNCONFIRMED results are included
            // apart from the exemption below.
            if (serviceHealthResult.outcome != HealthOutcome.PASSED) {
                // YouTube left unconfirmed by its provider does not count as a failure
                if (Intrinsics.areEqual(serviceHealthResult.service, "youtube")
                        && serviceHealthResult.outcome == HealthOutcome.UNCONFIRMED
                        && serviceHealthResult.reason.equals("provider_unconfirmed")) {
                    continue;
                }
                failed.add(item);
            }
        }
        ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(failed, 10));
        int size = failed.size();
        int i = 0;
        while (i < size) {
            Object item = failed.get(i);
            i++;
            names.add(((ServiceHealthResult) item).service);
        }
        // Names are collapsed into a set, so telegram FAILED plus youtube UNCONFIRMED with
        // provider_unconfirmed yields just {telegram}.
        return CollectionsKt.toSet(names);
    }

    public static void verifyServiceSamples(boolean gatewayVerified, Set requiredServices, List results) {
        Intrinsics.checkNotNullParameter(requiredServices, "requiredServices");
        Intrinsics.checkNotNullParameter(results, "results");
        if (!gatewayVerified) {
            throw new IllegalStateException("Gateway egress must be verified independently of service samples");
        }
        // The size check and the set comparison together reject duplicates: required {telegram,
        // youtube} with two telegram samples passes the size check but fails the set check.
        if (results.size() != requiredServices.size()) {
            throw new IllegalArgumentException("Service samples do not match the selected scope");
        }
        ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(results, 10));
        Iterator iterator = results.iterator();
        while (iterator.hasNext()) {
            names.add(((ServiceHealthResult) iterator.next()).service);
        }
        if (!CollectionsKt.toSet(names).equals(requiredServices)) {
            throw new IllegalArgumentException("Service samples do not match the selected scope");
        } else if (!failedServiceNames(results).isEmpty()) {
            // Reached only when the samples match the scope exactly; a single failing sample
            // rejects them all.
            throw new ServiceUnavailableException(results);
        }
    }

    public static Set parseRoutingScope(JSONObject config) {
        try {
            String routeMode = config.optString("route_mode");
            boolean fullDevice = Intrinsics.areEqual(routeMode, "android_full_device");
            JSONArray packagesJson = config.optJSONArray("android_packages");
            // A missing package list is treated as empty, which leaves exact-app mode with no
            // app-derived services.
            if (packagesJson == null) {
                packagesJson = new JSONArray();
            }
            int length = packagesJson.length();
            int i = 0;
            IntProgression packageIndices = RangesKt.until(0, length);
            ArrayList packageList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(packageIndices, 10));
            IntProgressionIterator packageIterator = (IntProgressionIterator) packageIndices.iterator();
            while (packageIterator.hasNext()) {
                packageList.add(packagesJson.optString(packageIterator.nextInt()));
            }
            Set packages = CollectionsKt.toSet(packageList);
            // service_id is preferred, with profile_ref as the fallback when service_id is absent.
            String serviceId = config.optString("service_id", config.optString("profile_ref"));
            SetBuilder services = new SetBuilder();
            if (fullDevice || Intrinsics.areEqual(serviceId, "telegram")) {
                services.add("telegram");
            } else if (Intrinsics.areEqual(routeMode, "android_exact_app") && !packages.isEmpty()) {
                // Any known Telegram client among the routed apps puts Telegram in scope
                Iterator iterator = packages.iterator();
                while (iterator.hasNext()) {
                    String packageName = (String) iterator.next();
                    if (TELEGRAM_PACKAGES.contains(packageName)) {
                        services.add("telegram");
                        break;
                    }
                }
            }
            // YouTube is added independently of Telegram, so full-device mode adds both names.
            if (fullDevice || Intrinsics.areEqual(serviceId, "youtube")
                    || Intrinsics.areEqual(routeMode, "android_exact_app") && packages.contains("com.google.android.youtube")) {
                services.add("youtube");
            }
            Set scope = ThrowableUtils.normalize(services);
            if (!config.has("service_health_policy")) {
                // Without a health policy the derived scope is returned as is.
                return scope;
            }
            JSONObject policy = config.getJSONObject("service_health_policy");
            // The value is compared by equals with the Integer 1, so a schema version stored as
            // another type, such as the string "1", is rejected.
            if (!Intrinsics.areEqual(policy.get("schema_version"), 1)) {
                throw new IllegalArgumentException("Unsupported service health policy");
            }
            JSONArray requiredJson = policy.getJSONArray("required_services");
            int requiredCount = requiredJson.length();
            Set knownServices = ALL_SERVICES;
            // More entries than the two known services cannot be valid; three entries fail here
            // before any name is read.
            if (requiredCount > knownServices.size()) {
                throw new IllegalArgumentException("Invalid service health requirements");
            }
            IntProgression requiredIndices = RangesKt.until(0, requiredJson.length());
            ArrayList required = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(requiredIndices, 10));
            IntProgressionIterator requiredIterator = (IntProgressionIterator) requiredIndices.iterator();
            while (requiredIterator.hasNext()) {
                required.add(requiredJson.getString(requiredIterator.nextInt()));
            }
            // Duplicates are rejected: telegram listed twice passes the count check but shrinks to
            // a one-element set here.
            if (CollectionsKt.toSet(required).size() != required.size()) {
                throw new IllegalArgumentException("Unsupported service health requirement");
            }
            int size = required.size();
            // i has stayed 0 since its declaration, so this loop checks every required entry.
            while (i < size) {
                Object service = required.get(i);
                i++;
                if (!knownServices.contains((String) service)) {
                    throw new IllegalArgumentException("Unsupported service health requirement");
                }
            }
            // Required services must equal the derived scope: exact-app routing of
            // org.telegram.messenger gives {telegram}, so a policy requiring telegram and youtube
            // fails here.
            if (!CollectionsKt.toSet(required).equals(scope)) {
                throw new IllegalArgumentException("Service health policy differs from signed routing scope");
            }
            return CollectionsKt.toSet(required);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked JSON exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable, including a checked JSONException, is
        // rethrown unchanged.
        throw (T) thrown;
    }
}
