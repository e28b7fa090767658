/*
 * Runs one VPN tunnel session. The constructor derives per-session probe and quality socket and
 * lock files, an optional path-quality manifest and the set of route gateways from the handoff
 * config. start() checks that config against the allowed-application plan, builds the embedded
 * Xray config, records its SHA-256 and launches the runtime on the tun descriptor. probeGateway()
 * and runEgressProbe() check egress and per-service health through gatewayProber and keep the
 * results in volatile fields, which serviceHealthJson(), addHealthFields() and buildReceipt() read
 * back. buildReceipt() needs a successful start() first, and stop() sets cancelled for good, so
 * start() then refuses.
 */
package app.billing;

import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import app.access.BackgroundTask;
import app.access.MappingFunction;
import app.android.control.EntitlementSupport;
import app.android.control.GatewayDnsVerifier;
import app.android.control.GatewayFailureObservation;
import app.android.control.GatewayFailureRecorder;
import app.android.control.HealthOutcome;
import app.android.control.PhysicalNetworkFunction;
import app.android.control.ProviderSwitch;
import app.android.control.ServiceHealthResult;
import app.android.control.ServiceRouting;
import app.android.control.ServiceUnavailableException;
import app.api.DispatchTask;
import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.ui.LocalizedStrings;
import app.log.MessagingHelpers;
import app.soldafen.SoldaFenClient2;
import app.soldafen.SoldaFenContract;
import app.soldafen.SoldaFenContracts;
import app.soldafen.SoldaFenEndpoint;
import app.soldafen.SoldaFenTransportContext;
import app.soldafen.SessionContext;
import app.soldafen.SharedPools;
import app.util.CommonUtils;
import app.vpn.AndroidRouteManifest;
import app.vpn.AppProfile;
import app.vpn.RouteMode;
import app.vpn.VpnAllowedApplicationPlan;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.collections.SetsKt;
import kotlin.ranges.RangesKt;

public final class TunnelTransport {
   public final WelraLioVpnService service;
   public final ParcelFileDescriptor tunFd;
   public final VpnAllowedApplicationPlan plan;
   public final AndroidRouteManifest routeManifest;
   public final JSONObject vpnConfig;
   public final ExecutorService probeExecutor;
   public final JSONObject xrayConfig;
   public final ContentWrapper runtime;
   public final UUID sessionUuid;
   public final File probeSocketFile;
   public final File probeLockFile;
   public final SoldaFenContract profileManifest;
   public final UUID qualityClientUuid;
   public final File qualitySocketFile;
   public final File qualityLockFile;
   public final String qualityClientId;
   /**
    * True only while a full probe runs in probeGateway; the finally block clears it whether the
    * probe succeeds or throws.
    */
   public volatile boolean probing;
   /**
    * Set by stop() and never cleared. start() refuses to run once it is set, and isPlainTcpDirect
    * and buildQualityContext read it without taking the lock.
    */
   public volatile boolean cancelled;
   public final ServiceHealthTransport gatewayProber;
   /**
    * Holds "sha256:" plus the digest of the exact runtime config text that start() launched. It
    * stays null until start() gets that far, and buildReceipt throws while it is null.
    */
   public String xrayConfigHash;
   /**
    * Index into DnsLatencyProbe.dnsServers that probeGateway reads and advances under this
    * object's lock.
    */
   public int gatewayRotation;
   /**
    * A List of ServiceHealthResult. It starts empty, is replaced by UNCONFIRMED placeholders when
    * a full probe begins, and is replaced again by the collected results when collection succeeds.
    */
   public volatile Object probeResults;
   public volatile Long gatewayEgressLatencyMs;
   /**
    * elapsedRealtime of the last successful full collection. -1 means none yet, which forces the
    * next probeGateway call into a full probe.
    */
   public long lastReachableAt;
   /**
    * Zero until a probe finds no failed services. probeGateway resets it to zero at the start of
    * each call.
    */
   public volatile long qualifiedElapsedMs;
   /**
    * Takes only the values "not_attempted", "reachable" and "unreachable" in this class. It is
    * reported in receipts and failure events.
    */
   public volatile String probeOutcome;
   public volatile int attemptCount;
   /**
    * Stays false unless start() found the quality inbound tag in the generated config.
    * buildQualityContext returns null while it is false.
    */
   public volatile boolean qualityInboundEnabled;
   /**
    * Service names that each full probe health-checks. A bootstrap session uses just "telegram";
    * otherwise the names come from the manifest's routing scope.
    */
   public final Set routeGateways;

   public TunnelTransport(WelraLioVpnService service, ParcelFileDescriptor tunFd, VpnAllowedApplicationPlan plan, AndroidRouteManifest routeManifest, JSONObject vpnConfig, ExecutorService probeExecutor, JSONObject xrayConfig) throws NoSuchAlgorithmException, JSONException {
      this.service = service;
      this.tunFd = tunFd;
      this.plan = plan;
      this.routeManifest = routeManifest;
      this.vpnConfig = vpnConfig;
      this.probeExecutor = probeExecutor;
      this.xrayConfig = xrayConfig;
      // The runtime object exists from construction, but the native core only runs after start()
      // and stops in stop().
      this.runtime = new ContentWrapper(service, new PhysicalNetworkFunction(this, 6));
      this.sessionUuid = UUID.randomUUID();
      File cacheDir = service.getCacheDir();
      String sessionId = this.sessionUuid.toString();
      // The probe socket name is built from a prefix, the session UUID with every dash removed,
      // and ".sock", placed in the app cache dir; the lock file is that path plus ".lock".
      this.probeSocketFile = new File(cacheDir, CommonUtils.concatThree("egress-probe-", StringsKt.replace(sessionId, "-", "", false), ".sock"));
      this.probeLockFile = new File(CommonUtils.concat(this.probeSocketFile.getAbsolutePath(), ".lock"));
      SoldaFenContract manifest = null;
      // Bootstrap sessions never parse a manifest, so profileManifest stays null and start()
      // builds no quality inbound.
      if (!vpnConfig.optBoolean("telegram_bootstrap", false)) {
         JSONObject manifestJson = vpnConfig.optJSONObject("profile_manifest");
         long now = System.currentTimeMillis();

         try {
            // Parsing takes the current wall-clock time. A RuntimeException is swallowed and
            // leaves manifest null.
            manifest = SoldaFenContracts.parse(manifestJson, now);
         } catch (RuntimeException ignored) {
            // an unusable manifest leaves path quality disabled
         }
      }

      this.profileManifest = manifest;
      this.qualityClientUuid = UUID.randomUUID();
      File qualityCacheDir = this.service.getCacheDir();
      String clientId = this.qualityClientUuid.toString();
      // The quality socket uses its own random UUID, and only the first 16 characters of its
      // dash-free form, so it never collides in name with the probe socket.
      this.qualitySocketFile = new File(qualityCacheDir, CommonUtils.concatThree("egress-probe-pq-", StringsKt.take(StringsKt.replace(clientId, "-", "", false), 16), ".sock"));
      this.qualityLockFile = new File(CommonUtils.concat(this.qualitySocketFile.getAbsolutePath(), ".lock"));
      // stop() compares this full UUID string with the active quality run's transport token, so it
      // cancels only a run started for this transport.
      this.qualityClientId = this.qualityClientUuid.toString();
      this.probeOutcome = "not_attempted";
      Set gateways;
      if (this.vpnConfig.optBoolean("telegram_bootstrap", false)) {
         gateways = SetsKt.setOf("telegram");
      } else {
         JSONObject scopeJson = this.vpnConfig.optJSONObject("profile_manifest");
         // A missing manifest is parsed as an empty object rather than passed on as null.
         if (scopeJson == null) {
            scopeJson = new JSONObject();
         }

         gateways = ServiceRouting.parseRoutingScope(scopeJson);
      }

      this.routeGateways = gateways;
      ProbeCallbacks callbacks = new ProbeCallbacks(this, 0);
      // The DNS-handoff check happens once here for the prober. buildReceipt repeats it to choose
      // the reported probe target.
      boolean dnsHandoff = GatewayDnsVerifier.verifyDnsHandoff(this.vpnConfig) != null;
      this.gatewayProber = new ServiceHealthTransport(callbacks, dnsHandoff);
      // With an empty starting list, serviceHealthJson gives an empty results array before any
      // probe has run.
      this.probeResults = EmptyList.INSTANCE;
      this.lastReachableAt = -1L;
   }

   /**
    * Returns true only if the transport is not cancelled, the Xray transport network is empty, raw
    * or tcp (ignoring case), the transport is direct, and one IP literal equals the Xray address
    * and dial_address and the endpoint's address and dial_address. Any null input or a missing
    * transport object gives false.
    */
   public final boolean isPlainTcpDirect(JSONObject endpoint) {
      if (!this.cancelled) {
         JSONObject xray = this.xrayConfig;
         if (xray != null && endpoint != null) {
            JSONObject transport = xray.optJSONObject("transport");
            if (transport != null) {
               // A missing "network" key falls back to "type", then to "raw", so a transport with
               // neither key counts as raw.
               String network = transport.optString("network", transport.optString("type", "raw"));
               String normalizedNetwork = network.toLowerCase(Locale.ROOT);
               String address = xray.optString("address");
               if (ArraysKt.toSet(new String[]{"", "raw", "tcp"}).contains(normalizedNetwork) && GatewayConfigKt.isDirectTransport(transport)) {
                  if (GatewayConfigKt.isIpAddress(address) && address.equals(xray.optString("dial_address")) && address.equals(endpoint.optString("address")) && address.equals(endpoint.optString("dial_address"))) {
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

   public final boolean hasRouteGateways() {
      return !this.routeGateways.isEmpty();
   }

   /**
    * The event takes the current probeOutcome and health snapshot, so it describes whatever the
    * last probe left behind.
    */
   public final GatewayFailureObservation buildFailureReport(String reasonCode) {
      String sessionId = this.vpnConfig.optString("vpn_session_id");
      return GatewayFailureRecorder.buildFailureEvent(sessionId, reasonCode, this.probeOutcome, this.serviceHealthJson());
   }

   public final boolean isRuntimeAlive() {
      return this.runtime.isRunning();
   }

   /**
    * Chooses between a full probe of every route gateway and reusing the last success. The reuse
    * path still checks egress but samples no services.
    */
   public final void probeGateway(boolean allowRecentReuse, boolean activateEgress, boolean allowOnlyFreshRecentReuse) {
      this.qualifiedElapsedMs = 0L;
      this.gatewayEgressLatencyMs = null;
      this.probeOutcome = "not_attempted";
      GatewayDnsVerifier.verifyDnsHandoff(this.vpnConfig);
      long now = SystemClock.elapsedRealtime();
      // a recent successful probe may be reused instead of probing every service again
      boolean fullProbe;
      // A full probe happens unless reuse is allowed, egress activation is not requested, a prior
      // success exists and, if only fresh reuse is allowed, it is under 60000 ms old. Example:
      // success at 100000, now 150000 means reuse; now 170000 means a full probe.
      if (!allowRecentReuse || activateEgress || this.lastReachableAt < 0L || allowOnlyFreshRecentReuse && now - this.lastReachableAt >= 60000L) {
         fullProbe = true;
      } else {
         fullProbe = false;
      }

      if (fullProbe) {
         // attemptCount counts full probes only; reused checks leave it unchanged.
         this.attemptCount = this.attemptCount + 1;
      }

      if (fullProbe) {
         this.probing = true;
      }

      // Before a full probe with reuse allowed, any path-quality run on the shared client is
      // cancelled as "superseded". activeRun is read under the client's lock.
      if (fullProbe && allowRecentReuse) {
         SoldaFenClient2 qualityClient = SharedPools.acquire();
         SessionContext activeRun;
         synchronized (qualityClient.lock) {
            activeRun = qualityClient.activeRun;
         }

         if (activeRun != null) {
            qualityClient.cancel("superseded");
         }
      }

      if (fullProbe) {
         Set gateways = this.routeGateways;
         // Each gateway first gets an UNCONFIRMED "network_unconfirmed" placeholder with zero
         // elapsed time.
         ArrayList<ServiceHealthResult> unconfirmed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(gateways, 10));

         for (String gateway : (Iterable<String>) gateways) {
            unconfirmed.add(new ServiceHealthResult(gateway, HealthOutcome.UNCONFIRMED, "network_unconfirmed", 0L));
         }

         // These placeholders are published before any sampling. If egress or collection fails,
         // every gateway reads as unconfirmed, and the ServiceUnavailableException below carries
         // this list.
         this.probeResults = unconfirmed;
      }

      int rotation;
      // The read and the increment are atomic, so concurrent probes get different rotations. With
      // three DNS servers, successive calls receive 0, 1, 2, 0.
      synchronized (this) {
         rotation = this.gatewayRotation;
         this.gatewayRotation = (rotation + 1) % DnsLatencyProbe.dnsServers.size();
      }

      // On the reuse path the sample gets an empty service set and only checks egress.
      ServiceHealthSample sample = this.gatewayProber.startSample(fullProbe ? this.routeGateways : EmptySet.INSTANCE, rotation, new ProviderSwitch(22));

      try {
         // Egress must succeed before results are collected. If it throws, probeResults keeps the
         // placeholders, or the previous results on the reuse path.
         this.runEgressProbe(sample);
         if (fullProbe) {
            ArrayList results;
            try {
               results = sample.collectResults();
            } catch (Exception error) {
               // Interrupts pass through unchanged. Any other collection failure becomes a
               // ServiceUnavailableException that carries the all-placeholder list, which
               // verifyEgressWithRetry treats as retryable.
               if (error instanceof InterruptedException) {
                  throw error;
               }

               throw new ServiceUnavailableException((List) this.probeResults);
            }

            this.probeResults = results;
            // lastReachableAt moves forward only after collection succeeds, which is what later
            // reuse decisions measure against.
            this.lastReachableAt = SystemClock.elapsedRealtime();
            // This check runs before qualifiedElapsedMs is set, so if it throws,
            // qualifiedElapsedMs stays at the zero set on entry.
            ServiceRouting.verifyServiceSamples(Objects.equals(this.probeOutcome, "reachable"), this.routeGateways, (List) this.probeResults);
         }

         // On the reuse path this tests the results kept from the earlier full probe.
         if (ServiceRouting.failedServiceNames((List) this.probeResults).isEmpty()) {
            long qualifiedAt = SystemClock.elapsedRealtime();
            // With gateways, the qualified time is the earlier of now and the last collection.
            // Example: reuse with lastReachableAt 100000 and now 150000 gives 100000. Without
            // gateways it is simply now.
            this.qualifiedElapsedMs = !this.routeGateways.isEmpty() ? Math.min(qualifiedAt, this.lastReachableAt) : qualifiedAt;
         }
      } finally {
         // The sample is closed and probing cleared on every exit path, including an interrupt.
         sample.close();
         this.probing = false;
      }
   }

   /**
    * Stores the egress latency and "reachable" on success. Any failure first sets "unreachable",
    * then the exception type says why.
    */
   public final void runEgressProbe(ServiceHealthSample sample) {
      try {
         this.gatewayEgressLatencyMs = sample.awaitEgress();
         this.probeOutcome = "reachable";
      } catch (Exception error) {
         this.probeOutcome = "unreachable";
         if (error instanceof InterruptedException) {
            // The interrupt flag is restored before rethrowing, so callers further up still see
            // the interrupt.
            Thread.currentThread().interrupt();
            throw error;
         }

         if (!this.runtime.isRunning()) {
            // A stopped core is reported as an IllegalStateException, which verifyEgressWithRetry
            // never retries.
            throw new IllegalStateException("Embedded Xray stopped during gateway egress verification");
         }

         // A live core with no egress becomes ProbeFailureException, the one failure
         // verifyEgressWithRetry retries on a first attempt.
         throw new ProbeFailureException("No public TCP egress was reachable through the selected gateway", error);
      }
   }

   /**
    * Returns null unless a manifest exists, the quality inbound is enabled, the transport is not
    * cancelled, the runtime is running and the manifest registry has not expired by wall-clock
    * milliseconds.
    */
   public final SoldaFenTransportContext buildQualityContext(int networkGeneration, String reason) {
      SoldaFenContract manifest = this.profileManifest;
      JSONObject transport = null;
      SoldaFenTransportContext context = null;
      if (manifest != null && this.qualityInboundEnabled && !this.cancelled && this.runtime.isRunning() && manifest.registryExpiresAtMs > System.currentTimeMillis()) {
         // The transport label is read from vpnConfig's "xray" object, not from the xrayConfig
         // field that start() prefers.
         JSONObject xray = this.vpnConfig.optJSONObject("xray");
         if (xray != null) {
            transport = xray.optJSONObject("transport");
         }

         // A blank or missing network falls back to "raw", and a blank or missing security falls
         // back to "none", before both go into the label.
         String network = "raw";
         if (transport != null) {
            String configuredNetwork = transport.optString("network", transport.optString("type", "raw"));
            if (configuredNetwork != null && !StringsKt.isBlank(configuredNetwork)) {
               network = configuredNetwork;
            }
         }

         String security = "none";
         if (transport != null) {
            String configuredSecurity = transport.optString("security", "none");
            if (configuredSecurity != null && !StringsKt.isBlank(configuredSecurity)) {
               security = configuredSecurity;
            }
         }

         String transportLabel = CollectionsKt.joinToString(ArraysKt.asList(new String[]{network, security}), "+", "", "", -1, "...", new MappingFunction(24));
         String clientId = this.qualityClientId;
         String socketPath = this.qualitySocketFile.getAbsolutePath();
         UUID clientUuid = this.qualityClientUuid;
         String sessionId = this.vpnConfig.optString("vpn_session_id");
         int sessionGeneration = this.vpnConfig.optInt("session_generation", 0);
         String credentialId = this.vpnConfig.optString("credential_id");
         String gatewayId = this.vpnConfig.optString("gateway_id");
         String regionName = this.vpnConfig.optString("region_display_name");
         // A blank display name falls back to region_id, which may itself be empty.
         if (StringsKt.isBlank(regionName)) {
            regionName = this.vpnConfig.optString("region_id");
         }

         // networkGeneration and reason pass straight through from the caller. All other fields
         // come from this transport and its handoff config.
         context = new SoldaFenTransportContext(clientId, socketPath, clientUuid, manifest, sessionId, sessionGeneration, credentialId, gatewayId, regionName, this.vpnConfig.optInt("placement_epoch", 0), this.vpnConfig.optString("manifest_content_hash"), this.vpnConfig.optString("routing_contract_hash"), transportLabel, networkGeneration, reason);
      }

      return context;
   }

   /**
    * Builds the activation receipt. The runtime must still be running, and start() must have set
    * xrayConfigHash.
    */
   public final JSONObject buildReceipt(int networkGeneration) throws NoSuchAlgorithmException, JSONException {
      if (!this.runtime.isRunning()) {
         throw new IllegalArgumentException("Tunnel runtime exited before it could report active");
      } else {
         // The route plan joins session fields, the sorted allowed-application list and the two
         // plan flags with newlines. Sorting keeps the digest the same whatever order the
         // applications arrive in, and missing keys add empty strings or a generation of 0.
         String routePlan = CollectionsKt.joinToString(ArraysKt.asList(new String[]{this.vpnConfig.optString("vpn_session_id"), String.valueOf(this.vpnConfig.optInt("session_generation", 0)), this.vpnConfig.optString("profile_ref_type"), this.vpnConfig.optString("profile_ref"), this.vpnConfig.optString("traffic_scope"), this.vpnConfig.optString("route_mode"), this.vpnConfig.optString("rule_version"), this.vpnConfig.optString("manifest_content_hash"), this.vpnConfig.optString("routing_contract_hash"), this.vpnConfig.optString("session_binding_hash"), this.vpnConfig.optString("route_manifest_hash"), CollectionsKt.joinToString(CollectionsKt.sorted(this.plan.allowedApplications), ",", "", "", -1, "...", null), String.valueOf(this.plan.requiresLocalClassifier), String.valueOf(this.plan.fullDevice)}), "\n", "", "", -1, "...", null);
         MessageDigest digest = MessageDigest.getInstance("SHA-256");
         byte[] routePlanBytes = routePlan.getBytes(Charsets.UTF_8);
         // The SHA-256 is taken over the UTF-8 bytes of the route plan text.
         byte[] routePlanHash = digest.digest(routePlanBytes);
         String routePlanDigest = ArraysKt.joinToString(routePlanHash, "", "", "", -1, "...", new MappingFunction(22));
         JSONObject receipt = (new JSONObject()).put("runtime_process", "embedded_libxray").put("runtime_version", this.runtime.xrayVersion).put("runtime_abis", "arm64-v8a,armeabi-v7a,x86_64");
         String[] supportedAbis = Build.SUPPORTED_ABIS;
         // The first entry of SUPPORTED_ABIS is reported, and a null entry becomes an empty
         // string.
         String deviceAbi = (String) ArraysKt.first(supportedAbis);
         if (deviceAbi == null) {
            deviceAbi = "";
         }

         receipt = receipt.put("runtime_device_abi", deviceAbi);
         // runtime_process_alive can be true here because isRunning was checked on entry. The
         // state stays "active_unverified" until outside checks confirm it.
         receipt = receipt.put("evidence_source", "android_vpn_service").put("runtime_state", "active_unverified").put("runtime_process_alive", true).put("vpn_session_id", this.vpnConfig.optString("vpn_session_id")).put("session_generation", this.vpnConfig.optInt("session_generation", 0)).put("network_generation", networkGeneration).put("profile_ref_type", this.vpnConfig.optString("profile_ref_type")).put("profile_ref", this.vpnConfig.optString("profile_ref")).put("traffic_scope", this.vpnConfig.optString("traffic_scope")).put("route_mode", this.vpnConfig.optString("route_mode")).put("rule_version", this.vpnConfig.optString("rule_version")).put("manifest_content_hash", this.vpnConfig.optString("manifest_content_hash")).put("routing_contract_hash", this.vpnConfig.optString("routing_contract_hash")).put("session_binding_hash", this.vpnConfig.optString("session_binding_hash")).put("credential_id", this.vpnConfig.optString("credential_id")).put("gateway_id", this.vpnConfig.optString("gateway_id")).put("region_id", this.vpnConfig.optString("region_id")).put("pool_id", this.vpnConfig.optString("pool_id")).put("placement_epoch", this.vpnConfig.optInt("placement_epoch", 0)).put("runtime_config_version", this.vpnConfig.optInt("runtime_config_version", 0)).put("selection_id", this.vpnConfig.optString("selection_id")).put("route_manifest_hash", this.vpnConfig.optString("route_manifest_hash"));
         String configHash = this.xrayConfigHash;
         // Reached only if start() did not finish building the config, for example when it threw
         // or was never called.
         if (configHash == null) {
            throw new IllegalArgumentException("Required value was null.");
         } else {
            receipt = receipt.put("xray_config_hash", configHash).put("domain_rule_count", this.routeManifest.domains.size()).put("cidr_rule_count", this.routeManifest.cidrs.size()).put("ipv4_default_route_installed", true).put("ipv6_default_route_installed", true).put("dns_captured_by_tunnel", true).put("outbound_socket_protection", "vpn_service_protect_fd").put("control_plane_recursion_protection", "application_excluded_from_vpn").put("gateway_pre_resolved_on_physical_network", true).put("gateway_egress_probe", "dns_query_via_private_vless_uds");
            String probeTarget;
            // With DNS handoff, one fixed resolver target is reported. Otherwise the DNS server
            // list, mapped and comma-joined, is reported with one extra port-443 target.
            if (GatewayDnsVerifier.verifyDnsHandoff(this.vpnConfig) != null) {
               probeTarget = "resolver.gateway.vpn-provider.example:53";
            } else {
               probeTarget = CommonUtils.concat(CollectionsKt.joinToString(DnsLatencyProbe.dnsServers, ",", "", "", -1, "...", new MappingFunction(23)), ",1.1.1.1:443");
            }

            receipt = receipt.put("gateway_egress_probe_target", probeTarget);
            // The health fields are added to this same receipt object, because JSONObject.put
            // changes the object it is called on.
            this.addHealthFields(receipt);
            // The isolation label is "full_device" only when the plan covers the whole device.
            receipt = receipt.put("route_plan_digest", "sha256:" + routePlanDigest).put("application_uid_isolation", this.plan.fullDevice ? "full_device" : "exclusive_package_uid").put("external_verification", "pending");
            return receipt;
         }
      }
   }

   /**
    * probeResults is read once into a local, so a probe that replaces the list meanwhile cannot
    * mix two lists into one array.
    */
   public final JSONObject serviceHealthJson() {
      try {
         JSONObject health = (new JSONObject()).put("schema_version", 1);
         Object results = this.probeResults;
         ArrayList<JSONObject> entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) results, 10));

         for (Object item : (Iterable) results) {
            ServiceHealthResult result = (ServiceHealthResult) item;
            // elapsed_ms is clamped to 0..4000; for example 5200 becomes 4000 and -3 becomes 0.
            JSONObject entry = (new JSONObject()).put("service", result.service).put("outcome", result.outcome.label).put("reason", result.reason).put("elapsed_ms", RangesKt.coerceIn(result.elapsedMs, 0L, 4000L));
            entries.add(entry);
         }

         return health.put("results", new JSONArray(entries));
      } catch (Throwable error) {
         // The checked JSONException from put is rethrown unchecked through sneakyThrow.
         throw sneakyThrow(error);
      }
   }

   /**
    * Checks the handoff in a fixed order and throws on the first mismatch. It launches the runtime
    * only after every check passes and the config hash is recorded. Because it is synchronized, it
    * cannot overlap stop().
    */
   public final synchronized void start() throws NoSuchAlgorithmException {
      if (this.cancelled) {
         throw new IllegalStateException("Cancelled transport cannot restart its native core");
      } else {
         boolean fullDevice = this.plan.fullDevice;
         RouteMode routeMode = this.plan.routeMode;
         String routeModeName = routeMode.wireName;
         String trafficScope;
         // The scope is all_device when the plan is full-device or its route mode is FULL_DEVICE.
         // Otherwise it is custom_application for a CUSTOM profile and selected_service for any
         // other, and it must equal the handoff's traffic_scope.
         if (!fullDevice && routeMode != RouteMode.FULL_DEVICE) {
            AppProfile profileKind = this.plan.profileKind;
            trafficScope = "selected_service";
            if (profileKind == AppProfile.CUSTOM) {
               trafficScope = "custom_application";
            }
         } else {
            trafficScope = "all_device";
         }

         List requiredKeys = ArraysKt.asList(new String[]{"scope_hash", "profile_ref_type", "profile_ref", "rule_version", "manifest_content_hash", "routing_contract_hash", "session_binding_hash"});
         // Every required key must pass isPlainText, and the first one that fails aborts with the
         // incomplete-settings message.
         if (!requiredKeys.isEmpty()) {
            for (String key : (List<String>) requiredKeys) {
               String value = this.vpnConfig.optString(key);
               if (!EntitlementSupport.isPlainText(value)) {
                  String message = LocalizedStrings.getString("Получены неполные настройки VPN").toString();
                  throw new IllegalArgumentException(message);
               }
            }
         }

         // A missing generation reads as 0 and is rejected, as is any negative value.
         if (this.vpnConfig.optInt("session_generation", 0) <= 0) {
            String message = LocalizedStrings.getString("Версия VPN-подключения не прошла проверку").toString();
            throw new IllegalArgumentException(message);
         } else if (!Objects.equals(this.vpnConfig.optString("route_mode"), routeModeName)) {
            String message = LocalizedStrings.getString("Режим VPN не соответствует разрешённому").toString();
            throw new IllegalArgumentException(message);
         } else if (!Objects.equals(this.vpnConfig.optString("traffic_scope"), trafficScope)) {
            String message = LocalizedStrings.getString("Выбранный трафик не соответствует разрешению VPN").toString();
            throw new IllegalArgumentException(message);
         } else {
            // The xrayConfig passed to the constructor wins; vpnConfig's "xray" object is used
            // only when that is null.
            JSONObject xray = this.xrayConfig;
            if (xray == null) {
               xray = this.vpnConfig.optJSONObject("xray");
               if (xray == null) {
                  String message = LocalizedStrings.getString("В данных подключения нет ключей VPN").toString();
                  throw new IllegalStateException(message);
               }
            }

            String credentialId = this.vpnConfig.optString("credential_id");
            String sessionId = this.vpnConfig.optString("vpn_session_id");
            if (!EntitlementSupport.isPlainText(credentialId)) {
               String message = LocalizedStrings.getString("В данных подключения нет сведений о текущем соединении").toString();
               throw new IllegalStateException(message);
            } else if (!EntitlementSupport.isPlainText(sessionId)) {
               String message = LocalizedStrings.getString("В данных подключения нет сведений о текущем соединении").toString();
               throw new IllegalStateException(message);
            } else {
               // A missing expiry reads as 0, which is always in the past, so start() then throws
               // AuthorityExpiredException.
               long credentialExpiresAt = this.vpnConfig.optLong("credential_expires_at_epoch_ms", 0L);
               // The manifest hash is recomputed from the runtime route manifest and must equal
               // the handoff's route_manifest_hash.
               if (!Objects.equals(MessagingHelpers.computeManifestHash(this.routeManifest), this.vpnConfig.optString("route_manifest_hash"))) {
                  throw new IllegalArgumentException("Runtime route manifest differs from the validated service handoff");
               } else if (credentialExpiresAt <= Instant.now().toEpochMilli()) {
                  throw new AuthorityExpiredException();
               } else if (this.probeSocketFile.exists()) {
                  throw new IllegalStateException("Stale private egress-probe socket path exists");
               } else {
                  SoldaFenContract manifest = this.profileManifest;
                  AndroidQualityInbound qualityInbound;
                  // The quality inbound is built only when a manifest exists and its socket path
                  // is free. Otherwise the runtime starts without it.
                  if (manifest != null && !this.qualitySocketFile.exists()) {
                     String qualitySocketPath = this.qualitySocketFile.getAbsolutePath();
                     String clientId = this.qualityClientUuid.toString();
                     ArrayList endpoints = manifest.endpoints;
                     ArrayList<Endpoint> frames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(endpoints, 10));

                     for (int index = 0; index < endpoints.size(); index++) {
                        SoldaFenEndpoint endpoint = (SoldaFenEndpoint) endpoints.get(index);
                        // Each manifest endpoint becomes one frame of its public addresses and UDP
                        // port, in manifest order.
                        frames.add(new Endpoint(endpoint.publicAddresses, endpoint.udpPort));
                     }

                     qualityInbound = new AndroidQualityInbound(qualitySocketPath, clientId, frames);
                  } else {
                     qualityInbound = null;
                  }

                  JSONObject runtimeConfig;
                  try {
                     String probeSocketPath = this.probeSocketFile.getAbsolutePath();
                     String probeClientId = this.sessionUuid.toString();
                     runtimeConfig = GatewayConfigKt.buildEgressProbeConfig(xray, this.vpnConfig, this.routeManifest, probeSocketPath, probeClientId, qualityInbound);
                  } catch (IllegalArgumentException error) {
                     if (qualityInbound == null) {
                        throw error;
                     }

                     Log.w("VpnClientTransport", "Path quality inbound disabled for this transport");
                     String probeSocketPath = this.probeSocketFile.getAbsolutePath();
                     String probeClientId = this.sessionUuid.toString();
                     runtimeConfig = GatewayConfigKt.buildEgressProbeConfig(xray, this.vpnConfig, this.routeManifest, probeSocketPath, probeClientId, null);
                  }

                  // path quality is only usable when the generated config really carries its inbound
                  boolean qualityInboundFound = false;
                  if (qualityInbound != null) {
                     JSONArray inbounds = runtimeConfig.optJSONArray("inbounds");
                     if (inbounds != null) {
                        for (int index = 0; index < inbounds.length(); index++) {
                           JSONObject inbound = inbounds.optJSONObject(index);
                           // The tag comparison is null-safe, so array entries that are not
                           // objects are skipped.
                           if (Objects.equals(inbound != null ? inbound.optString("tag") : null, "8tunnel-quality-in")) {
                              qualityInboundFound = true;
                              break;
                           }
                        }
                     }
                  }

                  this.qualityInboundEnabled = qualityInboundFound;
                  // The hash covers the exact serialized config text, so any change in
                  // serialization changes the xray_config_hash that receipts report.
                  MessageDigest digest = MessageDigest.getInstance("SHA-256");
                  String configText = runtimeConfig.toString();
                  byte[] configBytes = configText.getBytes(Charsets.UTF_8);
                  byte[] configHash = digest.digest(configBytes);
                  String configDigest = ArraysKt.joinToString(configHash, "", "", "", -1, "...", new MappingFunction(21));
                  this.xrayConfigHash = "sha256:" + configDigest;
                  // The native core starts last, so a failed check leaves no runtime running and
                  // no hash recorded from this call.
                  this.runtime.start(runtimeConfig, this.tunFd);
               }
            }
         }
      }
   }

   /**
    * Sets cancelled first, so unlocked readers such as buildQualityContext stop handing out
    * contexts while cleanup runs.
    */
   public final synchronized void stop() {
      this.cancelled = true;
      SoldaFenClient2 qualityClient = SharedPools.acquire();
      String token = this.qualityClientId;
      String activeToken;
      synchronized (qualityClient.lock) {
         SessionContext activeRun = qualityClient.activeRun;
         activeToken = activeRun != null ? activeRun.transportContext.token : null;
      }

      // Only a quality run whose token is this transport's client id is cancelled; another
      // transport's run is left alone.
      if (Objects.equals(activeToken, token)) {
         qualityClient.cancel("superseded");
      }

      // The prober is closed and the runtime stopped before the socket and lock files are removed.
      // A failed delete is only logged.
      this.gatewayProber.close();
      this.runtime.stop();
      if (this.probeSocketFile.exists() && !this.probeSocketFile.delete()) {
         Log.w("VpnClientTransport", "Private egress-probe socket cleanup failed");
      }

      if (this.probeLockFile.exists() && !this.probeLockFile.delete()) {
         Log.w("VpnClientTransport", "Private egress-probe lock cleanup failed");
      }

      if (this.qualitySocketFile.exists() && !this.qualitySocketFile.delete()) {
         Log.w("VpnClientTransport", "Private quality socket cleanup failed");
      }

      if (this.qualityLockFile.exists() && !this.qualityLockFile.delete()) {
         Log.w("VpnClientTransport", "Private quality lock cleanup failed");
      }
   }

   /**
    * Invokes the bound verifyGatewayEgressSample method, checking the cancellation guard before
    * each attempt, after each failure and after success. Example: ProbeFailure, wait, then
    * ServiceUnavailable, wait, then a third failure of any kind throws. At most three attempts
    * run.
    */
   public final void verifyEgressWithRetry(Function0 cancelAfterMs) throws InterruptedException {
      try {
         BackgroundTask cancellationGuard = new BackgroundTask(6, cancelAfterMs, this);
         DispatchTask verifySample = new DispatchTask(0, this, TunnelTransport.class, "verifyGatewayEgressSample", "verifyGatewayEgressSample()V", 0, 5);
         SleepAction pacer = SleepAction.SLEEP;
         Exception lastError = null;

         while (true) {
            Exception previousError = lastError;
            GatewayConfigKt.checkCancelled(cancellationGuard);

            try {
               verifySample.invoke();
            } catch (Exception error) {
               lastError = error;
               GatewayConfigKt.checkCancelled(cancellationGuard);
               // only egress failures and services still awaiting network confirmation are retried
               retryable: {
                  // A first egress failure is always retryable.
                  if (error instanceof ProbeFailureException) {
                     break retryable;
                  }

                  if (error instanceof ServiceUnavailableException) {
                     Object results = ((ServiceUnavailableException) error).results;
                     Set failedServices = ServiceRouting.failedServiceNames((List) results);
                     // A ServiceUnavailableException is retryable only when some service failed
                     // and every failed result is UNCONFIRMED with reason "network_unconfirmed".
                     // An empty failed set falls through to rethrow.
                     if (!failedServices.isEmpty()) {
                        ArrayList failedResults = new ArrayList<>();

                        for (Object result : (Iterable) results) {
                           if (failedServices.contains(((ServiceHealthResult) result).service)) {
                              failedResults.add(result);
                           }
                        }

                        for (Object item : failedResults) {
                           ServiceHealthResult result = (ServiceHealthResult) item;
                           if (result.outcome != HealthOutcome.UNCONFIRMED || !result.reason.equals("network_unconfirmed")) {
                              throw error;
                           }
                        }

                        break retryable;
                     }
                  }

                  throw error;
               }

               // A second retry is allowed only when egress failed first and the service check
               // then failed. Any other repeated failure is thrown at once.
               boolean escalated = previousError instanceof ProbeFailureException && error instanceof ServiceUnavailableException;
               if (previousError != null && !escalated) {
                  throw error;
               }

               try {
                  // pacer is called with 500 between attempts. If it is interrupted, the flag is
                  // restored before the error propagates.
                  pacer.invoke(500L);
               } catch (Exception sleepError) {
                  if (sleepError instanceof InterruptedException) {
                     Thread.currentThread().interrupt();
                  }

                  throw sleepError;
               }

               continue;
            }

            GatewayConfigKt.checkCancelled(cancellationGuard);
            return;
         }
      } catch (Throwable error) {
         // Every failure, including InterruptedException, leaves unchecked through sneakyThrow.
         throw sneakyThrow(error);
      }
   }

   public final void addHealthFields(JSONObject receipt) throws JSONException {
      // gateway_egress_verified is true exactly when a latency was stored, which runEgressProbe
      // does only on success.
      JSONObject updated = receipt.put("service_health", this.serviceHealthJson()).put("qualified_elapsed_ms", this.qualifiedElapsedMs).put("gateway_egress_verified", this.gatewayEgressLatencyMs != null).put("gateway_egress_probe_outcome", this.probeOutcome);
      Object latency = this.gatewayEgressLatencyMs;
      // A null latency is written as JSONObject.NULL so the key is always present in the receipt.
      updated.put("gateway_egress_latency_ms", latency == null ? JSONObject.NULL : latency);
   }

   // rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast to T lets a checked exception escape without a throws clause, and the
      // RuntimeException return type lets callers write throw sneakyThrow(e).
      throw (T) thrown;
   }
}
