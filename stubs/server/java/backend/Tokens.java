// Part of the local replacement of the backend server (a stand-in, not the real service):
// JWT-shaped access tokens (header.payload.signature, base64url), signed and checked with
// HMAC-SHA256 under a key made at start.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Tokens {
    private static final String HEADER = encode(Json.write(Json.obj("alg", "HS256", "typ", "JWT")));

    private final byte[] key = new byte[32];

    Tokens(SecureRandom random) {
        random.nextBytes(key);
    }

    /** Tokens under a key both sides know (the test identity provider's ID tokens). */
    Tokens(byte[] sharedKey) {
        System.arraycopy(sharedKey, 0, key, 0, Math.min(sharedKey.length, key.length));
    }

    String sign(Map<String, Object> claims) {
        String unsigned = HEADER + "." + encode(Json.write(claims));
        return unsigned + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(mac(unsigned));
    }

    /** The claims of a token this server signed, or null for any other text. Expiry is left to the caller. */
    Map<String, Object> verify(String token) {
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3 || !parts[0].equals(HEADER)) {
            return null;
        }
        try {
            byte[] signature = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(signature, mac(parts[0] + "." + parts[1]))) {
                return null;
            }
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            return Json.parse(payload) instanceof Map<?, ?> map ? castClaims(map) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castClaims(Map<?, ?> map) {
        return (Map<String, Object>) map;
    }

    private byte[] mac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
