/*
 * Static token helpers. isRetryableStatus treats every status except 404, 410 and 422 as
 * retryable. validateToken returns the trimmed token when it passes both the format check and the
 * decode check, and null otherwise.
 */
package app.welralio.ui;

import java.util.Base64;
import kotlin.Result;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import kotlin.ResultKt;

public abstract class TokenValidator {
    public static final Regex TOKEN_PATTERN = new Regex("^[A-Za-z0-9_-]{43}$");

    public static boolean isRetryableStatus(int statusCode) {
        return !ArraysKt.toSet(new Integer[]{404, 410, 422}).contains(Integer.valueOf(statusCode));
    }

    // Accepts only unpadded base64url text that round-trips to exactly 32 bytes
    public static String validateToken(String token) {
        Object result;
        String trimmed = StringsKt.trim(token).toString();
        // 43 base64url characters carry 258 bits, enough for 32 bytes (256 bits) plus 2 spare
        // bits. The regex alone does not force those spare bits to zero; the re-encode comparison
        // below rejects tokens where they are set.
        if (!TOKEN_PATTERN.matches(trimmed)) {
            return null;
        }
        try {
            byte[] decoded = Base64.getUrlDecoder().decode(trimmed);
            result = decoded.length == 32 && Intrinsics.areEqual(Base64.getUrlEncoder().withoutPadding().encodeToString(decoded), trimmed) ? trimmed : null;
        } catch (Throwable error) {
            // A decode exception is stored as a Result failure and mapped to null below, so
            // decoding errors end as null rather than being thrown.
            result = ResultKt.createFailure(error);
        }
        if (result instanceof Result.Failure) {
            return null;
        }
        return (String) result;
    }
}
