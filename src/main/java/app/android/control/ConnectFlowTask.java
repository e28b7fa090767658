/*
 * Validates one Android VPN connect request and turns the platform's signed manifest, prepared
 * session, gateway selection and credential into an AndroidConnectWorkflowResult. Both variants
 * run the same gate checks in the same order: region, profile reference, authorization,
 * entitlement, device id and device approval. They then refresh the signing keys and either call
 * session prepare, gateway select and credential issue one at a time, or read all of them from one
 * connect-bundle response. A ChainedAction built from the parent task and shared budget is invoked
 * between stages, so whatever it throws stops the flow there. On any failure after the gate
 * checks, a cleanup task runs under EntitlementSupport.runWithLookupTimeout before the original
 * exception is rethrown.
 */
package app.android.control;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.ApiException;
import app.api.GatewayApi;
import app.api.BillingApi;
import app.api.VpnSessionApi;
import heartbeat.HelperDispatcher;
import app.selection.ExactAppMatcher;
import app.welralio.ui.LayoutHelper;
import app.welralio.ui.LocalizedStrings;
import app.vpn.AndroidRouteManifest;
import app.vpn.InstalledPackageSnapshot;
import app.vpn.ProfileRouteResolver;
import app.vpn.RouteMode;
import app.vpn.VpnAllowedApplicationPlan;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.sequences.DropTakeSequence;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.Sequence;
import kotlin.sequences.TakeSequence;
import kotlin.sequences.TransformingSequence;
import kotlin.collections.EmptySet;
import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import kotlin.sequences.SequencesKt;

// Runs one Android connect flow: variant 0 prepares a session and requests gateway and credential
// separately, any other variant uses a single connection bundle.
public final class ConnectFlowTask implements Function0 {
   /**
    * Picks the flow that invoke runs: 0 runs connectInternal, and any other value runs the bundle
    * flow written inline in invoke.
    */
   public final int classId;
   /**
    * Gives access to the API clients, the signing key cache, path memory, the route selector and
    * the manifest, device state and stale-session helpers that both flows call.
    */
   public final SessionRoutingVerifier controller;
   public final ConnectParams request;
   public final CorrelationContext trace;
   /**
    * Optional stage timer. Every logStage call is guarded by a null check, so a null listener
    * skips all stage logging and changes nothing else.
    */
   public final ConnectTimer listener;
   /**
    * Passed with sharedState into each ChainedAction, whose invoke calls act as checkpoints
    * between network stages.
    */
   public final Function0 parentTask;
   public final OperationBudget sharedState;

   /**
    * Only stores its arguments. No check or request happens until invoke is called.
    */
   public ConnectFlowTask(SessionRoutingVerifier controller, ConnectParams request, CorrelationContext trace, ConnectTimer listener, Function0 parentTask, OperationBudget sharedState, int classId) {
      this.classId = classId;
      this.controller = controller;
      this.request = request;
      this.trace = trace;
      this.listener = listener;
      this.parentTask = parentTask;
      this.sharedState = sharedState;
   }

   /**
    * Runs the staged flow. It prepares a session, selects a gateway for that session and then
    * issues a credential for the selection, and each step sends the hashes and token returned by
    * the step before it. Once the prepare call has returned, any exception is caught, the session
    * and any issued credential are released, and the exception is rethrown.
    */
   private final Object connectInternal() throws Exception {
      // The last argument is 1 here and 0 in the bundle flow. Every later chainedAction.invoke()
      // is a checkpoint, and an exception from it ends the flow at that point.
      ChainedAction chainedAction = new ChainedAction(this.parentTask, this.sharedState, 1);
      SessionRoutingVerifier controller = this.controller;
      chainedAction.invoke();
      ConnectParams request = this.request;
      String desiredRegionId = request.desiredGatewayRegionId;
      // The automatic region "reg_auto" is refused along with any region id that fails
      // isPlainText, so a concrete region must be chosen before connecting.
      if (!EntitlementSupport.isPlainText(desiredRegionId) || "reg_auto".equals(desiredRegionId)) {
         throw SessionRoutingVerifier.routingMismatchError("The selected region is not available in Android");
      }
      String profileRefId = request.profileRefId;
      // When the profile id fails isPlainText or the type is neither "built_in" nor "custom", both
      // nested ifs are skipped and the method ends with the invalid profile authority error at the
      // bottom.
      if (EntitlementSupport.isPlainText(profileRefId)) {
         Set profileRefTypes = ArraysKt.toSet(new String[]{"built_in", "custom"});
         String profileRefType = request.profileRefType;
         if (profileRefTypes.contains(profileRefType)) {
            if (!EntitlementSupport.isAuthorizationUsable(request.authorization)) {
               throw new RoutingException(ConnectBlockReason.SIGNED_OUT,
                  LocalizedStrings.get("Срок входа на Android истёк"), null);
            }
            EntitlementSnapshot entitlement = request.entitlement;
            // Both flags must be true. A blocked entitlement with no blockedReason reports the
            // fixed reason "entitlement_blocked" instead.
            if (!entitlement.allowed || !entitlement.canUseAndroidVpn) {
               String blockedReason = entitlement.blockedReason;
               String reason = blockedReason == null ? "entitlement_blocked" : blockedReason;
               throw new RoutingException(ConnectBlockReason.ENTITLEMENT_BLOCKED, reason, null);
            }
            DeviceIdentity deviceIdentity = request.deviceIdentity;
            String deviceId = deviceIdentity.deviceID;
            // A device id that fails isPlainText counts as absent, so it fails with
            // MISSING_DEVICE_ID just as a null id does.
            if (deviceId != null && !EntitlementSupport.isPlainText(deviceId)) {
               deviceId = null;
            }
            if (deviceId == null) {
               throw new RoutingException(ConnectBlockReason.MISSING_DEVICE_ID,
                  LocalizedStrings.get("Это устройство Android ещё не добавлено в аккаунт"), null);
            }
            String authorizationState = deviceIdentity.authorizationState;
            // Any state other than exactly "active" is refused, and the refused state is put into
            // the localized message.
            if (!authorizationState.equals("active")) {
               throw new RoutingException(ConnectBlockReason.DEVICE_APPROVAL_REQUIRED,
                  LocalizedStrings.get("VPN на этом устройстве не разрешён: {0}", authorizationState), null);
            }
            CorrelationContext trace = this.trace;
            try {
               // Keys are refreshed before the manifest is fetched. A
               // ManifestVerificationException from the refresh is turned into the
               // manifest-invalid routing error and not thrown raw.
               controller.signingKeyCache.refresh(trace, false);
            } catch (ManifestVerificationException exception) {
               throw SessionRoutingVerifier.manifestInvalidError(exception);
            }
            chainedAction.invoke();
            ConnectTimer timings = this.listener;
            // The returned scope holds the raw manifest JSON, the parsed route manifest, the
            // installed package snapshot and the app plan that the rest of this method uses.
            ManifestScope manifestScope = controller.fetchManifest(request, deviceId, trace, timings, chainedAction);
            String correlationId = trace.correlationId;
            VpnAllowedApplicationPlan appPlan = manifestScope.appPlan;
            InstalledPackageSnapshot installedPackages = manifestScope.installedPackages;
            // Reports the package snapshot read with the manifest. In this flow the last argument
            // is true, while the bundle flow passes false.
            controller.reportDeviceState(deviceId, request.profileRefId, request.profileRefType, installedPackages, trace, chainedAction, true);
            if (timings != null) {
               timings.logStage(ConnectionEvent.DEVICE_STATE_SYNCHRONIZED);
            }
            // Clears any earlier session for this device before a new one is prepared. This flow
            // always does so, while the bundle flow may put it off.
            controller.disconnectStaleSession(request, deviceId, trace, chainedAction);
            JSONObject manifestJson = manifestScope.rawManifest;
            // optString returns "" when the key is missing, and "" is treated the same as a value
            // that fails isPlainText. Both give the rule_version error.
            String ruleVersion = manifestJson.optString("rule_version");
            if (!EntitlementSupport.isPlainText(ruleVersion)) {
               ruleVersion = null;
            }
            if (ruleVersion == null) {
               throw SessionRoutingVerifier.routingMismatchError("Manifest rule_version is missing");
            }
            String contentHash = manifestJson.optString("content_hash");
            if (!EntitlementSupport.isPlainText(contentHash)) {
               contentHash = null;
            }
            if (contentHash == null) {
               throw SessionRoutingVerifier.routingMismatchError("Manifest content_hash is missing");
            }
            // Normalizes the hash to carry the algorithm prefix. For example "ab12" becomes
            // "sha256:ab12", and "sha256:ab12" is left as it is.
            if (!contentHash.startsWith("sha256:")) {
               contentHash = "sha256:".concat(contentHash);
            }
            JSONObject routingContract = manifestJson.optJSONObject("routing_contract");
            if (routingContract == null) {
               throw SessionRoutingVerifier.routingMismatchError("Manifest routing_contract is missing");
            }
            AndroidRouteManifest manifest = manifestScope.routeManifest;
            // Checks the contract against the request and the parsed manifest first. The hash
            // equality check after it then compares the manifest's top-level hash with the hash
            // inside the contract.
            SessionRoutingVerifier.checkRoutingContract(routingContract, request, manifest);
            boolean udpRequired = manifest.udpRequired;
            if (!manifestJson.optString("routing_contract_hash").equals(routingContract.optString("routing_contract_hash"))) {
               throw SessionRoutingVerifier.routingMismatchError("Manifest routing_contract_hash does not match its contract");
            }
            // Builds the prepare body from the validated device, the profile and the manifest's
            // route mode and traffic scope. strict_mode_preference is "strict" when
            // request.strictMode is set and "continue_direct" otherwise.
            JSONObject prepareRequest = LayoutHelper.jsonOfPair("device_id", deviceId, "profile_ref_type", profileRefType)
               .put("profile_id", profileRefId)
               .put("platform", "android");
            RouteMode resolvedRouteMode = manifest.routeMode;
            prepareRequest = prepareRequest.put("route_mode_hint", resolvedRouteMode.wireName);
            String trafficScope = manifest.trafficScope.wireName;
            prepareRequest = prepareRequest.put("traffic_scope", trafficScope)
               .put("manifest_content_hash", contentHash)
               .put("desired_gateway_region", desiredRegionId)
               .put("strict_mode_preference", request.strictMode ? "strict" : "continue_direct");
            prepareRequest.put("client_rule_cache_version", ruleVersion);
            prepareRequest.put("gateway_dns_versions", new JSONArray().put(1));
            chainedAction.invoke();
            GatewayApi apis = controller.api;
            VpnSessionApi vpnSessionApi = apis.sessions;
            // The field is named gateways but has type BillingApi. Its http client and baseUrl
            // serve gateway select, credential issue and DNS key requests.
            BillingApi gatewayApi = apis.gateways;
            // Re-parsing the serialized request gives a separate object, so adding app_version to
            // payload leaves prepareRequest unchanged.
            JSONObject payload = new JSONObject(prepareRequest.toString());
            String appVersion = vpnSessionApi.http.appVersion;
            // A blank app version is left out of the body entirely instead of being sent as an
            // empty string.
            if (StringsKt.isBlank(appVersion)) {
               appVersion = null;
            }
            if (appVersion != null) {
               payload.put("app_version", appVersion);
            }
            // Each network call gets a trace context for its own stage name, so prepare, select
            // and credential calls are labelled separately.
            CorrelationContext prepareContext = trace.forStage("session_prepare");
            JSONObject preparedSessionBody = ApiClient.requestWithDefaults(vpnSessionApi.http, "POST", vpnSessionApi.baseUrl,
               "/v1/vpn-sessions/prepare", payload, prepareContext, null, null, 448);
            // Reads the snake_case id first, then the camelCase key, and uses "" when neither key
            // is present.
            String vpnSessionId = preparedSessionBody.optString("vpn_session_id", preparedSessionBody.optString("vpnSessionID"));
            char[] hexDigits = HexDigest.HEX_DIGITS;
            String routeModeName = resolvedRouteMode.wireName;
            // Hashes the route mode wire name followed by ":strict". For a wire name w the input
            // is "w:strict". The same hash is sent with both the select and the credential
            // request.
            String policyHash = HexDigest.sha256Hex(routeModeName.concat(":strict"));
            // A mutable holder, so the cleanup task built after the catch can see a credential id
            // stored in the middle of the try block.
            Ref.ObjectRef credentialIdRef = new Ref.ObjectRef();
            // Stays null until the gateway selection is parsed. The failure path reads it to
            // attach the gateway to a runtime-not-ready error.
            String gatewayId = null;
            Exception failure;
            try {
               chainedAction.invoke();
               if (timings != null) {
                  timings.logStage(ConnectionEvent.SESSION_PREPARED);
               }
               // Checks the prepare response against the request, the manifest, the rule version
               // and the prefixed content hash. It yields the generation, token and hashes that
               // tie the select and credential requests to this session.
               RoutingAuthority preparedSession = SessionRoutingVerifier.prepareSessionRecord(
                  preparedSessionBody, request, manifest, ruleVersion, contentHash);
               int sessionGeneration = preparedSession.sessionGeneration;
               String routingContractToken = preparedSession.routingContractToken;
               String sessionBindingHash = preparedSession.sessionBindingHash;
               String routingContractHash = preparedSession.routingContractHash;
               String manifestContentHash = preparedSession.manifestContentHash;
               JSONObject selectRequest = new JSONObject()
                  .put("vpn_session_id", vpnSessionId)
                  .put("device_id", deviceId)
                  .put("profile", new JSONObject().put("profile_id", profileRefId).put("profile_ref_type", profileRefType))
                  .put("rule_version", ruleVersion)
                  .put("platform", "android")
                  .put("route_mode", routeModeName)
                  .put("traffic_scope", trafficScope)
                  .put("manifest_content_hash", manifestContentHash)
                  .put("routing_contract_hash", routingContractHash)
                  .put("session_binding_hash", sessionBindingHash)
                  .put("routing_contract_token", routingContractToken)
                  .put("session_generation", sessionGeneration)
                  .put("preferred_region_id", desiredRegionId);
               Set excludedGatewayIds = request.excludedGatewayIds;
               // Distinct excluded gateway ids, in their original order.
               Sequence excludedSequence = CollectionsKt.asSequence(excludedGatewayIds);
               // Each id is mapped through TrimAdapter, then kept only if UsableAuthorityCheck
               // accepts it, then de-duplicated, then cut to the first 16. For example, with 20
               // ids that all pass and are distinct, ids 17 to 20 are dropped.
               TransformingSequence transformed = new TransformingSequence(excludedSequence, TrimAdapter.INSTANCE);
               Sequence filtered = SequencesKt.distinct(new FilteringSequence(transformed, true, UsableAuthorityCheck.INSTANCE));
               // Both branches yield at most 16 elements. take(16) is used when the sequence
               // supports it, and otherwise the sequence is wrapped in a TakeSequence.
               Sequence gatewayIds = (Object) filtered instanceof DropTakeSequence
                  ? ((DropTakeSequence) (Object) filtered).take(16) : new TakeSequence(filtered, 16);
               LinkedHashSet distinctIds = new LinkedHashSet<>();
               SequencesKt.toCollection(gatewayIds, distinctIds);
               List excludedIds = CollectionsKt.toList(distinctIds);
               selectRequest = selectRequest.put("excluded_gateway_ids", new JSONArray(excludedIds))
                  .put("udp_required", udpRequired)
                  .put("allowed_protocols", new JSONArray().put("tcp").put("udp"))
                  .put("fallback_policy_hash", policyHash)
                  .put("correlation_id", correlationId);
               CorrelationContext selectContext = trace.forStage("gateway_select");
               String gatewayBaseUrl = gatewayApi.baseUrl;
               // Asks the gateway service for a gateway within the prepared session, sending the
               // excluded ids, the UDP requirement and the allowed tcp and udp protocols.
               JSONObject selectResponse = ApiClient.requestWithDefaults(gatewayApi.http, "POST", gatewayBaseUrl,
                  "/v1/gateways/select", selectRequest, selectContext, null, null, 448);
               chainedAction.invoke();
               // A missing credential_eligible counts as eligible. Only an explicit false stops
               // the flow with GATEWAY_INELIGIBLE.
               if (!selectResponse.optBoolean("credential_eligible", true)) {
                  throw new RoutingException(ConnectBlockReason.GATEWAY_INELIGIBLE,
                     LocalizedStrings.get("Этот сервер не может выдать доступ к VPN"), null);
               }
               // Checks the selection against the prepared session and the desired region. The
               // gatewayId it returns is kept for the failure path.
               GatewayAuthority gatewaySelection = SessionRoutingVerifier.parseGatewaySelection(selectResponse, preparedSession, desiredRegionId);
               gatewayId = gatewaySelection.gatewayId;
               if (timings != null) {
                  timings.logStage(ConnectionEvent.GATEWAY_SELECTED);
               }
               // Accepts the selection either nested under "gateway_selection" or at the top level
               // of the response. The id is read as selection_id first and then as selectionID.
               JSONObject selection = selectResponse.optJSONObject("gateway_selection");
               if (selection == null) {
                  selection = selectResponse;
               }
               String gatewaySelectionId = selection.optString("selection_id", selection.optString("selectionID"));
               if (!EntitlementSupport.isPlainText(gatewaySelectionId)) {
                  throw SessionRoutingVerifier.routingMismatchError("Gateway selection ID is missing");
               }
               // Repeats the session binding fields sent to select and adds the selection id. This
               // ties the credential to both the session and the chosen gateway.
               JSONObject credentialRequest = new JSONObject()
                  .put("vpn_session_id", vpnSessionId)
                  .put("device_id", deviceId)
                  .put("selection_id", gatewaySelectionId)
                  .put("profile", new JSONObject().put("profile_id", profileRefId).put("profile_ref_type", profileRefType))
                  .put("rule_version", ruleVersion)
                  .put("platform", "android")
                  .put("route_mode", routeModeName)
                  .put("traffic_scope", trafficScope)
                  .put("manifest_content_hash", manifestContentHash)
                  .put("routing_contract_hash", routingContractHash)
                  .put("session_binding_hash", sessionBindingHash)
                  .put("routing_contract_token", routingContractToken)
                  .put("session_generation", sessionGeneration)
                  .put(
                     "client_capabilities",
                     new JSONObject().put("platform", "android").put("route_mode", routeModeName).put("traffic_scope", trafficScope)
                  )
                  .put("allowed_protocols", new JSONArray().put("tcp").put("udp"))
                  .put("udp_required", udpRequired)
                  .put("fallback_policy_hash", policyHash)
                  .put("correlation_id", correlationId);
               CorrelationContext credentialContext = trace.forStage("credential_issue");
               JSONObject credentialResponse = ApiClient.requestWithDefaults(gatewayApi.http, "POST", gatewayBaseUrl,
                  "/v1/credentials", credentialRequest, credentialContext, null, null, 448);
               // As with the selection, the grant may be nested under "credential_grant" or be the
               // response itself.
               JSONObject credentialGrant = credentialResponse.optJSONObject("credential_grant");
               if (credentialGrant == null) {
                  credentialGrant = credentialResponse;
               }
               String issuedCredentialId = credentialGrant.optString("credential_id");
               if (!EntitlementSupport.isPlainText(issuedCredentialId)) {
                  issuedCredentialId = null;
               }
               // The id is stored before the credential is verified, so if verifyCredential or a
               // later step throws, the cleanup task already has the credential to release.
               credentialIdRef.element = issuedCredentialId;
               chainedAction.invoke();
               SessionRoutingVerifier.verifyCredential(credentialResponse, preparedSession, gatewaySelection);
               JSONObject dnsKeys;
               // DNS keys are fetched only when the manifest carries a dns_policy. Otherwise
               // applyDnsHandoff receives null keys.
               if (manifestJson.has("dns_policy")) {
                  dnsKeys = ApiClient.requestWithDefaults(gatewayApi.http, "GET", gatewayBaseUrl,
                     "/v1/dns/keys", null, trace, null, null, 456);
               } else {
                  dnsKeys = null;
               }
               GatewayDnsVerifier.applyDnsHandoff(manifestJson, credentialGrant, dnsKeys);
               if (!credentialGrant.has("secret_material")) {
                  throw new RoutingException(ConnectBlockReason.NO_CREDENTIAL_MATERIAL,
                     LocalizedStrings.get("В ответе сервера нет ключей для подключения VPN"), null);
               }
               JSONObject connectionConfig = credentialGrant.optJSONObject("connection_config");
               int runtimeConfigVersion;
               // A missing connection_config gives version 0, which the check below rejects.
               if (connectionConfig != null) {
                  runtimeConfigVersion = EntitlementSupport.readIntField("runtime_config_version", connectionConfig);
               } else {
                  runtimeConfigVersion = 0;
               }
               // Requires a usable credential id and a runtime config version of at least 1. A
               // version of 0 or less, or no id, fails the flow.
               if (credentialIdRef.element == null || runtimeConfigVersion < 1) {
                  throw SessionRoutingVerifier.routingMismatchError("Credential runtime configuration version is missing");
               }
               if (timings != null) {
                  timings.logStage(ConnectionEvent.CREDENTIAL_ISSUED);
               }
               String credentialId = (String) credentialIdRef.element;
               // This flow always runs this stage after the credential is issued. The bundle flow
               // runs it only when the gateway reports that the runtime is still pending.
               controller.timeLimitedStageForTelemetry(credentialId, gatewayId, runtimeConfigVersion, trace, chainedAction);
               if (timings != null) {
                  timings.logStage(ConnectionEvent.RUNTIME_CONFIGURATION_READY);
               }
               // Returns the manifest, the app plan and the raw prepare, select and credential
               // bodies together with the request's routing context.
               return new AndroidConnectWorkflowResult(manifest, appPlan, manifestJson, preparedSessionBody, selectResponse,
                  credentialResponse, request.routingContext);
            } catch (Exception exception) {
               failure = exception;
            }
            ThreadLocal currentOperation = OperationBudget.currentOperation;
            // Release the prepared session and any issued credential before failing.
            EntitlementSupport.runWithLookupTimeout(new RoutingTask(credentialIdRef, vpnSessionId, controller, trace, deviceId, request));
            // Only a GATEWAY_RUNTIME_NOT_READY failure with no gateway, raised after a gateway was
            // chosen, is rebuilt with that gateway id. A null message becomes "". Every other
            // failure is rethrown unchanged.
            if (failure instanceof RoutingException) {
               RoutingException routingException = (RoutingException) failure;
               ConnectBlockReason notReady = ConnectBlockReason.GATEWAY_RUNTIME_NOT_READY;
               ConnectBlockReason reason = routingException.reason;
               // Attach the selected gateway when the failure did not name one.
               if (reason == notReady && routingException.gatewayId == null && gatewayId != null) {
                  String message = failure.getMessage();
                  throw new RoutingException(reason, message == null ? "" : message, gatewayId);
               }
            }
            throw failure;
         }
      }
      // Reached when the profile id fails isPlainText or the profile type is neither "built_in"
      // nor "custom".
      throw SessionRoutingVerifier.routingMismatchError("The selected Android profile authority is invalid");
   }

   /**
    * Dispatches on classId. The default branch runs the bundle flow, which gets the prepared
    * session, gateway selection, credential and runtime readiness from one connect-bundle
    * response. Any Throwable, checked ones included, is rethrown unchanged through sneakyThrow,
    * because Function0.invoke declares no checked exceptions.
    */
   @Override
   public final Object invoke() {
      try {
         switch (this.classId) {
            case 0:
               return this.connectInternal();
            default: {
               CorrelationContext trace = this.trace;
               ChainedAction chainedAction = new ChainedAction(this.parentTask, this.sharedState, 0);
               SessionRoutingVerifier controller = this.controller;
               chainedAction.invoke();
               ConnectParams request = this.request;
               String desiredRegionId = request.desiredGatewayRegionId;
               // Same region and gate checks as connectInternal, in the same order, so both
               // variants refuse the same inputs with the same reasons.
               if (!EntitlementSupport.isPlainText(desiredRegionId) || "reg_auto".equals(desiredRegionId)) {
                  throw SessionRoutingVerifier.routingMismatchError("The selected region is not available in Android");
               }
               String profileRefId = request.profileRefId;
               if (EntitlementSupport.isPlainText(profileRefId)) {
                  Set profileRefTypes = ArraysKt.toSet(new String[]{"built_in", "custom"});
                  String profileRefType = request.profileRefType;
                  if (profileRefTypes.contains(profileRefType)) {
                     if (!EntitlementSupport.isAuthorizationUsable(request.authorization)) {
                        throw new RoutingException(ConnectBlockReason.SIGNED_OUT,
                           LocalizedStrings.get("Срок входа на Android истёк"), null);
                     }
                     EntitlementSnapshot entitlement = request.entitlement;
                     if (!entitlement.allowed || !entitlement.canUseAndroidVpn) {
                        String blockedReason = entitlement.blockedReason;
                        String reason = blockedReason == null ? "entitlement_blocked" : blockedReason;
                        throw new RoutingException(ConnectBlockReason.ENTITLEMENT_BLOCKED, reason, null);
                     }
                     DeviceIdentity deviceIdentity = request.deviceIdentity;
                     String deviceId = deviceIdentity.deviceID;
                     if (deviceId != null && !EntitlementSupport.isPlainText(deviceId)) {
                        deviceId = null;
                     }
                     if (deviceId == null) {
                        throw new RoutingException(ConnectBlockReason.MISSING_DEVICE_ID,
                           LocalizedStrings.get("Это устройство Android ещё не добавлено в аккаунт"), null);
                     }
                     String authorizationState = deviceIdentity.authorizationState;
                     if (!authorizationState.equals("active")) {
                        throw new RoutingException(ConnectBlockReason.DEVICE_APPROVAL_REQUIRED,
                           LocalizedStrings.get("VPN на этом устройстве не разрешён: {0}", authorizationState), null);
                     }
                     // These holders are shared with PrepareFailureTask. They tell it whether a
                     // bundle arrived, which candidate index was used and whether the connect call
                     // was retried.
                     Ref.ObjectRef bundleRef = new Ref.ObjectRef();
                     Ref.ObjectRef candidateIndexRef = new Ref.ObjectRef();
                     Ref.BooleanRef connectRetried = new Ref.BooleanRef();
                     Exception failure;
                     try {
                        try {
                           controller.signingKeyCache.refresh(trace, false);
                        } catch (ManifestVerificationException exception) {
                           throw SessionRoutingVerifier.manifestInvalidError(exception);
                        }
                        chainedAction.invoke();
                        RouteMode requestedRouteMode = request.requestedRouteMode;
                        RouteMode routeMode;
                        // When no route mode is requested, ProfileRouteResolver.defaultRouteMode
                        // picks one from the profile id and type. That mode only decides whether
                        // the manifest is fetched up front.
                        if (requestedRouteMode == null) {
                           routeMode = ProfileRouteResolver.defaultRouteMode(profileRefId, profileRefType, false);
                        } else {
                           routeMode = requestedRouteMode;
                        }
                        boolean builtIn = "built_in".equals(profileRefType);
                        ConnectTimer timings = this.listener;
                        // Only built-in profiles in EXACT_APP mode fetch the manifest and report
                        // installed packages before connecting. Here the report's last argument is
                        // false.
                        if (builtIn && routeMode == RouteMode.EXACT_APP) {
                           ManifestScope manifestScope = controller.fetchManifest(request, deviceId, trace, timings, chainedAction);
                           controller.reportDeviceState(deviceId, request.profileRefId, request.profileRefType,
                              manifestScope.installedPackages, trace, chainedAction, false);
                           if (timings != null) {
                              timings.logStage(ConnectionEvent.DEVICE_STATE_SYNCHRONIZED);
                           }
                           chainedAction.invoke();
                        }
                        boolean retryOnActiveSession = request.retryOnActiveSession;
                        String expectedPreviousSessionId = request.expectedPreviousSessionId;
                        OperationBudget operation = request.operation;
                        // The stale session is only cleaned up on demand when the platform reports one.
                        boolean staleSessionCleanupDeferred = retryOnActiveSession && operation != null
                           && expectedPreviousSessionId == null && request.activeSession == null;
                        if (!staleSessionCleanupDeferred) {
                           controller.disconnectStaleSession(request, deviceId, trace, chainedAction);
                        }
                        chainedAction.invoke();
                        RoutingContext routingContext = request.routingContext;
                        PathHint pathHint;
                        // Without a routing context there is no path hint. The hint then adds no
                        // excluded gateways and no preferred path, and network_kind is sent as
                        // "unknown".
                        if (routingContext != null) {
                           pathHint = controller.pathMemory.hintFor(routingContext, request.pathContext);
                        } else {
                           pathHint = null;
                        }
                        JSONObject connectRequest = new JSONObject().put("device_id", deviceId)
                           .put("profile_ref_type", profileRefType)
                           .put("profile_id", profileRefId)
                           .put("platform", "android");
                        // When the resolver returns no route mode, requested_route_mode is sent as
                        // JSON null and not left out.
                        RouteMode resolvedRouteMode = ProfileRouteResolver.resolveRequestedRouteMode(profileRefId, profileRefType, requestedRouteMode);
                        Object requestedModeValue = resolvedRouteMode == null ? JSONObject.NULL : resolvedRouteMode.wireName;
                        connectRequest = connectRequest.put("requested_route_mode", requestedModeValue)
                           .put("desired_gateway_region", desiredRegionId)
                           .put("strict_mode_preference", request.strictMode ? "strict" : "continue_direct")
                           .put("permission_observations", new JSONArray()
                              .put(new JSONObject()
                                 .put("permission_type", "vpn_permission")
                                 .put("permission_state", "granted")
                                 .put("safe_details", new JSONObject().put("source", "android_vpn_service_prepare"))));
                        Set excludedGatewayIds = request.excludedGatewayIds;
                        Set hintedGatewayIds = pathHint == null ? EmptySet.INSTANCE : pathHint.excludedGatewayIds;
                        // Distinct excluded gateway ids, in their original order.
                        Sequence excludedSequence = CollectionsKt.asSequence((LinkedHashSet) SetsKt.plus(excludedGatewayIds, hintedGatewayIds));
                        TransformingSequence transformed = new TransformingSequence(excludedSequence, TrimAdapter.INSTANCE);
                        Sequence filtered = SequencesKt.distinct(new FilteringSequence(transformed, true, UsableAuthorityCheck.INSTANCE));
                        Sequence gatewayIds = (Object) filtered instanceof DropTakeSequence
                           ? ((DropTakeSequence) (Object) filtered).take(16) : new TakeSequence(filtered, 16);
                        LinkedHashSet distinctIds = new LinkedHashSet<>();
                        SequencesKt.toCollection(gatewayIds, distinctIds);
                        List excludedIds = CollectionsKt.toList(distinctIds);
                        connectRequest = connectRequest.put("excluded_gateway_ids", new JSONArray(excludedIds));
                        // A missing expected previous session is sent as JSON null, so the key is
                        // always present in the request.
                        Object previousSessionValue = expectedPreviousSessionId == null ? JSONObject.NULL : expectedPreviousSessionId;
                        connectRequest = connectRequest.put("expected_previous_session_id", previousSessionValue)
                           .put("correlation_id", trace.correlationId)
                           .put("allow_pending_runtime", true)
                           .put("gateway_dns_versions", new JSONArray().put(1));
                        // Lists the two path profiles this client supports. preferred_path_id
                        // comes from the path hint, or is JSON null when there is no hint or it
                        // names no path.
                        List pathProfiles = ArraysKt.asList(new String[]{"raw-reality-v1", "xhttp-h2-tls-v1"});
                        connectRequest = connectRequest.put("supported_path_profiles", new JSONArray(pathProfiles));
                        Object preferredPathId = pathHint != null ? pathHint.preferredPathId : null;
                        if (preferredPathId == null) {
                           preferredPathId = JSONObject.NULL;
                        }
                        connectRequest = connectRequest.put("preferred_path_id", preferredPathId);
                        String networkKind = routingContext != null ? routingContext.networkKind : "unknown";
                        connectRequest = connectRequest.put("network_kind", networkKind);
                        // With an operation, the attempt key must be set. Its candidate index is
                        // sent with the operation id and recorded for the failure cleanup.
                        if (operation != null) {
                           String attemptKey = trace.attemptKey;
                           if (attemptKey == null) {
                              throw new IllegalArgumentException("Required value was null.");
                           }
                           int candidateIndex = operation.candidateIndex(attemptKey);
                           connectRequest.put("connection_operation_id", operation.operationId)
                              .put("candidate_index", candidateIndex);
                           candidateIndexRef.element = candidateIndex;
                        }
                        JSONObject bundle;
                        try {
                           // connectRetried is passed into the request so the retry state is
                           // shared with the catch below and with PrepareFailureTask.
                           bundle = SessionRoutingVerifier.requestConnectBundle(controller, connectRequest, trace, connectRetried, chainedAction);
                        } catch (ApiException apiException) {
                           // Only a 409 on the connect-bundles path whose code is
                           // active_session_exists, in either spelling, counts as an active
                           // session.
                           boolean activeSessionExists = apiException.status == 409
                              && "/v1/vpn-sessions/connect-bundles".equals(apiException.path)
                              && ArraysKt.toSet(new String[]{"active_session_exists", "sessions.active_session_exists"})
                                 .contains(apiException.code);
                           // Clean up the stale session once and retry when the platform still holds one.
                           if (!staleSessionCleanupDeferred || connectRetried.element || !activeSessionExists) {
                              throw apiException;
                           }
                           controller.disconnectStaleSession(request, deviceId, trace, chainedAction);
                           chainedAction.invoke();
                           // The second attempt reuses the same request body after the stale
                           // session has been disconnected. If this call fails, the exception goes
                           // to the outer catch and is not retried again.
                           bundle = SessionRoutingVerifier.requestConnectBundle(controller, connectRequest, trace, connectRetried, chainedAction);
                        }
                        bundleRef.element = bundle;
                        chainedAction.invoke();
                        // A bundle without the "vpn_connection_bundle_v1" capability, or missing
                        // any required part, fails with FAST_PATH_UNAVAILABLE and not with a
                        // routing mismatch.
                        boolean bundleCapable = "vpn_connection_bundle_v1".equals(((JSONObject) bundleRef.element).optString("capability"));
                        ConnectBlockReason fastPathUnavailable = ConnectBlockReason.FAST_PATH_UNAVAILABLE;
                        if (!bundleCapable) {
                           throw new RoutingException(fastPathUnavailable,
                              "Platform did not return the requested connection bundle capability", null);
                        }
                        JSONObject runtimeReadiness = ((JSONObject) bundleRef.element).optJSONObject("runtime_readiness");
                        if (runtimeReadiness == null) {
                           throw new RoutingException(fastPathUnavailable, "Connection bundle omitted runtime readiness", null);
                        }
                        JSONObject manifestJson = ((JSONObject) bundleRef.element).optJSONObject("manifest");
                        if (manifestJson == null) {
                           throw new RoutingException(fastPathUnavailable, "Connection bundle omitted its signed manifest", null);
                        }
                        // The manifest's profile type, profile reference and platform must match
                        // the request before verifyManifest is called.
                        if (!manifestJson.optString("profile_ref_type").equals(profileRefType)
                           || !manifestJson.optString("profile_ref").equals(profileRefId)
                           || !manifestJson.optString("platform").equals("android")) {
                           throw SessionRoutingVerifier.routingMismatchError("Manifest identity does not match the selected Android profile");
                        }
                        AndroidRouteManifest manifest = controller.verifyManifest(manifestJson, trace);
                        // A requested route mode must be granted exactly. With no requested mode,
                        // whatever mode the manifest grants is accepted.
                        if (requestedRouteMode != null && manifest.routeMode != requestedRouteMode) {
                           throw SessionRoutingVerifier.routingMismatchError("Manifest authority did not grant the requested Android route mode");
                        }
                        Set selectedPackages = request.selectedPackages;
                        // A null selectedPackages skips the exact-app check. Any non-null set must
                        // match the manifest according to ExactAppMatcher.
                        if (selectedPackages != null && !ExactAppMatcher.matches(manifest, selectedPackages)) {
                           throw SessionRoutingVerifier.routingMismatchError("Signed Android exact-app manifest does not match the selected applications");
                        }
                        if (timings != null) {
                           timings.logStage(ConnectionEvent.MANIFEST_VALIDATED);
                        }
                        // The route selector receives every package named in the manifest, and its
                        // result is used as the installed package snapshot for the app plan.
                        InstalledPackageSnapshot installedPackages = (InstalledPackageSnapshot) controller.routeSelector.invoke(manifest.allPackages());
                        VpnAllowedApplicationPlan appPlan = HelperDispatcher.buildAppRules(manifest, installedPackages, request.appSelection);
                        // Fails with ANDROID_APP_MISSING when the plan built from the manifest,
                        // the installed packages and the app selection has no installed app.
                        if (!appPlan.hasInstalledApps()) {
                           throw new RoutingException(ConnectBlockReason.ANDROID_APP_MISSING,
                              LocalizedStrings.get("Выбранные приложения не установлены"), null);
                        }
                        // Same rule_version, content_hash prefix and routing_contract checks as
                        // connectInternal, applied here to the manifest inside the bundle.
                        String ruleVersion = manifestJson.optString("rule_version");
                        if (!EntitlementSupport.isPlainText(ruleVersion)) {
                           ruleVersion = null;
                        }
                        if (ruleVersion == null) {
                           throw SessionRoutingVerifier.routingMismatchError("Manifest rule_version is missing");
                        }
                        String contentHash = manifestJson.optString("content_hash");
                        if (!EntitlementSupport.isPlainText(contentHash)) {
                           contentHash = null;
                        }
                        if (contentHash == null) {
                           throw SessionRoutingVerifier.routingMismatchError("Manifest content_hash is missing");
                        }
                        if (!contentHash.startsWith("sha256:")) {
                           contentHash = "sha256:".concat(contentHash);
                        }
                        JSONObject routingContract = manifestJson.optJSONObject("routing_contract");
                        if (routingContract == null) {
                           throw SessionRoutingVerifier.routingMismatchError("Manifest routing_contract is missing");
                        }
                        SessionRoutingVerifier.checkRoutingContract(routingContract, request, manifest);
                        if (!manifestJson.optString("routing_contract_hash").equals(routingContract.optString("routing_contract_hash"))) {
                           throw SessionRoutingVerifier.routingMismatchError("Manifest routing_contract_hash does not match its contract");
                        }
                        JSONObject preparedSessionBody = ((JSONObject) bundleRef.element).optJSONObject("prepared_session");
                        if (preparedSessionBody == null) {
                           throw new RoutingException(fastPathUnavailable, "Connection bundle omitted its prepared session", null);
                        }
                        if (timings != null) {
                           timings.logStage(ConnectionEvent.SESSION_PREPARED);
                        }
                        // The prepare record is checked the same way as in connectInternal, and
                        // its result is used to check the bundled gateway selection and
                        // credential.
                        RoutingAuthority preparedSession = SessionRoutingVerifier.prepareSessionRecord(
                           preparedSessionBody, request, manifest, ruleVersion, contentHash);
                        JSONObject selectionBody = ((JSONObject) bundleRef.element).optJSONObject("gateway_selection");
                        if (selectionBody == null) {
                           throw new RoutingException(fastPathUnavailable, "Connection bundle omitted its gateway selection", null);
                        }
                        GatewayAuthority gatewaySelection = SessionRoutingVerifier.parseGatewaySelection(selectionBody, preparedSession, desiredRegionId);
                        if (timings != null) {
                           timings.logStage(ConnectionEvent.GATEWAY_SELECTED);
                        }
                        JSONObject credential = ((JSONObject) bundleRef.element).optJSONObject("credential");
                        if (credential == null) {
                           throw new RoutingException(fastPathUnavailable, "Connection bundle omitted its credential", null);
                        }
                        // Here the credential is checked before the grant is unwrapped.
                        // secret_material, credential_id and connection_config are then read from
                        // the credential object itself, not from the grant.
                        SessionRoutingVerifier.verifyCredential(credential, preparedSession, gatewaySelection);
                        JSONObject credentialGrant = credential.optJSONObject("credential_grant");
                        if (credentialGrant == null) {
                           credentialGrant = credential;
                        }
                        JSONObject dnsKeys;
                        if (manifestJson.has("dns_policy")) {
                           BillingApi gatewayApi = controller.api.gateways;
                           String gatewayBaseUrl = gatewayApi.baseUrl;
                           dnsKeys = ApiClient.requestWithDefaults(gatewayApi.http, "GET", gatewayBaseUrl,
                              "/v1/dns/keys", null, trace, null, null, 456);
                        } else {
                           dnsKeys = null;
                        }
                        GatewayDnsVerifier.applyDnsHandoff(manifestJson, credentialGrant, dnsKeys);
                        if (!credential.has("secret_material")) {
                           throw new RoutingException(ConnectBlockReason.NO_CREDENTIAL_MATERIAL,
                              LocalizedStrings.get("В ответе сервера нет ключей для подключения VPN"), null);
                        }
                        String credentialId = credential.optString("credential_id");
                        JSONObject connectionConfig = credential.optJSONObject("connection_config");
                        int runtimeConfigVersion;
                        if (connectionConfig != null) {
                           runtimeConfigVersion = EntitlementSupport.readIntField("runtime_config_version", connectionConfig);
                        } else {
                           runtimeConfigVersion = 0;
                        }
                        if (!EntitlementSupport.isPlainText(credentialId) || runtimeConfigVersion < 1) {
                           throw SessionRoutingVerifier.routingMismatchError("Credential runtime configuration version is missing");
                        }
                        if (timings != null) {
                           timings.logStage(ConnectionEvent.CREDENTIAL_ISSUED);
                        }
                        String gatewayId = gatewaySelection.gatewayId;
                        // Checks that readiness refers to this credential, gateway and config
                        // version before its ready flag is trusted.
                        SessionRoutingVerifier.verifyRuntimeReadiness(runtimeReadiness, credentialId, gatewayId, runtimeConfigVersion);
                        // When ready is true the wait is skipped. When ready is false with state
                        // "pending", the flow waits through the time-limited stage. Any other
                        // not-ready state fails with GATEWAY_RUNTIME_NOT_READY and names the
                        // gateway.
                        if (!runtimeReadiness.optBoolean("ready", false)) {
                           boolean pending = "pending".equals(runtimeReadiness.optString("state"));
                           if (!pending) {
                              throw new RoutingException(ConnectBlockReason.GATEWAY_RUNTIME_NOT_READY,
                                 "Gateway rejected the issued runtime configuration", gatewayId);
                           }
                           controller.timeLimitedStageForTelemetry(credentialId, gatewayId, runtimeConfigVersion, trace, chainedAction);
                        }
                        if (timings != null) {
                           timings.logStage(ConnectionEvent.RUNTIME_CONFIGURATION_READY);
                        }
                        chainedAction.invoke();
                        return new AndroidConnectWorkflowResult(manifest, appPlan, manifestJson, preparedSessionBody, selectionBody,
                           credential, request.routingContext);
                     } catch (Exception exception) {
                        failure = exception;
                     }
                     ThreadLocal currentOperation = OperationBudget.currentOperation;
                     // Release whatever the bundle already reserved before failing.
                     EntitlementSupport.runWithLookupTimeout(new PrepareFailureTask(bundleRef, controller, trace, connectRetried, failure,
                        candidateIndexRef, request, deviceId));
                     throw failure;
                  }
               }
               throw SessionRoutingVerifier.routingMismatchError("The selected Android profile authority is invalid");
            }
         }
      } catch (Throwable thrown) {
         // Rethrows the caught Throwable as it is, so callers see the original RoutingException,
         // ApiException or other checked exception and not a wrapper.
         throw ConnectFlowTask.<RuntimeException>sneakyThrow(thrown);
      }
   }

   /**
    * The cast to T is unchecked and erased at run time, and T is inferred as RuntimeException at
    * the call site. Any Throwable is thrown unwrapped without a throws clause, and the declared
    * return value is never produced.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
