/*
 * Turns server JSON about a user's access into typed values and schedules background refreshes of
 * that access status. The parse methods read sessions, entitlement versions, free-plan offers,
 * plan limits, block reasons and access timelines. They share optNonEmptyString and parseInstant
 * as field readers and return null when a required field is missing or invalid. Each scheduling
 * method enqueues a WorkManager job tagged access_status_account_v1 that needs a connected
 * network. The static flag, boundary and lock stop the periodic and boundary jobs from being
 * enqueued twice, and cancelAccessStatusRefresh clears both and cancels every tagged job.
 */
package app.access;

import app.android.control.AuthSession;
import app.android.control.DeviceIdentity;
import app.android.control.EntitlementSupport;
import app.android.control.TenantContext;
import app.android.control.TunnelServiceBaseUrls;

import android.content.Context;

import app.api.ApiClient;
import app.api.DispatchTask;
import app.api.GatewayApi;
import app.api.TaskRunner;
import app.closeables.IllegalEnumException;
import app.connection.ProtectedStateStore;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.billing.AccessStatusRefreshWorker;
import app.welralio.android.billing.PushRegistrationRetryWorker;
import app.log.MessagingHelpers;
import app.tunnel.vpn.VpnSessionManager;
import app.util.JsonStrings;
import app.util.TextValues;

import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.NetworkRequestCompat;

import com.google.common.util.concurrent.ListenableFuture;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Result;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.collections.EmptyList;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import kotlin.ranges.RangesKt;

/**
 * Every member is static, so the scheduling state below is shared by all callers in the process.
 */
public abstract class AccessStatusKt {
    /**
     * Set once the periodic refresh has been enqueued, and scheduleAccessStatusRefresh does
     * nothing while it is true; cancelAccessStatusRefresh sets it back to false.
     */
    public static boolean refreshScheduled;
    /**
     * Boundary of the last enqueued boundary refresh; a later call with an equal instant is
     * skipped, and cancelling sets it back to null so the same boundary can be scheduled again.
     */
    public static Instant scheduledBoundary;
    /**
     * Guards both fields above, so that each check of a field and the enqueue that follows it
     * happen as one step.
     */
    public static final Object lock = new Object();

    /**
     * Clears both scheduling markers and then cancels every job tagged access_status_account_v1.
     * That tag covers the periodic, immediate, boundary and push registration retry jobs enqueued
     * in this class. Resetting the markers inside the lock lets the next schedule call enqueue
     * again instead of assuming the cancelled work still exists.
     */
    public static final void cancelAccessStatusRefresh(WelraLioMainActivity activity) {
        synchronized (lock) {
            refreshScheduled = false;
            scheduledBoundary = null;
            Context applicationContext = activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            WorkManagerImpl workManager = WorkManagerImpl.getInstance(applicationContext);
            workManager.cancelAllWorkByTag("access_status_account_v1");
        }
    }

    /**
     * Enqueues the periodic access refresh at most once until cancelled. It runs every 6 hours,
     * only with a connected network, and retries with exponential backoff starting at one minute.
     * The UPDATE policy on the unique name access_status_periodic_v1 updates an existing job of
     * that name instead of adding a second one.
     */
    public static final void scheduleAccessStatusRefresh(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        synchronized (lock) {
            if (!refreshScheduled) {
                Class<AccessStatusRefreshWorker> workerClass = AccessStatusRefreshWorker.class;
                TimeUnit unit = TimeUnit.HOURS;
                WorkRequest.Builder builder = new PeriodicWorkRequest.Builder(workerClass, 6L, unit);
                Constraints constraints = createConnectedConstraints();
                builder.setConstraints(constraints);
                Duration duration = Duration.ofMinutes(1L);
                Intrinsics.checkNotNullExpressionValue(duration, "ofMinutes(...)");
                PeriodicWorkRequest request = (PeriodicWorkRequest) ((PeriodicWorkRequest.Builder) ((PeriodicWorkRequest.Builder) builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, duration)).addTag("access_status_account_v1")).build();
                Context applicationContext = context.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                Operation operation = WorkManagerImpl.getInstance(applicationContext).enqueueUniquePeriodicWork("access_status_periodic_v1", ExistingPeriodicWorkPolicy.UPDATE, request);
                // Set right after the enqueue call and still inside the lock, so a concurrent
                // caller sees it and returns without enqueuing.
                refreshScheduled = true;
                ListenableFuture holder = operation.getResult();
                // A TaskRunner holding the operation is registered on the enqueue result; the
                // direct executor runs it on whichever thread completes that result.
                TaskRunner runnable = new TaskRunner(operation, 1);
                Executor directExecutor = Runnable::run;
                holder.addListener(runnable, directExecutor);
                return;
            }
        }
    }

    /**
     * Reads entitlement.version and falls back to entitlement.entitlement_version when version is
     * absent, returning the value only when it is positive. For example
     * {"entitlement":{"entitlement_version":3}} gives 3, while a missing entitlement object or a
     * version of 0 gives null.
     */
    public static final Integer parseEntitlementVersion(JSONObject response) {
        Intrinsics.checkNotNullParameter(response, "response");
        JSONObject entitlement = response.optJSONObject("entitlement");
        if (entitlement != null) {
            int version = entitlement.optInt("version", entitlement.optInt("entitlement_version", 0));
            Integer boxed = version;
            if (version > 0) {
                return boxed;
            }
        }
        return null;
    }

    /**
     * Builds an offer only when new_customer_offer.mode is exactly free_plan and free_plan holds a
     * non-empty plan_id of at most 200 characters and a non-empty public_name. Any other input,
     * including null, gives null. Missing features, limits or enforcement_defaults objects are
     * replaced by empty JSON objects, so the offer always gets three non-null objects.
     */
    public static final FreePlanOffer parseNewCustomerOffer(JSONObject object) {
        if (object != null) {
            JSONObject offer = object.optJSONObject("new_customer_offer");
            if (offer != null && Intrinsics.areEqual(offer.optString("mode"), "free_plan")) {
                JSONObject freePlan = offer.optJSONObject("free_plan");
                if (freePlan != null) {
                    String planId = JsonStrings.optStringOrEmpty("plan_id", "optString(...)", freePlan);
                    String publicName = JsonStrings.optStringOrEmpty("public_name", "optString(...)", freePlan);
                    if (planId.length() != 0 && planId.length() <= 200 && publicName.length() != 0) {
                        JSONObject features;
                        JSONObject limits;
                        JSONObject enforcementDefaults;
                        return new FreePlanOffer(planId, publicName,
                                (features = freePlan.optJSONObject("features")) == null ? new JSONObject() : features,
                                (limits = freePlan.optJSONObject("limits")) == null ? new JSONObject() : limits,
                                (enforcementDefaults = freePlan.optJSONObject("enforcement_defaults")) == null ? new JSONObject()
                                : enforcementDefaults);
                    }
                }
            }
        }
        return null;
    }

    /** A versioned access code of an error answer as an access state (parseAccessBlockReason). */
    public static final AccessState mapAccessState(String code) {
        return parseAccessBlockReason(code);
    }

    /**
     * Upper-cases the reason with the root locale, so matching ignores letter case and does not
     * depend on the device language. Several codes share one state: PAYMENT_PAST_DUE and
     * PAYMENT_PROCESSING give PAYMENT_PROCESSING, SUBSCRIPTION_EXPIRED and NO_ACTIVE_ACCESS give
     * ACCESS_EXPIRED, and USAGE_LIMIT_REACHED gives DEVICE_LIMIT_REACHED. Unknown codes and null
     * give null.
     */
    public static final AccessState parseAccessBlockReason(String reason) {
        String upper;
        if (reason != null) {
            upper = reason.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
        } else {
            upper = null;
        }
        if (upper != null) {
            switch (upper) {
                case "SERVICE_UNAVAILABLE":
                    break;
                case "PAYMENT_PAST_DUE":
                    return AccessState.PAYMENT_PROCESSING;
                case "TEMPORARILY_UNAVAILABLE":
                    break;
                case "PAYMENT_PROCESSING":
                    return AccessState.PAYMENT_PROCESSING;
                case "SUBSCRIPTION_EXPIRED":
                    return AccessState.ACCESS_EXPIRED;
                case "ACCOUNT_SUSPENDED":
                    return AccessState.ACCOUNT_SUSPENDED;
                case "DEVICE_LIMIT_REACHED":
                    return AccessState.DEVICE_LIMIT_REACHED;
                case "USAGE_LIMIT_REACHED":
                    return AccessState.DEVICE_LIMIT_REACHED;
                case "NO_ACTIVE_ACCESS":
                    return AccessState.ACCESS_EXPIRED;
                default:
                    return null;
            }
            // SERVICE_UNAVAILABLE and TEMPORARILY_UNAVAILABLE break out of the switch and reach
            // this shared return.
            return AccessState.TEMPORARILY_UNAVAILABLE;
        }
        return null;
    }

    /**
     * Returns a session only when environment is prod and access_token, tenant_id and user_id all
     * pass isNonBlank; any other input gives null. The refresh token is optional, and a
     * non-positive expires_at_epoch_ms becomes a null expiry. A blank tenant_type defaults to
     * personal and a blank role to member.
     */
    public static final AuthSession parseAuthSession(JSONObject value) {
        Intrinsics.checkNotNullParameter(value, "value");
        boolean isProd = Intrinsics.areEqual(value.optString("environment"), "prod");
        Long nothing = null;
        if (isProd) {
            String accessToken = value.optString("access_token");
            if (!EntitlementSupport.isNonBlank(accessToken)) {
                accessToken = null;
            }
            if (accessToken != null) {
                String tenantId = value.optString("tenant_id");
                if (!EntitlementSupport.isNonBlank(tenantId)) {
                    tenantId = null;
                }
                if (tenantId != null) {
                    String userId = value.optString("user_id");
                    if (!EntitlementSupport.isNonBlank(userId)) {
                        userId = null;
                    }
                    if (userId != null) {
                        String refreshRaw = value.optString("refresh_token");
                        String refreshToken = !EntitlementSupport.isNonBlank(refreshRaw) ? null : refreshRaw;
                        long expiresAt = value.optLong("expires_at_epoch_ms", 0L);
                        Long expiresBoxed = expiresAt;
                        Long expiresAtMs = expiresAt > 0L ? expiresBoxed : nothing;
                        String tenantTypeRaw = TextValues.trimToNull(value.optString("tenant_type"));
                        String tenantType = tenantTypeRaw == null ? "personal" : tenantTypeRaw;
                        String roleRaw = TextValues.trimToNull(value.optString("role"));
                        String role = roleRaw == null ? "member" : roleRaw;
                        String displayName = TextValues.trimToNull(value.optString("user_display_name"));
                        String orgName = TextValues.trimToNull(value.optString("organization_display_name"));
                        TenantContext tenant = new TenantContext(64, tenantId, tenantType, userId, role, displayName, orgName);
                        return new AuthSession(accessToken, refreshToken, expiresAtMs, tenant);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true at the first entry in prices, then channel_prices, that is active, has an
     * interval other than trial and has a positive amount_minor. An entry without a status counts
     * as active. For example {"interval":"month","amount_minor":499} qualifies, while the same
     * entry with interval trial or amount_minor 0 does not. Missing arrays and entries that are
     * not objects are skipped.
     */
    public static final boolean hasPaidPrice(JSONObject object) {
        List keys = ArraysKt.asList(new String[]{"prices", "channel_prices"});
        if (!keys.isEmpty()) {
            Iterator keyIterator = keys.iterator();
            while (keyIterator.hasNext()) {
                JSONArray prices = object.optJSONArray((String) keyIterator.next());
                if (prices == null) {
                    continue;
                }
                IntProgression range = RangesKt.until(0, prices.length());
                if (range instanceof Collection && ((Collection) range).isEmpty()) {
                    continue;
                }
                Iterator rangeIterator = range.iterator();
                while (((IntProgressionIterator) rangeIterator).hasNext()) {
                    JSONObject price = prices.optJSONObject(((IntProgressionIterator) rangeIterator).nextInt());
                    if (price != null && Intrinsics.areEqual(price.optString("status", "active"), "active")
                            && !Intrinsics.areEqual(price.optString("interval"), "trial")
                            && price.optInt("amount_minor", 0) > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds display lines in a fixed order: the device line from transformer when a maximum is
     * set, then the built-in profiles line, then the custom profiles line only when custom
     * profiles are enabled. A positive count replaces {n} in the matching format, so a built-in
     * count of 3 turns "{n} profiles" into "3 profiles". A count of 0 picks the all or included
     * label instead.
     */
    public static final List buildDeviceLimitLines(PlanLimits limits, Function1 transformer, LocalizedLabels copy) {
        Intrinsics.checkNotNullParameter(copy, "copy");
        List lines = CollectionsKt.createListBuilder();
        Number maxDevices = limits.maxDevices;
        if (maxDevices != null) {
            lines.add(transformer.invoke(Integer.valueOf(maxDevices.intValue())));
        }
        int activeCount = limits.builtInProfiles;
        String devicesLine;
        if (activeCount > 0) {
            String countText = String.valueOf(activeCount);
            devicesLine = StringsKt.replace(copy.labelBuiltInCountFormat, "{n}", countText, false);
        } else {
            devicesLine = copy.labelBuiltInProfilesAll;
        }
        lines.add(devicesLine);
        if (limits.customProfilesEnabled) {
            int customCount = limits.maxCustomProfiles;
            String customLine;
            if (customCount > 0) {
                String customText = String.valueOf(customCount);
                customLine = StringsKt.replace(copy.labelCustomCountFormat, "{n}", customText, false);
            } else {
                customLine = copy.labelCustomProfilesIncluded;
            }
            lines.add(customLine);
        }
        return CollectionsKt.build(lines);
    }

    /**
     * Reads the key through optNonEmptyString and parses it first as an offset date-time, which
     * accepts offsets such as +02:00, then as an ISO instant. Any Throwable from either parse is
     * caught and turned into a Result.Failure marker, so bad text yields null instead of throwing.
     * Missing, empty or "null" text also yields null.
     */
    public static final Instant parseInstant(String key, JSONObject object) {
        String text = optNonEmptyString(key, object);
        Object o1 = null;
        if (text != null) {
            Object parsedOffset;
            try {
                parsedOffset = OffsetDateTime.parse(text).toInstant();
            } catch (Throwable e) {
                parsedOffset = MessagingHelpers.toFailure(e);
            }
            Instant instant = (Instant) (parsedOffset instanceof Result.Failure ? null : parsedOffset);
            if (instant == null) {
                Object parsedInstant;
                try {
                    parsedInstant = Instant.parse(text);
                } catch (Throwable e) {
                    parsedInstant = MessagingHelpers.toFailure(e);
                }
                instant = (Instant) (!(parsedInstant instanceof Result.Failure) ? parsedInstant : o1);
            }
            return instant;
        }
        return null;
    }

    /**
     * Null plan or limits objects are treated as empty, so every field falls back to its default.
     * Keys such as devices.max_count are read as single flat keys that contain dots, not as nested
     * objects. The custom-profile switch and the built-in list come from plan; the counts and the
     * usage limit come from limits.
     */
    public static final PlanLimits parseDeviceLimits(JSONObject plan, JSONObject limits) {
        if (plan == null) {
            plan = new JSONObject();
        }
        if (limits == null) {
            limits = new JSONObject();
        }
        // The usage limit has three outcomes: an absent or JSON-null key gives NONE, a value of 0
        // or less gives UNLIMITED, and a positive byte count gives a MonthlyTrafficLimit holding
        // it. usageLimitBytes turns these into Long.MAX_VALUE, 0 and the count.
        AccessStatusKt usageLimit = limits.has("usage.monthly_routed_bytes_per_user")
                && !limits.isNull("usage.monthly_routed_bytes_per_user")
                ? limits.optLong("usage.monthly_routed_bytes_per_user", 0L) <= 0L ? TrafficLimitSentinel.UNLIMITED
                : new MonthlyTrafficLimit(limits.optLong("usage.monthly_routed_bytes_per_user")) : TrafficLimitSentinel.NONE;
        int maxDevicesRaw = limits.optInt("devices.max_count", 0);
        Integer maxDevicesValue = maxDevicesRaw;
        // A device maximum of 0 or less, including a missing key, becomes null, and
        // buildDeviceLimitLines then adds no device line.
        Integer maxDevices = maxDevicesRaw <= 0 ? null : maxDevicesValue;
        boolean customProfiles = plan.optBoolean("profiles.custom.enabled", false);
        int maxCustomRaw = limits.optInt("profiles.custom.max_count", 0);
        // A negative custom-profile maximum is clamped to 0, which buildDeviceLimitLines shows as
        // the included label.
        int maxCustomProfiles = maxCustomRaw < 0 ? 0 : maxCustomRaw;
        JSONArray builtIn = plan.optJSONArray("profiles.built_in.allowed");
        // The built-in count is the length of the allowed list, or 0 when the list is absent;
        // buildDeviceLimitLines shows 0 as the all-profiles label.
        int builtInCount = builtIn != null ? builtIn.length() : 0;
        return new PlanLimits(maxDevices, usageLimit, customProfiles, maxCustomProfiles, builtInCount);
    }

    /**
     * Rebuilds a session manager from stored state, or returns null unless all of these hold. A
     * stored connection identity and a device_identity record exist, and the stored session passes
     * parseAuthSession. The device record is for prod, its tenant_id equals the session tenant,
     * and its install_id passes isNonBlank. A missing install_id_hash becomes an empty string, and
     * a blank authorization_state defaults to pending_approval.
     */
    public static final VpnSessionManager restoreSession(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object unusedStore = ProtectedStateStore.instance;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        ProtectedStateStore store = new ProtectedStateStore(applicationContext);
        // The pair holds the stored session JSON first and a device label second.
        Pair identity = store.authConnectionIdentity();
        if (identity != null) {
            JSONObject sessionJson = (JSONObject) identity.getFirst();
            String deviceLabel = (String) identity.getSecond();
            JSONObject deviceObject = store.readProtected("device_identity");
            if (deviceObject != null) {
                AuthSession session = parseAuthSession(sessionJson);
                if (session != null && Intrinsics.areEqual(deviceObject.optString("environment"), "prod")) {
                    String sessionTenant = session.tenant.tenantId;
                    if (Intrinsics.areEqual(deviceObject.optString("tenant_id"), sessionTenant)) {
                        String installId = deviceObject.optString("install_id");
                        if (!EntitlementSupport.isNonBlank(installId)) {
                            installId = null;
                        }
                        if (installId != null) {
                            String installIdHash = deviceObject.optString("install_id_hash");
                            if (!EntitlementSupport.isNonBlank(installIdHash)) {
                                installIdHash = null;
                            }
                            String installHash = installIdHash == null ? "" : installIdHash;
                            String deviceRaw = deviceObject.optString("device_id");
                            String deviceId = EntitlementSupport.isNonBlank(deviceRaw) ? deviceRaw : null;
                            String authStateRaw = deviceObject.optString("authorization_state");
                            if (!EntitlementSupport.isNonBlank(authStateRaw)) {
                                authStateRaw = null;
                            }
                            String authState = authStateRaw == null ? "pending_approval" : authStateRaw;
                            String capRaw = deviceObject.optString("capability_hash");
                            String capabilityHash = EntitlementSupport.isNonBlank(capRaw) ? capRaw : null;
                            DeviceIdentity identityValue = new DeviceIdentity(installId, installHash, deviceId, authState, capabilityHash, null, null, null);
                            SessionHolder holder = new SessionHolder(store, session, deviceLabel);
                            // apiRef goes to the continuation before the GatewayApi exists and is
                            // filled in further down, so the continuation can reach the API built
                            // on its own client.
                            Ref.ObjectRef apiRef = new Ref.ObjectRef();
                            // The client gets function objects that name holder's current and
                            // acceptPersistedRefresh methods, and it reads and updates the session
                            // through them.
                            DispatchTask currentCall = new DispatchTask(0, holder, SessionHolder.class, "current",
                                    "current()Lapp/welralio/android/core/AuthSession;", 0, 1);
                            TaskDispatcher dispatcher = new TaskDispatcher(identityValue, 1);
                            SettingsContinuation continuation = new SettingsContinuation(1, holder, apiRef);
                            AuthSessionFunction refreshFunction = new AuthSessionFunction(2, holder, SessionHolder.class, "acceptPersistedRefresh",
                                    "acceptPersistedRefresh(Lapp/welralio/android/core/AuthSession;Lapp/welralio/android/core/AuthSession;)Z",
                                    0, 0);
                            ApiClient client = new ApiClient(currentCall, dispatcher, continuation, refreshFunction, 48);
                            int defaultScope = TunnelServiceBaseUrls.DEFAULT_SCOPE;
                            TunnelServiceBaseUrls urls = EntitlementSupport.endpointsFor(EntitlementSupport.serviceOrigin("https://api.gateway.example"));
                            // Assigning apiRef.element here completes the link begun above, and
                            // the session manager receives this same API instance.
                            GatewayApi gatewayApi = (GatewayApi) (apiRef.element = new GatewayApi(urls, client));
                            return new VpnSessionManager(holder, identityValue, gatewayApi);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Shared by every job enqueued in this class: only a connected network is required, the other
     * boolean requirements are off and the content URI trigger set is empty.
     */
    public static final Constraints createConnectedConstraints() {
        Object defaultNetwork = NetworkRequestCompat.Companion;
        LinkedHashSet contentUris = new LinkedHashSet<>();
        NetworkRequestCompat networkRequest = new NetworkRequestCompat(null);
        Set contentUriSet = CollectionsKt.toSet(contentUris);
        return new Constraints(networkRequest, NetworkType.CONNECTED, false, false, false, false, -1L, -1L, contentUriSet);
    }

    /**
     * Returns the 1-based position of step among steps once DONE entries are removed, or null when
     * step is DONE or not in the list. For example with steps first, DONE, second, the step second
     * sits at index 1 of the filtered list and yields 2.
     */
    public static final Integer nextStepNumber(OnboardingStep step, List steps) {
        Intrinsics.checkNotNullParameter(step, "step");
        Intrinsics.checkNotNullParameter(steps, "steps");
        OnboardingStep done = OnboardingStep.DONE;
        if (step != done) {
            ArrayList list = new ArrayList<>();
            ListIterator iterator = steps.listIterator(0);
            while (true) {
                ListIterator stepIterator = (ListIterator) iterator;
                if (!stepIterator.hasNext()) {
                    break;
                }
                Object o1;
                Object o2 = o1 = stepIterator.next();
                if ((OnboardingStep) o1 != done) {
                    list.add(o2);
                }
            }
            int index = list.indexOf(step);
            Integer boxedIndex = index;
            if (index < 0) {
                boxedIndex = null;
            }
            if (boxedIndex != null) {
                return boxedIndex.intValue() + 1;
            }
            return null;
        }
        return null;
    }

    /**
     * Parses access_timeline into a snapshot, or returns null when that object is absent. It also
     * returns null when timeline_version is below 1 and the access is not open-ended. The status
     * prefers subscription.status and falls back to the top-level status. Future segments that
     * parseAccessSegment rejects are dropped, and the rest are sorted by start with
     * SegmentStartComparator.
     */
    public static final AccessTimelineSnapshot parseAccessTimeline(JSONObject response) {
        Intrinsics.checkNotNullParameter(response, "response");
        JSONObject timeline = response.optJSONObject("access_timeline");
        if (timeline != null) {
            int timelineVersion = timeline.optInt("timeline_version", 0);
            JSONObject subscription = response.optJSONObject("subscription");
            String status;
            if (subscription == null || (status = optNonEmptyString("status", subscription)) == null) {
                status = optNonEmptyString("status", response);
            }
            JSONObject currentObject = timeline.optJSONObject("current_segment");
            AccessSegmentSnapshot current;
            if (currentObject != null) {
                current = parseAccessSegment(currentObject);
            } else {
                current = null;
            }
            JSONArray futureArray = timeline.optJSONArray("future_segments");
            List future;
            if (futureArray == null) {
                future = EmptyList.INSTANCE;
            } else {
                IntProgression futureRange = RangesKt.until(0, futureArray.length());
                ArrayList segments = new ArrayList<>();
                Iterator futureIterator = futureRange.iterator();
                while (((IntProgressionIterator) futureIterator).hasNext()) {
                    JSONObject segmentObject = futureArray.optJSONObject(((IntProgressionIterator) futureIterator).nextInt());
                    AccessSegmentSnapshot segment;
                    if (segmentObject != null) {
                        segment = parseAccessSegment(segmentObject);
                    } else {
                        segment = null;
                    }
                    if (segment != null) {
                        segments.add(segment);
                    }
                }
                future = CollectionsKt.sortedWith(segments, new SegmentStartComparator());
            }
            boolean openEnded;
            if (subscription != null) {
                String lowerStatus;
                if (status != null) {
                    lowerStatus = status.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerStatus, "toLowerCase(...)");
                } else {
                    lowerStatus = null;
                }
                // Open-ended means the subscription status is active in any letter case, there is
                // no current_period_end and there are no segments at all. For example
                // timeline_version 0 with subscription {"status":"ACTIVE"} and no segments still
                // returns a snapshot, marked open-ended.
                if (Intrinsics.areEqual(lowerStatus, "active") && optNonEmptyString("current_period_end", subscription) == null && current == null && future.isEmpty()) {
                    openEnded = true;
                } else {
                    openEnded = false;
                }
            } else {
                openEnded = false;
            }
            if (timelineVersion >= 1 || openEnded) {
                return new AccessTimelineSnapshot(current, future, parseInstant("current_access_end", timeline), parseInstant("next_access_start", timeline),
                        parseInstant("continuous_access_through", timeline), timelineVersion, timeline.optBoolean("trial_preserved", false), status,
                        openEnded);
            }
        }
        return null;
    }

    /**
     * Converts a usage limit from parseDeviceLimits into a byte figure: null gives -1, UNLIMITED
     * gives 0, a MonthlyTrafficLimit gives its byte count and NONE gives Long.MAX_VALUE. Any other
     * value throws IllegalEnumException.
     */
    public static final long usageLimitBytes(AccessStatusKt limit) {
        if (limit == null) {
            return -1L;
        }
        if (limit.equals(TrafficLimitSentinel.UNLIMITED)) {
            return 0L;
        }
        if (limit instanceof MonthlyTrafficLimit) {
            return ((MonthlyTrafficLimit) limit).bytes;
        }
        if (!limit.equals(TrafficLimitSentinel.NONE)) {
            throw new IllegalEnumException();
        }
        return Long.MAX_VALUE;
    }

    /**
     * Enqueues a one-off refresh under the unique name access_status_immediate_v1 with KEEP, so
     * calls made while one is still pending or running are ignored. No guard flag is needed
     * because the unique name prevents duplicates. The job needs a connected network and backs off
     * exponentially from 30 seconds.
     */
    public static final void scheduleImmediateRefresh(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AccessStatusRefreshWorker.class);
        Constraints constraints = createConnectedConstraints();
        builder.setConstraints(constraints);
        Duration duration = Duration.ofSeconds(30L);
        Intrinsics.checkNotNullExpressionValue(duration, "ofSeconds(...)");
        OneTimeWorkRequest request = (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder) builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, duration)).addTag("access_status_account_v1")).build();
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        WorkManagerImpl.getInstance(applicationContext).enqueueUniqueWork("access_status_immediate_v1", ExistingWorkPolicy.KEEP, request);
    }

    /**
     * Enqueues the push registration retry to start one minute from now, using REPLACE on
     * push_registration_retry_v1. Each call therefore drops the earlier request and restarts the
     * one-minute wait. The job carries the access status tag, so cancelAccessStatusRefresh cancels
     * it too.
     */
    public static final void scheduleRegistrationRetry(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(PushRegistrationRetryWorker.class);
        Constraints constraints = createConnectedConstraints();
        builder.setConstraints(constraints);
        Duration delay = Duration.ofMinutes(1L);
        Intrinsics.checkNotNullExpressionValue(delay, "ofMinutes(...)");
        WorkRequest.Builder delayed = (OneTimeWorkRequest.Builder) builder.setInitialDelay(delay);
        Duration flex = Duration.ofMinutes(1L);
        Intrinsics.checkNotNullExpressionValue(flex, "ofMinutes(...)");
        OneTimeWorkRequest request = (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder) delayed.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, flex)).addTag("access_status_account_v1")).build();
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        WorkManagerImpl.getInstance(applicationContext).enqueueUniqueWork("push_registration_retry_v1", ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Two sessions count as the same account only when the first session's tenant id and user id
     * both pass isPlainText and equal the second session's tenant id and user id.
     */
    public static final boolean isSameAccount(AuthSession first, AuthSession second) {
        Intrinsics.checkNotNullParameter(first, "first");
        Intrinsics.checkNotNullParameter(second, "second");
        TenantContext firstTenant = first.tenant;
        String firstTenantId = firstTenant.tenantId;
        if (EntitlementSupport.isPlainText(firstTenantId)) {
            String firstUserId = firstTenant.userId;
            if (EntitlementSupport.isPlainText(firstUserId)) {
                TenantContext secondTenant = second.tenant;
                if (firstTenantId.equals(secondTenant.tenantId) && firstUserId.equals(secondTenant.userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Enqueues a one-off refresh five seconds after boundary, so it runs just after the boundary
     * has passed. A null boundary, one at or before now, or one equal to the boundary already
     * scheduled does nothing. For example a boundary ten minutes ahead gives a delay of 605000 ms.
     * REPLACE on access_status_boundary_v1 makes a new boundary replace the earlier boundary job.
     */
    public static final void scheduleBoundaryRefresh(Context context, Instant boundary) {
        Intrinsics.checkNotNullParameter(context, "context");
        synchronized (lock) {
            Instant now = Instant.now();
            Intrinsics.checkNotNullExpressionValue(now, "now(...)");
            Long delayMs;
            if (boundary != null && boundary.isAfter(now)) {
                delayMs = Duration.between(now, boundary).plusSeconds(5L).toMillis();
            } else {
                delayMs = null;
            }
            if (delayMs == null) {
                return;
            }
            long delayValue = delayMs;
            if (!Intrinsics.areEqual(boundary, scheduledBoundary)) {
                WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AccessStatusRefreshWorker.class);
                Constraints constraints = createConnectedConstraints();
                builder.setConstraints(constraints);
                Duration delay = Duration.ofMillis(delayValue);
                Intrinsics.checkNotNullExpressionValue(delay, "ofMillis(...)");
                WorkRequest.Builder delayed = (OneTimeWorkRequest.Builder) builder.setInitialDelay(delay);
                Duration flex = Duration.ofSeconds(30L);
                Intrinsics.checkNotNullExpressionValue(flex, "ofSeconds(...)");
                OneTimeWorkRequest request = (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder) delayed.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, flex)).addTag("access_status_account_v1")).build();
                Context applicationContext = context.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                Operation operation = WorkManagerImpl.getInstance(applicationContext).enqueueUniqueWork("access_status_boundary_v1", ExistingWorkPolicy.REPLACE, request);
                // Recorded inside the lock right after the enqueue, which is what turns later
                // calls with the same instant into no-ops.
                scheduledBoundary = boundary;
                ListenableFuture holder = operation.getResult();
                // A DispatchRunnable holding the operation and the boundary is registered on the
                // enqueue result and runs directly on the thread that completes it.
                DispatchRunnable runnable = new DispatchRunnable(0, operation, boundary);
                Executor directExecutor = Runnable::run;
                holder.addListener(runnable, directExecutor);
                return;
            }
        }
    }

    /**
     * Returns a segment only when starts_at and ends_at parse, ends_at is strictly after
     * starts_at, and access_segment_id and kind are present; the subscription, plan, price and
     * provider fields are optional. billing_period_months is kept only from 1 to 12 and
     * timeline_version only when positive, so 12 stays 12 while 0 or 13 become null.
     */
    public static final AccessSegmentSnapshot parseAccessSegment(JSONObject object) {
        Instant startsAt = parseInstant("starts_at", object);
        Integer nothing = null;
        if (startsAt != null) {
            Instant endsAt = parseInstant("ends_at", object);
            if (endsAt != null && endsAt.isAfter(startsAt)) {
                String segmentId = optNonEmptyString("access_segment_id", object);
                if (segmentId != null) {
                    String subscriptionId = optNonEmptyString("subscription_id", object);
                    String kind = optNonEmptyString("kind", object);
                    if (kind != null) {
                        String planId = optNonEmptyString("plan_id", object);
                        String planPriceId = optNonEmptyString("plan_price_id", object);
                        String planName = optNonEmptyString("plan_name", object);
                        String provider = optNonEmptyString("provider", object);
                        int periodRaw = object.optInt("billing_period_months", 0);
                        Integer periodValue = periodRaw;
                        Integer billingPeriod = 1 > periodRaw || periodRaw >= 13 ? null : periodValue;
                        int versionRaw = object.optInt("timeline_version", 0);
                        Integer versionValue = versionRaw;
                        Integer timelineVersion = versionRaw > 0 ? versionValue : nothing;
                        return new AccessSegmentSnapshot(segmentId, subscriptionId, kind, planId, planPriceId, planName, provider, billingPeriod, startsAt, endsAt, timelineVersion);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Treats an empty value or the literal text null, in any letter case, as absent and returns
     * null. parseInstant, parseAccessTimeline and parseAccessSegment read their optional strings
     * through it.
     */
    public static final String optNonEmptyString(String key, JSONObject object) {
        String value = JsonStrings.optStringOrEmpty(key, "optString(...)", object);
        if (value.length() > 0 && !value.equalsIgnoreCase("null")) {
            return value;
        }
        return null;
    }

    /**
     * Counts the steps that are not DONE; for example steps first, DONE, second give 2, and an
     * empty list gives 0.
     */
    public static final int countPendingSteps(List steps) {
        boolean empty = steps.isEmpty();
        int count = 0;
        if (empty) {
            return 0;
        }
        ListIterator iterator = steps.listIterator(0);
        ListIterator stepIterator;
        do {
            stepIterator = (ListIterator) iterator;
            if (!stepIterator.hasNext()) {
                return count;
            }
        } while ((OnboardingStep) stepIterator.next() == OnboardingStep.DONE || ++count >= 0);
        CollectionsKt.throwCountOverflow();
        throw null;
    }

    /**
     * Reports a change from trial to paid or promotion when the observed segment was a trial and
     * the current segment has a different id and kind paid or promotion. The current segment must
     * also start exactly at the instant the observed trial ended. Any gap or overlap, a null
     * observation or a missing current segment gives null. The notice carries the new segment's
     * id, plan name, start and end.
     */
    public static final SubscriptionLifecycleNotice detectTrialConversion(ForegroundAccessObservation observed, AccessTimelineSnapshot timeline) {
        AccessSegmentSnapshot current = timeline.current;
        if (current != null && Intrinsics.areEqual(observed != null ? observed.kind : null, "trial")) {
            String observedSegmentId = observed.segmentId;
            String currentSegmentId = current.segmentId;
            if (!Intrinsics.areEqual(observedSegmentId, currentSegmentId)) {
                Set paidKinds = ArraysKt.toSet(new String[]{"paid", "promotion"});
                String currentKind = current.kind;
                if (paidKinds.contains(currentKind)) {
                    Instant observedEnd = observed.endsAt;
                    if (observedEnd != null) {
                        Instant currentStart = current.startsAt;
                        if (currentStart.equals(observedEnd)) {
                            SubscriptionNoticeKind noticeKind = currentKind.equals("promotion") ? SubscriptionNoticeKind.TRIAL_TO_PROMOTION : SubscriptionNoticeKind.TRIAL_TO_PAID;
                            Instant nextEnd = current.endsAt;
                            String planName = current.planName;
                            return new SubscriptionLifecycleNotice(noticeKind, currentSegmentId, planName, currentStart, nextEnd);
                        }
                    }
                }
            }
        }
        return null;
    }
}
