/*
 * Checks incoming web-session callback links against an expected state and an expiry time,
 * extracts their attempt and challenge values, and builds the completion link for an attempt. Both
 * parse and completionUrl use the same expiry rule, nowMs strictly before expiresAt, and the same
 * attempt pattern, so an attempt accepted by parse also passes completionUrl's attempt check.
 * Every rejection in parse, including exceptions from URI parsing or decoding, gives null rather
 * than an exception.
 */
package app.welralio.ui;

import app.log.MessagingHelpers;
import kotlin.Pair;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;

import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import kotlin.collections.EmptyList;
import kotlin.text.Regex;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/** Parses web-session callback links and builds the matching completion URLs. */
public final class WebSessionLinkParser {
    /** Expected value of the fragment's {@code state} parameter. */
    public final String state;
    public final String callbackPath;
    /** Base URL of completion links. */
    public final String baseUrl;
    public final String returnUrl;
    /** Links are accepted only before this time. */
    public final long expiresAt;
    /** Optional promotion code added to completion links. */
    public final String promotionCode;

    /**
     * Stores the values unchanged; parse compares state with the fragment's value by exact string
     * equality.
     */
    public WebSessionLinkParser(String state, String callbackPath, String baseUrl, String returnUrl, long expiresAt, String promotionCode) {
        this.state = state;
        this.callbackPath = callbackPath;
        this.baseUrl = baseUrl;
        this.returnUrl = returnUrl;
        this.expiresAt = expiresAt;
        this.promotionCode = promotionCode;
    }

    /**
     * Returns the (attempt, challenge) pair carried by a web-session callback link fragment.
     * Returns null once expired, for a wrong scheme, host, path, port, user info or query,
     * for fragments longer than 1024 characters, for malformed percent-encoding, and unless the
     * fragment holds exactly the state, attempt and challenge parameters with valid values.
     */
    public final StringPair parse(long nowMs, String url) {
        // Set only by the catch block to the captured failure, so reaching the final return always
        // yields null.
        Object invoke;
        try {
            URI uri = new URI(url);
            // Expired links are rejected first: with expiresAt 1000, nowMs 999 goes on but 1000
            // returns null; scheme and host must also match exactly.
            if (nowMs < this.expiresAt && Intrinsics.areEqual(uri.getScheme(), "app.welralio.android") && Intrinsics.areEqual(uri.getHost(), "web-session")) {
                String rawPath = uri.getRawPath();
                if (rawPath == null) {
                    rawPath = "";
                }
                // The link must have an empty path and no user info, port or query, so everything
                // it carries sits in the fragment.
                if (rawPath.length() <= 0 && uri.getUserInfo() == null && uri.getPort() == -1 && uri.getRawQuery() == null) {
                    String fragment = uri.getRawFragment();
                    if (fragment == null) {
                        return null;
                    }
                    // Fragments over 1024 characters are refused before splitting, which bounds
                    // the work done per link.
                    if (fragment.length() > 1024) {
                        fragment = null;
                    }
                    if (fragment == null) {
                        return null;
                    }
                    Iterable parameters = StringsKt.split(fragment, new char[0], false, 0);
                    ArrayList pairs = new ArrayList(CollectionsKt.collectionSizeOrDefault(parameters, 10));
                    Iterator it = parameters.iterator();
                    while (it.hasNext()) {
                        List keyValue = StringsKt.split((String) it.next(), new char[0], false, 0);
                        // Each piece must split into exactly a key and a value; both are
                        // URL-decoded as UTF-8, and a malformed escape throws and ends as null.
                        if (keyValue.size() != 2) {
                            return null;
                        }
                        pairs.add(new Pair(URLDecoder.decode((String) keyValue.get(0), "UTF-8"), URLDecoder.decode((String) keyValue.get(1), "UTF-8")));
                    }
                    // Requires exactly three pairs and then a key set equal to state, attempt and
                    // challenge, so a repeated key fails: state, state, attempt gives three pairs
                    // but only a two-element key set.
                    if (pairs.size() != 3) {
                        return null;
                    }
                    ArrayList keys = new ArrayList(CollectionsKt.collectionSizeOrDefault(pairs, 10));
                    Iterator it2 = pairs.iterator();
                    while (it2.hasNext()) {
                        keys.add((String) ((Pair) it2.next()).getFirst());
                    }
                    if (!CollectionsKt.toSet(keys).equals(ArraysKt.toSet(new String[] { "state", "attempt", "challenge" }))) {
                        return null;
                    }
                    Map map = MapsKt.toMap(pairs);
                    // The decoded state must equal the expected value exactly, including case.
                    if (!Intrinsics.areEqual(map.get("state"), this.state)) {
                        return null;
                    }
                    String attempt = (String) map.get("attempt");
                    if (attempt == null) {
                        return null;
                    }
                    // Attempt and challenge must each fully match their own pattern; the null
                    // checks before them still guard the map lookups, even though the key check
                    // already requires both keys.
                    if (!attemptPattern.matches(attempt)) {
                        attempt = null;
                    }
                    if (attempt == null) {
                        return null;
                    }
                    String challenge = (String) map.get("challenge");
                    if (challenge == null) {
                        return null;
                    }
                    if (!challengePattern.matches(challenge)) {
                        challenge = null;
                    }
                    if (challenge == null) {
                        return null;
                    }
                    return new StringPair(attempt, challenge);
                }
                return null;
            }
            return null;
        } catch (Throwable th) {
            invoke = MessagingHelpers.toFailure(th);
        }
        return (StringPair) (invoke instanceof Result.Failure ? null : invoke);
    }

    /**
     * Builds the completion URL carrying the attempt, the code and, if set, the promotion code;
     * returns null once expired or when the attempt or the code is malformed.
     */
    public final String completionUrl(long nowMs, String attempt, String code) {
        Pair promotion;
        // Refuses at or after expiry, and when the attempt or code fails its full-string match;
        // the attempt is checked with the same pattern that parse uses.
        if (nowMs >= this.expiresAt || !attemptPattern.matches(attempt) || !Pattern.compile("").matcher(code).matches()) {
            return null;
        }
        // Parameters keep the order attempt, code, then promotion_code, which is added only when
        // one is set; the list goes to buildAuthUrl together with the base URL and the complete
        // step.
        List parameters = ArraysKt.asList(new Pair[] { new Pair("attempt", attempt), new Pair("code", code) });
        String promotionCode = this.promotionCode;
        if (promotionCode != null) {
            promotion = new Pair("promotion_code", promotionCode);
        } else {
            promotion = null;
        }
        return ResponseParsers.buildAuthUrl(this.baseUrl, "complete", CollectionsKt.plus(parameters, promotion != null ? CollectionsKt.listOf(promotion) : EmptyList.INSTANCE));
    }

    /**
     * Shared by parse and completionUrl, so both accept the same attempt values.
     */
    public static final Regex attemptPattern = new Regex("");
    public static final Regex challengePattern = new Regex("");
    public static final Regex promotionPattern = new Regex("");
}
