/*
 * Static helpers for payment and promo flows: validating plan, promo and license-style inputs,
 * deciding whether a requested promo still applies, building a t.me bot start link, and reducing
 * URLs to absolute HTTPS ones. findMatchingPayment scans an access timeline (current segment, then
 * future segments) for a segment that fits the request and is not the last recorded purchase.
 * isPromoValid tries that first and falls back to comparing the current and last plan fields. The
 * regexes and provider set are built once at class load and shared.
 */
package app.welralio.ui;

import app.access.AccessSegmentSnapshot;
import app.access.AccessTimelineSnapshot;
import app.access.MappingFunction;
import app.access.SegmentMatcher;

import java.net.URI;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.Result;
import kotlin.collections.EmptyList;
import kotlin.ranges.IntRange;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.Sequence;
import kotlin.text.Regex;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.sequences.SequencesKt;
import kotlin.ResultKt;
import kotlin.text.CharsKt;

public abstract class PaymentUtils {
    /**
     * Regex.matches needs the whole string to match, so usernames are 5 to 32 characters and start
     * with a letter.
     */
    public static final Regex usernamePattern = new Regex("[A-Za-z][A-Za-z0-9_]{4,31}");
    /**
     * Plan identifiers are 1 to 100 characters from letters, digits and _ . : -.
     */
    public static final Regex identifierPattern = new Regex("[A-Za-z0-9_.:-]{1,100}");
    /**
     * Checked after uppercasing: the literal 8T- prefix, then five dash-separated groups of four
     * characters from the listed set, 27 characters in all.
     */
    public static final Regex licenseKeyPattern = new Regex("8T-(?:[23456789ABCDEFGHJKMNPQRSTUVWXYZ]{4}-){4}[23456789ABCDEFGHJKMNPQRSTUVWXYZ]{4}");
    public static final Set paymentProviders;

    static {
        // The local host set is built but not kept.
        ArraysKt.toSet(new String[]{"127.0.0.1", "localhost", "account.local.service.example"});
        paymentProviders = ArraysKt.toSet(new String[]{"nowpayments", "crypto_mock", "platega"});
    }

    public static AccessSegmentSnapshot findMatchingPayment(AccessTimelineSnapshot accessTimelineSnapshot, String lastPlan, String lastCode, String lastTimestamp, Integer months, String requestedPlan, String requestedCode, Integer quantity) {
        // Without a non-blank requested code there is nothing to match, so null comes back before
        // the timeline is read.
        if (requestedCode == null) {
            return null;
        }
        String code = StringsKt.trim(requestedCode).toString();
        if (StringsKt.isBlank(code)) {
            return null;
        }
        // lastTimestamp is tried first as an offset date-time, then as a plain instant; if both
        // fail, lastInstant stays null and the newer-than test below is skipped.
        Instant lastInstant = null;
        if (lastTimestamp != null) {
            Object parsed;
            try {
                parsed = OffsetDateTime.parse(lastTimestamp).toInstant();
            } catch (Throwable error) {
                parsed = ResultKt.createFailure(error);
            }
            lastInstant = (Instant) (parsed instanceof Result.Failure ? null : parsed);
            if (lastInstant == null) {
                Object fallback;
                try {
                    fallback = Instant.parse(lastTimestamp);
                } catch (Throwable error) {
                    fallback = ResultKt.createFailure(error);
                }
                lastInstant = (Instant) (fallback instanceof Result.Failure ? null : fallback);
            }
        }
        // The current segment comes first, then the future ones, so the current segment wins when
        // both match; a null snapshot yields a single null element.
        Sequence currentSegments = SequencesKt.sequenceOf(new AccessSegmentSnapshot[]{accessTimelineSnapshot != null ? accessTimelineSnapshot.current : null});
        List history = accessTimelineSnapshot != null ? accessTimelineSnapshot.future : null;
        Sequence allSegments = SequencesKt.plus(currentSegments, CollectionsKt.asSequence(history == null ? EmptyList.INSTANCE : history));
        // Kotlin's FilteringSequence with sendWhen false keeps elements for which the predicate
        // returns false, and the next stage keeps those the SegmentMatcher accepts; both stages
        // are lazy, so the scan stops at the first segment returned.
        FilteringSequence presentSegments = new FilteringSequence(allSegments, false, new MappingFunction(29));
        FilteringSequence matchingSegments = new FilteringSequence(presentSegments, true, new SegmentMatcher(code, requestedPlan, quantity, months, 8));
        Iterator iterator = matchingSegments.iterator();
        while (iterator.hasNext()) {
            AccessSegmentSnapshot accessSegmentSnapshot = (AccessSegmentSnapshot) iterator.next();
            // A segment is skipped only when a last plan is known, it passes both Intrinsics.areEqual checks
            // against lastCode and lastPlan, and it is not newer than lastInstant.
            if (lastPlan == null || !Intrinsics.areEqual(accessSegmentSnapshot.planId, lastCode) || !Intrinsics.areEqual(accessSegmentSnapshot.planPriceId, lastPlan)
                    || (lastInstant != null && accessSegmentSnapshot.startsAt.isAfter(lastInstant))) {
                return accessSegmentSnapshot;
            }
        }
        return null;
    }

    public static boolean isPromoValid(boolean enabled, String lastPlan, String lastCode, String lastTimestamp, Integer months, String requestedPlan, String requestedCode, String currentPlan, String currentCode, String currentTimestamp, AccessTimelineSnapshot accessTimelineSnapshot, Integer quantity) {
        // A matching timeline segment settles the answer without looking at the current fields.
        if (findMatchingPayment(accessTimelineSnapshot, lastPlan, lastCode, lastTimestamp, months, requestedPlan, requestedCode, quantity) != null) {
            return true;
        }
        // Gate: the flag is enabled, no quantity is given without a plan, and the requested plan
        // and code, when given, equal the current ones.
        if ((quantity == null || requestedPlan != null) && enabled && (requestedPlan == null || Intrinsics.areEqual(currentPlan, requestedPlan))
                && (requestedCode == null || Intrinsics.areEqual(currentCode, requestedCode))) {
            if (lastPlan == null) {
                if (currentPlan != null) {
                    return true;
                }
            } else if (currentPlan != null) {
                // A current plan that differs from the last one counts as new, unless the current
                // code equals a non-null last code.
                if ((lastCode == null || !Intrinsics.areEqual(currentCode, lastCode)) && !currentPlan.equals(lastPlan)) {
                    return true;
                }
                // For the same purchase, only a strictly later current timestamp passes: 10:05
                // against 10:00 is true, equal times are false, and an unparseable timestamp gives
                // false.
                Instant lastInstant = ParseUtils.parseTimestamp(lastTimestamp);
                if (lastInstant != null) {
                    Instant currentInstant = ParseUtils.parseTimestamp(currentTimestamp);
                    if (currentInstant != null) {
                        return currentInstant.isAfter(lastInstant);
                    }
                }
            }
        }
        return false;
    }

    public static String buildBotLink(Integer months, String plan, String code) {
        try {
            String botUsername = StringsKt.removePrefix(StringsKt.trim("ExampleVpnBot").toString(), "@");
            if (usernamePattern.matches(botUsername)) {
                String planId = null;
                if (plan != null) {
                    planId = StringsKt.trim(plan).toString();
                    if (!identifierPattern.matches(planId)) {
                        planId = null;
                    }
                }
                // planId == null is compared with months == null, so a plan always comes with its
                // month count and a month count with its plan.
                if ((plan == null || planId != null) && (months == null || new IntRange(1, 12).contains(months))
                        && (planId == null) == (months == null)) {
                    String promoCode = null;
                    if (code != null) {
                        // Uppercasing first lets lowercase codes through; a code that still fails
                        // the pattern makes the whole link null rather than being dropped.
                        promoCode = StringsKt.trim(code).toString().toUpperCase(Locale.ROOT);
                        if (!licenseKeyPattern.matches(promoCode)) {
                            promoCode = null;
                        }
                    }
                    if (code == null || promoCode != null) {
                        String payload;
                        // Promo and plan give promo_<code>_<hash>_<months>, promo alone gives
                        // payment_<code>, plan alone gives stars_<hash>_<months>, and neither
                        // gives payment. The plan id enters the link only through its SHA-256
                        // digest.
                        if (promoCode != null && planId != null) {
                            MessageDigest digest = MessageDigest.getInstance("SHA-256");
                            byte[] hash = digest.digest(planId.getBytes(Charsets.UTF_8));
                            payload = "promo_" + promoCode + "_" + CollectionsKt.joinToString(ArraysKt.asList(hash), "", "", "", -1, "...", new Q2.p_2(4)) + "_"
                                    + months;
                        } else if (promoCode != null) {
                            payload = "payment_".concat(promoCode);
                        } else if (planId != null) {
                            MessageDigest digest = MessageDigest.getInstance("SHA-256");
                            byte[] hash = digest.digest(planId.getBytes(Charsets.UTF_8));
                            payload = "stars_" + CollectionsKt.joinToString(ArraysKt.asList(hash), "", "", "", -1, "...", new Q2.p_2(5)) + "_" + months;
                        } else {
                            payload = "payment";
                        }
                        return "https://t.me/" + botUsername + "?start=" + payload;
                    }
                }
            }
            return null;
        } catch (Throwable error) {
            // MessageDigest.getInstance declares a checked exception; it is rethrown unchanged
            // rather than wrapped.
            throw sneakyThrow(error);
        }
    }

    public static String sanitizeHttpsUrl(String url) {
        String trimmed = StringsKt.trim(url).toString();
        // Length is checked after trimming and must be 1 to 2048 characters.
        if (trimmed.length() == 0 || trimmed.length() > 2048) {
            return null;
        }
        // Whitespace left after trimming sits inside the URL and rejects it outright.
        for (int i = 0; i < trimmed.length(); i++) {
            if (CharsKt.isWhitespace(trimmed.charAt(i))) {
                return null;
            }
        }
        Object parsed;
        try {
            parsed = new URI(trimmed);
        } catch (Throwable error) {
            parsed = ResultKt.createFailure(error);
        }
        // A parse error is held as a Result failure and turned into null here instead of
        // propagating.
        URI uri = (URI) (parsed instanceof Result.Failure ? null : parsed);
        if (uri == null) {
            return null;
        }
        String host = uri.getHost();
        if (host != null) {
            String lowerHost = host.toLowerCase(Locale.ROOT);
            if ((StringsKt.isBlank(lowerHost) ? null : lowerHost) != null && StringsKt.equals(uri.getScheme(), "https", true) && uri.isAbsolute() && uri.getRawUserInfo() == null && uri.getRawFragment() == null) {
                return uri.toASCIIString();
            }
        }
        return null;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
