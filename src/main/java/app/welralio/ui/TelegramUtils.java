/*
 * Static helpers for several jobs. They validate a Google login attempt response and check that
 * Telegram's OpenID configuration is served with the expected issuer and endpoints. They also turn
 * ISO timestamps and minor-unit amounts into localized text, and map blank or "null" text to null.
 * Each date parse is wrapped so that a failure becomes a kotlin Result failure and then null,
 * which lets the next format be tried and makes bad input return null instead of throwing. The
 * class is also a credential manager callback that does nothing with the result and only
 * type-checks the error.
 */
package app.welralio.ui;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.Result;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.io.CloseableKt;
import kotlin.ranges.RangesKt;
import kotlin.ResultKt;

public final class TelegramUtils implements androidx.credentials.CredentialManagerCallback {
    /**
     * Parses and validates the attempt response: token and nonce prefixes and lengths, the
     * Google OAuth client id format and an expiry within the next 660 seconds. Any other
     * response throws IllegalArgumentException.
     */
    public static GoogleLoginAttempt parseAttemptResponse(JSONObject response) throws JSONException {
        // Taken once, so the lower and upper expiry bounds are measured from the same instant.
        Instant now = Instant.now();
        Intrinsics.checkNotNullParameter(response, "response");
        Intrinsics.checkNotNullParameter(now, "now");
        // A missing key makes getString throw JSONException, and a malformed expires_at makes
        // Instant.parse throw, so such input fails before any check runs.
        String attemptToken = response.getString("attempt_token");
        String nonce = response.getString("nonce");
        String clientId = response.getString("client_id");
        Instant expiresAt = Instant.parse(response.getString("expires_at"));
        int length = attemptToken.length();
        boolean clientIdValid = true;
        // Accepted lengths are 32 to 512 characters for the token and 32 to 256 for the nonce. For
        // example, a 31-character or a 513-character token throws.
        if (32 > length || length >= 513 || !StringsKt.startsWith(attemptToken, "google_attempt_", false) || 32 > nonce.length() || nonce.length() >= 257 || !StringsKt.startsWith(nonce, "google_nonce_", false)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The whole id must match: digits, a hyphen, lowercase letters or digits, then the fixed
        // suffix. A part containing an uppercase letter therefore fails.
        if (!Pattern.compile("[0-9]+-[a-z0-9]+\\.apps\\.googleusercontent\\.com").matcher(clientId).matches()) {
            clientIdValid = false;
        }
        if (!clientIdValid) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The expiry must be strictly later than now and at most 660 seconds ahead; exactly now
        // plus 660 seconds is still accepted.
        if (!expiresAt.isAfter(now) || expiresAt.isAfter(now.plusSeconds(660))) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return new GoogleLoginAttempt(attemptToken, nonce, clientId);
    }

    /**
     * Returns true only when a GET of the configuration answers 200 within the time budget, with a
     * JSON body of at most 16384 bytes whose issuer, authorization endpoint and token endpoint
     * equal fixed values. valueHandler turns the URL into the connection. Every failure is
     * reported to the log function as a short tag and yields false.
     */
    public static boolean isOpenIdConfigReachable(Function1 valueHandler, Function1 mappingFunction, int mask) {
        // When the bit with value 4 is set in mask, a fixed function takes the place of the
        // supplied mappingFunction.
        Function1 safeLog = (mask & 4) != 0 ? new Q2.p_2(12) : mappingFunction;
        // coerceIn keeps 3000 within 500 to 10000, so the whole request has a 3000 ms budget
        // measured with nanoTime. Multiplying by 1000000 converts it to nanoseconds.
        long deadline = System.nanoTime() + (RangesKt.coerceIn(3000, 500, 10000) * 1000000L);
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) valueHandler.invoke(new URL("https://oauth.telegram.org/.well-known/openid-configuration"));
            httpURLConnection.setRequestMethod("GET");
            // With redirects off, a 3xx answer counts as a non-200 status and is rejected.
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setConnectTimeout(RangesKt.coerceIn(3000, 500, 10000));
            httpURLConnection.setReadTimeout(httpURLConnection.getConnectTimeout());
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Accept", "application/json");
            if (httpURLConnection.getResponseCode() != 200) {
                safeLog.invoke("http_status_" + httpURLConnection.getResponseCode());
                return false;
            }
            // One byte more than the accepted size, so an oversized body can be detected
            byte[] buffer = new byte[16385];
            InputStream inputStream = httpURLConnection.getInputStream();
            int bytesRead = 0;
            try {
                while (bytesRead < 16385) {
                    // Each read may wait for the time left until the deadline, at most 3 seconds
                    long remaining = (deadline - System.nanoTime()) / 1000000;
                    if (remaining > 3000) {
                        remaining = 3000;
                    }
                    int readTimeout = (int) remaining;
                    // Once the budget is spent, this exception reaches the outer catch, which logs
                    // network_IllegalArgumentException and returns false.
                    if (readTimeout <= 0) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    httpURLConnection.setReadTimeout(readTimeout);
                    int read = inputStream.read(buffer, bytesRead, 16385 - bytesRead);
                    if (read < 0) {
                        break;
                    }
                    if (read <= 0) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    bytesRead += read;
                }
            } catch (Throwable error) {
                CloseableKt.closeFinally(inputStream, error);
                throw error;
            }
            CloseableKt.closeFinally(inputStream, null);
            // Filling all 16385 bytes means the body was larger than the 16384 accepted, so it is
            // rejected without being parsed.
            if (bytesRead > 16384) {
                return false;
            }
            JSONObject config = new JSONObject(new String(buffer, 0, bytesRead, Charsets.UTF_8));
            // optString gives an empty string for a missing key, so a config lacking any of the
            // three fields compares unequal.
            boolean matches = Intrinsics.areEqual(config.optString("issuer"), "https://oauth.telegram.org") && Intrinsics.areEqual(config.optString("authorization_endpoint"), "https://oauth.telegram.org/auth") && Intrinsics.areEqual(config.optString("token_endpoint"), "https://oauth.telegram.org/token");
            return matches;
        } catch (Exception e) {
            // Also catches JSON parse errors and read timeouts, logging for example
            // network_JSONException.
            safeLog.invoke("network_" + e.getClass().getSimpleName());
            return false;
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Parses an ISO timestamp first as an offset date-time, then as an Instant, and formats it in
     * the system zone. Blank input, text that neither parser accepts, or a formatting failure all
     * give null.
     */
    public static String formatDateTime(String iso, Locale locale) {
        ZoneId zoneId = ZoneId.systemDefault();
        Intrinsics.checkNotNullParameter(zoneId, "zoneId");
        String nullIfBlank = nullIfBlank(iso);
        if (nullIfBlank == null) {
            return null;
        }
        Object asFailure;
        try {
            asFailure = OffsetDateTime.parse(nullIfBlank).toInstant();
        } catch (Throwable error) {
            asFailure = ResultKt.createFailure(error);
        }
        Instant instant = (Instant) (asFailure instanceof Result.Failure ? null : asFailure);
        if (instant == null) {
            try {
                asFailure = Instant.parse(nullIfBlank);
            } catch (Throwable error) {
                asFailure = ResultKt.createFailure(error);
            }
            instant = (Instant) (asFailure instanceof Result.Failure ? null : asFailure);
            if (instant == null) {
                return null;
            }
        }
        try {
            // 2 and 3 are DateFormat.MEDIUM for the date and DateFormat.SHORT for the time.
            DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(2, 3, locale);
            dateTimeInstance.setTimeZone(TimeZone.getTimeZone(zoneId));
            asFailure = dateTimeInstance.format(Date.from(instant));
        } catch (Throwable error) {
            asFailure = ResultKt.createFailure(error);
        }
        return (String) (asFailure instanceof Result.Failure ? null : asFailure);
    }

    /**
     * Formats an amount given in hundredths of the currency unit. For example, 12345 with " usd "
     * is trimmed and uppercased to USD, and the locale's currency formatter formats 123.45. XTR is
     * not divided: 50 becomes 50 followed by a star.
     */
    public static String formatPrice(long amount, String currencyCode) {
        String uppercase;
        Intrinsics.checkNotNullParameter(currencyCode, "currencyCode");
        Object formatted;
        Locale locale;
        Locale locale2;
        uppercase = StringsKt.trim(currencyCode).toString().toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(uppercase, "toUpperCase(...)");
        if (uppercase.equals("XTR")) {
            return amount + " \u2b50";
        }
        try {
            LocalizedStrings localizedStrings = LocalizedStrings.instance;
            locale = LocalizedStrings.currentLocale();
            NumberFormat instance = NumberFormat.getCurrencyInstance(locale);
            // An unknown code makes Currency.getInstance throw. The failure is captured, not
            // propagated, so the fallback below can run.
            instance.setCurrency(Currency.getInstance(uppercase));
            formatted = instance.format(((double) amount) / 100.0d);
        } catch (Throwable error) {
            formatted = ResultKt.createFailure(error);
        }
        if (t2.f_2.a(formatted) == null) {
            return (String) formatted;
        }
        // The fallback uses the ruble sign for RUB, the dollar sign for USD and the code itself
        // otherwise. The amount is printed to two decimals with the current locale's decimal
        // separator.
        String symbol = uppercase.equals("RUB") ? "\u20bd" : uppercase.equals("USD") ? "$" : uppercase;
        LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
        locale2 = LocalizedStrings.currentLocale();
        formatted = String.format(locale2, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(((double) amount) / 100.0d)}, 1));
        return F2.a_2.k((String) formatted, " ", symbol);
    }

    /**
     * null, text that is empty after StringsKt.trim, and the word null in any letter case all give
     * null.
     */
    public static String nullIfBlank(CharSequence charSequence) {
        CharSequence trimmed;
        // Returns the trimmed text, so "  abc " gives "abc".
        String value = (charSequence == null || (trimmed = StringsKt.trim(charSequence.toString())) == null) ? null : trimmed.toString();
        if (value == null || value.length() <= 0 || value.equalsIgnoreCase("null")) {
            value = null;
        }
        return value;
    }

    /**
     * Finds a calendar date by trying an offset date-time and then an Instant, each converted to a
     * date in zoneId, and finally a plain ISO date. Whatever cannot be parsed gives null rather
     * than an exception.
     */
    public static String formatDate(String iso, ZoneId zoneId) {
        Intrinsics.checkNotNullParameter(zoneId, "zoneId");
        String nullIfBlank = nullIfBlank(iso);
        if (nullIfBlank == null) {
            return null;
        }
        Object asFailure;
        try {
            Object parsed;
            try {
                parsed = OffsetDateTime.parse(nullIfBlank).toInstant();
            } catch (Throwable error) {
                parsed = ResultKt.createFailure(error);
            }
            Instant instant = (Instant) (parsed instanceof Result.Failure ? null : parsed);
            if (instant == null) {
                try {
                    parsed = Instant.parse(nullIfBlank);
                } catch (Throwable error) {
                    parsed = ResultKt.createFailure(error);
                }
                instant = (Instant) (parsed instanceof Result.Failure ? null : parsed);
            }
            // The day is taken in zoneId, so the same timestamp can give different dates in
            // different zones.
            ZonedDateTime zoned = instant != null ? instant.atZone(zoneId) : null;
            asFailure = zoned != null ? zoned.toLocalDate() : null;
        } catch (Throwable error) {
            asFailure = ResultKt.createFailure(error);
        }
        LocalDate localDate = (LocalDate) (asFailure instanceof Result.Failure ? null : asFailure);
        if (localDate == null) {
            try {
                asFailure = LocalDate.parse(nullIfBlank);
            } catch (Throwable error) {
                asFailure = ResultKt.createFailure(error);
            }
            localDate = (LocalDate) (asFailure instanceof Result.Failure ? null : asFailure);
            if (localDate == null) {
                return null;
            }
        }
        LocalizedStrings localizedStrings = LocalizedStrings.instance;
        // Russian uses day.month.year digits. Any other language uses an abbreviated month name,
        // then the day and the year.
        DateTimeFormatter ofPattern = DateTimeFormatter.ofPattern(LocalizedStrings.language.equals("ru") ? "dd.MM.yyyy" : "MMM d, yyyy", LocalizedStrings.currentLocale());
        Intrinsics.checkNotNullExpressionValue(ofPattern, "ofPattern(...)");
        return localDate.format(ofPattern);
    }

    public static String formatDateDefault(String iso) {
        return formatDate(iso, ZoneId.systemDefault());
    }

    /**
     * A value with content is returned unchanged and untrimmed, so " a " stays " a ". Null, blank
     * or "null" text gives an empty string.
     */
    public static String orEmptyIfBlank(String value) {
        String text = value == null ? null : value.toString();
        if (nullIfBlank(text) == null) {
            text = null;
        }
        return text == null ? "" : text;
    }

    @Override
    public void onError(Object error) {
        // The error is cast to ClearCredentialException, so any other type throws
        // ClassCastException; nothing else is done with it.
        Intrinsics.checkNotNullParameter((androidx.credentials.exceptions.ClearCredentialException) error, "e");
    }

    @Override
    public void onResult(Object obj) {
    }
}
