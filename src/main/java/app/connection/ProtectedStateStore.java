/*
 * Keeps JSON application state in a private SharedPreferences file, with each value encrypted by
 * AES-GCM under a key held in the Android Keystore. Writes go through encryptPayload into an
 * envelope of schema_version, ciphertext and iv. Reads go through loadDecrypted, which uses three
 * static per-key maps (digest, plaintext, stored envelope) to skip repeated decryption and
 * redundant writes. Reads, writes and removals run under one static lock, and because Java
 * monitors are reentrant, nested calls such as replaceIf into putDurable work. Writing or removing
 * auth_session also resets dependent keys and the connection epoch that withOwner checks before it
 * runs an action.
 */
package app.connection;

import app.android.control.HexDigest;
import app.log.MessagingHelpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;
import kotlin.Pair;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class ProtectedStateStore {
    /**
     * Keystore key cached after the first lookup; volatile so the unlocked read in getOrCreateKey
     * sees a fully published key.
     */
    public static volatile SecretKey cachedKey;
    /**
     * Guards key creation and every read-modify-write in this class; LOCK refers to the same
     * object.
     */
    public static final Object lock = new Object();
    public static final Object LOCK = lock;
    public static final Object Companion = new Object();
    public static final Object instance = Companion;
    /**
     * Per-key caches keyed by preference name: digests holds the SHA-256 hex of the last known
     * plaintext, plainValues holds that plaintext, and cipherValues holds the exact stored
     * envelope string. They are static, so all instances share them, which fits because every
     * instance opens the same file.
     */
    public static final ConcurrentHashMap digests = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap plainValues = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap cipherValues = new ConcurrentHashMap<>();
    public final SharedPreferences prefs;

    public ProtectedStateStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences("welralio_android_state", 0);
        this.prefs = sharedPreferences;
    }

    /**
     * Reverses encryptPayload: both fields are Base64 with flag 2 (NO_WRAP) and are decoded before
     * any crypto runs. Tampered data or a wrong key makes doFinal throw AEADBadTagException, which
     * is a BadPaddingException.
     */
    public static String decryptPayload(JSONObject envelope) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        Object ivResult;
        try {
            ivResult = Base64.decode(envelope.getString("iv"), 2);
        } catch (Throwable error) {
            ivResult = MessagingHelpers.toFailure(error);
        }
        Throwable ivError = t2.f_2.a(ivResult);
        if (ivError != null) {
            throw new InvalidRequirementException("Android protected state contains a malformed encrypted envelope", ivError);
        }
        byte[] iv = (byte[]) ivResult;
        Object ciphertextResult;
        try {
            ciphertextResult = Base64.decode(envelope.getString("ciphertext"), 2);
        } catch (Throwable error) {
            ciphertextResult = MessagingHelpers.toFailure(error);
        }
        Throwable ciphertextError = t2.f_2.a(ciphertextResult);
        if (ciphertextError != null) {
            throw new InvalidRequirementException("Android protected state contains a malformed encrypted envelope", ciphertextError);
        }
        byte[] ciphertext = (byte[]) ciphertextResult;
        // GCM here uses a 12-byte IV and a 128-bit tag appended to the ciphertext, so a valid
        // payload has at least 16 bytes; an empty plaintext gives exactly 16.
        if (iv.length != 12 || ciphertext.length < 16) {
            throw new InvalidRequirementException("Android protected state contains a malformed encrypted envelope",
                    new IllegalArgumentException("Invalid protected-state IV or authentication tag length"));
        }
        // Mode 2 is Cipher.DECRYPT_MODE; the tag length has to match the 128 bits that encryption
        // produced.
        cipher.init(2, getOrCreateKey(), new GCMParameterSpec(128, iv));
        byte[] plaintext = cipher.doFinal(ciphertext);
        Charset charset = Charsets.UTF_8;
        return new String(plaintext, charset);
    }

    /**
     * Checked exceptions are rethrown unchanged through rethrowUnchecked instead of being wrapped.
     */
    public static JSONObject encryptPayload(String plaintext) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 1 is Cipher.ENCRYPT_MODE. No IV is passed because the key requires randomized
            // encryption, so the cipher draws a fresh IV that getIV then returns for storage.
            cipher.init(1, getOrCreateKey());
            byte[] bytes = plaintext.getBytes(Charsets.UTF_8);
            JSONObject put = new JSONObject().put("schema_version", 1);
            byte[] ciphertext = cipher.doFinal(bytes);
            return put.put("ciphertext", Base64.encodeToString(ciphertext, 2)).put("iv", Base64.encodeToString(cipher.getIV(), 2));
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    /**
     * Uses double-checked locking: the unlocked read returns a cached key quickly, and the second
     * read under the lock stops two threads from both generating a key. The alias is looked up
     * first, so a key made on an earlier run is reused; a new key is generated only when the alias
     * holds no secret key entry.
     */
    public static SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException {
        SecretKey secretKey = cachedKey;
        if (secretKey != null) {
            return secretKey;
        }
        synchronized (lock) {
            SecretKey secretKey2 = cachedKey;
            if (secretKey2 != null) {
                return secretKey2;
            }
            KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
            instance.load((KeyStore.LoadStoreParameter) null);
            KeyStore.Entry entry = instance.getEntry("welralio_android_state_key", null);
            KeyStore.SecretKeyEntry secretKeyEntry = entry instanceof KeyStore.SecretKeyEntry ? (KeyStore.SecretKeyEntry) entry : null;
            SecretKey secretKey3 = secretKeyEntry != null ? secretKeyEntry.getSecretKey() : null;
            if (secretKey3 != null) {
                cachedKey = secretKey3;
                return secretKey3;
            }
            KeyGenerator instance2 = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // Purpose 3 is encrypt plus decrypt; GCM with no padding matches the transformation
            // the ciphers above request.
            instance2.init(new KeyGenParameterSpec.Builder("welralio_android_state_key", 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true).build());
            SecretKey generateKey = instance2.generateKey();
            cachedKey = generateKey;
            return generateKey;
        }
    }

    /**
     * Returns null when no auth session can be read. Otherwise it pairs the session with the
     * connection epoch. If no epoch is stored, or only a blank one, it first creates and commits a
     * random UUID, and a failed commit throws rather than handing out an epoch that was not saved.
     */
    public final Pair authConnectionIdentity() {
        Pair identity;
        synchronized (lock) {
            JSONObject authSession = readProtected("auth_session");
            identity = null;
            if (authSession != null) {
                String storedEpoch = this.prefs.getString("auth_connection_epoch", null);
                String epoch = (storedEpoch == null || StringsKt.isBlank(storedEpoch)) ? null : storedEpoch;
                if (epoch == null) {
                    String uuid = UUID.randomUUID().toString();
                    if (!this.prefs.edit().putString("auth_connection_epoch", uuid).commit()) {
                        throw new IllegalStateException("Android did not durably persist the Auth connection incarnation");
                    }
                    epoch = uuid;
                }
                identity = new Pair(authSession, epoch);
            }
        }
        return identity;
    }

    /**
     * Returns an editor for the caller to fill and then commit or apply; nothing is saved here.
     * Only auth_session gets extra work: the stored session is read raw and decrypted if it is an
     * envelope, so a session flagged confirmation_required still counts as the previous one.
     */
    public final SharedPreferences.Editor prepareWrite(String key, JSONObject value, boolean forceReset) {
        SharedPreferences.Editor edit = this.prefs.edit();
        if (Intrinsics.areEqual(key, "auth_session")) {
            Object current;
            try {
                String stored = this.prefs.getString(key, null);
                if (stored != null) {
                    JSONObject envelope = new JSONObject(stored);
                    current = envelope;
                    if (envelope.optInt("schema_version") == 1 && envelope.has("ciphertext") && envelope.has("iv")) {
                        current = new JSONObject(decryptPayload(envelope));
                    }
                } else {
                    current = null;
                }
            } catch (Throwable error) {
                current = MessagingHelpers.toFailure(error);
            }
            // previous is non-null only when a stored session parsed to a JSONObject; a missing
            // entry or a failed read or decrypt leaves it null, which is handled like a new
            // identity.
            JSONObject previous = (JSONObject) (!(current instanceof Result.Failure) ? current : null);
            if (!forceReset && previous != null) {
                // The same account signs in again: keep its resume state and connection epoch.
                List identityKeys = ArraysKt.asList(new String[]{"environment", "tenant_id", "user_id"});
                boolean identityChanged = false;
                Iterator it = identityKeys.iterator();
                while (it.hasNext()) {
                    String identityKey = (String) it.next();
                    // Example: a stored tenant_id "t1" and a new "t2" set identityChanged and fall
                    // through to the reset below, while equal environment, tenant and user return
                    // the untouched editor.
                    if (!Intrinsics.areEqual(previous.optString(identityKey), value.optString(identityKey))) {
                        identityChanged = true;
                        break;
                    }
                }
                if (!identityChanged) {
                    return edit;
                }
            }
            // Reached on forceReset, when there is no previous session, or on an identity change.
            // It drops the resume state and the push binding from both the pending edit and the
            // caches, and it stages a new epoch so that withOwner rejects owners captured under
            // the old session.
            edit.remove("active_connection_resume");
            digests.remove("active_connection_resume");
            plainValues.remove("active_connection_resume");
            cipherValues.remove("active_connection_resume");
            edit.remove("push_recipient_binding");
            digests.remove("push_recipient_binding");
            plainValues.remove("push_recipient_binding");
            cipherValues.remove("push_recipient_binding");
            edit.putString("auth_connection_epoch", UUID.randomUUID().toString());
        }
        return edit;
    }

    /**
     * An auth_session with confirmation_required true reads as null here, so an unconfirmed
     * sign-in looks signed out to callers of this method.
     */
    public final JSONObject readProtected(String key) {
        JSONObject loaded = loadDecrypted(key);
        if (loaded != null) {
            return !key.equals("auth_session") || !loaded.optBoolean("confirmation_required") ? loaded : null;
        }
        return null;
    }

    /**
     * Skips the write when the plaintext's SHA-256 matches the cached digest, so saving the same
     * JSON text twice writes only once. apply reports no disk failure, and the caches are updated
     * right away.
     */
    public final void putAsync(String key, JSONObject value) {
        synchronized (lock) {
            String plaintext = value.toString();
            String digest = HexDigest.sha256Hex(plaintext);
            if (!Intrinsics.areEqual(digests.get(key), digest)) {
                String envelope = encryptPayload(plaintext).toString();
                prepareWrite(key, value, false).putString(key, envelope).apply();
                digests.put(key, digest);
                plainValues.put(key, plaintext);
                cipherValues.put(key, envelope);
            }
        }
    }

    /**
     * forceReset is accepted only for auth_session, where it clears dependent state even when the
     * same account signs in again. The write is committed, and IllegalStateException is thrown if
     * the commit returns false.
     */
    public final void putDurable(String key, JSONObject value, boolean forceReset) {
        if (forceReset) {
            if (!key.equals("auth_session")) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
        synchronized (lock) {
            String plaintext = value.toString();
            String envelope = encryptPayload(plaintext).toString();
            // These are dropped before the commit. If the commit fails and throws, the unchanged
            // stored string then misses the cache and the next putAsync is not skipped by a stale
            // digest, while plainValues keeps the old text for loadDecrypted's fallback.
            cipherValues.remove(key);
            digests.remove(key);
            if (!prepareWrite(key, value, forceReset).putString(key, envelope).commit()) {
                throw new IllegalStateException("Android did not durably persist protected application state");
            }
            digests.put(key, HexDigest.sha256Hex(plaintext));
            plainValues.put(key, plaintext);
            cipherValues.put(key, envelope);
        }
    }

    /**
     * The cache is used only when the stored string equals the cached envelope. On a failure that
     * ErrorClassifier marks unrecoverable, the entry is deleted (auth_session stays on disk) and null
     * is returned. On other failures, auth_session throws. Other keys fall back to their last
     * known plaintext, or throw if there is none.
     */
    public final JSONObject loadDecrypted(String key) {
        try {
            JSONObject result;
            synchronized (lock) {
                result = null;
                String stored = this.prefs.getString(key, null);
                if (stored != null) {
                    String cachedPlaintext;
                    // A cache hit needs the stored string to equal the cached envelope, so a value
                    // changed on disk by any other editor is decrypted afresh.
                    if (Intrinsics.areEqual(cipherValues.get(key), stored) && (cachedPlaintext = (String) plainValues.get(key)) != null) {
                        result = new JSONObject(cachedPlaintext);
                    } else {
                        try {
                            JSONObject envelope = new JSONObject(stored);
                            if (envelope.optInt("schema_version") == 1 && envelope.has("ciphertext") && envelope.has("iv")) {
                                String plaintext = decryptPayload(envelope);
                                envelope = new JSONObject(plaintext);
                                // Caches the plaintext together with the exact stored string, so
                                // the next read of the same string skips decryption.
                                digests.put(key, HexDigest.sha256Hex(plaintext));
                                plainValues.put(key, plaintext);
                                cipherValues.put(key, stored);
                            } else {
                                // A value that is not an encrypted envelope is saved again encrypted.
                                putAsync(key, envelope);
                            }
                            // Holds the parsed plaintext for an envelope, or the stored JSON
                            // itself for an unencrypted value.
                            result = envelope;
                        } catch (Throwable failure) {
                            // These are dropped whatever the failure, so the next read tries
                            // decryption again and the next putAsync is not skipped.
                            digests.remove(key);
                            cipherValues.remove(key);
                            if (ErrorClassifier.isUnrecoverableCryptoError(failure)) {
                                if (!Intrinsics.areEqual(key, "auth_session")) {
                                    removeEntry(key).apply();
                                }
                                plainValues.remove(key);
                            } else {
                                if (Intrinsics.areEqual(key, "auth_session")) {
                                    throw new InvalidStateException("Android protected state is temporarily unavailable", failure);
                                }
                                // Example: on a transient failure, a key already read earlier in
                                // this process returns that earlier plaintext, while a key with no
                                // cached plaintext, such as on the first read after a restart,
                                // throws instead.
                                String lastPlaintext = (String) plainValues.get(key);
                                if (lastPlaintext == null) {
                                    throw new InvalidStateException("Android protected state is temporarily unavailable", failure);
                                }
                                result = new JSONObject(lastPlaintext);
                            }
                        }
                    }
                }
            }
            return result;
        } catch (Throwable error) {
            // JSONException from parsing a cached or fallback plaintext also escapes here without
            // being declared.
            throw rethrowUnchecked(error);
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later without reporting
     * failure. Removing auth_session this way also drops the resume state and the epoch.
     */
    public final void removeAsync(String key) {
        synchronized (lock) {
            digests.remove(key);
            plainValues.remove(key);
            cipherValues.remove(key);
            removeEntry(key).apply();
        }
    }

    /**
     * Caches are cleared only after a successful commit; on failure it throws, and the caches
     * still describe the value left on disk.
     */
    public final void removeDurable(String key) {
        synchronized (lock) {
            if (!removeEntry(key).commit()) {
                throw new IllegalStateException("Android did not durably remove protected application state");
            }
            digests.remove(key);
            plainValues.remove(key);
            cipherValues.remove(key);
        }
    }

    /**
     * Returns an uncommitted editor. For auth_session it also removes active_connection_resume,
     * clearing that key's caches right away, and the connection epoch, so the next
     * authConnectionIdentity creates a new one. The caches for key itself are left to the caller.
     */
    public final SharedPreferences.Editor removeEntry(String key) {
        SharedPreferences.Editor editor = this.prefs.edit().remove(key);
        if (Intrinsics.areEqual(key, "auth_session")) {
            editor.remove("active_connection_resume");
            digests.remove("active_connection_resume");
            plainValues.remove("active_connection_resume");
            cipherValues.remove("active_connection_resume");
            editor.remove("auth_connection_epoch");
        }
        return editor;
    }

    /**
     * The predicate receives the value as readProtected returns it, which may be null, and decides
     * under the lock, so no write through this class can come between the check and the removal.
     */
    public final boolean removeIf(String key, Function1 predicate) {
        boolean removed;
        synchronized (lock) {
            if (((Boolean) predicate.invoke(readProtected(key))).booleanValue()) {
                if (!removeEntry(key).commit()) {
                    throw new IllegalStateException("Android did not durably remove protected application state");
                }
                digests.remove(key);
                plainValues.remove(key);
                cipherValues.remove(key);
                removed = true;
            } else {
                removed = false;
            }
        }
        return removed;
    }

    /**
     * Read, test and write happen in one hold of the lock. The transformed value is committed
     * through putDurable without forceReset, and a failed commit throws.
     */
    public final boolean replaceIf(String key, Function1 predicate, Function1 transform) {
        synchronized (lock) {
            JSONObject current = readProtected(key);
            if (!((Boolean) predicate.invoke(current)).booleanValue()) {
                return false;
            }
            putDurable(key, (JSONObject) transform.invoke(current), false);
            return true;
        }
    }

    // The other names callers use for the reads, writes and removals above.
    public final JSONObject getJson(String key) { return readProtected(key); }
    public final JSONObject readJson(String key) { return readProtected(key); }
    public final JSONObject loadJson(String key) { return readProtected(key); }
    public final JSONObject readObject(String key) { return readProtected(key); }
    public final void put(String key, JSONObject value, boolean forceReset) { putDurable(key, value, forceReset); }
    public final void putJson(String key, JSONObject value) { putAsync(key, value); }
    public final void writeObject(String key, JSONObject value) { putAsync(key, value); }
    public final void writeJson(String key, JSONObject value, boolean forceReset) { putDurable(key, value, forceReset); }
    public final void remove(String key) { removeAsync(key); }
    /**
     * Despite its name, this two-argument form removes the entry when the predicate returns true.
     */
    public final boolean update(String key, Function1 predicate) { return removeIf(key, predicate); }
    public final boolean update(String key, Function1 predicate, Function1 transform) { return replaceIf(key, predicate, transform); }
    public final boolean reconcile(String key, Function1 predicate, Function1 transform) { return replaceIf(key, predicate, transform); }

    public final Pair readResumeOwner() {
        synchronized (lock) {
            return authConnectionIdentity();
        }
    }

    public final Object runExclusive(ActiveConnectionResumeOwner expectedOwner, Function0 action) {
        return withOwner(expectedOwner, action);
    }

    public final Object ifOwnedBy(ActiveConnectionResumeOwner expectedOwner, Function0 action) {
        return withOwner(expectedOwner, action);
    }

    /**
     * Runs action under the lock only when the stored session is prod and its tenant, user and
     * epoch equal expectedOwner's. Otherwise it returns null, as it also does when there is no
     * session, so a null result does not tell a refusal apart from an action that returned null.
     * The action may use the store itself because the lock is reentrant.
     */
    public final Object withOwner(ActiveConnectionResumeOwner expectedOwner, Function0 action) {
        synchronized (lock) {
            Pair identity = authConnectionIdentity();
            if (identity == null) {
                return null;
            }
            JSONObject authSession = (JSONObject) identity.getFirst();
            String epoch = (String) identity.getSecond();
            return (!Intrinsics.areEqual(authSession.optString("environment"), "prod") || !Intrinsics.areEqual(authSession.optString("tenant_id"), expectedOwner.tenantId) || !Intrinsics.areEqual(authSession.optString("user_id"), expectedOwner.userId) || !Intrinsics.areEqual(epoch, expectedOwner.authEpoch)) ? null : action.invoke();
        }
    }

    /**
     * Throws the given Throwable without wrapping it; the unchecked cast to T lets checked
     * exceptions pass undeclared. The return type exists only so that callers can write throw
     * rethrowUnchecked(error).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
