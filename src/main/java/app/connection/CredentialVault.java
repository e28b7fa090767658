/*
 * Keeps gateway credentials in a private SharedPreferences file, with one JSON record per
 * credential stored under "credential:" followed by its id. Each secret is encrypted with an
 * AES/GCM key held in the Android Keystore. saveCredential checks the credential, encrypts its
 * secret through encryptSecret and writes the record; deleteCredential removes it; store and
 * remove forward to these. The key is fetched or created once and cached in a static field. The
 * static lock serialises key creation and every preference edit across all instances.
 */
package app.connection;

import app.android.control.EntitlementSupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class CredentialVault {
    /**
     * Volatile so that the unlocked read in encryptSecret sees a key published by another thread.
     */
    public static volatile SecretKey cachedKey;
    public static final Object lock;
    public final SharedPreferences prefs;

    static {
        Object obj = new Object();
        lock = obj;
    }

    /**
     * LOCK is the same object as lock.
     */
    public static final Object LOCK = lock;

    public CredentialVault(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences("welralio_android_credentials", 0);
    }

    /**
     * Uses a fresh Cipher on each call and returns the Base64 ciphertext, which carries the GCM
     * tag the cipher appends, together with the Base64 IV.
     */
    public static EncryptedSecret encryptSecret(String plaintext) throws IOException, InvalidAlgorithmParameterException, CertificateException, NoSuchAlgorithmException, KeyStoreException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException, UnrecoverableEntryException, NoSuchPaddingException {
        SecretKey key;
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKey currentKey = cachedKey;
        // Double-checked locking: the fast path skips the lock, and the re-read inside the lock
        // makes sure only one thread loads or generates the key.
        if (currentKey == null) {
            synchronized (lock) {
                key = cachedKey;
                if (key == null) {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    KeyStore.Entry entry = keyStore.getEntry("welralio_android_credential_key", null);
                    // An entry under the alias that is not a secret key entry is treated as
                    // missing, and a new key is generated.
                    KeyStore.SecretKeyEntry secretKeyEntry = entry instanceof KeyStore.SecretKeyEntry ? (KeyStore.SecretKeyEntry) entry : null;
                    SecretKey storedKey = secretKeyEntry == null ? null : secretKeyEntry.getSecretKey();
                    if (storedKey != null) {
                        key = storedKey;
                        cachedKey = key;
                    } else {
                        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                        // Purpose 3 is encrypt or decrypt. Because randomized encryption is
                        // required, the keystore chooses the IV, so none is passed to cipher.init.
                        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("welralio_android_credential_key", 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true).build();
                        Intrinsics.checkNotNullExpressionValue(spec, "build(...)");
                        keyGenerator.init(spec);
                        key = keyGenerator.generateKey();
                        cachedKey = key;
                        Intrinsics.checkNotNullExpressionValue(key, "also(...)");
                    }
                    currentKey = key;
                } else {
                    currentKey = key;
                }
            }
        }
        // Mode 1 is Cipher.ENCRYPT_MODE. The IV generated here is read back with getIV after
        // doFinal.
        cipher.init(1, currentKey);
        byte[] bytes = plaintext.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] encrypted = cipher.doFinal(bytes);
        // Flag 2 is Base64.NO_WRAP, so the string has no line breaks.
        String ciphertext = Base64.encodeToString(encrypted, 2);
        Intrinsics.checkNotNullExpressionValue(ciphertext, "encodeToString(...)");
        byte[] ivBytes = cipher.getIV();
        String iv = Base64.encodeToString(ivBytes, 2);
        Intrinsics.checkNotNullExpressionValue(iv, "encodeToString(...)");
        return new EncryptedSecret(ciphertext, iv);
    }

    public final void deleteCredential(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // An id that fails isPlainText is ignored without an exception.
        if (EntitlementSupport.isPlainText(id)) {
            synchronized (lock) {
                this.prefs.edit().remove("credential:".concat(id)).apply();
            }
        }
    }

    // The names ConnectFlow and the account tasks call.
    public final void remove(String id) { deleteCredential(id); }
    public final void store(StoredCredential storedCredential) throws Exception { saveCredential(storedCredential); }

    public final void saveCredential(StoredCredential storedCredential) throws IOException, InvalidAlgorithmParameterException, CertificateException, NoSuchAlgorithmException, KeyStoreException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException, UnrecoverableEntryException, NoSuchPaddingException, JSONException {
        synchronized (lock) {
            // The checks run in order, and the first one that fails throws
            // IllegalArgumentException before anything is encrypted or written.
            if (!EntitlementSupport.isPlainText(storedCredential.credentialID)) {
                throw new IllegalArgumentException("Gateway credential identity is invalid");
            }
            if (StringsKt.isBlank(storedCredential.secretMaterial)) {
                throw new IllegalArgumentException("Gateway credential material is empty");
            }
            String metadataHash = storedCredential.metadataHash;
            // The metadata hash must be exactly 64 lowercase hex characters; uppercase letters or
            // any other length fail.
            Pattern patternCompile = Pattern.compile("[0-9a-f]{64}");
            Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
            if (!patternCompile.matcher(metadataHash).matches()) {
                throw new IllegalArgumentException("Gateway credential metadata hash is invalid");
            }
            // An expiry equal to the current time already counts as expired.
            if (storedCredential.expiresAtEpochMs <= System.currentTimeMillis()) {
                throw new IllegalArgumentException("Gateway credential has already expired");
            }
            EncryptedSecret encryptedSecret = encryptSecret(storedCredential.secretMaterial);
            JSONObject record = new JSONObject().put("credential_id", storedCredential.credentialID).put("secret_ciphertext", encryptedSecret.ciphertext).put("secret_iv", encryptedSecret.iv).put("metadata_hash", storedCredential.metadataHash).put("expires_at_epoch_ms", storedCredential.expiresAtEpochMs);
            // Saving a credential with an existing id replaces its record. apply() writes to disk
            // asynchronously.
            this.prefs.edit().putString("credential:".concat(storedCredential.credentialID), record.toString()).apply();
        }
    }
}
