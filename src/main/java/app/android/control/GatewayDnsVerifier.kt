/*
 * Checks a signed DNS assignment for a gateway connection before its DNS settings are used. When a
 * connection record arrives, applyDnsHandoff builds a binding from the record's scope, credential,
 * pool and selection. It verifies the assignment against the manifest's dns_policy and the
 * supplied keys, then stores copies of the policy, keys, binding and credential expiry inside
 * connection_config. verifyDnsHandoff later reads those copies, confirms the handoff still matches
 * them, and runs verifyDnsAssignment again at the current time before it returns the answer mode.
 * Failed checks throw, mostly IllegalArgumentException with a short reason code, and canonicalJson
 * supplies the text that is hashed and signed.
 */
package app.android.control

import com.google.crypto.tink.subtle.Ed25519Verify
import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.util.Base64
import java.util.regex.Pattern

// Verifies the signed gateway DNS handoff.
object GatewayDnsVerifier {

    /**
     * Fields that every assignment must carry, each equal to the same-named binding field;
     * verifyDnsAssignment also folds them into its exact schema set.
     */
    @JvmField
    val protectedKeys =
        setOf(
            "tenant_id",
            "user_id",
            "device_id",
            "vpn_session_id",
            "session_generation",
            "session_binding_hash",
            "scope_hash",
            "gateway_id",
            "region_id",
            "placement_epoch",
            "manifest_content_hash",
            "routing_contract_hash",
            "entitlement_version",
        )

    @JvmStatic
    fun applyDnsHandoff(profile: JSONObject, record: JSONObject, keys: JSONObject?) {
        val now = Instant.now()
        // getJSONObject throws when connection_config is absent, so the record must have it even
        // when no DNS policy is involved.
        val config = record.getJSONObject("connection_config")
        val manifestPolicy = profile.optJSONObject("dns_policy")
        val assignment = config.optJSONObject("dns_assignment")
        // Policy and assignment must come together or not at all: one without the other throws,
        // and both absent skips DNS handling.
        require((manifestPolicy == null) == (assignment == null)) {
            "gateway_dns_assignment_missing_or_unexpected"
        }
        if (manifestPolicy == null || assignment == null) {
            return
        }
        // Scope is rebuilt through toString, so the puts below change a copy and not the record's
        // own scope. A missing pool_id becomes JSONObject.NULL, which canonicalJson writes as
        // null, so the assignment's pool_id must then be null as well.
        val binding =
            JSONObject(record.getJSONObject("scope").toString()).put(
                "credential_id",
                record.getString("credential_id"),
            ).put("pool_id", record.getJSONObject("gateway").opt("pool_id") ?: JSONObject.NULL)
                .put("selection_id", config.getString("selection_id"))
        // Keys are required only once an assignment exists; with none, the method has already
        // returned.
        requireNotNull(keys)
        val version = config.getInt("runtime_config_version")
        val credentialExpiry =
            Instant.parse(record.getJSONObject("secret_material").getString("expires_at"))
        // Any failed check throws here, so nothing below is written to config.
        verifyDnsAssignment(
            assignment,
            manifestPolicy,
            keys,
            binding,
            version,
            credentialExpiry,
            "prod",
            now,
        )
        // verifyDnsHandoff reads these values back under the same names. Policy and keys are
        // copied through toString, so later edits to profile or keys do not reach the stored
        // copies.
        config.put("_dns_policy", JSONObject(manifestPolicy.toString()))
            .put("_dns_keys", JSONObject(keys.toString()))
            .put("_dns_binding", binding)
            .put("_dns_credential_expiry", record.getJSONObject("secret_material").getString("expires_at"))
    }

    @JvmStatic
    fun verifyDnsHandoff(handoff: JSONObject): String? {
        val now = Instant.now()
        val profileManifest = handoff.optJSONObject("profile_manifest")
        val manifestPolicy = profileManifest?.optJSONObject("dns_policy")
        val connectionConfig = handoff.optJSONObject("connection_config")
        val assignment = connectionConfig?.optJSONObject("dns_assignment")
        // Same pairing rule as in applyDnsHandoff: policy and assignment must both be present or
        // both absent.
        require((manifestPolicy == null) == (assignment == null)) {
            "gateway_dns_handoff_policy_missing"
        }
        if (connectionConfig == null || assignment == null) {
            return null
        }
        // The stored policy must equal the manifest policy in canonical form, so key order does
        // not matter but every value does.
        require(
            canonicalJson(manifestPolicy) == canonicalJson(connectionConfig.getJSONObject("_dns_policy")),
        ) { "gateway_dns_handoff_policy_mismatch" }
        val binding = connectionConfig.getJSONObject("_dns_binding")
        // Each listed field of the stored binding must equal the handoff's top-level field of the
        // same name; JSONObject.get throws if either side lacks the key.
        for (k in listOf(
            "credential_id",
            "gateway_id",
            "vpn_session_id",
            "scope_hash",
            "session_generation",
            "session_binding_hash",
            "manifest_content_hash",
            "routing_contract_hash",
            "region_id",
            "placement_epoch",
            "selection_id",
        )) {
            require(canonicalJson(binding.get(k)) == canonicalJson(handoff.get(k))) {
                "gateway_dns_handoff_mismatch"
            }
        }
        val policy = connectionConfig.getJSONObject("_dns_policy")
        val keys = connectionConfig.getJSONObject("_dns_keys")
        val version = connectionConfig.getInt("runtime_config_version")
        val credentialExpiry =
            Instant.parse(connectionConfig.getString("_dns_credential_expiry"))
        // Runs with a fresh now, so an assignment that was valid when applied but has since
        // reached expires_at fails here.
        verifyDnsAssignment(assignment, policy, keys, binding, version, credentialExpiry, "prod", now)
        // answer_mode has already been limited by verifyDnsAssignment to one of two values and to
        // the policy's own mode.
        return assignment.getJSONObject("contract").getString("answer_mode")
    }

    /**
     * Accepts only values org.json holds as Int or Long; a Double, String or JSONObject.NULL
     * throws, so 5 passes and 5.0 does not.
     */
    fun getLongField(name: String, obj: JSONObject): Long =
        when (val v = obj.get(name)) {
            is Int -> v.toLong()
            is Long -> v
            else -> throw IllegalArgumentException("gateway_dns_integer_invalid")
        }

    /**
     * Returns nothing and throws on the first failed check. The checks run in this order: schema
     * and authority, binding equality, time window, runtime version, contract shape and hashes,
     * policy shape, key choice, and last the Ed25519 signature.
     */
    fun verifyDnsAssignment(
        assignment: JSONObject,
        policy: JSONObject,
        keys: JSONObject,
        binding: JSONObject,
        version: Int,
        credentialExpiry: Instant,
        environment: String,
        now: Instant,
    ) {
        val expected =
            protectedKeys +
                setOf(
                    "schema_version",
                    "purpose",
                    "environment",
                    "issuer",
                    "audience",
                    "contract",
                    "contract_hash",
                    "credential_id",
                    "pool_id",
                    "selection_id",
                    "minimum_runtime_config_version",
                    "issued_at",
                    "not_before",
                    "expires_at",
                    "key_id",
                    "alg",
                    "signature",
                )
        // The key set must match exactly, so one extra or missing field fails.
        require(assignment.keys().asSequence().toSet() == expected) { "gateway_dns_schema_unsupported" }
        require(
            assignment.get("schema_version") == 1 &&
                assignment.getString("purpose") == "gateway_dns_assignment_v1" &&
                assignment.getString("environment") == environment &&
                environment in setOf("local", "dev", "prod") &&
                assignment.getString("issuer") == "gateway-control" &&
                assignment.getString("audience") == "acmevpn-native" &&
                assignment.getString("alg") == "Ed25519",
        ) { "gateway_dns_authority_invalid" }
        // binding.get throws if the binding lacks any of these fields, which makes a full scope a
        // precondition.
        for (field in protectedKeys + setOf("credential_id", "pool_id", "selection_id")) {
            require(
                canonicalJson(assignment.get(field)) == canonicalJson(binding.get(field)),
            ) { "gateway_dns_binding_mismatch" }
        }
        val issuedAt = getLongField("issued_at", assignment)
        val notBefore = getLongField("not_before", assignment)
        val expiresAt = getLongField("expires_at", assignment)
        // Example: issued_at 100, not_before 100, now 150, expires_at 200 and credential expiry
        // 300 pass. The same values with now 200 fail, because expiry is exclusive, and so does
        // expires_at 310.
        require(
            issuedAt <= notBefore &&
                notBefore <= now.epochSecond &&
                now.epochSecond < expiresAt &&
                expiresAt <= credentialExpiry.epochSecond &&
                getLongField("session_generation", assignment) > 0,
        ) { "gateway_dns_stale" }
        val minVersion = getLongField("minimum_runtime_config_version", assignment)
        // Example: with runtime_config_version 5, a minimum of 3 passes, while 6 or 0 fail as
        // stale.
        require(minVersion in 1..version.toLong()) { "gateway_dns_stale" }
        val contract = assignment.getJSONObject("contract")
        val expectedContract =
            setOf(
                "schema_version",
                "service_id",
                "carrier",
                "resolver_address",
                "resolver_port",
                "policy_hash",
                "resolver_revision",
                "resolver_config_hash",
                "answer_mode",
                "transports",
            )
        require(contract.keys().asSequence().toSet() == expectedContract) {
            "gateway_dns_contract_unsupported"
        }
        // transports is compared as canonical text, so the array must be exactly tcp then udp, in
        // that order.
        require(
            contract.get("schema_version") == 1 &&
                contract.getString("service_id") == "gateway-dns" &&
                contract.getString("carrier") == "xray_service_v1" &&
                contract.getString("resolver_address") == "resolver.gateway.example" &&
                contract.get("resolver_port") == 53 &&
                getLongField("resolver_revision", contract) > 0 &&
                Pattern.compile("sha256:[0-9a-f]{64}").matcher(contract.getString("resolver_config_hash"))
                    .matches() &&
                canonicalJson(contract.getJSONArray("transports")) == "[\"tcp\",\"udp\"]" &&
                contract.getString("answer_mode") in setOf("transparent", "selective_fakedns_v1") &&
                contract.getString("answer_mode") == policy.getString("answer_mode"),
        ) { "gateway_dns_contract_invalid" }
        // Ties the contract to this exact policy through HexDigest.sha256Hex of the canonical
        // policy text, prefixed with sha256:.
        require(
            contract.getString("policy_hash") ==
                "sha256:" + HexDigest.sha256Hex(canonicalJson(policy)),
        ) { "gateway_dns_contract_invalid" }
        // Ties the signed assignment to the contract in the same way, so a changed contract field
        // breaks either this check or the signature.
        require(
            assignment.getString("contract_hash") ==
                "sha256:" + HexDigest.sha256Hex(canonicalJson(contract)),
        ) { "gateway_dns_contract_invalid" }
        // The policy must have exactly these keys, and all of them except answer_mode and scope
        // must hold fixed values.
        require(
            policy.keys().asSequence().toSet() ==
                setOf(
                    "schema_version",
                    "resolver_requirement",
                    "scope",
                    "answer_mode",
                    "failure_action",
                    "physical_fallback_allowed",
                    "encrypted_dns_policy",
                    "ipv6_policy",
                ) &&
                policy.get("schema_version") == 1 &&
                policy.get("physical_fallback_allowed") == false &&
                policy.getString("resolver_requirement") == "selected_gateway" &&
                policy.getString("failure_action") == "preserve_capture_and_reconnect" &&
                policy.getString("encrypted_dns_policy") == "existing_capture_policy" &&
                policy.getString("scope") in setOf("captured_traffic", "signed_destinations") &&
                policy.getString("ipv6_policy") == "tunnel_or_block",
        ) { "gateway_dns_policy_invalid" }
        val keyArray = keys.getJSONArray("keys")
        val keyList = (0 until keyArray.length()).map { keyArray.getJSONObject(it) }
        // Exactly one key must match id, environment, algorithm and purpose; zero matches and
        // duplicate matches both throw gateway_dns_key_unavailable.
        val key =
            keyList.filter {
                it.getString("key_id") == assignment.getString("key_id") &&
                    it.getString("environment") == environment &&
                    it.getString("alg") == "Ed25519" &&
                    it.getString("purpose") == "gateway_dns_assignment_v1"
            }.singleOrNull() ?: throw IllegalArgumentException("gateway_dns_key_unavailable")
        // verify_until is optional. When present, it must cover the assignment's expiry and still
        // lie in the future; for example, expires_at 200 with verify_until 180 fails.
        if (key.has("verify_until")) {
            val verifyUntil = getLongField("verify_until", key)
            require(verifyUntil >= expiresAt && now.epochSecond < verifyUntil) {
                "gateway_dns_key_expired"
            }
        }
        // The signature covers the canonical JSON of every other assignment field; working on a
        // copy leaves the original assignment intact.
        val unsigned = JSONObject(assignment.toString()).apply { remove("signature") }
        val verifier = Ed25519Verify(Base64.getDecoder().decode(key.getString("public_key")))
        // Tink's verify throws GeneralSecurityException when the signature does not match; there
        // is no return value to check.
        verifier.verify(
            Base64.getDecoder().decode(assignment.getString("signature")),
            canonicalJson(unsigned).toByteArray(Charsets.UTF_8),
        )
    }

    // Canonical JSON used for hashing and signature verification: object keys are
    // sorted and no whitespace is emitted.
    @JvmStatic
    fun canonicalJson(value: Any?): String {
        // Array order is kept and keys are sorted by String natural order, so
        // {"b":1,"a":[true,null]} becomes {"a":[true,null],"b":1}. Doubles and other types throw,
        // so fractional numbers can never be hashed or signed.
        return when (value) {
            null, JSONObject.NULL -> "null"
            is JSONObject -> {
                val b = StringBuilder("{")
                var first = true
                for (k in value.keys().asSequence().sorted()) {
                    if (!first) b.append(",")
                    first = false
                    b.append(quoteJsonString(k)).append(":").append(canonicalJson(value.get(k)))
                }
                b.append("}")
                b.toString()
            }
            is JSONArray -> (0 until value.length()).joinToString(",", "[", "]") {
                canonicalJson(value.get(it))
            }
            is String -> quoteJsonString(value)
            is Boolean -> value.toString()
            is Int, is Long -> value.toString()
            else -> throw IllegalStateException("gateway_dns_value_invalid")
        }
    }

    @JvmStatic
    fun quoteJsonString(s: String): String {
        val b = StringBuilder("\"")
        var i = 0
        while (i < s.length) {
            val c = s[i]
            when {
                // A high surrogate must be followed by a low one, so a lone high surrogate at the
                // end of the string throws.
                Character.isHighSurrogate(c) -> {
                    if (i + 1 >= s.length || !Character.isLowSurrogate(s[i + 1])) {
                        throw IllegalArgumentException("Failed requirement.")
                    }
                }
                // A low surrogate is accepted only right after a high one, so one at index 0 or
                // after an ordinary character throws.
                Character.isLowSurrogate(c) -> {
                    if (i <= 0) {
                        throw IllegalArgumentException("Failed requirement.")
                    }
                    if (!Character.isHighSurrogate(s[i - 1])) {
                        throw IllegalArgumentException("Failed requirement.")
                    }
                }
            }
            when (c) {
                '\\' -> b.append("\\\\")
                '"' -> b.append("\\\"")
                '\b' -> b.append("\\b")
                '\u000C' -> b.append("\\f")
                '\n' -> b.append("\\n")
                '\r' -> b.append("\\r")
                '\t' -> b.append("\\t")
                else -> {
                    if (c.code < 0x20) {
                        b.append("\\u").append(c.code.toString(16).padStart(4, '0'))
                    } else {
                        b.append(c)
                    }
                }
            }
            i++
        }
        b.append('"')
        return b.toString()
    }
}
