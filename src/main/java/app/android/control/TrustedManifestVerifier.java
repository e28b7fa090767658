/*
 * Checks signed JSON manifests against signing keys fetched on demand. verify reads one clock
 * instant and checks the issued_at and expires_at window. It recomputes SHA-256 over canonical
 * text of the manifest without content_hash and the signature fields. It then resolves
 * signing_key_id in the cached key map and checks an Ed25519 signature over canonical text that
 * still includes content_hash. Keys flow from fetcher through parseKeys into a volatile map that
 * refreshKeys replaces whole. Every rejection is a ManifestVerificationException naming a
 * VerificationFailure.
 */
package app.android.control;

import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import com.google.crypto.tink.subtle.Ed25519Verify;
import app.log.MessagingHelpers;
import kotlin.ranges.RangesKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntRange;
import kotlin.ranges.IntProgressionIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.Result;

public final class TrustedManifestVerifier {

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Invoked with a CorrelationContext, it must return the key document as a JSONObject that
     * holds a keys array and an optional cache_ttl_seconds.
     */
    public final ActionAdapter fetcher;

    /**
     * The constructor fixes this to "prod".
     */
    public final String environment;

    public final Function0 clock;

    /**
     * Maps keyId to TrustedManifestKey. refreshKeys swaps in a new map instead of editing this
     * one, so readers in verify that take no lock always see one complete map.
     */
    public volatile Object keysById;

    /**
     * Starts at the epoch, so with the empty map the first refreshKeys call always fetches.
     */
    public volatile Instant cacheExpiresAt;

    public TrustedManifestVerifier(ActionAdapter fetcher) {
        NowClockMethod now = NowClockMethod.INSTANCE;
        this.fetcher = fetcher;
        this.environment = "prod";
        this.clock = now;
        this.keysById = MapsKt.emptyMap();
        Instant epoch = Instant.EPOCH;
        this.cacheExpiresAt = epoch;
    }

    /**
     * Decodes standard or URL-safe Base64 after dropping a "base64:" or "base64url:" prefix.
     * Returns null for empty or undecodable input.
     */
    public static byte[] decodeBase64(String value) {
        // After trimming, the two prefixes are removed in that order. For example, "
        // base64url:AbC- " becomes "AbC-".
        String encoded = StringsKt.removePrefix(StringsKt.removePrefix(StringsKt.trim(value).toString(), "base64:"), "base64url:");
        if (encoded.length() == 0) {
            return null;
        }

        Object decoded;
        try {
            decoded = Base64.getDecoder().decode(encoded);
        } catch (Throwable e) {
            decoded = MessagingHelpers.toFailure(e);
        }

        // The standard alphabet rejects '-' and '_', so URL-safe input fails here and is retried
        // with the URL decoder. If that decode also fails, the result is null.
        if (lang.Result.exceptionOrNull(decoded) != null) {
            Object urlDecoded;
            try {
                urlDecoded = Base64.getUrlDecoder().decode(encoded);
            } catch (Throwable e) {
                urlDecoded = MessagingHelpers.toFailure(e);
            }
            decoded = urlDecoded instanceof Result.Failure ? null : urlDecoded;
        }

        return (byte[]) decoded;
    }

    /** Upper-cases an algorithm name and strips dashes and underscores; "EDDSA" becomes "ED25519". */
    public static String normalizeAlgorithm(String name) {
        Locale locale = Locale.ROOT;
        String normalized = StringsKt.trim(name).toString();
        // Example: " ed-dsa " trims to "ed-dsa", loses the dash, becomes "EDDSA" in upper case and
        // is then mapped. Likewise "hs_256" becomes "HS256".
        normalized = StringsKt.replace(StringsKt.replace(normalized, "-", "", false), "_", "", false);
        normalized = normalized.toUpperCase(locale);
        if (normalized.equals("EDDSA")) {
            normalized = "ED25519";
        }

        return normalized;
    }

    /** Reads a required ISO-8601 instant; a missing or malformed value fails as EXPIRED or NOT_YET_VALID. */
    public static Instant requireInstant(String field, JSONObject object) {
        try {
            String value = object.optString(field);
            // Blank values count as missing and fail the same way unparsable ones do.
            if (StringsKt.isBlank(value)) {
                value = null;
            }

            if (value != null) {
                Object parsed;
                try {
                    parsed = Instant.parse(value);
                } catch (Throwable e) {
                    parsed = MessagingHelpers.toFailure(e);
                }

                Instant instant = (Instant) (!(parsed instanceof Result.Failure) ? parsed : null);
                if (instant != null) {
                    return instant;
                }
            }

            VerificationFailure failure;
            // Only the field name expires_at gives EXPIRED; issued_at and every other name give
            // NOT_YET_VALID.
            if (field.equals("expires_at")) {
                failure = VerificationFailure.EXPIRED;
            } else {
                failure = VerificationFailure.NOT_YET_VALID;
            }

            throw new ManifestVerificationException(failure);
        } catch (Throwable thrown) {
            // Passes every throwable on unchanged, including the ManifestVerificationException
            // above, while the method needs no throws clause.
            throw rethrow(thrown);
        }
    }

    /** Collects the active manifest-verification keys; malformed entries are skipped. */
    public static ArrayList parseKeys(JSONObject object) {
        JSONArray keys = object.optJSONArray("keys");
        // A document without keys yields an empty list, which refreshKeys turns into
        // SIGNING_KEYS_UNAVAILABLE.
        if (keys == null) {
            keys = new JSONArray();
        }

        IntRange range = RangesKt.until(0, keys.length());
        ArrayList list = new ArrayList<>();
        Iterator iterator = range.iterator();
        while (((IntProgressionIterator) iterator).hasNext()) {
            JSONObject entry = keys.optJSONObject(((IntProgressionIterator) iterator).nextInt());
            Instant expiresAt = null;
            Object key = null;
            parse:
            {
                if (entry != null) {
                    // signing_key_id is preferred and key_id is the fallback. An entry where
                    // EntitlementSupport.isPlainText accepts neither is skipped.
                    String keyId = entry.optString("signing_key_id");
                    if (!EntitlementSupport.isPlainText(keyId)) {
                        keyId = null;
                    }
                    if (keyId == null) {
                        keyId = entry.optString("key_id");
                        if (!EntitlementSupport.isPlainText(keyId)) {
                            keyId = null;
                        }
                        if (keyId == null) {
                            break parse;
                        }
                    }

                    // optString returns "" for absent fields, so entries without status or use
                    // never match.
                    if (Intrinsics.areEqual(entry.optString("status"), "active")
                            && Intrinsics.areEqual(entry.optString("use"), "manifest_verify")) {
                        String algorithm = normalizeAlgorithm(entry.optString("algorithm"));
                        // Only ED25519 and HS256 survive, after normalization; any other algorithm
                        // drops the entry.
                        if (SetsKt.setOf(new String[]{"ED25519", "HS256"}).contains(algorithm)) {
                            byte[] material;
                            if (algorithm.equals("ED25519")) {
                                // An ED25519 key must be declared raw_base64 and must decode to
                                // exactly 32 bytes, or the entry is dropped.
                                if (!Intrinsics.areEqual(entry.optString("public_key_encoding"), "raw_base64")) {
                                    break parse;
                                }
                                material = decodeBase64(entry.optString("public_key_material"));
                                if (material == null) {
                                    break parse;
                                }
                                if (material.length != 32) {
                                    material = null;
                                }
                                if (material == null) {
                                    break parse;
                                }
                            } else {
                                material = null;
                            }

                            String expires = entry.optString("expires_at");
                            if (StringsKt.isBlank(expires)) {
                                expires = null;
                            }
                            // expires_at is optional. If it is absent or blank, expiresAt stays
                            // null; if it is present but unparsable, the whole entry is dropped.
                            if (expires != null) {
                                Object parsed;
                                try {
                                    parsed = Instant.parse(expires);
                                } catch (Throwable e) {
                                    parsed = MessagingHelpers.toFailure(e);
                                }
                                if (parsed instanceof Result.Failure) {
                                    parsed = null;
                                }
                                expiresAt = (Instant) parsed;
                                if (expiresAt == null) {
                                    break parse;
                                }
                                key = expiresAt;
                            }
                            key = new TrustedManifestKey(keyId, algorithm, material, expiresAt);
                        }
                    }
                }
            }
            if (key != null) {
                // Only fully valid entries are added, in their array order.
                list.add(key);
            }
        }
        return list;
    }

    /** Builds the canonical text of a JSON value; object keys contained in {@code skipFields} are left out. */
    public final String canonicalize(Object value, Set skipFields) throws ManifestVerificationException, IOException, JSONException {
        // JSON null, whether Java null or JSONObject.NULL, renders as the text null.
        if (value != null && !value.equals(JSONObject.NULL)) {
            if (value instanceof JSONObject) {
                Iterator<String> keys = ((JSONObject) value).keys();
                // Top-level keys found in skipFields are filtered out, and the rest are sorted in
                // String natural order. JsonFieldMapper renders each as toJsonString(key), a colon
                // and the canonical value, and nested calls get an empty skip set. The limit of -1
                // means no truncation.
                ActionAdapter skipFilter = new ActionAdapter(1, skipFields, Set.class, "contains", "contains(Ljava/lang/Object;)Z", 0, 1);
                return SequencesKt.joinToString(SequencesKt.sorted(new FilteringSequence(SequencesKt.asSequence(keys), false, skipFilter)), ",", "{", "}", -1, "...", new JsonFieldMapper(this, value, 0));
            } else if (value instanceof JSONArray) {
                // Elements keep their index order, and each one is canonicalized through
                // JsonFieldMapper with no skipped fields.
                return CollectionsKt.joinToString(RangesKt.until(0, ((JSONArray) value).length()), ",", "[", "]", -1, "...", new JsonFieldMapper(this, value, 1));
            } else if (value instanceof String) {
                return EntitlementSupport.toJsonString((String) value);
            } else if (value instanceof Boolean) {
                return String.valueOf(((Boolean) value).booleanValue());
            } else if (value instanceof Number) {
                // Numbers render as JSONObject.numberToString prints them, for example Integer 1
                // as 1.
                return JSONObject.numberToString((Number) value);
            } else {
                // Any other value type cannot be canonicalized and is reported as a content-hash
                // failure.
                throw new ManifestVerificationException(VerificationFailure.INVALID_CONTENT_HASH);
            }
        } else {
            return "null";
        }
    }

    public final void refresh(CorrelationContext context, boolean force) throws ManifestVerificationException {
        refreshKeys(context, force);
    }

    /** Reloads the signing keys when forced, when none are cached, or when the cache has expired. */
    public final void refreshKeys(CorrelationContext context, boolean force) throws ManifestVerificationException {
        // Fast path without the lock: an unexpired, non-empty map is reused unless force is set.
        Instant now = (Instant) this.clock.invoke();
        if (!force && !((Map<?, ?>) this.keysById).isEmpty() && now.isBefore(this.cacheExpiresAt)) {
            return;
        }

        synchronized (this) {
            // Checked again under the lock, because another thread may have refreshed while this
            // one waited. The instant read here also anchors the new expiry.
            now = (Instant) this.clock.invoke();
            if (!force && !((Map<?, ?>) this.keysById).isEmpty() && now.isBefore(this.cacheExpiresAt)) {
                return;
            }

            JSONObject response = (JSONObject) this.fetcher.invoke(context);
            ArrayList keys = parseKeys(response);
            // An empty result throws before anything is assigned, so the previous map and expiry
            // stay in place.
            if (keys.isEmpty()) {
                throw new ManifestVerificationException(VerificationFailure.SIGNING_KEYS_UNAVAILABLE);
            }

            // Sized so the map holds every key without rehashing, with a floor of 16.
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(keys, 10));
            if (capacity < 16) {
                capacity = 16;
            }

            LinkedHashMap<String, Object> byId = new LinkedHashMap<>(capacity);

            for (Object key : keys) {
                // A later entry with the same keyId replaces an earlier one.
                byId.put(((TrustedManifestKey) key).keyId, key);
            }

            this.keysById = byId;
            // The lifetime defaults to 300 seconds and is clamped to 30..3600. For example, 10
            // gives 30 and 7200 gives 3600.
            this.cacheExpiresAt = now.plusSeconds(RangesKt.coerceIn(response.optLong("cache_ttl_seconds", 300L), 30L, 3600L));
        }
    }

    public final byte[] signedBytes(JSONObject manifest) throws ManifestVerificationException, IOException, JSONException {
        // Only the signature fields are excluded here, so the signature covers content_hash even
        // though the hash input leaves it out.
        return canonicalize(manifest, SetsKt.setOf(new String[]{"signature", "signature_algorithm"})).getBytes(Charsets.UTF_8);
    }

    public final void verify(JSONObject manifest, CorrelationContext context) throws ManifestVerificationException, IOException, JSONException {
        // This single instant is used for every time check in the call.
        Instant now = (Instant) this.clock.invoke();
        // An issued_at equal to now passes; only a strictly later issue time is rejected.
        if (requireInstant("issued_at", manifest).isAfter(now)) {
            throw new ManifestVerificationException(VerificationFailure.NOT_YET_VALID);
        }

        // expires_at must be strictly after now, so an expiry exactly equal to now is already
        // EXPIRED.
        if (!requireInstant("expires_at", manifest).isAfter(now)) {
            throw new ManifestVerificationException(VerificationFailure.EXPIRED);
        }

        String contentHash = manifest.optString("content_hash");
        // The sha256: prefix is removed before lower-casing. An upper-case SHA256: prefix
        // therefore stays, making the text 71 characters long so the length check fails.
        contentHash = StringsKt.removePrefix(StringsKt.trim(contentHash).toString(), "sha256:");
        contentHash = contentHash.toLowerCase(Locale.ROOT);
        // The content hash must be 64 lowercase hex characters.
        boolean isHexDigest = false;
        if (contentHash.length() == 64) {
            int index = 0;

            while (true) {
                if (index < contentHash.length()) {
                    char ch = contentHash.charAt(index);
                    if (Character.isDigit(ch) || 'a' <= ch && ch < 'g') {
                        ++index;
                        continue;
                    }
                    break;
                }

                isHexDigest = true;
                break;
            }
        }

        String expectedHash;
        // A malformed hash falls through to INVALID_CONTENT_HASH at the end.
        if (!isHexDigest) {
            expectedHash = null;
        } else {
            expectedHash = contentHash;
        }

        if (expectedHash != null) {
            // The hash covers canonical text without content_hash, signature and
            // signature_algorithm. A mismatch also ends in INVALID_CONTENT_HASH.
            byte[] canonicalBytes = canonicalize(manifest, SetsKt.setOf(new String[]{"content_hash", "signature", "signature_algorithm"})).getBytes(Charsets.UTF_8);
            if (expectedHash.equals(HexDigest.sha256Hex(canonicalBytes))) {
                String signingKeyId = manifest.optString("signing_key_id");
                String keyId;
                if (EntitlementSupport.isPlainText(signingKeyId)) {
                    keyId = signingKeyId;
                } else {
                    keyId = null;
                }

                VerificationFailure unknownKey = VerificationFailure.UNKNOWN_SIGNING_KEY;
                if (keyId != null) {
                    // A key missing from the cache forces one refresh. That refresh fetches even
                    // when the cache is fresh, and it may itself throw SIGNING_KEYS_UNAVAILABLE. A
                    // second miss gives UNKNOWN_SIGNING_KEY.
                    TrustedManifestKey key = (TrustedManifestKey) ((Map<?, ?>) this.keysById).get(keyId);
                    if (key == null) {
                        this.refreshKeys(context, true);
                        key = (TrustedManifestKey) ((Map<?, ?>) this.keysById).get(keyId);
                    }

                    if (key != null) {
                        Instant keyExpiresAt = key.expiresAt;
                        // A key with no expiry never lapses. A key whose expiry is at or before
                        // now is treated as unknown.
                        if (keyExpiresAt != null && !keyExpiresAt.isAfter(now)) {
                            throw new ManifestVerificationException(unknownKey);
                        }

                        // The manifest's declared algorithm is normalized the same way as key
                        // algorithms and must equal the key's, or the result is
                        // UNSUPPORTED_ALGORITHM.
                        String algorithm = normalizeAlgorithm(manifest.optString("signature_algorithm"));
                        if (algorithm.equals(key.algorithm)) {
                            if (algorithm.equals("ED25519")) {
                                byte[] publicKey = key.publicKeyMaterial;
                                if (publicKey == null) {
                                    throw new ManifestVerificationException(unknownKey);
                                }

                                // Signature text that is empty or cannot be decoded gives
                                // INVALID_SIGNATURE.
                                byte[] signature = decodeBase64(manifest.optString("signature"));
                                VerificationFailure invalidSignature = VerificationFailure.INVALID_SIGNATURE;
                                if (signature == null) {
                                    throw new ManifestVerificationException(invalidSignature);
                                }

                                try {
                                    // Tink's Ed25519Verify throws IllegalArgumentException for a
                                    // public key that is not 32 bytes and GeneralSecurityException
                                    // for a signature that does not verify. Both become
                                    // INVALID_SIGNATURE; success returns.
                                    new Ed25519Verify(publicKey).verify(signature, this.signedBytes(manifest));
                                    return;
                                } catch (GeneralSecurityException e) {
                                    throw new ManifestVerificationException(invalidSignature);
                                } catch (IllegalArgumentException e) {
                                    throw new ManifestVerificationException(invalidSignature);
                                }
                            } else if (Intrinsics.areEqual(this.environment, "local") && algorithm.equals("HS256")) {
                                // Local environment only: any 64-character hex signature is accepted.
                                String signature = manifest.optString("signature");
                                Pattern hexPattern = Pattern.compile("[0-9a-fA-F]{64}");
                                if (hexPattern.matcher(signature).matches()) {
                                    return;
                                }
                            }
                        }

                        // Reached when the algorithms differ, or when a key that is not ED25519
                        // did not return above.
                        throw new ManifestVerificationException(VerificationFailure.UNSUPPORTED_ALGORITHM);
                    } else {
                        throw new ManifestVerificationException(unknownKey);
                    }
                } else {
                    throw new ManifestVerificationException(unknownKey);
                }
            }
        }

        // Reached only when content_hash is malformed or does not match the recomputed digest.
        throw new ManifestVerificationException(VerificationFailure.INVALID_CONTENT_HASH);
    }
}
