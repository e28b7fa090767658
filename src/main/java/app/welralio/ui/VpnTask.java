/*
 * Runs one of four jobs for the main activity, chosen by the constructor used, which fixes mode
 * and the types the untyped fields are cast to in invoke. Modes 0 and 1 fetch account data or a
 * profile's region list through the activity's dependencies and hand the results on through
 * postOnMain or deliverRegionResult. Mode 2 revokes and requests credentials and drops a stats
 * entry. Mode 3 merges a billing plan catalog into the activity's accountSnapshot and picks a
 * recommended upgrade. Request ids tie each job to activity state: mode 1 checks isCurrentSession
 * before posting, and mode 3 applies a result only when its id matches retryCount.
 */
package app.welralio.ui;

import android.os.SystemClock;

import app.access.AccessStatusKt;
import app.access.CatalogPlan;
import app.access.FreePlanOffer;
import app.access.MappingFunction;
import app.access.PlanCandidate;
import app.access.PlanLimits;
import app.access.RecommendedPlan;
import app.api.ApiClient;
import app.api.ApiException;
import app.api.AuthApi;
import app.api.BillingApi;
import app.api.CustomProfileApi;
import app.welralio.android.WelraLioMainActivity;
import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;
import app.android.control.AuthSession;
import app.android.control.CorrelationContext;
import app.android.control.EntitlementSnapshot;
import app.android.control.EntitlementSupport;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;
import app.log.MessagingHelpers;
import kotlin.comparisons.ComparisonsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.RangesKt;
import app.vpn.ProfileRouteResolver;
import app.vpn.RouteMode;
import app.util.JsonStrings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VpnTask implements Function0 {
    /**
     * Set to 0, 1, 2 or 3 by the constructor; invoke switches on it, and 3 is handled by the
     * default branch.
     */
    public final int mode;
    /**
     * In mode 3 it is compared with the activity's retryCount, in mode 1 it is passed to every
     * isCurrentSession check, and in modes 0 and 2 it is passed on to later calls.
     */
    public final int requestId;
    /**
     * These four fields are untyped; each branch of invoke casts them to the types its constructor
     * accepted, so a new constructor must match its branch's casts or invoke throws
     * ClassCastException.
     */
    public final Object target;
    public final WelraLioMainActivity activity;
    public final String planId;
    public final Object auxData;
    public final Object data;
    public final Object extraData;

    /**
     * Mode 3 constructor: data is the billing catalog JSON, null when the load failed; auxData is
     * fresh usage; extraData is current limits; target is the free plan offer. The branch falls
     * back to the existing snapshot for any of these that is null.
     */
    public VpnTask(int requestId, WelraLioMainActivity activity, JSONObject data, BillingUsageSnapshot auxData, PlanLimits extraData, String planId, FreePlanOffer target, List list) {
        this.mode = 3;
        this.requestId = requestId;
        this.activity = activity;
        this.data = data;
        this.auxData = auxData;
        this.extraData = extraData;
        this.planId = planId;
        this.target = target;
    }

    /**
     * Mode 0 constructor: data is the correlation context sent with every request; target is the
     * owner token, and auxData and extraData are strings forwarded unchanged to PlanRefreshTask.
     */
    public VpnTask(WelraLioMainActivity activity, CorrelationContext data, int requestId, String planId, AccountOperationToken target, String auxData, String extraData) {
        this.mode = 0;
        this.activity = activity;
        this.data = data;
        this.requestId = requestId;
        this.planId = planId;
        this.target = target;
        this.auxData = auxData;
        this.extraData = extraData;
    }

    /**
     * Mode 1 constructor: data is the chosen ProfileOption, auxData is the profile reference used
     * only for custom_apps, and extraData is passed to fetchManifest.
     */
    public VpnTask(WelraLioMainActivity activity, String planId, String auxData, ProfileOption data, String extraData, AccountOperationToken target, int requestId) {
        this.mode = 1;
        this.activity = activity;
        this.planId = planId;
        this.auxData = auxData;
        this.data = data;
        this.extraData = extraData;
        this.target = target;
        this.requestId = requestId;
    }

    /**
     * Mode 2 constructor: data is the auth session used by both credential calls; target and
     * extraData are passed into those calls.
     */
    public VpnTask(String planId, String auxData, WelraLioMainActivity activity, String extraData, AuthSession data, String target, int requestId) {
        this.mode = 2;
        this.planId = planId;
        this.auxData = auxData;
        this.activity = activity;
        this.extraData = extraData;
        this.data = data;
        this.target = target;
        this.requestId = requestId;
    }

    /**
     * Reads the fields into locals once, then runs the branch for mode; every branch returns Unit.
     */
    @Override
    public final Object invoke() {
        String planId = this.planId;
        EmptyList emptyList = EmptyList.INSTANCE;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        Object extraData = this.extraData;
        Object auxData = this.auxData;
        Object data = this.data;
        switch (this.mode) {
            // Gathers entitlement, preferences, profile catalog and custom profiles, then hands
            // them to the main thread in a single post. Fetch failures are caught, so the post at
            // the end still happens and the task sees null for whatever did not load.
            case 0: {
                WelraLioMainActivity activity = this.activity;
                CorrelationContext correlationContext = (CorrelationContext) data;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                // Ref holders carry results into PlanRefreshTask: entitlement, catalog, custom
                // profiles and preferences in that order. activationState marks a missing session
                // or a 401 answer.
                Ref.ObjectRef objectRef = new Ref.ObjectRef();
                Ref.ObjectRef objectRef2 = new Ref.ObjectRef();
                Ref.ObjectRef objectRef3 = new Ref.ObjectRef();
                Ref.ObjectRef objectRef4 = new Ref.ObjectRef();
                Ref.BooleanRef activationState = new Ref.BooleanRef();
                try {
                    // A missing session or a 401 sets activationState; any other failure leaves
                    // the entitlement null, and that skips every later fetch.
                    activity.requireValidSession();
                    objectRef.element = EntitlementSupport.parseEntitlement(activity.getDependencies().entitlements.fetchEntitlement(correlationContext));
                } catch (SessionMissingException unused) {
                    activationState.element = true;
                } catch (ApiException e) {
                    // Only a 401 counts as an auth failure; other API errors leave the flag false
                    // and just leave the entitlement unset.
                    activationState.element = e.statusCode == 401;
                } catch (Exception unused2) {
                }
                // Further requests run only once an entitlement has loaded and no auth failure was
                // seen.
                if (objectRef.element != null && !activationState.element) {
                    // Preferences are requested only until the activity marks them loaded; after
                    // that objectRef4 stays null.
                    if (!activity.state.preferencesLoaded) {
                        Object preferences;
                        try {
                            AuthApi authApi = activity.getDependencies().auth;
                            String baseUrl = authApi.baseUrl;
                            preferences = WelraLioMainActivity.parsePreferences(ApiClient.requestWithDefaults(authApi.client, "GET", baseUrl, "/v1/auth/preferences", null, correlationContext, null, null, 488));
                        } catch (Throwable th) {
                            preferences = MessagingHelpers.toFailure(th);
                        }
                        // A failed preferences call is stored as null, not as a Result.Failure, so
                        // the receiver only has to check for null.
                        objectRef4.element = preferences instanceof Result.Failure ? null : preferences;
                    }
                    try {
                        // A 401 from the catalog also stops the custom-profile fetch and leaves
                        // objectRef3 null; any other failure leaves only the catalog null.
                        objectRef2.element = WelraLioMainActivity.parseProfileCatalog(activity.getDependencies().profiles.fetchCatalog(correlationContext));
                    } catch (ApiException e2) {
                        activationState.element = e2.statusCode == 401;
                    } catch (Exception unused3) {
                    }
                    if (!activationState.element) {
                        EntitlementSnapshot entitlementSnapshot = (EntitlementSnapshot) objectRef.element;
                        List customProfiles;
                        // Custom profiles are requested only when the entitlement enables them.
                        // Otherwise an empty list is stored, so an empty list means not enabled
                        // and null means the fetch failed or was skipped.
                        if (entitlementSnapshot != null && entitlementSnapshot.customProfilesEnabled) {
                            Object response;
                            try {
                                CustomProfileApi profileApi = activity.getDependencies().profiles;
                                String baseUrl = profileApi.baseUrl;
                                response = WelraLioMainActivity.parseCustomProfiles(ApiClient.requestWithDefaults(profileApi.http, "GET", baseUrl, "/v1/profiles/custom", null, correlationContext, null, null, 456));
                            } catch (Throwable th) {
                                response = MessagingHelpers.toFailure(th);
                            }
                            customProfiles = (List) (response instanceof Result.Failure ? null : response);
                        } else {
                            customProfiles = emptyList;
                        }
                        objectRef3.element = customProfiles;
                    }
                }
                String str = this.planId;
                String str2 = (String) auxData;
                String str3 = (String) extraData;
                int i = this.requestId;
                AccountOperationToken accountOwner = (AccountOperationToken) target;
                // Posted to the main thread with the same request id, plan id, owner token and
                // strings this task was built with, plus the holders filled above.
                activity.postOnMain(new PlanRefreshTask(i, activity, str, activationState, accountOwner, objectRef, str2, objectRef2, objectRef3, objectRef4, str3));
                return unit;
            }
            // Loads the region list for a chosen profile and posts it to the main thread. Every
            // exit first checks isCurrentSession, so a request that has been superseded by then
            // returns without posting anything.
            case 1: {
                ProfileOption profileOption = (ProfileOption) data;
                String str4 = (String) extraData;
                WelraLioMainActivity activity2 = this.activity;
                String str5 = this.planId;
                AccountOperationToken accountOwner2 = (AccountOperationToken) target;
                int i2 = this.requestId;
                // Each failure leaves its labelled block and is handled right after it.
                sessionMissing:
                {
                    ApiException apiError;
                    apiFailed:
                    {
                        otherFailure:
                        {
                            boolean customApps;
                            try {
                                if (!WelraLioMainActivity.isCurrentSession(i2, activity2, accountOwner2, str5)) {
                                    return unit;
                                }
                                activity2.requireValidSession();
                                WelraLioMainActivity.defaultSession(activity2);
                                // Checked again after session setup, so a request that became
                                // stale while setup ran posts nothing.
                                if (!WelraLioMainActivity.isCurrentSession(i2, activity2, accountOwner2, str5)) {
                                    return unit;
                                }
                                customApps = Intrinsics.areEqual(str5, "custom_apps");
                            } catch (SessionMissingException e) {
                                break sessionMissing;
                            } catch (ApiException e) {
                                apiError = e;
                                break apiFailed;
                            } catch (Exception e) {
                                break otherFailure;
                            }
                            String profileRef = (String) auxData;
                            // With custom_apps and no profile reference, regions are loaded for
                            // the generic custom type in android_exact_app mode, with no manifest
                            // fetch. LoadRegionsTask and RegionListTask take variant 0 here and
                            // variant 1 on the manifest path.
                            if (customApps && profileRef == null) {
                                try {
                                    List parseRegions2 = WelraLioMainActivity.parseRegions(activity2.getDependencies().loadRegions(null, "custom", "android_exact_app", false, new LoadRegionsTask(activity2, i2, accountOwner2, str5, 0)));
                                    activity2.postOnMain(new RegionListTask(activity2, parseRegions2, i2, accountOwner2, str5, 0));
                                    return unit;
                                } catch (SessionMissingException e) {
                                    break sessionMissing;
                                } catch (ApiException e) {
                                    apiError = e;
                                    break apiFailed;
                                } catch (Exception e) {
                                    break otherFailure;
                                }
                            } else {
                                try {
                                    // For custom_apps the reference comes from auxData and must be
                                    // non-null; for any other plan id the id itself is the
                                    // reference, so planId "youtube" gives profileRef "youtube".
                                    if (Intrinsics.areEqual(str5, "custom_apps")) {
                                        if (profileRef == null) {
                                            throw new IllegalArgumentException("Required value was null.");
                                        }
                                    } else {
                                        profileRef = str5;
                                    }
                                    Set set = ProfileRouteResolver.BROWSER_CAPTURE_REFS;
                                } catch (SessionMissingException e) {
                                    break sessionMissing;
                                } catch (ApiException e) {
                                    apiError = e;
                                    break apiFailed;
                                } catch (Exception e) {
                                    break otherFailure;
                                }
                                String profileType = profileOption.profileType;
                                try {
                                    Intrinsics.areEqual(profileRef, "youtube");
                                    Intrinsics.areEqual(profileRef, "telegram");
                                    // The built-in route mode may be null; in that case no wire
                                    // name is sent with the manifest request.
                                    RouteMode resolveBuiltInRouteMode = ProfileRouteResolver.resolveBuiltInRouteMode(profileRef, profileType, false);
                                    JSONObject fetchManifest = activity2.getDependencies().profiles.fetchManifest(profileRef, profileType, str4, resolveBuiltInRouteMode != null ? resolveBuiltInRouteMode.wireName : null, false, new CorrelationContext(7, null, null));
                                    // Accepts a manifest either wrapped under a "manifest" key or
                                    // returned at the top level.
                                    JSONObject optJSONObject = fetchManifest.optJSONObject("manifest");
                                    if (optJSONObject != null) {
                                        fetchManifest = optJSONObject;
                                    }
                                    // Rejects a manifest whose profile_ref or profile_ref_type
                                    // differ from the request, or whose platform is not "android".
                                    // The thrown exception is handled by the generic failure path.
                                    if (!Intrinsics.areEqual(fetchManifest.optString("profile_ref"), profileRef) || !Intrinsics.areEqual(fetchManifest.optString("profile_ref_type"), profileType) || !Intrinsics.areEqual(fetchManifest.optString("platform"), "android")) {
                                        LocalizedStrings localizedStrings = LocalizedStrings.instance;
                                        throw new IllegalArgumentException(LocalizedStrings.getString("\u0421\u0435\u0440\u0432\u0435\u0440 \u043f\u0440\u0438\u0441\u043b\u0430\u043b \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0434\u0440\u0443\u0433\u043e\u0433\u043e VPN-\u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f").toString());
                                    }
                                    String optString = fetchManifest.optString("route_mode");
                                    // A missing or blank route_mode throws. A valid one, together
                                    // with udp_required (false when absent), decides which regions
                                    // are loaded.
                                    String nonBlankString = EntitlementSupport.isNonBlank(optString) ? optString : null;
                                    if (nonBlankString == null) {
                                        LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
                                        throw new IllegalStateException(LocalizedStrings.getString("В настройках сервера не указан режим VPN").toString());
                                    }
                                    List parseRegions = WelraLioMainActivity.parseRegions(activity2.getDependencies().loadRegions(profileRef, profileType, nonBlankString, fetchManifest.optBoolean("udp_required", false), new LoadRegionsTask(activity2, i2, accountOwner2, str5, 1)));
                                    activity2.postOnMain(new RegionListTask(activity2, parseRegions, i2, accountOwner2, str5, 1));
                                    return unit;
                                } catch (SessionMissingException e) {
                                    break sessionMissing;
                                } catch (ApiException e) {
                                    apiError = e;
                                    break apiFailed;
                                } catch (Exception e) {
                                    break otherFailure;
                                }
                            }
                        }
                        // Generic failures, including manifest validation errors, post an
                        // ActivityTask if the request is still current.
                        if (WelraLioMainActivity.isCurrentSession(i2, activity2, accountOwner2, str5)) {
                            activity2.postOnMain(new ActivityTask(i2, activity2, accountOwner2, str5));
                        }
                        return unit;
                    }
                    // A 401 goes through deliverRegionResult with an ActivityTask built by the
                    // other constructor, which takes the activity first.
                    if (apiError.statusCode == 401) {
                        if (WelraLioMainActivity.isCurrentSession(i2, activity2, accountOwner2, str5)) {
                            activity2.deliverRegionResult(accountOwner2, new ActivityTask(activity2, i2, accountOwner2, str5));
                        }
                        return unit;
                    }
                    // API errors other than 401 are handled like generic failures.
                    if (WelraLioMainActivity.isCurrentSession(i2, activity2, accountOwner2, str5)) {
                        activity2.postOnMain(new ActivityTask(i2, activity2, accountOwner2, str5));
                    }
                    return unit;
                }
                // A missing session reaches deliverRegionResult with a null action.
                if (WelraLioMainActivity.isCurrentSession(i2, activity2, accountOwner2, str5)) {
                    activity2.deliverRegionResult(accountOwner2, null);
                }
                return unit;
            }
            // Revokes the credential named by planId, requests one for auxData, then removes
            // planId's stats entry. Failures of the two network calls are swallowed, so later
            // steps still run.
            case 2: {
                String str6 = (String) target;
                int i3 = this.requestId;
                AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                String str7 = (String) extraData;
                String str8 = (String) auxData;
                WelraLioMainActivity activity3 = this.activity;
                AuthSession authSession = (AuthSession) data;
                // Each step is skipped when its id is null or EntitlementSupport.isPlainText
                // rejects it.
                if (planId != null && EntitlementSupport.isPlainText(planId)) {
                    try {
                        BillingApi.revokeCredential(activity3.getDependencies().billing, planId, str7, null, authSession, str8, 4);
                    } catch (Throwable th) {
                        MessagingHelpers.toFailure(th);
                    }
                }
                if (str8 != null && EntitlementSupport.isPlainText(str8)) {
                    try {
                        WelraLioMainActivity.requestCredential(activity3, authSession, str8, str6, str7, i3, null, null, null, 224);
                    } catch (Throwable th2) {
                        MessagingHelpers.toFailure(th2);
                    }
                }
                String str9 = this.planId;
                // The stats entry is removed whether or not the revoke succeeded.
                if (str9 != null && EntitlementSupport.isPlainText(str9)) {
                    activity3.getStatsStore().remove(str9);
                }
                return unit;
            }
            // Applies a billing catalog to accountSnapshot. Only the response whose requestId
            // equals retryCount is applied; an older one changes nothing, not even
            // checkInProgress.
            default: {
                WelraLioMainActivity welraLioMainActivity = this.activity;
                int i4 = welraLioMainActivity.retryCount;
                int i5 = this.requestId;
                if (i5 == i4) {
                    welraLioMainActivity.checkInProgress = false;
                    JSONObject jSONObject = (JSONObject) data;
                    // A failed load (null data) backdates lastCheckMillis by 540000 ms, nine
                    // minutes of uptime; a success stamps the current uptime.
                    welraLioMainActivity.lastCheckMillis = jSONObject != null ? SystemClock.uptimeMillis() : SystemClock.uptimeMillis() - 540000;
                    BillingUsageSnapshot billingUsageSnapshot = (BillingUsageSnapshot) auxData;
                    FreemiumOffer activesessionrequest;
                    // A failed load with an existing snapshot only swaps in new usage when some
                    // was given. With no snapshot, control takes the else branch and builds one
                    // from an empty plans array.
                    if (jSONObject == null && (activesessionrequest = welraLioMainActivity.accountSnapshot) != null) {
                        BillingUsageSnapshot usage = billingUsageSnapshot == null ? activesessionrequest.usage : billingUsageSnapshot;
                        welraLioMainActivity.accountSnapshot = new FreemiumOffer(activesessionrequest.limits, activesessionrequest.recommendedPlan, usage, activesessionrequest.plans);
                    } else {
                        PlanLimits planLimits = (PlanLimits) extraData;
                        PlanLimits currentLimits;
                        // Limits for comparison come from extraData, else the snapshot, else
                        // currentPlanLimits(); the stored limits further down do not use
                        // currentPlanLimits.
                        if (planLimits == null) {
                            FreemiumOffer snapshot = welraLioMainActivity.accountSnapshot;
                            currentLimits = snapshot != null ? snapshot.limits : null;
                            if (currentLimits == null) {
                                currentLimits = welraLioMainActivity.currentPlanLimits();
                            }
                        } else {
                            currentLimits = planLimits;
                        }
                        FreePlanOffer freePlanOffer = (FreePlanOffer) target;
                        RecommendedPlan recommendedPlan;
                        if (currentLimits != null) {
                            String str10 = planId;
                            // The current plan id, from planId or else the free offer, is excluded
                            // from the candidates.
                            if (str10 == null) {
                                str10 = freePlanOffer != null ? freePlanOffer.planId : null;
                            }
                            JSONArray optJSONArray = jSONObject != null ? jSONObject.optJSONArray("plans") : null;
                            if (optJSONArray == null) {
                                optJSONArray = new JSONArray();
                            }
                            List m = CollectionsKt.createListBuilder();
                            int length = optJSONArray.length();
                            for (int i6 = 0; i6 < length; i6++) {
                                JSONObject optJSONObject2 = optJSONArray.optJSONObject(i6);
                                if (optJSONObject2 != null) {
                                    String optString2 = JsonStrings.optString("plan_id", "optString(...)", optJSONObject2);
                                    String optString3 = JsonStrings.optString("public_name", "optString(...)", optJSONObject2);
                                    // A candidate needs a non-empty id and name, a name other than
                                    // "null" in any case, an id that is not the current plan, not
                                    // free, and status exactly "active".
                                    if (optString2.length() != 0 && optString3.length() != 0 && !optString3.equalsIgnoreCase("null") && !optString2.equals(str10) && !optJSONObject2.optBoolean("is_free_plan", false) && Intrinsics.areEqual(optJSONObject2.optString("status"), "active")) {
                                        JSONObject optJSONObject3 = optJSONObject2.optJSONObject("enforcement_defaults");
                                        if (optJSONObject3 == null) {
                                            optJSONObject3 = new JSONObject();
                                        }
                                        // Both enforcement flags must be true (they are false when
                                        // absent) and the plan must have a paid price.
                                        if (optJSONObject3.optBoolean("vpn.sessions.new_allowed", false) && optJSONObject3.optBoolean("gateway.credentials.issue_allowed", false) && AccessStatusKt.hasPaidPrice(optJSONObject2)) {
                                            PlanLimits parseDeviceLimits = AccessStatusKt.parseDeviceLimits(optJSONObject2.optJSONObject("features"), optJSONObject2.optJSONObject("limits"));
                                            // Either the "recommended" or the "is_recommended" key
                                            // marks the plan as flagged.
                                            boolean z = optJSONObject2.optBoolean("recommended", false) || optJSONObject2.optBoolean("is_recommended", false);
                                            // Prices from both arrays are pooled before the lowest
                                            // is taken.
                                            Iterable keys = ArraysKt.asList(new String[]{"prices", "channel_prices"});
                                            ArrayList arrayList = new ArrayList();
                                            for (String key : (Iterable<String>) keys) {
                                                JSONArray optJSONArray2 = optJSONObject2.optJSONArray(key);
                                                Iterable prices;
                                                if (optJSONArray2 == null) {
                                                    prices = emptyList;
                                                } else {
                                                    IntRange range = RangesKt.until(0, optJSONArray2.length());
                                                    ArrayList arrayList2 = new ArrayList();
                                                    prices = arrayList2;
                                                    IntProgressionIterator it2 = (IntProgressionIterator) range.iterator();
                                                    while (it2.hasNext()) {
                                                        JSONObject priceObject = optJSONArray2.optJSONObject(it2.nextInt());
                                                        Double price;
                                                        if (priceObject == null) {
                                                            price = null;
                                                        } else {
                                                            String interval = priceObject.optString("interval");
                                                            int amountMinor = priceObject.optInt("amount_minor", 0);
                                                            // A price entry with no status counts as active;
                                                            // trial intervals and amounts of zero or less are
                                                            // dropped.
                                                            if (Intrinsics.areEqual(priceObject.optString("status", "active"), "active") && !Intrinsics.areEqual(interval, "trial") && amountMinor > 0) {
                                                                // The period is 12 months for yearly and 1 otherwise
                                                                // unless billing_period_months is given, and values
                                                                // below 1 become 1. Example: amount_minor 12000,
                                                                // yearly, no months field gives 12000 / 12 = 1000.0.
                                                                int months = priceObject.optInt("billing_period_months", Intrinsics.areEqual(interval, "yearly") ? 12 : 1);
                                                                if (months < 1) {
                                                                    months = 1;
                                                                }
                                                                // Monthly price in minor units
                                                                price = (double) amountMinor / months;
                                                            } else {
                                                                price = null;
                                                            }
                                                        }
                                                        if (price != null) {
                                                            arrayList2.add(price);
                                                        }
                                                    }
                                                }
                                                CollectionsKt.addAll(arrayList, prices);
                                            }
                                            Iterator it3 = arrayList.iterator();
                                            Double lowestPrice;
                                            // The lowest monthly price is null when no entry
                                            // qualified.
                                            if (!it3.hasNext()) {
                                                lowestPrice = null;
                                            } else {
                                                double doubleValue = ((Number) it3.next()).doubleValue();
                                                while (it3.hasNext()) {
                                                    doubleValue = Math.min(doubleValue, ((Number) it3.next()).doubleValue());
                                                }
                                                lowestPrice = doubleValue;
                                            }
                                            RecommendedPlan plan = new RecommendedPlan(optString2, optString3, parseDeviceLimits);
                                            // i6 records the plan's position in the server array.
                                            m.add(new PlanCandidate(z, lowestPrice, i6, plan));
                                        }
                                    }
                                }
                            }
                            List b = CollectionsKt.build(m);
                            ListIterator it4 = b.listIterator(0);
                            Object obj;
                            // The first flagged candidate in server order is recommended outright.
                            do {
                                if (!it4.hasNext()) {
                                    obj = null;
                                    break;
                                }
                                obj = it4.next();
                            } while (!((PlanCandidate) obj).flagged);
                            PlanCandidate planCandidate = (PlanCandidate) obj;
                            if (planCandidate != null) {
                                recommendedPlan = planCandidate.plan;
                            } else {
                                // Only plans that offer more devices or more traffic than the current one
                                ArrayList arrayList3 = new ArrayList();
                                ListIterator it5 = b.listIterator(0);
                                while (it5.hasNext()) {
                                    Object next = it5.next();
                                    PlanLimits candidateLimits = ((PlanCandidate) next).plan.limits;
                                    Integer num = candidateLimits.deviceLimit;
                                    // A missing device limit counts as 0. Example: current limit 3
                                    // and candidate limit 5 keeps the candidate; a candidate limit
                                    // of 3 falls through to the traffic check.
                                    int intValue = num != null ? num.intValue() : 0;
                                    Integer num2 = currentLimits.deviceLimit;
                                    if (intValue <= (num2 != null ? num2.intValue() : 0)) {
                                        // A candidate without more devices qualifies only if both
                                        // plans have traffic limits and the candidate's
                                        // usageLimitBytes is strictly greater.
                                        AccessStatusKt accessStatusKt = currentLimits.traffic;
                                        if (accessStatusKt == null) {
                                            continue;
                                        }
                                        AccessStatusKt accessStatusKt2 = candidateLimits.traffic;
                                        if (accessStatusKt2 == null || AccessStatusKt.usageLimitBytes(accessStatusKt2) <= AccessStatusKt.usageLimitBytes(accessStatusKt)) {
                                            continue;
                                        }
                                    }
                                    arrayList3.add(next);
                                }
                                // Qualifying upgrades are ordered by the three MappingFunction
                                // selectors in turn and the smallest is recommended; the result is
                                // null when none qualify.
                                Function1[] transformerArr = {new MappingFunction(0), new MappingFunction(1), new MappingFunction(2)};
                                PlanCandidate planCandidate3 = (PlanCandidate) CollectionsKt.minWithOrNull(arrayList3, ComparisonsKt.compareBy(transformerArr));
                                if (planCandidate3 != null) {
                                    recommendedPlan = planCandidate3.plan;
                                } else {
                                    recommendedPlan = null;
                                }
                            }
                        } else {
                            recommendedPlan = null;
                        }
                        // The same exclusion id is computed again for the catalog list.
                        String str11 = planId == null ? freePlanOffer != null ? freePlanOffer.planId : null : planId;
                        JSONArray plansArray = jSONObject != null ? jSONObject.optJSONArray("plans") : null;
                        if (plansArray == null) {
                            plansArray = new JSONArray();
                        }
                        // The catalog uses the same plan filters as the candidates but is built
                        // even when no current limits were found.
                        List catalog = CollectionsKt.createListBuilder();
                        int plansLength = plansArray.length();
                        for (int i7 = 0; i7 < plansLength; i7++) {
                            JSONObject planObject = plansArray.optJSONObject(i7);
                            if (planObject != null) {
                                String catalogPlanId = JsonStrings.optString("plan_id", "optString(...)", planObject);
                                String publicName = JsonStrings.optString("public_name", "optString(...)", planObject);
                                if (catalogPlanId.length() != 0 && publicName.length() != 0 && !publicName.equalsIgnoreCase("null") && !catalogPlanId.equals(str11) && !planObject.optBoolean("is_free_plan", false) && Intrinsics.areEqual(planObject.optString("status"), "active")) {
                                    JSONObject enforcementDefaults = planObject.optJSONObject("enforcement_defaults");
                                    if (enforcementDefaults == null) {
                                        enforcementDefaults = new JSONObject();
                                    }
                                    if (enforcementDefaults.optBoolean("vpn.sessions.new_allowed", false) && enforcementDefaults.optBoolean("gateway.credentials.issue_allowed", false) && AccessStatusKt.hasPaidPrice(planObject)) {
                                        PlanLimits catalogLimits = AccessStatusKt.parseDeviceLimits(planObject.optJSONObject("features"), planObject.optJSONObject("limits"));
                                        catalog.add(new CatalogPlan(catalogPlanId, publicName, catalogLimits));
                                    }
                                }
                            }
                        }
                        List sl2 = CollectionsKt.build(catalog);
                        // Any piece still missing falls back to the previous snapshot's value, so
                        // one partial response does not wipe earlier data.
                        if (planLimits == null) {
                            FreemiumOffer snapshot = welraLioMainActivity.accountSnapshot;
                            planLimits = snapshot != null ? snapshot.limits : null;
                        }
                        if (recommendedPlan == null) {
                            FreemiumOffer snapshot = welraLioMainActivity.accountSnapshot;
                            recommendedPlan = snapshot != null ? snapshot.recommendedPlan : null;
                        }
                        if (billingUsageSnapshot == null) {
                            FreemiumOffer snapshot = welraLioMainActivity.accountSnapshot;
                            billingUsageSnapshot = snapshot != null ? snapshot.usage : null;
                        }
                        // An empty catalog keeps the previous plans, or an empty list when there
                        // is no snapshot.
                        if (sl2.isEmpty()) {
                            sl2 = null;
                        }
                        List plans;
                        if (sl2 == null) {
                            FreemiumOffer snapshot = welraLioMainActivity.accountSnapshot;
                            List previousPlans = snapshot != null ? snapshot.plans : null;
                            plans = previousPlans == null ? emptyList : previousPlans;
                        } else {
                            plans = sl2;
                        }
                        welraLioMainActivity.accountSnapshot = new FreemiumOffer(planLimits, recommendedPlan, billingUsageSnapshot, plans);
                    }
                    // After either branch, the screen is refreshed only when one of these six
                    // screens is showing.
                    if (ArraysKt.toSet(new Screen[]{Screen.MAIN, Screen.WALKTHROUGH, Screen.SETTINGS, Screen.SETTINGS_SUBSCRIPTION, Screen.SETTINGS_DEVICES, Screen.USAGE}).contains(welraLioMainActivity.state.screen)) {
                        welraLioMainActivity.refreshScreen();
                    }
                }
                return unit;
            }
        }
    }
}
